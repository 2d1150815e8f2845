/*
 * Describes one playlist by its ID, name, color string and template count, and carries it through
 * Android Parcels. The no-argument constructor leaves the three strings null and the count zero.
 * The Parcel constructor reads the three strings and then the int, in the order writeToParcel
 * writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistListItem implements Parcelable {

	public String strPlayListID;
	public String strPlayListName;
	public String strPlayListColor;
	public int nTemplateCount;
	
	public static final Parcelable.Creator<PlaylistListItem> CREATOR = new Parcelable.Creator<PlaylistListItem>() {
		
		@Override
		public PlaylistListItem createFromParcel(Parcel source) {
			return new PlaylistListItem(source);
	    }
			
		@Override
	    public PlaylistListItem[] newArray(int size) {
			return new PlaylistListItem[size];
	    }
	};

	public PlaylistListItem() {}
	
	public PlaylistListItem(String playListID, String playListName, String playListColor, int nCount) {
		strPlayListID = playListID;
		strPlayListName = playListName;
		strPlayListColor = playListColor;
		nTemplateCount = nCount;
	}
	
	public PlaylistListItem(Parcel src) {
		
		strPlayListID = src.readString();
		strPlayListName = src.readString();
		strPlayListColor = src.readString();
		nTemplateCount = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must be written here and read in the Parcel constructor at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strPlayListID);
		dest.writeString(strPlayListName);
		dest.writeString(strPlayListColor);
		dest.writeInt(nTemplateCount);
		
	}
	
	
}
