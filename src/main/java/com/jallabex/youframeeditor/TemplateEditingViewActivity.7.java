package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.controls.CalendarAgendaView;
import com.jallabex.youframeeditor.controls.ImageExView;
import com.jallabex.youframeeditor.controls.NewsItemView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.controls.WeatherTimeView;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateVideoItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
	private ArrayList<View> mViewObjectList;
	private Button mbtnStepMove;
	private FrameLayout mfLoScreen, mfLoFocusCover, mfLoFullCover;
	private FrameLayout mfLoScreenBase, mfLoScreenBaseVirtual, mfLoScreenVirtual, mfLoFocusEdge;
	private TransparentProgressDlg mBusyUiDlg;
	private ImageView frameImage1, frameImage2, frameImage3, frameImage4;
	private TextViewPlus mtvpStepCount, mtvpStepTotal;
	private Bitmap mBmpCapture;
	private int m_nDeviceWidth, m_nDeviceHeight, m_nTitleHeight;
	private int m_nScreenWidthActual, m_nScreenWidth, m_nScreenHeight;
	private int mScrMgnLeft, mScrMgnTop;
	private int mnTotalStep, mStepCnt = 0, mStepCntLast = 0;
	private ImageView mAniDummyView;
	private ArrayList<FrameLayout> mFrameLoList;
	private ArrayList<FrameLayout.LayoutParams> mLoParamsList;
	private ArrayList<TemplateBaseItemData> mTmpltDataList, mTmpltItemDataList;
	private TemplateData mTmpltData, mTmpltItemData;
	private boolean mbPortraitMode = false;
	private boolean mbDftTmpltSize = true;
	private StepAniListener mStepAniListener;
	private boolean mAniStarted = false;
	private int mNextAniStepCnt = -1;
	private SelectView mSelectView;
	private float mFocusRatio = 1.0f;
	private float mObjRotateW, mObjRotateH;
	private float mPivotRatioX = 0.5f, mPivotRatioY = 0.5f;
	private int mnZOrderMax = 1;
	
	private final class StepAniListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			if(animation.equals(mStepChangeAni1)){
				// smooth switching between steps
				mAniHandler.sendEmptyMessage(10);
			}
			else if(animation.equals(mStepChangeAni2)){
				// moving into the new step
				mAniHandler.sendEmptyMessage(20);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * This computes the zoom ratio and pivot point that bring the current step's object (mStepCnt)
	 * into focus. It reads mTmpltItemDataList and mLoParamsList, so both must already hold an
	 * entry at that index.
	 */
	private void calcFocusRatio(){
		TemplateBaseItemData ObjectData = mTmpltItemDataList.get(mStepCnt);
		FrameLayout.LayoutParams fLoParams = mLoParamsList.get(mStepCnt);
		
		float fObjWidth, fObjWidthR;
		float fObjHeight, fObjHeightR;
		float fScrWidth, fScrHeight;
		int nScrMidX, nScrMidY;
		int nObjMidX, nObjMidY;
		int nScrMgnX, nScrMgnY;
		float fAngleRad;
		float fAngle;
		fObjWidth = fLoParams.width;
		fObjHeight = fLoParams.height;
		fScrWidth = (float)m_nScreenWidth;
		fScrHeight = (float)m_nScreenHeight;
		nScrMgnX = m_nDeviceWidth - m_nScreenWidth;
		nScrMgnY = (m_nDeviceHeight - m_nTitleHeight) - m_nScreenHeight;
		// Screen midpoint in full-area coordinates; + 0.5f rounds to the nearest pixel instead of
		// truncating.
		nScrMidX = (int)((fScrWidth + nScrMgnX) / 2.0f + 0.5f);
		nScrMidY = (int)((fScrHeight + nScrMgnY) / 2.0f + 0.5f);
		fAngle = ObjectData.fRotate;
		// Angles above 90 are folded to negative, so 270 becomes -90 and takes the negative branch
		// below; an angle of exactly 90 stays positive.
		if(fAngle > 90.0f){
			fAngle -= 360.0f;
		}
		
		fAngleRad = fAngle * ((float)Math.PI/180);
		// For a positive angle the rotated bounding box is w*cos + h*sin wide and h*cos + w*sin
		// high. The midpoint X is shifted back by h*sin, because the box starts that far left of
		// the unrotated left margin.
		if(fAngleRad > 0.0){
			fObjWidthR= fObjHeight * FloatMath.sin(fAngleRad) + fObjWidth * FloatMath.cos(fAngleRad);
			fObjHeightR= fObjHeight * FloatMath.cos(fAngleRad) + fObjWidth * FloatMath.sin(fAngleRad);
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) - (float)(fObjHeight * FloatMath.sin(fAngleRad)) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) + 0.5f);
		}
		else if(fAngleRad < 0.0){
			fObjWidthR= fObjWidth * FloatMath.cos(-fAngleRad) + fObjHeight * FloatMath.sin(-fAngleRad);
			fObjHeightR= fObjWidth * FloatMath.sin(-fAngleRad) + fObjHeight * FloatMath.cos(-fAngleRad);
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) - (float)(fObjWidth * FloatMath.sin(-fAngleRad)) + 0.5f);
			
		}
		else{
			fObjWidthR = fObjWidth;
			fObjHeightR = fObjHeight;
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) + 0.5f);
		}
		
		// Objects wider than 16:9 are fitted by width, all others by height; the device margin is
		// added on both sides so the zoom covers the whole area around the screen.
		if((fObjWidthR/fObjHeightR) > (16/9.0f)){
			// Example: screen width 1728, margin 192, rotated width 864 gives (1728+192)/(864+192)
			// ≈ 1.82.
			mFocusRatio = (fScrWidth + nScrMgnX) / (fObjWidthR + nScrMgnX);
			
		}
		else{
			mFocusRatio = (fScrHeight + nScrMgnY) / (fObjHeightR + nScrMgnY);
		}
		// An object that fills one axis exactly gives a ratio of 1.0 even when it is not the full
		// screen; 0.95 then zooms out slightly so the focus still changes.
		if(mFocusRatio == 1.0){
			if((fObjWidthR != fScrWidth)||(fObjHeightR != fScrHeight))
				mFocusRatio = 0.95f;
		}
		
		mObjRotateW = fObjWidthR;
		mObjRotateH = fObjHeightR;
		if(mFocusRatio == 1.0f){
			mPivotRatioX = (float)nObjMidX;
			mPivotRatioY = (float)nObjMidY;
		}
		else{
			// The pivot is chosen so that scaling by mFocusRatio about it moves the object
			// midpoint onto the screen midpoint: pivot = objMid - (scrMid - objMid) / (ratio - 1).
			// This divides by zero when the ratio is 1.0, which is why that case is handled apart.
			mPivotRatioX = (float)nObjMidX - (int)((float)(nScrMidX - nObjMidX) / (mFocusRatio - 1.0) + 0.5);
			mPivotRatioY = (float)nObjMidY - (int)((float)(nScrMidY - nObjMidY) / (mFocusRatio - 1.0) + 0.5);
		}
	}
	
	/**
	 * This captures the off-screen virtual layout into mBmpCapture and shows it in mAniDummyView.
	 * The capture is rebuilt only when none exists or bForce is set.
	 */
	private void makeScreenBitmap(boolean bForce){
		Bitmap bmpTmp = null;
		if((mBmpCapture == null)|| bForce){
			try{
				// Any older capture is recycled before a new one is built, so two full-screen
				// bitmaps are not held at the same time.
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(true);
				mfLoScreenBaseVirtual.buildDrawingCache(true);
				// The virtual layout is never attached to the window, so it has to be measured and
				// laid out by hand before its drawing cache holds anything.
				mfLoScreenBaseVirtual.measure(
			    	       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			    	       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mfLoScreenBaseVirtual.layout(0, 0, m_nDeviceWidth, (m_nDeviceHeight - m_nTitleHeight));
						
				bmpTmp = mfLoScreenBaseVirtual.getDrawingCache(); 
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(true);
				if (bmpTmp != null){
					mBmpCapture = Bitmap.createScaledBitmap(bmpTmp
						, m_nDeviceWidth, (m_nDeviceHeight - m_nTitleHeight), true);
				}

				// If the cache returned null, mBmpCapture stays null here and the dummy view is
				// cleared.
				mAniDummyView.setImageBitmap(mBmpCapture);
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(false);
		         
				// The cache bitmap is recycled only when createScaledBitmap returned a new object;
				// it can return the same bitmap when the size already matches.
				if((bmpTmp!= null) && (bmpTmp != mBmpCapture)){
					bmpTmp.recycle();
				}
			}catch(OutOfMemoryError e){
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				if(bmpTmp != null){
					bmpTmp.recycle();
				}
				DebugLog.elog("makeScreenBitmap " + e.toString());
				System.gc();
			}catch(Exception e){
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				if(bmpTmp != null){
					bmpTmp.recycle();
				}
				DebugLog.elog("makeScreenBitmap " + e.toString());
				System.gc();
			}
		}
	}
	
	/**
	 * If any template data is missing, the busy dialog is dismissed and the activity finishes
	 * instead of building views.
	 */
	private void setLayout(){ 
		if(( mTmpltData == null) 
				|| (mTmpltDataList == null)
				|| (mTmpltItemData == null)	
				|| (mTmpltItemDataList == null)){
			if(mBusyUiDlg != null ){
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null;
			}
			doFinish();
		}
		else{ 
			mfLoScreen = (FrameLayout)findViewById(R.id.FrameLayout_screen);
			mfLoScreenBase = (FrameLayout)findViewById(R.id.flo_screen_base);
			mfLoScreenVirtual = new FrameLayout(getBaseContext());
			mfLoScreenBaseVirtual = new FrameLayout(getBaseContext());
			mfLoScreenBaseVirtual.addView(mfLoScreenVirtual);
			mfLoFocusCover = (FrameLayout)findViewById(R.id.flo_focus_cover);
			
			mAniDummyView = (ImageView)findViewById(R.id.img_ani_dummy);
			mStepAniListener = new StepAniListener();
			mnTotalStep = getActualTotal();
			mtvpStepCount.setText("1 ");
			// The total is zero-padded to two digits, so 7 is shown as "/ 07".
			if(mnTotalStep < 10)
				mtvpStepTotal.setText("/ 0" + mnTotalStep); 
			else
				mtvpStepTotal.setText("/ " + mnTotalStep); 
			FrameLayout.LayoutParams fLoParams,  fLoParamsV;
			// The template size defaults to 1920x1080 when mbDftTmpltSize is set or the template
			// gives a zero dimension.
			int nTemplateLeft, nTemplateTop, nTemplateWidth = 1920;
			int nTemplateHeight = 1080, nItemLeft = 0, nItemTop = 0;
			int nItemWidth = 1, nItemHeight = 1;
			float fRate = 0.0f;
			int Orientation = getResources().getConfiguration().orientation;

			
			if (Orientation == Configuration.ORIENTATION_LANDSCAPE){
				// In landscape the screen takes 90% of the height below the title, and its width
				// follows 16:9. Example: 960 px of usable height gives a height of 864 and a width
				// of 1536.
				m_nScreenHeight = Math.round((float)((m_nDeviceHeight - m_nTitleHeight) * 90.0f/100));
				m_nScreenWidth = Math.round((float)(m_nScreenHeight * 16.0f / 9.0f));
				if((mbDftTmpltSize == false) 
				&& (mTmpltData != null)
				&& (mTmpltData.nTemplateWidth != 0)
				&& (mTmpltData.nTemplateHeight != 0) ){
					m_nScreenWidth = Math.round(((float) m_nScreenHeight * (float)mTmpltData.nTemplateWidth/(float)mTmpltData.nTemplateHeight));
					nTemplateWidth = mTmpltData.nTemplateWidth;
				}
				// In portrait-template mode the visible width uses 9:16 of the same height, and
				// the scale below is taken against the template height instead.
				if(mbPortraitMode){
					m_nScreenWidthActual = Math.round((float)(m_nScreenHeight * 9.0f / 16.0f));
					if((mbDftTmpltSize == false) 
					&& (mTmpltData != null)
					&& (mTmpltData.nTemplateWidth != 0)
					&& (mTmpltData.nTemplateHeight != 0) ){
						m_nScreenWidthActual = Math.round(((float) m_nScreenHeight * (float)mTmpltData.nTemplateWidth/(float)mTmpltData.nTemplateHeight));
						nTemplateHeight = mTmpltData.nTemplateWidth;
					}
				}
				else
					m_nScreenWidthActual = m_nScreenWidth;
			}
			else if (Orientation == Configuration.ORIENTATION_PORTRAIT){
				// In a portrait device orientation only m_nScreenWidth and m_nScreenHeight are
				// set; m_nScreenWidthActual keeps its earlier value and is still used for the
				// layout width below.
				m_nScreenWidth = Math.round((float)(m_nDeviceWidth * 90.0f/100));
				m_nScreenHeight = Math.round((float)(m_nScreenWidth * 9 / 16.0f));
			}

			fLoParams = (FrameLayout.LayoutParams)mfLoScreen.getLayoutParams();
			fLoParams.width = m_nScreenWidthActual;
			fLoParams.height = m_nScreenHeight;
			mfLoScreen.setLayoutParams(fLoParams);
			mfLoScreenVirtual.setLayoutParams(fLoParams);
			
			fLoParamsV = (FrameLayout.LayoutParams)mfLoScreenBase.getLayoutParams();
			mfLoScreenBaseVirtual.setLayoutParams(fLoParamsV);
			
			nTemplateLeft = fLoParams.leftMargin;
			nTemplateTop = fLoParams.topMargin;
			// fRate maps template coordinates to pixels. Example: 1536 / 1920 = 0.8, so an item at
			// x=100 lands 80 px from the screen's left margin.
			fRate = (float)fLoParams.width / (float)nTemplateWidth;
			if(mbPortraitMode)
				fRate = (float)fLoParams.width / (float)nTemplateHeight;
			FrameLayout frameLoTmp = null;
			TemplateBaseItemData ObjectData = null;
			FrameLayout.LayoutParams loParamsTmp = null;
			
			View textObjView = null;
			
			// one frame layer per z-order level
			mFrameLoList = new ArrayList<FrameLayout> ();
			// The loop is inclusive, so layer indices run from 0 to mnZOrderMax; an item whose
			// nZOrder is above mnZOrderMax would make get() throw.
			for (int i = 0 ; i <= mnZOrderMax; i ++) {
				frameLoTmp = new FrameLayout(getBaseContext());
				frameLoTmp.setLayoutParams(fLoParams);
				mFrameLoList.add(frameLoTmp);
				mfLoScreenVirtual.addView(frameLoTmp);
			}
			for (int i = 0 ; i < mTmpltItemDataList.size(); i++) {
				ObjectData = mTmpltItemDataList.get(i);
				if(ObjectData != null){
					nItemLeft = nTemplateLeft + (int)(ObjectData.nX * fRate);
					nItemTop = nTemplateTop + (int)(ObjectData.nY * fRate);
					nItemWidth = (int)(ObjectData.nWidth * fRate);
					nItemHeight = (int)(ObjectData.nHeight * fRate);
					// A size that truncates to zero is raised to 1 px, so the view is still laid
					// out and gives a non-zero size to calcFocusRatio.
					if(nItemWidth == 0) 
						nItemWidth = 1; 
					if(nItemHeight == 0)
						nItemHeight = 1;
			
					loParamsTmp = new FrameLayout.LayoutParams(nItemWidth, nItemHeight, Gravity.LEFT | Gravity.TOP);
					// This is inserted at index i, so mLoParamsList stays aligned with
					// mTmpltItemDataList only while no item is null.
					mLoParamsList.add(i, loParamsTmp);
					loParamsTmp.leftMargin = nItemLeft;
					loParamsTmp.topMargin = nItemTop;
					
					frameLoTmp = mFrameLoList.get(ObjectData.nZOrder);
					if(frameLoTmp == null)
						continue;
					// Views are added only for the item types listed here; any other type still
					// gets layout params but no view.
					if(ObjectData.strItemType.compareTo("Image") == 0){
						ImageView imgView = BuildImageViewLayout(loParamsTmp, (TemplateImageItemData)ObjectData, false);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add((ImageView)imgView);
						}
					} 
					else if(ObjectData.strItemType.compareTo("Text") == 0){
						textObjView = BuildTextViewLayout(loParamsTmp, (TemplateTextItemData)ObjectData);
						if(textObjView != null){
							frameLoTmp.addView(textObjView);
							mViewObjectList.add((TextViewPlus)textObjView);
						}
					}  
					else if(ObjectData.strItemType.compareTo("Border") == 0){
						ImageView imgView = BuildBorderViewLayout(loParamsTmp, (TemplateBorderItemData)ObjectData);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add(imgView);
						}
					}   
					else if(ObjectData.strItemType.compareTo("Video") == 0){
						ImageView imgView = BuildVideoViewLayout(loParamsTmp, (TemplateVideoItemData)ObjectData);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add(imgView);
						}
					}
					else if(ObjectData.strItemType.compareTo("News") == 0){
						NewsItemView newsItemView = BuildNewsItemViewLayout(loParamsTmp, (TemplateNewsItemData)ObjectData);
						if(newsItemView != null){
							frameLoTmp.addView(newsItemView);
							mViewObjectList.add(newsItemView);
						}
					} 
					else if(ObjectData.strItemType.compareTo("Weather") == 0){
						WeatherTimeView weatherTimeView = BuildWeatherViewLayout(loParamsTmp, (TemplateWeatherItemData)ObjectData);
						if(weatherTimeView != null){
							frameLoTmp.addView(weatherTimeView);
							mViewObjectList.add(weatherTimeView);
						}
					}
					else if(ObjectData.strItemType.compareTo("ImageEx") == 0){
						boolean bCalendarType = false;
						TemplateImageExItemData objExTmp = (TemplateImageExItemData)ObjectData;
								
						if((objExTmp != null)&&(objExTmp.nCalendarType != 0)){
							bCalendarType = true;
						}
							
						if((bCalendarType == false)){
							ImageExView imageExView = BuildImageExViewLayout(loParamsTmp, (TemplateImageExItemData)ObjectData);
							if(imageExView != null){
								frameLoTmp.addView(imageExView);
								mViewObjectList.add(imageExView);
							}
						}
						else{
							CalendarAgendaView calAgendaView = BuildCalendarViewLayout(loParamsTmp, (TemplateBaseItemData)ObjectData);
							if(calAgendaView != null){
								frameLoTmp.addView(calAgendaView);
								mViewObjectList.add(calAgendaView);
							}
						}
					}
				}
			}

		}
	}
	
	
	public void selectLayer(int nScreenWidth, int nScreenHeight){
		// The screen is centred, so each margin is half the free space.
		mScrMgnLeft = (m_nDeviceWidth - m_nScreenWidthActual) / 2;
		mScrMgnTop = ((m_nDeviceHeight - m_nTitleHeight) - m_nScreenHeight) / 2;
		mfLoFullCover = (FrameLayout)findViewById(R.id.flo_full_cover);
		mSelectView = new SelectView(getBaseContext(), nScreenWidth, nScreenHeight, mScrMgnLeft, mScrMgnTop);
		mfLoFocusCover.addView(mSelectView);
		mfLoFocusEdge = new FrameLayout(getBaseContext());
		mfLoFocusEdge.setVisibility(View.INVISIBLE);
		mfLoFocusCover.addView(mfLoFocusEdge, (FrameLayout.LayoutParams)mfLoScreen.getLayoutParams());
		
		frameImage1 = new ImageView(getBaseContext());
		frameImage1.setVisibility(View.INVISIBLE);
		frameImage1.setImageResource(R.drawable.stepfocus_topleft);
		frameImage2 = new ImageView(getBaseContext());
		frameImage2.setVisibility(View.INVISIBLE);
		frameImage2.setImageResource(R.drawable.stepfocus_topright);
		frameImage3 = new ImageView(getBaseContext());
		frameImage3.setVisibility(View.INVISIBLE);
		frameImage3.setImageResource(R.drawable.stepfocus_bottomright);
		frameImage4 = new ImageView(getBaseContext());
		frameImage4.setVisibility(View.INVISIBLE);
		frameImage4.setImageResource(R.drawable.stepfocus_bottomleft);
		
		mfLoFocusEdge.addView(frameImage1);
		mfLoFocusEdge.addView(frameImage2);
		mfLoFocusEdge.addView(frameImage3);
		mfLoFocusEdge.addView(frameImage4);		
		
		boolean bNeedMoveStep = false;
		int nStep = 0;
		
		if((mTmpltItemDataList != null)&&(mTmpltItemDataList.size() > 0)){
			TemplateBaseItemData ObjectData = mTmpltItemDataList.get(0);
			if(ObjectData != null){
				// A first step that is not editable, or one that does not cover the whole screen,
				// makes the first view jump to the first editable step.
				if(ObjectData.nNotEditable == 1){
					bNeedMoveStep = true;
					nStep = 1;
				}
				else if((mLoParamsList != null)&&(mLoParamsList.size() > 0)){
					FrameLayout.LayoutParams fLoParams = mLoParamsList.get(0);
					if(fLoParams != null){
						if((fLoParams.leftMargin != 0)||(fLoParams.rightMargin != 0)
							||(fLoParams.width != m_nScreenWidthActual)
							||(fLoParams.height != m_nScreenHeight)){
							bNeedMoveStep = true;
						}
					}
				}
			}
		}	
		if(bNeedMoveStep){
			TemplateBaseItemData ObjectData;
			for(; nStep < mTmpltDataList.size() ; nStep ++){
				ObjectData = mTmpltItemDataList.get(nStep);
				if((ObjectData != null)&&(ObjectData.nNotEditable != 1)){
					// Setting this to -1 makes viewStep always differ from the last step, so the
					// change animation runs.
					mStepCntLast = -1;
					viewStep(nStep);
					return;
				}
			}
		}
	 
		viewStep(mStepCnt);
		showFocusEdge();
		
		if(mTmpltItemDataList.size() <= 1 )
			mbtnStepMove.setEnabled(false);
	}

	/**
	 * This turns a list index into the number shown to the user by skipping non-editable items
	 * before it. Example: with item 1 not editable, index 3 gives 2.
	 */
	public int getActualIndex(int nStep){
		int nNotEditableCnt = 0;
		TemplateBaseItemData ObjectData = null;
		for(int i = 0; i < nStep; i ++){
			ObjectData = mTmpltItemDataList.get(i);
			if((ObjectData != null)&&(ObjectData.nNotEditable == 1)){
				nNotEditableCnt ++;
			}
		}

		return (nStep - nNotEditableCnt);
	}
	
	public int getActualTotal(){
		int nNotEditableCnt = 0;
		TemplateBaseItemData ObjectData = null;
		for(int i = 0; i < mTmpltItemDataList.size(); i ++){
			ObjectData = mTmpltItemDataList.get(i);
			if((ObjectData != null)&&(ObjectData.nNotEditable == 1)){
				nNotEditableCnt ++;
			}
		}

		return (mTmpltItemDataList.size() - nNotEditableCnt);
	}
	
	/**
	 * A request made while an animation is running is queued, and only the most recent one is
	 * kept. Asking for the current step again redraws without animating.
	 */
	public void viewStep(int nStep){
		if(mAniStarted){
			mNextAniStepCnt = nStep;
			return;
		}		
		if(mStepCntLast != nStep){
			mAniStarted = true;
			mStepCnt = nStep;
			// start the step change animation
			mAniHandler.sendEmptyMessage(1);
		}
		else{
			__viewStep();
		}
	}

}
