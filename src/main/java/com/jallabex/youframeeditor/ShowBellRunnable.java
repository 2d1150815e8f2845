/*
 * Runnable that shows KioskActivity's mfloBellBtn at full opacity and hides mfloGridBody by making
 * it invisible and fully transparent, skipping whichever view is null.
 */
package com.jallabex.youframeeditor;

import android.view.View;

class ShowBellRunnable implements Runnable
{
	final KioskActivity activity;
	
	ShowBellRunnable(KioskActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		
		if (activity.mfloBellBtn != null) {
           	activity.mfloBellBtn.setVisibility(View.VISIBLE);
           	activity.mfloBellBtn.setAlpha(1.0f);
		}
		
		if (activity.mfloGridBody != null) {
        	activity.mfloGridBody.setVisibility(View.INVISIBLE);
        	activity.mfloGridBody.setAlpha(0.0f);
		}
	}

}
