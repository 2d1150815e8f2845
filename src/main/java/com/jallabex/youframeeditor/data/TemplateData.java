/*
 * Describes one template as a whole: id and name strings, type, group, counts, orientation, width
 * and height, a transition value, three strGoogleSheet strings, and a nested SlideTagData.
 * Instances can be created empty, from the main descriptive fields, copied from another template,
 * or rebuilt from a Parcel. writeToParcel and the Parcel constructor share one field order that
 * ends with slideTagData.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateData implements Parcelable {

    public String strTemplateID;
    public String strTemplateUpdateDate;
    public int nTemplateType;
    public int nTemplateGroup;
    public int nTemplateItemCnt;
    public int nTemplateDownloadResrcCnt;
    public int nTemplateSteps;
    public String strTemplateOriginalID;
    public String strTemplateName;

    public String strTemplateOrientation;
    public int nTemplateWidth;
    public int nTemplateHeight;
    public int nSpecialTransition;

    /**
     * Every constructor except the Parcel one creates a new SlideTagData. After unparceling, the
     * field holds whatever was written, which is null if the sender held null.
     */
    public SlideTagData slideTagData = null;

    public String strGoogleSheetId;
    public String strGoogleSheetVer;
    public String strGoogleSheetVideo;

    public TemplateData() {
        slideTagData = new SlideTagData();
    }

    /**
     * Sets the ten descriptive fields. Width, height, nSpecialTransition and the sheet strings
     * stay at 0 or null until set separately.
     */
    public TemplateData(String strTemplateID, String strTemplateUpdateDate,
                        int nTemplateType, int nTemplateGroup,
                        int nTemplateItemCnt, int nTemplateDownloadResrcCnt,
                        int nTemplateSteps, String strTemplateOriginalID,
                        String strTemplateName, String strTemplateOrientation) {
        this.strTemplateID = strTemplateID;
        this.strTemplateUpdateDate = strTemplateUpdateDate;
        this.nTemplateType = nTemplateType;
        this.nTemplateGroup = nTemplateGroup;
        this.nTemplateItemCnt = nTemplateItemCnt;
        this.nTemplateDownloadResrcCnt = nTemplateDownloadResrcCnt;
        this.nTemplateSteps = nTemplateSteps;
        this.strTemplateOriginalID = strTemplateOriginalID;
        this.strTemplateName = strTemplateName;
        this.strTemplateOrientation = strTemplateOrientation;

        slideTagData = new SlideTagData();
    }

    /**
     * Copies every scalar and string field, but gives the new template a newly constructed
     * SlideTagData instead of the source's, so tag data is not carried over by this copy.
     */
    public TemplateData(TemplateData template) {
        strTemplateID = template.strTemplateID;
        strTemplateUpdateDate = template.strTemplateUpdateDate;
        nTemplateType = template.nTemplateType;
        nTemplateGroup = template.nTemplateGroup;
        nTemplateItemCnt = template.nTemplateItemCnt;
        nTemplateDownloadResrcCnt = template.nTemplateDownloadResrcCnt;
        nTemplateSteps = template.nTemplateSteps;
        strTemplateOriginalID = template.strTemplateOriginalID;
        strTemplateName = template.strTemplateName;
        strTemplateOrientation = template.strTemplateOrientation;
        nTemplateWidth = template.nTemplateWidth;
        nTemplateHeight = template.nTemplateHeight;
        nSpecialTransition = template.nSpecialTransition;

        strGoogleSheetId = template.strGoogleSheetId;
        strGoogleSheetVer = template.strGoogleSheetVer;
        strGoogleSheetVideo = template.strGoogleSheetVideo;

        slideTagData = new SlideTagData();
    }

    /**
     * Reads in the exact order writeToParcel writes. readParcelable uses SlideTagData's class
     * loader so the nested class can be resolved when the parcel is unpacked in another component.
     */
    public TemplateData(Parcel in) {
        strTemplateID = in.readString();
        strTemplateUpdateDate = in.readString();
        nTemplateType = in.readInt();
        nTemplateGroup = in.readInt();
        nTemplateItemCnt = in.readInt();
        nTemplateDownloadResrcCnt = in.readInt();
        nTemplateSteps = in.readInt();
        strTemplateOriginalID = in.readString();
        strTemplateName = in.readString();

        strTemplateOrientation = in.readString();
        nTemplateWidth = in.readInt();
        nTemplateHeight = in.readInt();
        nSpecialTransition = in.readInt();

        strGoogleSheetId = in.readString();
        strGoogleSheetVer = in.readString();
        strGoogleSheetVideo = in.readString();

        slideTagData = in.readParcelable(SlideTagData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strTemplateID);
        dest.writeString(strTemplateUpdateDate);
        dest.writeInt(nTemplateType);
        dest.writeInt(nTemplateGroup);
        dest.writeInt(nTemplateItemCnt);
        dest.writeInt(nTemplateDownloadResrcCnt);
        dest.writeInt(nTemplateSteps);
        dest.writeString(strTemplateOriginalID);
        dest.writeString(strTemplateName);

        dest.writeString(strTemplateOrientation);
        dest.writeInt(nTemplateWidth);
        dest.writeInt(nTemplateHeight);
        dest.writeInt(nSpecialTransition);

        dest.writeString(strGoogleSheetId);
        dest.writeString(strGoogleSheetVer);
        dest.writeString(strGoogleSheetVideo);

        // Writes the nested object with its class name first, which readParcelable needs to find
        // its creator; flags are passed on unchanged.
        dest.writeParcelable(slideTagData, flags);
    }

    public static final Parcelable.Creator<TemplateData> CREATOR = new Parcelable.Creator<TemplateData>() {

        @Override
        public TemplateData createFromParcel(Parcel in) {
            return new TemplateData(in);
        }

        @Override
        public TemplateData[] newArray(int size) {
            return new TemplateData[size];
        }

    };
}
