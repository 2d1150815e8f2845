/*
 * Carries a source URL string with two int markers through Android Parcels; the Parcel constructor
 * reads the string and then the two ints in the same order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SrcUrlItem implements Parcelable {
    public String strSrcUrl;
    public int nIsDefault;
    public int nNewResource;

    /**
     * Leaves the URL null and both ints 0 until the fields are set.
     */
    public SrcUrlItem() {}

    public SrcUrlItem(String strSrcUrl, int nIsDefault, int nNewResource) {
        super();
        this.strSrcUrl = strSrcUrl;
        this.nIsDefault = nIsDefault;
        this.nNewResource = nNewResource;
    }

    /**
     * A null URL written by writeString reads back as null.
     */
    public SrcUrlItem(Parcel src) {
        strSrcUrl = src.readString();
        nIsDefault = src.readInt();
        nNewResource = src.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strSrcUrl);
        dest.writeInt(nIsDefault);
        dest.writeInt(nNewResource);
    }

    public static final Parcelable.Creator<SrcUrlItem> CREATOR = new Parcelable.Creator<SrcUrlItem>() {
        @Override
        public SrcUrlItem createFromParcel(Parcel src) {
            return new SrcUrlItem(src);
        }

        @Override
        public SrcUrlItem[] newArray(int size) {
            return new SrcUrlItem[size];
        }
    };
}
