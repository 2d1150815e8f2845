package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {  

	class SelectView extends View {
		int m_width;
		int m_height;
		int mScrMgnLeft;
		int mScrMgnTop;
		Paint trans;
		Paint imgPaint;
		Rect rcSrc, rcDst;
		Bitmap mBmpFocusCover;
		Bitmap mBmpBoldOn;
		Bitmap mBmpBoldOff;
		Bitmap mBmpItalicOn;
		Bitmap mBmpItalicOff;
		
		public SelectView(Context context, int width, int height, int mgnLeft, int mgnTop) {
			super(context);
			m_width = width;
			m_height = height;
			mScrMgnLeft = mgnLeft;
			mScrMgnTop = mgnTop;
			mBmpBoldOn = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_bold_on);
			mBmpBoldOff = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_bold_off);
			mBmpItalicOn = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_italic_on);
			mBmpItalicOff = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_italic_off);
			rcSrc = new Rect();
			rcDst = new Rect();
		}
		public void setRectParams(FrameLayout.LayoutParams param, TemplateBaseItemData data) {
			if (mBmpFocusCover != null) {
				mBmpFocusCover = null;
				System.gc();
			}

			try {
				float fRotate = data.fRotate;

				// The cover spans the whole view and is rebuilt on every call. The old bitmap is
				// dropped first so two full-size ARGB_8888 bitmaps are not held at once.
				mBmpFocusCover = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mBmpFocusCover);
				// This is a semi-transparent dark fill; the item rectangle is then cut out of it
				// so only the selected item shows undimmed.
				canvas.drawColor(Color.parseColor("#5f000000"));
				// Rotation pivots on the item's top-left margin, so the cut-out, the border and
				// the style icons all tilt with the item. Setting the pivot elsewhere would
				// misalign them.
				if (fRotate != 0) {
					canvas.rotate(fRotate, param.leftMargin,
							param.topMargin);
				}
				trans = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC_OUT with a transparent colour clears the covered pixels, punching a hole
				// instead of painting over the dim fill.
				trans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				trans.setColor(Color.TRANSPARENT);
				canvas.drawRect(new Rect(param.leftMargin, param.topMargin,
						param.leftMargin + param.width, param.topMargin
						+ param.height), trans);
				// The same Paint is reused for the border, so the xfermode is still SRC_OUT here.
				trans.setColor(0xff0a74b9);
				trans.setStrokeWidth(3);
				canvas.drawLine(param.leftMargin,	param.topMargin,
						param.leftMargin + param.width,param.topMargin,trans);
				canvas.drawLine(param.leftMargin + param.width, param.topMargin,
						param.leftMargin + param.width, param.topMargin + param.height,trans);
				canvas.drawLine(param.leftMargin + param.width, param.topMargin + param.height, 
						param.leftMargin, param.topMargin + param.height,trans);
				canvas.drawLine(param.leftMargin, param.topMargin + param.height, 
						param.leftMargin, param.topMargin,trans);

				// The cast is only valid when strItemType is "Text". Any other type skips the bold
				// and italic icons.
				if (data.strItemType.equals("Text") == true) {
					TemplateTextItemData mData = (TemplateTextItemData) data;
					Bitmap bmpBold = mBmpBoldOff;
					if ((mData.nFontStyle & Typeface.BOLD) == Typeface.BOLD) {
						bmpBold = mBmpBoldOn;
					}
					Bitmap bmpItalic = mBmpItalicOff;
					if ((mData.nFontStyle & Typeface.ITALIC) == Typeface.ITALIC) {
						bmpItalic = mBmpItalicOn;
					}
					rcSrc.left = 0;
					rcSrc.right = bmpBold.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpBold.getHeight();
					// The bold and italic icons are mFocusEdgeW squares, inset by a third of that
					// from the item's top-left and placed side by side. Both reuse rcSrc sized
					// from the bold bitmap, so the two bitmaps are assumed to match in size.
					rcDst.left = param.leftMargin + mFocusEdgeW/3;
					rcDst.right = rcDst.left + mFocusEdgeW;
					rcDst.top = param.topMargin + mFocusEdgeW/3;
					rcDst.bottom = rcDst.top + mFocusEdgeW;
					imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					canvas.drawBitmap(bmpBold, rcSrc, rcDst, imgPaint);
					rcDst.left = rcDst.right;
					rcDst.right = rcDst.left + mFocusEdgeW;
					canvas.drawBitmap(bmpItalic, rcSrc, rcDst, imgPaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

		@Override
		public void onDraw (Canvas canvas){ 
			try {
				if (mBmpFocusCover != null) {
					canvas.drawBitmap(mBmpFocusCover, 0, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

	}
	
	private int mFocusEdgeW;
	
	private AnimationSet mStepChangeAni1;
	private AnimationSet mStepChangeAni2;
	
	private int mnProgPos = 0;
	private int mnProgMax = 0;
	private int mnFileProg = 0;
	private SocketClientThread mSocketThread = null;
	private boolean mSocketReady = false;
	private boolean mbSmoothClosed = false;
	private int mnTransferSocketManagerErr = 0;
	private String msIPAddress = "";
	private int mnPort = 0;
	private int mnCurProgIdx = 0;

	/**
	 * Only mStepChangeAni1 and mStepChangeAni2 are forwarded to mAniHandler, as messages 10 and
	 * 20. Other animations are ignored.
	 */
	private final class StepAniListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(mStepChangeAni1)) {
				mAniHandler.sendEmptyMessage(10);
			} else if (animation.equals(mStepChangeAni2)) {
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
	
	class ProgressSeekBar extends View {
		int mnWidth;
		int mnInfoW;
		/**
		 * mnType picks the colour set and the label. 0 shows the blue parts and mnCurProgIdx + 1.
		 * 1 shows the green parts and _nProgPos.
		 */
		int mnType; // 0: 편집템플릿, 1: 진행상황
		Bitmap mBmpProgBgL, mBmpProgBgM, mBmpProgBgR;
		Bitmap mBmpProgL1, mBmpProgM1, mBmpProgR1;
		Bitmap mBmpProgL2, mBmpProgM2, mBmpProgR2;
		Bitmap mBmpInfoL1, mBmpInfoM1, mBmpInfoR1, mBmpInfoB1;
		Bitmap mBmpInfoL2, mBmpInfoM2, mBmpInfoR2, mBmpInfoB2;
		Bitmap mBmpProgThumb1, mBmpProgThumb2;
		Paint mPaint;
		int mnBgLeftMgn, mnBgTopMgn, mnProgLeftMgn, mnProgTopMgn, mnThumbRightMgn;
		Rect rcSrc, rcDst;
		public ProgressSeekBar(Context context, int edge_width, int mgn_left,
				int mgn_top, int prog_width, int content_width, int prog_top, int edge_top) {
			super(context);
			mnWidth = edge_width;
			mnInfoW = content_width;
			mnType = 0;
			mBmpProgBgL = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_l_edge);
			mBmpProgBgM = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_m_edge);
			mBmpProgBgR = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_r_edge);

			mBmpProgL1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_left);
			mBmpProgM1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_middle);
			mBmpProgR1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_right);

			mBmpProgL2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_left);
			mBmpProgM2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_middle);
			mBmpProgR2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_right);

			mBmpInfoL1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_left);
			mBmpInfoM1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_middle);
			mBmpInfoR1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_right);
			mBmpInfoB1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_bottom);

			mBmpInfoL2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_left);
			mBmpInfoM2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_middle);
			mBmpInfoR2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_right);
			mBmpInfoB2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_bottom);

			mBmpProgThumb1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_thumb_1);
			mBmpProgThumb2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_thumb_2);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mnBgLeftMgn = mgn_left;
			mnBgTopMgn = mgn_top;
			// Inner margins are derived from prog_width: a third of it insets the bar and half of
			// it offsets the thumb.
			mnProgLeftMgn = (prog_width/3);
			mnProgTopMgn = prog_top;
			mnThumbRightMgn = (prog_width/2);
			rcSrc = new Rect();
			rcDst = new Rect();
		}

		int _nProgPos = 0; // 비율
		@Override
		public void onDraw(Canvas canvas) {
			int nW;
			
			try {
				if ((mBmpProgBgL != null) && (mBmpProgBgM != null) && (mBmpProgBgR != null)) {
					int nPosX = mnBgLeftMgn;
					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgL.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgL.getWidth();
					rcDst.top = mnBgTopMgn;
					rcDst.bottom = rcDst.top + mBmpProgBgL.getHeight();
					canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);
					
					nPosX += rcDst.width();
	
					// The middle fill covers the edge width less both end caps and both outer
					// margins. The loop tiles the middle bitmap and clips the last piece, so any
					// width works; zero or negative draws no middle.
					nW = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth() - (mnBgLeftMgn * 2);
					while (nW > 0) {
						int nMidW = mBmpProgBgM.getWidth();
						if (nW < mBmpProgBgM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						// rcSrc.right is narrowed for the clipped last tile. Each later cap resets
						// it, because rcSrc is shared by every draw in onDraw.
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
	
					rcDst.left = nPosX;
					rcSrc.right = mBmpProgBgR.getWidth();
					rcDst.right = rcDst.left + mBmpProgBgR.getWidth();
					canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);
				}
				
				int nProgLastPosCtr = 0;
				int nProgLastPosX = 0;
				if ((mBmpProgL1 != null) && (mBmpProgM1 != null) && (mBmpProgR1 != null) &&
						(mBmpProgL2 != null) && (mBmpProgM2 != null) && (mBmpProgR2 != null)) {
					Bitmap bmpProgL = mBmpProgL1;
					Bitmap bmpProgM = mBmpProgM1;
					Bitmap bmpProgR = mBmpProgR1;
					if (mnType == 1) {
						bmpProgL = mBmpProgL2;
						bmpProgM = mBmpProgM2;
						bmpProgR = mBmpProgR2;
					}

					if (_nProgPos > 0) { // 전진막대 출력
						int nPosX = mnBgLeftMgn + mnProgLeftMgn;
						rcSrc.left = 0;
						rcSrc.right = bmpProgL.getWidth();
						rcSrc.top = 0;
						rcSrc.bottom = bmpProgL.getHeight();
						rcDst.left = nPosX;
						rcDst.right = rcDst.left + bmpProgL.getWidth();
						rcDst.top = mnBgTopMgn + mnProgTopMgn;
						rcDst.bottom = rcDst.top + bmpProgL.getHeight();
						canvas.drawBitmap(bmpProgL, rcSrc, rcDst, null);
						nPosX += rcDst.width();
						nW = mnWidth - bmpProgL.getWidth() - bmpProgR.getWidth() - (mnBgLeftMgn * 2) - (mnProgLeftMgn * 2);
						// The fill width scales by _nProgPos, a 0..100 ratio; e.g. 40 over 500
						// usable pixels gives 200. Multiplying before dividing keeps integer
						// precision, and a value over 100 would draw past the track.
						nW = _nProgPos * nW / 100; // 비율에 따라
						
						while (nW > 0) {
							int nMidW = bmpProgM.getWidth();
							if (nW < bmpProgM.getWidth()) {
								nMidW = nW;
							}
							rcDst.left = nPosX;
							rcSrc.right = nMidW;
							rcDst.right = rcDst.left + nMidW;
							canvas.drawBitmap(bmpProgM, rcSrc, rcDst, null);
							nPosX += nMidW;
							nW -= nMidW;
						}
		
						rcDst.left = nPosX;
						rcSrc.right = bmpProgR.getWidth();
						rcDst.right = rcDst.left + bmpProgR.getWidth();
						canvas.drawBitmap(bmpProgR, rcSrc, rcDst, null);						
						// nProgLastPosCtr is where the right cap begins, and the bubble tail is
						// placed against it. nProgLastPosX is the outer edge of the bar, which
						// positions the thumb.
						nProgLastPosCtr = nPosX;
						nProgLastPosX = nPosX + bmpProgR.getWidth();
					} else {
						// With zero progress no bar is drawn, so the bubble anchors just after
						// where the left cap would end and nProgLastPosX stays 0. The thumb then
						// falls back to the left margin.
						nProgLastPosCtr = mnBgLeftMgn + mnProgLeftMgn + bmpProgL.getWidth();
					}
				}

				// 인포창 출력
				if ((mBmpInfoL1 != null) && (mBmpInfoM1 != null) && (mBmpInfoR1 != null) && (mBmpInfoB1 != null) &&
						(mBmpInfoL2 != null) && (mBmpInfoM2 != null) && (mBmpInfoR2 != null) && (mBmpInfoB2 != null)) {
					Bitmap bmpInfoL = mBmpInfoL1;
					Bitmap bmpInfoM = mBmpInfoM1;
					Bitmap bmpInfoR = mBmpInfoR1;
					Bitmap bmpInfoB = mBmpInfoB1;
					if (mnType == 1) {
						bmpInfoL = mBmpInfoL2;
						bmpInfoM = mBmpInfoM2;
						bmpInfoR = mBmpInfoR2;
						bmpInfoB = mBmpInfoB2;
					}
					int nPosX = nProgLastPosCtr;
					int nLW = 0;
					int nRW = 0;
					// Near either end the bubble cannot stay centred on the bar tip without
					// leaving the track, so below 5 its tail sits at the left edge (nLW 0) and
					// above 95 at the right edge (nRW 0). In between it is centred and nRW takes
					// whatever width nLW leaves, so the parts always sum to mnInfoW.
					if (_nProgPos < 5) {
						nPosX -= ((bmpInfoB.getWidth() / 2) + bmpInfoL.getWidth());
						nLW = 0;
						nRW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth();
					} else if (_nProgPos > 95) {
						nPosX -= (mnInfoW - (bmpInfoB.getWidth() / 2) - bmpInfoL.getWidth());
						nLW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth();
						nRW = 0;
					} else {
						nPosX -= (mnInfoW / 2);
						nLW = (mnInfoW / 2) - (bmpInfoB.getWidth() / 2) - bmpInfoL.getWidth();
						nRW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth() - nLW;
					}
					int nPosXOri = nPosX;
					rcSrc.left = 0;
					rcSrc.right = bmpInfoL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpInfoL.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + bmpInfoL.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + bmpInfoL.getHeight();
					canvas.drawBitmap(bmpInfoL, rcSrc, rcDst, null);
					
					nPosX += bmpInfoL.getWidth();
					nW = nLW;
					while (nW > 0) {
						int nMidW = bmpInfoM.getWidth();
						if (nW < bmpInfoM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(bmpInfoM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
					
					rcDst.left = nPosX;
					rcSrc.right = bmpInfoB.getWidth();
					rcDst.right = rcDst.left + bmpInfoB.getWidth();
					canvas.drawBitmap(bmpInfoB, rcSrc, rcDst, null);
					
					nPosX += bmpInfoB.getWidth();
					nW = nRW;
					while (nW > 0) {
						int nMidW = bmpInfoM.getWidth();
						if (nW < bmpInfoM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(bmpInfoM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
					
					rcDst.left = nPosX;
					rcSrc.right = bmpInfoR.getWidth();
					rcDst.right = rcDst.left + bmpInfoR.getWidth();
					canvas.drawBitmap(bmpInfoR, rcSrc, rcDst, null);
					
					// 숫자 출력
					rcSrc.left = nPosXOri;
					rcSrc.right = rcSrc.left + mnInfoW;
					rcSrc.top = 0;
					// The text box is the top 34/43 of the bubble bottom bitmap's height; the
					// number is centred in that band, and the text bounds' height is added to
					// centerY so the glyphs sit vertically centred, since drawText takes a
					// baseline.
					rcSrc.bottom = bmpInfoB.getHeight() * 34 / 43;
					String txt = Integer.toString(mnCurProgIdx + 1);
					if (mnType == 1) {
						txt = Integer.toString(_nProgPos);
					}
					// getTextBounds writes into rcDst, which is free here because every bubble
					// part has already been drawn.
					mPaint.getTextBounds(txt, 0, txt.length(), rcDst);
					float x = rcSrc.centerX();
					float y = rcSrc.centerY() + (rcDst.bottom - rcDst.top)/2;
					mPaint.setColor((mnType == 0)?(0xff0a74b9):(0xff2d2e2f));
					canvas.drawText(txt, x, y, mPaint);
				}

				// 끝이미지 출력
				if ((mBmpProgThumb1 != null) && (mBmpProgThumb2 != null)) {
					Bitmap bmpProgThumb = mBmpProgThumb1;
					if (mnType == 1) {
						bmpProgThumb = mBmpProgThumb2;
					}
					rcSrc.left = 0;
					rcSrc.right = bmpProgThumb.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpProgThumb.getHeight();
					if (_nProgPos > 0) {
						// The thumb's right edge sits mnThumbRightMgn, half of prog_width, past
						// the bar's end.
						rcDst.left = nProgLastPosX - bmpProgThumb.getWidth() + mnThumbRightMgn;
					} else {
						rcDst.left = mnBgLeftMgn;
					}
					rcDst.right = rcDst.left + bmpProgThumb.getWidth();
					rcDst.top = mnBgTopMgn;
					rcDst.bottom = rcDst.top + bmpProgThumb.getHeight();
					canvas.drawBitmap(bmpProgThumb, rcSrc, rcDst, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These callbacks only set fields and post messages to mSocketHandler, leaving the handler to
	 * act on them.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onPopupNotify(int messageType) {
			if (messageType == 0) {
				mSocketHandler.sendEmptyMessage(11);
			} else if (messageType == 1) {
				mSocketHandler.sendEmptyMessage(12);
			} else if (messageType == 6) {
				mSocketHandler.sendEmptyMessage(17);
			} else if (messageType == 2) {
				// Message 15 covers three cases: types 2 and 3 differ only in mbSmoothClosed, and
				// type 5 also sets the error flag. All three set their fields before posting so
				// the handler sees them.
				mbSmoothClosed = false;
				mSocketHandler.sendEmptyMessage(15);
			} else if (messageType == 3) {
				mbSmoothClosed = true;
				mSocketHandler.sendEmptyMessage(15);
			} else if (messageType == 5) {
				mnTransferSocketManagerErr = 1;
				mSocketHandler.sendEmptyMessage(15);
			}
		}

		@Override
		public void onReady() {
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			// The server address is read and saved only after readiness is flagged, then message 1
			// is posted.
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onUploadProgress(int progress, int maxProgress) {
			// A maxProgress of -1 marks per-file progress. Any other value is overall progress and
			// resets the file progress to 0.
			if (maxProgress == -1) {
				mnFileProg = progress;
			} else {
				mnProgPos = progress;
				mnProgMax = maxProgress;
				mnFileProg = 0;
			}
			mSocketHandler.sendEmptyMessage(2);
		}

		@Override
		public void onDownloadProgress(int progress, int maxProgress) {
		}

		@Override
		public void onTransmissionComplete() {
			mSocketHandler.sendEmptyMessage(9);
		}

		@Override
		public void onAllTransmissionComplete() {
			mSocketHandler.sendEmptyMessage(9);
		}

		@Override
		public boolean onReturnValue(int commnd, Object object) {
			boolean result = false;

			// 983047: screen switching end
			if (commnd == 983047) {
				DebugLog.ilog("onReturnValue() COMMAND_SERVER_SCREEN_SWITCHING_END !!!!");
				mSocketHandler.sendEmptyMessage(1);
				result = true;
			}

			return result;
		}

		@Override
		public void onErrorOccur(int comm) {
			DebugLog.log("onErrorOccur [" + comm + "]");
			// On error the socket is released and the stored server info is blanked before message
			// 10 is posted.
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}

	}

}
