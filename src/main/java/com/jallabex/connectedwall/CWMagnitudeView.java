/*
 * Draws a vertical magnitude gauge: a scaled background bitmap, then a fill bitmap whose height
 * grows with the current integer position between a minimum and maximum, then the value as centred
 * text. Touches within the gauge's height map the finger's y coordinate to a position, store it
 * and redraw. A detailed-move flag overrides this: the fill is hidden, "0.1" is shown, getPos
 * returns 0.1 and touches leave the position unchanged. releaseView recycles both bitmaps, so the
 * view must not draw after it.
 */
package com.jallabex.connectedwall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;

public class CWMagnitudeView extends View {

	/**
	 * Current position and its inclusive range; setPos and setMinMax store values without
	 * clamping, and only touch input clamps the position.
	 */
	int _nProgPos = 5;
	int _nProgMin = 1;
	int _nProgMax = 20;
	
	/**
	 * Gauge size and inner margin in pixels, fixed at construction from the screen density.
	 */
	int mnWidth;
	int mnHeight;
	int mnMargin;
	
	Paint mPaintBg;
	Paint mPaintProg;
	Paint mPaintValue;
	
	Bitmap mBmpProgBgM = null;
	Bitmap mBmpProgM1 = null;
	
	Rect rcSrc;
	Rect rcDst;
	
	private boolean mbDetailedMove = false;

	
	public CWMagnitudeView(Context context, int nDensityDpi, float fDensity) {
		super(context);
		
		int nOrg_CircleRadius = 104;
		// Sizes scale a 104-unit base by dpi/160 and round; at 320 dpi the gauge is 104 px wide
		// and 416 px tall, with a 21 px margin (20.8 rounded).
		mnWidth  = (int) ((float) nOrg_CircleRadius / 2 * (nDensityDpi / 160.0f) + 0.5f);
		mnHeight = (int) ((float) nOrg_CircleRadius * 2 * (nDensityDpi / 160.0f) + 0.5f);
		mnMargin = (int) ((float) nOrg_CircleRadius / 2 * (nDensityDpi / 160.0f) / 5 + 0.5f);
		
		mPaintBg = new Paint(); 
		mPaintBg.setColor(0x3fffffff);
		mPaintBg.setStyle(Paint.Style.FILL);
		
		mPaintProg = new Paint(); 
		mPaintProg.setColor(0x0AFF0000);
		mPaintProg.setStyle(Paint.Style.FILL);	
		
		mPaintValue = new Paint(); 
		mPaintValue.setColor(0xFFFFFF00);
		mPaintValue.setTextAlign(Paint.Align.CENTER);
		
		float fValueTextSize = (43.0f * (nDensityDpi / 160.0f)) * 0.3f;
		mPaintValue.setTextSize(fValueTextSize);

		rcSrc = new Rect();
		rcDst = new Rect();
		
		Resources res = getResources();
		Bitmap bmpProgBgM = BitmapFactory.decodeResource(res, R.drawable.cw_mag_bg);
		// createScaledBitmap may return its input when no scaling is needed, so the decoded bitmap
		// is recycled only when it is a different object.
		mBmpProgBgM = Bitmap.createScaledBitmap(bmpProgBgM, mnWidth, mnHeight, false);
		if (bmpProgBgM != null && bmpProgBgM != mBmpProgBgM) {
            bmpProgBgM.recycle();
		}
		
		Bitmap bmpProgM1 = BitmapFactory.decodeResource(res, R.drawable.cw_mag_value);
		// The fill bitmap is inset by the margin on every side, so it fits inside the background.
		mBmpProgM1 = Bitmap.createScaledBitmap(bmpProgM1, mnWidth-mnMargin*2, mnHeight-mnMargin*2, false);
		if (bmpProgM1 != null && bmpProgM1 != mBmpProgM1) {
            bmpProgM1.recycle();
		}
	}
	
	public void releaseView()
	{
		if (mBmpProgBgM != null) {
			mBmpProgBgM.recycle();
		}
		if (mBmpProgM1 != null) {
			mBmpProgM1.recycle();
		}
		
	}

	public void setDetailedMove(boolean bSet)
	{
		mbDetailedMove = bSet;
		invalidate();
	}
	
