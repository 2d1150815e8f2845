/*
 * Broadcast receiver that keeps the boot-completed action string as a constant; onReceive returns
 * without using the context or intent.
 */
package com.jallabex.youframeeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YouFrameBootReceiver extends BroadcastReceiver {
	
	private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
