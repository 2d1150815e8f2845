package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.vgs5.R;

public class SgBorderPreference extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivBorder = null;
	private ImageView mivBorderC = null;
	private ImageView mivArrow = null;
	private String mTitle = "";
	private String mBorder = "";
	private boolean mbNeedArrow = true;

	public SgBorderPreference(Context context, String title, String value,
			boolean bNeedArrow) {
		super(context);
		this.mTitle = title;
		this.mBorder = value;
		this.mbNeedArrow = bNeedArrow;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_border,
					parent, false);
			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				mivBorder = (ImageView) mfloPref
						.findViewById(R.id.pref_imgvalue);
				mivBorderC = (ImageView) mfloPref
						.findViewById(R.id.pref_imgvalue_cover);
				mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);
				applyBorderImage();
			}
		}
		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if (mtvTitle != null)
			mtvTitle.setText(mTitle);

		if (mivBorder != null) {

			// Reapplied on each bind, so the cover matches mBorder at that moment.
			applyBorderImage();
		}
		mivBorder.setVisibility(View.VISIBLE);

		if (mivBorderC != null) {
			applyBorderImage();
		}
		mivBorder.setVisibility(View.VISIBLE);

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
	 * Before onCreateView the views are null, so the string is only kept until the row is created.
	 */
	public void applyNewData(String border) {
		mBorder = border;
		applyBorderImage();
	}

	private void applyBorderImage() {

		if (mivBorderC != null) {
			// The plain cover is set first, so every case below that returns or fails leaves it in
			// place.
			mivBorderC.setImageResource(R.drawable.__230_image_border_n);
		}
		if (mivBorderC == null) {
			return;
		}
		if (mivBorder == null) {
			return;
		}
		if (mBorder == null || mBorder.length() == 0) {
			return;
		}

		try {
			int idx;
			idx = mBorder.indexOf("editborder://");
			if (idx != -1) {
				idx = Integer.parseInt(mBorder.substring(idx + 13));
				// Indexes outside 0-19 keep the plain cover.
				if (idx >= 0 && idx <= 19)
					mivBorderC.setImageResource(YouFrameDefine.imgBorder[idx]);
			} else {
				// This form is matched without regard to case; 11 is the length of "editborder_",
				// and the number runs up to the next underscore, so "EditBorder_7_x.png" gives 7.
				String lowerBorder = mBorder.toLowerCase();
				idx = lowerBorder.indexOf("editborder_");
				if (idx != -1) {
					// Without a closing underscore nothing is chosen and the plain cover stays.
					int idx1 = lowerBorder.indexOf("_", idx + 11);
					if (idx1 != -1) {
						idx = Integer.parseInt(lowerBorder.substring(idx + 11,
								idx1));
						if (idx >= 0 && idx <= 19)
							mivBorderC
									.setImageResource(YouFrameDefine.imgBorder[idx]);
					}
				}
			}
		} catch (NumberFormatException e) {
			DebugLog.ilog(e.toString());
		}
	}
}
