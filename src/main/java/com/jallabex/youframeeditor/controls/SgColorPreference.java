package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

/**
 * Preference row with a title and a swatch showing a color string.
 */
public class SgColorPreference extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivColor = null;
	private ImageView mivArrow = null;
	private String mTitle = "";
	private String mColor;
	private boolean mbNeedArrow = true;
	private boolean mbIsColorShadow = false;

	public SgColorPreference(Context context, String title, String value,
			boolean bNeedArrow) {
		super(context);
		this.mTitle = title;
		this.mColor = value;
		this.mbNeedArrow = bNeedArrow;
		if (mColor == null || mColor.length() == 0) {
			// Empty or null color becomes fully transparent black, so parseColor always gets a
			// value here.
			mColor = "#00000000";
		}
	}

	/**
	 * When set, the title is indented to mark it as a sub-item.
	 */
	public void setSubColorTitle(Boolean bset) {
		mbIsColorShadow = bset;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(
					R.layout.pref_text_color, parent, false);
			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				mivColor = (ImageView) mfloPref
						.findViewById(R.id.pref_imgvalue);
				mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);
				if (mColor == null || mColor.length() == 0) {
					mColor = "#00000000";
				}
				mivColor.setBackgroundColor(Color.parseColor(mColor));
			}
		}
		return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		// The list may hand over a row another preference created, so the views are those of this row.
		mfloPref = (FrameLayout) view;
		mtvTitle = (TextView) view.findViewById(R.id.pref_title);
		mivColor = (ImageView) view.findViewById(R.id.pref_imgvalue);
		mivArrow = (ImageView) view.findViewById(R.id.pref_arrow);
		if (mtvTitle != null) {
			if (mbIsColorShadow) {
				// Five leading spaces give the indent.
				String title = "     " + mTitle;
				mtvTitle.setText(title);
			}
			if (!mbIsColorShadow)
				mtvTitle.setText(mTitle);
		}
			
		if (mivColor != null)
			mivColor.setBackgroundColor(Color.parseColor(mColor));

		if (mivArrow != null)
			mivArrow.setVisibility(View.VISIBLE);
	}

	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}

	public void updateTitle(String title) {
		mTitle = title;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	/**
	 * Unparsable color text makes parseColor throw when the row is bound; only null or empty is
	 * defaulted.
	 */
	public void applyNewData(String color) {
		mColor = color;
		if (mColor == null || mColor.length() == 0) {
			mColor = "#00000000";
		}
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}
}
