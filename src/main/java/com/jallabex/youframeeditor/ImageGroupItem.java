/*
 * Holds one image path with its group title and an optional bitmap.
 */
package com.jallabex.youframeeditor;

import android.graphics.Bitmap;

class ImageGroupItem {
	String imagePath;
	String groupTitle;
	Bitmap mbmpPic = null;
	
    ImageGroupItem(String mImage, String mGroupTitle) {
    	imagePath = mImage;
    	groupTitle = mGroupTitle;
    }   
}
