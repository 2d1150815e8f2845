package com.jallabex.youframeeditor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds only static fields and methods, so callers use it without an instance, and several of its
 * fields are mutable state shared by every caller in the process.
 */
public class YouFrameUtils {
    public final static String TAG = "YouFrameUtils";
    /**
     * Captured once, when the class loads, from the platform API level of the running device.
     */
    public final static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    private static final int FSIZE_100K 			= 1024;
    /**
     * Thresholds in bytes that loadBitmap compares with the file length: 200K is 204,800 bytes, 1M
     * is 1,048,576, 2M is 2,097,152 and 4M is 4,194,304.
     */
    private static final int FSIZE_200K 			= 1024 * 200;
    private static final int FSIZE_1M 				= 1024 * 1024;
    private static final int FSIZE_2M 				= 1024 * 1024 * 2;
    private static final int FSIZE_4M 				= 1024 * 1024 * 4;
    /**
     * Set by Crc64Long once it has filled CRCTable, so the table is built on the first non-empty
     * call and reused by every later one.
     */
    private static boolean init 	= false;
    /**
     * XORed into the partial remainder whenever the bit shifted out during table construction is
     * 1.
     */
    private static final long POLY64REV	 	= 0x95AC9329AC4BC9B5L;
    /**
     * Starting remainder for each checksum, with all 64 bits set.
     */
    private static final long INITIALCRC 	= 0xFFFFFFFFFFFFFFFFL;
    /**
     * One precomputed remainder for each of the 256 possible low-byte values, filled lazily by
     * Crc64Long.
     */
    private static long[] CRCTable 			= new long[256];

    /**
     * Offset added to the access point state codes; getWifiAPState raises it to 10 when the device
     * reports a state of 10 or more, and no shown code sets it back to 0.
     */
    public static int         constant = 0;
    /**
     * Selectors for getLocalIpAddress and getLocalIpAddressString; any other value matches no
     * address, so those methods return null.
     */
    public final static int 	TYPE_INET4ADDRESS = 1;
    public final static int 	TYPE_INET6ADDRESS = 2;
    /**
     * Returned when the reflective state query fails; it is final and the offset is never added to
     * it.
     */
    public final static int   WIFI_AP_STATE_UNKNOWN = -1;
    /**
     * Not final because getWifiAPState rewrites all five codes as index plus constant on every
     * call; the hotspot wait loops compare against whatever values the latest call left.
     */
    public static int         WIFI_AP_STATE_DISABLING = 0+constant;
    public static int 	       WIFI_AP_STATE_DISABLED  = 1+constant;
    public static int 	       WIFI_AP_STATE_ENABLING  = 2+constant;
    public static int 	       WIFI_AP_STATE_ENABLED   = 3+constant;
    public static int 	       WIFI_AP_STATE_FAILED    = 4+constant;

    /**
     * Indexed by a state code minus constant, so position 0 names the DISABLING code and position
     * 4 the FAILED code.
     */
    public final static String[] WIFI_STATE_TEXTSTATE = new String[] {
            "DISABLING","DISABLED","ENABLING","ENABLED","FAILED"
    };

    /**
     * The one scanner connection shared by all callers; each scanMedia call replaces it, and the
     * callbacks reach the connection through this field rather than through a local.
     */
    public static MediaScannerConnection msc = null;

