/*
 * Static helpers that list font files in a directory by extension, render a font's file name in
 * that font as a preview bitmap, save such a preview as PNG, and build display names and thumbnail
 * paths. The two rendering methods follow the same steps: take the text after the last slash, load
 * the typeface from the file, pick white or black paint, and use findActualFontSize to shrink the
 * text size until a line fits 50 pixels. After that, getTextWidth gives the horizontal placement
 * or the bitmap width. The path helpers map locale codes to folder names and create or remove
 * folders through YouFrameUtils. No mutable state is shared, so the methods can be called in any
 * order.
 */
package com.jallabex.youframeeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class YouFrameFontUtils {

	public static final String TAG = "YouFrameFontUtils";

	public static final String TTF_SUFFIX = ".ttf";
	public static final String OTF_SUFFIX = ".otf";
	public static final String TTC_SUFFIX = ".ttc";

	/**
	 * Gates the .ttc scan in getFontsList; as a compile-time true, both checks that read it pass.
	 */
	public static final boolean mbSupportAdditionalFont = true;

	/**
	 * Fallback bitmap size for createFontBitmap when it is given a zero width or height; the
	 * font-size constant is the target line height passed to findActualFontSize.
	 */
	public static final int DEFAULT_FONT_IMG_WIDTH = 700;
	public static final int DEFAULT_FONT_IMG_HEIGHT = 50;
	public static final int DEFAULT_FONT_IMG_FONT_SIZE = 50;

	/**
	 * Collects font file names from strPath, or from /system/fonts/ when it is null. The order is
	 * .otf, then .ttc, then .ttf, and the first two groups are scanned only when bOnlyTTF is
	 * false. Names keep their extension when bGetSuffix is true; otherwise the text from the last
	 * dot is cut, and that dot is always found because every filter accepts only names containing
	 * one.
	 */
	public static final ArrayList<String> getFontsList(boolean bOnlyTTF,
			boolean bGetSuffix, String strPath) {
		ArrayList<String> fontNames = new ArrayList<String>();

		File[] fontFileList = null;
		File temp = null;

		if (strPath == null) {
			temp = new File("/system/fonts/");

		} else {
			temp = new File(strPath);

		}

		if (!bOnlyTTF) {

			FilenameFilter otfFileNameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					int nIdx = -1;
					nIdx = filename.lastIndexOf(".");

					if (nIdx == -1)
						return false;

					else {
						// Compares the text from the last dot case-insensitively, so Foo.OTF is
						// accepted but foo.otf.bak is not.
						return filename.substring(nIdx).compareToIgnoreCase(
								OTF_SUFFIX) == 0;
					}
				}
			};

			if (temp != null) {
				fontFileList = temp.listFiles(otfFileNameFilter);
			}

			if (fontFileList != null && fontFileList.length != 0) {
				for (int i = 0; i < fontFileList.length; ++i) {
					File font = fontFileList[i];

					if (font == null)
						continue;

					String font_name = font.getName();
					if (font_name == null)
						continue;

					if (bGetSuffix) {
						fontNames.add(font_name);
					} else {
						int nIndex = font_name.lastIndexOf("."); // .otf
						fontNames.add(font_name.subSequence(0, nIndex)
								.toString());
					}
				}
			}

			FilenameFilter additionalFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					int nIdx = -1;
					String suffix = null;
					nIdx = filename.lastIndexOf(".");

					if (nIdx == -1)
						suffix = null;

					else {
						suffix = filename.substring(nIdx);
					}

					if (suffix != null && suffix.length() > 0) {

						if (mbSupportAdditionalFont
								&& suffix.compareToIgnoreCase(TTC_SUFFIX) == 0)
							return true;
					}
					return false;
				}
			};

			if (temp != null && mbSupportAdditionalFont) {
				fontFileList = temp.listFiles(additionalFilter);
			}

			if (fontFileList != null && fontFileList.length != 0) {
				for (int i = 0; i < fontFileList.length; ++i) {
					File font = fontFileList[i];

					if (font == null)
						continue;

					String font_name = font.getName();
					if (font_name == null)
						continue;

					if (bGetSuffix) {
						fontNames.add(font_name);
					} else {
						int nIndex = font_name.lastIndexOf("."); // .ttc
						fontNames.add(font_name.subSequence(0, nIndex)
								.toString());
					}
				}
			}
		}

		FilenameFilter ttfFileNameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				int nIdx = -1;
				nIdx = filename.lastIndexOf(".");

				if (nIdx == -1)
					return false;

				else {
					return filename.substring(nIdx).compareToIgnoreCase(
							TTF_SUFFIX) == 0;
				}
			}
		};

		if (temp != null) {
			fontFileList = temp.listFiles(ttfFileNameFilter);
		}

		// A missing, unreadable or empty directory returns whatever the .otf and .ttc passes
		// already collected.
		if (fontFileList == null || fontFileList.length == 0)
			return fontNames;

		for (int i = 0; i < fontFileList.length; ++i) {
			File font = fontFileList[i];

			if (font == null)
				continue;

			String font_name = font.getName();
			if (font_name == null)
				continue;

			if (bGetSuffix) {
				fontNames.add(font_name);
			} else {
				int nIndex = font_name.lastIndexOf("."); // .ttf
				fontNames.add(font_name.subSequence(0, nIndex).toString());
			}
		}

		return fontNames;
	}

	/**
	 * Draws the font's file name, including its extension (Foo.ttf from /system/fonts/Foo.ttf), in
	 * that font, centered on a width by height bitmap. Zero dimensions fall back to 700 by 50.
	 * nFontColorType 0 gives white text and any other value gives black.
	 */
	public static Bitmap createFontBitmap(String strFontPath, int nWidth,
			int nHeight, int nFontColorType) {

		String strFontName = strFontPath.subSequence(
				strFontPath.lastIndexOf("/") + 1, strFontPath.length())
				.toString();

		int width = nWidth;
		int height = nHeight;

		if (width == 0)
			width = DEFAULT_FONT_IMG_WIDTH;

		if (height == 0)
			height = DEFAULT_FONT_IMG_HEIGHT;

		Bitmap fontImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		if (fontImage == null)
			return null;

		Canvas canvas = new Canvas(fontImage);

		if (canvas == null)
			return fontImage;

		Typeface typeface = Typeface.createFromFile(strFontPath);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);

		if (nFontColorType == 0)
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);

		// Fits the text to a 50-pixel line regardless of the bitmap height, so taller bitmaps
		// leave margins above and below.
		paint.setTextSize(findActualFontSize(paint, DEFAULT_FONT_IMG_FONT_SIZE));

		// Centers on the summed glyph widths; startY places the baseline so the ascent-to-descent
		// box is centered, e.g. height 50, ascent -40, descent 10 gives 25 - (-15) = 40.
		final int startX = width / 2 - getTextWidth(strFontName, paint) / 2;
		final int startY = height / 2
				- (int) ((paint.ascent() + paint.descent()) / 2);

		canvas.drawText(strFontName, startX, startY, paint);

		return fontImage;
	}

	/**
	 * Variant whose bitmap width equals the measured text width and whose height is fixed at 50.
	 * Because the width depends on the text, the paint must be fully set up first, so the canvas
	 * starts empty and gets the bitmap afterwards.
	 */
	public static Bitmap createFontBitmap(String strFontPath,
			int nFontColorType) {
		String strFontName = strFontPath.subSequence(
				strFontPath.lastIndexOf("/") + 1, strFontPath.length())
				.toString();
		final int height = DEFAULT_FONT_IMG_HEIGHT;

		Bitmap fontImage = null;

		Canvas canvas = new Canvas();
		if (canvas == null)
			return null;

		Typeface typeface = Typeface.createFromFile(strFontPath);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);

		if (nFontColorType == 0)
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);

		paint.setTextSize(findActualFontSize(paint, DEFAULT_FONT_IMG_FONT_SIZE));

		// The bitmap is exactly as wide as the text, so the text starts at the left edge
		final int startX = getTextWidth(strFontName, paint) / 2 - getTextWidth(strFontName, paint) / 2;
		final int startY = height / 2
				- (int) ((paint.ascent() + paint.descent()) / 2);

		fontImage = Bitmap.createBitmap(getTextWidth(strFontName, paint), height,
				Bitmap.Config.ARGB_8888);

		if (fontImage != null)
			canvas.setBitmap(fontImage);

		canvas.drawText(strFontName, startX, startY, paint);

		return fontImage;
	}

	

	/**
	 * Renders with the sized createFontBitmap and writes a PNG to strSavePath + file name +
	 * ".png", so strSavePath needs its own trailing separator and Foo.ttf becomes Foo.ttf.png. A
	 * FileNotFoundException for the target is caught and no file is written; the bitmap is
	 * recycled because it is not returned.
	 */
	public static void createFontBitmaptoPNG(String strFontPath,
			String strSavePath, int nWidth, int nHeight, int nFontColorType) {
		FileOutputStream out;

		String strFontName = strFontPath.subSequence(
				strFontPath.lastIndexOf("/") + 1, strFontPath.length())
				.toString();

		Bitmap fontImage = null;

		try {
			out = new FileOutputStream(strSavePath + strFontName + ".png");
			fontImage = YouFrameFontUtils.createFontBitmap(strFontPath, nWidth,
					nHeight, nFontColorType);

			fontImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
		}

		if (fontImage != null) {
			fontImage.recycle();
			fontImage = null;
		}
		return;
	}

	/**
	 * Adds each character's advance width into an int, and the compound += truncates after every
	 * addition: widths 10.6 and 10.6 give 10, then 20, not 21.
	 */
	public static int getTextWidth(String text, Paint textPaint)
	{

        int count = text.length();
        float[] widths = new float[count];
        textPaint.getTextWidths(text, widths);
        int textWidth = 0;
        for (int i = 0; i < count; i++)
        {
            textWidth += widths[i];
        }
        return textWidth;
	}

	/**
	 * Starts at text size nHeight and lowers it by one until the rounded ascent plus descent is at
	 * most nHeight. It returns that size and leaves it set on pt. For example, if size 50 measures
	 * 58, then 49, 48 and so on are tried in turn. A non-positive nHeight skips the loop and is
	 * returned unchanged.
	 */
	public static int findActualFontSize(Paint pt, int nHeight) {
		int nCount = 0;
		float fActualFontSize = 0;

		while (nHeight > 0) {
			pt.setTextSize(nHeight - nCount);
			fActualFontSize = Math.abs(pt.ascent()) + pt.descent();
			if (nHeight >= Math.round(fActualFontSize))
				break;

			nCount++;
		}

		return (nHeight - nCount);
	}

	/**
	 * Runs the same search for a font loaded from strFontPath; if loading throws, the exception is
	 * ignored and the default typeface is measured instead. The color does not affect the result.
	 */
	public static int findActualFontSize(int nHeight, String strFontPath) {
		// 폰트 사이즈 최적화.

		Typeface typeface = null;

		try {
			typeface = Typeface.createFromFile(strFontPath);

		} catch (Exception e) {

		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (typeface != null)
			paint.setTypeface(typeface);

		paint.setColor(Color.WHITE);

		return YouFrameFontUtils.findActualFontSize(paint, nHeight);
	}
	
	/**
	 * A 15-character .ttf name starting with font_eng_ or font_kor_ becomes the matching base name
	 * plus its last underscore and the two characters after it, so font_kor_03.ttf gives
	 * baseNameKor + "_03". Other names just lose the text from their last dot, and a name with no
	 * dot is returned unchanged.
	 */
	public static String getFontDisplayName2(String fileName, String baseNameEng, String baseNameKor) {
		
		String updateName = fileName;
		
		// 한글 display name 을 주기 위한 처리
		if (updateName.length() == "font_kor_xx.ttf".length() && updateName.indexOf(".ttf") != -1) {
			if (updateName.indexOf("font_eng_") == 0) {
				int underbar = updateName.lastIndexOf("_");
				if (underbar != -1 && updateName.length() >= underbar + 3) {
					
					updateName = baseNameEng + updateName.substring(underbar, underbar + 3);
					return updateName;
				}
			} else if (updateName.indexOf("font_kor_") == 0) {
				int underbar = updateName.lastIndexOf("_");
				if (underbar != -1 && updateName.length() >= underbar + 3) {
					
					updateName = baseNameKor + updateName.substring(underbar, underbar + 3);
					return updateName;
				}
			}
		}

		// suffix 제거를 위한 처리
		int nIndex = updateName.lastIndexOf(".");
		if (nIndex != -1) {
			updateName = updateName.substring(0, nIndex);
		}
		return updateName;
	}
	
	/**
	 * Turns a numeric country code into a folder code through the chain below, with any unmatched
	 * value treated as eng, then delegates to the string variant.
	 */
	public static String getFontThumbnailPath(String fileName, int nCountry, String folder, boolean bViewer) {
		
		String local = "";
		if (nCountry == 1042) local = "kor";
		else if (nCountry == 2052) local = "zho";
		else if (nCountry == 1041) local = "jpn";
		else if (nCountry == 1054) local = "tha";
		else if (nCountry == 1034) local = "spa";
		else local = "eng";
		
		return getFontThumbnailPath(fileName, local, folder, bViewer);
	}
	
	/**
	 * Builds folder, then Download/ when bViewer is set, then the locale and "2", creating each
	 * folder that is missing. It returns that path plus "/" + fileName + ".png". Only kor, zho,
	 * jpn, tha and spa are kept, and any other locale becomes eng; folder must end with a
	 * separator because the parts are joined directly.
	 */
	public static String getFontThumbnailPath(String fileName, String local, String folder, boolean bViewer) {
		
		String currentFolder = folder;
		if (bViewer) {
			currentFolder += "Download/";
			if (YouFrameUtils.isDirectory(currentFolder) == false) {
				YouFrameUtils.CreateDirectory(currentFolder);
			}
		}
		String localFolder = "eng";
		if (local.equals("kor") || local.equals("zho")|| local.equals("jpn") || local.equals("tha")|| local.equals("spa")) {
			localFolder = local;
		}
		currentFolder += localFolder;
		// The folder name without the 2 is passed to YouFrameUtils.removeDir before the suffixed
		// one is used. With folder /x/ and kor, /x/kor is removed and /x/kor2/name.png is
		// returned.
		if (YouFrameUtils.isDirectory(currentFolder)) {
			YouFrameUtils.removeDir(currentFolder);
		}

		currentFolder += "2";
		if (YouFrameUtils.isDirectory(currentFolder) == false) {
			YouFrameUtils.CreateDirectory(currentFolder);
		}
		return currentFolder + "/" + fileName + ".png";
	}
}
