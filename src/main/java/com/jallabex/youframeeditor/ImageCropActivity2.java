/*
 * Shows an image behind a dimmed overlay with a fixed focus rectangle of the target aspect ratio,
 * lets the user pan and zoom it, then crops the framed region into a PNG of exactly TargetW by
 * TargetH and returns its path. onCreate sizes the focus rectangle, builds FocusView, decodes a
 * screen-sized copy into mImage and starts the intro zoom through mAniHandler. The select button
 * queues the busy dialog and then, through mSaveHandler, starts SaveThread. saveCroppedImage maps
 * the focus rectangle back to original-image pixels, draws from a fresh decode and optionally
 * applies an alpha mask. mBusyUiHandler then returns the result and finishes, or only dismisses
 * the dialog on failure.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.imageviewzoom.DecodeUtils;
import com.jallabex.youframeeditor.imageviewzoom.ImageViewTouch;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCropActivity2 extends Activity {
	public ImageCropActivity2() {
	}

	/**
	 * Screen-fitted decode shown in mImage; recycled in onDestroy.
	 */
	Bitmap mbmpSrc;

	private String msImgPath;
	private String msDstFolder;
	private String msCroppedImgPath;
	private String msAlphaMask;
	private String msdCardPath;

	private TransparentProgressDlg mBusyUiDlg;

	private int mnTargetW;
	private int mnTargetH;
	/**
	 * Original image size, swapped for 90 and 270 degree orientation so it matches what is
	 * displayed.
	 */
	private int mnImgWOri;
	private int mnImgHOri;
	/**
	 * Size of the screen-fitted decode; the fit-ratio checks compare the current scale against
	 * focus size divided by these.
	 */
	private int mnImgFitW;
	private int mnImgFitH;
	private int mnTitleH;
	private int mnScrW;
	private int mnScrH;
	/**
	 * 1 pins the minimum zoom to mDefaultRatio and makes the fit button return to that ratio
	 * whenever the image is centered.
	 */
	private int mnIsFullImage = 0;

	/**
	 * Focus rectangle in screen pixels, 90% of the limiting screen dimension, centered.
	 */
	private float mfFcsW;
	private float mfFcsH;
	private float mfFcsL;
	private float mfFcsT;

	private float mDensity = 1.0f;
	private float mDefaultRatio = 1.0f;
	/**
	 * Fitted-bitmap pixels per original pixel; saveCroppedImage divides screen distances by this
	 * times the view scale.
	 */
	private float mImgFitRatio = 1.0f;

	ImageViewTouch mImage;

	private RectF mFocusRect;

	private FocusView mFocusView;

	/**
	 * Overlay whose whole picture is prerendered once in the constructor; onDraw only blits it.
	 */
	class FocusView extends View {
		private Bitmap mBmpFocus;

		public FocusView(Context context, int scrw, int scrh, float w, float h,
				float l, float t) {
			super(context);

			try {
				mBmpFocus = Bitmap.createBitmap(scrw, scrh,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mBmpFocus);
				canvas.drawColor(Color.parseColor("#5f000000"));

				Paint transPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC_OUT with a fully transparent source clears the destination, punching a clear
				// hole where the focus rectangle is.
				transPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				transPaint.setColor(0x00000000);
				canvas.drawRect(new Rect((int) l, (int) t, (int) (l + w),
						(int) (t + h)), transPaint);

				Bitmap bmpCover = null;
				if (msAlphaMask != null && msAlphaMask.length() > 0) {
					String coverPath = msdCardPath
							+ "/YouFrameDevice/DefaultResource/Image/ETC/"
							+ msAlphaMask + "_crop.png";
					Bitmap bmp = YouFrameUtils.loadSafeBitmap(coverPath, 2);
					if (bmp != null) {
						// Scaled 2 px larger and drawn at l-1, t-1 so the cover overlaps every
						// edge of the hole by one pixel.
						bmpCover = YouFrameUtils.createSafeScaledBitmap(bmp,
								(int) w + 2, (int) h + 2, 0);
						bmp.recycle();
						bmp = null;
						System.gc();
					}
				}

				if (bmpCover != null) {
					Paint paintImg = new Paint();
					paintImg.setAntiAlias(true);
					paintImg.setFilterBitmap(true);
					paintImg.setDither(true);
					canvas.drawBitmap(bmpCover, l - 1, t - 1, paintImg);

					// mask image보다 약간 낮은 투명도를 가진 fcsrect를 만든다.
					final int CALC_RANGE = 4;
					int width = mBmpFocus.getWidth();
					int height = mBmpFocus.getHeight();
					try {
						// Works in strips of CALC_RANGE rows; the last strip shrinks to the rows
						// left, e.g. height 10 gives strips at rows 0, 4 and 8, the last with 2
						// rows.
						int[] rgbFocus = new int[(CALC_RANGE * width) + 2];
						int calcRange = 0;
						for (int nRow = 0; nRow < height; nRow += CALC_RANGE) {
							// dst용 rectangle에 라인별 작업을 진행한다.
							calcRange = CALC_RANGE;
							if (nRow > height - CALC_RANGE) {
								calcRange = height - nRow;
							}

							mBmpFocus.getPixels(rgbFocus, 0, width, 0, nRow,
									width, calcRange);
							for (int nIdx = 0; nIdx < (width * calcRange); nIdx++) {
								int nAlpha = Color.alpha(rgbFocus[nIdx]);
								// Pure black pixels with partial alpha, such as the cover's soft
								// edges, are raised or lowered to alpha 95 so they blend with the
								// dim fill; transparent, opaque and already-95 pixels are left
								// alone.
								if (nAlpha != 0 && nAlpha != 95
										&& nAlpha != 255) {
									if ((Color.red(rgbFocus[nIdx]) == 0)
											&& (Color.green(rgbFocus[nIdx]) == 0)
											&& (Color.blue(rgbFocus[nIdx]) == 0)) {
										rgbFocus[nIdx] = Color
												.argb(95,
														Color.red(rgbFocus[nIdx]),
														Color.green(rgbFocus[nIdx]),
														Color.blue(rgbFocus[nIdx]));
									}
								}
							}
							mBmpFocus.setPixels(rgbFocus, 0, width, 0, nRow,
									width, calcRange);
						}
					} catch (OutOfMemoryError e) {
						com.jallabex.youframeeditor.utils.DebugLog
								.elog("ImageCrop FocusView 111 " + e.toString());
					}

					if (bmpCover != null) {
						bmpCover.recycle();
						bmpCover = null;
					}
					System.gc();
				} else {
					// Without a cover image the hole gets a 2 px white outline instead.
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(0xffffffff);
					paint.setStrokeWidth(2);
					canvas.drawLine(l, t, l + w, t, paint);
					canvas.drawLine(l + w, t, l + w, t + h, paint);
					canvas.drawLine(l + w, t + h, l, t + h, paint);
					canvas.drawLine(l, t + h, l, t, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				if (mBmpFocus != null) {
					canvas.drawBitmap(mBmpFocus, 0, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop2);

		// disable auto lock
		SharedPreferences pref = getSharedPreferences(
				"YouFrameEditor", MODE_PRIVATE);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(),
				pref.getInt("LanguageCode", 0));
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		Intent intent = getIntent();
		msImgPath = intent.getStringExtra("ImagePath");
		// Leaves with no result when the image is missing; zero target sizes also leave, since
		// they are divisors in the aspect checks below.
		if (msImgPath == null || !YouFrameUtils.FileExists(msImgPath)) {
			finish();
			return;
		}

		msDstFolder = intent.getStringExtra("DstFolder");
		mnTargetW = intent.getIntExtra("TargetW", 1920);
		mnTargetH = intent.getIntExtra("TargetH", 1080);
		msAlphaMask = intent.getStringExtra("AlphaMask");
		mnIsFullImage = intent.getIntExtra("IsFullImage", 0);
		if (mnTargetW == 0 || mnTargetH == 0) {
			finish();
			return;
		}

		msdCardPath = SlideTagManager.getInstance().getStoragePath();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mDensity = (float) dm.density;

		// 42 dp bar height; two bars are taken off the usable screen height.
		mnTitleH = (int) (42f * (dm.densityDpi / 160f));

		mnScrW = dm.widthPixels;
		mnScrH = dm.heightPixels - (mnTitleH * 2);

		// The wider of target and screen aspects decides which side is limited, e.g. a 1080x1600
		// area and a 1920x1080 target give 1.78 > 0.675, so width 972, height 546.75, left 54, top
		// 526.6.
		if ((float) mnTargetW / (float) mnTargetH > (float) mnScrW
				/ (float) mnScrH) {
			mfFcsW = mnScrW * 0.9f;
			mfFcsH = mfFcsW * mnTargetH / mnTargetW;
		} else {
			mfFcsH = mnScrH * 0.9f;
			mfFcsW = mfFcsH * mnTargetW / mnTargetH;
		}
		mfFcsL = (mnScrW - mfFcsW) / 2;
		mfFcsT = (mnScrH - mfFcsH) / 2;

		FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_focus);
		mFocusView = new FocusView(getBaseContext(), mnScrW, mnScrH, mfFcsW,
				mfFcsH, mfFcsL, mfFcsT);
		fLayout.addView(mFocusView);

		// DecodeUtils reports the original size, orientation and sample size of its most recent
		// decode, so they are read right after it.
		mbmpSrc = DecodeUtils.decode(this, Uri.parse(msImgPath), mnScrW, mnScrH,
				false);

		if (mbmpSrc != null) {
			int nImgOrientOri = DecodeUtils.getLastExitOrientation();
			if (nImgOrientOri == 0 || nImgOrientOri == 180) {
				mnImgWOri = DecodeUtils.getLastOriginalImgWidth();
				mnImgHOri = DecodeUtils.getLastOriginalImgHeight();
			} else {
				mnImgHOri = DecodeUtils.getLastOriginalImgWidth();
				mnImgWOri = DecodeUtils.getLastOriginalImgHeight();
			}

			mnImgFitW = mbmpSrc.getWidth();
			mnImgFitH = mbmpSrc.getHeight();

			if ((float) mnImgWOri / (float) mnImgHOri > (float) mnScrW
					/ (float) mnScrH) {
				mImgFitRatio = (float) mnImgFitW / (float) mnImgWOri;
			} else {
				mImgFitRatio = (float) mnImgFitH / (float) mnImgHOri;
			}

			// Picks the larger of the two ratios so the image covers the focus rectangle, e.g. a
			// 1080x810 fit in a 972x546.75 focus gives 1.33 < 1.78, so 972/1080 = 0.9.
			if ((float) mnImgFitW / (float) mnImgFitH > mfFcsW / mfFcsH) {
				mDefaultRatio = mfFcsH / mnImgFitH;
			} else {
				mDefaultRatio = mfFcsW / mnImgFitW;
			}

			mImage = (ImageViewTouch) findViewById(R.id.image);
			mImage.setVisibility(View.INVISIBLE);
			mImage.setImageBitmap(mbmpSrc);
			mImage.setDefaultRatio(mDefaultRatio);

			// Minimum zoom is 134*0.9 divided by the smaller target side, e.g. 1080 gives about
			// 0.112; sides under 134 keep 0.9.
			float fMinRatio = 0.9f;
			int nMinTarget = mnTargetH;
			if (mnTargetW < mnTargetH) {
				nMinTarget = mnTargetW;
			}
			if (nMinTarget < 134) {
				fMinRatio = 0.9f;
			} else {
				fMinRatio = (float) 134f / ((float) nMinTarget / 0.9f);
			}

			if (mnIsFullImage == 1) {
				fMinRatio = mDefaultRatio;
			}
			mImage.setMinRatio(fMinRatio);
			mImage.setIsFullImage((mnIsFullImage == 1));

			mFocusRect = new RectF();
			mFocusRect.left = mfFcsL;
			mFocusRect.right = mfFcsL + mfFcsW;
			mFocusRect.top = mfFcsT;
			mFocusRect.bottom = mfFcsT + mfFcsH;
			mImage.setFocusRect(mFocusRect);

			// Focus width scaled by min(smaller target side, 134) over the target width, e.g.
			// 972*134/1920 is about 67.9.
			float fMinWidth = 0.0f;
			if (nMinTarget < 134) {
				fMinWidth = mfFcsW * nMinTarget / mnTargetW;
			} else {
				fMinWidth = mfFcsW * 134f / mnTargetW;
			}

			mImage.setMinWidth(fMinWidth);
			// Starts the intro: what 1, then what 2.
			mAniHandler.sendEmptyMessageDelayed(1, 100);
		} else {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// The decor view is recycled only when onCreate got far enough to add FocusView.
		if (mFocusView != null) {
			YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		}

		if (mbmpSrc != null) {
			mbmpSrc.recycle();
		}

		System.gc();
		super.onDestroy();
	} 

	@Override
	protected void onPause() {
		// Dismissed here so the dialog does not outlive the visible window.
		if (mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}

		super.onPause();
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select:
			// Both handlers are on the main thread, so the busy dialog is shown before the save
			// thread starts.
			mBusyUiHandler.sendEmptyMessage(1);
			mSaveHandler.sendEmptyMessage(1);
			break;
		case R.id.btn_fit:
			mAniHandler.sendEmptyMessage(3);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets the result only; the caller finishes.
	 */
	public void returnData() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("CroppedImgPath", msCroppedImgPath);
		setResult(android.app.Activity.RESULT_OK, returnIntent);
	}

	private Handler mAniHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Snaps to a tiny, still hidden zoom, then 100 ms later shows the image and
				// animates to mDefaultRatio over 300 ms.
				mImage.zoomTo(0.01f);
				mAniHandler.sendEmptyMessageDelayed(2, 100);
			} else if (msg.what == 2) {
				mImage.setVisibility(View.VISIBLE);
				mImage.zoomTo(mDefaultRatio, 300);
			} else if (msg.what == 3) {
				// Fit button: off-center at a height- or width-fit scale scrolls back to center;
				// off-center at another scale zooms centered to the default; centered toggles
				// between height-fit and width-fit, other scales and full-image mode going to the
				// default.
				float fScale = mImage.getScale();
				float fRatioH = mfFcsH / mnImgFitH;
				float fRatioW = mfFcsW / mnImgFitW;

				RectF rect = mImage.getBitmapRect();
				// Center is rounded to whole pixels, and all scale and position checks compare
				// truncated hundredths.
				float fCtrX = (int) (((rect.left + rect.right) / 2) + 0.5f);
				float fCtrY = (int) (((rect.top + rect.bottom) / 2) + 0.5f);

				boolean bPosChanged = true;
				if ((int) (fCtrX * 100) == (int) ((mnScrW / 2f) * 100)
						&& (int) (fCtrY * 100) == (int) ((mnScrH / 2f) * 100)) {
					bPosChanged = false;
				}

				if (bPosChanged) {
					if ((int) (fScale * 100) == (int) (fRatioH * 100)
							|| (int) (fScale * 100) == (int) (fRatioW * 100)) {
						float fOffsetX = fCtrX - (float) (mnScrW / 2f);
						float fOffsetY = fCtrY - (float) (mnScrH / 2f);
						mImage.scrollBy(-fOffsetX, -fOffsetY, 200);
					} else {
						if (bPosChanged) {
							mImage.setCenteringZoom(true);
							mImage.zoomTo(mDefaultRatio, 200);
						}
					}
				} else {
					float ratio = mDefaultRatio;
					if ((int) (fScale * 100) == (int) (fRatioH * 100)) {
						ratio = fRatioW;
					} else if ((int) (fScale * 100) == (int) (fRatioW * 100)) {
						ratio = fRatioH;
					}
					if (mnIsFullImage == 1) {
						ratio = mDefaultRatio;
					}
					mImage.zoomTo(ratio, 200);
				}
			}
		}
	};

	private Handler mBusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Cancelable, with a no-op cancel listener, so the save thread keeps running.
				mBusyUiDlg = TransparentProgressDlg.show(
						R.style.style_trans_prog_dlg, ImageCropActivity2.this,
						"", "", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			} else if (msg.what == 2) {
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
				returnData();
				finish();
			} else if (msg.what == 3) {
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};

	/**
	 * Runs the save off the UI thread and reports 2 for success or 3 for failure.
	 */
	class SaveThread extends Thread {
		@Override
		public void run() {
			if (saveCroppedImage()) {
				mBusyUiHandler.sendEmptyMessage(2);
			} else {
				mBusyUiHandler.sendEmptyMessage(3);
			}
		}
	}

	private SaveThread mSaveThread = null;
	private Handler mSaveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mSaveThread = new SaveThread();
				mSaveThread.start();
			}
		}
	};

	private boolean saveCroppedImage() {
		float fScale = mImage.getScale();
		RectF rect = mImage.getBitmapRect();

		// Screen offsets become original pixels by dividing by fit ratio times scale, e.g.
		// 0.25*0.9 = 0.225 turns a 972 px focus width into 4320; a negative value means the focus
		// extends past that image edge.
		int crpL = (int) ((mfFcsL - rect.left) / (mImgFitRatio * fScale));
		int crpT = (int) ((mfFcsT - rect.top) / (mImgFitRatio * fScale));
		int crpW = (int) (mfFcsW / (mImgFitRatio * fScale));
		int crpH = (int) (mfFcsH / (mImgFitRatio * fScale));

		int nCtrX = (int) (((rect.left + rect.right) / 2) + 0.5f);
		int nCtrY = (int) (((rect.top + rect.bottom) / 2) + 0.5f);

		// When centered at a fit scale, the fitted span is set to the full original dimension so
		// truncation cannot lose edge pixels.
		if (nCtrX == (int) ((mnScrW / 2f) + 0.5f)
				&& nCtrY == (int) ((mnScrH / 2f) + 0.5f)) {
			if ((int) (fScale * 100) == (int) (100f * (mfFcsH / mnImgFitH))) {
				crpH = mnImgHOri;
			} else if ((int) (fScale * 100) == (int) (100f * (mfFcsW / mnImgFitW))) {
				crpW = mnImgWOri;
			}
		}

		// The file name carries a timestamp, the crop rectangle and the original size.
		String filename = Long.toString(System.currentTimeMillis());
		filename += "__" + Integer.toString(crpL) + "_"
				+ Integer.toString(crpT) + "__" + Integer.toString(crpW) + "_"
				+ Integer.toString(crpH) + "__" + Integer.toString(mnImgWOri)
				+ "_" + Integer.toString(mnImgHOri);
		filename += ".png";
		msCroppedImgPath = msDstFolder + filename;

		// Clips the crop to the image, e.g. crpL -100 and crpW 4320 on a 4320-wide image give
		// source columns 0 to 4220.
		Rect rcSrc = new Rect();
		if (crpL < 0) {
			rcSrc.left = 0;
		} else {
			rcSrc.left = crpL;
		}

		if (crpT < 0) {
			rcSrc.top = 0;
		} else {
			rcSrc.top = crpT;
		}

		int w = crpW;
		if (crpL < 0) {
			w = w + crpL;
		}
		if ((crpL + crpW) > mnImgWOri) {
			w = w - ((crpL + crpW) - mnImgWOri);
		}
		rcSrc.right = rcSrc.left + w;

		int h = crpH;
		if (crpT < 0) {
			h = h + crpT;
		}
		if ((crpT + crpH) > mnImgHOri) {
			h = h - ((crpT + crpH) - mnImgHOri);
		}
		rcSrc.bottom = rcSrc.top + h;

		// Places the clipped part where it falls in the target, e.g. 1920/4320 gives left 44 and
		// right 44 + 1875; uncovered margins stay transparent.
		Rect rcDst = new Rect();
		if (crpL < 0) {
			rcDst.left = (int) ((float) mnTargetW / (float) crpW * (float) -crpL);
		} else {
			rcDst.left = 0;
		}
		if (crpT < 0) {
			rcDst.top = (int) ((float) mnTargetH / (float) crpH * (float) -crpT);
		} else {
			rcDst.top = 0;
		}

		rcDst.right = rcDst.left
				+ (int) ((float) mnTargetW / (float) crpW * w);
		rcDst.bottom = rcDst.top
				+ (int) ((float) mnTargetH / (float) crpH * h);

		float fTgtSmplRaio = 1.0f;
		int tgtW = (int) (mnTargetW * fTgtSmplRaio);
		int tgyH = (int) (mnTargetH * fTgtSmplRaio);

		int nRecycleFlag = 0;
		Bitmap croppedImg = null;
		try {
			croppedImg = Bitmap.createBitmap(tgtW, tgyH, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			if (nRecycleFlag != 0) {
				croppedImg.recycle();
				croppedImg = null;
			}
			System.gc();
		}
		
		// Allocation failure leaves croppedImg null, and the save reports failure.
		if (croppedImg == null) {
			return false;
		}

		Canvas canvas = new Canvas(croppedImg);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		boolean bIsSaveOperationSuccess = false;

		// The source rectangle is in original pixels, so it is divided by the decode's sample
		// size, e.g. 4 turns 0 to 4220 into 0 to 1055.
		Bitmap bmp = DecodeUtils.decode2(this, Uri.parse(msImgPath), mnTargetW, mnTargetH, true);
			
		if (bmp != null) {  
			// 샘플링 사이즈를 확인하여 그 사이즈에 맞게 크롭 좌표를 다시 설정 해줌
			int nSampleSize = DecodeUtils.getLastSampleSize();
			if (nSampleSize > 1) {
					rcSrc.left /= nSampleSize;
					rcSrc.right /= nSampleSize;
					rcSrc.top /= nSampleSize;
					rcSrc.bottom /= nSampleSize;
			}
		    

			canvas.drawBitmap(bmp, rcSrc, rcDst, paint);	

			if (msAlphaMask != null && msAlphaMask.length() > 0) {
				// The source is freed before masking to lower peak memory; a mask failure frees
				// the canvas bitmap and reports failure.
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}				
				System.gc();
				
				// alpha blending
				String maskPath = msdCardPath
						+ "/YouFrameDevice/DefaultResource/Image/ETC/"
						+ msAlphaMask + "_mask.png";
				if (!YouFrameUtils.makeMaksedBitmap(croppedImg, maskPath)) {
					croppedImg.recycle();
					System.gc();
					return false;
				}				
			}			
			
			// Success is set only after the PNG has been written and the stream closed; an
			// IOException leaves it false.
			try {
				File f = new File(msDstFolder, filename);
				f.createNewFile();
		
				java.io.OutputStream outStream = null;
				outStream = new FileOutputStream(f);
				croppedImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
				bIsSaveOperationSuccess = true;
			} catch (IOException e) {
				com.jallabex.youframeeditor.utils.DebugLog
						.elog("saveCroppedImage()" + e.toString());
			}
		}
		
		// Frees whatever is still held on every path that reaches here.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}		
		if (croppedImg != null) {
			croppedImg.recycle();
			croppedImg = null;
		}
		System.gc();
		
		return bIsSaveOperationSuccess;
	}
}
