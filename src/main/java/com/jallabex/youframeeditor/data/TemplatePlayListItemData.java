/*
 * Carries the id, name, color and removal flag of one playlist, passed between Android components
 * as a Parcelable. The no-argument constructor leaves the strings null and the flag 0. The Parcel
 * constructor reads the four fields back in the same order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplatePlayListItemData implements Parcelable {
	public String strPlayListID;
	public String strPlayListName;
	public String strPlayListColor;
	public int    nPlayListRemoveAck;

	public TemplatePlayListItemData() {
		
	}
	
	public TemplatePlayListItemData(
			String playListID, 
			String playListName, 
			String playListColor, 
			int	   playListRemoveAck) {
		this.strPlayListID			= playListID;
		this.strPlayListName		= playListName;
		this.strPlayListColor		= playListColor;
		this.nPlayListRemoveAck		= playListRemoveAck;
	}
	
	public static final Parcelable.Creator<TemplatePlayListItemData> CREATOR = new Parcelable.Creator<TemplatePlayListItemData>() {
        public TemplatePlayListItemData createFromParcel(Parcel in) {
            return new TemplatePlayListItemData(in);
        }

        public TemplatePlayListItemData[] newArray(int size) {
            return new TemplatePlayListItemData[size];
        }
    };
	
	public TemplatePlayListItemData(Parcel src) {
		// The order must match writeToParcel: three strings, then the int.
		this.strPlayListID = src.readString();
		this.strPlayListName = src.readString();
		this.strPlayListColor = src.readString();
		this.nPlayListRemoveAck	= src.readInt();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings round-trip, since Parcel.writeString accepts null and readString returns
		// it.
		dest.writeString(this.strPlayListID);
		dest.writeString(this.strPlayListName);
		dest.writeString(this.strPlayListColor);
		dest.writeInt(this.nPlayListRemoveAck);
	}
}