    /**
     * Reads from the named preferences file in private mode (0); with a null context the default
     * comes back untouched.
     */
    public static String getSharedPreferencesStringValue(Context context, final String prefName, final String tag, final String defaultValue) {
        String value = defaultValue;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, 0);
            value = pref.getString(tag, defaultValue);
        }
        return value;
    }

    /**
     * commit writes synchronously before returning; a null context makes the call do nothing.
     */
    public static void setSharedPreferencesStringValue(Context context, final String prefName, final String tag, final String value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(tag, value);
            editor.commit();
        }
    }

    /**
     * Int counterpart of the string reader; a null context or a missing key yields defaultValue.
     */
    public static int getSharedPreferencesIntValue(Context context, final String prefName, final String tag, final int defaultValue) {
        int value = defaultValue;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, 0);
            value = pref.getInt(tag, defaultValue);
        }
        return value;
    }

    /**
     * Int counterpart of the string writer; a null context means nothing is stored.
     */
    public static void setSharedPreferencesIntValue(Context context, final String prefName, final String tag, final int value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putInt(tag, value);
            editor.commit();
        }
    }

    /**
     * Cuts at the last dot anywhere in the string: "photo.jpg" gives "photo" and "a.b.c" gives
     * "a.b". A dot inside a directory name counts too when the file name has none, and null passes
     * through.
     */
    public static String getFilenameNoExt(final String filename) {
        String filename2 = filename;
        if (filename2 != null) {
            int idx = filename2.lastIndexOf(".");
            if (idx != -1) {
                filename2 = filename2.substring(0, idx);
            }
        }
        return filename2;
    }

    /**
     * Takes the text after the last slash and then drops its extension: "/sd/pics/cat.png" gives
     * "cat". With no slash the input is returned as it is, extension included.
     */
    public static String getFileTitleFromPath(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            int idx = filepath2.lastIndexOf("/");
            if (idx != -1 && filepath2.length() > idx) {
                filepath2 = getFilenameNoExt(filepath2.substring(idx+1));
            }
        }
        return filepath2;
    }

    /**
     * Capacity is block count times block size, e.g. 1,000,000 blocks of 4,096 bytes give
     * 4,096,000,000; a null path or one that is not a directory gives 0.
     */
    public static long getTotalMemorySize(final String rootPath) {
        long totalSize = 0;

        if (rootPath != null && isDirectory(rootPath)) {
            StatFs stat = new StatFs(rootPath);

            long blockSize = (long)stat.getBlockSize();
            long totalBlocks = (long)stat.getBlockCount();
            totalSize = totalBlocks * blockSize;
        }
        return totalSize;
    }

    /**
     * Same product, using the blocks available to the app instead of the total count.
     */
    public static long getAvailMemorySize(final String rootPath) {
        long availSize = 0;

        if (rootPath != null && isDirectory(rootPath)) {
            StatFs stat = new StatFs(rootPath);

            long blockSize = (long)stat.getBlockSize();
            long availableBlocks = (long)stat.getAvailableBlocks();
            availSize = availableBlocks * blockSize;
        }
        return availSize;
    }

    /**
     * Divides the runtime's byte count by 1,048,576 to give megabytes: a 268,435,456-byte limit
     * reports 256.0.
     */
    public final static Double getMaxHeapMemory()
    {
        return (double)Runtime.getRuntime().maxMemory()/(1024.0f*1024);
    }

    /**
     * Heap currently reserved by the runtime, in megabytes.
     */
    public final static Double getTotalHeapMemory()
    {
        return (double)Runtime.getRuntime().totalMemory()/(1024.0f*1024);
    }

    public final static Double getFreeHeapMemory()
    {
        // Unused part of the reserved heap, in megabytes.
        return (double)Runtime.getRuntime().freeMemory()/(1024.0f*1024);
    }

    public final static Double getUsedHeapMemory()
    {
        // Used heap is the reserved total minus its free part, so 64 MB reserved with 24 MB free
        // reports 40.0.
        return (double)(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/(1024.0f*1024);
    }

    // Convert pixel to dip, dip = px / (dpi / 160)
    public final static int px2dip (int px, float density)
    {
        // Treats density as dots per inch: at 320, 100 px becomes 100 * 0.5 = 50, and the cast
        // truncates any fraction toward zero.
        return (int) (px * (160.0f / density));
    }

    // Convert dpi to pixel, pixel = dip * (dpi / 160)
    public final static int dip2px (int dip, float density)
    {
        // At 320, 50 dip becomes 50 * 2 = 100 px; fractions are truncated by the cast.
        return (int) (dip * (density/ 160.0f));
    }

    public final static int res_px2device_px (int res_resolution, int res_px, int device_resolution)
    {
        // Scales a length from a reference resolution to the device's and rounds: reference 1080,
        // 100 px, device 720 gives 72,000 / 1080 = 66.67, rounded to 67.
        return Math.round((float)(res_px * device_resolution) / res_resolution);
    }

    public final static float res_px2device_px (int res_resolution, float res_px, int device_resolution)
    {
        // Float version without rounding: the same inputs give 66.666...
        return (res_px * device_resolution) / res_resolution;
    }

    public final static int ptToPixel (int pt, float density)
    {
        // A point is 1/72 inch, so 12 pt at 320 gives 12 * 320 / 72 = 53.33, truncated to 53.
        return (int)(pt*density * (1.0f / 72));
    }

    public final static float pixelsToSp(Context context, Float px) {
        // The scaled density includes the user's font scale; at 2.0, 30 px becomes 15 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    /**
     * Chooses a sample size from the file length alone, not the pixel size. Empty files and any
     * exception give null.
     */
    public final static Bitmap loadBitmap(final String src, final boolean resize) {
        Bitmap tmpBmp = null;

        if (src != null) {
            try {
                File imgfile = new File(src);
                InputStream is = new FileInputStream(imgfile);

                // The stream is opened before this check, so a missing file has already thrown and
                // been turned into null.
                long lFileSize = imgfile.length();
                if (lFileSize < 1) {
                    is.close();
                    return null;
                }

                // With resize set, files up to 1 MB decode at sample 2, up to 2 MB at 4, up to 4
                // MB at 6 and larger files at 8; files of 200K or less, or any file with resize
                // off, decode at full size.
                if (resize && lFileSize > FSIZE_200K) {
                    int     nSampleSize = 0;

                    if (lFileSize <= FSIZE_1M) {
                        nSampleSize = 2;
                    } else if (lFileSize <= FSIZE_2M) {
                        nSampleSize = 4;
                    } else if (lFileSize <= FSIZE_4M) {
                        nSampleSize = 6;
                    } else {
                        nSampleSize = 8;
                    }

                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inSampleSize 	= nSampleSize;
                    bmpOptions.inPurgeable 	= true;
                    bmpOptions.inDither 		= true;
                    tmpBmp = BitmapFactory.decodeStream(is, null, bmpOptions);
                } else {
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inPurgeable 		= true;
                    bmpOptions.inDither 			= true;
                    tmpBmp = BitmapFactory.decodeStream(is, null, bmpOptions);
                }
                is.close();
            } catch (Exception e) {
                return null;
            }
        }

        return tmpBmp;
    }

    /**
     * Saves the root view's drawing cache as a JPEG at quality 100 to savePath. A file that cannot
     * be opened is printed and ignored, and the caching flag is left enabled afterwards.
     */
    public static void capture(View view, String savePath) {
        final View root =  view.getRootView();
        root.setDrawingCacheEnabled(true);
        Bitmap tmpBitmap = Bitmap.createBitmap(root.getDrawingCache());

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(savePath);
            tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap captureFrameLayout(FrameLayout fLayout) {
        // Builds the drawing cache first and then returns the view's cached bitmap; the cache is
        // not destroyed here.
        fLayout.buildDrawingCache();
        return fLayout.getDrawingCache();
    }

    /**
     * Decodes at a fixed sample size of 4 whatever resize, maxW, maxH and density are; an empty
     * file or any exception gives null.
     */
    public final static Bitmap loadBitmap2(final String src, final boolean resize, int maxW, int maxH, float density) {
        Bitmap tmpBmp = null;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                long lFileSize = imgfile.length();
                if (lFileSize < 1) {
                    is.close();
                    return null;
                }

                int     nSampleSize = 4;

                // The length check's stream is closed and a fresh one opened so the decoder reads
                // from the start of the file.
                is.close();
                is = new FileInputStream(imgfile);
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inSampleSize 	= nSampleSize;
                bmpOptions.inPurgeable 	= true;
                bmpOptions.inDither 		= true;
                tmpBmp = BitmapFactory.decodeStream(is, null, bmpOptions);
                is.close();
            } catch (Exception e) {
                return null;
            }
        }

        return tmpBmp;
    }

    /**
     * Starts at 2 and doubles while one more halving still leaves at least nTargetH rows. Images
     * no taller than the target, empty files and failures return 2.
     */
    public static int getSampleSize(final String src, final int nTargetH) {
        int nRet = 2;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                if (imgfile.length() < 1) {
                    is.close();
                } else {
                    BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

                    bmpOpts.inJustDecodeBounds 	= true;
                    BitmapFactory.decodeStream(is, null, bmpOpts);
                    is.close();

                    // A 3000-row image with target 720 checks 3000 / 4 = 750 and takes 4, then
                    // 3000 / 8 = 375 is too small, so 4 is returned.
                    if (bmpOpts.outHeight > nTargetH) {
                        while (bmpOpts.outHeight / (nRet * 2) >=  nTargetH) {
                            nRet *= 2;
                        }
                    }
                    DebugLog.elog("getSampleSize() bmpOpts.outHeight = " + bmpOpts.outHeight + ", nTargetH = " + nTargetH + ", nRet = " + nRet);
                }
            } catch (Exception e) {
                return nRet;
            }
        }
        return nRet;
    }

    /**
     * nTargetW and nTargetH take no part; images are measured against a 1280x720 reference, and
     * only those wider than 1280 and taller than 800 get a size above 1.
     */
    public static int getSampleSize(final String src, final int nTargetW, final int nTargetH) {
        int nRet = 1;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                if (imgfile.length() < 1) {
                    is.close();
                } else {
                    BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

                    bmpOpts.inJustDecodeBounds 	= true;
                    BitmapFactory.decodeStream(is, null, bmpOpts);
                    is.close();

                    if (bmpOpts.outWidth > 1280 && bmpOpts.outHeight > 800) {
                        // The larger of the two ratios to 1280 and 720 selects a first power of
                        // two, which the loops then adjust.
                        float nMultipleW = bmpOpts.outWidth / 1280.0f;
                        float nMultipleH = bmpOpts.outHeight / 720.0f;
                        float nMax = nMultipleW;

                        if (nMultipleH > nMultipleW) {
                            nMax = nMultipleH;
                        }
                        if (nMax < 2.0f) {
                            nRet = 2;
                        } else if (nMax < 4.0f) {
                            nRet = 4;
                        } else if (nMax < 8.0f) {
                            nRet = 8;
                        } else if (nMax < 16.0f) {
                            // A ratio of 16 or more leaves nRet at 1 here, and the first loop then
                            // doubles it until one side fits within 1920x1080.
                            nRet = 16;
                        }

                        // Doubles while both sampled sides still exceed 1920x1080, then halves
                        // while both fall below 960x540. For 4000x3000 the ratios 3.125 and 4.17
                        // give 8; 500x375 is below 960x540, so it halves to 4, giving 1000x750,
                        // and stops.
                        while ((bmpOpts.outWidth / nRet > 1920) && (bmpOpts.outHeight / nRet > 1080)) {
                            nRet *= 2;
                        }

                        while ((bmpOpts.outWidth / nRet < 960) && (bmpOpts.outHeight / nRet < 540)) {
                            nRet /= 2;
                        }
                    }
                }
            } catch (Exception e) {
                return nRet;
            }
        }
        return nRet;
    }

    /**
     * Doubles from 2 while the current sample still leaves at least 480x270, so the result is the
     * first size that drops below that on one side. Empty files and failures return 2.
     */
    public static int getThumbnailSampleSize(final String src) {
        int nRet = 2;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                if (imgfile.length() < 1) {
                    is.close();
                } else {
                    BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

                    bmpOpts.inJustDecodeBounds 	= true;
                    BitmapFactory.decodeStream(is, null, bmpOpts);
                    is.close();

                    // 1920x1080 passes at 2 (960x540) and 4 (480x270), doubles to 8 (240x135) and
                    // stops, returning 8.
                    while ((bmpOpts.outWidth / nRet >= 480) && (bmpOpts.outHeight / nRet >= 270)) {
                        nRet *= 2;
                    }
                }

            } catch (Exception e) {
                return nRet;
            }
        }
        return nRet;
    }

    /**
     * Returns the largest power of two that keeps both sides at or above the target; images
     * smaller than the target on either side, empty files and failures return 1.
     */
    public static int getThumbnailSampleSize(final String src, final int nTargetW, final int nTargetH) {
        int nRet = 1;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                if (imgfile.length() < 1) {
                    is.close();
                } else {
                    BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

                    bmpOpts.inJustDecodeBounds 	= true;
                    BitmapFactory.decodeStream(is, null, bmpOpts);
                    is.close();

                    if (bmpOpts.outWidth >= nTargetW && bmpOpts.outHeight >= nTargetH) {
                        // 4000x3000 with target 480x270 moves to 2 (2000x1500), 4 (1000x750) and 8
                        // (500x375); 16 would give 250 wide, so 8 is returned.
                        while ((bmpOpts.outWidth / (nRet * 2) >= nTargetW) && (bmpOpts.outHeight / (nRet * 2) >= nTargetH)) {
                            nRet *= 2;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return nRet;
            }
        }
        return nRet;
    }

    /**
     * Decodes with the caller's sample size. An empty file returns null without decoding and
     * exceptions are printed and return null, while an OutOfMemoryError, not being an Exception,
     * passes up to the caller.
     */
    public final static Bitmap loadOrigianlPicture(final String src, final int nSampleSize) {
        Bitmap tmpBmp = null;

        if (src != null) {
            try {
                File imgfile = new File(src);
                FileInputStream is = new FileInputStream(imgfile);

                if (imgfile.length() < 1) {
                    is.close();
                } else {
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();

                    bmpOptions.inSampleSize 	= nSampleSize;
                    bmpOptions.inPurgeable 		= true;
                    bmpOptions.inDither 		= true;

                    tmpBmp = BitmapFactory.decodeStream(is, null, bmpOptions);
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return tmpBmp;
    }

    /**
     * Each OutOfMemoryError from the decode triggers a garbage collection and a retry with the
     * sample size raised by one, so 1 becomes 2, then 3, and so on; reaching 100 ends the
     * recursion with null.
     */
    public final static Bitmap loadSafeBitmap(final String path, int nSample) {
        Bitmap bmRet = null;

        if (nSample >= 100) {
            return null;
        }

        Bitmap bmTmp = null;
        boolean bOutOfMemch = false;
        try {
            bmRet = loadOrigianlPicture(path, nSample);
        } catch (java.lang.OutOfMemoryError e) {
            if (bOutOfMemch) {
                bmTmp.recycle();
            }
            System.gc();
            // Retry with a larger sample size
            bmRet = loadSafeBitmap(path, nSample+1);
        }

        return bmRet;
    }

    /**
     * Returns null at once for nStep above 1, and raises width and height to at least 1 because
     * scaling to zero is rejected.
     */
    public final static Bitmap createSafeScaledBitmap(Bitmap bmSrc, int width, int height, int nStep) {
        Bitmap bmRet = null;

        if (nStep > 1) {
            return null;
        }

        if (width < 1) width = 1;
        if (height < 1) height = 1;

        boolean bOutOfMemch = false;
        try {
            bmRet = Bitmap.createScaledBitmap(bmSrc, width, height, true);
        } catch (java.lang.OutOfMemoryError e) {
            if (bOutOfMemch) {
                bmRet.recycle();
                bmRet = null;
            }
            System.gc();
            // Retries only when nStep is positive; with nStep 0, as called in this class, the
            // first OutOfMemoryError gives null after the collection.
            if (nStep > 0) {
                bmRet = createSafeScaledBitmap(bmSrc, width, height, nStep+1);
            }
        }

        return bmRet;
    }

    /**
     * Replaces the alpha of every pixel in bmSrc with the alpha of the mask image at maskPath
     * while keeping bmSrc's colours. bmSrc is changed in place, so it has to be mutable for
     * setPixels.
     */
    public final static boolean makeMaksedBitmap(Bitmap bmSrc, String maskPath) {
        if (bmSrc == null) {
            return false;
        }

        int width = bmSrc.getWidth();
        int height = bmSrc.getHeight();
        Bitmap bmImg = null;
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

        try {
            File imgfile = new File(maskPath);
            FileInputStream is = new FileInputStream(imgfile);

            if (imgfile.length() > 0) {
                // A bounds-only decode fills width and height without allocating pixels; an empty
                // or unreadable mask leaves both at 0, which is reported as failure below.
                bmpOpts.inJustDecodeBounds 	= true;
                BitmapFactory.decodeStream(is, null, bmpOpts);
            }
            is.close();
        } catch (Exception e) {
            DebugLog.elog("makeMaksedBitmap() 000 " + e.toString() );
        }

        int nRetImgW = bmpOpts.outWidth;
        int nRetImgH = bmpOpts.outHeight;

        if (nRetImgW == 0 || nRetImgH == 0) {
            DebugLog.elog("makeMaksedBitmap() 000 Failed to make Mask Bitmap");
            return false;
        }

        int nRetSampleSize = 1;
        // Doubles the sample size until the sampled pixel count is at most 1920*1080 = 2,073,600.
        // The int expression is evaluated left to right: 4000x3000 gives 12,000,000, then
        // 4000/2*3000/2 = 3,000,000, then 4000/4*3000/4 = 750,000, so 4 is used.
        while ((nRetImgW / nRetSampleSize * nRetImgH / nRetSampleSize) > 1920*1080) {
            nRetSampleSize = nRetSampleSize * 2;
        }

        Bitmap bmMask = loadSafeBitmap(maskPath, nRetSampleSize);

        // The mask is stretched to exactly bmSrc's size so that index i in both strip buffers
        // refers to the same pixel; the sampled mask is recycled once the scaled copy replaces it.
        if (bmMask != null) {
            if (width != bmMask.getWidth() || height != bmMask.getHeight()) {
                bmImg = createSafeScaledBitmap(bmMask, width, height, 0);
                bmMask.recycle();
                bmMask = bmImg;
            }
        }

        // Covers both a mask that could not be decoded and a scale step that ran out of memory.
        if (bmMask == null) {
            DebugLog.elog("makeMaksedBitmap() 111 Failed to make Mask Bitmap");
            return false;
        }

        System.gc();
        int[] 	rgbMask = null;
        int[]	rgbImg = null;
        boolean bRes = false;
        try {
            // Works in strips of four rows so the two int buffers hold width*4 entries instead of
            // a full-image copy.
            rgbMask = new  int[width*4+2]; // Allocate size for 4 rows
            rgbImg = new  int[width*4+2]; // Allocate size for 4 rows
            int h = 0;
            int hm = 0;
            for (h = 0; h < height; h+=4) {
                hm = h;
                // The last strip can be shorter: for height 10, strips start at 0, 4 and 8, and at
                // h = 8 the test 8 > 6 gives hm = 2.
                if (hm > height - 4) {
                    hm = height - h;
                } else {
                    hm = 4;
                }

                bmMask.getPixels(rgbMask, 0, width, 0, h, width, hm);
                bmSrc.getPixels(rgbImg, 0, width, 0, h, width, hm);
                for (int i = 0; i < width*hm; i++) {
                    // Takes alpha from the mask pixel and red, green and blue from the source
                    // pixel at the same index.
                    rgbImg[i] = Color.argb(Color.alpha(rgbMask[i]), Color.red(rgbImg[i]), Color.green(rgbImg[i]), Color.blue(rgbImg[i]));
                }
                bmSrc.setPixels(rgbImg, 0, width, 0, h, width, hm);
            }
            bRes = true;
        } catch (java.lang.OutOfMemoryError e) {
            DebugLog.elog("makeMaksedBitmap() 222 " + e.toString());
        }

        // The mask is recycled whether or not the loop finished; bRes tells the caller whether
        // every strip was written.
        if (bmMask != null) {
            bmMask.recycle();
        }

        System.gc();

        return bRes;
    }

    /**
     * Builds a solid-colour PNG shaped by the alpha of imgFolder + alphaMask + "_mask.png", writes
     * it into dstFolder and returns the new file name, or null on failure. Any null argument
     * returns null at once.
     */
    public final static String makeMaksedColorImage(String strColor, String imgFolder, String alphaMask, String dstFolder) {
        if (strColor == null || imgFolder == null || alphaMask == null || dstFolder == null) {
            return null;
        }

        String dstFileName = null;

        String maskPath = imgFolder + alphaMask + "_mask" + ".png";
        Bitmap bmImg = null;
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();

        try {
            File imgfile = new File(maskPath);
            FileInputStream is = new FileInputStream(imgfile);

            if (imgfile.length() > 0) {
                bmpOpts.inJustDecodeBounds 	= true;
                BitmapFactory.decodeStream(is, null, bmpOpts);
            }
            is.close();
        } catch (Exception e) {
            DebugLog.elog("makeMaksedColorImage() 000 " + e.toString() );
        }

        int nRetImgW = bmpOpts.outWidth;
        int nRetImgH = bmpOpts.outHeight;

        // Zero sizes mean the mask was missing, empty or unreadable in the bounds-only decode
        // above.
        if (nRetImgW == 0 || nRetImgH == 0) {
            DebugLog.elog("makeMaksedColorImage() 000 Failed to make Mask Bitmap");
            return null;
        }

        // Same pixel-budget loop as makeMaksedBitmap: halve both sides until at most 1920*1080
        // pixels remain.
        int nRetSampleSize = 1;
        while ((nRetImgW / nRetSampleSize * nRetImgH / nRetSampleSize) > 1920*1080) {
            nRetSampleSize = nRetSampleSize * 2;
        }

        int width = nRetImgW;
        int height = nRetImgH;
        // Masks that needed sampling are fitted to a 16:9 box: wider than 16:9 fixes the width at
        // 1280, otherwise the height at 720. A 4000x3000 mask has ratio 1.333 and becomes 960x720;
        // masks that need no sampling keep their own size.
        if (nRetSampleSize > 1) {
            float fTgtSmplRaio = (float)width/(float)height;
            if (fTgtSmplRaio > 16.0f / 9.0f) {
                width = 1280;
                height = (int) (width / fTgtSmplRaio);
            } else {
                height = 720;
                width = (int) (height * fTgtSmplRaio);
            }
        }

        Bitmap bmMask = loadSafeBitmap(maskPath, nRetSampleSize);
        if (bmMask == null) {
            DebugLog.elog("makeMaksedColorImage() 111 Failed to make Mask Bitmap");
            return null;
        }

        // The scaled copy replaces the sampled mask so that its pixel rows line up with the output
        // bitmap of the same width and height.
        if (nRetSampleSize > 1) {
            bmImg = createSafeScaledBitmap(bmMask, width, height, 0);
            if (bmImg != null) {
                bmMask.recycle();
                bmMask = bmImg;
                bmImg = null;
                System.gc();
            }
        }

        try {
            // The output is ARGB_8888 so each pixel can carry the mask's alpha.
            bmImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (java.lang.OutOfMemoryError e) {
            if (bmImg != null) {
                bmImg.recycle();
                bmImg = null;
            }
            DebugLog.elog("makeMaksedColorImage() 222 Failed to make Mask Bitmap");
        }

        if (bmImg != null) {
            Canvas canvas = new Canvas(bmImg);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // The mask is drawn first, but the strip loop below then overwrites every pixel row
            // with setPixels.
            canvas.drawBitmap(bmMask, 0, 0, paint);

            int[]	rgbImg 	= null;
            // A colour string that fails to parse gives opaque white.
            int 	color 	= YouFrameUtils.colorTextToInt(strColor);
            try {
                rgbImg = new  int[width*4+2]; 	// Allocate size for 4 rows
                int h 	= 0;
                int hm 	= 0;
                for (h = 0; h < height; h+=4) {
                    hm = h;
                    if (hm > height - 4) {
                        hm = height - h;
                    } else {
                        hm = 4;
                    }

                    bmMask.getPixels(rgbImg, 0, width, 0, h, width, hm);
                    for (int i = 0; i < width*hm; i++) {
                        // Each output pixel keeps the mask pixel's alpha and takes red, green and
                        // blue from the parsed colour.
                        rgbImg[i] = Color.argb(Color.alpha(rgbImg[i]), Color.red(color), Color.green(color), Color.blue(color));
                    }
                    bmImg.setPixels(rgbImg, 0, width, 0, h, width, hm);
                }
            } catch (java.lang.OutOfMemoryError e) {
                if (bmImg != null) {
                    bmImg.recycle();
                    bmImg = null;
                }
                DebugLog.elog("makeMaksedColorImage() 333 " + e.toString());
            }

            if (bmImg != null) {
                // The name is alphaMask followed by the colour string without its first character,
                // so alphaMask "frame" with "#FF0000" gives "frameFF0000.png"; only this name, not
                // the folder, is returned.
                dstFileName = alphaMask + strColor.substring(1) + ".png";
                try {
                    File f = new File(dstFolder, dstFileName);
                    f.createNewFile();
                    OutputStream outStream = new FileOutputStream(f);
                    bmImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure returns null instead of the name, even though the file may
                    // already exist.
                    dstFileName = null;
                }
            }
        }

        // Both bitmaps are recycled before returning, so only the written file outlives the call.
        if (bmMask != null) {
            bmMask.recycle();
        }

        if (bmImg != null) {
            bmImg.recycle();
        }

        System.gc();

        return dstFileName;
    }

    /**
     * Asks for at most 100 running services, logs each class name and compares it with one fixed
     * fully qualified name; services beyond the first 100 are not seen.
     */
    public final static boolean isYouFrameServiceRunning (Context context) {
        boolean bRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> rsi = activityManager.getRunningServices (100);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : rsi)
        {
            DebugLog.log("Service name :" +runningServiceInfo.service.getClassName());
            if (runningServiceInfo.service.getClassName().equals("com.jallabex.youframe.YouFrameService")) {
                bRunning=true;
                break;
            }
        }

        return bRunning;
    }

    /**
     * Table-driven 64-bit checksum of a string; null or empty input returns 0 without touching the
     * table.
     */
    public final static long Crc64Long(String in) {
        long crc;
        if (in != null && in.length() != 0) {
            crc = INITIALCRC;
            long part;
            // Builds the table once: for each byte value i, eight right shifts, XORing in
            // POLY64REV whenever the bit shifted out is 1.
            if (!init) {
                int i;
                int j;
                for (i = 0; i < 256; ++i) {
                    part = i;
                    for (j = 0; j < 8; ++j) {
                        int value = ((int) part & 1);
                        if (value != 0) {
                            part = (part >> 1) ^ POLY64REV;
                        } else {
                            part >>= 1;
                        }
                    }
                    CRCTable[i] = part;
                }
                init = true;
            }

            int length = in.length();
            int k;
            for (k = 0; k < length; ++k) {
                char c = in.charAt(k);
                // Each char is XORed into the low byte of the remainder to select a table entry,
                // which is combined with the remainder shifted right by 8; the & 0xff means only
                // the char's low 8 bits reach the index.
                crc = (CRCTable[((int) crc ^ c) & 0xff] ^ (crc >> 8));
            }
        } else {
            crc = 0;
        }

        return crc;
    }

    /**
     * True when the mobile network exists and is connected, or Wi-Fi is connected; a device
     * without a mobile network type gets null for it, which counts as not connected.
     */
    public final static boolean isWifi3GNetworkConnected(Context context) {
        boolean bConnect = false;

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobile != null && mobile.isConnected()) || wifi.isConnected()) {
            bConnect = true;
        }
        return bConnect;
    }

    /**
     * Returns true at the first network in the CONNECTED state; a missing manager, no networks or
     * any exception give false.
     */
    public final static boolean isNetworkConnected(Context context) {

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                Log.w("tag", "couldn't get connectivity manager");
                return false;
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final static String getConnectedIPAddress() {
        String strIPAddress = "0.0.0.0";

        try {
            Socket s = new Socket("www.google.com", 80);
            strIPAddress = s.getLocalAddress().toString();
            s.close();
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
        return strIPAddress;
    }

    public final static String getWifiIPAddress(Context context) {
        String strIP = "0.0.0.0";

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();


        strIP =  String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),(ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));

        return strIP;
    }

    /**
     * Walks every interface and address in enumeration order and returns the text of the first
     * non-loopback address of the requested family; none found, an unknown nType or an exception
     * give null.
     */
    public static String getLocalIpAddressString(int nType) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (nType) {
                            case TYPE_INET6ADDRESS :
                                if (inetAddress instanceof Inet6Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;
                            case TYPE_INET4ADDRESS :
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;
                            default :
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
        }
        return null;
    }

    /**
     * Same search as getLocalIpAddressString, returning the address object rather than its text.
     */
    public static InetAddress getLocalIpAddress(int nType) {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (nType) {
                            case TYPE_INET6ADDRESS :
                                if (inetAddress instanceof Inet6Address) {
                                    return inetAddress;
                                }
                                break;
                            case TYPE_INET4ADDRESS :
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress;
                                }
                                break;
                            default :
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        boolean bIsWifiOff = false;
        WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is off it is switched on only long enough to read the connection info and is
        // switched off again afterwards; the call returns without waiting for Wi-Fi to finish
        // coming up.
        if (!wfManager.isWifiEnabled()) {
            wfManager.setWifiEnabled(true);
            bIsWifiOff = true;
        }

        WifiInfo wifiinfo = wfManager.getConnectionInfo();
        String strMacAddress =  wifiinfo.getMacAddress();

        if (bIsWifiOff) {
            wfManager.setWifiEnabled(false);
        }
        return strMacAddress;
    }

    /**
     * Gets the MAC address of the given IP.
     *
     * @param ip the IP of which the MAC is needed
     * @return the MAC address or null if not found
     */
    public static String getMacFromArpCache(String ip) {
        if (ip == null)
            return null;
        String mac = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Rows of the kernel ARP table are split on runs of spaces: column 0 is the IP
                // address and column 3 the hardware address, and the header row's text columns do
                // not match a numeric address.
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    if (ip.equals(splitted[0])) {
                        mac = splitted[3];
                        // The first row for the IP decides the result: a value shaped as six
                        // colon-separated pairs is returned, and anything else gives null without
                        // looking at later rows.
                        if (mac.matches("..:..:..:..:..:..")) {
                            return mac;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    /**
     * Finds the interface that owns inetAddr and reports the broadcast address of its first
     * interface address; only SocketException is caught here.
     */
    public final static String getBroadcastAddress(InetAddress inetAddr) {
        String strBroadcast = null;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddr);
            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
            InterfaceAddress adr = interfaceAddresses.get(0); // TODO don't assume it's the first one
            InetAddress broadad = adr.getBroadcast();
            strBroadcast = broadad.getHostAddress();
        } catch (SocketException e) {
            //log the exception
            DebugLog.log(e.toString());
        }
        return strBroadcast;
    }


    /**
     * Same lookup returning the address object; an address owned by no interface, or a
     * SocketException, gives null.
     */
    public final static InetAddress getBroadcastInetAddress(final InetAddress inetAddr) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddr);
            if (networkInterface != null) {
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                InterfaceAddress adr = interfaceAddresses.get(0); // TODO don't assume it's the first one
                return adr.getBroadcast();
            }
        } catch (SocketException e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    public final static InetAddress getBroadcastInetAddress(final Context context) {
        WifiManager myWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();

        if(myDhcpInfo!= null)
        {
            int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            try {
                return InetAddress.getByAddress(quads);
            } catch (UnknownHostException e) {
                Log.d(TAG, e.toString());
            }
            return null;
        } else {
            return null;
        }

    }


    /**
     * Returns the network name exactly as the connection info reports it.
     */
    public final static String getWifiSSID (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        return info.getSSID();
    }

    /**
     * Calls the hidden getWifiApState method of WifiManager by reflection; any failure yields
     * WIFI_AP_STATE_UNKNOWN.
     */
    public final static int getWifiAPState (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int state = 0;

        try {
            String getState = "getWifiApState";
            Method method2 = wifiManager.getClass().getMethod(getState);
            state = (Integer)method2.invoke(wifiManager);
        } catch (Exception e) {
            state = WIFI_AP_STATE_UNKNOWN;
        }

        // Some devices report the AP states offset by 10
        if (state >= 10) {
            // Once raised to 10 the offset stays for the life of the process, and the five state
            // fields below are rebuilt from it on every call.
            constant = 10;
        }
        WIFI_AP_STATE_DISABLING = 0+constant;
        WIFI_AP_STATE_DISABLED  = 1+constant;
        WIFI_AP_STATE_ENABLING  = 2+constant;
        WIFI_AP_STATE_ENABLED   = 3+constant;
        WIFI_AP_STATE_FAILED = 4+constant;

        // Removes the offset to index the names: 13 with constant 10 reads index 3, "ENABLED".
        DebugLog.log("getWifiAPState.state " + (state == WIFI_AP_STATE_UNKNOWN? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state-constant]));
        return state;
    }

    /**
     * Turns client Wi-Fi off, then asks WifiManager by reflection to start an access point with
     * this SSID and a WPA2 pre-shared key. Returns the state read after waiting, or
     * WIFI_AP_STATE_FAILED when a reflective call throws.
     */
    public final static int startHotspot (Context context, final String strSSID, final String strPassword) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int state = WIFI_AP_STATE_UNKNOWN;
        if (wifiManager.isWifiEnabled()) {
            DebugLog.log("disable wifi: calling");
            wifiManager.setWifiEnabled(false);
            int loopMax = 10;
            // Polls every 500 ms for up to 10 passes until Wi-Fi reports disabled; the access
            // point is started even if the passes run out first.
            while ((loopMax > 0) && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED)) {
                DebugLog.log("disable wifi: waiting, pass: " + (10 - loopMax));
                // The pass is counted only after a completed sleep, so an interrupted sleep does
                // not use up the budget.
                try { Thread.sleep(500); loopMax--; } catch (Exception e) {}
            }
            DebugLog.log("disable wifi: done, pass: " + (10 - loopMax));
        }

        WifiConfiguration wfc = new WifiConfiguration();
        wfc.SSID = strSSID;

        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 40;

        // RSN protocol with WPA-PSK key management, allowing both TKIP and CCMP ciphers;
        // preSharedKey below carries the password.
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        wfc.preSharedKey = strPassword;
        int loopMax;
        try {
            DebugLog.log("enabling wifi ap: calling");
            // setWifiApEnabled is looked up with the exact parameter types WifiConfiguration and
            // boolean, since getMethod matches by signature.
            Method method1 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method1.invoke(wifiManager, wfc, true);

            String getState = "getWifiApState";
            Method method2 = wifiManager.getClass().getMethod(getState);
            state = (Integer)method2.invoke(wifiManager);

            loopMax = 10;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            state = WIFI_AP_STATE_FAILED;
            return state;
        }

        // Waits while the access point is still starting, off or failed, for at most 10 passes of
        // 500 ms; each condition calls getWifiAPState again, which also refreshes the offset-based
        // codes it is compared with.
        while ((loopMax > 0) && ((getWifiAPState(context) == WIFI_AP_STATE_ENABLING) || (getWifiAPState(context) == WIFI_AP_STATE_DISABLED) || (getWifiAPState(context) == WIFI_AP_STATE_FAILED))) {
            DebugLog.log("enabling wifi ap: waiting, pass: " + (10 - loopMax));
            try { Thread.sleep(500); loopMax--; } catch (Exception e) {}
        }
        DebugLog.log("enabling wifi ap: done, pass: " + (10 - loopMax));

        state = getWifiAPState(context);
        return state;
    }

    /**
     * Mirror of startHotspot: passes a configuration without an SSID and false to the same
     * reflective method, then waits while the access point is disabling, still enabled or failed.
     */
    public final static int stopHotspot (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int state = WIFI_AP_STATE_UNKNOWN;

        WifiConfiguration wfc = new WifiConfiguration();

        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 40;

        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        int loopMax;
        try {
            DebugLog.log("disabling wifi ap: calling");
            Method method1 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method1.invoke(wifiManager, wfc, false);

            String getState = "getWifiApState";
            Method method2 = wifiManager.getClass().getMethod(getState);
            state = (Integer)method2.invoke(wifiManager);

            loopMax = 10;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            state = WIFI_AP_STATE_FAILED;
            return state;
        }

        while ((loopMax > 0) && ((getWifiAPState(context) == WIFI_AP_STATE_DISABLING) || (getWifiAPState(context) == WIFI_AP_STATE_ENABLED) || (getWifiAPState(context) == WIFI_AP_STATE_FAILED))) {
            DebugLog.log("disabling wifi ap: waiting, pass: " + (10 - loopMax));
            try { Thread.sleep(500); loopMax--; } catch (Exception e) {}
        }
        DebugLog.log("disabling wifi ap: done, pass: " + (10 - loopMax));

        state = getWifiAPState(context);
        return state;
    }

    /**
     * Reads the access point configuration through the hidden getWifiApConfiguration method; any
     * failure, including a null configuration, is logged and gives null.
     */
    public final static String getWifiAPSSID (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String strSSID = null;

        try {
            String getConfig = "getWifiApConfiguration";
            Method method = wifiManager.getClass().getMethod(getConfig);
            WifiConfiguration wfc = (WifiConfiguration)method.invoke(wifiManager);
            strSSID = wfc.SSID;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
        }
        return strSSID;
    }

    /**
     * Reflective call to the hidden isWifiApEnabled method; any failure is logged and reported as
     * false.
     */
    public final static boolean isWifiApEnabled (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean bEnabled = false;

        try {
            String isApEnabled = "isWifiApEnabled";
            Method method = wifiManager.getClass().getMethod(isApEnabled);
            bEnabled = (Boolean)method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
        }
        return bEnabled;
    }

    public final static boolean isHaveWifiApAPI (Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean bHave = true;

        try {
            String method1name = "setWifiApEnabled";
            // getMethod throws NoSuchMethodException when the method is absent rather than
            // returning null, so the catch is where false is actually set.
            Method method1 = wifiManager.getClass().getMethod(method1name, WifiConfiguration.class, boolean.class);
            if (method1 == null) {
                bHave = false;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            bHave = false;
        }

        return bHave;
    }

    /**
     * Null or a path that is missing or not a directory gives false.
     */
    public final static boolean isDirectory(final String strPath) {
        boolean b = false;

        if (strPath == null) {
            return b;
        }

        File path = new File(strPath);
        if (path.isDirectory()) {
            b = true;
        }
        return b;
    }

    public final static void CreateDirectory(final String strPath) {
        if (strPath == null) {
            return;
        }

        File path = new File(strPath);
        if (!(path.isDirectory())) {
            // mkdir creates only the last path component, so nothing is made when a parent is
            // missing, and its result is not checked.
            path.mkdir();
        }
    }

    public final static boolean FileExists(final String strPath) {
        boolean b = false;

        if (strPath == null) {
            return b;
        }

        File path = new File(strPath);
        b = path.exists();

        return b;
    }

    public final static void removeFile(final String strPath) {
        if (strPath != null) {
            // Missing paths are skipped; a failed delete is not reported.
            if (FileExists(strPath)) {
                File path = new File(strPath);
                path.delete();
            }
        }
    }

    /**
     * Deletes depth-first: files and subdirectories go before the directory itself, because a
     * directory must be empty before it can be deleted. A plain file has no listing and is removed
     * by the final delete.
     */
    public final static void removeDir(final String strPath) {
        if (strPath != null) {
            if (FileExists(strPath)) {
                File path = new File(strPath);
                File[] files = null;
                if (path != null) {
                    files = path.listFiles();
                }

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            files[i].delete();
                        } else {
                            removeDir(files[i].getAbsolutePath());
                        }
                    }
                }
                path.delete();
            }
        }
    }

    public final static long getFileSize(final String strPath) {
        long lSize = 0;

        if (strPath != null) {
            File f = new File(strPath);
            if (f != null) {
                // File.length gives 0 for a missing file, so absent, empty and null paths all
                // report 0.
                lSize = f.length();
            }
        }

        return lSize;
    }

    /**
     * Copies the whole source in one channel transfer and returns false on any exception. Channels
     * are closed before their streams, and a failure while closing also makes the result false.
     */
    public final static boolean copyFile(final String strSrcPath, final String strDestPath){
        boolean bRet = true;

        if (strSrcPath == null || strDestPath == null) {
            return false;
        }

        FileInputStream 	inputStream 	= null;
        FileOutputStream 	outputStream 	= null;

        FileChannel fcin = null;
        FileChannel fcout = null;

        try {
            File srcFile = new File(strSrcPath);
            inputStream 	= new FileInputStream(srcFile);
            // Opening the output stream creates the destination or truncates an existing file.
            outputStream 	= new FileOutputStream(strDestPath);

            fcin =  inputStream.getChannel();
            fcout = outputStream.getChannel();

            // do the file copy
            long size = fcin.size();
            fcin.transferTo(0, size, fcout);
        } catch (Exception e) {
            bRet = false;
            DebugLog.elog(e.toString());
        } finally {
            try {
                if (fcout != null)
                    fcout.close();

                if (fcin != null)
                    fcin.close();

                if (outputStream != null)
                    outputStream.close();

                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                bRet = false;
                DebugLog.elog(e.toString());
            }
        }

        return bRet;
    }

    /**
     * Lists the names under an asset folder; an IOException is logged and gives null.
     */
    public final static String[] getAssetsFileList(final Context context, final String strPath) {
        String[] strFiles = null;

        AssetManager assetManager = context.getResources().getAssets();
        if (assetManager != null) {
            try {
                strFiles = assetManager.list(strPath);
            } catch (IOException e) {
                DebugLog.elog(e.toString());
            }
        }
        return strFiles;
    }

    /**
     * Copies one asset to a file path. With the flag set, copying is skipped when the
     * destination's available() count equals the asset's, so a same-sized file already there is
     * kept; a destination that cannot be opened counts as size 0.
     */
    public static boolean copyAssertToSdcard(final Context context, final String strFileSrc, final String strFileDest, final boolean bDontCopyIfExistsAndSameSize) {
        InputStream is;
        int nDestFileSize = 0;

        AssetManager assetManager = context.getResources().getAssets();
        if (assetManager != null) {
            try {
                is = assetManager.open(strFileSrc);
                if (is == null) {
                    return false;
                }

                // available() is taken as the asset's full size and sizes the buffer below.
                int nSrcFileSize = is.available();

                if (bDontCopyIfExistsAndSameSize) {
                    try {
                        File readFile = new File(strFileDest);
                        InputStream tmpStream = new FileInputStream(readFile);
                        if (tmpStream != null) {
                            nDestFileSize = tmpStream.available();
                            tmpStream.close();
                        } else {
                            return false;
                        }
                    } catch (IOException e) {
                        nDestFileSize = 0;
                    }
                }

                if (bDontCopyIfExistsAndSameSize && (nSrcFileSize == nDestFileSize)) {
                    return true;
                } else {
                    // The buffer is filled by a single read call, then the asset stream is closed.
                    byte[] buffer=new byte[nSrcFileSize];
                    try {
                        is.read(buffer);
                        is.close();
                    } catch (IOException e) {
                        return false;
                    }
                    File writeFile = new File(strFileDest);
                    try {
                        // createNewFile leaves an existing file in place, and the output stream
                        // below truncates it before writing.
                        writeFile.createNewFile();
                    } catch (IOException e) {
                        DebugLog.elog("error creating file " + strFileDest);
                        DebugLog.elog(e.toString());
                        return false;
                    }

                    try {
                        OutputStream os = new FileOutputStream(writeFile);
                        os.write(buffer);
                        os.flush();
                        os.close();
                    } catch (FileNotFoundException e) {
                        DebugLog.elog(e.toString());
                        return false;
                    } catch (IOException e) {
                        DebugLog.elog(e.toString());
                        return false;
                    }

                    return true;
                }
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Reads mount lines from the storage daemon table, takes the third whitespace-separated field
     * as the mount point and stops at the first one that differs from the default external storage
     * path; otherwise the last field read remains.
     */
    public static String findSDcardPath() {

        String strRet = null;
        File file = new File("/system/etc/vold.fstab");
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(file);
        } catch (java.io.FileNotFoundException e) {
            DebugLog.ilog("findSDcardPath() " + e.toString());
        }

        if (fr != null) {
            try {
                br = new BufferedReader(fr);
                for (String s = br.readLine(); s != null;
                     s = br.readLine()) {
                    // Only lines starting with "dev_mount" are considered; all other lines are
                    // skipped.
                    if (s.startsWith("dev_mount")) {
                        String[] tmp = s.split("\\s");
                        strRet = tmp[2];
                        String strDefaultSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (!strDefaultSDPath.equals(strRet)) {
                            break; // 기본 마운트 위치와 다른 경우 Break.
                        }
                    }
                }

            } catch (java.io.IOException e) {
                DebugLog.ilog("findSDcardPath() " + e.toString());
            } finally {
                try {
                    if (fr != null)
                        fr.close();
                    if (br != null)
                        br.close();
                } catch (java.io.IOException e) {
                    DebugLog.ilog("findSDcardPath() " + e.toString());
                }
            }
        }

        // 찾은 SD카드 위치에 디렉토리 생성 권한 확인
        try {
            // The candidate must be a directory in which a test subdirectory can be created;
            // otherwise "/mnt/sdcard" is returned. When no candidate was found, new File(null)
            // throws and the catch also falls back to "/mnt/sdcard".
            File fileCheck = new File(strRet);
            if (!fileCheck.isDirectory()) {
                strRet = "/mnt/sdcard";
            } else {
                // The test directory is created and then removed again, so a successful check
                // leaves nothing behind.
                String strTestPath = strRet + "/YouFrameTest/";
                CreateDirectory(strTestPath);
                File fileCheck2 = new File(strTestPath);
                if (!fileCheck2.isDirectory()) {
                    strRet = "/mnt/sdcard";
                } else {
                    // 필요없으니 제거.
                    removeDir(strTestPath);
                }
            }
        } catch (Exception e) {
            strRet = "/mnt/sdcard";
        }

        return strRet;
    }

    /**
     * Returns the first mount point that lies under, but is not, the default external storage
     * path; null when none matches or /proc/mounts cannot be read.
     */
    public static String getMicroSDCardDirectory() {
        FileInputStream readFile = null;
        InputStreamReader inStream = null;
        BufferedReader buffReader = null;
        String strToken[] = null;
        String strReturn = null;
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            readFile = new FileInputStream("/proc/mounts");
            inStream = new InputStreamReader(readFile);//버퍼에 String으로 읽은다.
            buffReader = new BufferedReader(inStream);
            String strLine = "";

            while ((strLine = buffReader.readLine()) != null) {
                // Splitting on spaces and commas makes field 0 the device, field 1 the mount point
                // and field 3 the first mount option.
                strToken = strLine.split(" |,");
                // Accepts only vold block devices mounted read-write whose mount point contains
                // the external storage path; the checks below drop that path itself and asec
                // mounts.
                if (strToken[0].contains("/dev/block/vold") && strToken[1].contains(externalPath) && strToken[3].equals("rw")) {
                    if (!strToken[1].equals(externalPath)) {
                        if (!strToken[1].contains("asec")) {
                            strReturn = strToken[1];
                            break;
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            DebugLog.elog("getAddtionalExternalStoragePath : " + e.toString());
        } catch (IOException e) {
            DebugLog.elog("getAddtionalExternalStoragePath : " + e.toString());
        } finally {
            try {
                if (buffReader != null) {
                    buffReader.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (readFile != null) {
                    readFile.close();
                }
            } catch (IOException e) {

            }
        }

        return strReturn;
    }

    public final static void CreateNoMediaFile(final String strPath) {
        // The name is appended without a separator, so strPath has to end with a slash; the shell
        // command is started without waiting for it to finish.
        String path = "touch " + strPath + ".nomedia";
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(path);
        } catch (IOException e) {
            DebugLog.elog(e.toString());

            // Runs only when the process cannot be started; mkdir makes .nomedia as a directory.
            File nomediafile = new File(strPath + "/.nomedia");
            if (!nomediafile.exists()) {
                nomediafile.mkdir();
            }

        }
    }


    /**
     * Big-endian: the first byte is the most significant, so {0x01, 0x02} gives 258 and {0xFF}
     * gives 255; arrays of length 0 or longer than 4 give 0.
     */
    public final static int byteArrayToInt(final byte b[]) {
        int newValue = 0x00;
        switch (b.length) {
            case 1 :
                newValue |= (b[0] & 0xFF);
                break;
            case 2 :
                newValue |= ((b[0] << 8) & 0xFF00);
                newValue |= (b[1] & 0xFF);
                break;
            case 3 :
                newValue |= ((b[0] << 16) & 0xFF0000);
                newValue |= ((b[1] << 8) & 0xFF00);
                newValue |= (b[2] & 0xFF);
                break;
            case 4 :
                newValue |= ((b[0] << 24) & 0xFF000000);
                newValue |= ((b[1] << 16) & 0xFF0000);
                newValue |= ((b[2] << 8) & 0xFF00);
                newValue |= (b[3] & 0xFF);
                break;
            default :
                break;
        }
        return newValue;
    }

    public final static byte[] intToByteArray(final int integer) {
        // A new ByteBuffer is already big-endian, so 258 becomes {0, 0, 1, 2}; the order call
        // after putInt does not change bytes already written.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.putInt(integer);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.array();
    }

    public final static byte[] shortToByteArray(final short s) {
        // Same layout for two bytes: 258 becomes {1, 2}.
        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.putShort(s);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.array();
    }

    public final static byte[] getbytes(final byte[] src, final int offset, final int length) {
        byte[] dest = new byte[length];
        // arraycopy throws when offset plus length runs past the end of src.
        System.arraycopy(src, offset, dest, 0, length);
        return dest;
    }

    /**
     * Sizes the array from file.length() cast to int and keeps reading until it is full or the
     * stream ends; ending early throws IOException.
     */
    public static byte[] getBytesFromFile(final File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Every write goes straight into buf at its current position and advances it; writing past the
     * limit throws the buffer's overflow exception.
     */
    public static OutputStream ByteBufferToOutputStream(final ByteBuffer buf) {
        return new OutputStream() {

            @Override
            public synchronized void write(final int b) throws IOException {
                buf.put((byte)b);
            }

            @Override
            public synchronized void write(final byte[] bytes, final int off, final int len) throws IOException {
                buf.put(bytes, off, len);
            }
        };
    }

    public static InputStream ByteBufferToInputStream(final ByteBuffer buf) {
        InputStream stream =  null;

        // On API 24 and later the remaining bytes are copied out of a duplicate, so buf's own
        // position is left where it was; a copy failure is printed and gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && buf != null) {
            try {
                byte[] rtnBytes = new byte[buf.remaining()];
                buf.duplicate().get(rtnBytes);
                stream = new ByteArrayInputStream(rtnBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 24 the stream reads buf directly, so every read moves buf's position
            // forward.
            stream = new InputStream() {

                @Override
                public synchronized int read() throws IOException {
                    if (!buf.hasRemaining()) {
                        return -1;
                    }
                    // Masking with 0xFF returns bytes as 0 to 255, keeping -1 free to mean end of
                    // data.
                    return buf.get() & 0xFF;
                }

                @Override
                public synchronized int read(final byte[] bytes, final int off, final int len) throws IOException {
                    // A zero-length request returns 0 even at the end; otherwise an exhausted
                    // buffer gives -1 and at most the remaining bytes are copied.
                    if (len > 0 && !buf.hasRemaining()) {
                        return -1;
                    }
                    int min = Math.min(len, buf.remaining());
                    buf.get(bytes, off, min);
                    return min;
                }
            };
        }

        return stream;
    }



    /**
     * Asks for at most nMaxNum tasks and logs each top activity's class name before returning the
     * list.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTaskList(Context context, final int nMaxNum) {

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(nMaxNum);
        for (int i = 0 ; i< taskInfo.size(); i++)
        {
            DebugLog.log("Activity : " + taskInfo.get(i).topActivity.getClassName());
        }
        return taskInfo;
    }

    public static boolean isRunningTask(Context context, final int nMaxNum, final String strTaskName) {

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(nMaxNum);
        for (int i = 0 ; i< taskInfo.size(); i++)
        {
            // Matches only when a task's top activity has exactly strTaskName as its full class
            // name.
            if (taskInfo.get(i).topActivity.getClassName().compareTo(strTaskName) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for at most nMaxNum running services, logs each class name and returns the list as
     * received.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningServiceList(Context context, final int nMaxNum) {

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procInfos = am.getRunningServices(nMaxNum);
        for (int i = 0 ; i< procInfos.size(); i++)
        {
            DebugLog.log("Service " + procInfos.get(i).service.getClassName());
            procInfos.get(i).service.getClassName().equals("com.androes.test.TestService");
        }
        return procInfos;
    }

    /**
     * Walks the view tree depth-first, clearing backgrounds and image drawables and detaching
     * children so the tree stops referring to its drawables.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) return;

        root.setBackgroundDrawable(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++)
                recursiveRecycle(group.getChildAt(i));

            // AdapterView rejects removeAllViews with an exception, so its children are left
            // attached.
            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }

        if (root instanceof ImageView)
            ((ImageView)root).setImageDrawable(null);
    }

    public static void writeSPPlayingPlayListID(final Context context, final String strID) {
        String prefsKey = "YouFrameSharedPreferences";
        // These helpers share one private preferences file; unset values read back as null for the
        // ID, 0 for the sequence and false for the template flag.
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = youframeSharedPreferences.edit();
        editor.putString("Playing_PlayList_ID", strID);
        editor.commit();
    }

    public static String readSPPlayingPlayListID (final Context context) {
        String prefsKey = "YouFrameSharedPreferences";
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return youframeSharedPreferences.getString("Playing_PlayList_ID", null);
    }

    public static void writeSPPlayingPlayListSequence(final Context context, final int nSeq) {
        String prefsKey = "YouFrameSharedPreferences";
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = youframeSharedPreferences.edit();
        editor.putInt("Playing_PlayList_Sequence", nSeq);
        editor.commit();
    }

    public static int readSPPlayingPlayListSequence(final Context context) {
        String prefsKey = "YouFrameSharedPreferences";
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return youframeSharedPreferences.getInt("Playing_PlayList_Sequence", 0);
    }

    public static void writeSPMakingTemplateScreen(final Context context, final boolean bFlag) {
        String prefsKey = "YouFrameSharedPreferences";
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = youframeSharedPreferences.edit();
        editor.putBoolean("Making_Template_Screen", bFlag);
        editor.commit();
    }

    public static boolean readSPMakingTemplateScreen(final Context context) {
        String prefsKey = "YouFrameSharedPreferences";
        SharedPreferences youframeSharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return youframeSharedPreferences.getBoolean("Making_Template_Screen", false);
    }

    /**
     * Repeatedly asks the paint how many characters fit in breakWidth, moves that many onto a new
     * line and continues with the rest, then drops the last newline. If not even one character
     * fits, the remaining text is left out; empty input gives "".
     */
    public static String breakText(Paint textPaint, String strText, int breakWidth) {
        StringBuilder sb = new StringBuilder();

        int endValue = 0;
        do {
            endValue = textPaint.breakText(strText, true, breakWidth, null);

            if (endValue > 0) {
                sb.append(strText.substring(0,endValue)).append("\n");
                strText = strText.substring(endValue);
            }
        } while (endValue > 0);

        return sb.length() > 0 ? sb.toString().substring(0,sb.length()-1) : "";
    }

    /**
     * Same wrapping as the String version, applied to a string resource.
     */
    public static String breakText(Paint textPaint, Context context, int id, int breakWidth) {
        Resources res = context.getResources();
        String strText = res.getString(id);
        StringBuilder sb = new StringBuilder();

        int endValue = 0;
        do {
            endValue = textPaint.breakText(strText, true, breakWidth, null);

            if (endValue > 0) {
                sb.append(strText.substring(0,endValue)).append("\n");
                strText = strText.substring(endValue);
            }
        } while (endValue > 0);

        return sb.length() > 0 ? sb.toString().substring(0,sb.length()-1) : "";
    }

    /**
     * Wraps each newline-separated paragraph on its own, trimming every line; lines end with "\n",
     * or with " \n" when bRightAlignItalic is set so right-aligned italic text keeps a trailing
     * space. Text without a newline is wrapped as one paragraph.
     */
    public static String breakText2(Paint textPaint, String strText, int breakWidth, boolean bRightAlignItalic) {
        String strBreakText = strText;
        StringBuilder sb = new StringBuilder();

        int endValue = 0;

        int nReturnIndex = strText.indexOf("\n");
        if (nReturnIndex >= 0) {
            do {
                String strTemp = " ";
                // An empty paragraph becomes a single space, which trims to an empty line, so
                // "a\n\nb" keeps its blank line.
                if (nReturnIndex == 0) {
                    strTemp = " ";
                } else {
                    strTemp = strBreakText.substring(0, nReturnIndex);
                }
                DebugLog.log(strTemp);
                do {
                    endValue = textPaint.breakText(strTemp, true, breakWidth, null);

                    if (endValue > 0) {
                        String strTemp2 = strTemp.substring(0,endValue);
                        if (bRightAlignItalic) {
                            sb.append(strTemp2.trim()).append(" \n");
                        } else {
                            sb.append(strTemp2.trim()).append("\n");
                        }
                        strTemp = strTemp.substring(endValue);
                    }
                } while (endValue > 0);

                // Drops the processed paragraph and its newline before looking for the next
                // newline.
                strBreakText = strBreakText.substring(nReturnIndex+1);
                nReturnIndex = strBreakText.indexOf("\n");
            } while(nReturnIndex >= 0);
            // Text after the last newline is wrapped here; a trailing newline leaves nothing to
            // wrap.
            if (strBreakText.compareTo("") != 0) {
                String strTemp = strBreakText;
                DebugLog.log(strTemp);
                do {
                    endValue = textPaint.breakText(strTemp, true, breakWidth, null);

                    if (endValue > 0) {
                        String strTemp2 = strTemp.substring(0,endValue);
                        if (bRightAlignItalic) {
                            sb.append(strTemp2.trim()).append(" \n");
                        } else {
                            sb.append(strTemp2.trim()).append("\n");
                        }
                        strTemp = strTemp.substring(endValue);
                    }
                } while (endValue > 0);
            }
        } else {
            do {
                endValue = textPaint.breakText(strText, true, breakWidth, null);

                if (endValue > 0) {
                    String strTemp = strText.substring(0,endValue);
                    if (bRightAlignItalic) {
                        sb.append(strTemp.trim()).append(" \n");
                    } else {
                        sb.append(strTemp.trim()).append("\n");
                    }
                    strText = strText.substring(endValue);
                }
            } while (endValue > 0);
        }

        String str = sb.toString();
        if (str != null && str.length() > 0) {
            // Removes only the final character, the last newline, so in right-align mode the space
            // before it stays.
            str = str.substring(0, sb.length()-1);
        }
        return str;
    }

    public static String makeXmlString(final String title) {

        if (title == null) {
            return null;
        } else {
            String working = title;
            // "&" is escaped first so the ampersands added by the later replacements are not
            // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
            working = working.replaceAll("&","&amp;");
            working = working.replaceAll("<", "&lt;");
            working = working.replaceAll(">", "&gt;");
            working = working.replaceAll("\"", "&quot;");
            working = working.replaceAll("'", "&#39;");
            return working;
        }
    }

    public static String convertXmlString(final String title) {
        if (title == null) {
            return null;
        } else {
            String working = title;
            // Reverses makeXmlString and also turns "&#96;" into an apostrophe; "&amp;" is decoded
            // before the other entities.
            working = working.replaceAll("&#96;", "'");
            working = working.replaceAll("&amp;","&");
            working = working.replaceAll("&lt;", "<");
            working = working.replaceAll("&gt;", ">");
            working = working.replaceAll("&quot;", "\"");
            working = working.replaceAll("&#39;", "'");
            return working;
        }
    }

    public static void changeLocaleConfiguration(final Context context, final int langcode) {
        // Any code other than the two matched below selects English.
        String languageToLoad = "en";

        if (langcode == 1042)           // Korean LCID
            languageToLoad = "ko";
        else if (langcode == 1041)      // Japanese LCID
            languageToLoad = "ja";

        Locale locale = new Locale(languageToLoad);
        // The locale becomes the JVM default and is also pushed into this context's resource
        // configuration.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws a white thumbnail with two centred sample lines in the given font, laid out on a
     * 187-pixel-high design scaled to thumbH; a font that fails to load falls back to the paint's
     * default typeface.
     */
    public static Bitmap makeFontThumbnailBitmap(final Context context, final String fileName, final String fontPath, final int thumbW, final int thumbH) {
        Bitmap bmpCapture = null;
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            DebugLog.elog(e.toString() + " " + fileName);
        }

        try {
            bmpCapture = Bitmap.createBitmap(thumbW, thumbH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpCapture);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            canvas.drawRGB(255,255,255);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }

            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size is 32/187 of the height, so a 187-pixel thumbnail uses size 32.
            paint.setTextSize(thumbH*32f/187f);

            String text;
            Rect bounds;
            text = "Hello 123";
            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // The baseline is the line box top (20/187 of the height) plus half the box height
            // (73/187) plus half the text height; for thumbH 187 that is 20 + 36 + half the
            // measured height, integer division dropping the half pixel.
            canvas.drawText(text, thumbW/2+0, thumbH*20/187+thumbH*73/187/2+(bounds.bottom - bounds.top)/2, paint);

            paint.setTextSize(thumbH*32f/187f);
            text = context.getString(R.string.test_hello) + " 123";
            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // The second box starts at 93/187, directly below the first since 20 + 73 = 93, and
            // shows a localised string followed by " 123".
            canvas.drawText(text, thumbW/2+0, thumbH*93/187+thumbH*73/187/2+(bounds.bottom - bounds.top)/2, paint);

        } catch (Exception e) {
            DebugLog.elog(e.toString() + " " + fileName);
            bmpCapture.recycle();
            bmpCapture = null;
        }

        return bmpCapture;
    }

    /**
     * Null gives LEFT | CENTER_VERTICAL; otherwise matching words are ORed together, unknown words
     * add nothing, and a string with none recognised gives 0.
     */
    public static int getGravity(String strAlign) {
        int nGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        if (strAlign == null) {
            nGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            nGravity = 0;
            // Each of '[', '|' and ']' is a separator, so "left|center_vertical" yields LEFT |
            // CENTER_VERTICAL; tokens are trimmed before matching.
            StringTokenizer st = new StringTokenizer(strAlign, "[|]");
            String[] strTokenAlign = new String[st.countTokens()];
            int stCount = 0;
            while (st.hasMoreTokens()) {
                strTokenAlign[stCount] = st.nextToken().trim();
                if (strTokenAlign[stCount].compareTo("top") == 0) {
                    nGravity |= Gravity.TOP;
                } else if (strTokenAlign[stCount].compareTo("bottom") == 0) {
                    nGravity |= Gravity.BOTTOM;
                } else if (strTokenAlign[stCount].compareTo("left") == 0) {
                    nGravity |= Gravity.LEFT;
                } else if (strTokenAlign[stCount].compareTo("right") == 0) {
                    nGravity |= Gravity.RIGHT;
                } else if (strTokenAlign[stCount].compareTo("center_vertical") == 0) {
                    nGravity |= Gravity.CENTER_VERTICAL;
                } else if (strTokenAlign[stCount].compareTo("center_horizontal") == 0) {
                    nGravity |= Gravity.CENTER_HORIZONTAL;
                } else if (strTokenAlign[stCount].compareTo("center") == 0) {
                    nGravity |= Gravity.CENTER;
                }
                ++stCount;
            }
        }

        return nGravity;
    }

    /**
     * Parses through Color.parseColor; null or unparseable text gives opaque white.
     */
    public static int colorTextToInt(String colorText) {
        int color = 0xFFFFFFFF;

        if (colorText != null) {
            try {
                color = Color.parseColor(colorText);
            } catch (Exception e) {
                DebugLog.elog(e.toString());
                color = 0xFFFFFFFF;
            }
        }
        return color;
    }

    /**
     * Adds a width x height container to the frame with a left spacer of width left and a vertical
     * column filling the rest, topped by a spacer of height top. Views the caller adds to the
     * returned column therefore start left pixels across and top pixels down; -1 is the
     * MATCH_PARENT value.
     */
    public static LinearLayout getPaddedLayout (Context context, FrameLayout fLaylout, int width, int height, int left, int top) {

        if (fLaylout == null)
            return null;

        LinearLayout loDummy = new LinearLayout(context);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width,height);
        fLaylout.addView(loDummy,param);

        LinearLayout loDummyL = new LinearLayout(context);
        FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(left,-1);
        loDummy.addView(loDummyL,param1);

        LinearLayout loDummyR = new LinearLayout(context);
        FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(-1,-1);
        loDummy.addView(loDummyR,param2);
        loDummyR.setOrientation(LinearLayout.VERTICAL);

        LinearLayout loDummyRT = new LinearLayout(context);
        FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(-1,top);
        loDummyR.addView(loDummyRT,param3);

        return loDummyR;
    }

    public static String getFolderFromPath(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            int idx = filepath2.lastIndexOf("/");
            if (idx != -1 && filepath2.length() > idx) {
                // Keeps everything up to and including the last slash: "/sd/a/b.jpg" gives
                // "/sd/a/"; a path without a slash comes back unchanged.
                filepath2 = filepath2.substring(0,idx+1);
            }
        }
        return filepath2;
    }

    public static String getFilenameFromPath(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            int idx = filepath2.lastIndexOf("/");
            if (idx != -1 && filepath2.length() > idx) {
                // "/sd/a/b.jpg" gives "b.jpg"; without a slash the input is returned as is.
                filepath2 = filepath2.substring(idx+1);
            }
        }
        return filepath2;
    }

    public static String getFolderNameFromPath(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            int idx = filepath2.lastIndexOf("/");
            if (idx != -1 && filepath2.length() > idx) {
                // Yields the immediate parent folder's name: "/sd/a/b.jpg" gives "a", and "/b.jpg"
                // gives an empty string.
                filepath2 = filepath2.substring(0, idx);
                idx = filepath2.lastIndexOf("/");
                if (idx != -1 && filepath2.length() > idx) {
                    filepath2 = filepath2.substring(idx+1);
                }
            }
        }
        return filepath2;
    }

    public static String getFileTitle(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            int idx = filepath2.lastIndexOf("/");
            // Unlike getFileTitleFromPath, the extension is removed even when there is no slash:
            // "b.jpg" gives "b".
            if (idx != -1 && idx < filepath2.length()) {
                filepath2 = filepath2.substring(idx+1);
            }
            idx = filepath2.lastIndexOf(".");
            if (idx != -1) {
                filepath2 = filepath2.substring(0, idx);
            }
        }
        return filepath2;
    }

    /**
     * Any failure, including null, which parseInt reports as NumberFormatException, returns 0, so
     * "0" and "abc" give the same result.
     */
    public static int getSafeInteger(final String value) {
        int nValue = 0;
        try {
            nValue = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            nValue = 0;
        } catch (Exception e) {
            nValue = 0;
        }
        return nValue;
    }

    /**
     * Same rule for long values: unparseable text or null gives 0.
     */
    public static long getSafeLong(final String value) {
        long nValue = 0;
        try {
            nValue = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            nValue = 0;
        } catch (Exception e) {
            nValue = 0;
        }
        return nValue;
    }

    /**
     * Float.parseFloat rejects null with a NullPointerException, which the general catch turns
     * into 0.
     */
    public static float getSafeFloat(final String value) {
        float fValue = 0;
        try {
            fValue = Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            fValue = 0;
        } catch (Exception e) {
            fValue = 0;
        }
        return fValue;
    }

    /**
     * Expects exactly eight characters laid out as "HH:MM:SS" and returns seconds: "01:02:03"
     * gives 3600 + 120 + 3 = 3723. The separator characters are not checked; null or any other
     * length gives 0.
     */
    public static int getDurationFromInfo(final String info) {
        if (info == null || info.length() != 8)
            return 0;

        return getSafeInteger(info.substring(0, 2))*3600 + getSafeInteger(info.substring(3, 5))*60 + getSafeInteger(info.substring(6));
    }

    public static boolean isSlideIncludeVideo(final int type) {
        // True for the listed ranges and for any type whose last two decimal digits are 12 to 28,
        // so 115 and 1020 both qualify.
        return (   (type >= 50    && type <= 54)
                || (type >= 61    && type <= 63)
                || (type >= 50301 && type <= 50305)
                || (type >= 71    && type <= 75)
                || (type >= 91    && type <= 95)
                || (type == 10501)
                || (type >= 105   && type <= 110)
                || ((type % 100) >=12 && (type % 100) <= 28)
        ) ? true : false;
    }

    /**
     * Sends customerCode and sqlQuery as a form-encoded POST to a server address built from the
     * URL-encoded customer code. True only when the request completes, the streams close cleanly
     * and the status is 200; empty arguments return false, while a malformed address throws
     * IllegalArgumentException.
     */
    public static boolean updateCloudSqlViaAppEngine(final String customerCode, final String sqlQuery) {
        if (customerCode == null || customerCode.length() == 0)
            return false;

        if (sqlQuery == null || sqlQuery.length() == 0)
            return false;

        Map<String,String> params = new HashMap<String,String>();
        params.put("custid", customerCode);
        params.put("sql", sqlQuery);

        boolean bRet = false;
        final String serviceName = "RunQuery";
        final String serverUrl = "https://cloud-db-" + Uri.encode(customerCode) + ".example/server/" + serviceName;

        URL url;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + serverUrl);
        }

        int status = 0;
        StringBuilder bodyBuilder = new StringBuilder();

        // HashMap order is unspecified, so the two fields may come in either order; each value is
        // URL-encoded as UTF-8 and the pairs are joined with '&'.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            String value;
            try {
                value = URLEncoder.encode(param.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                value = param.getValue();
            }
            bodyBuilder.append(param.getKey()).append('=').append(value);
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        // After URL encoding the body is plain ASCII, so the platform default charset leaves its
        // bytes unchanged.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        OutputStream out = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The announced length must match bytes exactly, since the body is streamed without
            // being buffered.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // Above API 13 the connection is asked to close after the response instead of being
            // kept for reuse.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }
            out = conn.getOutputStream();
            out.write(bytes);

            // Reading the response code completes the exchange; bRet is set here and lowered again
            // in finally for any status other than 200.
            status = conn.getResponseCode();
            bRet = true;
        } catch (IOException e) {
            DebugLog.elog("postToAppEngine.. Failed 111 " + e.toString() + ", " + body);
        } catch (Exception e) {
            DebugLog.elog("postToAppEngine.. Failed 222 " + e.toString() + ", " + body);
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DebugLog.elog("postToAppEngine.. Failed 333 " + e.toString() + ", " + body);
                bRet = false;
            }

            if (bRet) {
                if (status != 200) {
                    DebugLog.elog("postToAppEngine.. Failed 444 Post failed with error code " + status + ", " + body);
                    bRet = false;
                }
            }
        }

        return bRet;
    }

    /**
     * The mounted broadcast is sent only below KitKat; on newer releases nothing is sent and false
     * is returned, which addToMediaScanData takes as the cue to scan files itself.
     */
    public static boolean sendMediaScanBroadcast (final Context context, final String mountedPath) {
        boolean bSucceed = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+mountedPath)));
                bSucceed = true;
            } catch (Exception e) {
                DebugLog.elog("Failed to sendMediaScanBroadcast");
            }
        }
        return bSucceed;
    }

    public static void scanMedia(final Context context, final ArrayList<String> arPath, final String mime) {
        // Connects a scanner and, once connected, queues each path in arPath that exists; the
        // callbacks reach the connection through the shared msc field.
        msc = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                try {
                    // Disconnects the shared connection as soon as a scan completes.
                    msc.disconnect();
                } catch (Exception e) {
                    DebugLog.elog("scanMedia.onScanCompleted()" + e.toString());
                }
            }

            @Override
            public void onMediaScannerConnected() {
                try {
                    for (int i = 0; i < arPath.size(); i++) {
                        String path = arPath.get(i);
                        if (path != null) {
                            if (YouFrameUtils.FileExists(path)) {
                                File file = new File(path);
                                msc.scanFile(file.getAbsolutePath(), null);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.elog("scanMedia.onMediaScannerConnected()" + e.toString());
                }
            }
        });
        // Scanning starts only after the connection is established, in onMediaScannerConnected.
        msc.connect();
    }

    /**
     * Returns true only when the broadcast went out; other file types return false without
     * scanning, and a scan started here still returns false.
     */
    public static boolean addToMediaScanData(final Context context, final String mountedPath, final ArrayList<String> arPathAdd, final int fileType) {
        boolean bSucceed = false;

        if (!sendMediaScanBroadcast(context, mountedPath)) {
            String baseFolder = null;
            if (fileType == 1) {
                baseFolder = mountedPath + "/Pictures/";
            }  else if (fileType == 2) {
                baseFolder = mountedPath + "/Video/";
            } else {
                return bSucceed;
            }

            // Rebuilds each path from its file name under mountedPath plus "/Pictures/" for type 1
            // or "/Video/" for type 2: "/x/y/a.jpg" with type 1 becomes mountedPath +
            // "/Pictures/a.jpg"; paths without a slash are skipped.
            ArrayList<String> arPath = new ArrayList<>();
            for (int i = 0; i < arPathAdd.size(); i++) {
                String path = arPathAdd.get(i);
                if (path != null) {
                    int idx = path.lastIndexOf("/");
                    if (idx != -1) {
                        arPath.add(baseFolder + path.substring(idx + 1));
                    }
                }
            }

            try {
                YouFrameUtils.scanMedia(context, arPath, null);
            } catch (Exception e) {
                DebugLog.elog("scanMedia()" + e.toString());
            }
        } else {
            bSucceed = true;
        }
        return bSucceed;
    }

    public static boolean rescanMediaScanData(final Context context, final String mountedPath) {
        boolean bSucceed = false;

        // Re-broadcasts only below KitKat; on newer releases false is returned without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bSucceed = sendMediaScanBroadcast(context, mountedPath);
        }
        return bSucceed;
    }

    /*
	변경 전의 실제 방향으로 FIX
*/
    public static int getRealRotation(final int rotation, final Configuration config) {
        // When the rotation's parity disagrees with the reported orientation (0 or 2 in landscape,
        // 1 or 3 in portrait), the low bit is flipped and bit 1 kept, so 0 and 1 swap and 2 and 3
        // swap: rotation 0 in landscape returns 1. Matching combinations come back unchanged.
        if ((((rotation == 0 || rotation == 2) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == 1 || rotation == 3) && config.orientation == Configuration.ORIENTATION_PORTRAIT))) {
            return (rotation & 2) | (((rotation & 1) == 1) ? 0 : 1);
        } else {
            return rotation;
        }
    }

    public static boolean isEmpty(final String value) {
        if (value == null || value.isEmpty())
            return true;
        return false;
    }

    public static String getFileExtFromPath(final String filepath) {
        String filepath2 = filepath;
        if (filepath2 != null) {
            // Text after the last dot: "a/b.jpg" gives "jpg". With no dot the whole input is
            // returned, and a dot in a directory name is used when the file name has none.
            int idx = filepath2.lastIndexOf(".");
            if (idx != -1 && filepath2.length() > idx) {
                filepath2 = filepath2.substring(idx+1);
            }
        }
        return filepath2;
    }

    public static String getXmlTagValueString(final String xml, String tag)
    {
        if (isEmpty(xml) || isEmpty(tag))
            return null;

        // 찾는 Tag가 첫번째로 나온다고 가정하고 처리.
        String tmp = null;
        // Looks for "<tag>" exactly as written, so a tag with attributes is not found; the closing
        // tag is searched only after the opening one, and the text between is trimmed, so "<a> x
        // </a>" gives "x". Missing tags give null.
        int idx = xml.indexOf("<" + tag + ">");
        if (idx != -1) {
            String value = xml.substring(idx + tag.length() + 2);
            idx = value.indexOf("</" + tag + ">");
            if (idx != -1) {
                tmp = value.substring(0, idx).trim();
            }
        }

        return tmp;
    }

    /**
     * Turns the string into a URL; a malformed address is logged and gives false.
     */
    public static boolean downloadFile(final String imageUrl, String dst) {
        URL url;
        try {
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return false;
        }
        return downloadFile(url, dst);
    }

    /**
     * Fetches with a GET through the Apache client, buffers the whole body in memory, deletes any
     * existing file at dst and writes the body there. True only when the write finishes; the
     * response status is not examined.
     */
    public static boolean downloadFile(final URL url, String dst) {
        boolean bRet = false;
        HttpGet httpRequest = null;
        try {
            httpRequest = new HttpGet(url.toURI());
        } catch (URISyntaxException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return bRet;
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpclient.execute(httpRequest);
            if (response == null) {
                return bRet;
            }
        } catch (ClientProtocolException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return bRet;
        } catch (IOException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return bRet;
        }

        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufHttpEntity;
        try {
            bufHttpEntity = new BufferedHttpEntity(entity);
        } catch (IOException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return bRet;
        }

        File writeFile = new File(dst);
        // An existing file is deleted before creation, so a failure later leaves no old file
        // behind.
        if (writeFile.exists()) {
            writeFile.delete();
        }

        try {
            writeFile.createNewFile();
        } catch (IOException e) {
            DebugLog.elog("downloadFile() " + e.toString());
            return bRet;
        }

        try {
            OutputStream os = new FileOutputStream(writeFile);
            bufHttpEntity.writeTo(os);
            os.flush();
            os.close();
            bRet = true;
        } catch (FileNotFoundException e) {
            DebugLog.elog("downloadFile() " + e.toString());
        } catch (IOException e) {
            DebugLog.elog("downloadFile() " + e.toString());
        }

        return bRet;
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    public static void sleep(final long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            DebugLog.elog("sleep() " + e.toString());
        }
    }
}
