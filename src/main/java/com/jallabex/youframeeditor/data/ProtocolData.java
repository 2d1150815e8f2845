/*
 * Holds the header fields of one protocol message: a four-character code, a command and a payload
 * size, plus a template ID, item and sub-item IDs, a data sequence number and a remaining size for
 * item transfers. It can be passed between Android components as a Parcel, and the Parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolData implements Parcelable {

	/**
	 * nFourCC starts at 0, not at this value; the constructors take the code as an argument.
	 */
	public static final int FOURCC = 0x53475946; // 'SGYF'
	public static final int PAYLOAD_HEADER_SIZE = 24;
	
	public int nFourCC = 0;
	public int nCommand = 0;
	public int nPayloadSize = 0;
	public String strTemplateID = "";
	public int nItemID = 0;
	public int nItemSubID = 0;
	public int nDataSeq = 0;
	public int nRemainSize = 0;
	
	public static final Parcelable.Creator<ProtocolData> CREATOR = new Parcelable.Creator<ProtocolData>() {
		
		@Override
		public ProtocolData createFromParcel(Parcel source) {
			return new ProtocolData(source);
	    }
			
		@Override
	    public ProtocolData[] newArray(int size) {
			return new ProtocolData[size];
	    }
	};

	public ProtocolData() {}
	
	/**
	 * Header-only form: the template ID stays empty, and the item, sequence and remaining-size
	 * fields stay zero.
	 */
	public ProtocolData(int fourcc, int command, int size) {
		nFourCC = fourcc;
		nCommand = command;
		nPayloadSize = size;
	}
	
	public ProtocolData(int fourcc, int command, int size, String templateID, int nitemID, int nitemSubID, int nseq, int nRemainSize) {
		nFourCC = fourcc;
		nCommand = command;
		nPayloadSize = size;
		strTemplateID = templateID;
		nItemID = nitemID;
		nItemSubID = nitemSubID;
		nDataSeq = nseq;
		this.nRemainSize = nRemainSize;
	}
	
	public ProtocolData(Parcel src) {
		nFourCC = src.readInt();
		nCommand = src.readInt();
		nPayloadSize = src.readInt();
		strTemplateID = src.readString();
		nItemID = src.readInt();
		nItemSubID = src.readInt();
		nDataSeq = src.readInt();
		nRemainSize = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nFourCC);
		dest.writeInt(nCommand);
		dest.writeInt(nPayloadSize);
		dest.writeString(strTemplateID);
		dest.writeInt(nItemID);
		dest.writeInt(nItemSubID);
		dest.writeInt(nDataSeq);
		dest.writeInt(nRemainSize);
	}
}
