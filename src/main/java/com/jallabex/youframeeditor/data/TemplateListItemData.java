/*
 * Holds one template's list entry: its sequence, identity and name, start and stop time strings
 * and duration, four integer playback options, folder and thumbnail strings, and a list of video
 * item strings. Objects are parcelled with a fixed field order shared by writeToParcel and the
 * Parcel constructor. compareTo sorts entries by ascending nTemplateSequence.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateListItemData implements Parcelable, Comparable<TemplateListItemData> {
	public int nTemplateSequence;
	public String strTemplateID;
	public int nTemplateType;
	public String strTemplateName;
	public int nTemplateSteps;
	public String strTemplateStartTime;
	public String strTemplateStopTime;
	public int nTemplateDuration;
	public int nTemplateRemoveAck;
	
	public int fit_to_video_time;
	public int use_total_video_time;
	public int use_hdmi_in;
	public int play_from_first;
	
	public String file_folder;
	public String file_thumbnail;
	
	/**
	 * Every constructor creates this list, so it is non-null right after construction.
	 */
	public ArrayList<String> arVideoItem = null;
	
	public TemplateListItemData ()
	{
		arVideoItem = new ArrayList<String>();
	}
	
	/**
	 * Takes at most one video item; any more have to be appended to arVideoItem afterwards.
	 */
	public TemplateListItemData(int templateSequence, String templateID, int templateType, String templateName, int templateSteps,
			String templateStartTime, String templateStopTime, int templateDuration, int templateRemoveAck,
			int fit_videotime, int use_videotime, int use_hdmiin, int playfrom_first,
			String folder, String thumbnail, String videoitem)
	{
		nTemplateSequence = templateSequence;
		strTemplateID = templateID;
		nTemplateType = templateType;
		strTemplateName = templateName;
		nTemplateSteps = templateSteps;
		strTemplateStartTime = templateStartTime;
		strTemplateStopTime = templateStopTime;
		nTemplateDuration = templateDuration;
		nTemplateRemoveAck = templateRemoveAck;
		
		fit_to_video_time = fit_videotime;
		use_total_video_time = use_videotime;
		use_hdmi_in = use_hdmiin;
		play_from_first = playfrom_first;
		
		file_folder = folder;
		file_thumbnail = thumbnail;
		
		arVideoItem = new ArrayList<String>();
		
		// A null or zero-length videoitem leaves the list empty instead of adding a blank entry.
		if( videoitem != null && videoitem.length() > 0 )
		{
			arVideoItem.add(videoitem);
		}
	}
	
	/**
	 * Reads back in writeToParcel's order: sequence through removal value, then the four option
	 * ints, then folder and thumbnail, then the string list.
	 */
	public TemplateListItemData (Parcel src)
	{
		nTemplateSequence = src.readInt();
		strTemplateID = src.readString();
		nTemplateType = src.readInt();
		strTemplateName = src.readString();
		nTemplateSteps = src.readInt();
		strTemplateStartTime = src.readString();
		strTemplateStopTime = src.readString();
		nTemplateDuration = src.readInt();
		nTemplateRemoveAck = src.readInt();
		
		fit_to_video_time = src.readInt();
		use_total_video_time = src.readInt();
		use_hdmi_in = src.readInt();
		play_from_first = src.readInt();
		
		file_folder = src.readString();
		file_thumbnail = src.readString();
		
		// readStringList fills an existing list, so the list is created first.
		arVideoItem = new ArrayList<String>();
		src.readStringList(arVideoItem);	
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nTemplateSequence);
		dest.writeString(strTemplateID);
		dest.writeInt(nTemplateType);
		dest.writeString(strTemplateName);
		dest.writeInt(nTemplateSteps);
		dest.writeString(strTemplateStartTime);
		dest.writeString(strTemplateStopTime);
		dest.writeInt(nTemplateDuration);
		dest.writeInt(nTemplateRemoveAck);
		
		dest.writeInt(fit_to_video_time);
		dest.writeInt(use_total_video_time);
		dest.writeInt(use_hdmi_in);
		dest.writeInt(play_from_first);
		
		dest.writeString(file_folder);
		dest.writeString(file_thumbnail);
		
		dest.writeStringList(arVideoItem);
	}
	
	public static final Creator<TemplateListItemData> CREATOR = new Creator<TemplateListItemData>()
	{
	    public TemplateListItemData createFromParcel(Parcel source)
	    {
	        return new TemplateListItemData(source);
	    }
	    public TemplateListItemData[] newArray(int size)
	    {
	        return new TemplateListItemData[size];
	    }
	};

	// 템플릿 순번으로 정렬
	@Override
	public int compareTo(TemplateListItemData another) {
		// Comparing directly rather than subtracting cannot overflow. For example, sequences 3 and
		// 7 give -1, so 3 sorts first, and equal sequences give 0.
		if (nTemplateSequence > another.nTemplateSequence) return 1;
		else if (nTemplateSequence < another.nTemplateSequence) return -1;
		else return 0;
	}
}
