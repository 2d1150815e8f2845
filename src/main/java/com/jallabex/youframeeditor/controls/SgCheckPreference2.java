/*
 * Shows a check-mark settings row sized to a device width given at construction. onCreateView
 * scales fixed design measurements with getCurrentVlaue, inflates the layout, and applies those
 * sizes to its frames and title text. The checked state and title are kept in fields.
 * setCheckedEx, toggleCheckedEx and updateTitle change them and ask the list to rebind. onBindView
 * then finds the row's views again and applies both values.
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

public class SgCheckPreference2 extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivCheckOn = null;
	private ImageView mivCheckOff = null;
	private String mTitle = "";
	private boolean mbChecked = false;
	private boolean mbLandscape = false;
	/**
	 * Pixel width that the design values are scaled against in onCreateView.
	 */
	private int mnWidth;
	/**
	 * Divisor that turns the pixel-based title size into the units that setTextSize(float) takes.
	 */
	private float mfDensity;

	public SgCheckPreference2(Context context, String title, boolean bChecked, boolean Landscape, int Width, float Density ) {
		super(context);
		this.mTitle = title;
		this.mbChecked = bChecked;
		this.mbLandscape = Landscape;
		this.mnWidth = Width;
		this.mfDensity = Density;
	}

	public void setCheckedEx(boolean bChecked) {
		mbChecked = bChecked;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	/**
	 * Flips state; the list binds the row again, so callers need not rebind.
	 */
	public void toggleCheckedEx() {
		mbChecked = !mbChecked;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	public boolean getCheckedEx() {
		return mbChecked;
	}

	public void updateTitle(String title) {
		mTitle = title;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}
    /**
     * Returns the row last created or bound, or null before either has happened.
     */
    public FrameLayout getPreferenceFrameLayout() {
    	return mfloPref;
    }

	/**
	 * Exactly one image is visible for the current state; the other stays INVISIBLE, so its space
	 * is kept.
	 */
	private void updateCheckButton() {
		if (mivCheckOn != null)
			mivCheckOn.setVisibility(mbChecked ? View.VISIBLE : View.INVISIBLE);

		if (mivCheckOff != null)
			mivCheckOff
					.setVisibility(!mbChecked ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		int nBtnWidth;
		int nChekeW;
		int nChekeH;
		int nChekeMgnR;
		int nChekeMgnT;
		int nUnderBarH;
		int nPrefH;
		int deviceW = mnWidth;
		// At portrait width 1080 this gives 112, and the check sizes follow: height 112*87/112 +
		// 0.5 = 87.5, truncated to 87, top margin 21 and underbar 4.
		nBtnWidth = getCurrentVlaue(112, deviceW);
		if (this.mbLandscape) {
			nChekeW = getCurrentVlaue(143, deviceW);
			nChekeH = (int) (nBtnWidth * (87/112.0f) + 0.5f);
			nChekeMgnR = getCurrentVlaue(29, deviceW);
			nChekeMgnT = (int) (nBtnWidth * (21/112.0f) + 0.5f);
			nUnderBarH = (int) (nBtnWidth * (5/140.0f) + 0.5f);
			nBtnWidth = getCurrentVlaue(112, deviceW);
			nPrefH = (int) (nBtnWidth * 1.25f);
		}else {
			nUnderBarH = (int) (nBtnWidth * (5/140.0f) + 0.5f);
			nChekeMgnT = (int) (nBtnWidth * (21/112.0f) + 0.5f);
			nChekeH = (int) (nBtnWidth * (87/112.0f) + 0.5f);
			nChekeW = getCurrentVlaue(143, deviceW);
			// Portrait uses a smaller right margin for the check than the 29 design pixels used in
			// landscape.
			nChekeMgnR = getCurrentVlaue(11, deviceW);
			// Portrait rows are slightly shorter than the landscape ratio of 1.25; with nBtnWidth
			// 112 this gives 137 against 140.
			nPrefH = (int) (nBtnWidth * (1.2232143f));
			nBtnWidth = getCurrentVlaue(112, deviceW);
		}
		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_check2,
					parent, false);
			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				// With nBtnWidth 112 and density 3, the size is 112*0.358/3, about 13.37.
				mtvTitle.setTextSize((float)((nBtnWidth * 0.358/mfDensity)));
				mivCheckOn = (ImageView) mfloPref
						.findViewById(R.id.pref_check_on);
				mivCheckOff = (ImageView) mfloPref
						.findViewById(R.id.pref_check_off);

		        FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
		        FrameLayout.LayoutParams floPrms_Height= (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		        floPrms_Height.height = nPrefH;
		        fLayout.setLayoutParams(floPrms_Height);

		        FrameLayout fLayout1 = (FrameLayout) mfloPref.findViewById(R.id.pref_check_pd);
		        fLayout1.setPadding(0, nChekeMgnT, nChekeMgnR, 0);

		        FrameLayout fLayout2 = (FrameLayout) mfloPref.findViewById(R.id.pref_check_bg);
		        FrameLayout.LayoutParams floPrms_Check= (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
		        floPrms_Check.width = nChekeW;
		        floPrms_Check.height = nChekeH;
		        fLayout2.setLayoutParams(floPrms_Check);

		        FrameLayout fLayout3 = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom_pd);
		        // A top padding of row height minus bar height puts the underbar on the bottom
		        // edge, for example 137 - 4 = 133.
		        fLayout3.setPadding(0, nPrefH - nUnderBarH, 0, 0);

		        FrameLayout fLayout4 = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom);
		        FrameLayout.LayoutParams floPrms_bar= (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
		        floPrms_bar.height = nUnderBarH;
		        fLayout4.setLayoutParams(floPrms_bar);
			}
		}
		// Runs even if inflation failed; each image is null-checked first.
		updateCheckButton();
		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		// The list may hand over a row another preference created, so the views are those of this row.
		mfloPref = (FrameLayout) view;
		mtvTitle = (TextView) view.findViewById(R.id.pref_title);
		mivCheckOn = (ImageView) view.findViewById(R.id.pref_check_on);
		mivCheckOff = (ImageView) view.findViewById(R.id.pref_check_off);

		if (mtvTitle != null)
			mtvTitle.setText(mTitle);

		updateCheckButton();
	}
	/**
	 * Scales a design measurement from a 1920-wide landscape or 1080-wide portrait layout to
	 * nDeviceW, rounding half up; for example, 143 at portrait width 720 gives 95.33, plus 0.5,
	 * truncated to 95.
	 */
	public int getCurrentVlaue(int orgVal, int nDeviceW) {
		int nVal;
		if (this.mbLandscape){
			nVal = (int) ((float) orgVal * nDeviceW / 1920.0f + 0.5f);
		}else{
			nVal = (int) ((float) orgVal * nDeviceW / 1080.0f + 0.5f);
		}
		return nVal;
	}
}
