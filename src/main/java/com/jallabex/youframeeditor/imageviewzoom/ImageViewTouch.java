package com.jallabex.youframeeditor.imageviewzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that pans with one finger and zooms with two, through its image matrix. The scale is
 * absolute: 1.0 shows one bitmap pixel per screen pixel. A new image is centred on the focus
 * centre (the view centre without a focus rectangle) at the default ratio. Pinching stays between
 * the minimum (the larger of the min ratio and the scale that makes the image min-width pixels
 * wide) and four times the default ratio; zoomTo and scrollBy are not limited. In full-image mode
 * the image is kept over the whole focus rectangle, or centred on it when smaller. Animated moves
 * follow the Cubic ease-out curve.
 */
public class ImageViewTouch extends ImageView implements IBitmapDrawable, IDisposable {
	/**
	 * Pinch zoom goes up to four times the default ratio.
	 */
	private static final float MAX_ZOOM_FACTOR = 4.0f;
	/**
	 * About 60 animation steps per second.
	 */
	private static final int FRAME_MS = 16;

	private Matrix mMatrix;
	private float[] mValues = new float[9];
	private Easing mEasing = new Cubic();
	private Handler mHandler;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Runnable mAnimation = null;

	private float mDefaultRatio = 1.0f;
	private float mMinRatio = 0.0f;
	private float mMinWidth = 0.0f;
	private boolean mbFullImage = false;
	private boolean mbCenteringZoom = false;
	private RectF mFocusRect = null;
	// set once the image has been placed in a view of known size
	private boolean mbPlaced = false;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		// Animation steps are posted to the main thread, where the matrix and view are changed.
		mHandler = new Handler(Looper.getMainLooper());
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The pinch result is clamped to [min, max]. For example, with a default ratio of
				// 0.5 the max is 2.0, so at scale 1.8 a factor of 1.5 gives 2.0, and f is about
				// 1.11.
				float target = Math.max(getMinScale(), Math.min(getMaxScale(), scale * detector.getScaleFactor()));
				// A zero scale would divide by zero.
				if (scale > 0) {
					float f = target / scale;
					mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) return false;
				// The scroll distance is the previous point minus the current one, so it is
				// negated to follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null) {
			setImageDrawable(null);
			return;
		}
		// one drawable unit per bitmap pixel, whatever the screen density
		BitmapDrawable d = new BitmapDrawable(getResources(), bm);
		// Intrinsic size then equals the bitmap's pixel size, which makes scale 1.0 one pixel per
		// screen pixel.
		d.setTargetDensity(bm.getDensity());
		setImageDrawable(d);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// also called from the ImageView constructor, before this class's fields are set up
		stopAnimation();
		// The next layout or zoom places the new image afresh at the default ratio.
		mbPlaced = false;
		super.setImageDrawable(drawable);
		// Forces onLayout even when the view size is unchanged, so the new image gets placed.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ensurePlaced();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		// A touch ends any running zoom or scroll, so the finger works from the current matrix.
		stopAnimation();
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
		// Returns true while there is an image, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	public void setDefaultRatio(float ratio) {
		mDefaultRatio = ratio;
	}

	public void setMinRatio(float ratio) {
		mMinRatio = ratio;
	}

	/**
	 * Narrowest width, in view pixels, that pinching may shrink the image to.
	 */
	public void setMinWidth(float width) {
		mMinWidth = width;
	}

	public void setIsFullImage(boolean bFull) {
		mbFullImage = bFull;
	}

	/**
	 * While set, zoomTo also brings the image's centre to the focus centre.
	 */
	public void setCenteringZoom(boolean bCentering) {
		mbCenteringZoom = bCentering;
	}

	public void setFocusRect(RectF rect) {
		mFocusRect = (rect == null) ? null : new RectF(rect);
	}

	public float getScale() {
		if (mMatrix == null) return 1.0f;
		mMatrix.getValues(mValues);
		// Only uniform scales and translations are applied, so MSCALE_X is the scale.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * The image's bounds in view coordinates, or null without an image.
	 */
	public RectF getBitmapRect() {
		Drawable d = getDrawable();
		if (d == null) return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	public void zoomTo(float scale) {
		zoomTo(scale, 0);
	}

	/**
	 * Zooms to the absolute scale over durationMs, keeping the image point under the focus
	 * centre (the view centre without a focus rectangle) in place, or moving the image's centre
	 * there while centering zoom is set.
	 */
	public void zoomTo(final float scale, int durationMs) {
		stopAnimation();
		// Without an image or a view size the call is dropped, not queued.
		if (!ensurePlaced()) return;

		// Start values are captured once so every frame interpolates from the same origin.
		final float s0 = getScale();
		final RectF rect = getBitmapRect();
		final float p0x = rect.centerX();
		final float p0y = rect.centerY();
		final float cx = getFocusCenterX();
		final float cy = getFocusCenterY();
		final boolean bCentering = mbCenteringZoom;

		animate(durationMs, new Step() {
			@Override
			public void apply(float e) {
				float s = s0 + (scale - s0) * e;
				float px, py;
				if (bCentering) {
					px = p0x + (cx - p0x) * e;
					py = p0y + (cy - p0y) * e;
				} else {
					// The image centre's offset from the focus grows by s/s0, which keeps the
					// point under the focus fixed. For example, with cx 500, p0x 700 and scale
					// going from 1 to 2, px becomes 900.
					px = cx + (p0x - cx) * s / s0;
					py = cy + (p0y - cy) * s / s0;
				}
				Drawable d = getDrawable();
				mMatrix.setScale(s, s);
				// The matrix is rebuilt from scratch each frame, so rounding does not accumulate.
				mMatrix.postTranslate(px - d.getIntrinsicWidth() * s / 2f, py - d.getIntrinsicHeight() * s / 2f);
				applyMatrix();
			}
		});
	}

	/**
	 * Moves the image by (dx, dy) view pixels over durationMs.
	 */
	public void scrollBy(final float dx, final float dy, int durationMs) {
		stopAnimation();
		if (!ensurePlaced()) return;

		animate(durationMs, new Step() {
			private float mDoneX = 0;
			private float mDoneY = 0;

			@Override
			public void apply(float e) {
				// Only the increase since the last frame is applied, so shifts made by applyMatrix
				// in between are kept. For example, with dx 100, e of 0.3 then 0.7 moves 30 and
				// then 40.
				mMatrix.postTranslate(dx * e - mDoneX, dy * e - mDoneY);
				mDoneX = dx * e;
				mDoneY = dy * e;
				applyMatrix();
			}
		});
	}

	@Override
	public Bitmap getBitmap() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
		return null;
	}

	/**
	 * Stops any animation and lets go of the image; the bitmap itself is left to its owner.
	 */
	@Override
	public void dispose() {
		stopAnimation();
		setImageDrawable(null);
	}

	private interface Step {
		// e runs from 0 to 1 along the easing curve
		void apply(float e);
	}

	private void animate(final int durationMs, final Step step) {
		if (durationMs <= 0) {
			// A duration of zero or less applies the end state at once, before this method
			// returns.
			step.apply(1.0f);
			return;
		}
		final long start = SystemClock.uptimeMillis();
		mAnimation = new Runnable() {
			@Override
			public void run() {
				// Runnables from a replaced or stopped animation, or left over after the image was
				// cleared, end here without posting again.
				if (mAnimation != this || getDrawable() == null) return;
				// t is clamped to durationMs, so the last step is evaluated at the end of the
				// curve.
				long t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				step.apply((float) mEasing.easeOut(t, 0, 1, durationMs));
				if (t < durationMs) {
					mHandler.postDelayed(this, FRAME_MS);
				} else {
					mAnimation = null;
				}
			}
		};
		mHandler.post(mAnimation);
	}

	private void stopAnimation() {
		if (mAnimation != null && mHandler != null) {
			mHandler.removeCallbacks(mAnimation);
		}
		mAnimation = null;
	}

	/**
	 * Centres the image on the focus centre at the default ratio the first time the view has a
	 * size. Returns false while there is no image or no size yet.
	 */
	private boolean ensurePlaced() {
		Drawable d = getDrawable();
		if (d == null || mMatrix == null || getWidth() <= 0 || getHeight() <= 0) return false;
		// Placement happens once per image; later layouts keep the current matrix.
		if (!mbPlaced) {
			mbPlaced = true;
			float s = mDefaultRatio;
			mMatrix.setScale(s, s);
			mMatrix.postTranslate(getFocusCenterX() - d.getIntrinsicWidth() * s / 2f,
					getFocusCenterY() - d.getIntrinsicHeight() * s / 2f);
			applyMatrix();
		}
		return true;
	}

	private float getFocusCenterX() {
		return mFocusRect != null ? mFocusRect.centerX() : getWidth() / 2f;
	}

	private float getFocusCenterY() {
		return mFocusRect != null ? mFocusRect.centerY() : getHeight() / 2f;
	}

	private float getMinScale() {
		float min = mMinRatio;
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && mMinWidth > 0) {
			// For example, a min width of 300 with a 1200-pixel-wide image gives 0.25.
			min = Math.max(min, mMinWidth / d.getIntrinsicWidth());
		}
		return min;
	}

	private float getMaxScale() {
		// The max is never below the min, so the pinch clamp stays valid when the min width needs
		// more than four times the default ratio.
		return Math.max(mDefaultRatio * MAX_ZOOM_FACTOR, getMinScale());
	}

	private void applyMatrix() {
		// Every matrix change, including each zoomTo and scrollBy frame, is corrected here
		// afterwards.
		if (mbFullImage && mFocusRect != null) {
			RectF rect = getBitmapRect();
			if (rect != null) {
				mMatrix.postTranslate(coverOffset(rect.left, rect.right, mFocusRect.left, mFocusRect.right),
						coverOffset(rect.top, rect.bottom, mFocusRect.top, mFocusRect.bottom));
			}
		}
		setImageMatrix(mMatrix);
		invalidate();
	}

	/**
	 * Shift along one axis that makes [lo, hi] cover [flo, fhi], or centres it there when shorter.
	 */
	private static float coverOffset(float lo, float hi, float flo, float fhi) {
		// Examples against a focus range of 100..600: an image at 0..400 is shorter, so it shifts
		// by +150 to centre; 200..1000 shifts by -100; -100..900 already covers the focus and gets
		// 0.
		if (hi - lo < fhi - flo) return (flo + fhi) / 2f - (lo + hi) / 2f;
		if (lo > flo) return flo - lo;
		if (hi < fhi) return fhi - hi;
		return 0;
	}
}
