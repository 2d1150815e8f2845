/*
 * Describes one physical display model: its name, numeric id, pixel resolution, active-screen size
 * and four bezel widths. The record is moved between components as an Android Parcel, written out
 * as an XML fragment, and sorted. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. A record counts as usable only with a name, a nonzero resolution and
 * a nonzero active size.
 */
package com.jallabex.connectedwall;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallabex.youframeeditor.utils.YouFrameUtils;

public class CWDisplayData implements Parcelable, Comparable<CWDisplayData> {
public String model_name = "";
public int model_id = 1000;
public int res_w = 1920;
public int res_h = 1080;
public float actual_dp_w;
public float actual_dp_h;
public float actual_bz_l;
public float actual_bz_r;
public float actual_bz_t;
public float actual_bz_b;

public CWDisplayData() {}

/**
 * A Parcel carries no field names, so reordering or adding a field here without the same change in
 * writeToParcel shifts every later value.
 */
public CWDisplayData(Parcel src) {
	model_name = src.readString();
	model_id = src.readInt();
	res_w = src.readInt();
	res_h = src.readInt();
	actual_dp_w = src.readFloat();
	actual_dp_h = src.readFloat();
	actual_bz_l = src.readFloat();
	actual_bz_r = src.readFloat();
	actual_bz_t = src.readFloat();
	actual_bz_b = src.readFloat();
}

public String getXmlDataString()
{
	// The name element is left out when the name is empty and is escaped through makeXmlString
	// otherwise, while every numeric element is always written.
	String string = (YouFrameUtils.isEmpty(model_name)) ? "" : "<model_name>" + YouFrameUtils.makeXmlString(model_name) + "</model_name>\n";
	string += "<model_id>" + model_id + "</model_id>\n";
	string += "<res_w>" + res_w + "</res_w>\n";
	string += "<res_h>" + res_h + "</res_h>\n";
	string += "<actual_dp_w>" + actual_dp_w + "</actual_dp_w>\n";
	string += "<actual_dp_h>" + actual_dp_h + "</actual_dp_h>\n";
	string += "<actual_bz_l>" + actual_bz_l + "</actual_bz_l>\n";
	string += "<actual_bz_r>" + actual_bz_r + "</actual_bz_r>\n";
	string += "<actual_bz_t>" + actual_bz_t + "</actual_bz_t>\n";
	string += "<actual_bz_b>" + actual_bz_b + "</actual_bz_b>\n";
	return string;
}

/**
 * The outer footprint is the active area plus both bezels, so an active width of 1210 with 5 and 6
 * bezels gives 1221.
 */
public float getTotalWidth() { return actual_dp_w+actual_bz_l+actual_bz_r; }
public float getTotalHeight() { return actual_dp_h+actual_bz_t+actual_bz_b; }
public boolean isValidData() { return (!YouFrameUtils.isEmpty(model_name) && res_w!=0 && res_h!=0 && actual_dp_w!=0 && actual_dp_h!=0);}

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(model_name);
	dest.writeInt(model_id);
	dest.writeInt(res_w);
	dest.writeInt(res_h);
	dest.writeFloat(actual_dp_w);
	dest.writeFloat(actual_dp_h);
	dest.writeFloat(actual_bz_l);
	dest.writeFloat(actual_bz_r);
	dest.writeFloat(actual_bz_t);
	dest.writeFloat(actual_bz_b);
}

public static final Parcelable.Creator<CWDisplayData> CREATOR = new Parcelable.Creator<CWDisplayData>() {
    @Override
    public CWDisplayData createFromParcel(Parcel source) {
    	return new CWDisplayData(source);
    }

    @Override
    public CWDisplayData[] newArray(int size) {
        return new CWDisplayData[size];
    }
};

@Override
public int compareTo(CWDisplayData another) {
	// 灌茤曆黎蕾俶 涼殖棟 ⺍虛黎麒殖 餌辨.
	int result = 1;
	// Sorts by model_id first and compares names case-insensitively only on equal ids, returning
	// only -1, 0 or 1.
	if (model_id > another.model_id) result = 1;
	else if (model_id < another.model_id) result = -1;
	else
	{
		if (model_name.compareToIgnoreCase(another.model_name) > 0) result = 1;
		else if (model_name.compareToIgnoreCase(another.model_name) >= 0) result = 0;
		else result = -1;
	}
	return result;
}

}
