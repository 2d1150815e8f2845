/*
 * Describes one item placed on a template: id, type string, position, size, rotation, alignment,
 * stacking order and a set of int flags, plus lists of image and text sub-items. It is Parcelable
 * so it can pass between Android components. It is Comparable so a list of items can be sorted
 * into stacking order by nZOrder. TemplateBorderItemData extends it with its own fields and its
 * own parcel layout.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateBaseItemData implements Parcelable, Comparable<TemplateBaseItemData> {
    public int nItemID;
    public String strItemType;
    public int nIsModify;
    public int nX;
    public int nY;
    public int nWidth;
    public int nHeight;
    public float fRotate;
    public String strAlign;
    public int nZOrder;
    public int nNotEditable;
    public int nIsTextMultiLine;
    public int nIsBackGround;
    public int nInnerItemID;
    public int nEditBorder;
    public int nFullImage;
    public int nTextureFade;
    public int nStyleType;
    public int nIsImageOnly;

    /**
     * Each constructor of this class creates both lists empty, so callers can add to them without
     * a null check.
     */
    public ArrayList<SubItemImageData> arSubItemImageData = null;
    public ArrayList<SubItemTextData> arSubItemTextData = null;

    public TemplateBaseItemData() {
        arSubItemImageData = new ArrayList<>();
        arSubItemTextData = new ArrayList<>();
    }

    /**
     * Reads the same 18 values writeToParcel writes, in the same order. The sub-item lists and
     * nIsImageOnly are not part of the parcel, so the lists come back empty and nIsImageOnly comes
     * back 0, whatever the sender held.
     */
    public TemplateBaseItemData(Parcel in) {
        nItemID = in.readInt();
        strItemType = in.readString();
        nIsModify = in.readInt();
        nX = in.readInt();
        nY = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        fRotate = in.readFloat();
        strAlign = in.readString();
        nZOrder = in.readInt();
        nNotEditable = in.readInt();
        nIsTextMultiLine = in.readInt();
        nIsBackGround = in.readInt();
        nInnerItemID = in.readInt();
        nEditBorder = in.readInt();
        nFullImage = in.readInt();
        nTextureFade = in.readInt();
        nStyleType = in.readInt();
        nIsImageOnly = 0;

        arSubItemImageData = new ArrayList<SubItemImageData>();
        arSubItemTextData = new ArrayList<SubItemTextData>();
    }

    /**
     * Sets the 18 parceled fields from positional arguments. nIsImageOnly is fixed at 0 and both
     * sub-item lists start empty.
     */
    public TemplateBaseItemData(int nItemID, String strItemType,
                                int nIsModify, int nX,
                                int nY, int nWidth,
                                int nHeight, float fRotate,
                                String strAlign, int nZOrder,
                                int nNotEditable, int nIsTextMultiLine,
                                int nIsBackGround, int nInnerItemID,
                                int nEditBorder, int nFullImage,
                                int nTextureFade, int nStyleType) {
        this.nItemID = nItemID;
        this.strItemType = strItemType;
        this.nIsModify = nIsModify;
        this.nX = nX;
        this.nY = nY;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.fRotate = fRotate;
        this.strAlign = strAlign;
        this.nZOrder = nZOrder;
        this.nNotEditable = nNotEditable;
        this.nIsTextMultiLine = nIsTextMultiLine;
        this.nIsBackGround = nIsBackGround;
        this.nInnerItemID = nInnerItemID;
        this.nEditBorder = nEditBorder;
        this.nFullImage = nFullImage;
        this.nTextureFade = nTextureFade;
        this.nStyleType = nStyleType;
        this.nIsImageOnly = 0;

        arSubItemImageData = new ArrayList<SubItemImageData>();
        arSubItemTextData = new ArrayList<SubItemTextData>();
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
        dest.writeInt(nIsTextMultiLine);
        dest.writeInt(nIsBackGround);
        dest.writeInt(nInnerItemID);
        dest.writeInt(nEditBorder);
        dest.writeInt(nFullImage);
        dest.writeInt(nTextureFade);
        dest.writeInt(nStyleType);
    }

    public static final Parcelable.Creator<TemplateBaseItemData> CREATOR = new Parcelable.Creator<TemplateBaseItemData>() {

        @Override
        public TemplateBaseItemData createFromParcel(Parcel in) {
            return new TemplateBaseItemData(in);
        }

        @Override
        public TemplateBaseItemData[] newArray(int size) {
            return new TemplateBaseItemData[size];
        }

    };

    /**
     * Orders ascending by nZOrder: an item at 2 against one at 5 gives -1, so sorting places lower
     * values first. Equal values give 0 with no further tie-break, and a stable sort such as
     * Collections.sort keeps their existing relative order.
     */
    @Override
    public int compareTo(TemplateBaseItemData another) {
        int ret = 0;
        if (nZOrder > another.nZOrder) {
            ret = 1;
        } else if (nZOrder < another.nZOrder) {
            ret = -1;
        }

        return ret;
    }
}
