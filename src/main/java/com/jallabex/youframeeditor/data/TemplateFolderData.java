/*
 * Describes a named folder with an integer root value and a list of sub-item folders, and can be
 * passed between Android components as a Parcelable. writeToParcel sends the name, then the root,
 * then the typed list. The Parcel constructor reads them back in that same order. Every
 * constructor starts with a fresh empty list, so callers can add to arSubItemFolderData right
 * away.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateFolderData implements Parcelable {
	public String strFolderName;
	public int nFolderRoot = 0;
	public ArrayList<SubItemFolderData> arSubItemFolderData = null;
	
	public TemplateFolderData()
	{
		strFolderName = "";
		nFolderRoot = 0;
		arSubItemFolderData = new ArrayList<SubItemFolderData>();
	}

	public TemplateFolderData(String folderName, int folderRoot)
	{
		strFolderName = folderName;			
		nFolderRoot = folderRoot;		
		arSubItemFolderData = new ArrayList<SubItemFolderData>();
	}

	public TemplateFolderData(Parcel folder)
	{
		strFolderName = folder.readString();	
		nFolderRoot = folder.readInt();
		
		// The list must exist before readTypedList, which fills a supplied list. Each element is
		// rebuilt through SubItemFolderData.CREATOR.
		arSubItemFolderData = new ArrayList<SubItemFolderData>();
		folder.readTypedList(arSubItemFolderData, SubItemFolderData.CREATOR);		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel folder, int flags) {
		folder.writeString(strFolderName);
		folder.writeInt(nFolderRoot);
		folder.writeTypedList(arSubItemFolderData);
	}

	public static final Creator<TemplateFolderData> CREATOR = new Creator<TemplateFolderData>()
	{
	    public TemplateFolderData createFromParcel(Parcel source)
	    {
	        return new TemplateFolderData(source);
	    }
	    public TemplateFolderData[] newArray(int size)
	    {
	        return new TemplateFolderData[size];
	    }
	};	
}
