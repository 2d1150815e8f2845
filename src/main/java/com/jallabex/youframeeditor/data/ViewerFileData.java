/*
 * Describes one file entry in a viewer list (type, name, folder, thumbnail and two info strings)
 * and can be passed between components as a Parcelable. compareTo sorts entries by ascending
 * file_type, then by folder path one segment at a time ignoring case, then by file name ignoring
 * case. The Parcel constructor must read the fields in the same order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewerFileData implements Parcelable, Comparable<ViewerFileData> {
	public int file_type = 0;
	public String file_name = "";
	public String file_folder = "";
	public String file_thumbnail = "";
	public String file_info_01 = "";
	public String file_info_02 = "";

	public ViewerFileData() {
	}

	public ViewerFileData(int file_type, String file_name, String file_folder,
			String file_thumbnail, String file_info_01, String file_info_02) {
		this.file_type = file_type;
		this.file_name = file_name;
		this.file_folder = file_folder;
		this.file_thumbnail = file_thumbnail;
		this.file_info_01 = file_info_01;
		this.file_info_02 = file_info_02;
	}

	// Parceling
	public ViewerFileData(Parcel src) {
		file_type = src.readInt();
		file_name = src.readString();
		file_folder = src.readString();
		file_thumbnail = src.readString();
		file_info_01 = src.readString();
		file_info_02 = src.readString();
	}

	/**
	 * The string references are shared rather than duplicated; Java strings are immutable.
	 */
	public ViewerFileData(ViewerFileData viewerFileData) {
		file_type = viewerFileData.file_type;
		file_name = viewerFileData.file_name;
		file_folder = viewerFileData.file_folder;
		file_thumbnail = viewerFileData.file_thumbnail;
		file_info_01 = viewerFileData.file_info_01;
		file_info_02 = viewerFileData.file_info_02;
	}

	// Parcelable Interface
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(file_type);
		dest.writeString(file_name);
		dest.writeString(file_folder);
		dest.writeString(file_thumbnail);
		dest.writeString(file_info_01);
		dest.writeString(file_info_02);
	}

	public static final Parcelable.Creator<ViewerFileData> CREATOR = new Parcelable.Creator<ViewerFileData>() {
		@Override
		public ViewerFileData createFromParcel(Parcel in) {
			return new ViewerFileData(in);
		}

		@Override
		public ViewerFileData[] newArray(int size) {
			return new ViewerFileData[size];
		}
	};

	/**
	 * Recursive. It compares the text before the first '/' of each path ignoring case, and on a
	 * tie strips that segment and compares the rest. Example: "a/B/c" against "A/b" ties on "a",
	 * then ties on "B" against "b", then "c" is left against "", so it returns 1 and the deeper
	 * path sorts after the shorter one.
	 */
	public int compareToFolder(String folder1, String folder2) {
		// "aaa/bbb/ccc/ddd" 같은 folder path가 들어온다고 가정함.

		String strCompFolder1 = folder1;
		int getFirstSlash1 = folder1.indexOf("/");

		if (getFirstSlash1 != -1)
			strCompFolder1 = folder1.substring(0, getFirstSlash1);

		String strCompFolder2 = folder2;
		int getFirstSlash2 = folder2.indexOf("/");

		if (getFirstSlash2 != -1)
			strCompFolder2 = folder2.substring(0, getFirstSlash2);

		if (strCompFolder1.compareToIgnoreCase(strCompFolder2) > 0)
			return 1;
		else if (strCompFolder1.compareToIgnoreCase(strCompFolder2) < 0)
			return -1;

		// folder name이 같다면, 그 다음 folder를 비교하기 위하여 strCompFolder1, 2에
		// 잘라서 저장해 놓았던 앞의 folder path를 앞쪽 "/"를 포함하여 자른다.
		if (getFirstSlash1 != -1)
			folder1 = folder1.substring(getFirstSlash1 + 1);
		else
			folder1 = "";

		// If a path had no slash it has no segments left, so it becomes "" and the checks that
		// follow decide by length.
		if (getFirstSlash2 != -1)
			folder2 = folder2.substring(getFirstSlash2 + 1);
		else
			folder2 = "";

		// folder1이 비어있다면 folder2가 더 길다는 것이다.
		if (folder1.length() == 0)
			return -1;

		// folder2가 비어있다면 folder1이 더 길다는 것이다.
		if (folder2.length() == 0)
			return 1;

		// Both remainders are non-empty here, so each recursive call strips one more segment and
		// the recursion ends.
		return compareToFolder(folder1, folder2);
	}

	@Override
	public int compareTo(ViewerFileData another) {
		// A null argument makes this instance sort first.
		if (another == null)
			return -1;

		// A lower file_type always sorts first, whatever the folder or name.
		if (file_type != another.file_type) {
			if (file_type < another.file_type)
				return -1;

			if (file_type > another.file_type)
				return 1;
		}

		// folder name으로 sort한다.
		if (file_folder.equals(another.file_folder) == false) {
			// An empty folder sorts before any non-empty one. Folders that differ only in letter
			// case fail equals and go on to compareToFolder.
			if (file_folder.length() == 0)
				return -1;

			if (another.file_folder.length() == 0)
				return 1;

			int nRet = compareToFolder(file_folder, another.file_folder);
			if (nRet < 0)
				return -1;
			else if (nRet > 0)
				return 1;
		}

		// Names are compared ignoring case. The second test is reached only when the first result
		// is not above 0, so it is true only for an exact tie and returns 0.
		if (file_name.compareToIgnoreCase(another.file_name) > 0)
			return 1;
		else if (file_name.compareToIgnoreCase(another.file_name) >= 0)
			return 0;
		else
			return -1;
	}

}
