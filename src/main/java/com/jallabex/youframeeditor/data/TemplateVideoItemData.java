/*
 * Describes a video item on a template: base identity and geometry plus a source URL. It can be
 * built empty, from a base item, from explicit values, or from a Parcel. The Parcel constructor
 * reads the same eleven values in the same order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateVideoItemData extends TemplateBaseItemData implements Parcelable {
	public String strSrcUrl;
	
	public static final Parcelable.Creator<TemplateVideoItemData> CREATOR = new Parcelable.Creator<TemplateVideoItemData>() {
	        public TemplateVideoItemData createFromParcel(Parcel in) {
	            return new TemplateVideoItemData(in);
	        }
	
	        public TemplateVideoItemData[] newArray(int size) {
	            return new TemplateVideoItemData[size];
	        }
	    };
	    	
	public TemplateVideoItemData() {
 	}
	    
	/**
	 * Copies the ten base fields shown; strSrcUrl stays null until set.
	 */
	public TemplateVideoItemData(TemplateBaseItemData baseItemData) {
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
	}
	    
		/**
		 * Sets every base field and the source URL directly from the arguments.
		 */
		public TemplateVideoItemData(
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
				String 		srcURL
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
			this.strSrcUrl	= srcURL;
			
		}
		
		/**
		 * Parcelable을 위한 constructor
		 */
		public TemplateVideoItemData(Parcel src) {
			// Base fields come first, then strSrcUrl, matching writeToParcel. A mismatch in order,
			// or between int, float and string reads, would garble every later value.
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
			this.strSrcUrl = src.readString();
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
			// Keep this list aligned with the Parcel constructor when fields are added.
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
			dest.writeString(this.strSrcUrl);
		}

}
