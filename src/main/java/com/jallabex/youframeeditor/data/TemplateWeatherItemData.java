/*
 * Holds one weather item of a frame template. It keeps the placement fields inherited from
 * TemplateBaseItemData plus a refresh interval, a city code and name, three format codes and a
 * list of SubItemGroupData. Instances travel as a Parcelable: the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 * Another constructor turns a plain base item into a weather item and keeps the weather defaults.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateWeatherItemData extends TemplateBaseItemData implements Parcelable {

	public TemplateWeatherItemData() {
		super();
		// The field's own initializer sets the list to null and runs before this body, so this
		// line is what guarantees callers a non-null, empty list.
		arSubItemGroupData = new ArrayList<SubItemGroupData>();
	}

	public TemplateWeatherItemData(int item_id, String item_type, int is_modify, int x, int y, int width, int height,
			float rotate, String align, int zOrder, int is_editable, int is_background, int is_full_image,
			int update_interval, String city_code, String city_name, int temp_format, int date_format, int time_format) {
		super();
		this.nItemID = item_id;
		this.strItemType = item_type;
		this.nIsModify = is_modify;
		this.nX = x;
		this.nY = y;
		this.nWidth = width;
		this.nHeight = height;
		this.fRotate = rotate;
		this.strAlign = align;
		this.nZOrder = zOrder;

		this.nUpdateInterval = update_interval;
		this.strCityCode = city_code;
		this.strCityName = city_name;
		this.nTempFormat = temp_format;
		this.nDateFormat = date_format;
		this.nTimeFormat = time_format;

		arSubItemGroupData = new ArrayList<SubItemGroupData>();
	}

	// Parceling
	public TemplateWeatherItemData(Parcel src) {
		// The read order must mirror writeToParcel field for field: the base placement values,
		// then the weather values, then the sub-item list. A mismatch shifts every later value.
		nItemID = src.readInt();
		strItemType = src.readString();
		nIsModify = src.readInt();
		nX = src.readInt();
		nY = src.readInt();
		nWidth = src.readInt();
		nHeight = src.readInt();
		fRotate = src.readFloat();
		strAlign = src.readString();
		nZOrder = src.readInt();

		nUpdateInterval = src.readInt();
		strCityCode = src.readString();
		strCityName = src.readString();
		nTempFormat = src.readInt();
		nDateFormat = src.readInt();
		nTimeFormat = src.readInt();

		arSubItemGroupData = new ArrayList<SubItemGroupData>();
		// readTypedList fills an existing list, so the list is created first. It is read last
		// because writeToParcel writes it last.
		src.readTypedList(arSubItemGroupData, SubItemGroupData.CREATOR);
	}

	// template base item data 부분만 복사하고, weather 관련 값은 기본값을 그대로 둔다.
	public TemplateWeatherItemData(TemplateBaseItemData baseItemData) {
		this.nItemID = baseItemData.nItemID;
		this.strItemType = baseItemData.strItemType;
		this.nIsModify = baseItemData.nIsModify;
		this.nX = baseItemData.nX;
		this.nY = baseItemData.nY;
		this.nWidth = baseItemData.nWidth;
		this.nHeight = baseItemData.nHeight;
		this.fRotate = baseItemData.fRotate;
		this.strAlign = baseItemData.strAlign;
		this.nZOrder = baseItemData.nZOrder;

		arSubItemGroupData = new ArrayList<SubItemGroupData>();
	}

	// Parcelable Interface
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nItemID);
		dest.writeString(strItemType);
		dest.writeInt(nIsModify);
		dest.writeInt(nX);
		dest.writeInt(nY);
		dest.writeInt(nWidth);
		dest.writeInt(nHeight);
		dest.writeFloat(fRotate);
		dest.writeString(strAlign);
		dest.writeInt(nZOrder);

		dest.writeInt(nUpdateInterval);
		dest.writeString(strCityCode);
		dest.writeString(strCityName);
		dest.writeInt(nTempFormat);
		dest.writeInt(nDateFormat);
		dest.writeInt(nTimeFormat);

		// Each SubItemGroupData is written by its own writeToParcel and rebuilt on read through
		// SubItemGroupData.CREATOR.
		dest.writeTypedList(arSubItemGroupData);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray
	 * supplies typed arrays.
	 */
	public static final Parcelable.Creator<TemplateWeatherItemData> CREATOR = new Parcelable.Creator<TemplateWeatherItemData>() {
		@Override
		public TemplateWeatherItemData createFromParcel(Parcel in) {
			return new TemplateWeatherItemData(in);
		}

		@Override
		public TemplateWeatherItemData[] newArray(int size) {
			return new TemplateWeatherItemData[size];
		}
	};

	public ArrayList<SubItemGroupData> arSubItemGroupData = null;

	/**
	 * The value is in milliseconds: 30 × 60 × 1000 = 1800000, so the default is 30 minutes.
	 */
	public int nUpdateInterval = 1800000;
	public String strCityCode = "KSXX0037";			// default 는 "Seoul, South Korea" city code
	public String strCityName = "Seoul";			// default 는 "Seoul, South Korea"
	/**
	 * The format codes default to 0 unless a constructor or the Parcel sets them.
	 */
	public int nTempFormat;
	public int nDateFormat;
	public int nTimeFormat;
}
