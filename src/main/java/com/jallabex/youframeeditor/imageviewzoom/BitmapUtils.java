package com.jallabex.youframeeditor.imageviewzoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the decoders.
 */
public class BitmapUtils {
	/**
	 * Rotates the bitmap by orientation degrees and scales it down, keeping its aspect, until the
	 * rotated image fits maxWidth x maxHeight. Returns the input itself when nothing changes;
	 * otherwise a new bitmap, and the input is left for the caller to recycle.
	 */
	public static Bitmap resizeBitmap(final Bitmap input, int maxWidth, int maxHeight, int orientation) {
		if (input == null) return null;
		int w = input.getWidth();
		int h = input.getHeight();
		// At 90 or 270 degrees width and height swap, so the limits are checked against the
		// rotated size. For example, 4000x3000 at 90 against 1080x1920 becomes 3000x4000, gets
		// scale 0.36, and ends 1080x1440.
		boolean bSwap = (orientation % 180) != 0;
		int rotW = bSwap ? h : w;
		int rotH = bSwap ? w : h;

		float scale = 1.0f;
		// A zero or negative limit turns scaling off, and the scale is never above 1.
		if (maxWidth > 0 && maxHeight > 0 && (rotW > maxWidth || rotH > maxHeight)) {
			scale = Math.min((float) maxWidth / rotW, (float) maxHeight / rotH);
		}
		// Any multiple of 360, including negative ones, counts as no rotation.
		if (scale == 1.0f && orientation % 360 == 0) return input;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
	}
}
