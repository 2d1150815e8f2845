/*
 * Supplies the rows of a single-choice list, each inflated from the platform single-choice dialog
 * layout and drawn through its CheckedTextView. In font mode each entry is a font file name: it is
 * loaded from the font folder, the row shows it in its own typeface, and the file extension is
 * dropped. Otherwise the entry is shown as plain text, with the check mark on the selected index.
 * The setters only store values and do not redraw the list.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.util.ArrayList;

public class ChoiceItemsAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<String> marData = null;
	/**
	 * -1 matches no position, so no row is checked until setSelectedIdx is called.
	 */
	private int mnSelectedIdx = -1;	// using when single choice mode
	private boolean mbFontAdapter = false;
	private String mFontFolder = null;
	/**
	 * 0 keeps the text size from the inflated layout.
	 */
	private int mnFontSizeSp = 0;
	
	public ChoiceItemsAdapter(Context ctx, ArrayList<String> arTitle, boolean bFontAdapter) {
		
		mContext = ctx;
		marData = arTitle;
		mbFontAdapter = bFontAdapter;
	}
	
	public void setFontFolder(String strFont) {
		mFontFolder = strFont;
	}
	
	public void setTitleArray(ArrayList<String> arTitle) {
		marData = arTitle;
	}
	
	public void setTitleFontSizeSp(int nFontSizeSp) {
		mnFontSizeSp = nFontSizeSp;
	}
	
	public void setSelectedIdx(int selIdx) {
		mnSelectedIdx = selIdx;
	}
	
	@Override
	public int getCount() {

		return (marData == null) ? 0 : marData.size();
	}

	@Override
	public Object getItem(int position) {

		// Guards against a null list and out-of-range positions so callers get null instead of an
		// exception.
		if (marData == null || position < 0 || position >= marData.size())
			return null;
		
		return marData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, so every property set below must be set again for each
		// position.
		View item = convertView;
		
		if (item == null) {
			
			LayoutInflater layoutInf = 
						(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			item = layoutInf.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
		}
		
		if (item != null) {

			CheckedTextView tv = (CheckedTextView)item.findViewById(android.R.id.text1);
			
			if (mbFontAdapter) {	// for font adapter, show each font name in its own typeface
				
				try {
					
					// The path is plain string concatenation, so the folder must end with a
					// separator, e.g. "/fonts/" + "a.ttf". If loading fails, the error is logged
					// and the row keeps the typeface it already had.
					Typeface tface = Typeface.createFromFile(mFontFolder + marData.get(position));
					tv.setTypeface(tface);
				}
				catch (Exception e) {

					DebugLog.elog(e.toString());
				}
		
				tv.setText(YouFrameUtils.getFilenameNoExt(marData.get(position)));
			}
			else {	// for general item adapter
	
				tv.setText(marData.get(position));
				tv.setChecked((position == mnSelectedIdx));
			}
			
			tv.setTextColor(0xFF646464);
			if (mnFontSizeSp != 0)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mnFontSizeSp);
			
			// The check mark drawable is looked up by name in the platform resources at run time.
			int itmId = Resources.getSystem().getIdentifier("btn_radio_holo_light", "drawable", "android");
			tv.setCheckMarkDrawable(itmId);
		}
		
		return item;
	}

}
