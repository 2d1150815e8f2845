/*
 * Groups lists of image and text sub-items under one index and moves them through Android Parcels,
 * writing the index, then the image list, then the text list, which the Parcel constructor reads
 * back in that order using each item type's CREATOR.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubItemGroupData implements Parcelable{
	public int nSubGroupIdx = 0;

	public ArrayList<SubItemImageData> arSubItemImageData = null;
	public ArrayList<SubItemTextData> arSubItemTextData = null;

	/**
	 * Starts with index 0 and two empty, non-null lists, so callers can add items without null
	 * checks.
	 */
	public SubItemGroupData() {
		super();

		arSubItemImageData = new ArrayList<SubItemImageData>();
		arSubItemTextData = new ArrayList<SubItemTextData>();
	}
	
	/**
	 * Fresh lists are made first because readTypedList fills an existing list.
	 */
	public SubItemGroupData(Parcel src) {
		nSubGroupIdx = src.readInt();

		arSubItemImageData = new ArrayList<SubItemImageData>();
		src.readTypedList(arSubItemImageData, SubItemImageData.CREATOR);
		
		arSubItemTextData = new ArrayList<SubItemTextData>();
		src.readTypedList(arSubItemTextData, SubItemTextData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nSubGroupIdx);
		dest.writeTypedList(arSubItemImageData);
		dest.writeTypedList(arSubItemTextData);
	}

	public static final Parcelable.Creator<SubItemGroupData> CREATOR = new Parcelable.Creator<SubItemGroupData>() {

        @Override
        public SubItemGroupData createFromParcel(Parcel src) {
        	return new SubItemGroupData(src);
        }

        @Override
        public SubItemGroupData[] newArray(int size) {
            return new SubItemGroupData[size];
        }

    };
}
