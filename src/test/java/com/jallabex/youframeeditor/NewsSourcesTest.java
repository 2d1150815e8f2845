package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.vgs5.R;

import org.junit.BeforeClass;
import org.junit.Test;

@org.robolectric.annotation.Config(shadows = NewsSourcesTest.ShadowFacebookRequest.class, instrumentedPackages = "com.facebook")
/** J2 news item: its sources (Google News, Twitter, Facebook, Instagram) chosen in SetNewsPropertyActivity. */
public class NewsSourcesTest extends DeviceTestBase {

	/**
	 * The Facebook SDK opens every Graph connection in chunked streaming mode; Android's HttpURLConnection sends a GET
	 * without a body regardless, the JDK's (Robolectric's host) then refuses to read the reply. Same connection, no
	 * streaming mode.
	 */
	@org.robolectric.annotation.Implements(value = com.facebook.Request.class, isInAndroidSdk = false)
	public static class ShadowFacebookRequest {
		@org.robolectric.annotation.Implementation
		protected static java.net.HttpURLConnection createConnection(java.net.URL url) throws java.io.IOException {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
			c.setRequestProperty("User-Agent", org.robolectric.util.ReflectionHelpers.callStaticMethod(com.facebook.Request.class, "getUserAgent"));
			c.setRequestProperty("Accept-Language", java.util.Locale.getDefault().toString());
			return c;
		}
	}

	@BeforeClass
	public static void web() throws Exception {
		startWeb();
	}

	private TemplateEditingViewActivity editor;

	/** Home tile 0 -> page 512 (tags by default; 11012 carries the tag "Video") -> 11012 -> the editor at its news item, Edit. */
	protected SetNewsPropertyActivity openNewsItem() {
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("LastOrientation", 1).commit();
		YouFrameDeviceActivity home = startApp();
		((GridView) home.findViewById(R.id.intro_body_grid)).performItemClick(null, 0, 0);
		TagSlideManagementActicity groups = next(home, TagSlideManagementActicity.class);
		GridView groupGrid = groups.findViewById(R.id.tag_select_slide);
		waitUntil("the tags", 10000, () -> position(groupGrid, 65532) >= 0);
		idle(300);
		groups.findViewById(0x7fff0000 | (position(groupGrid, 65532) << 8) | 1).performClick();
		TagSlideManagementActicity templates = next(groups, TagSlideManagementActicity.class);
		GridView grid = templates.findViewById(R.id.tag_select_slide);
		waitUntil("the templates", 10000, () -> position(grid, 11012) >= 0);
		idle(300);
		int pos = position(grid, 11012);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		editor = next(templates, TemplateEditingViewActivity.class);
		android.widget.TextView count = editor.findViewById(R.id.textViewPlus_step_count);
		android.widget.TextView total = editor.findViewById(R.id.textViewPlus_step_total);
		waitUntil("the editor", 10000, () -> String.valueOf(total.getText()).startsWith("/"));
		idle(1000);
		for (int step = 2; step <= 4; step++) {
			editor.findViewById(R.id.btn_step_next).performClick();
			final String expected = step + " ";
			waitUntil("step " + step, 5000, () -> expected.equals(String.valueOf(count.getText())));
		}
		editor.findViewById(R.id.btn_step_edit).performClick();
		return next(editor, SetNewsPropertyActivity.class);
	}

