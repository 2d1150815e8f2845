/*
 * Activity that edits one string passed in by the launching intent and returns it as its result.
 * The back button, the back key and the keyboard's Done action each store the current text under
 * "ReturnData" with RESULT_OK before the activity finishes. The Done action and the keyboard
 * pop-up both work through delayed messages to one shared handler.
 */
package com.jallabex.youframeeditor.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class TextEditDialog extends Activity{
	EditText editText;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_edit_dialog);
		
		Intent intent = getIntent();

		editText = (EditText)findViewById(R.id.text_edit);
		// The "EditText" extra must be present, because toString is called on it directly.
		editText.setText(intent.getStringExtra("EditText").toString());

		// When "EditColor" is true, the title field shows the color label instead.
		boolean bColor = intent.getBooleanExtra("EditColor", false);
		if(bColor){
			EditText tv = (EditText)findViewById(R.id.textViewPlus_title1);
			if(tv != null){
				tv.setText(R.string.color);
			}
		}

		editText.setOnEditorActionListener(new DoneOnEditorActionListener());
	}

	public void mOnClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			returnData();
			finish();
			break;
		}
	}

	public void onBackPressed()
	{
		returnData();
		super.onBackPressed();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API level 15 and below, the soft keyboard is toggled 300 ms after the activity
		// resumes.
		if(Build.VERSION.SDK_INT <= 15)
		{
			m_Handler.sendEmptyMessageDelayed(1,300);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	public void returnData() {
		Intent intent = new Intent();
		intent.putExtra("ReturnData", editText.getText().toString());
		setResult(RESULT_OK, intent);
	}

	/**
	 * Message 1 toggles the soft keyboard; message 2 stores the text as the result and finishes.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, 0);
			} else if(msg.what == 2) {
				returnData();
				finish();
			}
		}
	};

	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				m_Handler.sendEmptyMessageDelayed(2,300);
			} 
			// Returning false lets the editor's default handling of the Done action run as well.
			return false;
		}
	};
}
