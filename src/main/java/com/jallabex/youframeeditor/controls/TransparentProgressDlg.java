package com.jallabex.youframeeditor.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Busy dialog: a spinner on a transparent window, with the title and message under it when they
 * are not empty. The view is built in code; the style passed to show() gives the window theme.
 */
public class TransparentProgressDlg extends Dialog {

	public TransparentProgressDlg(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Same shape as ProgressDialog.show, with the window style first. The dialog is shown before
	 * it is returned.
	 */
	public static TransparentProgressDlg show(int style, Context context, String title, String message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		TransparentProgressDlg dlg = new TransparentProgressDlg(context, style);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout lo = new LinearLayout(context);
		lo.setOrientation(LinearLayout.VERTICAL);
		lo.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(context);
		pb.setIndeterminate(indeterminate);
		lo.addView(pb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Title first, then message. A null or empty entry adds no view.
		String[] texts = { title, message };
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null && texts[i].length() > 0) {
				TextView tv = new TextView(context);
				tv.setText(texts[i]);
				// The text sits over whatever is behind the transparent window.
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				lo.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		dlg.setContentView(lo);
		if (dlg.getWindow() != null) {
			// This replaces the theme's window background so only the spinner and text are drawn.
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dlg.setCancelable(cancelable);
		// With a null listener, cancelling just dismisses the dialog.
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
