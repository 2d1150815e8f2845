/*
 * Holds a template entry's type, group, file name, step count and ID, plus the integer fields
 * nIsFolder, nSlideCnt and nChecked, and moves them through Android Parcels. The Parcel
 * constructor reads the eight fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubItemFolderData implements Parcelable {
    public int nTemplateType = 0;
    public int nTemplateGroup = 0;
    public String strTemplateFileName = "";
    public int nTemplateSteps = 0;
    public String strTemplateID = "";

    public int nIsFolder = 0;
    public int nSlideCnt = 0;

    public int nChecked = 0;

    /**
     * Resets every field to the same values the initializers give: 0 for the ints and empty
     * strings rather than null.
     */
    public SubItemFolderData() {
        super();

        nTemplateType = 0;
        nTemplateGroup = 0;
        strTemplateFileName = "";
        nTemplateSteps = 0;
        strTemplateID = "";

        nIsFolder = 0;
        nSlideCnt = 0;

        nChecked = 0;
    }

    /**
     * strFile and stepNum fill strTemplateFileName and nTemplateSteps; strings are stored as
     * given, so unlike the default constructor this one can leave them null.
     */
    public SubItemFolderData(int nTemplateType, int nTemplateGroup, String strFile, int stepNum, String strID, int nIsFolder, int nSlideCnt, int nChecked) {
        super();

        this.nTemplateType = nTemplateType;
        this.nTemplateGroup = nTemplateGroup;
        this.strTemplateFileName = strFile;
        this.nTemplateSteps = stepNum;
        this.strTemplateID = strID;
        this.nIsFolder = nIsFolder;
        this.nSlideCnt = nSlideCnt;

        this.nChecked = nChecked;
    }

    public SubItemFolderData(Parcel fol) {
        nTemplateType = fol.readInt();
        nTemplateGroup = fol.readInt();
        strTemplateFileName = fol.readString();
        nTemplateSteps = fol.readInt();
        strTemplateID = fol.readString();

        nIsFolder = fol.readInt();
        nSlideCnt = fol.readInt();

        nChecked = fol.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay aligned with the Parcel constructor; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel fol, int arg1) {
        fol.writeInt(nTemplateType);
        fol.writeInt(nTemplateGroup);
        fol.writeString(strTemplateFileName);
        fol.writeInt(nTemplateSteps);
        fol.writeString(strTemplateID);

        fol.writeInt(nIsFolder);
        fol.writeInt(nSlideCnt);

        fol.writeInt(nChecked);
    }

    public static final Parcelable.Creator<SubItemFolderData> CREATOR = new Parcelable.Creator<SubItemFolderData>() {

        @Override
        public SubItemFolderData createFromParcel(Parcel fol) {
            return new SubItemFolderData(fol);
        }

        @Override
        public SubItemFolderData[] newArray(int size) {
            return new SubItemFolderData[size];
        }

    };
}
