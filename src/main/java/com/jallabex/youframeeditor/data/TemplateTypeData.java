/*
 * Describes one template kind: type number, group, file name, step count, minimum version string,
 * names in two languages, layout flags and an attached SlideTagData. It is parcelled field by
 * field, with the SlideTagData nested as a Parcelable and written last. compareTo sorts instances
 * by nTemplateType alone.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateTypeData implements Parcelable, Comparable<TemplateTypeData> {
	public int nTemplateType;
	public int nTemplateGroup;
	public String strTemplateFileName;
	public int nTemplateSteps;
	public String strTemplateMinimumVer;
	public String TemplateNameEng;
	public String TemplateNameKor;
	public int nIsPortrait;
	public int nIsSection;
	public int nIsVideo;
	public int nIsRemoved;
	
	/**
	 * The two non-Parcel constructors create an empty SlideTagData; the Parcel constructor takes
	 * whatever readParcelable returns.
	 */
	public SlideTagData slideTagData = null;

	public TemplateTypeData() {
		slideTagData	= new SlideTagData();
	}
	
	/**
	 * nIsRemoved is not a parameter and is set to 0 here.
	 */
	public TemplateTypeData(
			int nTemplateType,
			int nTemplateGroup, 
			String strTemplateFileName,
			int nTemplateSteps,
			String strTemplateMinimumVer,
			String TemplateNameEng,
			String TemplateNameKor,
			int nIsPortrait,
			int nIsSection,
			int nIsVideo) {
		this.nTemplateType			= nTemplateType;
		this.nTemplateGroup			= nTemplateGroup;
		this.strTemplateFileName	= strTemplateFileName;
		this.nTemplateSteps			= nTemplateSteps;
		this.strTemplateMinimumVer	= strTemplateMinimumVer;
		this.TemplateNameEng		= TemplateNameEng;
		this.TemplateNameKor		= TemplateNameKor;
		this.nIsPortrait			= nIsPortrait;
		this.nIsSection				= nIsSection;
		this.nIsVideo				= nIsVideo;
		this.nIsRemoved				= 0;
		
		slideTagData	= new SlideTagData();
	}

	public static final Parcelable.Creator<TemplateTypeData> CREATOR = new Parcelable.Creator<TemplateTypeData>() {
        public TemplateTypeData createFromParcel(Parcel in) {
            return new TemplateTypeData(in);
        }

        public TemplateTypeData[] newArray(int size) {
            return new TemplateTypeData[size];
        }
    };
    
	/**
	 * Parcelable을 위한 constructor
	 */
	public TemplateTypeData(Parcel src) {
		this.nTemplateType = src.readInt();
		this.nTemplateGroup = src.readInt();
		this.strTemplateFileName = src.readString();
		this.nTemplateSteps = src.readInt();
		this.strTemplateMinimumVer = src.readString();
		this.TemplateNameEng = src.readString();
		this.TemplateNameKor = src.readString();
		this.nIsPortrait = src.readInt();
		this.nIsSection = src.readInt();
		this.nIsVideo = src.readInt();
		this.nIsRemoved = src.readInt();
		// The SlideTagData class loader is passed so the nested object written by writeParcelable
		// below can be recreated.
		this.slideTagData	= (SlideTagData)src.readParcelable(SlideTagData.class.getClassLoader());
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nTemplateType);
		dest.writeInt(this.nTemplateGroup);
		dest.writeString(this.strTemplateFileName);
		dest.writeInt(this.nTemplateSteps);
		dest.writeString(this.strTemplateMinimumVer);
		dest.writeString(this.TemplateNameEng);
		dest.writeString(this.TemplateNameKor);
		dest.writeInt(this.nIsPortrait);
		dest.writeInt(this.nIsSection);
		dest.writeInt(this.nIsVideo);
		dest.writeInt(this.nIsRemoved);
		// Written last, with the caller's flags passed through to the nested object.
		dest.writeParcelable(this.slideTagData, flags);
	}

	/**
	 * Orders only by nTemplateType: type 3 against 5 gives -1, 5 against 3 gives 1, and two items
	 * of type 4 give 0 even if every other field differs.
	 */
	@Override
	public int compareTo(TemplateTypeData another) {
		int ret = 0;
		if(this.nTemplateType > another.nTemplateType)
			ret = 1;
		else if(this.nTemplateType < another.nTemplateType)
			ret = -1;
		return ret;
	}
}
