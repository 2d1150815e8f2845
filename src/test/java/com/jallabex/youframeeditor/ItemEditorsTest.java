/*
 * Drives each item editor through the running app under Robolectric, then checks what the change
 * left in the saved Template.xml. A test opens the slide editor on a template, steps to an item
 * and presses Edit, then works the child screens by tapping rows and buttons and closing each one
 * in turn. It backs out, saves once, and reads the item's element from the saved XML. The step
 * count that edit takes is relative to where the editor already stands. In the saved XML, the item
 * edited at step n has item_id n + 1.
 */
package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextEditDialog;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The item editors: each opens from the slide editor on its item, and the change made there comes back into the
 * slide editor and into the saved Template.xml. Template 11001 (Photo Frame) steps: 0 background image, 1 photo,
 * 2 drawn border, 3 text, 4 ImageEx, 5 polaroid border; template 11012 step 1 is the weather item.
 */
public class ItemEditorsTest extends DeviceTestBase {

	/** Home tile 0 -> template groups (512) -> group 110's templates (528) -> the slide editor on template {@code type}. */
	private TemplateEditingViewActivity openSlideEditor(int type) {
		// commit is synchronous, so the sort order is stored before startApp reads it; the value 0
		// keeps the templates listed by group so that group 110 can be opened.
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("SlideSort", 0).commit();	// by group
		return openEditor(startApp(), 110, type);
	}

	/** Moves the slide editor {@code steps} items on and presses Edit. */
	private static void edit(TemplateEditingViewActivity ed, int steps) {
		// Steps add up across calls: edit(ed, 2) followed by edit(ed, 3) leaves the editor on step
		// 5.
		for (int i = 0; i < steps; i++) {
			tap(ed, R.id.btn_step_next);
			idle(800);
		}
		tap(ed, R.id.btn_step_edit);
		idle(200);
	}

