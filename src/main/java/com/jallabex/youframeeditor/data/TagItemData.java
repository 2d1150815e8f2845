/*
 * Holds a tag's name, a count and two int flags, and can cross Android component boundaries as a
 * Parcelable. Sorting orders tags by name and pushes any tag marked untagged to the end.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TagItemData implements Parcelable, Comparable<TagItemData>{
    public String tagName = null;
    public int tagCount = 0;
    public int untagged = 0;
    public int defaultTag = 0;

    public TagItemData() {

    }

    public TagItemData(String tagName) {
        this.tagName = tagName;
    }

    public TagItemData(Parcel in) {
        tagName = in.readString();
        tagCount = in.readInt();
        untagged = in.readInt();
        defaultTag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
        dest.writeInt(tagCount);
        dest.writeInt(untagged);
        dest.writeInt(defaultTag);
    }

    public static final Parcelable.Creator<TagItemData> CREATOR = new Parcelable.Creator<TagItemData>() {

        @Override
        public TagItemData createFromParcel(Parcel in) {
            return new TagItemData(in);
        }

        @Override
        public TagItemData[] newArray(int size) {
            return new TagItemData[size];
        }

    };

    /**
     * An item with untagged == 1 compares greater, so a sorted list puts it last. Otherwise names
     * compare without case: "apple" against "Banana" gives -1. When this item is untagged the
     * result is 1 even if the other is too. tagName must be non-null on both sides when the name
     * branch runs.
     */
    @Override
    public int compareTo(TagItemData another) {
        int ret = 0;

        // Untagged will be in the bottom of tag list
        if(untagged == 1) {
            ret = 1;
        } else if(another.untagged == 1) {
            ret = -1;
        }
        else {
            if (tagName.compareToIgnoreCase(another.tagName) < 0) {
                ret = -1;
            } else if (tagName.compareToIgnoreCase(another.tagName) > 0) {
                ret = 1;
            }
        }

        return ret;
    }
}
