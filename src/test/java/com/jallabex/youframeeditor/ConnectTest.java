package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.viewer.ViewerStandIn;

/** Find the viewer, choose it, connect; the password and another-editor popups. */
public class ConnectTest extends DeviceTestBase {

	/** Home -> dead saved viewer -> network-error dialog -> select screen -> Refresh -> choose -> tile connects. */
	@Test
	public void selectScreenFindsChoosesAndConnects() throws Exception {
		viewer.stop();		// the saved viewer is gone; another one answers discovery
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(2098);
		viewer.start();
		// Cleared so that the assert at the end can only pass if the chosen viewer really
		// connected.
		SocketClientThread.setSocketReady(false);
		YouFrameDeviceActivity home = startUpToDate();

		tile(home, 2);
		AlertDialog error = dialog(null);
		// The negative button of the network-error dialog is the way to reach the select screen.
		tap(error.getButton(AlertDialog.BUTTON_NEGATIVE));
		waitUntil("the select screen", 5000, () -> shadowOf(home).peekNextStartedActivity() != null);
		YouFrameSelectActivity select = next(home, YouFrameSelectActivity.class);
		ListView list = select.findViewById(R.id.plmgmt_list);
		// Waits for the first search to end as well. Otherwise the count taken next could still
		// grow from that first search, and the Refresh check would pass without a new search.
		waitUntil("the first search", 15000, () -> row(list) >= 0 && !(Boolean) field(select, "mbFindServerThreadRunning"));
		long searches = discoveries();
		tap(select, R.id.btn_refresh);
		waitUntil("Refresh to search again and list the stand-in", 10000, () -> discoveries() > searches && row(list) >= 0);
		// getChildAt counts only visible children, so the adapter row is shifted by the first
		// visible position.
		tap(list.getChildAt(row(list) - list.getFirstVisiblePosition()));
		waitUntil("the chosen viewer to connect", 15000, select::isFinishing);
		assertEquals(viewer.getPort(), context.getSharedPreferences("YouFrameEditor", 0).getInt("ServerPort", 0));

		Intent result = shadowOf(select).getResultIntent();
		// Robolectric does not deliver activity results, so the select screen's result is handed
		// to home here.
		shadowOf(home).receiveResult(select.getIntent(), Activity.RESULT_OK, result);
		tile(home, 2);
		waitUntil("the playlist page", 15000, () -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(SocketClientThread.getSocketReady());
		assertEquals(PlayListManagementActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * No saved viewer: SocketClientThread broadcasts (to the DHCP broadcast address, 127.255.255.255 here) and
	 * connects to the one that answers. It only tries when the device has a non-loopback IPv4 address, as every
	 * machine here has.
	 */
	@Test
	public void tileDiscoversViewerWhenNoneSaved() throws Exception {
		viewer.stop();
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(2098);
		viewer.start();
		// commit() rather than apply(), so the keys are gone before the app starts.
		context.getSharedPreferences("YouFrameEditor", 0).edit().remove("ServerIp").remove("ServerPort").commit();
		YouFrameDeviceActivity home = startUpToDate();
		tile(home, 2);
		waitUntil("the playlist page", 15000, () -> shadowOf(home).peekNextStartedActivity() != null);
		// The same command discoveries() counts, so the app must have broadcast instead of using a
		// saved address.
		assertTrue(viewer.getReceived().contains(0xA0001));
		assertEquals(viewer.getPort(), context.getSharedPreferences("YouFrameEditor", 0).getInt("ServerPort", 0));
	}

	/** First answer 4: a wrong password asks again, the right one connects. */
	@Test
	public void devicePasswordWrongThenRight() throws Exception {
		viewer.setFirstAnswer(4).setPassword("1234");
		YouFrameDeviceActivity home = startUpToDate();
		tile(home, 2);
		AlertDialog wrong = dialog(null);
		password(wrong, "0000");
		password(dialog(wrong), "1234");
		waitUntil("the playlist page", 15000, () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(2, viewer.getReceived().stream().filter(c -> c == 0x10021).count());
	}

	/** First answer 0: OK on the another-editor popup takes over the viewer. */
	@Test
	public void anotherEditorPopupTakesOver() throws Exception {
		viewer.setFirstAnswer(0);
		YouFrameDeviceActivity home = startUpToDate();
		tile(home, 2);
		tap(dialog(null).getButton(AlertDialog.BUTTON_POSITIVE));
		waitUntil("the playlist page", 15000, () -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(viewer.getReceived().contains(0xF0011));
	}

	/** Waits for a showing alert dialog other than {@code shown} and returns it. */
	private static AlertDialog dialog(AlertDialog shown) {
		// Ignores the dialog already handled, so the second password prompt is not mistaken for
		// the first one, which may still be the latest.
		waitUntil("a popup", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != shown && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** How many discovery broadcasts the stand-in has answered. */
	private long discoveries() {
		return viewer.getReceived().stream().filter(c -> c == 0xA0001).count();
	}

	private static void password(AlertDialog dlg, String pw) {
		((EditText) dlg.findViewById(R.id.popup_edit)).setText(pw);
		tap(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The list row of this test's stand-in, or -1. */
	private int row(ListView list) {
		// Matches by port because other viewers that answer discovery can also be listed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((YouFrameSelectActivity.YfViewerItem) list.getAdapter().getItem(i)).mnPort == viewer.getPort())
				return i;
		return -1;
	}
}
