package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's version check: the newest viewer version from the web, and the update popup it raises. */
public class VersionCheckTest extends DeviceTestBase {

	@Test
	public void newerVersionOnTheWebRaisesUpdatePopupForOlderViewer() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		waitUntil("ViewerVersion2 from the web", 20000, () -> "2.05.0101".equals(
				context.getSharedPreferences("YouFrameEditor", 0).getString("ViewerVersion2", null)));

		tile(home, 2);	// playlists: connects to the viewer (2.01.0101)
		waitUntil("the update popup", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		String text = texts(popup.getWindow().getDecorView());
		assertTrue(text, text.contains(home.getString(R.string.yf_viewer_update)) && text.contains("2.05.0101"));
		// OK on the popup opens the page the tile asked for once the viewer has answered
		waitUntil("the playlist list read", 15000, () -> viewer.getReceived().contains(0x40007));
		// Gives the tile's job time to finish before OK is tapped.
		idle(1000);
		tap(popup.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		assertEquals(PlayListManagementActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The first launch of this version shows the "new feature" popup its version number asks for; OK closes it. */
	@Test
	public void firstLaunchOfThisVersionShowsTheNewFeaturePopup() throws Exception {
		// Removing both keys makes the launch look like the first of this version.
		context.getSharedPreferences("YouFrameEditor", 0).edit().remove("SchedPresUpdatePopup").remove("SectionUpdatePopup").commit();
		YouFrameDeviceActivity home = startApp();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup != null && popup.isShowing());
		assertTrue(texts(popup.getWindow().getDecorView()).contains(home.getString(R.string.yf_viewer_update_msg_sched_pres)));
		tap(popup.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(false, popup.isShowing());
		// OK records SectionUpdatePopup as true.
		assertTrue(context.getSharedPreferences("YouFrameEditor", 0).getBoolean("SectionUpdatePopup", false));
	}

	/** The text of every TextView under {@code v}. */
	static String texts(View v) {
		// Depth first, one line per TextView, and any other view adds nothing of its own.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
