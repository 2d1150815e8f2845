/*
 * Pairs a resource's type string with its source URL and carries the pair through Android Parcels;
 * ResourceListXMLParser fills one of these for each item element.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceListItemData implements Parcelable {

	public String strResourceType;
	public String strSrcUrl;
	
	public static final Parcelable.Creator<ResourceListItemData> CREATOR = new Parcelable.Creator<ResourceListItemData>() {
		
		@Override
		public ResourceListItemData createFromParcel(Parcel source) {
			return new ResourceListItemData(source);
	    }
			
		@Override
	    public ResourceListItemData[] newArray(int size) {
			return new ResourceListItemData[size];
	    }
	};

	public ResourceListItemData() {}
	
	public ResourceListItemData(String resourceType, String srcUrl) {
		strResourceType = resourceType;
		strSrcUrl = srcUrl;
	}
	
	/**
	 * Reads the type and then the URL, matching writeToParcel; either one comes back null if it
	 * was null when written.
	 */
	public ResourceListItemData(Parcel src) {
		
		strResourceType = src.readString();
		strSrcUrl = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strResourceType);
		dest.writeString(strSrcUrl);
	}
	
	
}
