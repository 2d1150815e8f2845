/*
 * Shows a ten-page swipeable quick guide under a title bar, with a row of page dots below it.
 * onCreate applies the saved language and keep-screen-on preferences, sizes the page area from the
 * display metrics, and connects a Gallery to GuideAdapter; the Gallery's selection callback moves
 * the highlighted dot in PageInfoView. GuideAdapter builds each page in code, picks Korean or
 * English images from mLocale, and wraps the message text to a fixed pixel width with hyphenation.
 * onDestroy finds pages again through the ids that getView assigns and recycles them.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.Locale;

public class QuickGuideActivity extends Activity {
	/**
	 * File name appended to the storage path plus "/YouFrameDevice/Fonts/" to load the font for
	 * every page's title and message.
	 */
	public static final String UIFONT = "Helvetica.ttf";

	private PageInfoView mPageInfo;
	private GuideAdapter mGuideAdapter;
	private Gallery mGallery;
	private String msdCardPath;
	/**
	 * ISO3 language code captured once in onCreate; "kor" selects the Korean image set, and any
	 * other value selects English.
	 */
	private String mLocale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_guide);
		msdCardPath = SlideTagManager.getInstance().getStoragePath();		
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		// Applied before mLocale is captured below, so the image set follows the saved
		// LanguageCode preference.
		YouFrameUtils.changeLocaleConfiguration(this.getBaseContext(), pref.getInt("LanguageCode", 0));
		mLocale = Locale.getDefault().getISO3Language();
		// Defaults to true when the preference is absent, so the screen stays on unless it was
		// explicitly set to false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		TextView mtitle = (TextView)this.findViewById(R.id.textViewPlus_title1);
		mtitle.setText(R.string.quick_guide);
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Subtracts 42 dp converted to pixels with rounding: at densityDpi 320, 42*2+0.5 = 84.5
		// gives 84, so a 1280 px tall display leaves 1196 px for each page.
		int nRectHeight = metrics.heightPixels - (int)(42*(metrics.densityDpi / 160f)+0.5f);
		FrameLayout fLayout = (FrameLayout)findViewById(R.id.FrameLayout_bottom);
		mPageInfo = new PageInfoView(this, metrics.widthPixels);
		fLayout.addView(mPageInfo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fLayout.setBackgroundColor(0xffe1e1e1);
		// Each page gets the full display width, so the Gallery shows one page at a time.
		mGuideAdapter = new GuideAdapter(this, metrics.widthPixels, nRectHeight, metrics.density);
		mGallery = (Gallery)findViewById(R.id.gallery);
		mGallery.setAdapter(mGuideAdapter);
		mGallery.setBackgroundColor(0xffffffff);
		mGallery.setFocusable(false);
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0–9 becomes the highlighted dot, and invalidate forces PageInfoView to
				// redraw.
				mPageInfo.setPos(position);
				mPageInfo.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		// getView sets each page root's id to its position, so ids 0 to count-1 locate pages still
		// attached to the Gallery; detached pages return null and are skipped.
		int nIdx = mGuideAdapter.getCount();
		for(int i=0; i<nIdx; i++) {
			View giv = mGallery.findViewById(i);
			if (giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}	
	
	public void mOnClick(View v) {
		// Only the back button id is handled, and it closes the activity.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	public class GuideAdapter extends BaseAdapter {
		private Context mContext;
		int mnBaseRectW;
		int mnBaseRectH;
		float mfDensity;
		/**
		 * The title, message and image arrays are indexed by page position and hold ten entries
		 * each, matching getCount.
		 */
		private int[] titleid = {
				R.string.quickg_title1,
				R.string.quickg_title2,	
				R.string.quickg_title3,
				R.string.quickg_title4,
				R.string.quickg_title5,
				R.string.quickg_title6,
				R.string.quickg_title7,
				R.string.quickg_title8,
				R.string.quickg_title9,
				R.string.quickg_title10
					};
		private int[] textid = {
				R.string.quickg_msg1,
				R.string.quickg_msg2,
				R.string.quickg_msg3,
				R.string.quickg_msg4,
				R.string.quickg_msg5,
				R.string.quickg_msg6,
				R.string.quickg_msg7,
				R.string.quickg_msg8,
				R.string.quickg_msg9,
				R.string.quickg_msg10
				};
		private int[] imgKorid = {
				R.drawable.quickguide_kor_01,
				R.drawable.quickguide_kor_02,
				R.drawable.quickguide_kor_03,
				R.drawable.quickguide_kor_04,
				R.drawable.quickguide_kor_05,
				R.drawable.quickguide_kor_06,
				R.drawable.quickguide_kor_07,
				R.drawable.quickguide_kor_08,
				R.drawable.quickguide_kor_09,
				R.drawable.quickguide_kor_10
		};
		private int[] imgEngid = {
				R.drawable.quickguide_eng_01,
				R.drawable.quickguide_eng_02,
				R.drawable.quickguide_eng_03,
				R.drawable.quickguide_eng_04,
				R.drawable.quickguide_eng_05,
				R.drawable.quickguide_eng_06,
				R.drawable.quickguide_eng_07,
				R.drawable.quickguide_eng_08,
				R.drawable.quickguide_eng_09,
				R.drawable.quickguide_eng_10
		};		
		public GuideAdapter(Context context, int w, int h, float density) {
			mContext = context;
			mnBaseRectW = w;
			mnBaseRectH = h;
			mfDensity = density;
		}

		@Override
		public int getCount() {
			// Fixed at 10; this must match the array lengths above and the ten dots drawn by
			// PageInfoView.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// The recycled view v is ignored, so every call builds a new view tree.
			FrameLayout base = new FrameLayout(mContext);
			base.setLayoutParams(new Gallery.LayoutParams(mnBaseRectW, LayoutParams.FILL_PARENT));
			FrameLayout frame = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loPrms.gravity = Gravity.TOP | Gravity.LEFT;
			base.addView(frame, loPrms);	
			frame.setBackgroundColor(0xffe1e1e1);
			FrameLayout frameImg1 = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(frameImg1, loPrms1);
			// The padding places the image 7% of the width from the left and 14% of the height
			// from the top.
			frameImg1.setPadding((int)(mnBaseRectW*0.07f), (int)(mnBaseRectH*0.14f), 0 , 0);
			FrameLayout frameImg2 = new FrameLayout(mContext);
			int h = (int)(mnBaseRectH*0.63f);
			// Keeps a 371:477 width-to-height ratio. With a page height of 1196, h = 753 and w =
			// 753.48*371/477 ≈ 586.
			int w = (int)(mnBaseRectH*0.63f*371/477);
			LinearLayout.LayoutParams loPrms2 = new LinearLayout.LayoutParams(w, h);
			frameImg1.addView(frameImg2, loPrms2);
			frameImg2.setBackgroundResource(mLocale.equals("kor")? imgKorid[pos] : imgEngid[pos]);	
			FrameLayout frameTitle1 = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(frameTitle1, loPrms3);
			// The title box starts at 42% of the width and 15% of the height, and measures 53% by
			// 7%.
			frameTitle1.setPadding((int)(mnBaseRectW*0.42f), (int)(mnBaseRectH*0.15f), 0 , 0);
			FrameLayout frameTitle2 = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms4 = new LinearLayout.LayoutParams((int)(mnBaseRectW*0.53f), (int)(mnBaseRectH*0.07f));
			frameTitle1.addView(frameTitle2, loPrms4);
			TextViewPlus tvp = new TextViewPlus(mContext);
			LinearLayout.LayoutParams loPrms5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frameTitle2.addView(tvp, loPrms5);
			tvp.setGravity(Gravity.TOP|Gravity.LEFT);
			tvp.setText(titleid[pos]);
			tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + UIFONT, 0);
			// The pixel size is divided by density because setTextSize expects scaled units; the
			// title then renders about 5% of the page height tall at the default font scale.
			tvp.setTextSize(((mnBaseRectH*0.05f)/mfDensity));
			tvp.setTextColor(0xff0974b8);
			FrameLayout frameInfo1 = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(frameInfo1, loPrms6);
			frameInfo1.setPadding((int)(mnBaseRectW*0.42f), (int)(mnBaseRectH*0.22f), 0 , 0);
			FrameLayout frameInfo2 = new FrameLayout(mContext);
			LinearLayout.LayoutParams loPrms7 = new LinearLayout.LayoutParams((int)(mnBaseRectW*0.55f), (int)(mnBaseRectH*0.7f));
			frameInfo1.addView(frameInfo2, loPrms7);
			TextViewPlus tvp1 = new TextViewPlus(mContext);
			LinearLayout.LayoutParams loPrms8 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frameInfo2.addView(tvp1, loPrms8);
			tvp1.setGravity(Gravity.TOP|Gravity.LEFT);
			tvp1.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + UIFONT, 0);
			tvp1.setTextSize(((mnBaseRectH*0.04f)/mfDensity));
			tvp1.setTextColor(0xff464646);
			// Wraps the text to 53% of the width, inside the 55% box, using the view's own Paint
			// so that measured widths match the drawn text.
			String value = getJustifiedText(tvp1.getPaint(), textid[pos], (int)(mnBaseRectW*0.53f));
			tvp1.setText(value);
			
			if (base != null) {
				// The id equals the position, which onDestroy relies on to find pages.
				base.setId(pos);
			}

			return base;
		}
		/**
		 * Returns true when endValue falls strictly inside the first occurrence of query, meaning
		 * a break there would split it. For "see /youframe/video" the query starts at 4 with
		 * length 15, so endValue 10 returns true.
		 */
		private boolean __check_exception(String text, String query, int endValue) {
	    	int idx = text.indexOf(query);
	    	if (idx != -1) {
	    		if (endValue > idx && endValue < query.length()+idx)
	    			return true;
	    	}
	    	return false;
	    }	
		/**
		 * Repeatedly takes the longest prefix that fits width according to breakText, appends it
		 * trimmed with a newline, and continues with the remainder. The loop ends when breakText
		 * returns 0, which happens on an empty remainder.
		 */
		private String __get_justified_text(Paint pt, String text, int width, boolean bItalic) {
			StringBuilder sb = new StringBuilder();
		    int endValue;
		    String strTemp = text;
		    do{
		        endValue = pt.breakText(strTemp, true, width, null);
		        if (endValue > 0) {
		            // Hyphenation is considered only when text remains after the cut and the cut
		            // does not split either protected string.
		            if (strTemp.length() > endValue &&
		            		__check_exception(strTemp, "/youframe/video", endValue) == false &&
		            		__check_exception(strTemp, "http://photoframe.example", endValue) == false ) {
		            	String sLeft = strTemp.substring(endValue-1, endValue);
		            	String sRight = strTemp.substring(endValue, endValue+1);
		            	char[] chLeft = sLeft.toCharArray();
		            	char[] chRight = sRight.toCharArray();
		            	int nLeft = (int)chLeft[0];
		            	int nRight = (int)chRight[0];
		            	// a line break inside a Latin word gets a hyphen
		            	if (((nLeft >= 0x41 && nLeft <= 0x5a)||(nLeft >= 0x61 && nLeft <= 0x7a)) && ((nRight >= 0x41 && nRight <= 0x5a)||(nRight >= 0x61 && nRight <= 0x7a))) {
			                // The hyphen is inserted at the cut, and endValue grows by one so the
			                // hyphen stays on the current line. "editor" cut after "edi" becomes
			                // "edi-" and "tor", which can make the line one hyphen wider than
			                // width.
			                strTemp = strTemp.substring(0, endValue) + "-" + strTemp.substring(endValue);
			                endValue ++;
		            	}
		            }
		            String strTemp2 = strTemp;
		            if (endValue < strTemp.length()) {
		                strTemp2 = strTemp.substring(0, endValue);
		            }   
		            if (bItalic) {
		            	// bItalic adds a trailing space to each line; getJustifiedText always
		            	// passes false.
		            	sb.append(strTemp2.trim()).append(" \n");
		            } else {
				    	sb.append(strTemp2.trim()).append("\n");
		            }
		            // The remainder becomes the next input, and an empty remainder makes breakText
		            // return 0, ending the loop.
		            if (endValue < strTemp.length())
		                strTemp = strTemp.substring(endValue);
		            else
		                strTemp = "";
		        }
		    } while (endValue > 0);     

		    return sb.toString();
		}
		/**
		 * Loads the string resource, splits it on "\n" and wraps each paragraph separately, so
		 * existing line breaks are kept.
		 */
		private String getJustifiedText(Paint pt, int id, int width) {
			String strText = getString(id);
		    String strBreakText = strText;
		    boolean bItalic = false;
		    String strTemp;
		    StringBuilder sb = new StringBuilder();
		    int nReturnIndex = strText.indexOf("\n");
		    if (nReturnIndex >= 0) {
		        // A paragraph that is empty because of consecutive newlines is replaced by a
		        // single space; breakText fits it, and trimming produces an empty line that keeps
		        // the blank line.
		        do {    strTemp = " ";
		                if (nReturnIndex != 0)
		                    strTemp = strBreakText.substring(0, nReturnIndex);
		                sb.append(__get_justified_text(pt, strTemp, width, bItalic));
		                strBreakText = strBreakText.substring(nReturnIndex + 1);
		                nReturnIndex = strBreakText.indexOf("\n");
		        } while (nReturnIndex >= 0);
		        // Text after the last newline is wrapped only if it is non-empty, so a trailing
		        // newline adds no extra line.
		        if (strBreakText.compareTo("") != 0) {
		        	sb.append(__get_justified_text(pt, strBreakText, width, bItalic));
		        }
		    }else {
		    	sb.append(__get_justified_text(pt, strText, width, bItalic));		    	
		    }
			// Drops the final "\n" written after the last line. An empty string resource leaves sb
			// empty, and substring(0, -1) then throws StringIndexOutOfBoundsException.
			return sb.toString().substring(0,sb.length()-1);
		}
	}
    /**
     * Draws ten page dots in a row, using the selected bitmap for mnCurPos and the normal bitmap
     * for the rest.
     */
    class PageInfoView extends View {
    	int mnMargin;
    	int mnCurPos;
    	Bitmap mBmpPageN;
    	Bitmap mBmpPageS;
        public PageInfoView(Context context, int width) {
            super(context);
            // The left offset of the dot row is derived from the view width; at width 720 it is
            // (720-228)/2 = 246.
            mnMargin = (width-120-108)/2;
            mnCurPos = 0;
            mBmpPageN = BitmapFactory.decodeResource(getResources(), R.drawable.homepagecontrol_n);
            mBmpPageS = BitmapFactory.decodeResource(getResources(), R.drawable.homepagecontrol_s);
        }
        public void setPos(int pos)
        {
        	mnCurPos = pos;
        }
        @Override
        public void onDraw (Canvas canvas) {
        	// If either bitmap failed to decode, nothing is drawn.
        	if (mBmpPageN == null || mBmpPageS == null) return;
        	try { 
	        	int nPosX = mnMargin;
	        	// The dots are 24 px apart, so with a margin of 246 the tenth dot starts at
	        	// 246+9*24 = 462.
	        	for(int i=0; i<10; i++) {
	        		canvas.drawBitmap((i == mnCurPos)?mBmpPageS : mBmpPageN, nPosX, 0, null);
	        		nPosX += 24;
	        	}
        	} catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }	
}