	public float getPos()
	{
		return mbDetailedMove ? (float) 0.1 : (float)_nProgPos;	
	}

	public void setPos(int nPos)
	{
		_nProgPos = nPos;
	}

	public void setMinMax(int nMin, int nMax)
	{
		_nProgMin = nMin;
		_nProgMax = nMax;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final int y = (int)event.getY();
		
		// Touches below the gauge's height go to the default View handling; every other touch
		// event is consumed, including ACTION_UP.
		if (y > mnHeight)
			return super.onTouchEvent(event);
			
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (mbDetailedMove == false) {
				float fpos;

				int nProgRealHeight = mnHeight-mnMargin*2;
				int pos = y;
				
				// distance from the bottom of the progress area
				pos = mnHeight - pos - mnMargin;
				
				// Pixels per step: at 320 dpi with range 1..20 this is 374/19 ≈ 19.68, so a touch
				// at y=200 gives pos 416-200-21=195, then 195/19.68 ≈ 9.91, which rounds to 10,
				// plus the minimum gives 11.
				float unit = (float) nProgRealHeight/(_nProgMax-_nProgMin); 
				
				fpos = pos/unit;
				
				int progpos = ((int)(fpos+0.5f))+_nProgMin;
				
				// Clamping covers touches in the margins or above the top of the fill area.
				if (progpos > _nProgMax) progpos = _nProgMax;
				if (progpos > _nProgMax) progpos = _nProgMax;
				if (progpos < _nProgMin) progpos = _nProgMin;

				_nProgPos = progpos;
				
				invalidate();
				
				DebugLog.elog("ProgressSeekBar::onTouchEvent()pos: " + progpos);
			}
			break;
		case MotionEvent.ACTION_UP:

			break;
		}
		
		return true;	
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		try {
			int nValue;
			
			// Detailed mode displays 1, which also skips the fill step below.
			if (mbDetailedMove)
				nValue = 1;
			else
				nValue = _nProgPos;

			rcSrc.left = 0;
			rcSrc.right = mBmpProgBgM.getWidth();
			rcSrc.top = 0;
			rcSrc.bottom = mBmpProgBgM.getHeight();
			
			rcDst.left = 0;
			rcDst.right = rcDst.left + mBmpProgBgM.getWidth();
			rcDst.top = 0;
			rcDst.bottom = rcDst.top + mBmpProgBgM.getHeight();
			
			canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
			
			if (nValue > 1) {
				int nProgRealHeight = mnHeight-mnMargin*2;
				// Integer division here (374/19 = 19 px per step in the example), so at value 11
				// the fill is 19*10 = 190 px high.
				int nUnit = nProgRealHeight/(_nProgMax-_nProgMin); 
				int nProgRealWidth = mnWidth-mnMargin*2;
				
				int nProgH = nUnit * (nValue-_nProgMin);
				
				// The fill's bottom stays at mnHeight - mnMargin (395 px in the example) and it
				// grows upward; its source rows come from the top of the fill bitmap.
				int nTransformHeight = mnHeight - nProgH - mnMargin;
				
				rcSrc.left = 0;
				rcSrc.right = mBmpProgM1.getWidth();
				rcSrc.top = 0;
				rcSrc.bottom = nProgH;
				
				rcDst.left = mnMargin;
				rcDst.right = rcDst.left + mBmpProgM1.getWidth();
				rcDst.top = nTransformHeight;
				rcDst.bottom = rcDst.top + nProgH;

				canvas.drawBitmap(mBmpProgM1, rcSrc, rcDst, null);
			}
			
			rcSrc.left = 0;
			rcSrc.right = mnWidth;
			rcSrc.top = 0;
			rcSrc.bottom = mnHeight;
			
			String str = null;
			if (mbDetailedMove) 
				str = "0.1";
			else
				str = Integer.toString(nValue);
			mPaintValue.getTextBounds(str, 0, str.length(), rcSrc);
			float xxText = (float)(mnWidth/2);
			// Text is centred horizontally and its baseline sits at mid-height.
			float yyText = (float)(mnHeight/2);
			canvas.drawText(str, xxText, yyText, mPaintValue);
		}
		catch (Exception ex) {
			// Any exception while drawing is printed rather than propagated.
			ex.printStackTrace();
		}
	}	
}
