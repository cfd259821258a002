/*
 * Checks that every SDK screen and several dialogs and list views open, each built in a resumed
 * state with the extras it reads and no server flow. setUp calls StandIn.freshProcess, sets
 * AccountManager's package name and logs a user in directly from a JSON record. open then builds
 * each screen with flag_menu and any extra pairs, and asserts that it has a content view.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.pay.AlertDialogHelper;
import com.weltatra.android.sdk.util.AboutUsDialog;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.widget.WeltatraGameListView;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every screen and dialog opens with the resources it looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		StandIn.freshProcess();
		// The package name is set on AccountManager before the user is logged in through it.
		AccountManager.getInstance().setPackageName(RuntimeEnvironment.getApplication().getPackageName());
		// the account screens are opened for a logged-in user
		AccountManager.getInstance().loginUser(new UserInfo(new JSONObject().put("result", 1).put("userid", "9")
				.put("login_name", "guest9").put("logintype", "0")));
	}

	/**
	 * extras are alternating key and value pairs. An Integer value is stored as an int extra and
	 * every other value is cast to String. A value of another type throws ClassCastException, and
	 * an odd count overruns the array.
	 */
	private Activity open(Class<? extends Activity> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("APPAAME_flag", "flag_menu");
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The content view must exist, so the screen built its window from its layout.
		assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		return activity;
	}

	@Test
	public void everyScreenOpens() {
		open(WeltatraGameLoginActivity.class, "APPAAME_BACKSENDMESSAGE", "1");
		open(WeltatraGameAcountCenterActivity.class);
		open(WeltatraGameBindBlogActivity.class, "weibo_type", 1);
		open(WeltatraGameBindSafePhoneActivity.class);
		open(WeltatraGameChangePasswordActivity.class);
		open(WeltatraGameForgetPasswordActivity.class);
		open(WeltatraGameGridMenuActivity.class);
		open(WeltatraGameNoticeActivity.class);
		open(WeltatraGameResetPasswordActivity.class, "mobile", "13800000000");
		open(WeltatraGameRetrievePasswordActivity.class);
		open(WeltatraGameSelectImageActivity.class);
		open(WeltatraGameShareActivity.class);
		open(WeltatraGameShowWebViewActivity.class, "APPAAME_title", "在线客服", "APPAAME_url", "https://service.test/feedback.php");
		open(WeltatraGameUpdateGuestActivity.class);
		open(WeltatraGameVoucherActivity.class, "NNPAYURL", "https://service.test/pay.php", "goodsid", "g1",
				"cp_order_id", "o1", "WELTATRA_TYPE", "game_type");
		open(WeltatraGameWindowAdsActivity.class, "ads_id", "7");
		open(MultiImageSelectorActivity.class, "max_select_count", 5);
		// Result types 0, 1 and 3 must each fill in the title text.
		for (int type : new int[] { 0, 1, 3 }) {
			Activity result = open(WeltatraGameVoucherResultActivity.class, "WELTATRA_TYPE", type,
					"APPAAME_BACKSENDMESSAGE", "reason");
			TextView title = result.findViewById(ActivityHelper.getIdResId("mTitleView_weltatra_view_pay_result"));
			assertTrue(title.getText().length() > 0);
		}
	}

	@Test
	public void dialogsAndListsShow() throws Exception {
		Activity activity = open(WeltatraGameGridMenuActivity.class);
		// Each dialog is checked through the latest dialog right after show, before the next one
		// replaces it.
		new ConfirmDialog(activity, "msg", "ok", "cancel", null).show();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(ActivityHelper.getIdResId("weltatra_dialog_btn_sure")));
		new AboutUsDialog(activity, null).show();
		TextView ver = ShadowDialog.getLatestDialog().findViewById(ActivityHelper.getIdResId("weltatra_dialog_about_us_txv_ver"));
		assertEquals("v.2.0.0.2", ver.getText().toString());
		AlertDialogHelper.showAlert(activity, "t", "m", 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		WeltatraGameListView list = new WeltatraGameListView(activity);
		// Two strings must give two child views.
		list.init(new ArrayList<>(Arrays.asList("a", "b")), null);
		assertEquals(2, list.getChildCount());
		WeltatraGameUserListView users = new WeltatraGameUserListView(activity);
		UserInfo user = new UserInfo(new JSONObject().put("userid", "1").put("login_name", "n"));
		// The callbacks do nothing; only the row text is checked.
		users.init(new ArrayList<>(Arrays.asList(user)), new WeltatraGameUserListView.UserListCallback() {
			public void onItemClick(int position) {
			}

			public void onDeleteClick(int position) {
			}
		});
		View row = users.getChildAt(0);
		// The row shows the user's login_name.
		assertEquals("n", ((TextView) row.findViewById(ActivityHelper.getIdResId("mContentView_weltatra_view_listitem"))).getText().toString());
	}
}
