package com.jallabex.youframeeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2's item editors: each opens from the slide editor on its item, and the change made there comes back into the
 * slide editor and into the saved Template.xml.
 */
public class ItemEditorsTest extends DeviceTestBase {

	private final Map<Activity, Object[]> opened = new HashMap<>();

	/** Home tile 0 -> template groups (512) -> group 110's templates (528) -> the slide editor on one of them. */
	private TemplateEditingViewActivity openSlideEditor(int template) {
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("SlideSort", 0).commit();
		YouFrameDeviceActivity home = startApp();
		GridView grid = home.findViewById(R.id.intro_body_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TagSlideManagementActicity groups = next(home, TagSlideManagementActicity.class);
		idle(1000);
		View cover = groups.findViewById(0x7FFF0001);
		if (cover.hasOnClickListeners())
			cover.performClick();
		else
			groups.mOnClick(cover);
		TagSlideManagementActicity templates = next(groups, TagSlideManagementActicity.class);
		idle(1000);
		GridView tg = templates.findViewById(R.id.tag_select_slide);
		tg.performItemClick(tg.getChildAt(template), template, template);
		TemplateEditingViewActivity ed = next(templates, TemplateEditingViewActivity.class);
		idle(1500);
		return ed;
	}

	/** Steps the slide editor to item {@code step} and presses Edit. */
	private void editStep(TemplateEditingViewActivity ed, int step) {
		for (int i = 0; i < step; i++) {
			ed.findViewById(R.id.btn_step_next).performClick();
			idle(800);
		}
		ed.findViewById(R.id.btn_step_edit).performClick();
		idle(200);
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

	/** Builds the activity {@code from} started for a result, from a parcelled copy of its intent as Android would. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started by " + from.getClass().getSimpleName(), started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, parcelled(started.intent)).setup();
		opened.put(c.get(), new Object[] { from, started.intent, c });
		idle(300);
		return c.get();
	}

	/** Delivers the finished {@code child}'s result to the activity that started it. */
	private void close(Activity child) {
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		Object[] o = opened.remove(child);
		((ActivityController<?>) o[2]).pause().stop().destroy();
		shadowOf((Activity) o[0]).receiveResult((Intent) o[1], shadowOf(child).getResultCode(),
				parcelled(shadowOf(child).getResultIntent()));
		idle(300);
	}

	private static void clickPref(PreferenceActivity a, String key) {
		Preference pref = a.findPreference(key);
		assertNotNull(key, pref);
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, i);
				return;
			}
		fail(key + " not listed");
	}

	private static void clickRow(android.widget.AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Saves the slide under its offered name and returns the saved Template.xml. */
	private String save(TemplateEditingViewActivity ed) throws Exception {
		ed.findViewById(R.id.btn_save).performClick();
		idle(200);
		android.app.AlertDialog dlg = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(f -> new File(f, "Template.xml").isFile());
		assertEquals(1, saved.length);
		return new String(Files.readAllBytes(new File(saved[0], "Template.xml").toPath()), "UTF-8");
	}

	/**
	 * MediaStore as the platform keeps it: one image row whose DATA column is a file on the SD card. A file uri
	 * handed to the camera is scanned into it (Intent.migrateExtraStreamToClipData); the camera writes that file.
	 */
	public static class Media extends android.content.ContentProvider {
		static final android.net.Uri ROW = android.net.Uri.parse("content://media/external/images/media/7");
		static File file;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			file = new File(arg);	// scan_file, the file's path
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ROW);
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return "image/png"; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A photo as a camera or the gallery would leave it: an 800x600 PNG. */
	private static void writePhoto(java.io.OutputStream out) throws Exception {
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
		new android.graphics.Canvas(bmp).drawColor(0xffff0000);
		try (java.io.OutputStream o = out) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Presses Select on the crop screen and waits until the cropped image is written. */
	private void crop(ImageCropActivity2 crop) {
		idle(600);
		crop.findViewById(R.id.btn_select).performClick();
		waitUntil("the cropped image", 10000, crop::isFinishing);
		close(crop);
	}

	@Test
	public void imageFromGalleryIsCroppedIntoSlide() throws Exception {
		Media.file = new File(SDCARD, "DCIM/beach.png");
		Media.file.getParentFile().mkdirs();
		writePhoto(new java.io.FileOutputStream(Media.file));
		Robolectric.setupContentProvider(Media.class, "media");

		TemplateEditingViewActivity ed = openSlideEditor(0);
		editStep(ed, 1);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		item.findViewById(0x7FFF0001).performClick();
		ProfAddImageActivity2 source = open(item, ProfAddImageActivity2.class);
		clickPref(source, "photo_in_phone");
		IntentForResult pick = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(source).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Media.ROW));
		crop(open(source, ImageCropActivity2.class));
		close(source);
		item.findViewById(R.id.btn_back).performClick();
		close(item);

		String xml = save(ed);
		String name = savedImage(xml, 2);
		// the frame starts over the picture: the crop (left_top__width_height__of_picture) lies inside it
		String[] n = name.replace(".png", "").split("__");
		String[] lt = n[1].split("_"), wh = n[2].split("_"), pic = n[3].split("_");
		assertEquals("800_600", n[3]);
		assertTrue(name, Integer.parseInt(lt[0]) >= 0 && Integer.parseInt(lt[1]) >= 0);
		assertTrue(name, Integer.parseInt(lt[0]) + Integer.parseInt(wh[0]) <= 800
				&& Integer.parseInt(lt[1]) + Integer.parseInt(wh[1]) <= 600);
	}

