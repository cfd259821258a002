/*
 * Drives the SDK's web screens under Robolectric: the customer-service and agreement pages, the
 * feedback page's JavaScript bridge through image selection and upload, the share screen, the
 * blog-binding page, the payment centre and its result screen, plus an RSA signing check. Each
 * test starts a screen through a WeltatraGame or SdkNavigator call, takes the intent that call
 * started, opens it, and then reads the WebView's shadow for loaded URLs, extra headers, the
 * client and the bridge object registered under local_obj. Requests the screens make are checked
 * against the records server keeps per path, and asynchronous results are waited for with
 * StandIn.await before any assertion. Message and pay callbacks both land in calls, which is
 * registered before every test.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameBindBlogJavascriptLocalObj;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameUploadFileJavascriptLocalObj;
import com.weltatra.android.sdk.pay.Base64Codec;
import com.weltatra.android.sdk.pay.RsaSigner;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.PayloadCodec;
import com.weltatra.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Web pages, feedback upload, share, bind blog, payment centre and result. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ScreenTest {

	/**
	 * Registers the shared recorder as the message callback before each test, so every code a
	 * screen reports collects in calls.codes, where the payment and result tests look for it.
	 */
	@Before
	public void listenForMessages() throws Exception {
		WeltatraGame.getInstance().setMessageCallBack(calls);
	}

	/**
	 * Every web screen here keeps its WebView under the same id, so this one lookup serves the
	 * feedback, agreement, bind-blog and voucher pages alike; the cast fails if the view under
	 * that id is not a WebView.
	 */
	private WebView webView() {
		return (WebView) view("weltatra_web_container");
	}

	/**
	 * Checks that the customer-service page loads the feedback URL with a User-Agent1 header and
	 * hides the version line. It also checks that the client keeps platform links inside the view
	 * but hands other hosts to an ACTION_VIEW intent, that only KEYCODE_BACK triggers goBack, and
	 * that the agreement page shows the SDK version.
	 */
	@Test
	public void webPagesLoadWithTheSignedHeaderAndTheAgreementShowsTheVersion() throws Exception {
		WeltatraGame.getInstance().showCustomerService(game);
		open(next(WeltatraGameShowWebViewActivity.class));
		assertEquals(ApiConfig.Urls.feedbackUrl, shadowOf(webView()).getLastLoadedUrl());
		assertTrue(shadowOf(webView()).getLastAdditionalHttpHeaders().get("User-Agent1").startsWith("0"));
		assertEquals(View.GONE, view("weltatra_web_text_version").getVisibility());
		// a link on the platform loads in place with the header; one off it opens outside
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// Returning true means the client handled the URL itself; for a platform URL it reloads
		// that URL in the same WebView, so the last loaded URL becomes payListUrl.
		assertTrue(client.shouldOverrideUrlLoading(webView(), ApiConfig.Urls.payListUrl));
		assertEquals(ApiConfig.Urls.payListUrl, shadowOf(webView()).getLastLoadedUrl());
		// An outside URL also returns true, but the view keeps payListUrl and an ACTION_VIEW
		// intent is started instead, leaving the page to whatever app handles that action.
		assertTrue(client.shouldOverrideUrlLoading(webView(), "https://elsewhere.example/page"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(ApiConfig.Urls.payListUrl, shadowOf(webView()).getLastLoadedUrl());
		// only the back key goes back a page
		shadowOf(webView()).setCanGoBack(true);
		// Volume-up is sent while canGoBack is already true, so a go-back count of zero proves
		// that the key code decides, not the page history.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, shadowOf(webView()).getGoBackInvocations());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());

		// openProtocolPage uses the same activity class; the version line turns visible for the
		// agreement URL, while on the feedback page above it stayed GONE.
		SdkNavigator.openProtocolPage(game);
		open(next(WeltatraGameShowWebViewActivity.class));
		assertEquals(ApiConfig.Urls.agreementUrl, shadowOf(webView()).getLastLoadedUrl());
		assertEquals(WeltatraGame.getInstance().getVersion(), text("weltatra_web_text_version"));
		assertEquals(View.VISIBLE, view("weltatra_web_text_version").getVisibility());
	}

	/** The device's picture library, as MediaStore shows it. */
	public static class PictureLibrary extends ContentProvider {
		/**
		 * Paths that query returns as MediaStore DATA rows. The list is static so pictures() can
		 * fill it before Robolectric creates the provider, and pictures() clears it so one test's
		 * files never reach another.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the DATA column exists, and projection, selection and sort order are ignored,
			// so every query on the MediaStore authority returns all listed paths in the order
			// they were added.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes count small files into the app's cache directory and binds PictureLibrary to
	 * MediaStore.AUTHORITY, so the image picker finds exactly count pictures; pictures(6) yields
	 * photo0.png through photo5.png. The files hold short text, not image data.
	 */
	private static void pictures(int count) throws Exception {
		PictureLibrary.paths.clear();
		for (int i = 0; i < count; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(("picture " + i).getBytes(StandardCharsets.UTF_8));
			}
			PictureLibrary.paths.add(file.getPath());
		}
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// Binding the provider to the MediaStore authority sends the picker's content queries to
		// PictureLibrary rather than to Robolectric's default resolver.
		Robolectric.buildContentProvider(PictureLibrary.class).create(info);
	}

	/**
	 * Grants WRITE_EXTERNAL_STORAGE before the page opens, then returns the bridge object the
	 * feedback page registers under local_obj, so the test can call its methods directly as page
	 * script would.
	 */
	private WeltatraGameUploadFileJavascriptLocalObj feedbackPage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WeltatraGame.getInstance().showCustomerService(game);
		open(next(WeltatraGameShowWebViewActivity.class));
		return (WeltatraGameUploadFileJavascriptLocalObj) shadowOf(webView()).getJavascriptInterface("local_obj");
	}

	/**
	 * Walks the whole feedback flow. The bridge opens the select screen and a grid tap opens
	 * MultiImageSelectorActivity, where six taps commit only five paths. Deleting one on the
	 * select screen leaves four, and the upload carries those four files with the decoded title
	 * and content. A second submit is refused, and go_nnb_recharge opens the voucher screen.
	 */
	@Test
	public void feedbackPicksAtMostFiveImagesAndUploadsThemWithThePageFields() throws Exception {
		pictures(6);
		WeltatraGameUploadFileJavascriptLocalObj page = feedbackPage();
		// The web activity is kept here because open reassigns screen, and the selected images
		// must later be delivered back to this exact activity.
		Activity web = screen;
		page.uploadfile();
		Intent selectIntent = shadowOf(web).getNextStartedActivityForResult().intent;
		open(selectIntent);
		Activity select = screen;
		GridView grid = (GridView) view("weltatra_gdv_select_image");
		// Item 0 of the select grid starts the picker, as the next started intent shows.
		grid.performItemClick(null, 0, 0);
		Intent pickerIntent = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), pickerIntent.getComponent().getClassName());
		open(pickerIntent);
		GridView pictures = (GridView) view("weltatra_gdv_multi_image");
		assertEquals(6, pictures.getAdapter().getCount());
		// All six pictures are tapped, yet the committed result holds five, so the picker caps the
		// selection at five.
		for (int i = 0; i < 6; i++) {
			pictures.performItemClick(null, i, i);
		}
		view("weltatra_btn_multi_image_commit").performClick();
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals(5, picked.getStringArrayListExtra("select_result").size());

		// The picker's result is delivered to the select screen by hand, and screen is pointed
		// back at that activity so view() looks up its buttons again.
		shadowOf(select).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
		screen = select;
		assertEquals(5, grid.getAdapter().getCount());
		// The adapter count stays at five after the first cell's delete control is clicked, while
		// the result sent below carries four paths, so the grid count and the chosen list are not
		// the same number.
		grid.getAdapter().getView(0, null, grid).findViewById(ActivityHelper.getIdResId("mDeleteView_weltatra_view_listitem")).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		view("weltatra_btn_ensure_select").performClick();
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals(4, chosen.getStringArrayListExtra("select_result").size());
		// Handing the chosen list to the web activity is what lets the next submit attach four
		// files.
		shadowOf(web).receiveResult(selectIntent, Activity.RESULT_OK, chosen);

		// Counting existing records first lets the test pick out this submit's record by index,
		// even if earlier requests hit the same path.
		int before = server.records("/feedback.php").size();
		// The form arrives URL-encoded, as page script would send it, and the record shows that
		// the server got decoded values: content a%26b%3Dc becomes a&b=c, so the encoded & and =
		// are not read as field separators.
		page.problem_submit("title=%E7%99%BB%E5%BD%95%E9%97%AE%E9%A2%98&content=a%26b%3Dc");
		StandIn.await(() -> "提交成功，客服会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.Record upload = server.records("/feedback.php").get(before);
		assertEquals("登录问题", upload.fields.get("title"));
		assertEquals("a&b=c", upload.fields.get("content"));
		assertEquals(4, upload.fileNames.size());

		// A second submit right after the first is refused with the too-many toast and sends
		// nothing, since the record count stays at before + 1.
		page.account_submit("content=again");
		StandIn.await(() -> string("weltatra_text_sumbitqa_too_more").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, server.records("/feedback.php").size());

		page.go_nnb_recharge();
		assertEquals("nnb_type", next(WeltatraGameVoucherActivity.class).getStringExtra("WELTATRA_TYPE"));
	}

	/**
	 * Before any login the share screen shows its error text; after login, tapping that text
	 * retries and shows the content with its rule. The test then clears the icon and makes the
	 * launcher icon a ColorDrawable before tapping share. The result must still be a chooser that
	 * wraps a send intent with the invite text and a notice link.
	 */
	@Test
	public void shareShowsItsRuleAndHandsTheContentToTheChooserOrOffersARetry() throws Exception {
		open(new Intent(game, WeltatraGameShareActivity.class).putExtra("APPAAME_flag", "flag_menu"));
		StandIn.await(() -> view("weltatra_txv_share_error").getVisibility() == View.VISIBLE);

		StandIn.loginAs(server.addAccount("sharer", "13600000001", "secret1"));
		view("weltatra_txv_share_error").performClick();
		StandIn.await(() -> view("weltatra_lin_share_content").getVisibility() == View.VISIBLE);
		assertEquals("分享给好友即可获得奖励", text("weltatra_txv_share_desc"));
		// the icon arrives through ImageLoader
		java.lang.reflect.Field icon = WeltatraGameShareActivity.class.getDeclaredField("shareBitmap");
		icon.setAccessible(true);
		StandIn.await(() -> {
			try {
				return null != icon.get(screen);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		// tapped before the picture arrives, on a phone whose launcher icon is no bitmap
		icon.set(screen, null);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon(pkg, new ColorDrawable(Color.BLUE));

		view("weltatra_txv_share_wechat_timeline").performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT, so the shared text is read from
		// there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("一起来玩") && shared.contains("邀请好友一起游戏") && shared.contains("/service/notice.php"));
	}

	/**
	 * For weibo_type 1, checks the fixed query of the bind URL and that other hosts load in place
	 * without being overridden. A result reported while such a host is showing is ignored; once
	 * the bind page is showing again, the same result finishes with RESULT_OK and the user JSON.
	 * For weibo_type 2, a failure status toasts its msg and finishes.
	 */
	@Test
	public void bindBlogLoadsItsPageAndReturnsThePagesResult() throws Exception {
		open(new Intent(game, WeltatraGameBindBlogActivity.class).putExtra("weibo_type", 1));
		String url = shadowOf(webView()).getLastLoadedUrl();
		// The prefix fixes v, mode, access and pid and leaves the value of bindtype unchecked.
		assertTrue(url, url.startsWith(ApiConfig.Urls.bindBlogUrl + "?v=3&mode=1&access=2&pid=1001&bindtype="));
		WeltatraGameBindBlogJavascriptLocalObj page = (WeltatraGameBindBlogJavascriptLocalObj) shadowOf(webView()).getJavascriptInterface("local_obj");
		// another site (the blog's own sign-in) loads without the signed header, and its calls are not taken
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// false lets the WebView load the page itself, so no loadUrl with the signed header is
		// issued and the last loaded URL stays the bind URL.
		assertFalse(client.shouldOverrideUrlLoading(webView(), "https://blog.example/oauth"));
		assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
		// The same result is ignored after the other host's page starts and accepted after the
		// bind URL starts again, so the page that started last decides whether the bridge acts on
		// a result.
		client.onPageStarted(webView(), "https://blog.example/oauth", null);
		String bound = PayloadCodec.encode("0", 3, "{\"userid\":\"7\"}");
		// The second argument carries the user JSON that becomes the json extra of the activity
		// result.
		page.handleReturnResult(PayloadCodec.encode("0", 3, "{\"status\":\"1\"}"), bound);
		assertFalse(screen.isFinishing());
		client.onPageStarted(webView(), url, null);
		page.handleReturnResult(PayloadCodec.encode("0", 3, "{\"status\":\"1\"}"), bound);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("7", new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("json")).getString("userid"));

		open(new Intent(game, WeltatraGameBindBlogActivity.class).putExtra("weibo_type", 2));
		page = (WeltatraGameBindBlogJavascriptLocalObj) shadowOf(webView()).getJavascriptInterface("local_obj");
		// The new page is marked as started before its result is sent, because the first half
		// showed that results are ignored on any other page.
		shadowOf(webView()).getWebViewClient().onPageStarted(webView(), shadowOf(webView()).getLastLoadedUrl(), null);
		// With status -1 the msg is toasted and the screen finishes even though the user data is
		// empty.
		page.handleReturnResult(PayloadCodec.encode("0", 3, "{\"status\":\"-1\",\"msg\":\"已绑定其他账号\"}"), "");
		assertEquals("已绑定其他账号", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** What the pay page the stand-in serves asks the bridge, as its script would. */
	private static Object[] payPageCall(String url) throws Exception {
		// Fetches the page over HTTP and takes the first pay_result(code, 'message') call in its
		// source, so pay_result(0, 'x') gives {0, "x"}. The message may not contain a single
		// quote, and the assertion fails if the page has no such call.
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("pay_result\\((\\d+), '([^']*)'\\)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return new Object[] { Integer.parseInt(m.group(1)), m.group(2) };
		}
	}

	/**
	 * Runs two orders through the payment centre. Without expand data the sign parameter is empty,
	 * and a page result of 1 shows the success screen and reports code 37. With expand data set,
	 * the URL carries goods, order and sign; the page's own pay_result values lead to the failed
	 * screen, the pay callback gets code 1 with type 27, and the voucher finishes. Last,
	 * openVoucherPage with flag_menu loads niuPayUrl.
	 */
	@Test
	public void paymentCentreLoadsTheOrderAndReportsThePagesResult() throws Exception {
		// The same recorder serves as both pay callback and message callback, so codes from both
		// paths collect in one list.
		StandIn.Calls pay = calls;
		// a game that set no expand data signs the order with an empty value
		WeltatraGame.getInstance().enterPaymentCenter(game, "g2", "o2", pay);
		WeltatraGameVoucherActivity voucher = (WeltatraGameVoucherActivity) open(next(WeltatraGameVoucherActivity.class));
		assertEquals("", Uri.parse(shadowOf(webView()).getLastLoadedUrl()).getQueryParameter("sign"));
		// pay_result is called directly, as the page's bridge would call it, and starts the result
		// screen.
		voucher.pay_result(1, "ok");
		open(next(WeltatraGameVoucherResultActivity.class));
		assertEquals(string("weltatra_pay_result_success"), text("mTitleView_weltatra_view_pay_result"));
		StandIn.await(() -> pay.codes.contains(37));

		// Expand data is set on the shared WeltatraGame instance and stays set, so the order
		// without it had to run first.
		WeltatraGame.getInstance().setPayExpandData("ext-9");
		WeltatraGame.getInstance().enterPaymentCenter(game, "g1", "o1", pay);
		voucher = (WeltatraGameVoucherActivity) open(next(WeltatraGameVoucherActivity.class));
		Uri loaded = Uri.parse(shadowOf(webView()).getLastLoadedUrl());
		// Clearing the query leaves the base URL, which must equal payUrl exactly.
		assertEquals(ApiConfig.Urls.payUrl, loaded.buildUpon().clearQuery().build().toString());
		assertEquals("g1", loaded.getQueryParameter("goodsid"));
		assertEquals("o1", loaded.getQueryParameter("cp_order_id"));
		assertEquals("ext-9", loaded.getQueryParameter("sign"));
		assertNotNull(shadowOf(webView()).getLastAdditionalHttpHeaders().get("User-Agent1"));

		// The code and message come from the pay page itself, so the result screen is checked
		// against what that page reports.
		Object[] unpaid = payPageCall(loaded.toString());
		voucher.pay_result((Integer) unpaid[0], (String) unpaid[1]);
		Intent result = next(WeltatraGameVoucherResultActivity.class);
		// The page's code passes through unchanged as WELTATRA_TYPE; here it is 0, which the
		// result screen shows as failed.
		assertEquals(0, result.getIntExtra("WELTATRA_TYPE", -1));
		open(result);
		assertEquals(string("weltatra_pay_result_failed"), text("mTitleView_weltatra_view_pay_result"));
		assertTrue(text("weltatra_view_pay_result_desc").endsWith("支付服务不可用"));
		StandIn.await(() -> pay.codes.contains(1));
		assertEquals(27, pay.last().getInt(WeltatraGame.TPYE));
		assertTrue(voucher.isFinishing());

		// With flag_menu and empty extra arguments, the voucher screen loads niuPayUrl rather than
		// payUrl.
		SdkNavigator.openVoucherPage(game, "flag_menu", game.getPackageName(), "", "");
		open(next(WeltatraGameVoucherActivity.class));
		assertEquals(ApiConfig.Urls.niuPayUrl, shadowOf(webView()).getLastLoadedUrl());
	}

	/**
	 * Opens the result screen for WELTATRA_TYPE 1, 0 and 3 and checks each title and the
	 * return-to-game button that must be visible; the customer-service button is hidden only for
	 * 1. On the last screen, customer service opens the feedback page and the fail button reports
	 * code 33.
	 */
	@Test
	public void payResultScreenShowsEachOutcomeAndItsButtons() throws Exception {
		// Each row holds the type, the name of the title string and the id of the button that must
		// be visible.
		String[][] outcomes = { { "1", "weltatra_pay_result_success", "weltatra_btn_pay_success_result_goto_game" },
				{ "0", "weltatra_pay_result_failed", "weltatra_btn_pay_fail_result_goto_game" },
				{ "3", "weltatra_pay_result_unknown", "weltatra_btn_pay_fail_result_goto_game" } };
		for (String[] outcome : outcomes) {
			open(new Intent(game, WeltatraGameVoucherResultActivity.class).putExtra("WELTATRA_TYPE", Integer.parseInt(outcome[0]))
					.putExtra("APPAAME_flag", "flag_menu"));
			assertEquals(string(outcome[1]), text("mTitleView_weltatra_view_pay_result"));
			assertEquals(View.VISIBLE, view(outcome[2]).getVisibility());
			assertEquals("1".equals(outcome[0]) ? View.GONE : View.VISIBLE, view("weltatra_btn_pay_result_kefu").getVisibility());
		}
		view("weltatra_btn_pay_result_kefu").performClick();
		assertEquals(ApiConfig.Urls.feedbackUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));
		view("weltatra_btn_pay_fail_result_goto_game").performClick();
		StandIn.await(() -> calls.codes.contains(33));
	}

	/**
	 * Signs with a fresh 1024-bit key passed as Base64 of its PKCS#8 encoding and verifies with
	 * SHA1withRSA over the UTF-8 bytes, so RsaSigner must use the same algorithm and encoding. A
	 * key string that does not parse gives null rather than an exception.
	 */
	@Test
	public void rsaSignatureVerifiesWithThePublicKeyAndABadKeyGivesNull() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String signed = RsaSigner.sign("goods=g1&price=6", Base64Codec.encode(pair.getPrivate().getEncoded()));
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(pair.getPublic());
		verifier.update("goods=g1&price=6".getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(Base64Codec.decode(signed)));
		assertNull(RsaSigner.sign("goods=g1", "bm90IGEga2V5"));
	}
}
