/*
 * Shows a settings row whose title is paired with an alignment image, sized to the device width
 * given at construction. onCreateView scales fixed design measurements through getCurrentVlaue,
 * inflates the layout, applies the sizes to its frames and keeps the title and image views in
 * fields. onBindView and applyNewData then work on those stored views. applyAlignImage turns
 * '|'-separated alignment words into an index: a horizontal part (0, 1 or 2) plus a vertical part
 * (0, 3 or 6). That index picks one of nine drawables. Until onCreateView runs, the view fields
 * are null, so updates before then only change the stored strings.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

import java.util.StringTokenizer;

public class SgAlignmentPreference2 extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivAlign = null;
	private ImageView mivAlignC = null;
	private ImageView mivArrow = null;
	private boolean mbLandscape = false;
	/**
	 * Width in pixels that the design values are scaled against; it is read only in onCreateView.
	 */
	private int mnWidth;
	/**
	 * Divisor that turns the pixel-based title size into the units that
	 * TextView.setTextSize(float) takes.
	 */
	private float mfDensity;
	private String mTitle = "";
	private String mAlign = "";
	/**
	 * Holds the drawable id that applyAlignImage last chose.
	 */
	private int mnPosition;
	private boolean mbNeedArrow = true;

	public SgAlignmentPreference2(Context context, String title,
			String value, boolean bNeedArrow, boolean Landscape, int Width, float Density) {
		super(context);
		this.mTitle = title;
		this.mAlign = value;
		this.mbNeedArrow = bNeedArrow;
		this.mbLandscape = Landscape;
		this.mnWidth = Width;
		this.mfDensity = Density;

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		int nBtnWidth;
		int nImgvalueW;
		int nImgvalueH;
		int nImgvalueMgnR;
		int nImgvalueMgnT;
		int nArrowW;
		int nArrowH;
		int nArrowMgnR;
		int nArrowMgnT;
		int nUnderBarH;
		int nPrefH;
		int deviceW = this.mnWidth;
		// Every other size is derived from this scaled button width; for example, portrait with
		// mnWidth 720 gives 112*720/1080 = 74.67, which rounds to 75.
		nBtnWidth = getCurrentVlaue(112, deviceW);
		if (mbLandscape) {
			nImgvalueW = getCurrentVlaue(127, deviceW);
			nImgvalueH = getCurrentVlaue(73, deviceW);
			nImgvalueMgnR = getCurrentVlaue(164, deviceW);
			// Sizes tied to nBtnWidth keep the design ratios; with nBtnWidth 75 the underbar is
			// 75*5/140 + 0.5 = 3.18, truncated to 3, and the row height is 75*1.25 = 93.75,
			// truncated to 93.
			nImgvalueMgnT = (int) (nBtnWidth * (36 / 144.0f) + 0.5f);
			nArrowMgnT = (int) (nBtnWidth * (40 / 140.0f) + 0.5f);
			nArrowW = getCurrentVlaue(34, deviceW);
			nArrowMgnR = getCurrentVlaue(67, deviceW);
			nArrowH = (int) (nBtnWidth * (77.5f / 140.0f) + 0.5f);
			nUnderBarH = (int) (nBtnWidth * (5 / 140.0f) + 0.5f);
			nBtnWidth = getCurrentVlaue(112, deviceW);
			nPrefH = (int) (nBtnWidth * 1.25f);
		} else {
			nImgvalueW = getCurrentVlaue(127, deviceW);
			nImgvalueH = getCurrentVlaue(73, deviceW);
			nImgvalueMgnR = getCurrentVlaue(164, deviceW);
			nImgvalueMgnT = (int) (nBtnWidth * (36 / 144.0f) + 0.5f);
			nArrowMgnT = (int) (nBtnWidth * (40 / 140.0f) + 0.5f);
			
			nArrowW = getCurrentVlaue(34, deviceW);
			// Portrait derives the arrow's right margin from the button width rather than from the
			// device width.
			nArrowMgnR = (int) (nBtnWidth * (67 / 112.0f) + 0.5f);
			nArrowH = (int) (nBtnWidth * (77.5f / 140.0f) + 0.5f);
			nUnderBarH = (int) (nBtnWidth * (5 / 140.0f) + 0.5f);
			nBtnWidth = getCurrentVlaue(112, deviceW);
			nPrefH = (int) (nBtnWidth * 1.25f);
		}

		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(
					R.layout.pref_text_align2, parent, false);
			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				// With nBtnWidth 75 and density 2, the size is 75*0.358/2 = 13.425.
				mtvTitle.setTextSize((float) ((nBtnWidth * 0.358 / mfDensity)));
				mivAlign = (ImageView) mfloPref
						.findViewById(R.id.pref_imgvalue);
				mivAlignC = (ImageView) mfloPref
						.findViewById(R.id.pref_imgvalue_cover);
				mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);

				FrameLayout fLayout = (FrameLayout) mfloPref
						.findViewById(R.id.flo_bg);
				// The layout params are changed in place and then set back, so the frame picks up
				// the new height.
				FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams) fLayout
						.getLayoutParams();
				floPrms_Height.height = nPrefH;
				fLayout.setLayoutParams(floPrms_Height);

				FrameLayout fLayout1 = (FrameLayout) mfloPref
						.findViewById(R.id.pref_bg_imgvalue_pd);
				fLayout1.setPadding(0, nImgvalueMgnT, nImgvalueMgnR, 0);

				FrameLayout fLayout2 = (FrameLayout) mfloPref
						.findViewById(R.id.pref_bg_imgvalue_bg);
				FrameLayout.LayoutParams floPrms_Bg_Txtvalue = (FrameLayout.LayoutParams) fLayout2
						.getLayoutParams();
				floPrms_Bg_Txtvalue.width = nImgvalueW;
				floPrms_Bg_Txtvalue.height = nImgvalueH;
				fLayout2.setLayoutParams(floPrms_Bg_Txtvalue);

				FrameLayout fLayout3 = (FrameLayout) mfloPref
						.findViewById(R.id.pref_arrow_pd);
				fLayout3.setPadding(0, nArrowMgnT, nArrowMgnR, 0);

				FrameLayout fLayout4 = (FrameLayout) mfloPref
						.findViewById(R.id.pref_arrow_bg);
				FrameLayout.LayoutParams floPrms_Arrow = (FrameLayout.LayoutParams) fLayout4
						.getLayoutParams();
				floPrms_Arrow.width = nArrowW;
				floPrms_Arrow.height = nArrowH;
				fLayout4.setLayoutParams(floPrms_Arrow);

				FrameLayout fLayout5 = (FrameLayout) mfloPref
						.findViewById(R.id.flo_bottom_pd);
				// A top padding of row height minus bar height puts the underbar on the row's
				// bottom edge, for example 93 - 3 = 90.
				fLayout5.setPadding(0, nPrefH - nUnderBarH, 0, 0);

				FrameLayout fLayout6 = (FrameLayout) mfloPref
						.findViewById(R.id.flo_bottom);
				FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams) fLayout6
						.getLayoutParams();
				floPrms_bar.height = nUnderBarH;
				fLayout6.setLayoutParams(floPrms_bar);
				// The views now exist, so the image for the stored alignment can be shown.
				applyAlignImage();
			}
		}
		// Null if no inflater was found.
		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		// Only the views stored by onCreateView are updated, not the view passed in; the alignment
		// image stays as applyAlignImage last set it.
		if (mtvTitle != null)
			mtvTitle.setText(mTitle);

		if (mivAlign != null)
			mivAlign.setVisibility(View.VISIBLE);

		if (mivAlignC != null)
			mivAlignC.setImageResource(R.drawable.align_image_border_n);

		if (mivArrow != null)
			mivArrow.setVisibility(View.VISIBLE);
	}

	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}

	public void updateTitle(String title) {
		mTitle = title;
		if (mtvTitle != null)
			mtvTitle.setText(mTitle);
	}

	/**
	 * Before onCreateView the image view is null, so only the string is kept and the image is
	 * chosen when the row is created.
	 */
	public void applyNewData(String align) {
		mAlign = align;
		applyAlignImage();
	}
	
	/**
	 * Scales a measurement from a 1920-wide landscape or 1080-wide portrait design to nDeviceW,
	 * rounding half up; for example, 127 at landscape width 1280 gives 127*1280/1920 = 84.67, plus
	 * 0.5, truncated to 85.
	 */
	public int getCurrentVlaue(int orgVal, int nDeviceW) {
		int nVal;
		if (this.mbLandscape) {
			nVal = (int) ((float) orgVal * nDeviceW / 1920.0f + 0.5f);
		} else {
			nVal = (int) ((float) orgVal * nDeviceW / 1080.0f + 0.5f);
		}
		return nVal;
	}

	private void applyAlignImage(){

		if (mivAlign != null) {
			int nImgId;
			String[] aligns;
			// Null or empty alignment text keeps this center image.
			nImgId = R.drawable.center_02;
			if (mAlign != null && mAlign.length()>0){

				int nIndex = 0;
				int stCount = 0;
				// StringTokenizer treats each of '[', '|' and ']' as a separator, so "left|bottom"
				// and "[left|bottom]" both give the tokens left and bottom.
				StringTokenizer st = new StringTokenizer(mAlign, "[|]");
				aligns = new String[st.countTokens()];
				while(st.hasMoreTokens()) {
					aligns[stCount] = st.nextToken().trim();
					// Horizontal words add 1 or 2, vertical words add 3 or 6, and words such as
					// left or top add nothing; for example, "right|bottom" gives 2 + 6 = 8.
					if (aligns[stCount].compareTo("center_horizontal") == 0)
						nIndex += 1;
					else if(aligns[stCount].compareTo("right") == 0)
						nIndex += 2;
					else if(aligns[stCount].compareTo("center_vertical") == 0)
						nIndex += 3;
					else if(aligns[stCount].compareTo("bottom") == 0)
						nIndex += 6;
					else if(aligns[stCount].compareTo("center") == 0)
					{
						// center resets the sum to 4, but words after it still add, so
						// "center|right" gives 6.
						nIndex = 4;
					}
					stCount ++;
				}
	
				// Sums past 8, such as "bottom|center_vertical" giving 9, fall back to the center
				// image.
				if (nIndex > 8) 
					nIndex = 4;
	
				// Indexes 0-2 mean no vertical word, 3-5 mean center_vertical and 6-8 mean bottom;
				// non-empty text with no known word gives 0 and so left_01.
				switch(nIndex) {
    			case 0:
    				nImgId = R.drawable.left_01;
    				break;
    			case 1:
    				nImgId = R.drawable.center_01;
    				break;
    			case 2:
    				nImgId = R.drawable.right_01;
    				break;
    			case 3:
    				nImgId = R.drawable.left_02;
    				break;
    			case 4:
    				nImgId = R.drawable.center_02;
    				break;
    			case 5:
    				nImgId = R.drawable.right_02;
    				break;
    			case 6:
    				nImgId = R.drawable.left_03;
    				break;
    			case 7:
    				nImgId = R.drawable.center_03;
    				break;
    			case 8:
    				nImgId = R.drawable.right_03;
    				break;
	    		default:
	    			break;
				}

			}
			mnPosition = nImgId;
			mivAlign.setImageResource(nImgId);
		}
	}

}
