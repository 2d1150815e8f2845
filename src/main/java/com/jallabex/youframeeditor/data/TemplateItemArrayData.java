/*
 * Wraps a list of TemplateTextItemData so the whole list can cross Android components as one
 * Parcelable. Only the typed list is written. The Parcel constructor rebuilds it into a new
 * ArrayList using TemplateTextItemData.CREATOR.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateItemArrayData  implements Parcelable {
	private ArrayList<TemplateTextItemData> listTemplateItemData = null;
	
	/**
	 * Leaves the list null.
	 */
	public TemplateItemArrayData ()
	{
	}
	
	public TemplateItemArrayData (Parcel src)
	{
		listTemplateItemData = new ArrayList<TemplateTextItemData>();
		src.readTypedList(listTemplateItemData, TemplateTextItemData.CREATOR);
	}
	
	/**
	 * Stores the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show up when this object is written.
	 */
	public TemplateItemArrayData (ArrayList<TemplateTextItemData> listTemplateItemData)
	{
		this.listTemplateItemData = listTemplateItemData;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest,	int flags) {
		dest.writeTypedList(listTemplateItemData);
	}

	public static final Creator<TemplateItemArrayData> CREATOR = new Creator<TemplateItemArrayData>()
	{
	    public TemplateItemArrayData createFromParcel(Parcel source)
	    {
	        return new TemplateItemArrayData(source);
	    }
	    public TemplateItemArrayData[] newArray(int size)
	    {
	        return new TemplateItemArrayData[size];
	    }
	};
}
