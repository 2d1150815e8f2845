/*
 * Carries five integer counters for one downloadable item so they can pass between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR routes unparcelling to that constructor, so the two
 * sequences must always change together.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateDownloadItemData implements Parcelable {
	public int nItemID;
	public int nItemSubID;
	public int nDataSeq;
	public int nResourceSize;
	public int nReceivedSize;
	
	/**
	 * All five counters start at zero, the same values Java would give the int fields anyway.
	 */
	public TemplateDownloadItemData ()
	{
		nItemID = 0;
		nItemSubID = 0;
		nDataSeq = 0;
		nResourceSize = 0;
		nReceivedSize = 0;
	}
	
	public TemplateDownloadItemData (int itemID, int itemSubID, int dataSeq, int resourceSize, int receivedSize)
	{
		nItemID 		= itemID;
		nItemSubID		= itemSubID;
		nDataSeq		= dataSeq;
		nResourceSize 	= resourceSize;
		nReceivedSize 	= receivedSize;
	}
	
	/**
	 * Reads five ints in writeToParcel's order. Swapping any two reads silently moves values
	 * between fields; for example, nItemSubID would receive the written nItemID.
	 */
	public TemplateDownloadItemData (Parcel src)
	{
		nItemID 		= src.readInt();
		nItemSubID	= src.readInt();
		nDataSeq 		= src.readInt();
		nResourceSize = src.readInt();
		nReceivedSize 	= src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nItemID);
		dest.writeInt(nItemSubID);
		dest.writeInt(nDataSeq);
		dest.writeInt(nResourceSize);
		dest.writeInt(nReceivedSize);
	}
	
	public static final Creator<TemplateDownloadItemData> CREATOR = new Creator<TemplateDownloadItemData>()
	{
	    public TemplateDownloadItemData createFromParcel(Parcel source)
	    {
	        return new TemplateDownloadItemData(source);
	    }
	    public TemplateDownloadItemData[] newArray(int size)
	    {
	        return new TemplateDownloadItemData[size];
	    }
	};
}
