/*
 * Preference row that shows a title and a 3 by 3 alignment icon for a gravity string such as
 * "right|bottom". onCreateView inflates the layout and keeps its child views, and applyAlignImage
 * works only once they exist. So applyNewData called earlier only stores the string, which is
 * drawn when onCreateView runs. onBindView then sets the title, shows the icon and arrow, and
 * resets the icon's cover image.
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

public class SgAlignmentPreference extends Preference {
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivAlign = null;
	private ImageView mivAlignC = null;
	private ImageView mivArrow = null;
	
	private String mTitle = "";
	private String mAlign = "";
	private boolean mbNeedArrow = true;
	
	public SgAlignmentPreference(Context context, String strTitle, String strValue, boolean bNeedArrow){
		super(context);
		
		mTitle = strTitle;
		mAlign = strValue;
		mbNeedArrow = bNeedArrow;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent){
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null){
        	mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_align, parent, false);
        	if (mfloPref != null){
        		mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
        		mivAlign = (ImageView)mfloPref.findViewById(R.id.pref_imgvalue);
        		mivAlignC = (ImageView)mfloPref.findViewById(R.id.pref_imgvalue_cover);
        		mivArrow = (ImageView)mfloPref.findViewById(R.id.pref_arrow);
        		
        		applyAlignImage();
        	}
        }
        		
        // Returns null when no layout inflater is available.
        return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {		
		super.onBindView(view);
		
		if (mtvTitle != null)
			mtvTitle.setText(mTitle);
					
		if (mivAlign != null)
			mivAlign.setVisibility(View.VISIBLE);			
		
		if (mivAlignC != null)
			mivAlignC.setImageResource(R.drawable.align_image_border_n);
		
		if (mivArrow != null)
			mivArrow.setVisibility(View.VISIBLE);
	}
	
	public FrameLayout getPreferenceFrameLayout(){
		return mfloPref;
	}
	
	public void updateTitle(String strTitle){
		mTitle = strTitle;
		if (mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	
	public void applyNewData(String strAlign){
		mAlign = strAlign;
		
		applyAlignImage();
	}
	
	/**
	 * Does nothing until onCreateView has found the icon view.
	 */
	private void applyAlignImage(){

		if (mivAlign != null){
			// A null or empty string keeps the centre icon.
			int nImgId = R.drawable.align_center_center;
			
			if (mAlign != null && mAlign.length() > 0){
				int nIndex = 0;
				// StringTokenizer treats each of '[', '|' and ']' as a separate delimiter, so
				// "right|bottom" and "[right]" both split into plain words.
				StringTokenizer st = new StringTokenizer(mAlign , "[|]");
				String[] align = new String[st.countTokens()];     
				int stCount = 0;  
				while(st.hasMoreTokens()) {   
				   align[stCount] = st.nextToken().trim();
				   // The index is column plus three times row: center_horizontal adds one column,
				   // right two, center_vertical one row and bottom two rows, while left, top and
				   // unknown words add nothing. Example: "right|bottom" gives 2 + 6 = 8, the
				   // bottom right icon.
				   if (align[stCount].compareTo("center_horizontal") == 0){
					   nIndex++;
				   }
				   else if (align[stCount].compareTo("right") == 0){
					   nIndex += 2;
				   }
				   else if (align[stCount].compareTo("center_vertical") == 0){
					   nIndex += 3;
				   }
				   else if (align[stCount].compareTo("bottom") == 0){
					   nIndex += 6;
				   }
				   else if (align[stCount].compareTo("center") == 0){
					   // "center" sets the index to 4, and tokens after it still add to it, so
					   // "center|right" gives 6 while "right|center" gives 4.
					   nIndex = 4;
				   }
				   stCount++;
				}
				
				// Combinations past 8, such as "right|right|bottom" with 2 + 2 + 6 = 10, fall back
				// to the centre icon.
				if (nIndex > 8)
					nIndex = 4;
				
				switch(nIndex){
					case 0:
						nImgId = R.drawable.align_top_left;
						break;
					case 1:
						nImgId = R.drawable.align_top_center;
						break;
					case 2:
						nImgId = R.drawable.align_top_right;
						break;
					case 3:
						nImgId = R.drawable.align_center_left;
						break;
					case 4:
						nImgId = R.drawable.align_center_center;
						break;
					case 5:
						nImgId = R.drawable.align_center_right;
						break;
					case 6:
						nImgId = R.drawable.align_bottom_left;
						break;
					case 7:
						nImgId = R.drawable.align_bottom_center;
						break;
					case 8:
						nImgId = R.drawable.align_bottom_right;
						break;
			    }				
			}
			
			mivAlign.setImageResource(nImgId);
		}
	}
}
