/*
 * Builds a panel of clickable tiles, one per non-null display matrix, three to a row, each
 * labelled with its device_id. Clicking a tile turns every label white, turns its own label blue,
 * and stores that matrix for getSelectedDpMatrix to return. The selection stays null until the
 * first click.
 */
package com.jallabex.connectedwall;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class CWDisplayMapping extends FrameLayout {
	private CWDisplayMatrix mSelectedDpMatrix = null;
	private ArrayList<TextViewPlus> marTextViewPlus = new ArrayList<TextViewPlus>();
	private Handler mNotifyHandler = null;
	
	public CWDisplayMapping(Context context, ArrayList<CWDisplayMatrix> arCWDisplayMatrix, int Density, Handler notifyHandler ) {
		super(context);
		mNotifyHandler = notifyHandler;
		setBackgroundColor(0x3F0000FF);
		// Sizes are scaled from a 160 dpi baseline, so at Density 320 the 80-wide tile becomes 160
		// pixels and the 3 margin becomes 6.
		int nWidth = (int)(80 * (Density / 160.0f) + 0.5f);
		int nHeight = (int)(47 * (Density / 160.0f) + 0.5f);
		int margin = (int)(3 * (Density / 160.0f) + 0.5f);
		for (int i=0; i<arCWDisplayMatrix.size(); i++) {
			final CWDisplayMatrix dpMatrix = arCWDisplayMatrix.get(i);
			if (dpMatrix != null) {
				FrameLayout.LayoutParams fLoParams = new FrameLayout.LayoutParams(nWidth, nHeight);
				// Placement follows the list index, so a null entry leaves its grid cell empty;
				// index 4 lands in column 1 of row 1.
				fLoParams.leftMargin = (i % 3) * (nWidth + margin);
				fLoParams.topMargin = (i / 3)*(nHeight + margin);
				final FrameLayout fLayout = (FrameLayout)View.inflate(context, R.layout.connected_wall_map, null);
				addView(fLayout, fLoParams);
				fLayout.setBackgroundColor(0x7F000000);
				final TextViewPlus tvp = (TextViewPlus)fLayout.findViewById(R.id.tvp_dp_name);
				tvp.setText(dpMatrix.device_id);
				marTextViewPlus.add(tvp);
				fLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i=0; i<marTextViewPlus.size(); i++) {
							TextViewPlus tv = marTextViewPlus.get(i);
							if (tv != null) {
								tv.setTextColor(0xFFFFFFFF);
							}
						}
						mSelectedDpMatrix = dpMatrix;
						tvp.setTextColor(0xFF0000FF);
					}
				});
			}
		}
	}
	
	public CWDisplayMatrix getSelectedDpMatrix() {
		return mSelectedDpMatrix;
	}
}
