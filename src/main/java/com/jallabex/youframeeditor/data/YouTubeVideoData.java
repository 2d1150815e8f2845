/*
 * Carries one video entry (playlist number, title, id and play time) as a Parcelable, with a copy
 * constructor and ordering by title ignoring case. The Parcel constructor reads the ints and
 * strings in the order writeToParcel writes them.
 */
package com.jallabex.youframeeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class YouTubeVideoData implements Parcelable, Comparable<YouTubeVideoData> {
	/**
	 * With the no-argument constructor both int fields start at -1 and the strings start empty.
	 */
	public int youtube_play_list = -1;
	public String youtube_title = "";
	public String youtube_id = "";			// YouTube ID
	public int youtube_play_time = -1;		// Youtube 재생 시간

	public YouTubeVideoData() {
	}

	public YouTubeVideoData(int youtube_play_list, String youtube_title, String youtube_id,
			int youtube_play_time) {
		this.youtube_play_list = youtube_play_list;
		this.youtube_title = youtube_title;
		this.youtube_id = youtube_id;
		this.youtube_play_time = youtube_play_time;
	}

	// Parceling
	public YouTubeVideoData(Parcel src) {
		youtube_play_list = src.readInt();
		youtube_title = src.readString();
		youtube_id = src.readString();
		youtube_play_time = src.readInt();
	}

	public YouTubeVideoData(YouTubeVideoData videoData) {
		youtube_play_list = videoData.youtube_play_list;
		youtube_title = videoData.youtube_title;
		youtube_id = videoData.youtube_id;
		youtube_play_time = videoData.youtube_play_time;
	}

	@Override
	public int compareTo(YouTubeVideoData another) {
		// Only the title decides order, so entries with different ids but the same title ignoring
		// case compare as 0. A null argument throws NullPointerException.
		return youtube_title.compareToIgnoreCase(another.youtube_title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(youtube_play_list);
		dest.writeString(youtube_title);
		dest.writeString(youtube_id);
		dest.writeInt(youtube_play_time);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<YouTubeVideoData> CREATOR = new Parcelable.Creator<YouTubeVideoData>() {
		@Override
		public YouTubeVideoData createFromParcel(Parcel in) {
			return new YouTubeVideoData(in);
		}

		@Override
		public YouTubeVideoData[] newArray(int size) {
			return new YouTubeVideoData[size];
		}
	};
}
