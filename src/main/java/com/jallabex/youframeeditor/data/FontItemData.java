/*
 * Holds a font's numeric id, its name and optional image bytes, and makes them Parcelable so they
 * can be passed between Android components.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FontItemData implements Parcelable {
	public int nFontID;
	public String strFontName;
	/**
	 * Stays null unless set directly; neither constructor that takes arguments fills it.
	 */
	public byte[] FontImage = null;
	
	public FontItemData() {
	}
	
	public FontItemData(int nID, String strItem) {
		nFontID = nID;
		strFontName = strItem;
	}
	
	/**
	 * Reads id, name and image in the order writeToParcel writes them. A null image is written and
	 * read back as null.
	 */
	public FontItemData(Parcel src) {
		nFontID = src.readInt();
		strFontName = src.readString();
		FontImage = src.createByteArray();
	}
	
	public static final Creator<FontItemData> CREATOR = new Creator<FontItemData>() {
		@Override
		public FontItemData createFromParcel(Parcel source) {
			return new FontItemData(source);
		}

		@Override
		public FontItemData[] newArray(int size) {
			return new FontItemData[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nFontID);
	    dest.writeString(strFontName);
	    dest.writeByteArray(FontImage);
	}
}
