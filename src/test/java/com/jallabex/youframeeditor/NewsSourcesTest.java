package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.jallabex.snsboard.TwitterManager;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The slide editor's news item: its source (Google News sections from res/xml/googlenewssection, or a Twitter,
 * Facebook or Instagram account found by keyword on the web stand-in after signing in) is chosen in
 * SetNewsPropertyActivity and saved in the slide's Template.xml.
 */
@Config(shadows = NewsSourcesTest.ShadowFacebookRequest.class, instrumentedPackages = "com.facebook")
public class NewsSourcesTest extends DeviceTestBase {

	/**
	 * The Facebook SDK opens every Graph connection in chunked streaming mode. Android's HttpURLConnection still
	 * sends a GET without a body; the JDK's, which Robolectric uses, then refuses to read the reply. The same
	 * connection without streaming mode.
	 */
	@Implements(value = com.facebook.Request.class, isInAndroidSdk = false)
	public static class ShadowFacebookRequest {
		@Implementation
		protected static HttpURLConnection createConnection(URL url) throws IOException {
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestProperty("User-Agent", ReflectionHelpers.callStaticMethod(com.facebook.Request.class, "getUserAgent"));
			c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			return c;
		}
	}

	@BeforeClass
	public static void web() throws Exception {
		startWeb();
	}

	private TemplateEditingViewActivity editor;

	@Test
	public void googleNewsSectionsComeFromTheXml() throws Exception {
		SetNewsPropertyActivity news = openNewsItem();
		click(news, "displaythecountry");
		SizeListActivity2 countries = next(news, SizeListActivity2.class);
		ListView rows = countries.findViewById(R.id.plmgmt_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			titles.add(((SizeListActivity2.SizeItem) rows.getAdapter().getItem(i)).mSizeText);
		assertEquals(Arrays.asList("United States", "United Kingdom", "South Korea", "Japan"), titles);
		tapRow(onScreen(rows, 1));
		shadowOf(news).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
				shadowOf(countries).getResultIntent());
		// the United Kingdom's six sections; Top Stories stays checked, World is added
		assertNotNull(news.findPreference("category_5"));
		assertNull(news.findPreference("category_6"));
		click(news, "category_1");
		String item = save(news);
		assertTrue(item, item.contains("<lang_id>uk</lang_id>\n<feed_id>h;w</feed_id>"));
		assertTrue(item, item.contains("<news_dipaly_setting>0</news_dipaly_setting>"));
	}

	@Test
	public void twitterAccountAfterPinSignIn() throws Exception {
		SetNewsPropertyActivity news = openNewsItem();
		chooseSource(news, 1);
		click(news, "searchkeyword");
		// the sign-in page opens in the WebView; the account holder authorizes it there and the PIN page follows
		WebView web = news.findViewById(R.id.webview);
		waitUntil("the authorize page", 20000, () -> shadowOf(web).getLastLoadedUrl() != null);
		String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
		String pinPage = fetch("https://api.twitter.com/oauth/authorize", "oauth_token=" + requestToken);
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://api.twitter.com/oauth/authorize");
		((SetNewsPropertyActivity.TweeterJavaScriptInterface) shadowOf(web).getJavascriptInterface("TwitterLoginViewer"))
				.print(pinPage);
		waitUntil("the access token", 20000, () -> TwitterManager.getInstance().isAuthorized());
		ListView found = search(news, "city", null);
		assertEquals(Arrays.asList("City News @citynews", "City News Sports @citynews_sports"), titles(found));
		tapRow(onScreen(found, 0));
		String item = save(news);
		assertTrue(item, item.contains("<lang_id>citynews</lang_id>"));
		assertTrue(item, item.contains("<news_dipaly_setting>1</news_dipaly_setting>"));
	}

	@Test
	public void twitterRequestTokenRefusedTakesTheBusyDialogDown() throws Exception {
		// a consumer secret the stand-in does not know: it refuses the request token (the process-wide search
		// client, set up first, keeps the right one)
		TwitterManager.getInstance().init(context, null);
		String secret = TwitterManager.CONSUMER_SECRET;
		TwitterManager.CONSUMER_SECRET = "WRONG_SECRET";
		ReflectionHelpers.setStaticField(TwitterManager.class, "mInstance", null);
		try {
			SetNewsPropertyActivity news = openNewsItem();
			chooseSource(news, 1);
			click(news, "searchkeyword");
			Dialog busy = ShadowDialog.getLatestDialog();
			assertTrue(busy instanceof TransparentProgressDlg);
			waitUntil("the busy dialog to close", 20000, () -> !busy.isShowing());
		} finally {
			TwitterManager.CONSUMER_SECRET = secret;
			ReflectionHelpers.setStaticField(TwitterManager.class, "mInstance", null);
		}
	}

