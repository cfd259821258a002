/*
 * Shows a draggable floating icon in its own window that opens a small menu of pay, account and
 * feedback entries. Touches on the icon drive everything: a drag moves the window and records the
 * side in AccountManager, and a release snaps it to the left or right edge and stores the corner
 * in the static position. A short tap toggles the menu or, without a session, opens the account
 * center. A Timer posts idle messages back through the handler: an open menu closes after 4
 * seconds, and the icon switches to its side-specific style 2 seconds later. show rebuilds the
 * window from the coordinates already held in layoutParams.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatMenuView extends FloatingWindow {
	private static final String TAG = FloatMenuView.class.getSimpleName();

	public interface OnFloatClickListener {
		void onFloatClick();
	}

	/**
	 * These must stay equal to the two delays in scheduleHide, since the timer task sends its
	 * delay as the message code.
	 */
	private final int MSG_UPDATE_ICON = 2;
	private final int MSG_HIDE = 4;

	private FrameLayout floatContainer;
	private LinearLayout leftContentLayout;
	private LinearLayout contentLayout;

	private TextView payText;
	private TextView accountText;
	private TextView feedbackText;

	private float touchX, touchY;
	private float downX, downY;

	int screenWidth = 0;
	int screenHeight = 0;

	Context context;
	String packageName = "";
	WindowManager windowManager;
	OnFloatClickListener listener;

	private Timer hideTimer;
	/**
	 * Passed to every page the navigator opens from this view.
	 */
	private String closeActionName = WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_CLOSEACTIVITY_MENU");
    ImageView menuIcon;
	TextView dividerTop;
	TextView dividerBottom;

	/**
	 * Set by ACTION_DOWN, cleared when a tap opens the menu and reset by ACTION_OUTSIDE; a tap
	 * opens the menu only while this is true.
	 */
	private boolean openOnTap = true;

	/**
	 * Static, so the last snapped corner is shared by all instances and read through getPosition.
	 */
	static int position = WeltatraGame.DUCKPOSITION_RIGHTBOTTOM;

	public FloatMenuView(Context context, String packageName,
			WindowManager windowManager, OnFloatClickListener listener) {
		this.context = context;
		this.packageName = packageName;
		this.windowManager = windowManager;
		this.listener = listener;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this view, and Timer callbacks reach the views on that thread. Worked chain: with
	 * the menu open, MSG_HIDE arrives after 4 s, hides the menu and reschedules. The menu is now
	 * hidden, so 2 s later MSG_UPDATE_ICON restyles the icon and drops the timer, which ends the
	 * chain.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HIDE) {
				hideMenu();
				scheduleHide();
			}else if(msg.what == MSG_UPDATE_ICON){
				updateIconStyle();

				if (GeneralUtil.isNotNull(hideTimer)) {
					hideTimer.cancel();
					hideTimer = null;
				}
			}
		}

	};

	@Override
	public View createView() {
		// Inflates only on the first call; the touch handler asks createView for its size on every
		// event and gets the cached view.
		if (null == view) {

			updateScreenSize();

			inflateView();
		}

		return view;
	}

	@Override
	public WindowManager.LayoutParams createLayoutParams(int x, int y) {
		initLayoutParams(x, y);
		return layoutParams;
	}

	@Override
	public void show() {
		// Unlike createView, this always inflates a fresh view and rebuilds the params from the
		// current x and y, which snaps x back to an edge and restarts the idle timer.
		updateScreenSize();

		inflateView();

		initLayoutParams(layoutParams.x, layoutParams.y);
	}

	private void scheduleHide() {
		int delay;
		// Menu hidden: 2 s until the icon restyle. Menu open: 4 s until it closes.
		if (!isMenuShowing()) {
			delay = 2;
		} else {
			delay = 4;
		}

		// Only one pending timer exists at a time; each reschedule replaces the earlier one.
		if (GeneralUtil.isNotNull(hideTimer)) {
			hideTimer.cancel();
			hideTimer = null;
		}
		hideTimer = new Timer();
		hideTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// the delay doubles as the message type: 2 updates the icon, 4 hides the menu
				Message msg = new Message();
				msg.what = delay;
				msg.arg1 = position;

				handler.sendMessage(msg);
			}

		}, delay * 1000);

	}

	private void showMenu() {
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void hideMenu() {
		contentLayout.setVisibility(View.GONE);
	}

	private void inflateView() {
		View vi = LayoutInflater.from(context).inflate(
				ActivityHelper.getLayoutResId("weltatra_menu_float"), null);

		floatContainer = (FrameLayout) vi.findViewById(ActivityHelper.getIdResId("weltatra_fly_float_view"));

		menuIcon = (ImageView) vi.findViewById(ActivityHelper.getIdResId("weltatra_imv_menu_float"));

		leftContentLayout = (LinearLayout) vi.findViewById(ActivityHelper.getIdResId("weltatra_lin_menu_content_left"));
		contentLayout = (LinearLayout) vi.findViewById(ActivityHelper.getIdResId("weltatra_lin_menu_content"));

		payText = (TextView) vi.findViewById(ActivityHelper.getIdResId("weltatra_menu_txv_pay"));
		accountText = (TextView) vi.findViewById(ActivityHelper.getIdResId("weltatra_menu_txv_account"));
		feedbackText = (TextView) vi.findViewById(ActivityHelper.getIdResId("weltatra_menu_txv_feedback"));

		payText.setOnClickListener(menuClickListener);
		accountText.setOnClickListener(menuClickListener);
		feedbackText.setOnClickListener(menuClickListener);

		dividerTop = (TextView) vi.findViewById(ActivityHelper.getIdResId("weltatra_view_menu_1"));
		dividerBottom = (TextView) vi.findViewById(ActivityHelper.getIdResId("weltatra_view_menu_2"));

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		updateIconBackground();
		vi.setLayoutParams(params);

		menuIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Rect frame = new Rect();
				menuIcon.getWindowVisibleDisplayFrame(frame);
				// Raw coordinates are screen-based; subtracting the visible frame's top measures
				// touchY from below the status bar.
				int statusBarHeight = frame.top;

				touchX = event.getRawX();
				touchY = event.getRawY() - statusBarHeight;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Any touch stops the idle timer, so the menu cannot close or the icon restyle
					// mid-gesture.
					if (GeneralUtil.isNotNull(hideTimer)) {
						hideTimer.cancel();
						hideTimer = null;
					}

					// Closing an open menu here and clearing openOnTap means the following
					// ACTION_UP sees it closed and does not reopen it, so a tap on an open menu
					// only closes it.
					if (isMenuShowing()) {
						hideMenu();
						openOnTap = false;
					} else {
						openOnTap = true;
					}

					downX = touchX;
					downY = touchY;

					updateIconBackground();
					break;
				case MotionEvent.ACTION_UP:
					updateIconBackground();

					// Offsets by half the height so the icon is centred on the finger, as it is
					// during the drag.
					snapToEdge(touchX, touchY - createView().getHeight() / 2);

					// A release within half the view's width and half its height of the press
					// point counts as a tap. For example, with a 120 px icon, moving 50 px still
					// taps, while moving 70 px is a drag.
					if ((Math.abs(touchX - downX) < createView().getWidth() / 2)
							&& (Math.abs(touchY - downY) < createView()
									.getHeight() / 2)) {

						// Without a session the account center opens instead. A guest only
						// triggers the listener, and the break skips the menu toggle and the
						// timer.
						if (AccountManager.getInstance().isLoggedIn()) {
							if (AccountManager.getInstance().isGuest()) {
								if (null != listener) {
									listener.onFloatClick();
								}

								break;
							}

							if (isMenuShowing()) {
								hideMenu();

							} else if (!isMenuShowing() && openOnTap) {
								showMenu();

								openOnTap = false;
							}

							if (GeneralUtil.isNotNull(hideTimer)) {
								hideTimer.cancel();
								hideTimer = null;
							}

							scheduleHide();

						} else {
							SdkNavigator.openAccountCenter(context, closeActionName, packageName);
						}
					}
					break;
				// Any drag closes the menu. The window is centred under the finger, and moveTo
				// updates the stored side on every move.
				case MotionEvent.ACTION_MOVE:
					if (isMenuShowing()) {
						hideMenu();
					}

					moveTo(touchX - createView().getWidth() / 2, touchY
							- createView().getHeight() / 2);

					break;
				// Resets openOnTap so the next tap opens the menu again.
				case MotionEvent.ACTION_OUTSIDE:
					hideMenu();
					openOnTap = true;
					break;
				default:
					break;
				}

				// Consuming every event keeps the icon receiving the MOVE and UP of each gesture.
				return true;
			}

		});

		view = vi;
	}

	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids are resolved by name on each click and compared with the clicked view's id; a
			// view that matches none does nothing.
			if (v.getId() == ActivityHelper.getIdResId("weltatra_menu_txv_pay")) {
				SdkNavigator.openVoucherPage(context, closeActionName, packageName, "", "");

			} else if (v.getId() == ActivityHelper
					.getIdResId("weltatra_menu_txv_account")) {
				SdkNavigator.openAccountCenter(context, closeActionName, packageName);

			} else if (v.getId() == ActivityHelper
					.getIdResId("weltatra_menu_txv_feedback")) {

				SdkNavigator.openWebPage(context, "在线客服", ApiConfig.Urls.feedbackUrl, closeActionName, "3");

			}
		}
	};
	
	/**
	 * Mirrors the layout for the side stored in AccountManager. The 45 dp margin goes on the top
	 * divider's left on the left side and on the bottom divider's right on the right side, with 4
	 * dp on every other divider edge. Only the right branch clears the icon's margins.
	 */
	private void updateLayoutForSide() {

		if (AccountManager.getInstance().isMenuOnLeft()) {
			// icon on the left, content to the right of the icon
			FrameLayout.LayoutParams iconLps = (FrameLayout.LayoutParams) menuIcon
					.getLayoutParams();
			iconLps.gravity = Gravity.LEFT;
			menuIcon.setLayoutParams(iconLps);

			FrameLayout.LayoutParams floatLps = (FrameLayout.LayoutParams) floatContainer
					.getLayoutParams();
			floatLps.gravity = Gravity.LEFT;
			floatContainer.setLayoutParams(floatLps);

			leftContentLayout.setBackgroundResource(GeneralUtil.getDrawableId(context, packageName,
					"weltatra_menu_float_bg_left"));

			// dp converts to pixels by display density, e.g. 4 dp at density 2.0 gives 8 px.
			int dividerSmallWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources()
							.getDisplayMetrics());

			int dividerLargeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources()
							.getDisplayMetrics());

			LinearLayout.LayoutParams topLps = (LinearLayout.LayoutParams) dividerTop
					.getLayoutParams();
			topLps.rightMargin = dividerSmallWidth;
			topLps.leftMargin = dividerLargeWidth;
			dividerTop.setLayoutParams(topLps);

			LinearLayout.LayoutParams bottomLps = (LinearLayout.LayoutParams) dividerBottom
					.getLayoutParams();
			bottomLps.rightMargin = dividerSmallWidth;
			bottomLps.leftMargin = dividerSmallWidth;
			dividerBottom.setLayoutParams(bottomLps);
		} else {
			FrameLayout.LayoutParams iconLps = (FrameLayout.LayoutParams) menuIcon
					.getLayoutParams();
			iconLps.setMargins(0, 0, 0, 0);
			iconLps.gravity = Gravity.RIGHT;
			menuIcon.setLayoutParams(iconLps);

			FrameLayout.LayoutParams floatLps = (FrameLayout.LayoutParams) floatContainer
					.getLayoutParams();
			floatLps.gravity = Gravity.RIGHT;
			floatContainer.setLayoutParams(floatLps);

			leftContentLayout.setBackgroundResource(GeneralUtil.getDrawableId(context, packageName,
					"weltatra_menu_float_bg_right"));

			int dividerSmallWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources()
							.getDisplayMetrics());

			int dividerLargeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources()
							.getDisplayMetrics());

			LinearLayout.LayoutParams topLps = (LinearLayout.LayoutParams) dividerTop
					.getLayoutParams();
			topLps.rightMargin = dividerSmallWidth;
			topLps.leftMargin = dividerSmallWidth;
			dividerTop.setLayoutParams(topLps);

			LinearLayout.LayoutParams bottomLps = (LinearLayout.LayoutParams) dividerBottom
					.getLayoutParams();
			bottomLps.rightMargin = dividerLargeWidth;
			bottomLps.leftMargin = dividerSmallWidth;
			dividerBottom.setLayoutParams(bottomLps);
		}
	}
		
	private boolean isMenuShowing() {
		// Only GONE counts as hidden; INVISIBLE would read as showing.
		if (contentLayout.getVisibility() == View.GONE) {
			return false;
		}


		return true;
	}

	/**
	 * Side-neutral drawable, applied on touch and snap, which replaces the side-specific one that
	 * updateIconStyle sets after idling.
	 */
	private void updateIconBackground(){
		menuIcon.setBackgroundResource(GeneralUtil.getDrawableId(context, packageName, "weltatra_menu_btn_menu"));
	}
	
	private void updateIconStyle(){
		if(AccountManager.getInstance().isMenuOnLeft()){
			menuIcon.setBackgroundResource(GeneralUtil.getDrawableId(context, packageName, "weltatra_menu_btn_menu_left"));
		}else{
			menuIcon.setBackgroundResource(GeneralUtil.getDrawableId(context, packageName, "weltatra_menu_btn_menu_right"));
		}
	}

	/**
	 * Replaces layoutParams with a new object on each call. x only picks the side: anything left
	 * of mid-screen becomes 0 and anything else becomes screenWidth, e.g. with a 1080 px width, x
	 * 600 becomes 1080. y is kept. Ends by starting the idle timer.
	 */
	private void initLayoutParams(int x, int y) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		if (x < screenWidth / 2) {
			layoutParams.x = 0;
			layoutParams.y = y;
		} else {
			layoutParams.x = screenWidth;
			layoutParams.y = y;
		}

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		scheduleHide();
	}

	/**
	 * Takes the orientation from the configuration rather than the display's order of sides. In
	 * portrait the shorter side is the width, so a reported 1920 x 1080 gives width 1080 and
	 * height 1920.
	 */
	private void updateScreenSize() {
		int orientation = context.getResources().getConfiguration().orientation;
		Display d = windowManager.getDefaultDisplay();
		int w = d.getWidth();
		int h = d.getHeight();

		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			screenWidth = (w < h) ? w : h;
			screenHeight = (w < h) ? h : w;
		} else {
			screenWidth = (w < h) ? h : w;
			screenHeight = (w < h) ? w : h;
		}
	}

	/**
	 * The side uses a strict half-width test, so x exactly at mid-screen counts as right here but
	 * as left in snapToEdge. The view must already be attached to the window manager, since this
	 * updates the window directly.
	 */
	private void moveTo(float x, float y) {
		if (x < screenWidth / 2) {
			AccountManager.getInstance().setMenuOnLeft(true);
		} else {
			AccountManager.getInstance().setMenuOnLeft(false);
		}
		layoutParams.x = (int) x;
		layoutParams.y = (int) y;
		windowManager.updateViewLayout(view, layoutParams);
	}

	/**
	 * Both halves set x to 0 or screenWidth and keep y; the top/bottom test only picks the corner
	 * stored in position, e.g. with a height of 1920, y 900 gives a top corner. It then lays out
	 * for the side, restores the neutral icon and restarts the idle timer.
	 */
	private void snapToEdge(float x, float y) {
		if (x <= (screenWidth / 2)) {
			AccountManager.getInstance().setMenuOnLeft(true);

			if (y <= (screenHeight / 2)) {
				// top left
				moveTo(0, y);
				position = WeltatraGame.DUCKPOSITION_LEFTTOP;
			} else {
				// bottom left
				moveTo(0, y);
				position = WeltatraGame.DUCKPOSITION_LEFTBOTTOM;
			}
		} else {
			AccountManager.getInstance().setMenuOnLeft(false);

			if (y <= (screenHeight / 2)) {
				// top right
				moveTo(screenWidth, y);
				position = WeltatraGame.DUCKPOSITION_RIGHTTOP;
			} else {
				// bottom right
				moveTo(screenWidth, y);
				position = WeltatraGame.DUCKPOSITION_RIGHTBOTTOM;
			}
		}

		updateLayoutForSide();

		updateIconBackground();

		scheduleHide();
	}
	
	public static int getPosition() {
		return position;
	}

	public static void setPosition(int corner) {
		position = corner;
	}
}
