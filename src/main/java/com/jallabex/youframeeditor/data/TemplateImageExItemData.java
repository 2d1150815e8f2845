/*
 * Extends the base template item with a list of sub-item groups, slide settings and a set of
 * extra-tag settings, and moves all of it through Android Parcels. The base-item constructor
 * copies placement and flag fields from a TemplateBaseItemData and starts an empty group list.
 * copyImageExItemData can then layer the slide and extra-tag values from another instance on top.
 * writeToParcel emits the base fields, then the slide settings, then the extra-tag fields, then
 * the typed group list, and the Parcel constructor reads them back in exactly that sequence.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateImageExItemData extends TemplateBaseItemData implements Parcelable {
	public ArrayList<SubItemGroupData> arSubItemGroupData = null;
	public int nSlideEffect;
	public int nSlideTime;
	
	public int nNotAddible;
	public int nNotTextParentRect;
	public int nCalendarType;
	public int nSpacingY;
	public int nFadeNoTmpBg;
	public int nFadeRandomPos;
	public int nLocked;
	public String strPassword;
	public int nGroupAniUnit;
	public int nWireLimit;
	public int nSpEffect;

	/**
	 * Copies only the slide settings and the extra-tag fields. Base-class fields and
	 * arSubItemGroupData on this object are left as they were, so a full copy also needs those set
	 * separately.
	 */
	public void copyImageExItemData(TemplateImageExItemData itemData)
	{
		// 슬라이드 효과
		this.nSlideEffect 		= itemData.nSlideEffect;
		this.nSlideTime 		= itemData.nSlideTime;
		
		// ExTag	
		this.nNotAddible 		= itemData.nNotAddible;
		this.nNotTextParentRect = itemData.nNotTextParentRect;
		this.nCalendarType 		= itemData.nCalendarType;	
		this.nSpacingY 			= itemData.nSpacingY;		
		this.nFadeNoTmpBg 		= itemData.nFadeNoTmpBg;
		this.nFadeRandomPos 	= itemData.nFadeRandomPos;	  
		this.nLocked 			= itemData.nLocked;
		this.strPassword 		= itemData.strPassword;
		this.nGroupAniUnit 		= itemData.nGroupAniUnit;
		this.nWireLimit 		= itemData.nWireLimit;	
		this.nSpEffect 			= itemData.nSpEffect;
	}
	
	/**
	 * The group list starts empty and is not shared with the source. Slide and extra-tag fields
	 * stay at zero or null until copyImageExItemData or direct assignment sets them.
	 */
	public TemplateImageExItemData(TemplateBaseItemData baseItemData)
	{
		this.nItemID 		= baseItemData.nItemID;
		this.strItemType 	= baseItemData.strItemType;
		this.nIsModify 		= baseItemData.nIsModify;
		this.nX 			= baseItemData.nX;
		this.nY 			= baseItemData.nY;
		this.nWidth 		= baseItemData.nWidth;
		this.nHeight 		= baseItemData.nHeight;
		this.fRotate 		= baseItemData.fRotate;
		this.strAlign 		= baseItemData.strAlign;
		this.nZOrder 		= baseItemData.nZOrder;
		this.nNotEditable 	= baseItemData.nNotEditable;		

		this.nIsBackGround 	= baseItemData.nIsBackGround;
		this.nFullImage 	= baseItemData.nFullImage;
		this.nTextureFade 	= baseItemData.nTextureFade;
		this.nStyleType 	= baseItemData.nStyleType;
		
		arSubItemGroupData = new ArrayList<SubItemGroupData>();	
	}

	/**
	 * Only the group list is initialised; every other field keeps its Java default.
	 */
	public TemplateImageExItemData ()
	{
		arSubItemGroupData = new ArrayList<SubItemGroupData>();
	}
	
	/**
	 * Must read in the same order writeToParcel writes, with readFloat matching the single
	 * writeFloat for fRotate. One int read out of place shifts every later value; for example,
	 * nSlideTime's written value would land in nNotAddible.
	 */
	public TemplateImageExItemData (Parcel src)
	{
		this.nItemID = src.readInt();
		this.strItemType = src.readString();
		this.nIsModify = src.readInt();
		this.nX = src.readInt();
		this.nY = src.readInt();
		this.nWidth = src.readInt();
		this.nHeight = src.readInt();
		this.fRotate = src.readFloat();
		this.strAlign = src.readString();
		this.nZOrder = src.readInt();
		this.nNotEditable = src.readInt();
		
		this.nIsBackGround = src.readInt();
		this.nFullImage = src.readInt();
		this.nTextureFade = src.readInt();
		this.nStyleType = src.readInt();
		this.nSlideEffect = src.readInt();
		this.nSlideTime = src.readInt();
		
		this.nNotAddible = src.readInt();
		this.nNotTextParentRect = src.readInt();
		this.nCalendarType = src.readInt();	
		this.nSpacingY = src.readInt();		
		this.nFadeNoTmpBg = src.readInt();	
		this.nFadeRandomPos = src.readInt();	  
		this.nLocked = src.readInt();
		this.strPassword = src.readString();
		this.nGroupAniUnit = src.readInt();
		this.nWireLimit = src.readInt();	
		this.nSpEffect = src.readInt();
				
		// The list is created first because readTypedList fills a list it is given. Each element
		// is rebuilt through SubItemGroupData.CREATOR.
		arSubItemGroupData = new ArrayList<SubItemGroupData>();
		src.readTypedList(arSubItemGroupData, SubItemGroupData.CREATOR);		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write sequence is the contract with the Parcel constructor. A new field has to be
		// written and read at the same position in both.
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
		dest.writeInt(nNotEditable);
		
		dest.writeInt(nIsBackGround);
		dest.writeInt(nFullImage);
		dest.writeInt(nTextureFade);
		dest.writeInt(nStyleType);
		dest.writeInt(nSlideEffect);
		dest.writeInt(nSlideTime);

		dest.writeInt(nNotAddible);
		dest.writeInt(nNotTextParentRect);
		dest.writeInt(nCalendarType);	
		dest.writeInt(nSpacingY);		
		dest.writeInt(nFadeNoTmpBg);	
		dest.writeInt(nFadeRandomPos);	  
		dest.writeInt(nLocked);
		dest.writeString(strPassword);
		dest.writeInt(nGroupAniUnit);
		dest.writeInt(nWireLimit);	
		dest.writeInt(nSpEffect);
		
		// The group list is written last, so any scalar field added after it must also be read
		// after readTypedList in the Parcel constructor.
		dest.writeTypedList(arSubItemGroupData);
	}
	
	public static final Creator<TemplateImageExItemData> CREATOR = new Creator<TemplateImageExItemData>()
	{
	    public TemplateImageExItemData createFromParcel(Parcel source)
	    {
	        return new TemplateImageExItemData(source);
	    }
	    public TemplateImageExItemData[] newArray(int size)
	    {
	        return new TemplateImageExItemData[size];
	    }
	};
}
