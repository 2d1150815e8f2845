/*
 * String constants naming the item kinds (image, video, audio, text, RSS and web page), compared
 * as plain strings.
 */
package com.jallabex.youframeeditor.data;

public class ItemType {
	public static final String ITEMTYPE_IMAGE = "Image";
	public static final String ITEMTYPE_VIDEO = "Video";
	public static final String ITEMTYPE_AUDIO = "Audio";	
	public static final String ITEMTYPE_TEXT = "Text";
	public static final String ITEMTYPE_RSS = "RSS";

	public static final String ITEMTYPE_WEBPAGE = "Web";		
}
