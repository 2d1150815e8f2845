/*
 * Holds a set of tags in three lists: English default tags, Korean default tags kept
 * index-for-index beside them, and free custom tags. Default tags are filled from a template type
 * by applyDefaultTag or copied from another set by addDefaultTag. Custom tags come from
 * addCustomTag, and modifyTag, deleteTag and moveCustomTagToDefault edit the lists in place.
 * addToTagArray folds another set into this one and counts how often each name occurs. nTagEmpty
 * records that tagging happened even when no tags remain, which isTagInited and isSameTag rely on,
 * and the whole state travels through a Parcel in a fixed field order.
 */
package com.jallabex.youframeeditor.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Collections;

public class SlideTagData implements Parcelable {
    /**
     * Set to 1 when tagging was applied but left no tags, so isTagInited can tell an intentionally
     * empty set from one never filled; addCustomTag and a successful addDefaultTag reset it to 0.
     */
    public int nTagEmpty = 0;

    /**
     * arTagEng and arTagKor hold the same default tags in two languages at matching indexes; the
     * paired add and delete paths depend on that, and several methods check for equal sizes before
     * touching both.
     */
    public ArrayList<TagItemData> arTagEng = null;
    public ArrayList<TagItemData> arTagKor = null;
    public ArrayList<TagItemData> arTagCustom = null;

