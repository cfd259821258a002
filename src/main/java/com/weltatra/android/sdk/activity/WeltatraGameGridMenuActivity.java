/*
 * Shows the in-game grid menu and turns each button press into navigation. The account and
 * customer-service buttons open another SDK screen and then close the menu. The close button and
 * Back both return to the game. The update-account button leads guests to the phone-binding
 * screen, while other users only get a toast. onCreate sets the layout before initViews, so
 * bindViews can find the buttons and packageName is filled before any click can read it.
 */
package com.weltatra.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;

public class WeltatraGameGridMenuActivity extends WeltatraGameBaseActivity{
	public static final String TAG = WeltatraGameGridMenuActivity.class.getSimpleName();
	
	ImageButton closeButton;
	Button updateAccountButton;
	/**
	 * Filled from WeltatraGame in initViews and handed to the account center; it stays empty until
	 * then.
	 */
	String packageName = "";
	BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_view_menugrid"));
		initViews();
	}

	@Override
	protected void initViews() {
		bindViews();
		packageName = WeltatraGame.getPackageName();
	}

	@Override
	protected void onDestroy() {
		if(null != receiver){
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	// Binds the menu buttons and routes their clicks to onClick
	private void bindViews(){
		closeButton = (ImageButton) findViewById(ActivityHelper.getIdResId("mCloseView_weltatra_view_menugrid"));
		updateAccountButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_menu_btn_goto_update_account"));
		// The label comes from a string resource instead of the layout, so it is set here after
		// the lookup.
		updateAccountButton.setText(ActivityHelper.getStringResId("weltatra_menugrid_ensure_update"));
		// All four ids are routed to this activity's onClick, which tells them apart by comparing
		// view ids.
		setClickListeners(this,
				ActivityHelper.getIdResId("weltatra_menu_btn_account"),
				ActivityHelper.getIdResId("weltatra_menu_btn_kefu"),
				ActivityHelper.getIdResId("mCloseView_weltatra_view_menugrid"),
				ActivityHelper.getIdResId("weltatra_menu_btn_goto_update_account")
				);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if (view.getId() == ActivityHelper.getIdResId("weltatra_menu_btn_account")) {
			SdkNavigator.openAccountCenter(WeltatraGameGridMenuActivity.this, flag, packageName);
			// finish takes the menu off the back stack, so it is not left behind the screen just
			// opened.
			finish();
		} else if (view.getId() == ActivityHelper.getIdResId("weltatra_menu_btn_kefu")) {
			SdkNavigator.openWebPage(WeltatraGameGridMenuActivity.this, "在线客服", ApiConfig.Urls.feedbackUrl, flag, "3");
			finish();
		} else if (view.getId() == ActivityHelper.getIdResId("mCloseView_weltatra_view_menugrid") ) {
			backToGame();
		} else if (view.getId() == ActivityHelper.getIdResId("weltatra_menu_btn_goto_update_account")) {
			// Only guest accounts reach the phone-binding screen; a registered user stays on the
			// menu and sees a toast.
			if(AccountManager.getInstance().isGuest()){
				openBindSafePhone();
				finish();
			}else{
				ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_menu_showtoast_tip"));
			}
		}
	}

	// Opens the bind-safe-phone screen, passing on the screen orientation and flag
	private void openBindSafePhone(){
		Intent intent = new Intent(WeltatraGameGridMenuActivity.this, WeltatraGameBindSafePhoneActivity.class);
		Bundle bundle = new Bundle();
		// Orientation and flag are inherited from the base activity and forwarded unchanged to the
		// next screen.
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		bundle.putString("APPAAME_flag", flag);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the close button.
		backToGame();
	}
	
}
