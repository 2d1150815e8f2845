/*
 * Holds the position, feed and display options of one item placed on a template, along with filter
 * lists and sub-item groups. An instance can be built empty, seeded from a TemplateBaseItemData's
 * identity and geometry, or rebuilt from a Parcel that writeToParcel filled in the same field
 * order. When nDispalySetting is neither 0 nor 255, nDisplayTime also serves as a packed word of
 * option fields. applyOptionsToSnsValue unpacks that word into the separate fields and
 * applySnsValueToOptions packs them back, so edits to the separate fields stay out of nDisplayTime
 * until the pack step runs. applySnsTypeChange resets the feed and option fields after
 * nDispalySetting changes.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.util.ArrayList;

public class TemplateNewsItemData extends TemplateBaseItemData implements Parcelable {
	public int nUpdateInterval	= 1800000;
	/**
	 * When nDispalySetting is 0 or 255 this keeps its plain value; otherwise it holds the packed
	 * option nibbles laid out at applyOptionsToSnsValue.
	 */
	public int nDisplayTime		= 10000;
	
	public String 	strLangId	= "kr";
	public String	strFeedId	= "h";
	public int		nNewsPatch	= 10;
	public int		nDispalySetting = 0;
	public int		nSlideEffect;
	
	/**
	 * nDisplayPeriod, nChangeTime and nFontSize start at 5, 1 and 1, the same values
	 * applyOptionsToSnsValue substitutes when their packed nibble is zero.
	 */
	public int	nDisplayPeriod = 5; //Display time
	public int	nUseAutoRead = 1;
	public int	nSearchType = 0;
	public int	nSnsUiType = 0;
	public int	nChangeTime = 1;
	public int	nFontSize = 1;
	public int	nUseFilter = 0;
	public String strAutoReadclr = "#ffffff00";
	public String strFocusFontclr = "#ff000000";
	public int	nContentsType = 0;
	
	public ArrayList<String>			arFilter	= null;
	public ArrayList<String>		arFilterId	= null;
	
	public ArrayList<SubItemGroupData>		arSubItemGroupData	= null;
	
	public static final Parcelable.Creator<TemplateNewsItemData> CREATOR = new Parcelable.Creator<TemplateNewsItemData>() {
        public TemplateNewsItemData createFromParcel(Parcel in) {
            return new TemplateNewsItemData(in);
        }

        public TemplateNewsItemData[] newArray(int size) {
            return new TemplateNewsItemData[size];
        }
    };
	
	/**
	 * Every constructor creates the three lists, so callers can add to them straight away.
	 */
	public TemplateNewsItemData() {
		arFilter	= new ArrayList<String>();
		arFilterId	= new ArrayList<String>();
		arSubItemGroupData	= new ArrayList<SubItemGroupData>();
	}
	
	/**
	 * Copies only the base identity and geometry fields; all option fields keep their declared
	 * defaults.
	 */
	public TemplateNewsItemData(TemplateBaseItemData baseItemData) {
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
		arFilter	= new ArrayList<String>();
		arFilterId	= new ArrayList<String>();
		arSubItemGroupData	= new ArrayList<SubItemGroupData>();
	}
	
	/**
	 * Parcelable을 위한 constructor
	 */
	public TemplateNewsItemData(Parcel src) {
		// Reads in exactly the order writeToParcel writes, so adding or moving a field in one
		// method without the other shifts every later read.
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
		this.nUpdateInterval = src.readInt();
		this.nDisplayTime = src.readInt();
		this.strLangId = src.readString();
		this.strFeedId = src.readString();
		this.nNewsPatch = src.readInt();
		this.nDispalySetting = src.readInt();
		this.nSlideEffect = src.readInt();
		this.nDisplayPeriod = src.readInt();
		this.nUseAutoRead = src.readInt();
		this.nSearchType = src.readInt();
		this.nSnsUiType = src.readInt();
		this.nChangeTime = src.readInt();
		this.nFontSize = src.readInt();
		this.nUseFilter = src.readInt();
		this.strAutoReadclr = src.readString();
		this.strFocusFontclr = src.readString();
		this.nContentsType	= src.readInt();
		
		// The lists must exist before readStringList and readTypedList, which fill a list passed
		// in rather than returning a new one.
		this.arFilter	= new ArrayList<String>();
		this.arFilterId	= new ArrayList<String>();
		this.arSubItemGroupData	= new ArrayList<SubItemGroupData>();
		src.readStringList(arFilter);
		src.readStringList(arFilterId);
		src.readTypedList(arSubItemGroupData, SubItemGroupData.CREATOR);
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
		dest.writeInt(this.nUpdateInterval);
		dest.writeInt(this.nDisplayTime);
		dest.writeString(strLangId);
		dest.writeString(strFeedId);
		dest.writeInt(nNewsPatch);
		dest.writeInt(nDispalySetting);
		dest.writeInt(nSlideEffect);
		dest.writeInt(nDisplayPeriod);
		dest.writeInt(nUseAutoRead);
		dest.writeInt(nSearchType);
		dest.writeInt(nSnsUiType);
		dest.writeInt(nChangeTime);
		dest.writeInt(nFontSize);
		dest.writeInt(nUseFilter);
		dest.writeString(strAutoReadclr);
		dest.writeString(strFocusFontclr);
		dest.writeInt(nContentsType);
		
		dest.writeStringList(arFilter);
		dest.writeStringList(arFilterId);
		// Each SubItemGroupData is written through its own writeToParcel and read back with
		// SubItemGroupData.CREATOR in the Parcel constructor.
		dest.writeTypedList(arSubItemGroupData);
	}
	
	/**
	 * Setting 0 restores the language from SlideTagManager (kr or us), feed h, patch 10 and
	 * display time 10000. Any other setting clears the language, the feed and both filter lists,
	 * sets patch 50 and display time 0, and maps setting 1, 2 and 3 to search type 3, 0 and 2,
	 * leaving nSearchType unchanged for other values.
	 */
	public void applySnsTypeChange() {
		if(nDispalySetting == 0) {
			strLangId	= (SlideTagManager.getInstance().getKor()) ? "kr" : "us";
			strFeedId	= "h";
			nNewsPatch	= 10;
			nDisplayTime	= 10000;
		} else {
			strLangId		= "";
			strFeedId		= "";
			nNewsPatch		= 50;
			nDisplayTime	= 0;
			arFilter		= new ArrayList<String>();
			arFilterId		= new ArrayList<String>();
			
			if(nDispalySetting == 1) {
				nSearchType	= 3;
			} else if(nDispalySetting == 2) {
				nSearchType	= 0;
			} else if(nDispalySetting == 3) {
				nSearchType	= 2;
			}
		}
		
		// Whatever the setting, an empty color is replaced by the same default as in its field
		// declaration.
		if(YouFrameUtils.isEmpty(strAutoReadclr)) {
			strAutoReadclr	= "#ffffff00";
		}
		if(YouFrameUtils.isEmpty(strFocusFontclr)) {
			strFocusFontclr	= "#ff000000";
		}
	}
	
	/**
	 * New list instances replace the old ones, so a caller still holding the previous lists keeps
	 * their contents.
	 */
	public void searchTypeChange() {
		strLangId		= "";
		strFeedId		= "";
		arFilter		= new ArrayList<String>();
		arFilterId		= new ArrayList<String>();
	}
	
	/**
	 * Settings 0 and 255 carry no packed options, so nothing is decoded for them.
	 */
	public void applyOptionsToSnsValue() {
		if((nDispalySetting == 0)||(nDispalySetting == 255)) {
			return;
		}
		// unpack the option bit fields stored in nDisplayTime
		nDisplayPeriod	= ((nDisplayTime & 0x000F0000) >> 16) - 1;	//Display time
		nUseAutoRead	= (nDisplayTime & 0x0000F000) >> 12;		//Auto-Read
		nSearchType		= (nDisplayTime & 0x00000F00) >> 8;			//Search Options
		// UI type is taken from the word only when none is set yet, and a zero result then falls
		// back to 2.
		if(nSnsUiType == 0) {
			nSnsUiType		= nDisplayTime & 0x0000000F;	//UI Type
		}
		nChangeTime		= ((nDisplayTime & 0xF0000000) >> 28) - 1;	//Change time
		nFontSize		= ((nDisplayTime & 0x0F000000) >> 24) - 1;	//Font Size
		nUseFilter		= (nDisplayTime & 0x00F00000) >> 20;		//Filter
		
		if(nSnsUiType == 0) {
			nSnsUiType	= 2;
		}
		if(nDisplayPeriod == -1) {
			nDisplayPeriod	= 5;
		}
		if(nChangeTime == -1) {
			nChangeTime	= 1;
		}
		if(nFontSize == -1) {
			nFontSize	= 1;
		}
		// A content type of 0 is derived from the UI type: 1 to 3 give 1, 4 gives 2, and anything
		// else gives 3.
		if(nContentsType == 0) {
			if((nSnsUiType == 1)||(nSnsUiType == 2)||(nSnsUiType == 3)) {
				nContentsType	= 1;
			} else if(nSnsUiType == 4) {
				nContentsType	= 2;
			} else {
				nContentsType	= 3;
			}
		}
	}
	
	/**
	 * Inverse of applyOptionsToSnsValue, which also stores nDispalySetting-1 in bits 4 to 7. Each
	 * value must fit its four bits (the +1 fields up to 14) or it spills into the neighbouring
	 * field. For example, the values decoded from 0x22061302 with setting 1 pack back to
	 * 0x22061302.
	 */
	public void applySnsValueToOptions() {
		if((nDispalySetting == 0)||(nDispalySetting == 255)) {
			return;
		}
		// pack the options back into the nDisplayTime bit fields
		nDisplayTime = ((nChangeTime + 1 ) << 28 | 
				(nFontSize + 1) << 24 | 
				nUseFilter << 20 |
				(nDisplayPeriod + 1) << 16 | 
				nUseAutoRead << 12 | 
				nSearchType << 8 | 
				(nDispalySetting - 1) << 4 | 
				nSnsUiType);
	}
	
	public int getSnsUiType() {
		return this.nSnsUiType;
	}
}
