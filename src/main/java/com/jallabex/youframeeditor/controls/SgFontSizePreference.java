/*
 * Shows a settings row with a title and a text field holding a font size that the user can type,
 * sized from a screen width and density passed in. onCreateView inflates the row, sizes its title,
 * field and bottom bar, and attaches a TextWatcher to the field. Each edit is stored in mArrow.
 * When the text parses to an integer that differs from the size given to setFontSize, that integer
 * is sent as the what code of an empty message to the handler from setNotifyHandler. applyNewData
 * and onBindView write mArrow back into the field.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;

public class SgFontSizePreference extends Preference {

	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private SeekBar msbSize = null;
	private EditText  mtvArrow = null;
	private Handler m_NotifyHandler = null;

	private boolean mbLandscape = false;

	private String mTitle = "";
	/**
	 * Holds the last text the watcher saw; it is applied to a newly created field, so typed text
	 * carries over when the row is created again.
	 */
	private String sEditTextString = "";
	private int mnFontSize = 2;
	private String mArrow = "";
	private int mnSeekbarPos = 100;
	private int oldDataSeekbarPosSize = 100;

	private int mnWidth;
	private float mfDensity;

	public SgFontSizePreference(Context context, String title, String Arrow, boolean landscape, int width, float density) {
		super(context);
		mTitle	= title;
		mArrow = Arrow;
		mbLandscape = landscape;
		mnWidth = width;
		mfDensity = density;
	}

	public void setFontSize(int nPos){

		mnFontSize = nPos;
		// Sets the baseline the watcher compares against, so field text equal to this size sends
		// no message.
		oldDataSeekbarPosSize = mnFontSize;

	}

	public void setNotifyHandler(Handler handler) {
		m_NotifyHandler = handler;
	};

	@Override
	protected View onCreateView(ViewGroup parent) {

		int deviceW = mnWidth;
		int nBtnWidth = getCurrentVlaue(112, deviceW);

		int nPrefH, nUnderBarH;

		if( mbLandscape ) {

			nUnderBarH = (int)(nBtnWidth * 0.03571428571429f  + 0.5f);

			nBtnWidth = getCurrentVlaue(112, deviceW);
			nPrefH = (int)(nBtnWidth * 1.25f);

		}
		else {

			nUnderBarH = (int)(nBtnWidth * 0.03571428571429f  + 0.5f);

			nPrefH = (int)(nBtnWidth * 1.22321428571429f);

			nBtnWidth = getCurrentVlaue(112, deviceW);

		}

		LayoutInflater mInflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mInflater != null) {

			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_font_size_value,
					parent, false);

			if(mfloPref != null){

				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
				mtvTitle.setTextSize((float)(nBtnWidth*0.358/mfDensity));

				mtvArrow = (EditText)mfloPref.findViewById(R.id.pref_txtvalue);
				// The field text is slightly smaller than the title, 0.328 against 0.358 of the
				// button width.
				mtvArrow.setTextSize((float)(nBtnWidth*0.328/mfDensity));
				mtvArrow.addTextChangedListener(fontSizeTextWatcher);

				// The watcher is already attached, so restoring the text here runs
				// afterTextChanged again and can send a message.
				if (sEditTextString != null && sEditTextString.length() > 0)
					applyNewData(sEditTextString);
				// The field text must be an integer here, otherwise Integer.parseInt throws
				// NumberFormatException.
				if (mtvArrow != null && mtvArrow.length() > 0)
					mnFontSize = Integer.parseInt(mtvArrow.getText().toString());

				{//background
					FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
					LayoutParams floPrms_Height = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Height.height = nPrefH;
					fLayout.setLayoutParams(floPrms_Height);

					FrameLayout fLayout2 = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom_pd);
					// With nBtnWidth 112 in landscape, the row is 140 pixels, the bar is 4, and
					// the bar's frame is padded down by 136.
					fLayout2.setPadding(0, nPrefH - nUnderBarH, 0, 0);

					FrameLayout fLayout3 = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom);
					LayoutParams floPrms_bar = (LayoutParams)fLayout3.getLayoutParams();
					floPrms_bar.height = nUnderBarH;
					fLayout3.setLayoutParams(floPrms_bar);
				}
			}
		}

		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
		// Binding resets the field to mArrow, which holds the last typed or applied text.
		if(mtvArrow != null && !mtvArrow.getText().toString().equals(mArrow))
			mtvArrow.setText(mArrow);
		if(msbSize != null)
			msbSize.setProgress(mnSeekbarPos);
	}

	// Scales a size laid out for a 1920px (landscape) or 1080px (portrait) wide screen
	public int getCurrentVlaue(int value, int deviceW){
		return mbLandscape ? (int)( (float)value * deviceW/1920.0f + 0.5f) : (int)( (float)value * deviceW/1080.0f + 0.5f);
	}

	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}

	public void updateTitle(String value){
		mTitle = value;
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}

	public void applyNewData(final String value){
		mArrow = value;
		if(mtvArrow != null)
			mtvArrow.setText(mArrow);
	}

	private TextWatcher fontSizeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			sEditTextString = s.toString();
			// mArrow is updated before the checks, so empty or non-numeric text is still what the
			// next bind puts back.
			mArrow = sEditTextString;
			// Empty text, such as while the field is cleared before typing, leaves mnFontSize
			// unchanged and sends nothing.
			if (s.length() == 0)
				return;
			try {
				mnFontSize = Integer.parseInt(sEditTextString);
			} catch (NumberFormatException e) {
				return;
			}
			DebugLog.elog("oldDataSeekbarPosSize = " +oldDataSeekbarPosSize+"mnFontSize = "+mnFontSize);

			// Each edit that leaves a different integer sends one message. After setFontSize(20),
			// typing 24 into an empty field sends 2 and then 24, while the text 20 sends nothing.
			if (oldDataSeekbarPosSize != mnFontSize)
			{
				// setNotifyHandler must have been called before an edit reaches this line.
				m_NotifyHandler.sendEmptyMessage(mnFontSize);
			}
		}
	};
}
