/*
 * Describes an image item on a template: base placement fields plus a background colour, slide
 * settings, an alpha mask string, lock state with a password string, and a list of SrcUrlItem
 * sources. The long constructor wraps its single source URL, default flag and new-resource flag
 * into one SrcUrlItem, so its list starts with exactly one entry. The base-item constructor starts
 * the list empty, and the no-argument constructor leaves it null. writeToParcel and the Parcel
 * constructor share one field order, with the source list placed between nTextureFade and
 * strBGColor.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateImageItemData extends TemplateBaseItemData implements Parcelable {
	
	public String strBGColor;
	public int nSlideEffect;
	public int nSlideTime;	
	public String strAlphaMask;
	public ArrayList<SrcUrlItem> listSrcUrl = null;
	public int nLocked;
	public String strPassword;
	
	public TemplateImageItemData(int itemID, String itemType, int ismodify, 
			int x, int y, int width, int height, float rotate, String aling, int zOrder, int notEditable, int isBackGround, int isFullImage, int textureFade, String srcURL, int isDefault, int newResource, String bgColor,
			int slideEffet, int slideTime, String alphaMask, int locked, String password)
{
		nItemID 		= itemID;
		strItemType 	= itemType;
		nIsModify 		= ismodify;
		nX 				= x;
		nY 				= y;
		nWidth 			= width;
		nHeight 		= height;
		fRotate 		= rotate;	
		strAlign 		= aling;	
		nZOrder 		= zOrder;
		nNotEditable 	= notEditable;
		nIsBackGround 	= isBackGround;
		nFullImage 		= isFullImage;
		nTextureFade 	= textureFade;
		// One SrcUrlItem built from srcURL, isDefault and newResource becomes the list's only
		// entry. Any further sources have to be appended to listSrcUrl afterwards.
		listSrcUrl = new ArrayList<SrcUrlItem>();
		SrcUrlItem srcUrlItem = new SrcUrlItem(srcURL, isDefault, newResource);
		listSrcUrl.add(srcUrlItem);
		strBGColor 		= bgColor;
		
		this.nSlideEffect = slideEffet;
		this.nSlideTime = slideTime;
		this.strAlphaMask = alphaMask;
		this.nLocked = locked;
		this.strPassword = password;
	}

	/**
	 * Reads back in writeToParcel's order. Because the typed list sits in the middle, strBGColor
	 * and every field after it are read only once readTypedList has consumed the list's entries.
	 */
	public TemplateImageItemData (Parcel src)
	{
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
		nNotEditable = src.readInt();
		nIsBackGround = src.readInt();
		nFullImage = src.readInt();
		nTextureFade = src.readInt();

		// The list must exist before readTypedList, which fills a supplied list. Each element is
		// rebuilt through SrcUrlItem.CREATOR.
		listSrcUrl = new ArrayList<SrcUrlItem>();
		src.readTypedList(listSrcUrl, SrcUrlItem.CREATOR);
		strBGColor = src.readString();
		
		this.nSlideEffect = src.readInt();
		this.nSlideTime = src.readInt();
		this.strAlphaMask = src.readString();
		this.nLocked = src.readInt();
		this.strPassword = src.readString();
	}

	
	/**
	 * Copies the base placement and flag fields and starts an empty source list. Background
	 * colour, slide, mask and lock fields remain at their Java defaults.
	 */
	public TemplateImageItemData(TemplateBaseItemData baseItemData)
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
		this.listSrcUrl = new ArrayList<SrcUrlItem>();		
	}
	
	/**
	 * Leaves listSrcUrl null along with every other field, so code reading the list after this
	 * constructor needs to assign it or check for null first.
	 */
	public TemplateImageItemData ()
	{
	}
	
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
		dest.writeInt(nNotEditable);
		dest.writeInt(nIsBackGround);
		dest.writeInt(nFullImage);
		dest.writeInt(nTextureFade);
		// The list's position here must match the Parcel constructor, between nTextureFade and
		// strBGColor.
		dest.writeTypedList(listSrcUrl);
		dest.writeString(strBGColor);

		dest.writeInt(this.nSlideEffect);
		dest.writeInt(this.nSlideTime);
		dest.writeString(this.strAlphaMask);
		dest.writeInt(this.nLocked);
		dest.writeString(this.strPassword);
	}
	
	public static final Creator<TemplateImageItemData> CREATOR = new Creator<TemplateImageItemData>()
	{
	    public TemplateImageItemData createFromParcel(Parcel source)
	    {
	        return new TemplateImageItemData(source);
	    }
	    public TemplateImageItemData[] newArray(int size)
	    {
	        return new TemplateImageItemData[size];
	    }
	};
}
