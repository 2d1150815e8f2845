package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.viewer.ViewerStandIn;

/** Settings (viewer and editor) and help with the quick guide. */
public class SettingsHelpTest extends DeviceTestBase {

	private Intent settingsIntent;

	/** A slide effect picked from the list and a volume set on the slider reach the viewer and show on reopening. */
	@Test
	public void viewerSettingsReachViewerAndShowAgain() {
		viewer.setVersion("2.05.0101");	// the newest: no update popup holds the home's job
		YouFrameDeviceActivity home = startApp();
		tile(home, 2);	// a device job connects to the viewer
		waitUntil("the playlist page", 15000, () -> shadowOf(home).getNextStartedActivity() != null);

		SettingsActivity settings = openSettings(home);
		waitUntil("the viewer's settings", 10000, () -> row(settings, "slide_effect").contains(settings.getString(R.string.slide_to_left)));
		pick(settings, "slide_effect", 4);	// fade out
		findSeekBar(settings).setProgress(7);
		waitUntil("the settings sent", 10000, () -> viewer.getReceived().contains(0x1000F) && viewer.getReceived().contains(0x1000B));
		tap(settings, R.id.btn_back);

		SettingsActivity again = openSettings(home);
		waitUntil("the viewer's settings again", 10000, () -> row(again, "slide_effect").contains(again.getString(R.string.slide_fade_out)));
		assertEquals(7, findSeekBar(again).getProgress());
	}

	/** The viewer's clock an hour off and the viewer gone while the sync popup is up: OK closes it, no crash. */
	@Test
	public void timeSyncOkAfterTheViewerWentAway() throws Exception {
		viewer.setVersion("2.05.0101");
		YouFrameDeviceActivity home = startApp();
		tile(home, 2);
		waitUntil("the playlist page", 15000, () -> shadowOf(home).getNextStartedActivity() != null);
		java.lang.reflect.Method set = ViewerStandIn.class.getDeclaredMethod("set", String.class, Object.class);
		set.setAccessible(true);
		set.invoke(viewer, "clock_offset", 3600000L);	// the viewer's clock drifts an hour after the connection set it
		SettingsActivity settings = openSettings(home);
		waitUntil("the viewer's clock", 10000, () -> (Long) field(settings, "mnSystemTimeOffset") > 60000);
		click(settings, "system_time_sync");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup != null && popup.isShowing());
		idle(1500);	// the keep-alive connection opens
		viewer.stop();
		waitUntil("the lost connection", 15000, () -> field(settings, "mSocketThread") == null);
		tap(popup.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(popup.isShowing());
	}

	/** Language, slide order and keep-screen-on are kept and act on the home screen and the template page. */
	@Test
	public void editorSettingsPersistAndTakeEffect() {
		// Korean, as an earlier build could have saved it; this build's list offers English only
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("LanguageCode", 1042).commit();
		YouFrameDeviceActivity home = startApp();
		assertEquals("kor", Locale.getDefault().getISO3Language());
		SettingsActivity settings = openSettings(home);
		assertTrue(row(settings, "language").contains(settings.getString(R.string.korean)));

		pick(settings, "language", 0);	// English
		assertTrue(row(settings, "language").contains(settings.getString(R.string.english)));
		pick(settings, "slide_sort", 0);	// group
		click(settings, "disable_auto_lock");
		assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tap(settings, R.id.btn_back);
		shadowOf(home).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		SharedPreferences pref = context.getSharedPreferences("YouFrameEditor", 0);
		assertEquals(1033, pref.getInt("LanguageCode", 0));
		assertEquals(0, pref.getInt("SlideSort", 1));
		assertFalse(pref.getBoolean("DisableAutoLock", true));
		assertEquals("eng", Locale.getDefault().getISO3Language());
		assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tile(home, 0);
		TagSlideManagementActicity page = next(home, TagSlideManagementActicity.class);
		assertEquals(page.getString(R.string.template_group), ((TextView) page.findViewById(R.id.lo_title)).getText().toString());
	}

