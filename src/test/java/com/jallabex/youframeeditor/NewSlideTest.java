package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.GifDecoder;
import com.jallabex.youframeeditor.controls.GifDecoderView;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.vgs5.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new slide from a template, from the home screen's New slide tile through the template pages
 * into the editor, then save, preview on the viewer, the item lock and the Google Sheet option.
 * Native graphics so that the editor's thumbnail is drawn as laid out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSlideTest extends DeviceTestBase {

	/** Page 512 shows tags by default (setting SlideSort 1); 11012 carries the default tag "Video". */
	private static final int VIDEO_TAG = 65532;

	@Test
	public void newSlideIsEditedSavedListedAndPreviewed() throws Exception {
		// the viewer was found before in landscape (discovery records it)
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("LastOrientation", 1).commit();
		YouFrameDeviceActivity home = startUpToDate();
		TemplateEditingViewActivity editor = openEditor(home, VIDEO_TAG, 11012);
		// Template 11012 has five steps, which the calls below walk forwards, backwards and by a
		// tap on the bar.
		assertEquals("/ 05", text(editor, R.id.textViewPlus_step_total));
		draw(editor.findViewById(R.id.btn_back), "slide_editor");
		step(editor, R.id.btn_step_next, "2 ");
		step(editor, R.id.btn_step_prev, "1 ");
		tap(editor, R.id.btn_step_move);
		View bar = ((ViewGroup) editor.findViewById(R.id.flo_prog_bar)).getChildAt(0);
		// A touch at the horizontal middle of the progress bar jumps to step 3 of 5.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
		waitUntil("the middle step", 5000, () -> "3 ".equals(text(editor, R.id.textViewPlus_step_count)));
		tap(editor, R.id.btn_hide_proressbar);
		step(editor, R.id.btn_step_next, "4 ");
		step(editor, R.id.btn_step_next, "5 ");

		tap(editor, R.id.btn_step_edit);
		Intent edit = shadowOf(editor).getNextStartedActivity();
		assertEquals(SetImageExPropertyActivity2.class.getName(), edit.getComponent().getClassName());
		TemplateTextItemData text = edit.getParcelableExtra("TextEdit");
		assertEquals("Have a nice day", text.strText);
		text.strText = "Open till nine";
		// The editor gets the changed text back as it would from the item editor, and the idle
		// lets it redraw before the save.
		shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ReturnTextObject", text));
		idle(1000);

		tap(editor, R.id.btn_save);
		AlertDialog save = latestDialog();
		((EditText) save.findViewById(R.id.popup_edit)).setText("Evening sign");
		positive(save);
		idle(500);
		// Saved slides live in folders named by 14 digits, so the filter skips files such as
		// myslidedata2.xml; exactly one folder proves the save ran once.
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(f -> f.getName().matches("\\d{14}"));
		assertEquals(1, saved.length);
		File slide = saved[0];
		String xml = read(new File(slide, "Template.xml"));
		assertTrue(xml.contains("<template_name>Evening sign</template_name>"));
		assertTrue(xml.contains("<text>Open till nine</text>"));
		assertTrue(new File(slide, "Thumbnail.png").length() > 0);
		assertTrue(new File(slide, "resource/sg_qr.png").isFile());

		tap(editor, R.id.btn_previews);
		File preview = new File(viewerFolder, "preview/" + slide.getName());
		// The preview uploads the slide into the viewer's preview folder under the same id; the
		// wait is on its resource file.
		waitUntil("the preview upload", 20000, () -> new File(preview, "resource/sg_qr.png").isFile());
		assertTrue(read(new File(preview, "Template.xml")).contains("<text>Open till nine</text>"));
		tap(editor, R.id.btn_hide_proressbar);
		waitUntil("the preview's end", 10000, () -> viewer.getReceived().contains(0x30007));

		// the content manager's phone page lists it under its default tag
		tile(home, 1);
		SlideManagementActivity manager = next(home, SlideManagementActivity.class);
		tap(manager, R.id.yf_palyer_rang);
		TagSlideManagementActicity phone = next(manager, TagSlideManagementActicity.class);
		TagSlideManagementActicity slides = openCover(phone, VIDEO_TAG, "the phone's tags");
		GridView grid = slides.findViewById(R.id.tag_select_slide);
		// The grid lists the slide under its template type 11012, carrying the name it was saved
		// with.
		waitUntil("the saved slide", 10000, () -> position(grid, 11012) >= 0);
		assertEquals("Evening sign", ((TemplateTypeData) grid.getAdapter().getItem(position(grid, 11012))).TemplateNameEng);
	}

	@Test
	public void lockedItemRefusesWrongPassword() {
		// slide sort by template group (Settings): page 512 shows the groups
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("SlideSort", 0).commit();
		// Group 120 and template 12001 open a template whose third step is locked; 1234 is the
		// password that opens it and 4321 is refused.
		TemplateEditingViewActivity editor = openEditor(startApp(), 120, 12001);
		step(editor, R.id.btn_step_next, "2 ");
		step(editor, R.id.btn_step_next, "3 ");
		tap(editor, R.id.btn_step_edit);
		AlertDialog ask = latestDialog();
		((EditText) ask.findViewById(R.id.popup_edit)).setText("4321");
		positive(ask);
		idle(300);
		// The mismatch message is the title of a new dialog, and no item editor has been started.
		View body = shadowOf(latestDialog()).getView();
		assertEquals(context.getString(R.string.password_mismatch), String.valueOf(((TextView) body.findViewById(R.id.popup_title)).getText()));
		assertNull(shadowOf(editor).getNextStartedActivity());

		tap(editor, R.id.btn_step_edit);
		ask = latestDialog();
		((EditText) ask.findViewById(R.id.popup_edit)).setText("1234");
		positive(ask);
		idle(300);
		Intent edit = shadowOf(editor).getNextStartedActivity();
		assertEquals("Write your notice here", ((TemplateTextItemData) edit.getParcelableExtra("TextEdit")).strText);
	}

	@Test
	public void googleSheetIsTakenFromTheClipboard() throws Exception {
		startWeb();
		TemplateEditingViewActivity editor = openEditor(startApp(), VIDEO_TAG, 11012);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		tap(editor, R.id.btn_google_sheet);
		AlertDialog sheets = latestDialog();
		ListView list = sheets.findViewById(R.id.sheet_list);
		assertEquals(context.getString(R.string.clipboard_data), String.valueOf(list.getAdapter().getItem(0)));
		// a sheet not published to the web has no title
		clipboard.setPrimaryClip(ClipData.newPlainText("", "https://drive.google.com/open?id=1Sdraft0000000000000000000000006"));
		tap(list.getChildAt(0));
		// The failed title shows only as a toast.
		waitUntil("the failed title", 10000, () -> context.getString(R.string.msg_fail_get_google_sheet_title).equals(ShadowToast.getTextOfLatestToast()));
		idle(300);	// the fetch thread clears its running flag after posting
		clipboard.setPrimaryClip(ClipData.newPlainText("", "https://docs.google.com/spreadsheets/d/1Sprices000000000000000000000005/edit#gid=0"));
		tap(list.getChildAt(0));
		waitUntil("the sheet's title", 10000, () -> "Price list".equals(text(sheets, R.id.tmplt_sheet_name_title)));
		positive(sheets);

		tap(editor, R.id.btn_save);
		positive(latestDialog());
		idle(500);
		File slide = new File(DEVICE, "SaveTemplate").listFiles(f -> f.getName().matches("\\d{14}"))[0];
		// The saved slide keeps only the sheet id taken from the URL, not the whole link.
		assertTrue(read(new File(slide, "Template.xml")).contains("<template_gsheet_id>1Sprices000000000000000000000005</template_gsheet_id>"));
	}

	@Test
	public void gifPickedForImageExShowsThroughGifDecoderView() throws Exception {
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("SlideSort", 0).commit();
		TemplateEditingViewActivity editor = openEditor(startApp(), 110, 11001);
		for (int i = 2; i <= 5; i++)
			step(editor, R.id.btn_step_next, i + " ");
		tap(editor, R.id.btn_step_edit);
		Intent edit = shadowOf(editor).getNextStartedActivity();
		assertEquals(SetImageExPropertyActivity2.class.getName(), edit.getComponent().getClassName());
		// as the image editor does with a picked GIF: copied as is into Temp/<id>/resource/, named in the shown group
		String id = ((TemplateData) edit.getParcelableExtra("ImageTemplate")).strTemplateID;
		// Frames in red, green and blue; the checks below read the pixel at (3, 2) of each frame.
		writeGif(new File(DEVICE, "Temp/" + id + "/resource/anim.gif"), 0xFFFF0000, 0xFF00FF00, 0xFF0000FF);
		TemplateImageExItemData item = edit.getParcelableExtra("ImageExEdit");
		// The first image of the second group is pointed at the copied GIF.
		SubItemImageData image = item.arSubItemGroupData.get(1).arSubItemImageData.get(0);
		image.strSrcUrl = "anim.gif";
		image.nIsDefault = 0;
		image.strBGColor = null;
		shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ReturnImageExObject", item));
		idle(1000);

		GifDecoderView gif = null;
		// field reads the editor's private list of ImageEx views, and the first GifDecoderView
		// found in any of them is kept.
		for (Object ex : (List<?>) field(editor, "mImageExViewList"))
			gif = gif != null ? gif : find((View) ex, GifDecoderView.class);
		assertNotNull("no GifDecoderView in the ImageEx item", gif);
		assertEquals(0xFFFF0000, ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(3, 2));
		GifDecoder decoder = (GifDecoder) field(gif, "mGifDecoder");
		assertEquals(0xFF00FF00, decoder.getFrame(1, false).getPixel(3, 2));
		assertEquals(0xFF0000FF, decoder.getFrame(2, false).getPixel(3, 2));
		// Three frames decode, and asking for a fourth returns null.
		assertNull(decoder.getFrame(3, false));
		// a GIF whose encoder fills the 4096-entry code table and sends no clear code after it; colour 0 is unused
		byte[] pix = new byte[200 * 200];
		Random random = new Random(1);
		// Indexes 1 to 3 only, from a seeded Random so the image is the same on every run; 40000
		// pixels of three colours are enough to use up all 4096 codes.
		for (int i = 0; i < pix.length; i++)
			pix[i] = (byte) (1 + random.nextInt(3));
		GifDecoderView full = new GifDecoderView(editor, new ByteArrayInputStream(fullTableGif(pix, 200, 200)));
		// A correct last pixel shows that decoding went on after the table filled; FOUR turns the
		// pixel's index into the expected colour.
		assertEquals(FOUR[pix[pix.length - 1]], ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(199, 199));
	}

	@Test
	public void cancelledSaveStillAsksBeforeBackLeaves() {
		TemplateEditingViewActivity editor = openEditor(startApp(), VIDEO_TAG, 11012);
		for (int i = 2; i <= 5; i++)
			step(editor, R.id.btn_step_next, i + " ");
		tap(editor, R.id.btn_step_edit);
		Intent edit = shadowOf(editor).getNextStartedActivity();
		TemplateTextItemData text = edit.getParcelableExtra("TextEdit");
		text.strText = "Open till nine";
		shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ReturnTextObject", text));
		idle(1000);
		tap(editor, R.id.btn_save);
		// Cancelling the save dialog leaves the edit unsaved.
		tap(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		idle(300);
		tap(editor, R.id.btn_back);
		idle(300);
		// The editor must still be open after back, and latestDialog then asserts that a dialog is
		// showing.
		assertFalse("the unsaved edit was dropped without asking", editor.isFinishing());
		latestDialog();
	}

	@Test
	public void savedSlideEntersTheRootFolderWithItsSteps() throws Exception {
		TemplateEditingViewActivity editor = openEditor(startApp(), VIDEO_TAG, 11012);
		File folders = new File(DEVICE, "SaveTemplate/myslidedata2.xml");
		folders.getParentFile().mkdirs();
		// A folder list holding one root folder, into which the save is expected to add the slide
		// with its type and step count.
		Files.writeString(folders.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<YouFrame version=\"0.1\">\n"
				+ "\t<folder>\n\t\t<folder_name>My slides</folder_name>\n\t\t<folder_root>1</folder_root>\n\t</folder>\n</YouFrame>");
		tap(editor, R.id.btn_save);
		positive(latestDialog());
		idle(500);
		String xml = read(folders);
		assertTrue(xml, xml.contains("<template_type>11012</template_type>"));
		assertTrue(xml, xml.contains("<templete_steps>5</templete_steps>"));	// TemplateType2.xml: 11012 has 5 steps
	}

	/**
	 * Palette for fullTableGif in ARGB, indexes 0 to 3: red, green, blue, white.
	 */
	private static final int[] FOUR = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF };

	/** One frame of FOUR's colour indexes {@code pix}, LZW-coded with a clear code only at the start (the table fills). */
	private static byte[] fullTableGif(byte[] pix, int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(), lzw = new ByteArrayOutputStream();
		// Header and logical screen descriptor: width and height little-endian, flags 0x81 for a
		// global colour table of 2^(1+1) = 4 entries, then background index and aspect ratio 0.
		out.writeBytes(new byte[] { 'G', 'I', 'F', '8', '9', 'a', (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0x81, 0, 0 });
		for (int c : FOUR)
			out.writeBytes(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
		// Image descriptor at (0, 0) covering the whole frame with no local table, then LZW
		// minimum code size 2: clear code 4, end code 5, first free code 6, and codes starting at
		// 3 bits.
		out.writeBytes(new byte[] { 0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0, 2 });
		// Key is the prefix code shifted left 8 bits OR'd with the next index; the value is the
		// code given to that string.
		Map<Integer, Integer> table = new HashMap<>();
		int[] acc = { 0, 0 };
		int next = 6, size = 3, prefix = pix[0];
		// The only clear code, sent first.
		lzwCode(lzw, acc, 4, size);
		for (int i = 1; i < pix.length; i++) {
			// Extends the current string while it is in the table; otherwise emits the prefix's
			// code and adds prefix plus pixel as a new entry.
			Integer known = table.get(prefix << 8 | pix[i]);
			if (known != null) {
				prefix = known;
				continue;
			}
			lzwCode(lzw, acc, prefix, size);
			// Once 4096 codes are assigned no entry is added, the width stays at 12 bits, and no
			// clear code follows, which is the case the decoder must handle.
			if (next < 4096) {
				table.put(prefix << 8 | pix[i], next++);
				// The width grows when the code just assigned equals 2^size: assigning code 8
				// takes codes from 3 to 4 bits, and 2048 takes them to 12, where they stay because
				// next never passes 4096.
				if (next - 1 == 1 << size)
					size++;
			}
			prefix = pix[i];
		}
		// Emits the last pending string, then the end code 5.
		lzwCode(lzw, acc, prefix, size);
		lzwCode(lzw, acc, 5, size);
		// Writes out the final partial byte.
		if (acc[1] > 0)
			lzw.write(acc[0]);
		byte[] data = lzw.toByteArray();
		// Splits the coded data into sub-blocks of at most 255 bytes, each led by its length byte.
		for (int at = 0; at < data.length; at += 255) {
			out.write(Math.min(255, data.length - at));
			out.write(data, at, Math.min(255, data.length - at));
		}
		// A zero-length block ends the image data, and 0x3B is the trailer.
		out.writeBytes(new byte[] { 0, 0x3B });
		return out.toByteArray();
	}

	private static void lzwCode(ByteArrayOutputStream lzw, int[] acc, int code, int size) {
		// Packs codes least significant bit first: acc[0] holds the pending bits and acc[1] their
		// count, the code goes above the bits already held, and each full byte is written and
		// shifted out.
		acc[0] |= code << acc[1];
		for (acc[1] += size; acc[1] >= 8; acc[1] -= 8, acc[0] >>>= 8)
			lzw.write(acc[0]);
	}

	/** A small animated GIF, one solid frame per colour. */
	private static void writeGif(File f, int... colours) throws Exception {
		f.getParentFile().mkdirs();
		// Takes the first GIF writer ImageIO offers; each colour becomes one solid 8×6 frame of
		// the sequence.
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
			w.setOutput(out);
			w.prepareWriteSequence(null);
			for (int c : colours) {
				BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 6; y++)
					for (int x = 0; x < 8; x++)
						img.setRGB(x, y, c);
				w.writeToSequence(new IIOImage(img, null, null), null);
			}
			w.endWriteSequence();
		}
		w.dispose();
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search returning the first view of the class, the starting view included, or
		// null when there is none.
		if (cls.isInstance(v))
			return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null)
				return t;
		}
		return null;
	}

	private static void step(TemplateEditingViewActivity editor, int button, String count) {
		tap(editor, button);
		// Step counts read with a trailing space, as in "2 ", so callers pass them that way.
		waitUntil("step " + count, 5000, () -> count.equals(text(editor, R.id.textViewPlus_step_count)));
	}

	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	private static String text(AlertDialog d, int id) {
		return String.valueOf(((TextView) d.findViewById(id)).getText());
	}

	private static AlertDialog latestDialog() {
		// Fails the test unless a dialog exists and is showing.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		assertTrue(dlg.isShowing());
		return dlg;
	}

	private static void positive(AlertDialog dlg) {
		tap(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
	}

}
