package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** YouTube links shared into the app, playlists added from an account, both sent to the viewer. */
public class YouTubeTest extends DeviceTestBase {

	/**
	 * The file shared videos are saved to; it exists only once something has been saved.
	 */
	private static final File LIST = new File(DEVICE, "Youtube/YouTube_VideoList.xml");

	@Before
	public void freshProcess() throws Exception {
		// as in a new app process, the share helper and YouTubeManager singletons start empty
		for (Class<?> c : new Class<?>[] {YouTubeShareVideoHelper.class, YouTubeManager.class}) {
			// Only the static field is cleared; the next getInstance call builds a new singleton.
			Field instance = c.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		startWeb();
	}

	/** A shared youtu.be link becomes an entry with its title and length, shows in the tab and uploads. */
	@Test
	public void sharedLinkShowsInTabAndReachesViewer() throws Exception {
		share("https://youtu.be/Kq2Wm4Nn6Pp");	// the app is not running yet
		// The share screen finishes at once and the entry is saved later, hence the wait.
		waitUntil("the shared video saved", 15000, () -> readOrEmpty(LIST).contains("Kq2Wm4Nn6Pp"));
		assertTrue(readOrEmpty(LIST).contains("<youtube_title>Traffic update</youtube_title>"));

		TagSlideManagementActicity page = youTubeTab(startApp());
		int row = waitForRow(page, "Traffic update");
		// Video length is shown as hours:minutes:seconds; 48 s reads 00:00:48.
		assertTrue(rowText(page, row).contains("00:00:48"));
		upload(page, row);
		// The upload writes the entry to the viewer folder's youtube.xml.
		assertTrue(readOrEmpty(new File(viewerFolder, "youtube.xml")).contains("Kq2Wm4Nn6Pp"));
	}

	/** A watch link with more query text after the id is saved under the video's id. */
	@Test
	public void sharedWatchLinkKeepsVideoId() throws Exception {
		// The id ends at the "&" that starts the next parameter.
		share("https://m.youtube.com/watch?v=Kq2Wm4Nn6Pp&feature=share");
		waitUntil("the shared video saved", 15000, () -> readOrEmpty(LIST).contains("<youtube_title>Traffic update</youtube_title>"));
		assertTrue(readOrEmpty(LIST).contains("<youtube_id>Kq2Wm4Nn6Pp</youtube_id>"));
	}

	/** A youtu.be link with query text after the id is saved under the video's id. */
	@Test
	public void sharedShortLinkWithQueryKeepsVideoId() throws Exception {
		// The id ends at the "?" that starts the query.
		share("https://youtu.be/Kq2Wm4Nn6Pp?si=Ab12Cd34");
		waitUntil("the shared video saved", 15000, () -> readOrEmpty(LIST).contains("<youtube_title>Traffic update</youtube_title>"));
		assertTrue(readOrEmpty(LIST).contains("<youtube_id>Kq2Wm4Nn6Pp</youtube_id>"));
	}

	/** Add -> account search -> account -> playlist: the playlist and its videos show in the tab and upload. */
	@Test
	public void playlistOfAccountShowsInTabAndReachesViewer() throws Exception {
		YouFrameDeviceActivity home = startApp();
		TagSlideManagementActicity page = youTubeTab(home);

		tap(page, R.id.menu_btn);
		// The menu button's popup is the latest popup window of the application.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(menu.getContentView().findViewById(R.id.tag_edit_bg));
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.popup_edit)).setText("citynews");
		tap(input.getButton(AlertDialog.BUTTON_POSITIVE));
		// The search lists accounts first; the chosen account then lists its playlists.
		choose("citynewstv");
		choose("Morning headlines");

