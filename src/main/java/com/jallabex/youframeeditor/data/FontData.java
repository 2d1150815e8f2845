/*
 * Carries four text fields describing a font file (title, file name, size and date) and lets them
 * travel in an Android Parcel.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FontData implements Parcelable {
	public String msFontTitle;
	public String msFileName;
	public String msFileSize;
	public String msFileDate;

	/**
	 * Starts every field as an empty string, so objects made this way hold no null fields.
	 */
	public FontData() {
		msFontTitle = "";
		msFileName = "";
		msFileSize = "";
		msFileDate = "";
	}

	public FontData(String sFontTitle, String sFileName, String sSize, String sDate) {
		msFontTitle = sFontTitle;
		msFileName = sFileName;
		msFileSize = sSize;
		msFileDate = sDate;
	}

	/**
	 * Reads the strings in the same order writeToParcel writes them. Changing either order alone
	 * would swap fields on the receiving side.
	 */
	public FontData(Parcel src) {
		msFontTitle = src.readString();
		msFileName = src.readString();
		msFileSize = src.readString();
		msFileDate = src.readString();
	}

	/**
	 * Parcelable needs this; Android uses it to rebuild FontData objects and arrays from a Parcel.
	 */
	public static final Creator<FontData> CREATOR = new Creator<FontData>() {
		@Override
		public FontData createFromParcel(Parcel source) {
			return new FontData(source);
		}

		@Override
		public FontData[] newArray(int size) {
			return new FontData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msFontTitle);
		dest.writeString(msFileName);
		dest.writeString(msFileSize);
		dest.writeString(msFileDate);
	}
}
