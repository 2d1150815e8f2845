package com.jallabex.youframeeditor.imageviewzoom;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF orientation of an image.
 */
public class ExifUtils {
	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) the image needs to be shown
	 * upright; 0 when the source has no EXIF data or cannot be read. Only file and content URIs
	 * (and plain paths) are read.
	 */
	public static int getExifOrientation(Context context, Uri uri) {
		// A null URI gives 0.
		if (uri == null) return 0;
		String scheme = uri.getScheme();
		ExifInterface exif = null;
		InputStream is = null;
		try {
			// A URI without a scheme is taken as a file path.
			if (scheme == null || "file".equals(scheme)) {
				exif = new ExifInterface(uri.getPath());
			} else if ("content".equals(scheme)) {
				is = context.getContentResolver().openInputStream(uri);
				// ExifInterface reads the attributes in its constructor, so the stream can be
				// closed in finally before the tag is looked up.
				if (is != null) exif = new ExifInterface(is);
			}
		} catch (IOException e) {
			exif = null;
		} finally {
			IOUtils.closeSilently(is);
		}
		if (exif == null) return 0;

		// A missing tag counts as normal. Mirrored orientations also give 0.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
