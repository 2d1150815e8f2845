package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.jallabex.connectedwall.CWDisplayView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.viewer.ViewerStandIn;

/** The screens nothing in the app starts, started as Android would by an explicit intent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostScreensTest extends DeviceTestBase {

	private final List<ActivityController<?>> screens = new ArrayList<>();

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass fills in the component, so callers pass an Intent that holds only extras; setup
		// takes the activity through creation to resumed and visible before it is returned.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Leaves the screens as Android would, so no timer or connection of theirs outlives the test. */
	@After
	public void closeScreens() {
		// Each controller goes through pause, stop and destroy, in the order its screen was
		// started.
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
	}

	/** A connection left open by another screen, as the home screen's startSocketThread makes it. */
	private SocketClientThread connect() {
		SocketClientThread thread = new SocketClientThread(context, "127.0.0.1", viewer.getPort());
		// The callback is a dynamic proxy that answers true to each boolean-returning method and
		// null to the rest, so the thread runs with no screen behind it.
		thread.setCallBack((SocketClientThread.CallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SocketClientThread.CallBack.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true : null));
		thread.start();
		// Registering the thread as the default is what lets a screen started afterwards find this
		// open connection.
		SocketClientThread.setDefaultSocketThread(thread);
		// The handshake counts as done once 0x50022 is among the codes the viewer received; the
		// idle that follows lets the thread's posted work run before the caller goes on.
		waitUntil("the handshake", 10000, () -> viewer.getReceived().contains(0x50022));
		idle(200);
		return thread;
	}

	private static boolean logged(String text) {
		// True when any captured log message contains the text; entries with a null message are
		// skipped.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
	}

	private static void write(File f, String text) throws Exception {
		// Creates any missing parent folders, then writes the text as UTF-8 over whatever the file
		// held.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	@Config(qualifiers = "land")	// the manifest turns the kiosk to landscape; "land" stands for the device turning
	public void kioskPlaysTheLanguagesPlaylistOnTheViewer() throws Exception {
		startApp();
		// The file name and playlist_id carry the same id, which the test later expects to find in
		// viewer.properties as the playing playlist.
		write(new File(viewerFolder, "playlists/20240101000001.xml"),
				"<YouFrame><playlist><playlist_id>20240101000001</playlist_id><playlist_name>English</playlist_name></playlist></YouFrame>");
		// The kiosk takes the viewer's address and port from these preferences, so they are
		// committed before the screen starts.
		context.getSharedPreferences("YouFrameEditor", 0).edit().putString("KioskServerIp", "127.0.0.1")
				.putInt("KioskServerPort", viewer.getPort()).commit();
		KioskActivity kiosk = start(KioskActivity.class, new Intent());
		// PlaylistList.xml appears on the device once the kiosk has fetched the playlists; the
		// idle after it gives the language tiles time to be built.
		waitUntil("the playlist list", 10000, () -> new File(DEVICE, "PlayList/PlaylistList.xml").isFile());
		idle(500);
		ViewGroup tiles = kiosk.findViewById(R.id.flo_new_lang);
		View english = null;
		// Looks for the tile whose language label reads English; if no tile matches, english stays
		// null.
		for (int i = 0; i < tiles.getChildCount(); i++)
			if ("English".equals(((TextViewPlus) tiles.getChildAt(i).findViewById(R.id.txt_language)).getText()))
				english = tiles.getChildAt(i);
		tap(english);
		waitUntil("play on the viewer", 10000, () -> viewer.getReceived().contains(0x40013));
		idle(300);
		assertTrue(new String(Files.readAllBytes(new File(viewerFolder, "viewer.properties").toPath()))
				.contains("playing=20240101000001"));
	}

	@Test
	@Config(qualifiers = "land")
	public void kioskFetchesThePlaylistsOnATapAfterThreeFailedConnects() throws Exception {
		startApp();
		int port = viewer.getPort();
		viewer.stop();		// the viewer is off when the kiosk starts
		context.getSharedPreferences("YouFrameEditor", 0).edit().putString("KioskServerIp", "127.0.0.1")
				.putInt("KioskServerPort", port).commit();
		KioskActivity kiosk = start(KioskActivity.class, new Intent());
		waitUntil("three failed connects", 30000,
				() -> ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.startsWith("onErrorOccur [")).count() >= 3);
		idle(1500);
		viewer = new ViewerStandIn(port, viewerFolder).setUdpPort(-1);
		viewer.start();
		// Tapping the first tile after the failed connects is what starts the new fetch; the test
		// passes once the playlist list file is written.
		tap(((ViewGroup) kiosk.findViewById(R.id.flo_new_lang)).getChildAt(0));
		waitUntil("the playlist list", 10000, () -> new File(DEVICE, "PlayList/PlaylistList.xml").isFile());
	}

	@Test
	public void networkTestFindsTheViewerSendsACommandAndShowsTheReply() throws Exception {
		startApp();
		viewer.stop();
		// Port 0 leaves the TCP port to the system, so the screen has no fixed port and must find
		// the viewer through UDP port 2098.
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(2098);	// this screen always discovers
		viewer.start();
		NetworkTestActivity test = start(NetworkTestActivity.class, new Intent());
		// The screen logs onReady() once its connection is up, and the button taps wait for it.
		waitUntil("the connection", 15000, () -> logged("onReady()"));
		tap(test, R.id.btn_test3);		// the viewer's content list, kept as a file
		File list = new File(DEVICE, "TemplateDownload/ServerTemplateList.xml");
		waitUntil("the content list", 10000, () -> list.length() > 0);
		assertTrue(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("<YouFrame"));
		tap(test, R.id.btn_test7);		// upload playlist 20120829110623
		// The upload's reply shows in the log as onReturnValue [40006] with "Return :1", and the
		// playlist file in the viewer folder shows that the upload arrived.
		waitUntil("the upload's reply", 10000, () -> logged("onReturnValue [40006]"));
		assertTrue(logged("Return :1"));
		assertTrue(new File(viewerFolder, "playlists/20120829110623.xml").isFile());
	}

	@Test
	public void syncConnectsToTheSavedViewer() throws Exception {
		startApp();
		SyncActivity sync = start(SyncActivity.class, new Intent());
		tap(sync, R.id.btn_save);
		waitUntil("the handshake", 10000, () -> viewer.getReceived().contains(0x50022));
	}

	@Test
	public void videoFoldersListSelectAndControlTheViewersVideos() throws Exception {
		// Two files in one folder under the viewer's videos; intro.mp4 is the name the title is
		// expected to show later.
		write(new File(viewerFolder, "videos/Lobby/intro.mp4"), "not really a video");
		write(new File(viewerFolder, "videos/Lobby/outro.mp4"), "not really a video");
		// The viewer holds its video paused (status 2); at status 0 it reports no video and the screen keeps its
		// controls unclickable.
		write(new File(viewerFolder, "viewer.properties"), "video_status=2\n");
		viewer.stop();
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(-1);
		viewer.start();
		startApp();
		// The home screen's connect-and-exit chain (wait mode 14, which nothing sets now) asked the viewer for
		// its video folders before opening this screen; the same request on a connection left open:
		connect().setThreadState(331777, null, null);
		// The folder list arrives on the device as VideoFolderList.xml, and the test waits for it
		// before opening the screen.
		waitUntil("the folder list", 10000, () -> new File(DEVICE, "Video/VideoFolderList.xml").isFile());
		VideoManagementActivity video = start(VideoManagementActivity.class, new Intent());
		ListView list = video.getListView();
		int lobby = -1;
		// Finds the adapter position of the preference keyed video_folder_1; the tap below turns
		// it into a child index by subtracting the first visible position.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference
					&& "video_folder_1".equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				lobby = i;
		tap(list.getChildAt(lobby - list.getFirstVisiblePosition()));
		waitUntil("the folder change", 10000, () -> viewer.getReceived().contains(0x51003));
		TextView title = video.findViewById(R.id.txt_vid_title);
		waitUntil("the viewer's video status", 10000, () -> "intro.mp4".contentEquals(title.getText()));
		tap(video, R.id.btn_vid_play);
		// The pause button turning visible is how the screen shows that the viewer is playing
		// after btn_vid_play.
		waitUntil("playing", 10000, () -> video.findViewById(R.id.btn_vid_pause).getVisibility() == View.VISIBLE);
	}

	@Test
	public void imageGroupsListThePhonesPicturesAndReturnThePickedOne() throws Exception {
		startApp();
		// Two pictures are placed in DCIM/Camera and added as rows of the test's media provider,
		// so the first group row counts two.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (String name : new String[] {"IMG_0001.png", "IMG_0002.png"}) {
			// Each picture is a copy of a shipped PNG asset, so it decodes as a real image for the
			// group thumbnail.
			try (InputStream in = context.getAssets().open("image/etc/photo_01.png")) {
				Files.copy(in, new File(camera, name).toPath());
			}
			media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, name));	// rows 1 and 2
		}
		// putExtra with a null Parcelable makes the Template extra present but null.
		ImageGroupListActivity groups = start(ImageGroupListActivity.class, new Intent().putExtra("Template", (Parcelable) null));
		ListView list = groups.findViewById(R.id.list);
		View row = list.getChildAt(0);
		assertEquals("Camera Roll (2)", ((TextView) row.findViewById(R.id.group_title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.group_image)).getDrawable());
		tap(row);
		// The row tap starts the gallery for a result with ACTION_PICK; peek waits for that
		// request without removing it, and the next line then takes it off the queue.
		waitUntil("the gallery", 2000, () -> Intent.ACTION_PICK.equals(shadowOf(groups).peekNextStartedActivityForResult().intent.getAction()));
		Intent pick = shadowOf(groups).getNextStartedActivityForResult().intent;
		// Returning the content URI of row 2 stands for picking IMG_0002.png; the screen resolves
		// it to the file path, returns it as ReturnImageStr and finishes.
		shadowOf(groups).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertTrue(groups.isFinishing());
		assertEquals(new File(camera, "IMG_0002.png").getPath(),
				shadowOf(groups).getResultIntent().getStringExtra("ReturnImageStr"));
	}

	@Test
	public void connectedWallMapsADisplayToTheViewerAndPreviewsIt() throws Exception {
		startApp();
		connect();
		ConnectedWallActivity wall = start(ConnectedWallActivity.class, new Intent());
		idle(1500);
		tap(wall, R.id.btn_dp_add);		// no saved models: the model form opens
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Values for the five fields of the model form, in the order of the field ids below.
		String[] values = {"Wall 55", "1920", "1080", "1210", "680"};
		int[] fields = {R.id.popup_edit1, R.id.popup_edit2, R.id.popup_edit3, R.id.popup_edit4, R.id.popup_edit5};
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		tap(form.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		ListView models = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.video_list);
		tap(models.getChildAt(0));
		FrameLayout screen = wall.findViewById(R.id.flo_screen);
		waitUntil("the display on the wall", 2000, () -> screen.getChildCount() > 0);
		// The display just added is the last child of the wall's frame.
		CWDisplayView display = (CWDisplayView) screen.getChildAt(screen.getChildCount() - 1);

		tap(wall, R.id.btn_dp_mapping);
		FrameLayout mapping = wall.findViewById(R.id.flo_mapping_btns);
		// The mapping strip gets its single child once the viewer's display mapping has arrived.
		waitUntil("the viewer's mapping", 10000, () -> mapping.getChildCount() == 1);
		ViewGroup tiles = (ViewGroup) mapping.getChildAt(0);
		tap(tiles.getChildAt(0));								// the viewer's own display
		tap(display);											// maps it to the display on the wall
		assertEquals("ViewerStandIn", display.getDisplayMatrix().device_id);
		tap(wall, R.id.btn_dp_preview_close);

		tap(wall, R.id.btn_dp_preview);
		File sent = new File(viewerFolder, "cw_mapping.xml");
		// Both the mapping file in the viewer folder and the code 0x80003 must be seen before the
		// file's content is checked; 0x80005 then marks the preview closed.
		waitUntil("the preview on the viewer", 10000, () -> sent.isFile() && viewer.getReceived().contains(0x80003));
		assertTrue(new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8).contains("<device_id>ViewerStandIn</device_id>"));
		idle(300);
		tap(wall, R.id.btn_dp_preview_close);
		waitUntil("the preview closed", 10000, () -> viewer.getReceived().contains(0x80005));
	}

	@Test
	public void connectedWallKeepsItsDisplaysUnderANameWithAnAmpersand() throws Exception {
		startApp();
		// No connect here: saving the wall and reading it back needs no viewer.
		ConnectedWallActivity wall = start(ConnectedWallActivity.class, new Intent());
		idle(1500);
		tap(wall, R.id.btn_dp_add);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String[] values = {"Wall 55", "1920", "1080", "1210", "680"};
		int[] fields = {R.id.popup_edit1, R.id.popup_edit2, R.id.popup_edit3, R.id.popup_edit4, R.id.popup_edit5};
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		tap(form.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		tap(((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.video_list)).getChildAt(0));
		FrameLayout first = wall.findViewById(R.id.flo_screen);
		waitUntil("the display on the wall", 2000, () -> first.getChildCount() > 0);
		tap(wall, R.id.btn_save);
		AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.popup_edit)).setText("Lobby & Bar");
		tap(save.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		// A second screen reads the saved wall back; its title and its single display view show
		// that the name with an ampersand survived the save.
		ConnectedWallActivity again = start(ConnectedWallActivity.class, new Intent());
		idle(1500);
		assertEquals("Lobby & Bar", ((TextView) again.findViewById(R.id.textViewPlus_title1)).getText().toString());
		FrameLayout screen = again.findViewById(R.id.flo_screen);
		int displays = 0;
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i) instanceof CWDisplayView)
				displays++;
		assertEquals(1, displays);
	}

	@Test
	public void mySlidesListTheSavedSlides() throws Exception {
		startApp();
		// A slide the editor saved: SaveTemplate/<id>/Template.xml, made here from a shipped template.
		String tpl = new String(Files.readAllBytes(new File(DEVICE, "Template/11001_property_eng.xml").toPath()), StandardCharsets.UTF_8);
		write(new File(DEVICE, "SaveTemplate/20240102030405/Template.xml"),
				tpl.replace("20000101110001", "20240102030405").replace("Photo Frame", "My Party"));
		Intent intent = new Intent().putExtra("PageType", 784)
				.putExtra("TemplateGroupData", new TemplateGroupData(0xFFFE, "My Slide", "My Slide", 0));
		TemplateMySlideActivity my = start(TemplateMySlideActivity.class, intent);
		GridView grid = my.findViewById(R.id.plmgmt_grid);
		waitUntil("the saved slides", 10000, () -> grid.getAdapter().getCount() > 0);
		assertEquals("My Party", ((SubItemFolderData) grid.getAdapter().getItem(0)).strTemplateFileName);
	}

	@Test
	@Config(qualifiers = "land")
	public void youTubeAccountScreenInLandscapeUsesTheLandscapeRows() throws Exception {
		YouTubeSelectActivity select = start(YouTubeSelectActivity.class, new Intent());
		idle(300);
		View category = select.findViewById(R.id.layout_height);	// the account category's spacer: 60% of the height in landscape
		assertNotNull(category);
		// The expected height is 60% of the screen height, rounded to the nearest pixel by adding
		// 0.5 before the int cast: a 480-pixel height gives 288.5, so 288.
		assertEquals((int) (select.getResources().getDisplayMetrics().heightPixels * 0.6f + 0.5f), category.getLayoutParams().height);
	}

	@Test
	@Config(shadows = {PlayServices.class, SignIn.class})
	public void connectedWallSharesItsFolderThroughDrive() throws Exception {
		startWeb();
		// A single Google account on the phone, so the account dialog has one row to pick.
		shadowOf(AccountManager.get(context)).addAccount(new Account("sam.owner@example.com", "com.google"));
		startApp();
		ConnectedWallActivity wall = start(ConnectedWallActivity.class, new Intent());
		idle(1500);
		tap(wall, R.id.btn_google_drive);	// no folder yet: pick the account
		AlertDialog accounts = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		tap(accounts.getListView().getChildAt(0));
		waitUntil("My Drive's folders", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != accounts);
		AlertDialog folders = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = folders.getListView();
		int signage = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("Signage".equals(((IDSelectData) list.getAdapter().getItem(i)).item_title))
				signage = i;
		tap(list.getChildAt(signage - list.getFirstVisiblePosition()));
		// The same dialog swaps its list for the Signage folder's children, here only Menus.
		waitUntil("the Signage folder's folders in the dialog", 10000, () -> list.getAdapter().getCount() == 1
				&& "Menus".equals(((IDSelectData) list.getAdapter().getItem(0)).item_title));
		Button ok = folders.getButton(AlertDialog.BUTTON_POSITIVE);
		// OK stays disabled until the folder listing has finished.
		waitUntil("the Signage folder's folders", 10000, () -> ok.isEnabled());
		tap(ok);
		waitUntil("the shared folder", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != folders);
		AlertDialog shared = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The shared-folder dialog names the picked folder by its Drive id.
		assertEquals(SIGNAGE, ((TextView) shared.findViewById(R.id.tmplt_sheet_id_title)).getText().toString());
		tap(shared.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		tap(wall, R.id.btn_save);
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		assertTrue(new String(Files.readAllBytes(new File(DEVICE, "SaveTemplate/connected_wall.xml").toPath()), StandardCharsets.UTF_8)
				.contains("<gd_folder_id>" + SIGNAGE + "</gd_folder_id>"));
		HttpURLConnection perms = (HttpURLConnection) new URL("https://www.googleapis.com/drive/v2/files/" + SIGNAGE + "/permissions").openConnection();
		perms.setRequestProperty("Authorization", "Bearer " + SignIn.TOKEN);
		try (InputStream in = perms.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"id\":\"anyoneWithLink\""));
		}
	}

	private static final String SIGNAGE = "1Fsignage000000000000000000000001";

	/** A phone without Play services: the Drive button shows Play services' own dialog, which offers to install them. */
	@Test
	@Config(shadows = NoPlayServices.class)
	public void connectedWallWithoutPlayServicesOffersThem() throws Exception {
		startApp();
		ConnectedWallActivity wall = start(ConnectedWallActivity.class, new Intent());
		idle(1500);
		tap(wall, R.id.btn_google_drive);
		idle(100);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// Both strings come from Play services' own resources, so the checks follow whatever text
		// that library ships.
		String install = context.getString(com.google.android.gms.base.R.string.common_google_play_services_install_title);
		assertTrue(shows(dialog.getWindow().getDecorView(), install));
		assertEquals(context.getString(com.google.android.gms.base.R.string.common_google_play_services_install_button),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	/** Play services are installed and up to date on the phone. */
	@Implements(GooglePlayServicesUtilLight.class)
	public static class PlayServices {
		@Implementation
		public static int isGooglePlayServicesAvailable(Context context) {
			// Reports success, so the Drive button goes on to the account choice.
			return ConnectionResult.SUCCESS;
		}
	}

	/** Play services are not installed on the phone. */
	@Implements(GooglePlayServicesUtilLight.class)
	public static class NoPlayServices {
		@Implementation
		public static int isGooglePlayServicesAvailable(Context context) {
			// SERVICE_MISSING is the status for which Play services' own dialog offers the
			// install.
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/** The phone's Google sign-in: hands out an access token for the chosen account. */
	@Implements(className = "com.google.android.gms.auth.GoogleAuthUtil")
	public static class SignIn {
		/**
		 * The fixed token, which the test also sends itself when reading the folder's permissions
		 * back.
		 */
		static final String TOKEN = "ya29.host-screens-test";

		@Implementation
		public static String getToken(Context context, String accountName, String scope) {
			// The same token is returned for any account and scope.
			return TOKEN;
		}
	}
}
