/*
 * Shows a one-off welcome banner at the top of the screen by adding a view straight to the
 * WindowManager. Each step runs on the handler's thread: show builds the view, then the show
 * animation runs, then a 3-second pause, then the hide animation, then the view is removed. A
 * static flag keeps a second banner from being added while one is on screen. Guests see a tappable
 * prompt that opens the bind-safe-phone screen. Other users see a greeting that is not touchable.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameBindSafePhoneActivity;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

public class WelcomeToast {
	WindowManager windowManager;
	/**
	 * A Handler built with no Looper argument uses the Looper of the thread that constructs this
	 * object, so the instance must be created on a thread that has one. Every step posted here,
	 * including the view removal, runs on that thread.
	 */
	Handler handler = new Handler();
	Context context;
	View toastView;
	ViewGroup container;
	/**
	 * This flag is static, so it is shared by every instance. It is set when the banner is added
	 * and cleared only after the hide animation removes it, so show calls made in between do
	 * nothing.
	 */
	public static boolean shown = false;

	public WelcomeToast(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (shown)
					return;
				WeltatraGameUserInfo info = WeltatraGame.getInstance().getUserInfo();
				// With no user info or an empty nickname, nothing is added and shown stays false,
				// so a later call can still display the banner.
				if (GeneralUtil.isNotNull(info) && GeneralUtil.isNotEmpty(info.getNickName())) {
					shown = true;
					toastView = View.inflate(context, ActivityHelper.getLayoutResId("weltatra_view_toast"), null);
					final TextView welcomeTextView = (TextView) toastView.findViewById(ActivityHelper.getIdResId("weltatra_view_toast_textview"));
					LayoutParams layoutParams = new LayoutParams();
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					layoutParams.type = LayoutParams.TYPE_TOAST;
					layoutParams.format = PixelFormat.TRANSLUCENT;
					layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
					// This branch decides the final window type and overrides the value assigned a
					// few lines above.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						layoutParams.type = LayoutParams.TYPE_TOAST;
					} else {
						layoutParams.type = LayoutParams.TYPE_PHONE;
					}
					final AccountManager manager = AccountManager.getInstance();
					// For a guest the overlay stays touchable so the text can be tapped.
					// On the other path FLAG_NOT_TOUCHABLE lets touches pass to the app
					// underneath, so the click listener never fires.
					if (manager.isGuest()) {
						// The flags start from the LayoutParams default, so the guest banner is
						// only non-focusable. Key input stays with the app, but taps on the banner
						// are delivered to it.
						layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
						layoutParams.width = LayoutParams.WRAP_CONTENT;
						welcomeTextView.setTextSize(13);
						welcomeTextView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_tip_toast_to_guest2")), manager.getLoginName())));
					} else {
						layoutParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
						layoutParams.width = LayoutParams.WRAP_CONTENT;
						welcomeTextView.setTextSize(16);
						// Login mode 0 shows the first-time greeting and any other mode shows
						// "welcome back". The role id is used unless it is empty, in which case
						// the login name is used.
						if (AccountManager.getInstance().getLoginMode() == 0) {
							welcomeTextView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_welcome_game_first_time")), GeneralUtil.isEmpty(AccountManager.getInstance().getRoleId()) ? AccountManager.getInstance().getLoginName() : AccountManager.getInstance().getRoleId())));
						} else {
							welcomeTextView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_welcome_back")), GeneralUtil.isEmpty(AccountManager.getInstance().getRoleId()) ? AccountManager.getInstance().getLoginName() : AccountManager.getInstance().getRoleId())));
						}
						// After the greeting, the login mode is set to 1, so the next non-guest
						// banner uses the welcome-back text.
						AccountManager.getInstance().setLoginMode(1);
					}

					// The container is what the window manager adds and later removes, while the
					// animations run on the inflated view inside it.
					container = new LinearLayout(context);
					container.addView(toastView);
					windowManager.addView(container, layoutParams);
					toastView.startAnimation(createShowAnimation());
					// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
					// The text is disabled after the first tap so later taps do not start the
					// screen again.
					welcomeTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							SdkNavigator.sendPauseMenuBroadcast(context);
							Intent intent = new Intent(context, WeltatraGameBindSafePhoneActivity.class);
							Bundle b = new Bundle();
							b.putString("APPAAME_flag", "flag_menu");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(b);
							context.startActivity(intent);
							welcomeTextView.setEnabled(false);
						}
					});
				}
			}
		});
	}

	/**
	 * The total time on screen is the show animation's length, plus 3000 ms, plus the hide
	 * animation's length.
	 */
	private Animation createShowAnimation() {
		Animation animation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_toastshow"));
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toastView.startAnimation(createHideAnimation());
					}
				}, 3000);
			}
		});
		return animation;
	}

	private Animation createHideAnimation() {
		Animation animation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_toasthide"));
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removal is posted so that it runs after the animation callback has returned.
				// Clearing shown afterwards lets the next show call display a new banner.
				handler.post(new Runnable() {
					@Override
					public void run() {
						windowManager.removeView(container);
						shown = false;
					}
				});
			}
		});
		return animation;
	}
}
