/*
 * Extends the base template item with a border rectangle (offset and size) and a list of source
 * URL entries. It writes its own parcel layout: a subset of the base fields, then the SrcUrlItem
 * list, then the four border values, and the Parcel constructor reads them back in that order.
 * Every constructor here implicitly runs the base no-argument constructor first, so the inherited
 * sub-item lists start empty.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateBorderItemData extends TemplateBaseItemData implements
        Parcelable {

    public int nBorderX;
    public int nBorderY;
    public int nBorderWidth;
    public int nBorderHeight;

    /**
     * Stays null after the no-argument constructor; the other three constructors create it.
     */
    public ArrayList<SrcUrlItem> listSrcUrl = null;

    public TemplateBorderItemData() {

    }

    /**
     * Copies id, type, nIsModify, geometry, alignment, z-order, nInnerItemID and nEditBorder from
     * a base item. Its other flags, its sub-item lists and the border fields are not taken and
     * stay at 0 or empty, and listSrcUrl starts empty.
     */
    public TemplateBorderItemData(TemplateBaseItemData baseItemData) {
        nItemID = baseItemData.nItemID;
        strItemType = baseItemData.strItemType;
        nIsModify = baseItemData.nIsModify;
        nX = baseItemData.nX;
        nY = baseItemData.nY;
        nWidth = baseItemData.nWidth;
        nHeight = baseItemData.nHeight;
        fRotate = baseItemData.fRotate;
        strAlign = baseItemData.strAlign;
        nZOrder = baseItemData.nZOrder;
        nInnerItemID = baseItemData.nInnerItemID;
        nEditBorder = baseItemData.nEditBorder;

        listSrcUrl = new ArrayList<SrcUrlItem>();
    }

    /**
     * Sets the same base subset as the copying constructor, plus the border rectangle. The three
     * source arguments become the single first entry of listSrcUrl.
     */
    public TemplateBorderItemData(int nItemID, String strItemType,
                                  int nIsModify, int nX, int nY, int nWidth,
                                  int nHeight, float fRotate, String strAlign,
                                  int nZOrder, int nInnerItemID, int nEditBorder, int nBorderX,
                                  int nBorderY, int nBorderWidth, int nBorderHeight, String strSrcUrl,
                                  int nIsDefault, int nNewResource) {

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
        this.nInnerItemID = nInnerItemID;
        this.nEditBorder = nEditBorder;

        listSrcUrl = new ArrayList<SrcUrlItem>();
        listSrcUrl.add(
                new SrcUrlItem(strSrcUrl, nIsDefault, nNewResource)
        );

        this.nBorderX = nBorderX;
        this.nBorderY = nBorderY;
        this.nBorderWidth = nBorderWidth;
        this.nBorderHeight = nBorderHeight;
    }

    /**
     * Reads in the order writeToParcel writes: twelve base fields, the typed SrcUrlItem list, then
     * the border values. Base fields outside that set, such as nNotEditable or nStyleType, are not
     * carried and come back 0.
     */
    public TemplateBorderItemData(Parcel in) {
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
        nInnerItemID = in.readInt();
        nEditBorder = in.readInt();

        listSrcUrl = new ArrayList<SrcUrlItem>();
        in.readTypedList(listSrcUrl, SrcUrlItem.CREATOR);

        nBorderX = in.readInt();
        nBorderY = in.readInt();
        nBorderWidth = in.readInt();
        nBorderHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces the base layout instead of extending it, so only this class's CREATOR can read the
     * result correctly.
     */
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
        dest.writeInt(nInnerItemID);
        dest.writeInt(nEditBorder);

        dest.writeTypedList(listSrcUrl);

        dest.writeInt(nBorderX);
        dest.writeInt(nBorderY);
        dest.writeInt(nBorderWidth);
        dest.writeInt(nBorderHeight);
    }

    public static final Parcelable.Creator<TemplateBorderItemData> CREATOR = new Parcelable.Creator<TemplateBorderItemData>() {

        @Override
        public TemplateBorderItemData createFromParcel(Parcel in) {
            return new TemplateBorderItemData(in);

        }

        @Override
        public TemplateBorderItemData[] newArray(int size) {
            return new TemplateBorderItemData[size];
        }

    };

}
