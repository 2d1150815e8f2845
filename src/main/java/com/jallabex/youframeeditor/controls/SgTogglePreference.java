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

/**
 * Preference row showing a title, a value text and an arrow icon; the views are taken from the
 * row each bind, and later updates have the list bind the row again.
 */
public class SgTogglePreference extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private TextView mtvValue = null;
	private ImageView mivArrow = null;
    
    private Context mContext;
	private String mLocale;

	private String mTitle = "";
	private String mValue = "";
	private boolean mbNeedArrow = true;
	/**
	 * Never set true in this class, so the value text always stays visible and is written on bind.
	 */
	private boolean mbIsFontPref = false;

	
	public SgTogglePreference(Context context, String title, String value, boolean bArrow) {
        super(context);
        mContext = context;
        mTitle = title;
        mValue = value;
        mbNeedArrow = bArrow;
    }

	
	@Override
	protected View onCreateView(ViewGroup parent) {

    	LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_toggle, parent, false);

			if (mfloPref != null) {
				mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				mtvValue = (TextView) mfloPref.findViewById(R.id.pref_value);
				mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);
				// Set once at creation; INVISIBLE keeps the space of the value text so the title
				// and arrow do not shift.
				mtvValue.setVisibility(mbIsFontPref ? View.INVISIBLE : View.VISIBLE);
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
		mtvValue = (TextView) view.findViewById(R.id.pref_value);
		mivArrow = (ImageView) view.findViewById(R.id.pref_arrow);

		if (mtvTitle != null) {
			mtvTitle.setText(mTitle);
		}

		// Views may be missing until onCreateView has run, so each one is null-checked and the
		// stored strings are applied on bind.
		if (mtvValue != null &&	mbIsFontPref == false) {
			mtvValue.setText(mValue);
		}

		if (mivArrow != null) {
			mivArrow.setVisibility(mbNeedArrow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}


	/**
	 * Stores the title; the list binds the row again wherever it shows this preference.
	 */
	public void updateTitle(String title) {
		mTitle = title;

		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}


	/**
	 * Same pattern as updateTitle, for the value text.
	 */
	public void applyNewData(String value) {
		mValue = value;
		
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}
}
