package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;
import com.jallabex.youframeeditor.vgs5.vgs5;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import stubs.viewer.ViewerStandIn;

/**
 * The host device for the tests: Wi-Fi whose DHCP state keeps every broadcast on loopback, the SD card
 * mounted at /mnt/sdcard (a link to target/sdcard when the machine has none), a viewer stand-in saved as the
 * connected viewer, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class DeviceTestBase {

	protected static final File SDCARD = new File("/mnt/sdcard");
	protected static final File DEVICE = new File(SDCARD, "YouFrameDevice");

	protected ViewerStandIn viewer;
	protected File viewerFolder;
	protected Context context;

	@Before
	public void setUpDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("applog"))
			ShadowLog.stream = System.out;
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;	// 127.0.0.1
		dhcp.netmask = 0x000000ff;		// 255.0.0.0: the broadcast goes to 127.255.255.255
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		if (!SDCARD.exists()) {
			File card = new File(System.getProperty("stubs.dir", "target/stubs"), "../sdcard").getAbsoluteFile();
			card.mkdirs();
			SDCARD.getParentFile().mkdirs();
			Files.deleteIfExists(SDCARD.toPath());	// a link into a clone that is gone
			Files.createSymbolicLink(SDCARD.toPath(), card.toPath());
		}
		deleteTree(DEVICE);
		viewerFolder = Files.createTempDirectory("viewer").toFile();
		viewer = new ViewerStandIn(0, viewerFolder).setUdpPort(-1);
		viewer.start();
		context.getSharedPreferences("YouFrameEditor", 0).edit()
				.putString("ServerIp", "127.0.0.1").putInt("ServerPort", viewer.getPort())
				.putBoolean("QuickGuideLaunched", true).putBoolean("SchedPresUpdatePopup", true)
				.putBoolean("SectionUpdatePopup", true).commit();
	}

	@After
	public void tearDownDevice() throws Exception {
		SocketClientThread thread = SocketClientThread.getDefaultSocketThread();
		SocketClientThread.setDefaultSocketThread(null);
		if (thread != null)
			thread.TerminateThread();
		if (viewer != null)
			viewer.stop();
		if (thread != null) {
			thread.interrupt();
			thread.join(3000);
		}
		idle(100);
		SocketClientThread.setSocketReady(false);
		deleteTree(viewerFolder);
	}

	private static Process web;

	/**
	 * Starts the web stand-in (stubs/web) as its own process on 127.0.0.1:80 and :443, once per test run; the
	 * JVM settings in the pom point its host names here and trust its certificate.
	 */
	protected static synchronized void startWeb() throws Exception {
		if (web != null || listening(443))
			return;
		String dir = System.getProperty("stubs.dir", "target/stubs");
		File log = new File(dir, "web.log");
		web = new ProcessBuilder("java", "stubs/web/WebStandIn.java", "--keystore=" + dir + "/web.p12",
				"--storepass=changeit").redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(web::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (!listening(443) || !listening(80)) {
			if (System.currentTimeMillis() > end || !web.isAlive())
				fail("web stand-in did not start: " + new String(Files.readAllBytes(log.toPath())));
			sleep(100);
		}
	}

	private static boolean listening(int port) {
		try (java.net.Socket s = new java.net.Socket()) {
			s.connect(new java.net.InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Starts the launcher as Android would and returns the home screen it opens. */
	protected YouFrameDeviceActivity startApp() {
		Activity intro = Robolectric.buildActivity(vgs5.class).setup().get();
		waitUntil("the intro's next screen", 20000, () -> shadowOf(intro).peekNextStartedActivity() != null);
		return next(intro, YouFrameDeviceActivity.class);
	}

	/** Starts the app and lets the viewer report the newest version the home screen fetched, so no update popup shows. */
	protected YouFrameDeviceActivity startUpToDate() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		SharedPreferences pref = context.getSharedPreferences("YouFrameEditor", 0);
		waitUntil("the viewer version check", 20000, () -> pref.contains("ViewerVersion2"));
		viewer.setVersion(pref.getString("ViewerVersion2", null));
		return home;
	}

	protected static void tile(YouFrameDeviceActivity home, int position) {
		GridView grid = home.findViewById(R.id.intro_body_grid);
		tap(grid.getChildAt(position - grid.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
	}

	/** Home tile 0, the group's (or tag's) cover on page 512, the template's tile on page 528: the slide editor, ready. */
	protected TemplateEditingViewActivity openEditor(YouFrameDeviceActivity home, int group, int type) {
		tile(home, 0);
		TagSlideManagementActicity groups = next(home, TagSlideManagementActicity.class);
		assertEquals(512, groups.getIntent().getIntExtra("PageType", 0));
		TagSlideManagementActicity templates = openCover(groups, group, "the template groups");
		assertEquals(528, templates.getIntent().getIntExtra("PageType", 0));
		GridView grid = templates.findViewById(R.id.tag_select_slide);
		waitUntil("the group's templates", 10000, () -> position(grid, type) >= 0);
		idle(300);
		tapRow(onScreen(grid, position(grid, type)));
		TemplateEditingViewActivity editor = next(templates, TemplateEditingViewActivity.class);
		TextView total = editor.findViewById(R.id.textViewPlus_step_total);
		waitUntil("the editor", 10000, () -> String.valueOf(total.getText()).startsWith("/"));
		idle(1000);
		return editor;
	}

	/** Taps the cover of the tile for id (a template group or tag) once the page's grid lists it; the page it opens. */
	protected TagSlideManagementActicity openCover(TagSlideManagementActicity page, int id, String what) {
		GridView grid = page.findViewById(R.id.tag_select_slide);
		waitUntil(what, 10000, () -> position(grid, id) >= 0);
		idle(300);
		int at = position(grid, id);
		tap(onScreen(grid, at).findViewById(0x7fff0000 | (at << 8) | 1));	// the tile's cover
		return next(page, TagSlideManagementActicity.class);
	}

	/** The row of a list or grid at position, first scrolled wholly into view, as a finger would, when it is not. */
	protected static View onScreen(AbsListView list, int position) {
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		if (v == null || v.getTop() < list.getPaddingTop() || v.getBottom() > list.getHeight() - list.getPaddingBottom()) {
			list.setSelection(position);
			idle(300);
			v = list.getChildAt(position - list.getFirstVisiblePosition());
		}
		return v;
	}

	/** Taps a row of a list or a tile of a grid, whose click runs once the row has shown itself pressed. */
	protected static void tapRow(View row) {
		tap(row);
		idle(300);
	}

	/** Builds the activity that {@code from} started last, as Android would start it. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Each screen built by open: the screen that started it, its start, its controller. */
	private final Map<Activity, Object[]> opened = new HashMap<>();

	/**
	 * Builds the screen {@code from} started for a result, from a parcelled copy of its intent as Android does, and
	 * pauses {@code from} when open built it.
	 */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		shadowOf(from).getNextStartedActivity();	// the same start, kept in step with the list below
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started by " + from.getClass().getSimpleName(), started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		if (opened.containsKey(from))
			((ActivityController<?>) opened.get(from)[2]).pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, parcelled(started.intent)).setup();
		opened.put(c.get(), new Object[] { from, started, c });
		idle(300);
		return c.get();
	}

	/** Delivers the finished {@code child}'s result, parcelled, to the screen that started it, which resumes. */
	protected void close(Activity child) {
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		Object[] o = opened.remove(child);
		((ActivityController<?>) o[2]).pause().stop().destroy();
		shadowOf((Activity) o[0]).callOnActivityResult(((IntentForResult) o[1]).requestCode,
				shadowOf(child).getResultCode(), parcelled(shadowOf(child).getResultIntent()));
		if (opened.containsKey(o[0]))
			((ActivityController<?>) opened.get(o[0])[2]).resume();
		idle(300);
	}

	private static Intent parcelled(Intent in) {
		if (in == null)
			return null;
		Parcel p = Parcel.obtain();
		try {
			in.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The grid position of a template group (page 512) or a template type (page 528), or -1. */
	protected static int position(GridView grid, int id) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof TemplateGroupData && ((TemplateGroupData) item).nGroupID == id
					|| item instanceof TemplateTypeData && ((TemplateTypeData) item).nTemplateType == id)
				return i;
		}
		return -1;
	}

	/** A private field of the app's object, read as the screen holds it. */
	protected static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Runs the main looper for {@code ms} of real and simulated time. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until {@code cond} holds, failing after {@code ms}. */
	protected static void waitUntil(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected static void deleteTree(File f) {
		if (f == null || !f.exists())
			return;
		File[] children = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/** Writes a PNG of width x height in one solid colour, making its folder. */
	protected static void png(File f, int width, int height, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		png(f, b);
	}

	/** Writes the bitmap as a PNG file, making its folder. */
	protected static void png(File f, Bitmap b) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Presses v as a finger would: a down and an up at the centre of its on-screen rectangle, dispatched through
	 * the decor view of the window that holds it, so that the tap reaches whatever view is drawn there. A button's
	 * click runs before this returns; a list or grid row's click runs 64 ms later, in the next idle or waitUntil.
	 */
	protected static void tap(View v) {
		assertTrue("not shown: " + v, v.isShown());
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		assertTrue("off the screen: " + v, x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the view with this id on the activity's screen. */
	protected static void tap(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null)
			fail("no view " + Integer.toHexString(id));
		tap(v);
	}

	/** Draws the window that holds v into target/screens/<name>.png (real pixels under GraphicsMode NATIVE). */
	protected static void draw(View v, String name) throws Exception {
		View root = v.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png(new File("target/screens", name + ".png"), bitmap);
	}

	/** Whether a TextView under v shows the text. */
	protected static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