		// The number in brackets is the playlist's video count.
		int row = waitForRow(page, "Morning headlines (3)");
		// the account is kept although this screen never calls YouTubeManager.init
		assertEquals("x7kQmB2fLw9Zc3VvN1aHdg", context.getSharedPreferences("SnsBoard", 0).getString("YouTubeUserId", null));
		// Each row's button id carries the row in its second byte: row 2 gives 0x7FFF0201.
		tap(page.getWindow().getDecorView().findViewById(0x7FFF0001 | row << 8));	// open the playlist
		TagSlideManagementActicity videos = next(page, TagSlideManagementActicity.class);
		int video = waitForRow(videos, "Market report");
		assertTrue(rowText(videos, video).contains("00:02:10"));
		upload(videos, video);
		String sent = readOrEmpty(new File(viewerFolder, "youtube.xml"));
		// The file's text is the failure message, so a failed run shows what was sent.
		assertTrue(sent, sent.contains("Zr8Ts0Uv2Wx"));
	}

	/** A link that is not YouTube's goes to the clipboard and adds nothing. */
	@Test
	public void otherLinkGoesToClipboard() throws Exception {
		startApp();
		String before = readOrEmpty(LIST);
		share("https://www.example.org/menu.html");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://www.example.org/menu.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Leaves time for any save before the list is compared with its earlier text.
		idle(300);
		assertEquals(before, readOrEmpty(LIST));
	}

	private void share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
				.setClassName(context, YouTubeShareActivity.class.getName());
		// setup() runs the whole start of the activity, which has already finished by the end of
		// it.
		Activity share = Robolectric.buildActivity(YouTubeShareActivity.class, send).setup().get();
		assertTrue(share.isFinishing());
	}

	/** Home tile 1 -> the phone tile -> page 789 -> the YouTube tab. */
	private TagSlideManagementActicity youTubeTab(YouFrameDeviceActivity home) {
		// Home tile 1 opens the content manager.
		tile(home, 1);
		waitUntil("the content manager", 10000, () -> shadowOf(home).peekNextStartedActivity() != null);
		SlideManagementActivity manager = next(home, SlideManagementActivity.class);
		tap(manager, R.id.yf_palyer_rang);
		TagSlideManagementActicity page = next(manager, TagSlideManagementActicity.class);
		idle(300);
		tap(page, R.id.select_youtube_video);
		idle(300);
		return page;
	}

	/** The grid the page shows its list in (page 790 opened on tab 6 uses the YouTube grid). */
	private static GridView gridView(TagSlideManagementActicity page) {
		GridView youtube = page.findViewById(R.id.playlist_select_youtube_video);
		// The YouTube grid has an adapter only on the YouTube tab; other pages use the slide grid.
		return youtube.getAdapter() != null ? youtube : page.findViewById(R.id.tag_select_slide);
	}

	private static ListAdapter grid(TagSlideManagementActicity page) {
		return gridView(page).getAdapter();
	}

	private static String rowText(TagSlideManagementActicity page, int row) {
		GridView grid = gridView(page);
		return VersionCheckTest.texts(grid.getAdapter().getView(row, null, grid));
	}

	private static int waitForRow(TagSlideManagementActicity page, String title) {
		// A one-element array because a lambda cannot assign a local variable.
		int[] row = {-1};
		waitUntil("a row " + title, 20000, () -> {
			for (int i = 0; i < grid(page).getCount(); i++)
				if (rowText(page, i).contains(title))
					return (row[0] = i) >= 0;
			return false;
		});
		return row[0];
	}

	/** Checks the (video) row, presses Upload and OK, and runs the transfer screen until the viewer has the entry. */
	private void upload(TagSlideManagementActicity page, int row) {
		idle(300);
		GridView grid = gridView(page);
		// Child views are indexed from the first visible cell.
		tap(grid.getChildAt(row - grid.getFirstVisiblePosition()));
		idle(300);	// the grid runs its item click once the pressed state has shown
		tap(page, R.id.tag_upload_btn_range);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		next(page, DownUpProgressActivity.class);
		waitUntil("the YouTube info on the viewer", 20000, () -> viewer.getReceived().contains(0x70008));
		idle(300);
	}

	/** Waits for a list dialog with a row {@code title} and taps that row. */
	private static void choose(String title) {
		int[] row = {-1};
		waitUntil("a list with " + title, 20000, () -> {
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			// Until the wanted list dialog is up, the latest dialog may be missing, closed or
			// without a list.
			if (list == null || !list.isShowing() || list.getListView() == null)
				return false;
			ListAdapter rows = list.getListView().getAdapter();
			for (int i = 0; i < rows.getCount(); i++)
				if (VersionCheckTest.texts(rows.getView(i, null, list.getListView())).contains(title))
					return (row[0] = i) >= 0;
			return false;
		});
		// Read again because the dialog found inside the wait is not kept.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		idle(100);
		tap(list.getChildAt(row[0] - list.getFirstVisiblePosition()));
		idle(300);	// the list runs its item click once the pressed state has shown
	}

	private static String readOrEmpty(File f) {
		try {
			// A missing file reads as empty text, so a check made before the first save does not
			// throw.
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