    public SlideTagData() {
        arTagEng = new ArrayList<TagItemData>();
        arTagKor = new ArrayList<TagItemData>();
        arTagCustom = new ArrayList<TagItemData>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the int flag, then the English,
     * Korean and custom lists; changing one side without the other corrupts every later field.
     */
    public SlideTagData(Parcel src) {
        nTagEmpty = src.readInt();

        arTagEng = new ArrayList<TagItemData>();
        src.readTypedList(arTagEng, TagItemData.CREATOR);

        arTagKor = new ArrayList<TagItemData>();
        src.readTypedList(arTagKor, TagItemData.CREATOR);

        arTagCustom = new ArrayList<TagItemData>();
        src.readTypedList(arTagCustom, TagItemData.CREATOR);
    }

    public static final Parcelable.Creator<SlideTagData> CREATOR = new Parcelable.Creator<SlideTagData>() {

        @Override
        public SlideTagData createFromParcel(Parcel src) {
            return new SlideTagData(src);
        }

        @Override
        public SlideTagData[] newArray(int size) {
            return new SlideTagData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nTagEmpty);
        dest.writeTypedList(arTagEng);
        dest.writeTypedList(arTagKor);
        dest.writeTypedList(arTagCustom);
    }

    /**
     * Empties the lists in place rather than replacing them, so any reference held to them sees
     * the cleared state; copyTag relies on this before refilling.
     */
    public void clearAll() {
        nTagEmpty = 0;

        arTagEng.clear();
        arTagKor.clear();
        arTagCustom.clear();
    }

    /**
     * Builds a new list from either the Korean or the English defaults plus all custom tags; the
     * stored lists keep their order because only this copy is sorted.
     */
    public ArrayList<TagItemData> getTagItemDataArray(boolean bKor) {
        ArrayList<TagItemData> arTag = new ArrayList<TagItemData>();
        if (bKor == true)
            arTag.addAll(arTagKor);
        else
            arTag.addAll(arTagEng);
        arTag.addAll(arTagCustom);

        // Ordering comes from TagItemData's own comparison, which Collections.sort requires it to
        // provide.
        Collections.sort(arTag);

        return arTag;
    }

    /**
     * Counts English defaults plus custom tags and leaves the Korean list out; with 2 English, 2
     * Korean and 1 custom tag the result is 3. isTagInited, deleteTag and addToTagArray all depend
     * on this count.
     */
    public int getTagItemDataArraySize() {
        return (arTagEng.size() + arTagCustom.size());
    }

    /**
     * Looks tagName up in the English or Korean list of the given source set and, on a hit at
     * index i, appends the source's English and Korean items at i to this set, so one name brings
     * in its translation too. Null input, an unmatched name or a source whose two lists differ in
     * length adds nothing.
     */
    public void addDefaultTag(String tagName, boolean bKor, SlideTagData slideTagData) {
        if ((tagName == null) || (slideTagData == null))
            return;

        // Without equal lengths the index found in one list could be out of range in the other.
        if (slideTagData.arTagEng.size() != slideTagData.arTagKor.size())
            return;

        int idx = -1;
        if (bKor == false) {
            for (int i = 0; i < slideTagData.arTagEng.size(); i++) {
                TagItemData tagItemData = slideTagData.arTagEng.get(i);
                if ((tagItemData != null) && (tagName.equals(tagItemData.tagName) == true)) {
                    idx = i;
                    break;
                }
            }
        }
        else {
            for (int i = 0; i < slideTagData.arTagKor.size(); i++) {
                TagItemData tagItemData = slideTagData.arTagKor.get(i);
                if ((tagItemData != null) && (tagName.equals(tagItemData.tagName) == true)) {
                    idx = i;
                    break;
                }
            }
        }

        // New items are built from the names only, so counts and flags on the source items are not
        // carried over; finding a name at index 2 of the source English list copies the names at
        // English[2] and Korean[2].
        if (idx != -1) {
            arTagEng.add(new TagItemData(slideTagData.arTagEng.get(idx).tagName));
            arTagKor.add(new TagItemData(slideTagData.arTagKor.get(idx).tagName));

            nTagEmpty = 0;
        }
    }

    /**
     * Appends without checking for an existing tag of the same name, so duplicates are possible.
     */
    public void addCustomTag(String tagName) {
        arTagCustom.add(new TagItemData(tagName));

        nTagEmpty = 0;
    }

    /**
     * Custom list when bDefaultTag is false, otherwise English or Korean by bKor. Only the chosen
     * list changes, so renaming a default tag in one language leaves its partner at the same index
     * untouched.
     */
    public void modifyTag(String tagNameOld, String tagNameNew, boolean bDefaultTag, boolean bKor) {
        if (bDefaultTag == false) {
            modifyTag(arTagCustom, tagNameOld, tagNameNew);
        }
        else {
            if (bKor == false)
                modifyTag(arTagEng, tagNameOld, tagNameNew);
            else
                modifyTag(arTagKor, tagNameOld, tagNameNew);
        }
    }

    /**
     * Replaces only the first item whose name equals tagNameOld with a new item built from
     * tagNameNew, so other fields of the old item, such as its count, are not kept; no match
     * leaves the list unchanged.
     */
    private void modifyTag(ArrayList<TagItemData> arTag, String tagNameOld, String tagNameNew) {
        for (int i = 0; i < arTag.size(); i++) {
            TagItemData tagItemData =  arTag.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagNameOld) == true) {
                    arTag.set(i, new TagItemData(tagNameNew));
                    break;
                }
            }
        }
    }

    /**
     * Custom tags are removed alone; a default tag is removed from the list chosen by bKor and
     * also from the other language at the same index.
     */
    public void deleteTag(String tagName, boolean bDefaultTag, boolean bKor) {
        if (bDefaultTag == false) {
            deleteTag(arTagCustom, tagName);
        }
        else {
            if (bKor == false)
                deleteTag(arTagEng, arTagKor, tagName);
            else
                deleteTag(arTagKor, arTagEng, tagName);
        }
    }

    /**
     * Removes only the first item named tagName, if any.
     */
    private void deleteTag(ArrayList<TagItemData> arTag, String tagName) {
        for (int i = 0; i < arTag.size(); i++) {
            TagItemData tagItemData =  arTag.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    arTag.remove(i);
                    break;
                }
            }
        }

        // When no English or custom tags remain, the set is marked empty so isTagInited still
        // returns true.
        int nSize = getTagItemDataArraySize();
        if (nSize == 0)
            nTagEmpty = 1;
    }

    /**
     * arTag is searched by name, while arTag2 loses whatever sits at the same index, by position
     * rather than by name.
     */
    private void deleteTag(ArrayList<TagItemData> arTag, ArrayList<TagItemData> arTag2, String tagName) {
        // the paired list is only kept in step when both lists have the same length
        boolean bDelete2 = arTag.size() == arTag2.size() ? true : false;
        for (int i = 0; i < arTag.size(); i++) {
            TagItemData tagItemData =  arTag.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    arTag.remove(i);

                    if (bDelete2 == true)
                        arTag2.remove(i);

                    break;
                }
            }
        }

        int nSize = getTagItemDataArraySize();
        if (nSize == 0)
            nTagEmpty = 1;
    }

    /**
     * Merges another set into this one as a running tally: each name appears once per list, and
     * with bAddCount its tagCount rises by one for each merged set that contains it. A null
     * argument does nothing.
     */
    public void addToTagArray(SlideTagData slideTagData, boolean bAddCount) {
        if (slideTagData != null) {
            // A source with no English or custom tags counts as untagged: instead of merging, a
            // single custom entry with an empty name and untagged = 1 is found or created, its
            // count bumped, and the method returns.
            if (slideTagData.getTagItemDataArraySize() == 0) {
                boolean bFound = false;
                for (int j = 0; j < arTagCustom.size(); j++) {
                    TagItemData tagItemData = arTagCustom.get(j);
                    if ((tagItemData != null) && (tagItemData.untagged == 1)) {
                        if (bAddCount == true)
                            tagItemData.tagCount++;
                        bFound = true;
                        break;
                    }
                }

                // Created at most once, because later untagged merges find it through the untagged
                // flag above.
                if (bFound == false) {
                    TagItemData tagItemData = new TagItemData("");
                    if (bAddCount == true)
                        tagItemData.tagCount++;
                    tagItemData.untagged = 1;
                    arTagCustom.add(tagItemData);
                }

                return;
            }

            // Each language list merges into its own counterpart and new items from these two are
            // flagged as default tags; custom items are not.
            for (int i = 0; i < slideTagData.arTagEng.size(); i++) {
                TagItemData tagItemData = slideTagData.arTagEng.get(i);
                if (tagItemData != null) {
                    addToTagArray(arTagEng, tagItemData.tagName, bAddCount, true);
                }
            }

            for (int i = 0; i < slideTagData.arTagKor.size(); i++) {
                TagItemData tagItemData = slideTagData.arTagKor.get(i);
                if (tagItemData != null) {
                    addToTagArray(arTagKor, tagItemData.tagName, bAddCount, true);
                }
            }

            for (int i = 0; i < slideTagData.arTagCustom.size(); i++) {
                TagItemData tagItemData = slideTagData.arTagCustom.get(i);
                if (tagItemData != null) {
                    addToTagArray(arTagCustom, tagItemData.tagName, bAddCount, false);
                }
            }
        }
    }

    /**
     * Linear search by exact name; a hit only bumps the count and a miss appends a new item.
     * Merging the same name twice with bAddCount true leaves one item, incremented once on
     * creation and once on the second merge.
     */
    private void addToTagArray(ArrayList<TagItemData> arTag, String tagName, boolean bAddCount, boolean bDefaultTag) {
        boolean bFound = false;
        for (int j = 0; j < arTag.size(); j++) {
            TagItemData tagItemData = arTag.get(j);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    if (bAddCount == true)
                        tagItemData.tagCount++;
                    bFound = true;
                    break;
                }
            }
        }

        if (bFound == false) {
            TagItemData tagItemData = new TagItemData(tagName);
            if (bAddCount == true)
                tagItemData.tagCount++;
            if (bDefaultTag == true)
                tagItemData.defaultTag = 1;
            arTag.add(tagItemData);
        }
    }

    /**
     * Null or empty names never match; otherwise reports whether the chosen list (custom, or
     * English or Korean by bKor) holds an item with exactly that name.
     */
    public boolean isTagMatched(String tagName, boolean bDefaultTag, boolean bKor) {
        if ((tagName == null) || (tagName.length() == 0))
            return false;

        if (bDefaultTag == false)
            return isTagMatched(arTagCustom, tagName);
        else {
            if (bKor == false)
                return isTagMatched(arTagEng, tagName);
            else
                return isTagMatched(arTagKor, tagName);
        }
    }

    private boolean isTagMatched(ArrayList<TagItemData> arTag, String tagName) {
        boolean bMatched = false;
        for (int i = 0; i < arTag.size(); i++) {
            TagItemData tagItemData = arTag.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    bMatched = true;
                    break;
                }
            }
        }

        return bMatched;
    }

    /**
     * Returns the index of the first item named tagName, searching English first and then Korean,
     * or -1 when neither matches or the name is null or empty; a name found only in the Korean
     * list at position 3 returns 3, a position in whichever list matched.
     */
    public int getMatchedDefaultTagIndex(String tagName) {
        if ((tagName == null) || (tagName.length() == 0))
            return -1;

        int nIndex = -1;

        int i;
        for (i = 0; i < arTagEng.size(); i++) {
            TagItemData tagItemData = arTagEng.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    nIndex = i;
                    return nIndex;
                }
            }
        }

        for (i = 0; i < arTagKor.size(); i++) {
            TagItemData tagItemData = arTagKor.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagName) == true) {
                    nIndex = i;
                    return nIndex;
                }
            }
        }

        return nIndex;
    }

    /**
     * Promotes a custom tag to a default one: all three names must be non-empty and tagCustom must
     * exist as a custom tag, or nothing changes. The first matching custom item is removed, then
     * each language name is added to its own list, flagged as default and without counting.
     */
    public void moveCustomTagToDefault(String tagCustom, String tagEng, String tagKor) {
        if ((tagCustom == null) || (tagCustom.length() == 0))
            return;

        if ((tagEng == null) || (tagEng.length() == 0))
            return;

        if ((tagKor == null) || (tagKor.length() == 0))
            return;

        if (isTagMatched(arTagCustom, tagCustom) == false)
            return;

        for (int i = 0; i < arTagCustom.size(); i++) {
            TagItemData tagItemData = arTagCustom.get(i);
            if ((tagItemData != null) && (tagItemData.tagName != null)) {
                if (tagItemData.tagName.equals(tagCustom) == true) {
                    arTagCustom.remove(i);
                    break;
                }
            }
        }

        // Each name is appended only when its list lacks it, so an existing default tag is not
        // duplicated.
        addToTagArray(arTagEng, tagEng, false, true);
        addToTagArray(arTagKor, tagKor, false, true);
    }

    /**
     * True once tagging has happened: the empty marker is set or there is at least one English or
     * custom tag. A set holding only Korean tags reports false.
     */
    public boolean isTagInited() {
        return ((nTagEmpty != 0) || (getTagItemDataArraySize() > 0)) ? true : false;
    }

    /**
     * Equal only when both sets are initialized and each of the three lists has the same length
     * and the same names in the same order; a null item or name makes them differ. Counts and
     * other item fields are ignored, and the order Video, Photo differs from Photo, Video.
     */
    public boolean isSameTag(SlideTagData slideTagData) {
        if (slideTagData == null)
            return false;

        if ((slideTagData.isTagInited() == false) || (this.isTagInited() == false))
            return false;

        // Each list gets a length check and then a position-by-position name comparison.
        if (arTagEng.size() != slideTagData.arTagEng.size())
            return false;
        for (int i = 0; i < arTagEng.size(); i++) {
            TagItemData tagItemData1 = arTagEng.get(i);
            TagItemData tagItemData2 = slideTagData.arTagEng.get(i);
            if ((tagItemData1 == null) || (tagItemData2 == null))
                return false;

            if ((tagItemData1.tagName == null) || (tagItemData2.tagName == null))
                return false;

            if (tagItemData1.tagName.equals(tagItemData2.tagName) == false)
                return false;
        }

        if (arTagKor.size() != slideTagData.arTagKor.size())
            return false;
        for (int i = 0; i < arTagKor.size(); i++) {
            TagItemData tagItemData1 = arTagKor.get(i);
            TagItemData tagItemData2 = slideTagData.arTagKor.get(i);
            if ((tagItemData1 == null) || (tagItemData2 == null))
                return false;

            if ((tagItemData1.tagName == null) || (tagItemData2.tagName == null))
                return false;

            if (tagItemData1.tagName.equals(tagItemData2.tagName) == false)
                return false;
        }

        if (arTagCustom.size() != slideTagData.arTagCustom.size())
            return false;
        for (int i = 0; i < arTagCustom.size(); i++) {
            TagItemData tagItemData1 = arTagCustom.get(i);
            TagItemData tagItemData2 = slideTagData.arTagCustom.get(i);
            if ((tagItemData1 == null) || (tagItemData2 == null))
                return false;

            if ((tagItemData1.tagName == null) || (tagItemData2.tagName == null))
                return false;

            if (tagItemData1.tagName.equals(tagItemData2.tagName) == false)
                return false;
        }

        return true;
    }

    /**
     * Replaces this set's contents with the other's; the lists stay this set's own, but the
     * TagItemData objects are shared, so a later change to an item's count shows in both sets. A
     * null argument leaves this set unchanged.
     */
    public void copyTag(SlideTagData slideTagData) {
        if (slideTagData != null) {
            this.clearAll();

            this.nTagEmpty = slideTagData.nTagEmpty;
            this.arTagEng.addAll(slideTagData.arTagEng);
            this.arTagKor.addAll(slideTagData.arTagKor);
            this.arTagCustom.addAll(slideTagData.arTagCustom);
        }
    }

    /**
     * Returns true when nTempType falls in one of the fixed ranges or single values below and
     * false for any other value; applyDefaultTag uses it to decide the Portrait tag.
     */
    public static boolean isPortraitTemplateType(int nTempType) {
        boolean bPortraitTemplate = false;

        if ((nTempType >= 105) && (nTempType <= 111))
            bPortraitTemplate = true;
        else if ((nTempType >= 131) && (nTempType <= 134))
            bPortraitTemplate = true;
        else if (nTempType == 151)
            bPortraitTemplate = true;
        else if ((nTempType >= 136) && (nTempType <= 142))
            bPortraitTemplate = true;
        else if ((nTempType >= 147) && (nTempType <= 148))
            bPortraitTemplate = true;
        else if ((nTempType >= 143) && (nTempType <= 146))
            bPortraitTemplate = true;
        else if (nTempType == 224)
            bPortraitTemplate = true;
        else if (nTempType == 226)
            bPortraitTemplate = true;
        else if (nTempType == 153)
            bPortraitTemplate = true;
        else if (nTempType == 155)
            bPortraitTemplate = true;
        else if (nTempType == 156)
            bPortraitTemplate = true;
        else if ((nTempType >= 305) && (nTempType <= 308))
            bPortraitTemplate = true;
        else if ((nTempType >= 333) && (nTempType <= 334))
            bPortraitTemplate = true;

        return bPortraitTemplate;
    }

    /**
     * Fills default tags from a template type only while the set is uninitialized, so existing
     * tags are never overwritten. Each matching rule appends one English tag and its Korean string
     * resource together, keeping both lists in step, and several rules can match one type; 301,
     * for example, yields Menu Board, Section, Video and Black Board.
     */
    public void applyDefaultTag(int nTempType, Context context) {
        if (isTagInited() == false) {
            // Types up to 85 get no default tags and are marked empty, which still counts as
            // initialized.
            if (nTempType <= 85)
                nTagEmpty = 1;
            else {
                if (((nTempType >= 86) && (nTempType <= 90)) || (nTempType == 135) || (nTempType == 154) ||
                        ((nTempType >= 131) && (nTempType <= 134)) || ((nTempType >= 147) && (nTempType <= 148)) ||
                        ((nTempType >= 143) && (nTempType <= 146)) || ((nTempType >= 301) && (nTempType <= 308))) {
                    arTagEng.add(new TagItemData("Menu Board"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_menu_board)));
                }

                if (((nTempType >= 91) && (nTempType <= 95)) || ((nTempType >= 96) && (nTempType <= 100)) ||
                        ((nTempType >= 105) && (nTempType <= 111)) || (nTempType == 148) ||
                        ((nTempType >= 136) && (nTempType <= 142)) || (nTempType == 301) ||
                        (nTempType == 308)) {
                    arTagEng.add(new TagItemData("Section"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_section)));
                }

                // The modulo test looks only at the last two digits, so any type above 85 ending
                // in 12 to 28 matches, such as 112 or 10012.
                if (((nTempType >= 91) && (nTempType <= 95)) || ((nTempType >= 105) && (nTempType <= 111)) ||
                        ((nTempType >= 136) && (nTempType <= 142)) || (nTempType == 148) ||
                        ((nTempType % 100 >= 12) && (nTempType % 100 <= 28)) || (nTempType == 301) ||
                        (nTempType == 308) || (nTempType == 331) || (nTempType == 333)) {
                    arTagEng.add(new TagItemData("Video"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_video)));
                }

                if ((nTempType == 102) || (nTempType == 104) || (nTempType == 155) || (nTempType == 10301) || (nTempType == 10302)) {
                    arTagEng.add(new TagItemData("Photo"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_photo)));
                }


                if ((nTempType == 103) || (nTempType == 156) || (nTempType == 127)) {
                    arTagEng.add(new TagItemData("Welcome"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_welcome)));
                }

                if ((nTempType == 104) || (nTempType == 103) || (nTempType == 155) || (nTempType == 156) ||
                        (nTempType == 125) || (nTempType == 126) || (nTempType == 127) || (nTempType == 224) ||
                        (nTempType == 226) || (nTempType == 10301) || (nTempType == 10302) ||
                        (nTempType == 10327) || (nTempType == 10328)) {
                    arTagEng.add(new TagItemData("Fullscreen"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_fullscreen)));
                }

                if (isPortraitTemplateType(nTempType) == true) {
                    arTagEng.add(new TagItemData("Portrait"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_portrait)));
                }

                if ((nTempType >= 151) && (nTempType <= 153)) {
                    arTagEng.add(new TagItemData("Schedule"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_schedule)));
                }

                if ((nTempType >= 301) && (nTempType <= 308)) {
                    arTagEng.add(new TagItemData("Black Board"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_black_board)));
                }

                if ((nTempType >= 331) && (nTempType <= 334)) {
                    arTagEng.add(new TagItemData("SNS Board"));
                    arTagKor.add(new TagItemData(context.getString(R.string.kor_tag_sns_board)));
                }

                // template types above 10000 carry a custom group code in their upper digits
                int nCustomGp = (nTempType / 100);
                // At most one group tag applies, with the same text in both lists; 10012 gives a
                // group value of 100, while 301 gives 3 and matches none.
                if (nCustomGp == 100) {
                    arTagEng.add(new TagItemData("Partner Alpha"));
                    arTagKor.add(new TagItemData("Partner Alpha"));
                }
                else if (nCustomGp == 101) {
                    arTagEng.add(new TagItemData("Partner Bravo"));
                    arTagKor.add(new TagItemData("Partner Bravo"));
                }
                else if (nCustomGp == 102) {
                    arTagEng.add(new TagItemData("Partner Charlie"));
                    arTagKor.add(new TagItemData("Partner Charlie"));
                }
                else if (nCustomGp == 104) {
                    arTagEng.add(new TagItemData("Partner Delta"));
                    arTagKor.add(new TagItemData("Partner Delta"));
                }
                else if (nCustomGp == 105) {
                    arTagEng.add(new TagItemData("Partner Echo"));
                    arTagKor.add(new TagItemData("Partner Echo"));
                }
                else if (nCustomGp == 200) {
                    arTagEng.add(new TagItemData("Partner Foxtrot"));
                    arTagKor.add(new TagItemData("Partner Foxtrot"));
                }
                else if (nCustomGp == 201) {
                    arTagEng.add(new TagItemData("Seasons"));
                    arTagKor.add(new TagItemData("Seasons"));
                }
                else if (nCustomGp == 202) {
                    arTagEng.add(new TagItemData("Partner Golf"));
                    arTagKor.add(new TagItemData("Partner Golf"));
                }
                else if (nCustomGp == 203) {
                    arTagEng.add(new TagItemData("Partner Hotel"));
                    arTagKor.add(new TagItemData("Partner Hotel"));
                }
                else if (nCustomGp == 204) {
                    arTagEng.add(new TagItemData("Banking"));
                    arTagKor.add(new TagItemData("Banking"));
                }
                else if (nCustomGp == 205) {
                    arTagEng.add(new TagItemData("Automotive"));
                    arTagKor.add(new TagItemData("Automotive"));
                }
                else if (nCustomGp == 206) {
                    arTagEng.add(new TagItemData("Concessions"));
                    arTagKor.add(new TagItemData("Concessions"));
                }
                else if (nCustomGp == 207) {
                    arTagEng.add(new TagItemData("Coffee & Bakery"));
                    arTagKor.add(new TagItemData("Coffee & Bakery"));
                }
                else if ((nCustomGp == 503) || (nCustomGp == 504)) {
                    arTagEng.add(new TagItemData("Partner India"));
                    arTagKor.add(new TagItemData("Partner India"));
                }

                // If no rule matched, marking the set empty makes isTagInited true, so later calls
                // skip the whole method.
                if (arTagEng.size() == 0)
                    nTagEmpty = 1;
            }
        }
    }
}
