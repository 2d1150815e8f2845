package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Content manager tile (phone -> viewer, viewer -> phone, fonts, tags, viewer update, customer templates). */
public class ContentManagerTest extends DeviceTestBase {

	static final String SLIDE_ID = "20240102030405";

	/** The stand-in runs the newest viewer the web stand-in lists, so no update popup interrupts the transfers. */
	@Before
	public void newestViewer() {
		viewer.setVersion("2.05.0101");
	}

	/** The files these tests put on the SD card outside YouFrameDevice. */
	@After
	public void removeMedia() {
		for (String f : new String[] {"DCIM/Camera/sea.png", "Movies/clip.mp4", "Pictures/harbour.png"})
			new File(SDCARD, f).delete();
	}

	/** A saved slide on the phone goes up (the stand-in then holds it), then is deleted from the phone. */
	@Test
	public void uploadSlide() throws Exception {
		YouFrameDeviceActivity home = startApp();
		saveSlide(SLIDE_ID);
		TagSlideManagementActicity phone = phonePage(home);
		selectAll(phone);
		transfer(phone, true);
		File slide = new File(viewerFolder, "slides/" + SLIDE_ID);
		assertTrue(new File(slide, "Template.xml").isFile());
		assertTrue(new File(slide, "Thumbnail.png").isFile());
		assertTrue(new File(slide, "resource/bg_01.png").isFile());
		assertTrue(new File(viewerFolder, "TemplateTagUpload.xml").isFile());

		menu(phone, R.id.slide_delete_bg);
		ok(dialog());
		assertFalse(new File(DEVICE, "SaveTemplate/" + SLIDE_ID).exists());
		assertFalse(read(new File(DEVICE, "SaveTemplate/TemplateTag.xml")).contains(SLIDE_ID));
	}

	/** A slide whose text holds "<" goes up; the Template.xml the upload rewrites still reads back, on the phone and the viewer. */
	@Test
	public void uploadSlideWithAngleBracketText() throws Exception {
		YouFrameDeviceActivity home = startApp();
		saveSlide(SLIDE_ID);
		File xml = new File(DEVICE, "SaveTemplate/" + SLIDE_ID + "/Template.xml");
		Files.write(xml.toPath(), read(xml).replace("<text>Welcome</text>", "<text>Open &lt; 8 pm</text>").getBytes(StandardCharsets.UTF_8));
		TagSlideManagementActicity phone = phonePage(home);
		selectAll(phone);
		transfer(phone, true);
		for (File f : new File[] {xml, new File(viewerFolder, "slides/" + SLIDE_ID + "/Template.xml")}) {
			com.jallabex.youframeeditor.parser.TemplateItemsXMLParser parser = new com.jallabex.youframeeditor.parser.TemplateItemsXMLParser();
			assertTrue(f.getPath(), parser.Parse(f.getPath()));
			assertTrue(parser.getTemplateItemDataList().stream().anyMatch(d -> d instanceof com.jallabex.youframeeditor.data.TemplateTextItemData
					&& "Open < 8 pm".equals(((com.jallabex.youframeeditor.data.TemplateTextItemData) d).strText)));
		}
	}