	@Test
	public void facebookPageWithSessionFromToken() throws Exception {
		SetNewsPropertyActivity news = openNewsItem();
		chooseSource(news, 2);
		click(news, "searchkeyword");
		assertEquals(View.VISIBLE, news.findViewById(R.id.flo_facebook_login).getVisibility());
		// sign-in service: the login dialog's redirect carries a token, opened as the SDK opens one
		String redirect = fetch("https://m.facebook.com/dialog/oauth?client_id=" + context.getString(R.string.app_id)
				+ "&redirect_uri=fbconnect://success", null);
		String token = Uri.parse(redirect.replace('#', '?')).getQueryParameter("access_token");
		Session.openActiveSessionWithAccessToken(news,
				AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.WEB_VIEW, null), null);
		waitUntil("the login to close", 20000,
				() -> news.findViewById(R.id.flo_facebook_login).getVisibility() != View.VISIBLE);
		ListView found = search(news, "city", R.id.type_page);
		assertEquals(Arrays.asList("City News"), titles(found));
		tapRow(onScreen(found, 0));
		String item = save(news);
		assertTrue(item, item.contains("<lang_id>City News</lang_id>\n<feed_id>200000000000001</feed_id>"));
		assertTrue(item, item.contains("<news_dipaly_setting>2</news_dipaly_setting>"));
	}

	@Test
	public void instagramUserAfterRedirectSignIn() throws Exception {
		SetNewsPropertyActivity news = openInstagramSignedIn();
		ListView found = search(news, "city", null);
		assertEquals(Arrays.asList("citynews", "city_cafe"), titles(found));
		tapRow(onScreen(found, 1));
		String item = save(news);
		assertTrue(item, item.contains("<lang_id>city_cafe</lang_id>\n<feed_id>1574085</feed_id>"));
		assertTrue(item, item.contains("<news_dipaly_setting>3</news_dipaly_setting>"));
	}

	@Test
	public void emptyKeywordIsNotSearched() throws Exception {
		SetNewsPropertyActivity news = openInstagramSignedIn();
		click(news, "searchkeyword");
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		EditText keyword = input.findViewById(R.id.popup_edit);
		keyword.setText("city");
		assertTrue(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		keyword.setText("");
		assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// the keyboard's Done still hands it over; the manager answers at once with nobody
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(300);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		assertNull(answer.getListView());
		assertTrue(shows(answer.getWindow().getDecorView(), context.getString(R.string.msg_no_user)));
	}

	/** Home tile 0 -> page 512 (tags by default; 11012 carries the tag "Video") -> 11012 -> its news item, Edit. */
	private SetNewsPropertyActivity openNewsItem() throws Exception {
		context.getSharedPreferences("YouFrameEditor", 0).edit().putInt("LastOrientation", 1).commit();
		YouFrameDeviceActivity home = startUpToDate();
		editor = openEditor(home, 65532, 11012);	// tags by default; 11012 carries the tag "Video"
		TextView count = editor.findViewById(R.id.textViewPlus_step_count);
		for (int step = 2; step <= 4; step++) {
			tap(editor, R.id.btn_step_next);
			String expected = step + " ";
			waitUntil("step " + step, 5000, () -> expected.equals(String.valueOf(count.getText())));
		}
		tap(editor, R.id.btn_step_edit);
		return next(editor, SetNewsPropertyActivity.class);
	}

	/** The display type list opens and its row {@code row} (0 Google News, 1 Twitter, 2 Facebook, 3 Instagram) is tapped. */
	private void chooseSource(SetNewsPropertyActivity news, int row) {
		click(news, "displaysettings");
		SizeListActivity2 list = next(news, SizeListActivity2.class);
		tapRow(onScreen(list.findViewById(R.id.plmgmt_list), row));
		shadowOf(news).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(100);
	}

	/** Instagram with search type Page, signed in through the stand-in's authorize page and its token redirect. */
	private SetNewsPropertyActivity openInstagramSignedIn() throws Exception {
		SetNewsPropertyActivity news = openNewsItem();
		chooseSource(news, 3);
		click(news, "searchtype");
		SizeListActivity2 types = next(news, SizeListActivity2.class);
		tapRow(onScreen(types.findViewById(R.id.plmgmt_list), 0));	// Page
		shadowOf(news).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		click(news, "searchkeyword");
		WebView web = news.findViewById(R.id.webview);
		String redirect = fetch(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		idle(200);
		assertEquals(View.INVISIBLE, news.findViewById(R.id.flo_web).getVisibility());
		return news;
	}

	/** Taps the preference's row in the screen's list. */
	private static void click(SetNewsPropertyActivity news, String key) {
		idle(100);	// the screen binds a rebuilt preference list to its ListView on the next loop
		Preference p = news.findPreference(key);
		ListView list = news.getListView();
		for (int i = 0; ; i++)
			if (list.getAdapter().getItem(i) == p) {
				tapRow(onScreen(list, i));
				break;
			}
	}

	/** Types the keyword into the search popup (choosing the radio {@code type} if given), OK, and returns the list shown. */
	private static ListView search(SetNewsPropertyActivity news, String keyword, Integer type) {
		click(news, "searchkeyword");
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		if (type != null)
			tap(input.findViewById(type));
		((EditText) input.findViewById(R.id.popup_edit)).setText(keyword);
		tap(input.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("the list found", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != input
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(((IDSelectData) list.getAdapter().getItem(i)).item_title);
		return t;
	}

	/** Back to the editor with the item, Save, and the saved Template.xml's news item. */
	private String save(SetNewsPropertyActivity news) throws IOException {
		tap(news, R.id.btn_back);
		shadowOf(editor).receiveResult(news.getIntent(), shadowOf(news).getResultCode(), shadowOf(news).getResultIntent());
		idle(500);
		tap(editor, R.id.btn_save);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		idle(500);
		File[] saved = new File(DEVICE, "SaveTemplate").listFiles(f -> new File(f, "Template.xml").isFile());
		assertEquals(1, saved.length);
		String xml = new String(Files.readAllBytes(new File(saved[0], "Template.xml").toPath()), StandardCharsets.UTF_8);
		int at = xml.indexOf("<item_type>News</item_type>");
		assertTrue(xml, at >= 0);
		return xml.substring(at, xml.indexOf("</item>", at));
	}

	/** A page from the web stand-in as a browser gets it: the body, or where a redirect points. */
	private static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() / 100 == 3)
			return c.getHeaderField("Location");
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
