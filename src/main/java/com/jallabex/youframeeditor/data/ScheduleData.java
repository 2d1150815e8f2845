/*
 * Places one playlist on a weekly schedule by weekday, start hour and minute fields, and carries
 * it through Android Parcels, reading the fields back in the order they are written.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleData implements Parcelable {

	public String strPlayListID;
	public String strPlayListName;
	public String strPlayListColor;
	public int nWeekday;
	public int nStartHour;
	/**
	 * Both minute fields default to -1 rather than 0, and the Parcel round trip keeps that value.
	 */
	public int nStartMin = -1;
	public int nEndMin = -1;
	
	public static final Parcelable.Creator<ScheduleData> CREATOR = new Parcelable.Creator<ScheduleData>() {
		
		@Override
		public ScheduleData createFromParcel(Parcel source) {
			return new ScheduleData(source);
	    }
			
		@Override
	    public ScheduleData[] newArray(int size) {
			return new ScheduleData[size];
	    }
	};

	/**
	 * The only constructors are this one and the Parcel one, so callers fill the public fields
	 * directly.
	 */
	public ScheduleData() {}
	
	public ScheduleData(Parcel src) {
		
		strPlayListID = src.readString();
		strPlayListName = src.readString();
		strPlayListColor = src.readString();
		nWeekday = src.readInt();
		nStartHour = src.readInt();
		nStartMin = src.readInt();
		nEndMin = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strPlayListID);
		dest.writeString(strPlayListName);
		dest.writeString(strPlayListColor);
		dest.writeInt(nWeekday);
		dest.writeInt(nStartHour);
		dest.writeInt(nStartMin);
		dest.writeInt(nEndMin);
		
	}
}