	/** An image and a video the phone's media store holds go up to the stand-in's pictures and videos. */
	@Test
	public void uploadImageAndVideo() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		YouFrameDeviceActivity home = startApp();
		File photo = new File(SDCARD, "DCIM/Camera/sea.png");
		png(photo, 48, 27, 0xFF2E86C1);
		media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		File clip = new File(SDCARD, "Movies/clip.mp4");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[20000]);
		media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);

		TagSlideManagementActicity phone = phonePage(home);
		tab(phone, R.id.select_image);
		selectAll(phone);
		transfer(phone, true);
		tab(phone, R.id.select_video);
		selectAll(phone);
		transfer(phone, true);
		assertEquals(photo.length(), new File(viewerFolder, "pictures/sea.png").length());
		assertEquals(clip.length(), new File(viewerFolder, "videos/clip.mp4").length());
	}

	/**
	 * The viewer page lists what the stand-in holds with thumbnails, downloads a picture and a slide (which then
	 * opens in the slide editor), and deletes a video and the slide on the viewer.
	 */
	@Test
	public void viewerListDownloadAndDelete() throws Exception {
		File slide = new File(viewerFolder, "slides/" + SLIDE_ID);
		writeSlide(slide, SLIDE_ID);
		png(new File(viewerFolder, "pictures/harbour.png"), 48, 27, 0xFF1E8449);
		Files.write(new File(viewerFolder, "videos/tour.mp4").toPath(), new byte[3000]);
		YouFrameDeviceActivity home = startApp();

		TagSlideManagementActicity page = devicePage(home);
		tab(page, R.id.select_image);
		waitUntil("the picture thumbnail", 10000, () -> new File(DEVICE, "TemplateDownload/Image/harbour.png").isFile());
		selectAll(page);
		transfer(page, false);
		assertEquals(new File(viewerFolder, "pictures/harbour.png").length(), new File(SDCARD, "Pictures/harbour.png").length());

		tab(page, R.id.select_video);
		selectAll(page);
		menu(page, R.id.tv_bg);
		ok(dialog());
		waitUntil("the video to be removed", 10000, () -> !new File(viewerFolder, "videos/tour.mp4").exists());
		assertTrue(viewer.getReceived().contains(0x70006));

		tab(page, R.id.select_slide);
		tapCell(page, 0);
		TagSlideManagementActicity slides = opened(page);
		assertTrue(((List<?>) field(slides, "marTmpltId")).contains(SLIDE_ID));
		waitUntil("the slide thumbnail", 10000, () -> new File(DEVICE, "TemplateDownload/" + SLIDE_ID + "/Thumbnail.png").isFile());
		selectAll(slides);
		transfer(slides, false);
		menu(slides, R.id.slide_delete_bg);
		ok(dialog());
		waitUntil("the slide to be removed", 10000, () -> !new File(viewerFolder, "slides/" + SLIDE_ID).exists());
		File saved = new File(DEVICE, "SaveTemplate/" + SLIDE_ID);
		assertTrue(new File(saved, "Template.xml").isFile());
		assertTrue(new File(saved, "resource/bg_01.png").isFile());
		TemplateEditingViewActivity editor = openInEditor(home, SLIDE_ID);
		assertFalse(editor.isFinishing());
	}

	/** A picture gone from the viewer after it was listed: the download is tried four times, then the failure shows. */
	@Test
	public void downloadOfMissingFileRetriesThenFails() throws Exception {
		png(new File(viewerFolder, "pictures/harbour.png"), 48, 27, 0xFF1E8449);
		YouFrameDeviceActivity home = startApp();
		TagSlideManagementActicity page = devicePage(home);
		tab(page, R.id.select_image);
		waitUntil("the picture thumbnail", 10000, () -> new File(DEVICE, "TemplateDownload/Image/harbour.png").isFile());
		new File(viewerFolder, "pictures/harbour.png").delete();
		int before = count(0x70001);
		selectAll(page);
		tap(page, R.id.tag_upload_btn_range);
		ok(dialog());
		DownUpProgressActivity progress = next(page, DownUpProgressActivity.class);
		String failed = context.getString(R.string.file_transfer_fail_msg);
		waitUntil("the failure", 20000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), failed + " (0x1106)"));
		assertEquals(4, count(0x70001) - before);
		assertFalse(new File(SDCARD, "Pictures/harbour.png").exists());
		ok(dialog());
		assertTrue(progress.isFinishing());
	}

	/** A viewer too old for transfer connections deletes no file; a slide deleted after that still goes. */
	@Test
	public void slideDeleteAfterFileDeleteOnOldViewer() throws Exception {
		viewer.setVersion("1.60.0101");
		File slide = new File(viewerFolder, "slides/" + SLIDE_ID);
		writeSlide(slide, SLIDE_ID);
		Files.write(new File(viewerFolder, "videos/tour.mp4").toPath(), new byte[3000]);
		startWeb();
		YouFrameDeviceActivity home = startApp();
		SharedPreferences pref = context.getSharedPreferences("YouFrameEditor", 0);
		waitUntil("the viewer version check", 20000, () -> pref.contains("ViewerVersion2"));
		pref.edit().putString("ViewerVersion2", "1.60.0101").commit();	// no update popup holds the viewer page
		TagSlideManagementActicity page = devicePage(home);
		tab(page, R.id.select_video);
		selectAll(page);
		menu(page, R.id.tv_bg);
		ok(dialog());
		idle(500);
		tab(page, R.id.select_slide);
		selectAll(page);
		menu(page, R.id.slide_delete_bg);
		ok(dialog());
		waitUntil("the slide to be removed", 10000, () -> !slide.exists());
	}

	private int count(int command) {
		return (int) viewer.getReceived().stream().filter(c -> c == command).count();
	}

	/** Fonts: the phone's fonts go up; on the viewer page one is deleted and one the phone lacks comes down. */
	@Test
	public void fontsUploadDeleteDownload() throws Exception {
		YouFrameDeviceActivity home = startApp();
		TagSlideManagementActicity phone = phonePage(home);
		tab(phone, R.id.select_font);
		selectAll(phone);
		transfer(phone, true);
		assertTrue(new File(viewerFolder, "fonts/font_eng_07.ttf").isFile());
		back(phone);
		Files.copy(new File(DEVICE, "Fonts/font_kor_04.ttf").toPath(), new File(viewerFolder, "fonts/zz_extra.ttf").toPath());

		TagSlideManagementActicity page = devicePage(home);
		tab(page, R.id.select_font);
		int first = fontRow(page, "font_eng_07.ttf");
		check(page, first);
		menu(page, R.id.tv_bg);
		ok(dialog());
		waitUntil("the font to be removed", 10000, () -> !new File(viewerFolder, "fonts/font_eng_07.ttf").exists());

		waitUntil("the refreshed font list", 10000, () -> fontRow(page, "font_eng_07.ttf") < 0 && adapterCount(page) > 0);
		int extra = fontRow(page, "zz_extra.ttf");
		assertTrue("the list left after a delete keeps file names", extra >= 0);
		check(page, extra);
		transfer(page, false);
		assertEquals(new File(viewerFolder, "fonts/zz_extra.ttf").length(), new File(DEVICE, "Fonts/zz_extra.ttf").length());
	}

	/** Tag editing: a tag is added, renamed and deleted, and SaveTemplate/TemplateTag.xml keeps each change. */
	@Test
	public void tagsAddRenameDelete() throws Exception {
		YouFrameDeviceActivity home = startApp();
		saveSlide(SLIDE_ID);
		TagSlideManagementActicity phone = phonePage(home);
		File tags = new File(DEVICE, "SaveTemplate/TemplateTag.xml");

		AlertDialog edit = tagEditor(phone);
		((EditText) edit.findViewById(R.id.popup_edit)).setText("Lunch");
		tap(edit.findViewById(R.id.popup_add));
		assertTrue(read(tags).contains("Lunch"));

		ListView list = edit.findViewById(R.id.tag_list);
		idle(100);
		EditText row = list.findViewById(tagRow(phone, "Lunch")).findViewById(R.id.tv_select_name);
		row.setText("Dinner");
		tap(edit.findViewById(R.id.popup_ok));
		assertTrue(read(tags).contains("Dinner"));
		assertFalse(read(tags).contains("Lunch"));
		idle(500);

		edit = tagEditor(phone);
		list = edit.findViewById(R.id.tag_list);
		idle(100);
		tap(list.findViewById(tagRow(phone, "Dinner")).findViewById(R.id.img_check));
		tap(edit.findViewById(R.id.popup_delete));
		ok(dialog());
		assertFalse(read(tags).contains("Dinner"));
	}

	/** Cancel in the viewer page's tag delete confirmation keeps the tag and the connection to the viewer. */
	@Test
	public void tagDeleteCancelKeepsConnection() throws Exception {
		TagSlideManagementActicity page = devicePage(startApp());
		AlertDialog edit = tagEditor(page);
		((EditText) edit.findViewById(R.id.popup_edit)).setText("Lunch");
		tap(edit.findViewById(R.id.popup_add));
		ListView list = edit.findViewById(R.id.tag_list);
		idle(100);
		tap(list.findViewById(tagRow(page, "Lunch")).findViewById(R.id.img_check));
		tap(edit.findViewById(R.id.popup_delete));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		tagRow(page, "Lunch");
		assertTrue(SocketClientThread.getDefaultSocketThread() != null);
	}

	/** Download APK fetches the viewer and updater APKs from the update server; Install uploads the viewer APK. */
	@Test
	public void viewerUpdateDownloadAndInstall() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		TagSlideManagementActicity phone = phonePage(home);
		tab(phone, R.id.select_update);
		tap(cover(phone, 0));
		TagSlideManagementActicity updates = opened(phone);
		menu(updates, R.id.tag_edit_bg);
		transfer(updates, null);
		assertTrue(new File(DEVICE, "Update/vgssimplicitymobileviewer_2.05.0101.apk").isFile());
		assertTrue(new File(DEVICE, "Update/vgssimplicitymobileupdater_1.12.0101.apk").isFile());

		waitUntil("the downloaded APK in the list", 10000, () -> adapterCount(updates) == 1);
		check(updates, 0);
		transfer(updates, true);
		assertEquals(121, new File(viewerFolder, "updates/vgssimplicitymobileviewer_2.05.0101.apk").length());
	}

	/** Page 512's last tile asks for a customer code; the update server's list holds none for this editor, so the error shows. */
	@Test
	public void customerCodeRefused() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		TagSlideManagementActicity groups = opened(open(home, 0));
		tap(cover(groups, adapterCount(groups) - 1));
		AlertDialog code = dialog();
		((EditText) code.findViewById(R.id.popup_edit)).setText("demo101");
		ok(code);
		DownUpProgressActivity progress = next(groups, DownUpProgressActivity.class);
		String refused = context.getString(R.string.customer_code_err2);
		waitUntil("the refusal", 15000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), refused));
		ok(dialog());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
		assertFalse(read(new File(DEVICE, "Template/TemplateGroupDefine.xml")).contains("<group_id>300</group_id>"));
	}

	/** Behind the code check: the steps a passed check runs (download, unzip, merge) add the customer group to Template/. */
	@Test
	public void customerTemplateDownloadUnzipMerge() throws Exception {
		startWeb();
		startApp();
		CustomerCodeManager manager = installCustomerTemplates("3.01.0101");
		assertEquals(0, field(manager, "mnErrorCode"));
		assertTrue(new File(DEVICE, "Template/3001_frame.xml").isFile());
		String groups = read(new File(DEVICE, "Template/TemplateGroupDefine.xml"));
		assertTrue(groups.contains("<group_id>300</group_id>") && groups.contains("<group_id>110</group_id>"));
		String types = read(new File(DEVICE, "Template/TemplateType2.xml"));
		assertTrue(types.contains("3001_frame.xml") && types.contains("11001_frame.xml"));
		assertTrue(read(new File(DEVICE, "CustomerTemplate/downloadinfo.xml")).contains("template_ver = \"3.01.0101\""));
	}

	/**
	 * With an older release of a customer's templates installed and a newer one listed, the group's tile offers the
	 * update; Cancel opens the group's templates in TemplateSlideActivity as they are.
	 */
	@Test
	public void customerUpdateCancelOpensTemplates() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		installCustomerTemplates("3.00.0101");
		com.jallabex.youframeeditor.data.SlideTagManager.getInstance().loadTmpltTypeData();
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("SlideSort", 0).commit();
		TagSlideManagementActicity groups = opened(open(home, 0));
		CustomerCodeManager check = (CustomerCodeManager) field(groups, "mCustomerCodeManager");
		waitUntil("the update check", 15000, () -> check.isUpdateReleased(300));
		GridView list = (GridView) field(groups, "mGridView");
		int demo = 0;
		while (((com.jallabex.youframeeditor.data.TemplateGroupData) list.getAdapter().getItem(demo)).nGroupID != 300)
			demo++;
		tap(cover(groups, demo));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		TemplateSlideActivity templates = next(groups, TemplateSlideActivity.class);
		GridView grid = templates.findViewById(R.id.plmgmt_grid);
		waitUntil("the group's templates", 10000, () -> grid.getAdapter().getCount() > 0);
		assertEquals(3001, ((com.jallabex.youframeeditor.data.TemplateTypeData) grid.getAdapter().getItem(0)).nTemplateType);
		// the merged template opens in the editor with its frame and its items
		idle(300);
		tapRow(onScreen(grid, 0));
		TemplateEditingViewActivity editor = next(templates, TemplateEditingViewActivity.class);
		android.widget.TextView steps = editor.findViewById(R.id.textViewPlus_step_total);
		waitUntil("the editor", 10000, () -> "/ 01".equals(String.valueOf(steps.getText())));
		Object text = ((List<?>) field(editor, "mTmpltItemDataList")).get(0);
		assertEquals("Open today until 8 pm", ((com.jallabex.youframeeditor.data.TemplateTextItemData) text).strText);
	}

	/**
	 * What the update thread runs once a code has passed: download the listed zip, unzip it, merge it into Template/
	 * and note the installed release.
	 */
	private CustomerCodeManager installCustomerTemplates(String release) throws Exception {
		CustomerCodeManager manager = new CustomerCodeManager(context, null, SDCARD.getPath());
		CustomerCodeManager.CustomerInfo info = manager.new CustomerInfo();
		info.mCode = "demo101";
		info.mGroup = "300";
		info.mEditorSe = "101";
		info.mTmpltVer = release;
		info.mUrl = "http://storage.vendor.example/customer_vgsi/CustomerTemplate_demo.zip";
		set(manager, "mCustomerInfo", info);
		set(manager, "mDownloadPath", DEVICE + "/Temp/CustomerTemplate_demo.zip");
		call(manager, "downloadTmpltFile");
		call(manager, "unzip", DEVICE + "/Temp/CustomerTemplate_demo.zip");
		call(manager, "copyTemplateFileMergeXml", (String) field(manager, "mDestFolder"));
		manager.loadDownloadedCustomerCodeVer(false);
		manager.saveCustomerCodeVer();
		return manager;
	}

	/** An older viewer: OK on the update popup the upload raises, pressed while the upload runs; the upload screen still closes when it ends. */
	@Test
	public void uploadClosesAfterViewerUpdatePopupOk() throws Exception {
		startWeb();
		YouFrameDeviceActivity home = startApp();
		waitUntil("ViewerVersion2 from the web", 20000, () -> "2.05.0101".equals(
				context.getSharedPreferences("YouFrameEditor", 0).getString("ViewerVersion2", null)));
		viewer.setVersion("2.01.0101");
		saveSlide(SLIDE_ID);
		TagSlideManagementActicity phone = phonePage(home);
		selectAll(phone);
		tap(phone, R.id.tag_upload_btn_range);
		ok(dialog());
		ActivityController<DownUpProgressActivity> screen = Robolectric.buildActivity(DownUpProgressActivity.class,
				shadowOf(phone).getNextStartedActivity()).setup();
		AlertDialog popup = dialog();
		assertTrue(shows(popup.getWindow().getDecorView(), context.getString(R.string.yf_viewer_update)));
		ok(popup);
		waitUntil("the upload screen to close", 30000, screen.get()::isFinishing);
		assertTrue(new File(viewerFolder, "slides/" + SLIDE_ID + "/Template.xml").isFile());
		screen.pause().stop().destroy();
	}

	// ---------------------------------------------------------------- screens

	/** Taps a home tile and waits for the screen it starts; returns home, which started it. */
	private Activity open(YouFrameDeviceActivity home, int tile) {
		tile(home, tile);
		waitUntil("the tile's screen", 10000, () -> shadowOf(home).peekNextStartedActivity() != null);
		return home;
	}

	/** Home tile 1 -> SlideManagementActivity -> phone tile -> TagSlideManagementActicity 789. */
	private TagSlideManagementActicity phonePage(YouFrameDeviceActivity home) {
		SlideManagementActivity manager = next(open(home, 1), SlideManagementActivity.class);
		tap(manager, R.id.yf_palyer_rang);
		return opened(manager);
	}

	/** Home tile 1 -> SlideManagementActivity -> device tile: the list, fonts and thumbnails load, then page 802 opens. */
	private TagSlideManagementActicity devicePage(YouFrameDeviceActivity home) {
		SlideManagementActivity manager = next(open(home, 1), SlideManagementActivity.class);
		tap(manager, R.id.yf_hardware_rang);
		waitUntil("the viewer page", 20000, () -> shadowOf(manager).peekNextStartedActivity() != null);
		return opened(manager);
	}

	private TagSlideManagementActicity opened(Activity from) {
		TagSlideManagementActicity page = next(from, TagSlideManagementActicity.class);
		// the parse flag is set as the parse starts; the thumbnail work ends after the grid's refresh, which drops a tap
		waitUntil("the list", 10000, () -> (Boolean) field(page, "mbParsingComplete") && (Boolean) field(page, "mThreadCompleted"));
		idle(500);
		return page;
	}

	private static void tab(TagSlideManagementActicity page, int id) {
		tap(page, id);
		waitUntil("the tab's list", 10000, () -> adapterCount(page) > 0);
		idle(300);
	}

	private static void selectAll(TagSlideManagementActicity page) {
		tap(page, R.id.tag_select_all_btn_range);
	}

	/** Toggles one grid cell: a tap on it. */
	private static void check(TagSlideManagementActicity page, int position) {
		tapCell(page, position);
	}

	private static void tapCell(TagSlideManagementActicity page, int position) {
		tapRow(onScreen((GridView) field(page, "mGridView"), position));
	}

	/** The cover of a folder cell, which opens the folder. */
	private static View cover(TagSlideManagementActicity page, int position) {
		return onScreen((GridView) field(page, "mGridView"), position).findViewById(0x7fff0000 | (position << 8) | 1);
	}

	/** The top-right menu, then one of its rows (R.id.tag_edit_bg: tag edit / Download APK; R.id.tv_bg: delete). */
	private static void menu(TagSlideManagementActicity page, int row) {
		tap(page, R.id.menu_btn);
		View popup = ((android.widget.PopupWindow) field(page, "mPopupWindow")).getContentView();
		tap(popup.findViewById(row));
	}

	/**
	 * The upload/download button (upload = null for the menu's Download APK, which opens the transfer itself), its
	 * confirmation, then the DownUpProgressActivity it opens, run to its end and its result handed back.
	 */
	private static void transfer(TagSlideManagementActicity page, Boolean upload) {
		if (upload != null) {
			tap(page, R.id.tag_upload_btn_range);
			ok(dialog());
		}
		Intent request = shadowOf(page).peekNextStartedActivity();
		ActivityController<DownUpProgressActivity> screen = Robolectric.buildActivity(DownUpProgressActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		DownUpProgressActivity progress = screen.get();
		waitUntil("the transfer", 30000, progress::isFinishing);
		screen.pause().stop().destroy();
		shadowOf(page).receiveResult(request, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		idle(300);
	}

	private static void back(Activity page) {
		tap(page, R.id.btn_back);
	}

	private AlertDialog tagEditor(TagSlideManagementActicity page) {
		menu(page, R.id.tag_edit_bg);
		return dialog();
	}

	/** The tag list row that shows the name. */
	private static int tagRow(TagSlideManagementActicity page, String name) {
		Object adapter = field(page, "mTagEditAdapter");
		for (int i = 0; i < ((android.widget.BaseAdapter) adapter).getCount(); i++)
			if (name.equals(((android.widget.BaseAdapter) adapter).getItem(i)))
				return i;
		throw new AssertionError("no tag " + name);
	}

	private static int fontRow(TagSlideManagementActicity page, String file) {
		TagSlideManagementActicity.TemplateSlideAdapter fonts = (TagSlideManagementActicity.TemplateSlideAdapter) field(page, "adapter");
		for (int i = 0; i < fonts.getCount(); i++)
			if (fonts.getFontDataItem(i) != null && file.equals(fonts.getFontDataItem(i).msFileName))
				return i;
		return -1;
	}

	/** Home tile 0 -> template groups -> Untagged (the slide has no tags) -> its slides -> the slide editor. */
	private TemplateEditingViewActivity openInEditor(YouFrameDeviceActivity home, String id) {
		TagSlideManagementActicity groups = opened(open(home, 0));
		GridView list = (GridView) field(groups, "mGridView");
		int untagged = 0;
		while (((com.jallabex.youframeeditor.data.TemplateGroupData) list.getAdapter().getItem(untagged)).nGroupID != 65534)
			untagged++;
		tap(cover(groups, untagged));
		TagSlideManagementActicity slides = opened(groups);
		@SuppressWarnings("unchecked")
		List<String> ids = (List<String>) field(slides, "marTmpltId");
		tapCell(slides, ids.indexOf(id));
		TemplateEditingViewActivity editor = next(slides, TemplateEditingViewActivity.class);
		idle(500);
		return editor;
	}

	static AlertDialog dialog() {
		waitUntil("a popup", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog dlg) {
		tap(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static int adapterCount(TagSlideManagementActicity page) {
		GridView grid = (GridView) field(page, "mGridView");
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}


	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void call(Object o, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(o, (Object[]) args);
	}


	// ---------------------------------------------------------------- content

	/** A shipped template saved as the editor's Save writes it: SaveTemplate/<id>/Template.xml, resource/, Thumbnail.png. */
	void saveSlide(String id) throws Exception {
		writeSlide(new File(DEVICE, "SaveTemplate/" + id), id);
	}

	void writeSlide(File dir, String id) throws Exception {
		new File(dir, "resource").mkdirs();
		String xml;
		try (InputStream in = context.getAssets().open("template_xml/11001_property_eng.xml")) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Files.write(new File(dir, "Template.xml").toPath(), xml.replace("20000101110001", id).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = context.getAssets().open("image/background/bg_01.png")) {
			Files.copy(in, new File(dir, "resource/bg_01.png").toPath());
		}
		png(new File(dir, "Thumbnail.png"), 48, 27, 0xFF3366CC);
	}
}
