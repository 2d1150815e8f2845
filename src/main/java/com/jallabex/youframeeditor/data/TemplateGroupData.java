/*
 * Holds a group's ID, two name strings and a template count, and can be both parcelled and sorted.
 * writeToParcel and the Parcel constructor use the same int, string, string, int order. compareTo
 * orders groups by ascending nGroupID.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateGroupData implements Parcelable, Comparable<TemplateGroupData> {
	public int nGroupID;
	public String strGroupName;
	public String strGroupNameKor;
	public int nTmpltCnt;
	
	/**
	 * Leaves every field at its Java default: zero for both ints and null for both names.
	 */
	public TemplateGroupData ()
	{
	}

	public TemplateGroupData (int groupID, String groupName, String groupNameKor, int cnt)
	{
		nGroupID = groupID;
		strGroupName = groupName;
		strGroupNameKor = groupNameKor;
		nTmpltCnt = cnt;
	}

	public TemplateGroupData (Parcel src)
	{
		nGroupID = src.readInt();
		strGroupName = src.readString();
		strGroupNameKor = src.readString();
		nTmpltCnt = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nGroupID);
		dest.writeString(strGroupName);
		dest.writeString(strGroupNameKor);
		dest.writeInt(nTmpltCnt);
	}
	
	public static final Creator<TemplateGroupData> CREATOR = new Creator<TemplateGroupData>()
	{
	    public TemplateGroupData createFromParcel(Parcel source)
	    {
	        return new TemplateGroupData(source);
	    }
	    public TemplateGroupData[] newArray(int size)
	    {
	        return new TemplateGroupData[size];
	    }
	};

	@Override
	public int compareTo(TemplateGroupData another) {
		// Comparing directly rather than subtracting cannot overflow. For example, IDs 5 and 9
		// give -1, so 5 sorts first, and equal IDs give 0.
		if (nGroupID > another.nGroupID) return 1;
		else if (nGroupID < another.nGroupID) return -1;
		else return 0;
	}
}
