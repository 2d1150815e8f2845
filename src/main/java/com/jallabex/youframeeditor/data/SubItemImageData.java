/*
 * Holds the placement and look of one image sub-item as public fields: position, size, rotation,
 * source, background color, alpha mask and shadow settings. An instance can be built empty, copied
 * field by field from another instance, or rebuilt from a Parcel, so it can travel between Android
 * components inside bundles or intents.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubItemImageData implements Parcelable {
    public int nX;
    public int nY;
    public int nWidth;
    public int nHeight;
    public float fRotate;
    public String strSrcUrl;
    public int nIsDefault;
    public int nNewResource;
    public String strBGColor;
    public String strAlphaMask;
    public int nShadowIdx;
    public int nIsShadow;

    public SubItemImageData() {

    }

    /**
     * Copies all twelve fields one to one. The String fields end up shared with the source, which
     * is harmless because Strings are immutable, so later edits to either object don't reach the
     * other.
     */
    public SubItemImageData(SubItemImageData data) {
        this.nX = data.nX;
        this.nY = data.nY;
        this.nWidth = data.nWidth;
        this.nHeight = data.nHeight;
        this.fRotate = data.fRotate;
        this.strSrcUrl = data.strSrcUrl;
        this.nIsDefault = data.nIsDefault;
        this.nNewResource = data.nNewResource;
        this.strBGColor = data.strBGColor;
        this.strAlphaMask = data.strAlphaMask;
        this.nShadowIdx = data.nShadowIdx;
        this.nIsShadow = data.nIsShadow;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method must change at the same position in the other, or every later value
     * lands in the wrong field.
     */
    public SubItemImageData(Parcel in) {
        nX = in.readInt();
        nY = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        fRotate = in.readFloat();
        strSrcUrl = in.readString();
        nIsDefault = in.readInt();
        nNewResource = in.readInt();
        strBGColor = in.readString();
        strAlphaMask = in.readString();
        nShadowIdx = in.readInt();
        nIsShadow = in.readInt();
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
        dest.writeString(strSrcUrl);
        dest.writeInt(nIsDefault);
        dest.writeInt(nNewResource);
        dest.writeString(strBGColor);
        dest.writeString(strAlphaMask);
        dest.writeInt(nShadowIdx);
        dest.writeInt(nIsShadow);
    }

    /**
     * Android calls this to rebuild single instances and arrays when a parcel is unpacked.
     */
    public static final Parcelable.Creator<SubItemImageData> CREATOR = new Parcelable.Creator<SubItemImageData>() {

        @Override
        public SubItemImageData createFromParcel(Parcel in) {
            return new SubItemImageData(in);
        }

        @Override
        public SubItemImageData[] newArray(int size) {
            return new SubItemImageData[size];
        }

    };
}