	/** Taps the title of the preference {@code key}'s row in the screen's list (a row may hold its own controls). */
	private static void tapPref(PreferenceActivity a, String key) {
		Preference pref = a.findPreference(key);
		assertNotNull(key, pref);
		ListAdapter rows = a.getListView().getAdapter();
		// Rows are matched by identity against the preference object, so the position found is the
		// one its list adapter actually uses.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == pref) {
				View row = onScreen(a.getListView(), i);
				View title = row.findViewById(R.id.pref_title);
				// Tapping the title rather than the whole row keeps the tap away from any controls
				// the row holds; a row without a pref_title view is tapped as a whole.
				tap(title != null ? title : row);
				idle(500);	// a list row's click follows its pressed state
				return;
			}
		// This is reached only when no adapter row is this preference, for example one left out of
		// the screen's list.
		fail(key + " not listed");
	}

	/**
	 * The position is an adapter index, so it counts rows from the list's start even when they are
	 * scrolled off screen.
	 */
	private static void tapRow(AbsListView list, int position) {
		tap(onScreen(list, position));
		idle(500);
	}

	/** Saves the slide under the name it offers and returns the saved Template.xml. */
	private static String save(TemplateEditingViewActivity ed) throws Exception {
		tap(ed, R.id.btn_save);
		idle(200);
		// The positive button accepts the name the save dialog offers, without typing one.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		idle(500);
		// Only SaveTemplate subfolders that hold a Template.xml count, and exactly one must exist,
		// so each test may save only once. If SaveTemplate does not exist, listFiles returns null
		// and the length check throws.
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(f -> new File(f, "Template.xml").isFile());
		assertEquals(1, saved.length);
		return new String(Files.readAllBytes(new File(saved[0], "Template.xml").toPath()), "UTF-8");
	}

	/** Item {@code itemId}'s element in the saved Template.xml. */
	private static String item(String xml, int itemId) {
		// The closing tag in the search keeps id 1 from matching <item_id>11</item_id>. A missing
		// id gives indexOf -1, and substring then throws.
		String item = xml.substring(xml.indexOf("<item_id>" + itemId + "</item_id>"));
		// The slice ends at the first </item> after the id.
		return item.substring(0, item.indexOf("</item>"));
	}

	/** The cropped image item {@code itemId} holds in the saved Template.xml, after checking it was saved with it. */
	private static String croppedImage(String xml, int itemId) {
		// The file name is digits, "__", then digits, underscores and hyphens. For example,
		// 5__10_20__300_200__800_600.png matches.
		Matcher m = Pattern.compile("<src_url>(\\d+__[-_\\d]+\\.png)</src_url>").matcher(item(xml, itemId));
		assertTrue(item(xml, itemId), m.find());
		// The first folder in SaveTemplate is taken as the save, and it relies on save having
		// found exactly one.
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(File::isDirectory);
		assertTrue(m.group(1), new File(saved[0], "resource/" + m.group(1)).isFile());
		return m.group(1);
	}

	/** Presses Select on the crop screen as it shows the picture, and waits for the cropped image. */
	private void crop(ImageCropActivity2 crop) {
		// The pause lets the crop screen lay out the picture before Select is pressed.
		idle(600);
		tap(crop, R.id.btn_select);
		// The crop screen finishes only once its cropped image exists, so finishing is taken as
		// the sign that cropping is done; this gives up after 10000 ms.
		waitUntil("the cropped image", 10000, crop::isFinishing);
		close(crop);
	}

	@Test
	public void textEditorChangesTextFontSizeColourAlignment() throws Exception {
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		// Step 3 is the text item, saved as item 4.
		edit(ed, 3);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		EditText text = item.findViewById(R.id.textView1);
		assertEquals("Welcome", text.getText().toString());
		text.setText("Hello there");
		tap(item.findViewById(0x7FFF0008));	// the text's font button
		SetTextExPropertyActivity2 font = open(item, SetTextExPropertyActivity2.class);

		tapPref(font, "size");
		SizeListActivity2 sizes = open(font, SizeListActivity2.class);
		// The sizes go up in fives from 5, so position 7 is the eighth entry: 5 × 8 = 40, the
		// font_size asserted below.
		tapRow(sizes.findViewById(R.id.plmgmt_list), 7);	// 5, 10, ... 40
		close(sizes);
		tapPref(font, "color");
		ColorPickerActivity2 colours = open(font, ColorPickerActivity2.class);
		((EditText) colours.findViewById(R.id.txt_color_cur_hex)).setText("12ab34");
		tap(colours, R.id.btn_color_save);
		close(colours);
		tapPref(font, "alignment");
		PrefAlignActivity2 align = open(font, PrefAlignActivity2.class);
		// The grid runs row by row over three columns, so index 2 is row 0, column 2.
		tapRow(align.findViewById(R.id.plmgmt_grid), 2);	// top right
		close(align);
		tap(font, R.id.btn_back);
		close(font);
		tap(item, R.id.btn_back);
		close(item);

		String text4 = item(save(ed), 4);
		assertTrue(text4, text4.contains("<align>top|right</align>"));
		assertTrue(text4, text4.contains("<text>Hello there</text>"));
		// The six hex digits entered come back with an ff alpha: 12ab34 is saved as #ff12ab34.
		assertTrue(text4, text4.contains("<font_size>40</font_size>\n<font_color>#ff12ab34</font_color>"));
	}

	@Test
	public void imageFromGalleryIsCroppedIntoSlide() throws Exception {
		File beach = new File(SDCARD, "DCIM/beach.png");
		png(beach, 800, 600, 0xffff0000);	// a photo as the gallery leaves it
		// Registering under the authority "media" routes the app's MediaStore queries to this
		// provider.
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Uri photo = media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach);
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		edit(ed, 1);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		tap(item.findViewById(0x7FFF0001));	// the image's add button
		ProfAddImageActivity2 source = open(item, ProfAddImageActivity2.class);
		tapPref(source, "photo_in_phone");
		IntentForResult pick = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The row's content uri is handed back as the picked data, which is how a gallery answers
		// ACTION_PICK.
		shadowOf(source).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop(open(source, ImageCropActivity2.class));
		close(source);
		tap(item, R.id.btn_back);
		close(item);

		// left_top__width_height__picture: the frame opens over the picture, so the crop lies inside it
		String[] crop = croppedImage(save(ed), 2).replace(".png", "").split("__");
		String[] lt = crop[1].split("_"), wh = crop[2].split("_");
		assertEquals("800_600", crop[3]);
		assertTrue(crop[1], Integer.parseInt(lt[0]) >= 0 && Integer.parseInt(lt[1]) >= 0);
		assertTrue(crop[2], Integer.parseInt(lt[0]) + Integer.parseInt(wh[0]) <= 800
				&& Integer.parseInt(lt[1]) + Integer.parseInt(wh[1]) <= 600);
	}

	@Test
	public void imageExEditorTakesCameraPhotoAndText() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		edit(ed, 4);
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		tap(item.findViewById(0x7FFF0001));
		ProfAddImageActivity2 source = open(item, ProfAddImageActivity2.class);
		tapPref(source, "take_photo");
		IntentForResult shot = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// MediaStoreProvider numbers rows from 1, and this test adds none before the app's
		// scan_file, so the row that scan_file creates is row 1.
		Uri scanned = Uri.parse("content://media/external/images/media/1");	// the row scan_file added
		assertEquals(scanned, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The row's DATA path is where the camera is expected to write, so the PNG is created
		// there before the result comes back.
		File camera = media.file(scanned);
		png(camera, 800, 600, 0xffff0000);	// the photo the camera writes
		// Null data is passed because a capture result reaches the app only through the
		// EXTRA_OUTPUT file.
		shadowOf(source).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop(open(source, ImageCropActivity2.class));
		close(source);
		assertFalse("the camera's file is removed once cropped", camera.exists());

		((EditText) item.findViewById(R.id.textView1)).setText("Summer");
		tap(item.findViewById(0x7FFF0008));
		SetTextExPropertyActivity2 font = open(item, SetTextExPropertyActivity2.class);
		tapPref(font, "alignment");
		PrefAlignActivity2 align = open(font, PrefAlignActivity2.class);
		// With three columns, index 6 is row 2, column 0.
		tapRow(align.findViewById(R.id.plmgmt_grid), 6);	// bottom left
		close(align);
		tap(font, R.id.btn_back);
		close(font);
		tap(item, R.id.btn_back);
		close(item);

		String xml = save(ed);
		// Of item 5's element, only the part after its last <sub_item_group> is checked.
		String page = item(xml, 5).substring(item(xml, 5).lastIndexOf("<sub_item_group>"));	// the page edited
		assertTrue(page, page.contains("<src_url>" + croppedImage(xml, 5) + "</src_url>"));
		assertTrue(page, page.contains("<align>bottom|left</align>\n<text>Summer</text>"));
	}

	@Test
	public void customerImageAndColourFillFromImageEditor() throws Exception {
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		// Zero steps edits the item the editor opens on, and the next edit(ed, 1) moves on to step
		// 1.
		edit(ed, 0);	// the background
		SetImageExPropertyActivity2 item = open(ed, SetImageExPropertyActivity2.class);
		tap(item.findViewById(0x7FFF0001));
		ProfAddImageActivity2 source = open(item, ProfAddImageActivity2.class);
		tapPref(source, "customer_image");
		ImageSelectActivity pictures = open(source, ImageSelectActivity.class);
		GridView grid = pictures.findViewById(R.id.plmgmt_grid);
		waitUntil("the customer images", 5000, () -> grid.getCount() > 0);
		tapRow(grid, 0);
		close(pictures);
		crop(open(source, ImageCropActivity2.class));
		close(source);
		tap(item, R.id.btn_back);
		close(item);

		edit(ed, 1);	// the photo
		item = open(ed, SetImageExPropertyActivity2.class);
		tap(item.findViewById(0x7FFF0001));
		source = open(item, ProfAddImageActivity2.class);
		tapPref(source, "bg_color");
		ColorPickerActivity2 colours = open(source, ColorPickerActivity2.class);
		((EditText) colours.findViewById(R.id.txt_color_cur_hex)).setText("2e8b57");
		tap(colours, R.id.btn_color_save);
		close(colours);
		close(source);
		tap(item, R.id.btn_back);
		close(item);

		String xml = save(ed);
		BitmapFactory.Options customer = new BitmapFactory.Options();
		// Decoding bounds only gives the customer image's width and height without loading its
		// pixels.
		customer.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(DEVICE, "DefaultResource/Image/CustomerImage/customer_01.png").getPath(),
				customer);
		// The cropped name ends with the source picture's size, so a match shows the crop came
		// from customer_01.png.
		assertTrue(croppedImage(xml, 1).endsWith("__" + customer.outWidth + "_" + customer.outHeight + ".png"));
		assertTrue(item(xml, 2), item(xml, 2).contains("<bg_color>#ff2e8b57</bg_color>"));
		// A colour fill leaves the item with a bg_color and no source image.
		assertFalse(item(xml, 2), item(xml, 2).contains("<src_url>"));
	}

	@Test
	public void imagePickerCoveredWhileLoadingShowsPicturesOnReturn() throws Exception {
		File pictures = new File(DEVICE, "DefaultResource/Image/CustomerImage");
		png(new File(pictures, "customer_01.png"), 320, 180, 0xff336699);
		png(new File(pictures, "customer_02.png"), 320, 180, 0xff993366);
		// The picker is started on its own with a BasePath ending in "/", so only the two PNGs
		// written above are listed.
		ActivityController<ImageSelectActivity> c = Robolectric.buildActivity(ImageSelectActivity.class,
				new Intent(context, ImageSelectActivity.class).putExtra("BasePath", pictures.getPath() + "/")
						.putExtra("DftBgMode", 0)).setup();
		c.pause();	// covered (a call, the screen going off) before it lists the pictures
		idle(300);
		c.resume();
		GridView grid = c.get().findViewById(R.id.plmgmt_grid);
		// Both the full count and a drawn thumbnail must appear after resume, so a load cut short
		// by the pause would fail here.
		waitUntil("the pictures", 5000, () -> grid.getCount() == 2);
		waitUntil("the first thumbnail", 5000, () -> grid.getChildCount() > 0
				&& ((ImageSelectActivity.ImgSelItemView) grid.getChildAt(0)).getThumbnailView().getDrawable() != null);
	}

	@Test
	public void borderEditorPicksBorderAndPolaroidColour() throws Exception {
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		edit(ed, 2);	// the photo's drawn border
		SetBorderPropertyActivity border = open(ed, SetBorderPropertyActivity.class);
		tapPref(border, "select_border");
		BorderSelectActivity borders = open(border, BorderSelectActivity.class);
		// In the border grid, index 2 is saved as EditBorder_2___720_540.png.
		tapRow(borders.findViewById(R.id.plmgmt_grid), 2);
		close(borders);
		tap(border, R.id.btn_back);
		close(border);

		// Three more steps from step 2 lands on step 5, the polaroid frame, saved as item 6.
		edit(ed, 3);	// the polaroid frame around the ImageEx
		SetBorderPropertyActivity frame = open(ed, SetBorderPropertyActivity.class);
		tapPref(frame, "select_border");
		ColorListActivity colours = open(frame, ColorListActivity.class);
		// Picking a colour from the list stores a polaroid image named after it, here mint
		// polaroid.png.
		tapRow(colours.findViewById(R.id.list), 2);	// #40E0D0
		close(colours);
		tap(frame, R.id.btn_back);
		close(frame);

		String xml = save(ed);
		File resource = new File(new File(DEVICE, "SaveTemplate").listFiles(File::isDirectory)[0], "resource");
		// Each chosen border must both be named in its item and exist as a file in the save's
		// resource folder.
		assertTrue(item(xml, 3), item(xml, 3).contains("<src_url>EditBorder_2___720_540.png</src_url>"));
		assertTrue(new File(resource, "EditBorder_2___720_540.png").isFile());
		assertTrue(item(xml, 6), item(xml, 6).contains("<src_url>mint polaroid.png</src_url>"));
		assertTrue(new File(resource, "mint polaroid.png").isFile());
	}

	@Test
	@Config(qualifiers = "land")	// the manifest turns ColorPickerActivity to landscape; "land" stands for the device turning
	public void weatherEditorSetsRegionAndBackColour() throws Exception {
		TemplateEditingViewActivity ed = openSlideEditor(11012);
		// Step 1 of template 11012 is the weather item, saved as item 2.
		edit(ed, 1);
		SetWeatherPropertyActivity weather = open(ed, SetWeatherPropertyActivity.class);
		tapPref(weather, "weatherlocal");
		SizeListActivity cities = open(weather, SizeListActivity.class);
		tapRow(cities.findViewById(R.id.list), 5);	// by name: Bangkok, Beijing, ... New York
		close(cities);
		tapPref(weather, "backcolor");
		ColorPickerActivity colours = open(weather, ColorPickerActivity.class);
		// This picker takes hex through a TextEditDialog rather than an in-line field.
		tap(colours, R.id.btn_color_hex);
		TextEditDialog hex = open(colours, TextEditDialog.class);
		((EditText) hex.findViewById(R.id.text_edit)).setText("123456");
		tap(hex, R.id.btn_back);
		close(hex);
		tap(colours, R.id.btn_color_save);
		close(colours);
		tap(weather, R.id.btn_back);
		close(weather);

		String weather2 = item(save(ed), 2);
		// Row 5 of the city list is saved with both its code and its name.
		assertTrue(weather2, weather2.contains("<city_code>USNY0996</city_code>\n<city_name>New York, NY, United States"));
		assertTrue(weather2, weather2.contains("<bg_color>#ff123456</bg_color>"));
	}

	@Test
	@Config(qualifiers = "land")
	public void hexColourEntryRefusesBadValue() {
		ColorPickerActivity2 picker = Robolectric.buildActivity(ColorPickerActivity2.class,
				new Intent(context, ColorPickerActivity2.class).putExtra("SelectedColor", 0xff336699)).setup().get();
		((EditText) picker.findViewById(R.id.txt_color_cur_hex)).setText("12zz56");
		assertRefused();
		tap(picker, R.id.btn_color_save);
		// Save still returns the SelectedColor the picker was opened with, so the bad entry did
		// not replace it.
		assertEquals(0xff336699, shadowOf(picker).getResultIntent().getIntExtra("SelectedColor", 0));

		ColorPickerActivity old = Robolectric.buildActivity(ColorPickerActivity.class,
				new Intent(context, ColorPickerActivity.class).putExtra("SelectedColor", 0xff336699)).setup().get();
		tap(old, R.id.btn_color_hex);
		TextEditDialog hex = open(old, TextEditDialog.class);
		((EditText) hex.findViewById(R.id.text_edit)).setText("12345");	// a digit short
		tap(hex, R.id.btn_back);
		close(hex);
		assertRefused();
		tap(old, R.id.btn_color_save);
		assertEquals(0xff336699, shadowOf(old).getResultIntent().getIntExtra("SelectedColor", 0));
	}

	/**
	 * The check reads the title view of the most recent alert dialog and compares it with the
	 * invalid_color string.
	 */
	private void assertRefused() {
		// A short idle lets the alert be shown before it is looked up.
		idle(100);
		View body = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(context.getString(R.string.invalid_color),
				((TextView) body.findViewById(R.id.popup_title)).getText().toString());
	}

	@Test
	public void olderEditorsOpenOnTheSlidesItems() {
		TemplateEditingViewActivity ed = openSlideEditor(11001);
		// Each edit press starts one activity, and its Intent is collected so the older screens
		// can be opened on the same item.
		Intent[] edits = new Intent[5];
		for (int step = 0; step < edits.length; step++) {
			// The first pass stays on step 0, and each later pass moves one step on, so edits[i]
			// belongs to step i.
			edit(ed, step == 0 ? 0 : 1);
			edits[step] = shadowOf(ed).getNextStartedActivity();
		}
		// Each older screen gets the Intent of the step it matches. SetVideoPropertyActivity gets
		// an empty Intent.
		Object[][] olds = { { SetImagePropertyActivity.class, edits[1] }, { ProfAddImageActivity.class, edits[1] },
				{ SetTextPropertyActivity.class, edits[3] }, { SetImageExPropertyActivity.class, edits[4] },
				{ SetTextExPropertyActivity.class, edits[4] }, { SetVideoPropertyActivity.class, new Intent() } };
		for (Object[] o : olds) {
			@SuppressWarnings("unchecked")
			Class<? extends PreferenceActivity> cls = (Class<? extends PreferenceActivity>) o[0];
			// The captured Intent is copied and pointed at the older class, keeping its extras.
			PreferenceActivity a = Robolectric.buildActivity(cls, new Intent((Intent) o[1]).setClass(context, cls))
					.setup().get();
			idle(200);
			// A screen passes only if its preference list is shown and has at least one row.
			assertTrue(cls.getSimpleName(), a.getListView().isShown() && a.getListView().getAdapter().getCount() > 0);
		}
		PrefAlignActivity align = Robolectric.buildActivity(PrefAlignActivity.class,
				new Intent(context, PrefAlignActivity.class).putExtra("Title", "Align").putExtra("IntValue", 4))
				.setup().get();
		// The alignment grid must offer nine cells.
		assertEquals(9, ((GridView) align.findViewById(R.id.plmgmt_grid)).getCount());
	}
}
