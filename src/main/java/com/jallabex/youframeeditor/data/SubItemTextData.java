/*
 * Describes one text sub-item: its box and rotation, the text and hint, font, color, stroke and
 * shadow styling, word breaking and line spacing, and direction and index fields that tie it to
 * image or text sub-items. Instances are made empty with the starting size and color below, from a
 * full argument list, by copying another instance, or from a Parcel. copyFontProperty moves only
 * the styling from one instance to another. writeToParcel and the Parcel constructor must stay in
 * step field for field.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubItemTextData implements Parcelable {
    public int nX;
    public int nY;
    public int nWidth;
    public int nHeight;
    public float fRotate;
    public String strAlign;
    public String strBGColor;
    public String strText;
    public int nNewResource;
    public String strFontType;
    public int nFontStyle;
    /**
     * This starting value survives only in the default constructor; the other constructors
     * overwrite it.
     */
    public int nFontSize = 80;             //글자의 크기
    /**
     * Opaque black in hex color notation; like the size above, it is kept only when no constructor
     * sets the field.
     */
    public String strFontColor = "#ff000000";      //글자의 색상
    public float fStrokeWidth;
    public String strStrokeColor;
    public float fShadowDX;
    public float fShadowDY;
    public float fShadowRadius;
    public String strShadowColor;
    public int nWordBreak;
    public float fTextLineSpacing;
    public int nAttachSubImageDir;
    public int nAttachSubImageIdx;
    public int nAttachSubTextDir;
    public int nAttachSubTextIdx;
    public String strHint;

    public SubItemTextData() {

    }

    /**
     * Reads 26 values in the same order writeToParcel writes them, which is also the field
     * declaration order. A new field belongs at the matching spot in both methods. String fields
     * written as null come back as null.
     */
    public SubItemTextData(Parcel in) {
        nX = in.readInt();
        nY = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        fRotate = in.readFloat();
        strAlign = in.readString();
        strBGColor = in.readString();
        strText = in.readString();
        nNewResource = in.readInt();
        strFontType = in.readString();
        nFontStyle = in.readInt();
        nFontSize = in.readInt();
        strFontColor = in.readString();
        fStrokeWidth = in.readFloat();
        strStrokeColor = in.readString();
        fShadowDX = in.readFloat();
        fShadowDY = in.readFloat();
        fShadowRadius = in.readFloat();
        strShadowColor = in.readString();
        nWordBreak = in.readInt();
        fTextLineSpacing = in.readFloat();
        nAttachSubImageDir = in.readInt();
        nAttachSubImageIdx = in.readInt();
        nAttachSubTextDir = in.readInt();
        nAttachSubTextIdx = in.readInt();
        strHint = in.readString();
    }public SubItemTextData(int nX, int nY, int nWidth, int nHeight, float fRotate,
                           String strAlign, String strBGColor, String strText, int nNewResource, String strFontType,
                           int nFontStyle, int nFontSize, String strFontColor, float fStrokeWidth, String strStrokeColor,
                           float fShadowDX, float fShadowDY, float fShadowRadius, String strShadowColor,
                           int nWordBreak, float fTextLineSpacing, int nAttachSubImageDir, int nAttachSubImageIdx,
                           int nAttachSubTextDir, int nAttachSubTextIdx, String strHint) {
        // Sets all 26 fields from positional arguments in declaration order. Many neighbouring
        // arguments share a type, so swapping two of them, such as fShadowDX and fShadowDY, still
        // compiles but stores the wrong values.
        this.nX = nX;
        this.nY = nY;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.fRotate = fRotate;
        this.strAlign = strAlign;
        this.strBGColor = strBGColor;
        this.strText = strText;
        this.nNewResource = nNewResource;
        this.strFontType = strFontType;
        this.nFontStyle = nFontStyle;
        this.nFontSize = nFontSize;
        this.strFontColor = strFontColor;
        this.fStrokeWidth = fStrokeWidth;
        this.strStrokeColor = strStrokeColor;
        this.fShadowDX = fShadowDX;
        this.fShadowDY = fShadowDY;
        this.fShadowRadius = fShadowRadius;
        this.strShadowColor = strShadowColor;
        this.nWordBreak = nWordBreak;
        this.fTextLineSpacing = fTextLineSpacing;
        this.nAttachSubImageDir = nAttachSubImageDir;
        this.nAttachSubImageIdx = nAttachSubImageIdx;
        this.nAttachSubTextDir = nAttachSubTextDir;
        this.nAttachSubTextIdx = nAttachSubTextIdx;
        this.strHint = strHint;
    }

    /**
     * Copies all 26 fields, including position, text and attachment indices. The copy starts as a
     * duplicate that can be moved or edited without touching the source.
     */
    public SubItemTextData(SubItemTextData data) {
        this.nX = data.nX;
        this.nY = data.nY;
        this.nWidth = data.nWidth;
        this.nHeight = data.nHeight;
        this.fRotate = data.fRotate;
        this.strAlign = data.strAlign;
        this.strBGColor = data.strBGColor;
        this.strText = data.strText;
        this.nNewResource = data.nNewResource;
        this.strFontType = data.strFontType;
        this.nFontStyle = data.nFontStyle;
        this.nFontSize = data.nFontSize;
        this.strFontColor = data.strFontColor;
        this.fStrokeWidth = data.fStrokeWidth;
        this.strStrokeColor = data.strStrokeColor;
        this.fShadowDX = data.fShadowDX;
        this.fShadowDY = data.fShadowDY;
        this.fShadowRadius = data.fShadowRadius;
        this.strShadowColor = data.strShadowColor;
        this.nWordBreak = data.nWordBreak;
        this.fTextLineSpacing = data.fTextLineSpacing;
        this.nAttachSubImageDir = data.nAttachSubImageDir;
        this.nAttachSubImageIdx = data.nAttachSubImageIdx;
        this.nAttachSubTextDir = data.nAttachSubTextDir;
        this.nAttachSubTextIdx = data.nAttachSubTextIdx;
        this.strHint = data.strHint;
    }

    /**
     * Copies only the styling: alignment, font type, style, size and color, stroke, shadow, word
     * break and line spacing. Position, size, rotation, text, hint, background color, nNewResource
     * and the attach direction and index fields keep this object's own values. One text item's
     * look can therefore be applied to another without moving it or changing its words.
     */
    public void copyFontProperty(SubItemTextData data) {
        this.strAlign = data.strAlign;
        this.strFontType = data.strFontType;
        this.nFontStyle = data.nFontStyle;
        this.nFontSize = data.nFontSize;
        this.strFontColor = data.strFontColor;
        this.fStrokeWidth = data.fStrokeWidth;
        this.strStrokeColor = data.strStrokeColor;
        this.fShadowDX = data.fShadowDX;
        this.fShadowDY = data.fShadowDY;
        this.fShadowRadius = data.fShadowRadius;
        this.strShadowColor = data.strShadowColor;
        this.nWordBreak = data.nWordBreak;
        this.fTextLineSpacing = data.fTextLineSpacing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nX);
        dest.writeInt(nY);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeFloat(fRotate);
        dest.writeString(strAlign);
        dest.writeString(strBGColor);
        dest.writeString(strText);
        dest.writeInt(nNewResource);
        dest.writeString(strFontType);
        dest.writeInt(nFontStyle);
        dest.writeInt(nFontSize);
        dest.writeString(strFontColor);
        dest.writeFloat(fStrokeWidth);
        dest.writeString(strStrokeColor);
        dest.writeFloat(fShadowDX);
        dest.writeFloat(fShadowDY);
        dest.writeFloat(fShadowRadius);
        dest.writeString(strShadowColor);
        dest.writeInt(nWordBreak);
        dest.writeFloat(fTextLineSpacing);
        dest.writeInt(nAttachSubImageDir);
        dest.writeInt(nAttachSubImageIdx);
        dest.writeInt(nAttachSubTextDir);
        dest.writeInt(nAttachSubTextIdx);
        dest.writeString(strHint);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates, leaving every
     * slot null.
     */
    public static final Parcelable.Creator<SubItemTextData> CREATOR = new Parcelable.Creator<SubItemTextData>() {

        @Override
        public SubItemTextData createFromParcel(Parcel in) {
            return new SubItemTextData(in);
        }

        @Override
        public SubItemTextData[] newArray(int size) {
            return new SubItemTextData[size];
        }

    };
}
