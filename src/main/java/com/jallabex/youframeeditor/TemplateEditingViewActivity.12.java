package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
    private String msdCardPath;

    // Seek bar view that scales its skin bitmaps to the screen density and maps touches to a 0-100 position.
    class ProgressSeekBar extends View {
        public ProgressSeekBar(Context context, int nWidth, int nHeight, int nDensity, float fDensity) {
            super(context);
            // Touchable width leaves 43dp free at the right edge. At 240 dpi: 43*1.5 = 64.5, plus
            // 0.5 rounds to 65 px. Touches beyond this x fall through to the default handler.
            mnWidth = nWidth - (int)(43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            // Each dp value is converted with density/160 and rounded by adding 0.5 before the int
            // cast.
            mnBgLeftMgn = (int)(10*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnBgTopMgn = (int)(34*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnProgLeftMgn = (int)(5*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnProgTopMgn = (int)(5*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnInfoW = (int)(55*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            
            Bitmap bmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_1);
            Bitmap bmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_2);
            Bitmap bmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_3);
            
            Bitmap bmpProgL1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_1);
            Bitmap bmpProgM1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_2);
            Bitmap bmpProgR1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_3);
            Bitmap bmpProgThumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_ball_n);
            Bitmap bmpInfoL1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_1);
            Bitmap bmpInfoM1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_2);
            Bitmap bmpInfoR1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_4);
            Bitmap bmpInfoB1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_3);
            
            Bitmap bmpProgL2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_1);
            Bitmap bmpProgM2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_2);
            Bitmap bmpProgR2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_3);
            Bitmap bmpProgThumb2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewlbar_ball_n);
            Bitmap bmpInfoL2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_1);
            Bitmap bmpInfoM2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_2);
            Bitmap bmpInfoR2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_4);
            Bitmap bmpInfoB2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_3);
            
            float fRatio;
            int nBgH;
            
            // The background and both thumbs are scaled only when all of them decoded. Otherwise
            // their fields stay null, and drawing code must handle that.
            if(bmpProgBgL != null && bmpProgBgM != null && bmpProgBgR != null && bmpProgThumb1 != null && bmpProgThumb2 != null) {
                // All three background slices and both thumbs share one height of 27dp. The scale
                // comes from the left slice, so slices of equal source height line up.
                nBgH = (int)(27*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpProgBgL.getHeight() > 0) {
                    // This ratio is also applied to widths, which keeps the aspect ratio. For
                    // example, a 20 px tall source at 240 dpi gives nBgH = 41, so the ratio is
                    // 2.05. A zero source height keeps the ratio at 1 to avoid dividing by zero.
                    fRatio = (float)nBgH/(float)bmpProgBgL.getHeight();
                }
                
                int nBmpBgW = (int)(bmpProgBgL.getWidth()*fRatio);
                mBmpProgBgL = Bitmap.createScaledBitmap(bmpProgBgL, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgBgM.getWidth()*fRatio);
                mBmpProgBgM = Bitmap.createScaledBitmap(bmpProgBgM, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgBgR.getWidth()*fRatio);
                mBmpProgBgR = Bitmap.createScaledBitmap(bmpProgBgR, nBmpBgW, nBgH, true);
                
                // createScaledBitmap can hand back the source itself when the size is unchanged.
                // The source is recycled only when it is a different object, so the kept bitmap is
                // never recycled.
                if(bmpProgBgL != mBmpProgBgL & bmpProgBgL != null){
                    bmpProgBgL.recycle();
                    bmpProgBgL = null;
                }
                                
                if(bmpProgBgM != mBmpProgBgM & bmpProgBgM != null){
                    bmpProgBgM.recycle();
                    bmpProgBgM = null;
                }
                
                if(bmpProgBgR != mBmpProgBgR & bmpProgBgR != null){
                    bmpProgBgR.recycle();
                    bmpProgBgR = null;
                }
                
                nBmpBgW = (int)(bmpProgThumb1.getWidth()*fRatio);
                mBmpProgThumb1 = Bitmap.createScaledBitmap(bmpProgThumb1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgThumb2.getWidth()*fRatio);
                mBmpProgThumb2 = Bitmap.createScaledBitmap(bmpProgThumb2, nBmpBgW, nBgH, true);
                
                if(bmpProgThumb1 != mBmpProgThumb1 & bmpProgThumb1 != null){
                    bmpProgThumb1.recycle();
                    bmpProgThumb1 = null;
                }
                                
                if(bmpProgThumb2 != mBmpProgThumb2 & bmpProgThumb2 != null){
                    bmpProgThumb2.recycle();
                    bmpProgThumb2 = null;
                }
                
                // The thumb's right margin is 21 source pixels, scaled by the same ratio as the
                // thumb.
                mnThumbRightMgn = (int)(21*fRatio);
            }
            
            // Both bar skins (set 1 and set 2) are scaled together with set 1's left-slice ratio,
            // and only if all six decoded.
            if(bmpProgL1 != null && bmpProgM1 != null && bmpProgR1 != null && bmpProgL2 != null && bmpProgM2 != null && bmpProgR2 != null) {
                nBgH = (int)(18*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpProgL1.getHeight() > 0) {
                    fRatio = (float)nBgH/(float)bmpProgL1.getHeight();
                }
                
                int nBmpBgW = (int)(bmpProgL1.getWidth()*fRatio);
                mBmpProgL1 = Bitmap.createScaledBitmap(bmpProgL1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgM1.getWidth()*fRatio);
                mBmpProgM1 = Bitmap.createScaledBitmap(bmpProgM1, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpProgR1.getWidth()*fRatio);
                mBmpProgR1 = Bitmap.createScaledBitmap(bmpProgR1, nBmpBgW, nBgH, true);
                
                if(bmpProgL1 != null && bmpProgL1 != mBmpProgL1) {
                    bmpProgL1.recycle();
                    bmpProgL1 = null;
                }
                
                if(bmpProgM1 != null && bmpProgM1 != mBmpProgM1) {
                    bmpProgM1.recycle();
                    bmpProgM1 = null;
                }
                
                if(bmpProgR1 != null && bmpProgR1 != mBmpProgR1) {
                    bmpProgR1.recycle();
                    bmpProgR1 = null;
                }
                
                nBmpBgW = (int)(bmpProgL2.getWidth()*fRatio);
                mBmpProgL2 = Bitmap.createScaledBitmap(bmpProgL2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgM2.getWidth()*fRatio);
                mBmpProgM2 = Bitmap.createScaledBitmap(bmpProgM2, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpProgR2.getWidth()*fRatio);
                mBmpProgR2 = Bitmap.createScaledBitmap(bmpProgR2, nBmpBgW, nBgH, true);
                
                if(bmpProgL2 != null && bmpProgL2 != mBmpProgL2) {
                    bmpProgL2.recycle();
                    bmpProgL2 = null;
                }
                
                if(bmpProgM2 != null && bmpProgM2 != mBmpProgM2) {
                    bmpProgM2.recycle();
                    bmpProgM2 = null;
                }
                
                if(bmpProgR2 != null && bmpProgR2 != mBmpProgR2) {
                    bmpProgR2.recycle();
                    bmpProgR2 = null;
                }
            }
            
            if(bmpInfoL1 != null && bmpInfoM1 != null && bmpInfoR1 != null && bmpInfoB1 != null && bmpInfoL2 != null && bmpInfoM2 != null && bmpInfoR2 != null && bmpInfoB2 != null) {
                // The info bubbles are 43dp tall. Set 2 reuses set 1's ratio, so both sets must
                // have the same source height to match.
                nBgH = (int)(43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpInfoL1.getHeight() > 0) {
                    fRatio = (float)nBgH/(float)bmpInfoL1.getHeight();
                }
                
                int nBmpBgW = (int)(bmpInfoL1.getWidth()*fRatio);
                mBmpInfoL1 = Bitmap.createScaledBitmap(bmpInfoL1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoM1.getWidth()*fRatio);
                mBmpInfoM1 = Bitmap.createScaledBitmap(bmpInfoM1, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpInfoR1.getWidth()*fRatio);
                mBmpInfoR1 = Bitmap.createScaledBitmap(bmpInfoR1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoB1.getWidth()*fRatio);
                mBmpInfoB1 = Bitmap.createScaledBitmap(bmpInfoB1, nBmpBgW, nBgH, true);
                
                if(bmpInfoL1 != null && bmpInfoL1 != mBmpInfoL1) {
                    bmpInfoL1.recycle();
                    bmpInfoL1 = null;
                }
                
                if(bmpInfoM1 != null && bmpInfoM1 != mBmpInfoM1) {
                    bmpInfoM1.recycle();
                    bmpInfoM1 = null;
                }
                
                if(bmpInfoR1 != null && bmpInfoR1 != mBmpInfoR1) {
                    bmpInfoR1.recycle();
                    bmpInfoR1 = null;
                }
                
                if(bmpInfoB1 != null && bmpInfoB1 != mBmpInfoB1) {
                    bmpInfoB1.recycle();
                    bmpInfoB1 = null;
                }
                
                nBmpBgW = (int)(bmpInfoL2.getWidth()*fRatio);
                mBmpInfoL2 = Bitmap.createScaledBitmap(bmpInfoL2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoM2.getWidth()*fRatio);
                mBmpInfoM2 = Bitmap.createScaledBitmap(bmpInfoM2, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpInfoR2.getWidth()*fRatio);
                mBmpInfoR2 = Bitmap.createScaledBitmap(bmpInfoR2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoB2.getWidth()*fRatio);
                mBmpInfoB2 = Bitmap.createScaledBitmap(bmpInfoB2, nBmpBgW, nBgH, true);
                
                if(bmpInfoL2 != null && bmpInfoL2 != mBmpInfoL2) {
                    bmpInfoL2.recycle();
                    bmpInfoL2 = null;
                }
                
                if(bmpInfoM2 != null && bmpInfoM2 != mBmpInfoM2) {
                    bmpInfoM2.recycle();
                    bmpInfoM2 = null;
                }
                
                if(bmpInfoR2 != null && bmpInfoR2 != mBmpInfoR2) {
                    bmpInfoR2.recycle();
                    bmpInfoR2 = null;
                }
                
                if(bmpInfoB2 != null && bmpInfoB2 != mBmpInfoB2) {
                    bmpInfoB2.recycle();
                    bmpInfoB2 = null;
                }
            }
            
            // These rects are allocated once here, so drawing can reuse them instead of allocating
            // per frame.
            rcSrc = new Rect();
            rcDst = new Rect();
    		Typeface font = null;
    		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		// If the font file can't be loaded, font stays null. setTypeface(null) then falls back
    		// to the default typeface.
    		try {
    			font = Typeface.createFromFile(msdCardPath + "/YouFrameDevice/Fonts/"+"Helvetica.ttf");
    		} catch(Exception e) {
    			DebugLog.ilog(e.toString());
    		}
    		mPaint.setTypeface(font);
    		mPaint.setAntiAlias(true);
    		mPaint.setTextAlign(Paint.Align.CENTER);
    		// Text size is 30% of the 43dp info-bubble height. At 160 dpi that gives 12.9 px.
    		mPaint.setTextSize((43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT))*0.3f);
        }
        
        int mnType;
        int mnWidth;
        
        int mnBgLeftMgn;
        int mnBgTopMgn;
        
        int mnProgLeftMgn;
        int mnProgTopMgn;
        
        int mnThumbRightMgn;
        
        int mnInfoW;
        
        Bitmap mBmpProgBgL;
        Bitmap mBmpProgBgM;
        Bitmap mBmpProgBgR;
        
        Bitmap mBmpProgL1;
        Bitmap mBmpProgM1;
        Bitmap mBmpProgR1;
        Bitmap mBmpProgThumb1;
        Bitmap mBmpInfoL1;
        Bitmap mBmpInfoM1;
        Bitmap mBmpInfoR1;
        Bitmap mBmpInfoB1;

        Bitmap mBmpProgL2;
        Bitmap mBmpProgM2;
        Bitmap mBmpProgR2;
        Bitmap mBmpProgThumb2;
        Bitmap mBmpInfoL2;
        Bitmap mBmpInfoM2;
        Bitmap mBmpInfoR2;
        Bitmap mBmpInfoB2;
        
        Rect rcSrc;
        Rect rcDst;
        
        Paint mPaint;
        
        int _nProgPos = 0;
        int _nProgMin = 0;
        int _nProgMax = 0;
        
        /**
         * Recycles every kept skin bitmap. The view must not be drawn after this call.
         */
        public void releaseView() {
        	if(mBmpProgBgL != null){ mBmpProgBgL.recycle();}
            if(mBmpProgBgM != null){ mBmpProgBgM.recycle();}
            if(mBmpProgBgR != null){ mBmpProgBgR.recycle();}
            
            if(mBmpProgL1 != null){ mBmpProgL1.recycle();}
            if(mBmpProgM1 != null){ mBmpProgM1.recycle();}
            if(mBmpProgR1 != null){ mBmpProgR1.recycle();}
            if(mBmpProgThumb1 != null){ mBmpProgThumb1.recycle();}
            
            if(mBmpInfoL1 != null){ mBmpInfoL1.recycle();}
            if(mBmpInfoM1 != null){ mBmpInfoM1.recycle();}
            if(mBmpInfoR1 != null){ mBmpInfoR1.recycle();}
            if(mBmpInfoB1 != null){ mBmpInfoB1.recycle();}

            if(mBmpProgL2 != null){ mBmpProgL2.recycle();}
            if(mBmpProgM1 != null){ mBmpProgM2.recycle();}
            if(mBmpProgR2 != null){ mBmpProgR2.recycle();}
            if(mBmpProgThumb2 != null){ mBmpProgThumb2.recycle();}
            
            if(mBmpInfoL2 != null){ mBmpInfoL2.recycle();}
            if(mBmpInfoM2 != null){ mBmpInfoM2.recycle();}
            if(mBmpInfoR2 != null){ mBmpInfoR2.recycle();}
            if(mBmpInfoB2 != null){ mBmpInfoB2.recycle();}
        }
        
        /**
         * Only type 0 reacts to touches in onTouchEvent.
         */
        public void setProgType(int nType) {
        	mnType = nType;
        }
        
        /**
         * Converts a raw value to a 0-100 position using the span max-min. For example, with min 0
         * and max 200, a value of 50 gives 25. The result is clamped to 0-100.
         */
        public void setPos(int nPos) {
        	_nProgPos = (int)(nPos*100.0f/(_nProgMax-_nProgMin) + 0.5f);
            if(_nProgPos < 0)
            	_nProgPos = 0;
            if(_nProgPos > 100)
            	_nProgPos = 100;
        }
        
        /**
         * Takes a position already on the 0-100 scale and only clamps it.
         */
        public void setPos100(int nPos) {
        	_nProgPos = nPos;
            if(_nProgPos < 0)
            	_nProgPos = 0;
            if(_nProgPos > 100)
            	_nProgPos = 100;
        }
        
        /**
         * Only stores the bounds; setPos reads them later, so call this first.
         */
        public void setMinMax(int nMin, int nMax) {
        	_nProgMin = nMin;
        	_nProgMax = nMax;
        }
            
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	boolean handled;
        	// Touches right of mnWidth go to the default View handling and are not treated as
        	// seeking.
        	if((int)event.getX() > mnWidth) {
        		handled = super.onTouchEvent(event);
        	}
        	else {
	        	// Only DOWN and MOVE update the position. UP and other actions are consumed
	        	// without a change.
	        	switch(event.getAction()) {
	    			case MotionEvent.ACTION_DOWN:
	    			case MotionEvent.ACTION_MOVE:
	    				if(mnType == 0) {
	    					int nPos;
	    					// The usable track starts after the background margin, the progress
	    					// margin and the left end cap. The same inset is taken off the right
	    					// side.
	    					int nMgn = mnBgLeftMgn+mnProgLeftMgn;
	    					if(mBmpProgL1 != null)
		    					nMgn += mBmpProgL1.getWidth();
	    					// Touches inside either inset snap to 100 or 0, so the ends are
	    					// reachable despite the caps.
	    					if((int)event.getX() >= mnWidth-nMgn)
	    						nPos = 100;
	    					else if((int)event.getX() < nMgn)
	    						nPos = 0;
	    					else
	    						nPos = (int)(((int)event.getX() - nMgn)*100.0f/(mnWidth-nMgn*2));
	    					// The listener is notified before _nProgPos is updated and before the
	    					// redraw.
	    					onSeekBarChanged(nPos);
	    					_nProgPos = nPos;
	    		            invalidate();
	    		            DebugLog.ilog("ProgressSeekBar::onTouchEvent()"+"pos: "+nPos);
	    				}
	    				break;
	    			default:
	    				break;
	    		}
	        	// Every touch inside mnWidth is reported as handled, whatever the type or action,
	        	// so that this view keeps receiving the following MOVE events.
	        	handled = true;
        	}
        	
            return handled;
        }    
    }
}