	@Test
	public void photoFromCameraIsCroppedIntoImageEx() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		TemplateEditingViewActivity ed = openSlideEditor(0);
		editStep(ed, 4);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		item.findViewById(0x7FFF0001).performClick();
		ProfAddImageActivity2 source = open(item, ProfAddImageActivity2.class);
		clickPref(source, "take_photo");
		IntentForResult shot = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(Media.ROW, shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
		writePhoto(new java.io.FileOutputStream(Media.file));
		shadowOf(source).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop(open(source, ImageCropActivity2.class));
		close(source);
		assertFalse("the camera's file is removed after cropping", Media.file.exists());
		item.findViewById(R.id.btn_back).performClick();
		close(item);

		String xml = save(ed);
		System.out.println("PROBE " + xml);
	}

	/** The src_url of item {@code itemId} in the saved Template.xml, after checking its file was saved with it. */
	private String savedImage(String xml, int itemId) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<item_id>" + itemId
				+ "</item_id>.*?<src_url>([^<]*)</src_url>", java.util.regex.Pattern.DOTALL).matcher(xml);
		assertTrue(xml, m.find());
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(File::isDirectory);
		assertTrue(m.group(1), new File(saved[0], "resource/" + m.group(1)).isFile());
		return m.group(1);
	}

	@Test
	public void textEditorChangesTextFontSizeColourAlignment() throws Exception {
		TemplateEditingViewActivity ed = openSlideEditor(0);
		editStep(ed, 3);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		EditText text = item.findViewById(R.id.textView1);
		assertEquals("Welcome", text.getText().toString());
		text.setText("Hello there");
		item.findViewById(0x7FFF0008).performClick();
		SetTextExPropertyActivity2 font = open(item, SetTextExPropertyActivity2.class);

		clickPref(font, "size");
		SizeListActivity2 sizes = open(font, SizeListActivity2.class);
		ListView list = sizes.findViewById(R.id.plmgmt_list);
		clickRow(list, 7);	// 5, 10, ... 40
		close(sizes);

		clickPref(font, "color");
		ColorPickerActivity2 colours = open(font, ColorPickerActivity2.class);
		((EditText) colours.findViewById(R.id.txt_color_cur_hex)).setText("12ab34");
		colours.findViewById(R.id.btn_color_save).performClick();
		close(colours);

		clickPref(font, "alignment");
		PrefAlignActivity2 align = open(font, PrefAlignActivity2.class);
		GridView cells = align.findViewById(R.id.plmgmt_grid);
		clickRow(cells, 2);	// top right
		close(align);
		font.findViewById(R.id.btn_back).performClick();
		close(font);
		item.findViewById(R.id.btn_back).performClick();
		close(item);

		String xml = save(ed);
		assertTrue(xml, xml.contains("<align>top|right</align>\n<new_resource>0</new_resource>\n<text>Hello there</text>"));
		assertTrue(xml, xml.contains("<font_size>40</font_size>\n<font_color>#ff12ab34</font_color>"));
	}
}
