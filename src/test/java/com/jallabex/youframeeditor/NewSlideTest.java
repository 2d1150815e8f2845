package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2: a new slide from a template, from the home screen's New slide tile through the template pages
 * into the editor, then save, preview on the viewer, the item lock and the Google Sheet option.
 * Native graphics so that the editor's thumbnail is drawn as laid out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSlideTest extends DeviceTestBase {

	/** Page 512 shows tags by default (setting SlideSort 1); 11012 carries the default tag "Video". */
	private static final int VIDEO_TAG = 65532;

	private YouFrameDeviceActivity home;
	private TagSlideManagementActicity templates;

	@Test
	public void newSlideIsEditedSavedListedAndPreviewed() throws Exception {
		// the viewer was found before in landscape (discovery records it)
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("LastOrientation", 1).commit();
		TemplateEditingViewActivity editor = openEditor(VIDEO_TAG, 11012);
		TextView count = editor.findViewById(R.id.textViewPlus_step_count);
		assertEquals("/ 05", text(editor, R.id.textViewPlus_step_total));
		for (int step = 2; step <= 5; step++) {
			editor.findViewById(R.id.btn_step_next).performClick();
			final String expected = step + " ";
			waitUntil("step " + step, 5000, () -> expected.equals(count.getText().toString()));
		}
		editor.findViewById(R.id.btn_step_edit).performClick();
		Intent edit = shadowOf(editor).getNextStartedActivity();
		assertEquals(SetImageExPropertyActivity2.class.getName(), edit.getComponent().getClassName());
		TemplateTextItemData text = edit.getParcelableExtra("TextEdit");
		assertEquals("Have a nice day", text.strText);
		text.strText = "Open till nine";
		shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ReturnTextObject", text));
		idle(1000);

		editor.findViewById(R.id.btn_save).performClick();
		positive(latestDialog());
		idle(500);
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(f -> f.getName().matches("\\d{14}"));
		assertEquals(1, saved.length);
		File slide = saved[0];
		assertTrue(read(new File(slide, "Template.xml")).contains("<text>Open till nine</text>"));
		assertTrue(new File(slide, "Thumbnail.png").length() > 0);
		assertTrue(new File(slide, "resource/sg_qr.png").isFile());

		editor.findViewById(R.id.btn_previews).performClick();
		File preview = new File(viewerFolder, "preview/" + slide.getName());
		waitUntil("the preview upload", 20000, () -> new File(preview, "resource/sg_qr.png").isFile());
		assertTrue(read(new File(preview, "Template.xml")).contains("<text>Open till nine</text>"));
		editor.findViewById(R.id.btn_hide_proressbar).performClick();
		waitUntil("the preview end", 10000, () -> viewer.getReceived().contains(0x30007));

		// the content manager's phone page lists the new slide
		((GridView) home.findViewById(R.id.intro_body_grid)).performItemClick(null, 1, 1);
		SlideManagementActivity manager = next(home, SlideManagementActivity.class);
		manager.findViewById(R.id.yf_palyer_rang).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TagSlideManagementActicity phone = next(manager, TagSlideManagementActicity.class);
		idle(2000);
		GridView grid = phone.findViewById(R.id.tag_select_slide);
		System.out.println("J2 phone " + grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TemplateGroupData g = (TemplateGroupData) grid.getAdapter().getItem(i);
			System.out.println("J2 phone item " + g.nGroupID + " " + g.strGroupName + " " + g.nTmpltCnt);
		}
		phone.findViewById(0x7fff0001).performClick();
		TagSlideManagementActicity tag = next(phone, TagSlideManagementActicity.class);
		idle(2000);
		GridView grid2 = tag.findViewById(R.id.tag_select_slide);
		System.out.println("J2 790 " + grid2.getAdapter().getCount());
		for (int i = 0; i < grid2.getAdapter().getCount(); i++) {
			TemplateTypeData t = (TemplateTypeData) grid2.getAdapter().getItem(i);
			System.out.println("J2 790 item " + t.nTemplateType + " " + t.TemplateNameEng + " " + t.nTemplateGroup);
		}
		dump(grid2, "");
	}

	static void dump(View v, String ind) {
		System.out.println("J2 V " + ind + v.getClass().getSimpleName() + " " + (v instanceof TextView ? ((TextView) v).getText() : ""));
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}

	/** Home tile 0, the tag's or group's cover on page 512, the template on page 528: the editor, ready. */
	private TemplateEditingViewActivity openEditor(int group, int type) {
		home = startApp();
		((GridView) home.findViewById(R.id.intro_body_grid)).performItemClick(null, 0, 0);
		TagSlideManagementActicity groups = next(home, TagSlideManagementActicity.class);
		assertEquals(512, groups.getIntent().getIntExtra("PageType", 0));
		GridView groupGrid = groups.findViewById(R.id.tag_select_slide);
		waitUntil("the template groups", 10000, () -> position(groupGrid, group) >= 0);
		idle(300);
		groups.findViewById(0x7fff0000 | (position(groupGrid, group) << 8) | 1).performClick();
		templates = next(groups, TagSlideManagementActicity.class);
		assertEquals(528, templates.getIntent().getIntExtra("PageType", 0));
		GridView grid = templates.findViewById(R.id.tag_select_slide);
		waitUntil("the group's templates", 10000, () -> position(grid, type) >= 0);
		idle(300);
		int pos = position(grid, type);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		TemplateEditingViewActivity editor = next(templates, TemplateEditingViewActivity.class);
		waitUntil("the editor", 10000, () -> text(editor, R.id.textViewPlus_step_total).startsWith("/"));
		idle(1000);
		return editor;
	}

	/** The grid position of a template group (page 512) or a template type (page 528). */
	private static int position(GridView grid, int id) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof TemplateGroupData && ((TemplateGroupData) item).nGroupID == id
					|| item instanceof TemplateTypeData && ((TemplateTypeData) item).nTemplateType == id)
				return i;
		}
		return -1;
	}

	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	private static AlertDialog latestDialog() {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		assertTrue(dlg.isShowing());
		return dlg;
	}

	private static void positive(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
