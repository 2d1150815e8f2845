/*
 * Holds the settings for one connection to a frame device (address and port, device ID and type,
 * two orientation values and a password query string) and lets Android pass them between
 * components as a Parcel. The Parcel constructor and writeToParcel must handle the fields in the
 * same order, or values land in the wrong fields.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkConnectionData implements Parcelable {

	public String strAddress; // 접속할 액자 IP
	public int nPortNumber; // 접속할 액자 Port number
	public String mDeviceID;
	public int mnDeviceType;	
	public int mnOrientation;	// orientation value
	public int mnPortraitVideo;	// is video portrait
	public String mPasswordQuery;
	
	/**
	 * Android uses this to rebuild instances from a Parcel and to size typed arrays.
	 */
	public static final Parcelable.Creator<NetworkConnectionData> CREATOR = new Parcelable.Creator<NetworkConnectionData>() {

		@Override
		public NetworkConnectionData createFromParcel(Parcel source) {
			return new NetworkConnectionData(source);
		}

		@Override
		public NetworkConnectionData[] newArray(int size) {
			return new NetworkConnectionData[size];
		}
	};
	
	public NetworkConnectionData(String address, int port, String deviceID, int deviceType, int orientation, int videoOrientation, String passwordQuery) {

		strAddress = address;
		nPortNumber = port;
		mDeviceID = deviceID;
		mnDeviceType = deviceType;
		mnOrientation = orientation;
		mnPortraitVideo = videoOrientation;
		mPasswordQuery = passwordQuery;
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: string, int, string, three ints, string.
	 */
	public NetworkConnectionData(Parcel src) {
		
		strAddress = src.readString();
		nPortNumber = src.readInt();
		mDeviceID = src.readString();
		mnDeviceType = src.readInt();
		mnOrientation = src.readInt();
		mnPortraitVideo = src.readInt();
		mPasswordQuery = src.readString();
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(strAddress);
		dest.writeInt(nPortNumber);
		dest.writeString(mDeviceID);
		dest.writeInt(mnDeviceType);
		dest.writeInt(mnOrientation);
		dest.writeInt(mnPortraitVideo);
		dest.writeString(mPasswordQuery);
	}
}
