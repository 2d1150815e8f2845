/*
 * Runnable that makes KioskActivity's mfloBellBtn invisible, keeping its layout space, and
 * refreshes mBreadAdapter, skipping either one when it is null.
 */
package com.jallabex.youframeeditor;

import android.view.View;

class HideBellRunnable implements Runnable
{
	final KioskActivity activity;
	
	HideBellRunnable(KioskActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		
		if (activity.mfloBellBtn != null) {
			activity.mfloBellBtn.setVisibility(View.INVISIBLE);
		}
		
		if (activity.mBreadAdapter != null)
			activity.mBreadAdapter.notifyDataSetChanged();
	}

}
