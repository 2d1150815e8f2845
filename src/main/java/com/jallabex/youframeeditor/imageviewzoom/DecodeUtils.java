/*
 * Loads an image from a file path, content URI or http(s) URL into a Bitmap sized for display or
 * cropping. decode and decode2 first open the source to read only its dimensions and EXIF
 * orientation, then pick a sample size and hand off to decodeBitmap. decodeBitmap reopens the
 * source, decodes it, then rotates or resizes the result, and on OutOfMemoryError calls itself
 * again with a larger sample size. The static mn fields are shared by all callers and record the
 * dimensions, orientation and sample size of the most recent decode, which the getters return.
 */
package com.jallabex.youframeeditor.imageviewzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DecodeUtils {
	/**
	 * Written by decode and decode2 before the bounds check, so after a failed bounds read the
	 * width and height are both 0. mnSampleSize is also rewritten by each out-of-memory retry, so
	 * it holds the value last used.
	 */
	public static int mnOriginalImgWidth = 0;
	public static int mnOriginalImgHeight = 0;
	public static int mnExitOrientation = 0;
	public static int mnSampleSize = 0;
	
	public static int getLastOriginalImgWidth() {
		return mnOriginalImgWidth;
	}
	
	public static int getLastOriginalImgHeight() {
		return mnOriginalImgHeight;
	}
	
	public static int getLastExitOrientation() {
		return mnExitOrientation;
	}
	
	public static int getLastSampleSize() {
		return mnSampleSize;
	}
    
    /**
     * Orientation and bounds are read before the real decode because the sample size depends on
     * them. Target sizes are enlarged by 1.2 before sizing, so maxWidth 1000 is measured as 1200,
     * which can leave a smaller sample size.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, boolean bCropMode) {
        InputStream is = openInputStream(context, uri);
        if (is == null) {
            return null;
        }
        int nOrientation = ExifUtils.getExifOrientation(context, uri);
        int[] bounds = new int[]{0, 0};
        boolean bOK = decodeImageBounds(is, bounds);
        // The header read consumes the stream, so it is closed here and decodeBitmap opens a fresh
        // one.
        IOUtils.closeSilently(is);
        mnOriginalImgWidth = bounds[0];
        mnOriginalImgHeight = bounds[1];
        mnExitOrientation = nOrientation;
        if (!bOK) {
            return null;
        }
        mnSampleSize = computeSampleSize(bounds[0], bounds[1], (int)(maxWidth * 1.2), (int)(maxHeight * 1.2), bCropMode, nOrientation); // little extra quality
        BitmapFactory.Options opts = getDefaultOptions();
        opts.inSampleSize = mnSampleSize;
        return decodeBitmap(context, uri, opts, maxWidth, maxHeight, bCropMode, nOrientation, 0);
    }
    
    /**
     * Same flow as decode, but the sample size comes from computeSampleSize2, which compares pixel
     * counts against maxWidth times maxHeight, without the 1.2 margin.
     */
    public static Bitmap decode2(Context context, Uri uri, int maxWidth, int maxHeight, boolean bCropMode) {
        InputStream is = openInputStream(context, uri);
        if (is == null) {
            return null;
        }
        int nOrientation = ExifUtils.getExifOrientation(context, uri);
        int[] bounds = new int[]{0, 0};
        boolean bOK = decodeImageBounds(is, bounds);
        IOUtils.closeSilently(is);
        mnOriginalImgWidth = bounds[0];
        mnOriginalImgHeight = bounds[1];
        mnExitOrientation = nOrientation;
        if (!bOK) {
            return null;
        }
        mnSampleSize = computeSampleSize2(bounds[0], bounds[1], maxWidth, maxHeight, bCropMode, nOrientation);
        BitmapFactory.Options opts = getDefaultOptions();
        opts.inSampleSize = mnSampleSize;
        return decodeBitmap(context, uri, opts, maxWidth, maxHeight, bCropMode, nOrientation, 0);
    }

    /**
     * pass counts recursive retries. Passes 0 through 20 are tried, so at most 21 decodes run
     * before null is returned. opts is shared across passes, and its inSampleSize grows on each
     * pass.
     */
    static Bitmap decodeBitmap(final Context context, final Uri uri, final BitmapFactory.Options opts, final int maxWidth, final int maxHeight, final boolean bCropMode, final int orientation, final int pass) {
        if (pass > 20) { // the limit is 20
            return null; // Bitmap too large to be decoded into a Bitmap
        }
        InputStream is = null;
        Bitmap bmp = null;
        is = openInputStream(context, uri);
        if (is == null) {
            return null;
        }
        try {
            bmp = BitmapFactory.decodeStream(is, null, opts);
            IOUtils.closeSilently(is);
            if (bmp != null) {
            	Bitmap rotatedBitmap = bmp;
            	// Outside crop mode, BitmapUtils.resizeBitmap applies both the scaling and the
            	// EXIF rotation. The source is recycled only when a different Bitmap came back,
            	// since recycling the returned one would leave it unusable.
            	if (!bCropMode) {
            		rotatedBitmap = BitmapUtils.resizeBitmap(bmp, maxWidth, maxHeight, orientation);
	            	if (bmp != rotatedBitmap) {
	            		bmp.recycle();
	            	}
            	} else if (bCropMode && orientation != 0) {
            		// In crop mode the bitmap keeps its decoded size and is only rotated, and only
            		// when the EXIF orientation is nonzero.
            		Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            	}
            	bmp = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
            IOUtils.closeSilently(is); // we have to close the InputStream here, also if it will be reopened in the next recursive call
            if (bmp != null) bmp.recycle();

            // Crop mode doubles the sample size (2, 4, 8); the other mode adds one (2, 3, 4).
            if (bCropMode) {
            	opts.inSampleSize *= 2;
            } else {
            	opts.inSampleSize++; // increase sample size by one, this will increase the chance to be successful
            }
            mnSampleSize = opts.inSampleSize;
            bmp = decodeBitmap(context, uri, opts, maxWidth, maxHeight, bCropMode, orientation, pass+1); // recursive
        }
        return bmp;
    }
    
    /**
     * Picks a reader by URI scheme. No scheme or file reads the path directly, content goes
     * through the ContentResolver, and http or https go over the network. Any other scheme, or a
     * null uri, yields null, which callers treat as failure.
     */
    public static InputStream openInputStream(final Context context, final Uri uri) {
        InputStream ret = null;
        if (uri == null) {
            ret = null;
        } else {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                ret = openFileInputStream(uri.getPath());
            } else if ("content".equals(scheme)) {
                ret =  openContentInputStream(context, uri);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                ret =  openRemoteInputStream(uri);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * With inJustDecodeBounds set, only the image header is parsed and no pixels are allocated;
     * the size appears in outWidth and outHeight. bounds is written only when both are positive,
     * so data that is not a decodable image leaves bounds untouched and returns false.
     */
    public static boolean decodeImageBounds(final InputStream inputStream, final int[] bounds) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        boolean bResult = true;
        BitmapFactory.decodeStream(inputStream, null, opts);
        if (opts.outHeight > 0 && opts.outWidth > 0) {
        	bounds[0] = opts.outWidth;
            bounds[1] = opts.outHeight;
        } else {
        	bResult = false;
        }
        return bResult;
    }
    
    private static int computeSampleSize(int nBitmapWidth, int nBitmapHeight, int viewWidth, int viewHeight, boolean bCropMode, int nOrientation) {
        /*
         * ((int)(width / maxWidth)) floor it might cause pixel size (viewWidth or viewHeight) is always larger than the raw decoded
         * bitmap size (nBitmapWidth or nBitmapHeight). In that case, the downloaded bitmap quality is not good. Therefore, we use ceil_
         * to compute speed factor so that the speed factor is always greater than 1.
         */
        int computed_width = nBitmapWidth;
        int computed_height = nBitmapHeight;
        // Any orientation other than 0 or 180 swaps width and height, so the image is measured as
        // it will appear after rotation.
        if (nOrientation == 0 || nOrientation == 180) {
            computed_width = nBitmapWidth;
            computed_height = nBitmapHeight;
        } else {
            computed_width = nBitmapHeight;
            computed_height = nBitmapWidth;
        }
        int speed = 1;
        // Example: a 4000x3000 image with orientation 90 and targets of 1200x960 is measured as
        // 3000x4000. The ratios are 2.5 and about 4.17, and the ceiling of the larger gives 5.
        speed = (int)Math.ceil(Math.max((double)computed_width / (double)viewWidth, (double)computed_height / (double)viewHeight));
        
        // Crop mode replaces the target-based value with a power of two measured against 960x540.
        // Example: for 4000x3000, the size doubles from 2 to 8, stopping when the width (500) is
        // no longer above 960. It then halves to 4, because at 8 both sides (500x375) are below
        // the limits. Images not larger than 1280x720 on both sides keep 1.
        if (bCropMode) {
        	speed = 1;
	        if (nBitmapWidth > 1280 && nBitmapHeight > 720) {
	            speed = 2;
	            while (nBitmapWidth / speed > 960 && nBitmapHeight / speed > 540) {
	                speed *= 2;
	            }
	            while (nBitmapWidth / speed < 960 && nBitmapHeight / speed < 540) {
	                speed /= 2;
	            }
	        }
        }

        if (speed < 1) {
            speed = 1;
        }
        return speed;
    }
    
    private static int computeSampleSize2(int nBitmapWidth, int nBitmapHeight, int maxWidth, int maxHeight, boolean bCropMode, int nOrientation) {
        /*
         * ((int)(width / maxWidth)) floor it might cause pixel size (viewWidth or viewHeight) is always larger than the raw decoded
         * bitmap size (nBitmapWidth or nBitmapHeight). In that case, the downloaded bitmap quality is not good. Therefore, we use ceil_
         * to compute speed factor so that the speed factor is always greater than 1.
         */
        int computed_width = nBitmapWidth;
        int computed_height = nBitmapHeight;
        if (nOrientation == 0 || nOrientation == 180) {
            computed_width = nBitmapWidth;
            computed_height = nBitmapHeight;
        } else {
            computed_width = nBitmapHeight;
            computed_height = nBitmapWidth;
        }
        int speed = 1;
        speed = (int)Math.ceil(Math.max((double)computed_width / (double)maxWidth, (double)computed_height / (double)maxHeight));
        
        // The sample size comes from pixel counts alone and starts at 1, so images of at most
        // 2073600 pixels decode at full size. Products are computed as ((w/speed)*h)/speed.
        // Example: 4000x3000 against 1600x1200 (1920000 pixels) gives 3000000 pixels at 2, so it
        // doubles to 4 (750000). That is below the limit, so it halves back to 2. The speed > 1
        // test stops halving at 1.
        speed = 1;
        if (nBitmapWidth * nBitmapHeight > 2073600) {
            speed = 2;
            while (nBitmapWidth / speed * nBitmapHeight / speed > maxWidth * maxHeight) {
                speed *= 2;
            }
            while (speed > 1 && nBitmapWidth / speed * nBitmapHeight / speed < maxWidth * maxHeight) {
                speed /= 2;
            }
        }

        if (speed < 1) {
            speed = 1;
        }
        return speed;
    }

    /**
     * Prints the stack trace and returns null when the path cannot be opened, which fits the
     * null-means-failure rule of openInputStream.
     */
    static InputStream openFileInputStream(final String filePath) {
        InputStream ret = null;
        try {
            ret = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Same null-on-failure rule as the file reader, for content URIs resolved through the app's
     * ContentResolver.
     */
    static InputStream openContentInputStream(final Context context, final Uri uri) {
        InputStream ret = null;
        try {
            ret = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Follows 301, 302 and 303 responses itself by recursing on the Location header. Automatic
     * redirects are turned off so these codes reach this check, including redirects that switch
     * between http and https, which HttpURLConnection does not follow on its own. Other responses
     * are read through URL.getContent, which opens its own connection.
     */
    static InputStream openRemoteInputStream(final Uri uri) {
        InputStream ret = null;
        URL finalUrl;
        try {
            finalUrl = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)finalUrl.openConnection();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        connection.setInstanceFollowRedirects(false);
        int responseCode = 0;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            String newLocation = connection.getHeaderField("Location");
            ret = openRemoteInputStream(Uri.parse(newLocation));
        } else {
            try {
                ret = (InputStream)finalUrl.getContent();
            } catch (IOException e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * A new Options object is built for each decode because decodeBitmap changes inSampleSize on
     * it during retries. inScaled false stops BitmapFactory from scaling by screen density, so
     * only the sample size sets the output size. inTempStorage gives the decoder a 16 KB working
     * buffer.
     */
    static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear
        options.inTempStorage = new byte[16 * 1024];
        return options;
    }
}
