/*
 * Shows a settings row with a title and a check mark drawn by two images, one for on and one for
 * off. The checked state and title live in fields. setCheckedEx and updateTitle change them and
 * ask the list to rebind. onBindView then looks up the row's views again and applies both values.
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

public class SgCheckPreference extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivCheckOn = null;
	private ImageView mivCheckOff = null;
	private String mTitle = "";
	/**
	 * The check images only mirror this flag; they never set it.
	 */
	private boolean mbChecked = false;

	public SgCheckPreference(Context context, String title, boolean bChecked) {
		super(context);
		this.mTitle = title;
		this.mbChecked = bChecked;
	}

	public void setCheckedEx(boolean bChecked) {
		mbChecked = bChecked;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	public void updateTitle(String title) {
		mTitle = title;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	/**
	 * Exactly one of the two images is visible; INVISIBLE rather than GONE keeps the hidden
	 * image's space in the layout.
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
		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_check,
					parent, false);
			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				mivCheckOn = (ImageView) mfloPref
						.findViewById(R.id.pref_check_on);
				mivCheckOff = (ImageView) mfloPref
						.findViewById(R.id.pref_check_off);
			}
		}
		// Runs even if inflation failed, since each image is checked for null first.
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
}