	/** A row a drag brings into view shows its own setting, not that of the row the list hands over to it. */
	@Test
	public void draggedInRowShowsItsOwnSetting() {
		SettingsActivity settings = openSettings(startApp());
		ListView list = settings.getListView();
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(60);	// a finger's drag: rows leaving the top are reused for rows coming in below
			idle(20);
		}
		View shown = list.getChildAt(position(settings, "slide_sort") - list.getFirstVisiblePosition());
		assertEquals(row(settings, "slide_sort"), VersionCheckTest.texts(shown));
	}

	/** The quick guide opens on first launch and again from Help; its pages step through; the manual opens the browser. */
	@Test
	public void quickGuideOnFirstLaunchAndFromHelp() {
		context.getSharedPreferences("YouFrameEditor", 0).edit().putBoolean("QuickGuideLaunched", false).commit();
		YouFrameDeviceActivity home = startApp();
		Intent started = shadowOf(home).peekNextStartedActivity();
		QuickGuideActivity guide = next(home, QuickGuideActivity.class);
		assertTrue(context.getSharedPreferences("YouFrameEditor", 0).getBoolean("QuickGuideLaunched", false));
		stepThrough(guide);
		tap(guide, R.id.btn_back);
		assertTrue(guide.isFinishing());
		shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);

		tap(home, R.id.btn_help);
		HelpListActivity help = next(home, HelpListActivity.class);
		ListView items = help.findViewById(R.id.plmgmt_list);
		assertEquals(3, items.getAdapter().getCount());
		tapRow(items, 0);
		stepThrough(next(help, QuickGuideActivity.class));
		tapRow(items, 1);
		Intent browser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.app.example/guide", browser.getDataString());
	}

	private void stepThrough(QuickGuideActivity guide) {
		Gallery pages = guide.findViewById(R.id.gallery);
		assertEquals(10, pages.getAdapter().getCount());
		for (int i = 1; i < 10; i++) {
			pages.setSelection(i);
			idle(20);
			assertEquals(i, pageDots(guide).mnCurPos);
		}
	}

	private static QuickGuideActivity.PageInfoView pageDots(QuickGuideActivity guide) {
		ViewGroup bottom = guide.findViewById(R.id.FrameLayout_bottom);
		return (QuickGuideActivity.PageInfoView) bottom.getChildAt(bottom.getChildCount() - 1);
	}

	private SettingsActivity openSettings(YouFrameDeviceActivity home) {
		tap(home, R.id.btn_setting);
		settingsIntent = shadowOf(home).peekNextStartedActivity();
		SettingsActivity settings = next(home, SettingsActivity.class);
		idle(100);
		return settings;
	}

	/** Opens the preference's list, chooses the row at {@code position} and hands the list's result back. */
	private void pick(SettingsActivity settings, String key, int position) {
		click(settings, key);
		Intent started = shadowOf(settings).peekNextStartedActivity();
		SizeListActivity2 list = next(settings, SizeListActivity2.class);
		ListView rows = list.findViewById(R.id.plmgmt_list);
		tapRow(rows, position);
		assertTrue(list.isFinishing());
		shadowOf(settings).receiveResult(started, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		idle(50);
	}

	private static int position(SettingsActivity settings, String key) {
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
				return i;
		throw new AssertionError("no preference " + key);
	}

	private static void click(SettingsActivity settings, String key) {
		tapRow(settings.getListView(), position(settings, key));
	}

	/** Taps the list's row at {@code position}; the list runs the row's click once its pressed state is over. */
	private static void tapRow(ListView list, int position) {
		tap(row(list, position));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** The list's row at {@code position}, scrolled into view as a finger would. */
	private static View row(ListView list, int position) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null || child.getTop() < 0 || child.getBottom() > list.getHeight()) {
			list.setSelection(position);
			idle(50);
			child = list.getChildAt(position - list.getFirstVisiblePosition());
		}
		return child;
	}

	/** The preference's row as the list shows it. */
	private static View rowView(SettingsActivity settings, String key) {
		return settings.getPreferenceScreen().getRootAdapter().getView(position(settings, key), null, settings.getListView());
	}

	private static String row(SettingsActivity settings, String key) {
		return VersionCheckTest.texts(rowView(settings, key));
	}

	private static SeekBar findSeekBar(SettingsActivity settings) {
		return rowView(settings, "size").findViewById(R.id.size_seekbar);
	}
}
