/*
 * Describes one text item on a template: base identity and geometry plus content, font, stroke,
 * shadow, marquee, spacing, underline and lock settings. Instances come from a base item, from a
 * constructor taking every field, or from a Parcel. writeToParcel and the Parcel constructor list
 * the same 32 values in the same order, so the item comes back field for field after parcelling.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateTextItemData extends TemplateBaseItemData implements Parcelable {
	public int nIsDefault;
	public int nNewResource;

	public String strBGColor;
	public String strText;
	public String strFontType;
	
	public int nFontStyle;
	public int nFontSize;
	public String strFontColor;
	public float fStrokeWidth;
	public String strStrokeColor;
	public float fShadowDX;
	public float fShadowDY;
	public float fShadowRadius;
	public String strShadowColor;
	public int nMarqueeCount;

	public int nWordBreak;

	public float fTextLineSpacing;
	public int nUnderline;
	
	/**
	 * nLocked and strPassword are stored and parcelled as given; nothing in this class compares or
	 * checks them.
	 */
	public int nLocked;
	public String strPassword;

	public String strSrcUrl;
	
	public static final Parcelable.Creator<TemplateTextItemData> CREATOR = new Parcelable.Creator<TemplateTextItemData>() {
        public TemplateTextItemData createFromParcel(Parcel in) {
            return new TemplateTextItemData(in);
        }

        public TemplateTextItemData[] newArray(int size) {
            return new TemplateTextItemData[size];
        }
    };
    	
    /**
     * Leaves every field at its Java default (null, 0 or 0f), unlike the news item, whose lists
     * are created up front.
     */
    public TemplateTextItemData() {
	}
    
    /**
     * Copies base identity, geometry and the multi-line flag; the text-specific fields stay at
     * Java defaults until set.
     */
    public TemplateTextItemData(TemplateBaseItemData baseItemData) {
		this.nItemID		= baseItemData.nItemID;
		this.strItemType	= baseItemData.strItemType;
		this.nIsModify		= baseItemData.nIsModify;
		this.nX				= baseItemData.nX;
		this.nY				= baseItemData.nY;
		this.nWidth			= baseItemData.nWidth;
		this.nHeight		= baseItemData.nHeight;
		this.fRotate		= baseItemData.fRotate;
		this.strAlign		= baseItemData.strAlign;
		this.nZOrder		= baseItemData.nZOrder;
		this.nIsTextMultiLine	= baseItemData.nIsTextMultiLine;
	}
    
	/**
	 * Sets the base and text fields from the arguments. The parameter order differs from the field
	 * declarations, so callers must follow the parameter list: for example, srcURL comes right
	 * after isTextMultiLine.
	 */
	public TemplateTextItemData(
			int			itemID, 
			String 		itemType, 
			int			ismodify, 
			int			x,
			int			y, 
			int			width,
			int			height,
			float		rotate, 
			String		aling,
			int			zOrder,
			int			isTextMultiLine, 
			String 		srcURL,
			int			isDefault, 
			int			newResource, 
			String 		bgColor, 
			String 		text, 
			String 		fontType, 
			int			fontStyle,
			int			fontSize,
			String 		fontColor,
			float 		strokeWidth,
			String 		strokeColor,
			float 		shadowDX,
			float 		shadowDY,
			float		shadowRadius, 
			String 		shadowColor,
			int			marqueeCnt, 
			int			wordBreak,
			String 		temperatyrebreak, 
			float		textLineSpacing, 
			int			underline,
			int			locked,
			String 		password
			)
	{
		this.nItemID	= itemID;
		this.strItemType= itemType;
		this.nIsModify	= ismodify;
		this.nX			= x;
		this.nY			= y;
		this.nWidth		= width;
		this.nHeight	= height;
		this.fRotate	= rotate;
		this.strAlign	= aling;
		this.nZOrder	= zOrder;
		// The multi-line flag belongs to TemplateBaseItemData, so it is set together with the base
		// fields.
		this.nIsTextMultiLine	= isTextMultiLine;
		
		this.strSrcUrl	= srcURL;
		
		this.nIsDefault		= isDefault;
		this.nNewResource	= newResource;
		
		this.strBGColor		= bgColor;
		this.strText		= text;
		this.strFontType	= fontType;
		this.nFontStyle		= fontStyle;
		this.nFontSize		= fontSize;
		this.strFontColor	= fontColor;
		this.fStrokeWidth	= strokeWidth;
		this.strStrokeColor	= strokeColor;
		this.fShadowDX		= shadowDX;
		this.fShadowDY		= shadowDY;
		this.fShadowRadius	= shadowRadius;
		this.strShadowColor	= shadowColor;
		this.nMarqueeCount	= marqueeCnt;
		this.nWordBreak		= wordBreak;
		this.fTextLineSpacing	= textLineSpacing;
		this.nUnderline		= underline;
		this.nLocked		= locked;
		this.strPassword	= password;		
	}
	
	/**
	 * Parcelable을 위한 constructor
	 */
	public TemplateTextItemData(Parcel src) {
		// Reads the base fields, then the multi-line flag and source URL, then the text fields,
		// mirroring writeToParcel. Each float must be read with readFloat where it was written
		// with writeFloat, or every later value shifts.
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
		this.nIsTextMultiLine = src.readInt();
		this.strSrcUrl = src.readString();
		this.nIsDefault = src.readInt();
		this.nNewResource = src.readInt();
		this.strBGColor = src.readString();
		this.strText = src.readString();
		this.strFontType = src.readString();
		this.nFontStyle = src.readInt();
		this.nFontSize = src.readInt();
		this.strFontColor = src.readString();
		this.fStrokeWidth = src.readFloat();
		this.strStrokeColor = src.readString();
		this.fShadowDX = src.readFloat();
		this.fShadowDY = src.readFloat();
		this.fShadowRadius = src.readFloat();
		this.strShadowColor = src.readString();
		this.nMarqueeCount = src.readInt();
		this.nWordBreak = src.readInt();
		this.fTextLineSpacing = src.readFloat();
		this.nUnderline	= src.readInt();
		this.nLocked = src.readInt();
		this.strPassword = src.readString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// Returns 0 because nothing written here is a file descriptor.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field has to be added here and in the Parcel constructor at the same position.
		dest.writeInt(this.nItemID);
		dest.writeString(this.strItemType);
		dest.writeInt(this.nIsModify);
		dest.writeInt(this.nX);
		dest.writeInt(this.nY);
		dest.writeInt(this.nWidth);
		dest.writeInt(this.nHeight);
		dest.writeFloat(this.fRotate);
		dest.writeString(this.strAlign);
		dest.writeInt(this.nZOrder);
		dest.writeInt(this.nIsTextMultiLine);
		dest.writeString(this.strSrcUrl);
		dest.writeInt(this.nIsDefault);
		dest.writeInt(this.nNewResource);
		dest.writeString(this.strBGColor);
		dest.writeString(this.strText);
		dest.writeString(this.strFontType);
		dest.writeInt(this.nFontStyle);
		dest.writeInt(this.nFontSize);
		dest.writeString(this.strFontColor);
		dest.writeFloat(this.fStrokeWidth);
		dest.writeString(this.strStrokeColor);
		dest.writeFloat(this.fShadowDX);
		dest.writeFloat(this.fShadowDY);
		dest.writeFloat(this.fShadowRadius);
		dest.writeString(this.strShadowColor);
		dest.writeInt(this.nMarqueeCount);
		dest.writeInt(this.nWordBreak);
		dest.writeFloat(this.fTextLineSpacing);
		dest.writeInt(this.nUnderline);
		dest.writeInt(this.nLocked);
		dest.writeString(this.strPassword);
	}
}
