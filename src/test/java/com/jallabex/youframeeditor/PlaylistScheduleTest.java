package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.jallabex.youframeeditor.data.PlaylistListItem;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;
import com.jallabex.youframeeditor.vgs5.vgs5;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.viewer.ViewerStandIn;

/** Playlists, the schedule and the presentation on the viewer. */
public class PlaylistScheduleTest extends DeviceTestBase {

	/**
	 * Ids of the seeded slides and of the playlist that playlist() writes; each also names the
	 * slide's folder under slides/ or the playlist's file under playlists/.
	 */
	private static final String SLIDE_A = "20240101100000", SLIDE_B = "20240102100000", SLIDE_C = "20240103100000",
			PLAYLIST = "20240301120000";

	@Test
	public void playlistIsMadeReorderedTimedSavedListedPlayedAndDeleted() throws Exception {
		seedViewer();
		YouFrameDeviceActivity home = home();
		View presentation = home.findViewById(R.id.btn_presentation);
		// No playlist plays yet, so the Presentation button starts disabled; it is checked again
		// once the playlist plays.
		assertFalse(presentation.isEnabled());
		PlayListManagementActivity list = openTile(home, 2, PlayListManagementActivity.class);

		// The new-playlist button opens the slide list, which then starts the add page that
		// addFromViewer waits for.
		tap(list, R.id.new_btn_range);
		PlayListMgmtSlideActivity pl = open(list, PlayListMgmtSlideActivity.class);
		// the slides folder "Untagged" (Morning, Notice), then "Video" (Promo); then the pictures folder
		addFromViewer(pl, R.id.select_slide, R.id.playlist_select_slide, new int[] {1, 0, 1}, new int[] {0, 0});
		// Each further add opens the add page again, here for the pictures tab and then for the
		// videos tab.
		tap(pl, R.id.btn_add_range);
		addFromViewer(pl, R.id.select_image, R.id.playlist_select_image, new int[] {0, 0});
		tap(pl, R.id.btn_add_range);
		addFromViewer(pl, R.id.select_video, R.id.playlist_select_video, new int[] {0, 0});
		// Rows keep the order in which they were picked: slides first, then the picture, then the
		// video.
		assertEquals("Morning,Notice,Promo,photo.png,clip.mp4", names(pl));

		// Dropping row 0 onto row 2 moves Morning to third place, and Notice and Promo each move
		// up one.
		drag(rows(pl), 0, 2);
		assertEquals("Notice,Promo,Morning,photo.png,clip.mp4", names(pl));

		// Promo has a video section: its time page offers the viewer's videos
		tapRow(rows(pl).getChildAt(1));
		// Tapping a row starts the time page only later, so the test waits for it to be started
		// before opening it.
		waitUntil("the time page", 10000, () -> shadowOf(pl).peekNextStartedActivity() != null);
		DisplayTimeActivity time = open(pl, DisplayTimeActivity.class);
		tap(time, R.id.menu_video_btn);
		tap(shadowOf(time.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_video_file));
		VideoSelectActivity videos = open(time, VideoSelectActivity.class);
		// The video page's list is the first child of its list_bar frame.
		ListView videoRows = (ListView) ((FrameLayout) videos.findViewById(R.id.list_bar)).getChildAt(0);
		waitUntil("the viewer's videos", 5000, () -> videoRows.getChildCount() == 2);
		tapRow(videoRows.getChildAt(1)); // all start picked: drop other.mp4
		tap(videos, R.id.btn_back);
		close(videos);
		ListView times = time.findViewById(R.id.plmgmt_list);
		// Waits until more than two rows exist, so that row 2 can be tapped.
		waitUntil("the times", 5000, () -> times.getChildCount() > 2);
		tapRow(times.getChildAt(2)); // 10 seconds, after the total video time
		close(time);

		tap(pl, R.id.btn_save_range);
		// Saving first asks for a name in a popup; the file is written only after OK.
		AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.popup_edit)).setText("Lobby");
		tap(save.getButton(DialogInterface.BUTTON_POSITIVE));
		// The file shows up in the viewer's playlists folder once the upload is stored.
		waitUntil("the saved playlist", 10000, () -> savedPlaylists().length == 1);
		File saved = savedPlaylists()[0];
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<playlist_name>Lobby</playlist_name>"));
		assertEquals("Notice,Promo,Morning,photo.png,clip.mp4", String.join(",", tags(xml, "template_name")));
		// a video plays for the length the viewer reads from its header
		assertEquals("60,10,60,60,95", String.join(",", tags(xml, "template_duration")));
		// Two entries, both clip.mp4; other.mp4 was dropped on the video page.
		assertEquals("/YouFrame/videos/clip.mp4,/YouFrame/videos/clip.mp4", String.join(",", tags(xml, "video_item")));

		tap(pl, R.id.btn_play_range);
		String id = saved.getName().replace(".xml", "");
		waitUntil("the viewer playing it", 10000, () -> id.equals(viewerState("playing")));
		// Leaving before the play reply arrives would take the page away while the socket thread
		// still works for it.
		waitUntil("the play reply", 5000, () -> !SocketClientThread.getDefaultSocketThread().isUsingSocketInActivity());
		tap(pl, R.id.btn_back);
		close(pl);
		tap(list, R.id.btn_back);
		close(list);
		// After the play the Presentation button turns enabled on the home screen.
		waitUntil("the Presentation button", 10000, presentation::isEnabled);

		PlayListManagementActivity again = openTile(home, 2, PlayListManagementActivity.class);
		ListView names = again.findViewById(R.id.plmgmt_list);
		waitUntil("the playlist listed again", 5000, () -> names.getAdapter().getCount() == 1);
		assertEquals("Lobby", ((PlaylistListItem) names.getAdapter().getItem(0)).strPlayListName);
		// The edit button opens a second management page, where rows can be selected and removed.
		tap(again, R.id.edit_btn_range);
		PlayListManagementActivity edit = open(again, PlayListManagementActivity.class);
		ListView editRows = edit.findViewById(R.id.plmgmt_list);
		waitUntil("the edit list", 5000, () -> editRows.getChildCount() == 1);
		tapRow(editRows.getChildAt(0));
		tap(edit, R.id.remove_btn_range);
		// Removal is done once that page's list is empty; the viewer's file is gone as well.
		waitUntil("the removal", 10000, () -> ((ListView) edit.findViewById(R.id.plmgmt_list)).getAdapter().getCount() == 0);
		assertEquals(0, savedPlaylists().length);
		tap(edit, R.id.btn_back);
		close(edit);
		// The first list page also shows no playlist after the edit page closes.
		assertEquals(0, ((ListView) again.findViewById(R.id.plmgmt_list)).getAdapter().getCount());
	}

	@Test
	public void scheduleIsSavedAndComesBackOnReopening() throws Exception {
		seedViewer();
		// A stored playlist gives the schedule page something to pick.
		playlist(PLAYLIST, "Lobby", SLIDE_A);
		YouFrameDeviceActivity home = home();
		ScheduleActivity sched = openTile(home, 3, ScheduleActivity.class);
		ListView chosen = sched.findViewById(R.id.plmgmt_list);
		waitUntil("the schedule page's list", 5000, () -> chosen.getAdapter().getCount() == 1);
		tapRow(chosen.getChildAt(0));
		PlayListManagementActivity pick = open(sched, PlayListManagementActivity.class);
		ListView picks = pick.findViewById(R.id.plmgmt_list);
		// Two entries are expected: the sleep-mode entry and Lobby.
		waitUntil("the playlists to pick from", 5000, () -> picks.getAdapter().getCount() == 2 && picks.getChildCount() == 2);
		tapRow(picks.getChildAt(1)); // after the sleep-mode entry
		close(pick);
		// the page redraws its row for the pick on its next turn of the main loop
		waitUntil("the picked playlist on the schedule page", 5000, () -> shows(chosen, "Lobby"));

		// The table has 8 columns per hour row: column 0 shows the hour, and columns 1 to 7 are
		// the days, so a cell is hour * 8 + column.
		GridView table = sched.findViewById(R.id.table_grid);
		// 9 * 8 + 2 = 74: the row of 9:00, column 2.
		tapRow(onScreen(table, 9 * 8 + 2)); // Monday 9:00
		// 14 * 8 = 112 is the hour cell of row 14; tapping it marks the whole row.
		tapRow(onScreen(table, 14 * 8)); // the 14:00 row, every day
		tap(sched, R.id.btn_save);
		waitUntil("the saved schedule", 10000, () -> new File(viewerFolder, "schedule.xml").isFile());
		String xml = new String(Files.readAllBytes(new File(viewerFolder, "schedule.xml").toPath()), StandardCharsets.UTF_8);
		for (int day = 1; day <= 7; day++)
			assertTrue(xml.contains("<schedule_week>" + day + "</schedule_week>\n\t\t<schedule_time>14</schedule_time>"));
		assertTrue(xml.contains("<playlist_id>" + PLAYLIST + "</playlist_id>"));
		// The day is stored as its column number, so column 2 is saved as schedule_week 2.
		assertTrue(xml.contains("<schedule_week>2</schedule_week>\n\t\t<schedule_time>9</schedule_time>"));
		// Waits for the reply before leaving, for the same reason as after the play request.
		waitUntil("the save reply", 5000, () -> !SocketClientThread.getDefaultSocketThread().isUsingSocketInActivity());
		tap(sched, R.id.btn_back);
		close(sched);

		ScheduleActivity again = openTile(home, 3, ScheduleActivity.class);
		GridView cells = again.findViewById(R.id.table_grid);
		// 192 cells = 24 hour rows of 8 columns.
		waitUntil("the schedule table", 5000, () -> cells.getAdapter().getCount() == 192);
		for (int cell = 0; cell < 192; cell++)
			if (cell % 8 != 0) // column 0 holds the hours
				assertEquals("cell " + cell, cell == 9 * 8 + 2 || cell / 8 == 14, reserved(cells.getAdapter().getItem(cell)));
	}

	@Test
	public void presentationShowsThePlayingPlaylistAndMovesTheViewer() throws Exception {
		seedViewer();
		// Slide A appears twice; playlist() names the three entries Slide 1 to Slide 3 by their
		// position.
		playlist(PLAYLIST, "Lobby", SLIDE_A, SLIDE_B, SLIDE_A);
		// The viewer is restarted with this playlist already playing, before the app starts.
		playing(PLAYLIST);
		YouFrameDeviceActivity home = home();
		PlayListManagementActivity list = openTile(home, 2, PlayListManagementActivity.class); // connects
		tap(list, R.id.btn_back);
		close(list);
		View button = home.findViewById(R.id.btn_presentation);
		// The button turns enabled only once the app has learned that a playlist is playing.
		waitUntil("the Presentation button", 10000, button::isEnabled);
		tap(button);
		waitUntil("the presentation", 20000, () -> shadowOf(home).peekNextStartedActivity() != null);
		PresentationActivity2 pres = open(home, PresentationActivity2.class);
		Gallery gallery = pres.findViewById(R.id.gallery);
		// The gallery holds one entry per playlist entry, the repeated slide included.
		waitUntil("the playlist's slides", 5000, () -> gallery.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++)
			assertEquals("Slide " + (i + 1), ((TemplateListItemData) gallery.getAdapter().getItem(i)).strTemplateName);
		assertTrue(viewer.getReceived().contains(0x4000C));
		idle(300);
		assertEquals("0", viewerState("presentation_index"));
		assertEquals(0, field(pres, "mnCurSlideIdx")); // the slide shown as current

		gallery.setSelection(1); // in place of a fling
		idle(300);
		// Tapping the selected view sends its index, 1, to the viewer.
		tapRow(gallery.getSelectedView());
		waitUntil("the viewer on slide 2", 10000, () -> "1".equals(viewerState("presentation_index")));
		tap(pres, R.id.btn_back);
		close(pres);
		waitUntil("the end of the presentation", 10000, () -> viewer.getReceived().contains(0x4000D));
	}

	@Test
	public void playlistWithoutNameIsNotSaved() throws Exception {
		seedViewer();
		YouFrameDeviceActivity home = home();
		PlayListManagementActivity list = openTile(home, 2, PlayListManagementActivity.class);
		tap(list, R.id.new_btn_range);
		PlayListMgmtSlideActivity pl = open(list, PlayListMgmtSlideActivity.class);
		// Folder 1, cell 0: only Morning.
		addFromViewer(pl, R.id.select_slide, R.id.playlist_select_slide, new int[] {1, 0});

		tap(pl, R.id.btn_save_range);
		AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.popup_edit)).setText("");
		tap(save.getButton(DialogInterface.BUTTON_POSITIVE));
		idle(1000);
		// Neither an upload (0x40005) nor a file reached the viewer, and the page stays open.
		assertFalse(viewer.getReceived().contains(0x40005));
		assertEquals(0, savedPlaylists().length);
		assertFalse(pl.isFinishing());
	}

	@Test
	public void timePageKeepsTheVideosPickedWhenLeftWithTheBackKey() throws Exception {
		seedViewer();
		YouFrameDeviceActivity home = home();
		PlayListManagementActivity list = openTile(home, 2, PlayListManagementActivity.class);
		tap(list, R.id.new_btn_range);
		PlayListMgmtSlideActivity pl = open(list, PlayListMgmtSlideActivity.class);
		addFromViewer(pl, R.id.select_slide, R.id.playlist_select_slide, new int[] {0, 0}); // Promo
		// Promo is the only row; tapping it opens its time page.
		tapRow(rows(pl).getChildAt(0));
		waitUntil("the time page", 10000, () -> shadowOf(pl).peekNextStartedActivity() != null);
		DisplayTimeActivity time = open(pl, DisplayTimeActivity.class);
		tap(time, R.id.menu_video_btn);
		tap(shadowOf(time.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_video_file));
		VideoSelectActivity videos = open(time, VideoSelectActivity.class);
		ListView videoRows = (ListView) ((FrameLayout) videos.findViewById(R.id.list_bar)).getChildAt(0);
		waitUntil("the viewer's videos", 5000, () -> videoRows.getChildCount() == 2);
		tapRow(videoRows.getChildAt(1)); // drop other.mp4
		tap(videos, R.id.btn_back);
		close(videos);
		time.onBackPressed(); // the device's back key
		close(time);
		// Leaving the time page by the back key still hands the remaining video back to the row.
		assertEquals("[/YouFrame/videos/clip.mp4]", ((TemplateListItemData) rows(pl).getAdapter().getItem(0)).arVideoItem.toString());
	}

	// ---------------------------------------------------------------- helpers

	/** The start of an MP4 file: ftyp, then moov with an mvhd (version 0) of {@code seconds} at 1000 units a second. */
	private static byte[] mp4(int seconds) {
		// 16 bytes for the ftyp box, 8 for the moov header and 108 for the mvhd box inside it.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 108);
		// The ftyp box: its size 16, the type and brand, then the minor version.
		b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200);
		b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
		// mvhd: size 108, version and flags 0, both times 0, timescale 1000, then the duration in
		// units; mp4(95) writes 95000.
		b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
		return b.array();	// rate, volume, matrix and next track id stay 0
	}

	/** A playlist as the app uploads it (0x40005), stored where the viewer keeps it. */
	private void playlist(String id, String name, String... slides) throws Exception {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<YouFrame version=\"0.1\">\n\t<playlist>\n"
				+ "\t\t<playlist_id>" + id + "</playlist_id>\n\t\t<playlist_name>" + name + "</playlist_name>\n"
				+ "\t\t<playlist_color>#FFB98E72</playlist_color>\n\t</playlist>\n");
		// Each entry gets its 1-based position as sequence and in its name, type 11001 and 60
		// seconds, so one slide id may appear more than once.
		for (int i = 0; i < slides.length; i++)
			b.append("\t<template>\n\t\t<template_sequence>").append(i + 1).append("</template_sequence>\n\t\t<template_id>")
					.append(slides[i]).append("</template_id>\n\t\t<template_type>11001</template_type>\n\t\t<template_name>Slide ")
					.append(i + 1).append("</template_name>\n\t\t<template_duration>60</template_duration>\n\t</template>\n");
		// Written as playlists/<id>.xml, the same place and name that savedPlaylists() reads.
		Files.write(new File(viewerFolder, "playlists/" + id + ".xml").toPath(), b.append("</YouFrame>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Before the app starts: the viewer restarted with {@code id} playing, as after a play request (0x40013). */
	private void playing(String id) throws Exception {
		viewer.stop();
		Files.write(new File(viewerFolder, "viewer.properties").toPath(), ("playing=" + id + "\n").getBytes(StandardCharsets.ISO_8859_1));
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(-1);
		viewer.start();
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("ServerPort", viewer.getPort()).commit();
	}

	/** The playlists the viewer holds (its folder also holds hidden partial files while one is written). */
	private File[] savedPlaylists() {
		return new File(viewerFolder, "playlists").listFiles(f -> f.getName().endsWith(".xml"));
	}

	private static List<String> tags(String xml, String name) {
		List<String> l = new ArrayList<>();
		// A lazy match per tag gives the values in document order; tags nested in one another are
		// not handled.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		while (m.find())
			l.add(m.group(1));
		return l;
	}

	private String viewerState(String key) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(viewerFolder, "viewer.properties"))) {
			p.load(in);
		} catch (Exception e) {
			// A missing or unreadable file gives null, so a wait on this value keeps polling
			// instead of throwing.
			return null;
		}
		return p.getProperty(key);
	}

	private static boolean reserved(Object tableItem) {
		try {
			// getDeclaredMethod only finds a method declared on the item's own class, not an
			// inherited one; setAccessible lets it be called even when it is not public.
			java.lang.reflect.Method m = tableItem.getClass().getDeclaredMethod("isReserved");
			m.setAccessible(true);
			return (Boolean) m.invoke(tableItem);
		} catch (ReflectiveOperationException e) {
			// A missing method fails the test instead of counting as not reserved.
			throw new AssertionError(e);
		}
	}

	private static ListView rows(PlayListMgmtSlideActivity pl) {
		// The playlist page's rows are the first child of its lo_center_screen frame.
		return (ListView) ((FrameLayout) pl.findViewById(R.id.lo_center_screen)).getChildAt(0);
	}

	/** Drags a row by its handle (the left edge) onto another row, in small moves as a finger does. */
	private static void drag(ListView list, int from, int to) {
		View a = list.getChildAt(from), b = list.getChildAt(to);
		// x = 10 sits on the handle at the left edge; y0 and y1 are the middles of the two rows.
		int x = 10, y0 = (a.getTop() + a.getBottom()) / 2, y1 = (b.getTop() + b.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Ten moves 20 ms apart, each a tenth of the way down: the fifth sits halfway, at y0 + (y1
		// - y0) / 2.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y1, 0));
		// Lets the list finish the drop and redraw before the rows are read.
		idle(100);
	}

	private static String names(PlayListMgmtSlideActivity pl) {
		ListView l = rows(pl);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(((TemplateListItemData) l.getAdapter().getItem(i)).strTemplateName).append(i + 1 < l.getAdapter().getCount() ? "," : "");
		return b.toString();
	}

	/**
	 * On the add page the playlist page opens: picks the tab, then for each pick {folder, cells...} opens that
	 * folder, taps the cells and comes back; leaving the add page hands the picks to the playlist page.
	 */
	private void addFromViewer(PlayListMgmtSlideActivity pl, int tab, int gridId, int[]... picks) {
		waitUntil("the add page", 20000, () -> shadowOf(pl).peekNextStartedActivity() != null);
		TemplateSlideActivity2 add = open(pl, TemplateSlideActivity2.class);
		// The add page opens on the slide tab, so its grid is waited for even when another tab is
		// picked next.
		waitUntil("the slide folders", 5000, () -> ((GridView) add.findViewById(R.id.playlist_select_slide)).getChildCount() > 0);
		if (tab != R.id.select_slide)
			tap(add, tab);
		GridView top = add.findViewById(gridId);
		waitUntil("the folders", 5000, () -> top.getChildCount() > 0);
		for (int[] pick : picks) {
			// The cover's view id is built from the folder index: folder 1 gives 0x7fff0101.
			tap(top.findViewById(0x7fff0000 | pick[0] << 8 | 1)); // the folder's cover
			TemplateSlideActivity2 folder = open(add, TemplateSlideActivity2.class);
			GridView grid = folder.findViewById(gridId);
			// Waits for as many items as there are cells to tap.
			waitUntil("the folder's items", 5000, () -> grid.getChildCount() >= pick.length - 1);
			for (int i = 1; i < pick.length; i++)
				tapRow(grid.getChildAt(pick[i]));
			tap(folder, R.id.btn_back);
			close(folder);
		}
		tap(add, R.id.btn_back);
		close(add);
	}

	/**
	 * Three slides, a picture and two videos (clip.mp4 95 s long, other.mp4 unreadable) stored on the viewer the way
	 * an upload stores them.
	 */
	private void seedViewer() throws Exception {
		slide(SLIDE_A, 11001, 110, "Morning");
		slide(SLIDE_B, 12001, 120, "Notice");
		slide(SLIDE_C, 11012, 110, "Promo");
		png(new File(viewerFolder, "pictures/photo.png"), 32, 18, 0xFF000000);
		Files.write(new File(viewerFolder, "videos/clip.mp4").toPath(), mp4(95));
		// other.mp4 declares a 24-byte ftyp box but holds only its 8-byte header, so no duration
		// can be read from it.
		Files.write(new File(viewerFolder, "videos/other.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
	}

	private void slide(String id, int type, int group, String name) throws Exception {
		// Each slide gets its own folder, holding Template.xml and Thumbnail.png as an upload
		// stores them.
		File d = new File(viewerFolder, "slides/" + id);
		d.mkdirs();
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<YouFrame version=\"0.1\">\n<template>\n<template_id>" + id
				+ "</template_id>\n<template_update_date>" + id + "</template_update_date>\n<template_type>" + type
				+ "</template_type>\n<template_group>" + group + "</template_group>\n<template_name>" + name
				+ "</template_name>\n<template_download_resrc_cnt>0</template_download_resrc_cnt>\n</template>\n</YouFrame>";
		Files.write(new File(d, "Template.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		png(new File(d, "Thumbnail.png"), 32, 18, 0xFF000000);
	}

	/**
	 * Starts the launcher and returns the home screen it opens, built so that it can be paused and resumed; the
	 * viewer then reports the newest version the home screen fetched, so no update popup shows.
	 */
	private YouFrameDeviceActivity home() throws Exception {
		startWeb();
		// The launcher activity opens the home screen by itself once its checks are done.
		Activity intro = Robolectric.buildActivity(vgs5.class).setup().get();
		waitUntil("the intro's next screen", 20000, () -> shadowOf(intro).peekNextStartedActivity() != null);
		YouFrameDeviceActivity home = open(intro, YouFrameDeviceActivity.class);
		SharedPreferences pref = context.getSharedPreferences("YouFrameEditor", 0);
		// The home screen stores the viewer version it fetched; the test waits for that before
		// reading it.
		waitUntil("the viewer version check", 20000, () -> pref.contains("ViewerVersion2"));
		viewer.setVersion(pref.getString("ViewerVersion2", null));
		return home;
	}

	/** Taps a tile of the home grid and returns the page it opens once the viewer answered. */
	private <T extends Activity> T openTile(YouFrameDeviceActivity home, int tile, Class<T> cls) {
		tile(home, tile);
		// The page starts only after the viewer has answered, so the test waits for it to be
		// started.
		waitUntil("the page of tile " + tile, 20000, () -> shadowOf(home).peekNextStartedActivity() != null);
		return open(home, cls);
	}

}