	private static int position(GridView grid, int id) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof TemplateGroupData && ((TemplateGroupData) item).nGroupID == id
					|| item instanceof TemplateTypeData && ((TemplateTypeData) item).nTemplateType == id)
				return i;
		}
		return -1;
	}

	static boolean DIRECT = false;

	protected SetNewsPropertyActivity openNews() {
		if (!DIRECT)
			return openNewsItem();
		com.jallabex.youframeeditor.data.TemplateNewsItemData d = new com.jallabex.youframeeditor.data.TemplateNewsItemData();
		d.strItemType = "News";
		d.strLangId = "us";
		d.nSnsUiType = 2;
		com.jallabex.youframeeditor.data.SubItemGroupData g = new com.jallabex.youframeeditor.data.SubItemGroupData();
		g.arSubItemTextData.add(new com.jallabex.youframeeditor.data.SubItemTextData());
		d.arSubItemGroupData.add(g);
		com.jallabex.youframeeditor.data.SlideTagManager.getInstance().initStreamImageLoader(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(), context.getResources());
		Intent in = new Intent(context, SetNewsPropertyActivity.class).putExtra("HasVideo", true).putExtra("TextEdit", d);
		return org.robolectric.Robolectric.buildActivity(SetNewsPropertyActivity.class, in).setup().get();
	}

	/** Opens the preference's list screen (SizeListActivity2), taps the row showing {@code text}, returns its result. */
	private void pick(SetNewsPropertyActivity news, String key, String text) {
		click(news, key);
		SizeListActivity2 list = next(news, SizeListActivity2.class);
		android.widget.ListView lv = list.findViewById(R.id.plmgmt_list);
		int pos = -1;
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String t = ((SizeListActivity2.SizeItem) lv.getAdapter().getItem(i)).mSizeText;
			all.append(t).append('|');
			if (t.trim().equals(text))
				pos = i;
		}
		assertTrue(text + " not in " + all, pos >= 0);
		lv.performItemClick(null, pos, pos);
		shadowOf(news).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(100);
	}

	private static void click(SetNewsPropertyActivity news, String key) {
		android.preference.Preference p = news.findPreference(key);
		assertNotNull(key, p);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		idle(100);
	}

	@Test
	public void googleNews() throws Exception {
		SetNewsPropertyActivity news = openNews();
		pick(news, "displaythecountry", "United Kingdom");
		click(news, "category_1");
		news.onBackPressed();
		com.jallabex.youframeeditor.data.TemplateNewsItemData r = shadowOf(news).getResultIntent().getParcelableExtra("ReturnNewsObject");
		System.out.println("NEWS " + r.strLangId + " " + r.strFeedId);
		if (editor != null) {
			shadowOf(editor).receiveResult(news.getIntent(), Activity.RESULT_OK, shadowOf(news).getResultIntent());
			idle(500);
			editor.findViewById(R.id.btn_save).performClick();
			idle(200);
			dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idle(500);
			for (java.io.File f : new java.io.File(DEVICE, "SaveTemplate").listFiles())
				if (new java.io.File(f, "Template.xml").exists())
					System.out.println("NEWS saved " + new String(java.nio.file.Files.readAllBytes(new java.io.File(f, "Template.xml").toPath())));
		}
		for (com.jallabex.youframeeditor.data.GoogleNewsInfo.GoogleCategory c : news.mGoogleNewsInfo.mlistGoogleCategory) {
			System.out.println("NEWS cat [" + c.id + "][" + c.title + "]");
			for (com.jallabex.youframeeditor.data.GoogleNewsInfo.GoogleFeed f : c.listGoogleFeed)
				System.out.println("NEWS   feed [" + f.id + "][" + f.title + "][" + f.url + "]");
		}
	}

	static String http(String url, String post) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes("UTF-8"));
		}
		if (c.getResponseCode() / 100 == 3)
			return c.getHeaderField("Location");
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static android.app.AlertDialog dialog() {
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void twitter() throws Exception {
		SetNewsPropertyActivity news = openNews();
		pick(news, "displaysettings", "Twitter");
		click(news, "searchkeyword");
		android.webkit.WebView web = news.findViewById(R.id.webview);
		waitUntil("authorize url", 20000, () -> shadowOf(web).getLastLoadedUrl() != null);
		String authUrl = shadowOf(web).getLastLoadedUrl();
		System.out.println("NEWS auth " + authUrl);
		String token = android.net.Uri.parse(authUrl).getQueryParameter("oauth_token");
		String pinPage = http("https://api.twitter.com/oauth/authorize", "oauth_token=" + token);
		System.out.println("NEWS pin " + pinPage);
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://api.twitter.com/oauth/authorize");
		((SetNewsPropertyActivity.TweeterJavaScriptInterface) shadowOf(web).getJavascriptInterface("TwitterLoginViewer")).print(pinPage);
		waitUntil("twitter token", 20000, () -> com.jallabex.snsboard.TwitterManager.getInstance().isAuthorized());
		idle(200);
		click(news, "searchkeyword");
		android.app.AlertDialog input = dialog();
		((android.widget.EditText) input.findViewById(R.id.popup_edit)).setText("city");
		input.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("user list", 20000, () -> dialog() != input && dialog().getListView() != null);
		android.widget.ListView users = dialog().getListView();
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			System.out.println("NEWS user " + ((com.jallabex.youframeeditor.data.IDSelectData) users.getAdapter().getItem(i)).item_title);
		users.performItemClick(null, 0, 0);
		news.onBackPressed();
		com.jallabex.youframeeditor.data.TemplateNewsItemData r = shadowOf(news).getResultIntent().getParcelableExtra("ReturnNewsObject");
		System.out.println("NEWS " + r.strLangId + " " + r.strFeedId);
	}

	@Test
	public void facebook() throws Exception {
		SetNewsPropertyActivity news = openNews();
		pick(news, "displaysettings", "Facebook");
		click(news, "searchkeyword");
		System.out.println("NEWS fb login visible " + news.findViewById(R.id.flo_facebook_login).getVisibility());
		String back = http("https://m.facebook.com/dialog/oauth?client_id=" + context.getString(R.string.app_id)
				+ "&redirect_uri=fbconnect://success", null);
		System.out.println("NEWS fb " + back);
		String token = android.net.Uri.parse(back.replace('#', '?')).getQueryParameter("access_token");
		com.facebook.Session.openActiveSessionWithAccessToken(news, com.facebook.AccessToken.createFromExistingAccessToken(
				token, null, null, com.facebook.AccessTokenSource.WEB_VIEW, null), null);
		waitUntil("facebook session", 20000, () -> com.jallabex.youframeeditor.data.SlideTagManager.getInstance().mbFacebookEnabled);
		idle(500);
		System.out.println("NEWS fb login visible " + news.findViewById(R.id.flo_facebook_login).getVisibility() + " user " + com.jallabex.youframeeditor.data.SlideTagManager.getInstance().mFacebookUsername);
		{
			android.os.Bundle b = new android.os.Bundle();
			b.putString("q", "city"); b.putString("type", "page");
			com.facebook.Response resp = new com.facebook.Request(com.facebook.Session.getActiveSession(), "search", b, com.facebook.HttpMethod.GET).executeAndWait();
			System.out.println("NEWS dbg " + resp);
			if (resp.getError() != null && resp.getError().getException() != null) resp.getError().getException().printStackTrace(System.out);
		}
		click(news, "searchkeyword");
		android.app.AlertDialog input = dialog();
		((android.widget.RadioButton) input.findViewById(R.id.type_page)).setChecked(true);
		((android.widget.EditText) input.findViewById(R.id.popup_edit)).setText("city");
		input.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("page list", 20000, () -> dialog() != input && dialog().getListView() != null);
		android.widget.ListView users = dialog().getListView();
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			System.out.println("NEWS page " + ((com.jallabex.youframeeditor.data.IDSelectData) users.getAdapter().getItem(i)).item_title);
		users.performItemClick(null, 0, 0);
		news.onBackPressed();
		com.jallabex.youframeeditor.data.TemplateNewsItemData r = shadowOf(news).getResultIntent().getParcelableExtra("ReturnNewsObject");
		System.out.println("NEWS " + r.strLangId + " " + r.strFeedId);
	}

	@Test
	public void instagram() throws Exception {
		SetNewsPropertyActivity news = openNews();
		pick(news, "displaysettings", "Instagram");
		pick(news, "searchtype", "Page");
		click(news, "searchkeyword");
		android.webkit.WebView web = news.findViewById(R.id.webview);
		String authUrl = shadowOf(web).getLastLoadedUrl();
		System.out.println("NEWS ig auth " + authUrl);
		String back = http(authUrl, null);
		System.out.println("NEWS ig back " + back);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
		idle(200);
		System.out.println("NEWS ig web visible " + news.findViewById(R.id.flo_web).getVisibility());
		click(news, "searchkeyword");
		android.app.AlertDialog input = dialog();
		((android.widget.EditText) input.findViewById(R.id.popup_edit)).setText("city");
		input.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("user list", 20000, () -> dialog() != input && dialog().getListView() != null);
		android.widget.ListView users = dialog().getListView();
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			System.out.println("NEWS iguser " + ((com.jallabex.youframeeditor.data.IDSelectData) users.getAdapter().getItem(i)).item_title);
		users.performItemClick(null, 1, 1);
		news.onBackPressed();
		com.jallabex.youframeeditor.data.TemplateNewsItemData r = shadowOf(news).getResultIntent().getParcelableExtra("ReturnNewsObject");
		System.out.println("NEWS " + r.strLangId + " " + r.strFeedId + " " + Integer.toHexString(r.nDisplayTime));
	}
}
