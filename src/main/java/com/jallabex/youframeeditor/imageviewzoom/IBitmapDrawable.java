/*
 * Declares a single getter returning the Bitmap an implementing object holds.
 */
package com.jallabex.youframeeditor.imageviewzoom;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}
