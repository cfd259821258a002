/*
 * Keeps a floating SDK menu over the host game while the game is in front. onStartCommand reads
 * the package name, and initMenuService builds package-prefixed actions and registers
 * MenuActionReceiver for them. It also starts ForegroundWatcher, which polls the top task and
 * broadcasts the run or pause action whenever foreground state flips. The receiver adds or removes
 * the floating window through WindowManager, rebuilds it on rotation and shows a welcome toast
 * after login. The static flags are shared by every instance; onDestroy clears menuActive,
 * menuHidden and serviceStarted, while menuShown follows the window being added or removed.
 */
package com.weltatra.android.sdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.TdReporter;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.process.AppProcess;
import com.weltatra.android.sdk.util.process.ProcessUtil;
import com.weltatra.android.sdk.widget.FloatMenuView;
import com.weltatra.android.sdk.widget.FloatingWindow;
import com.weltatra.android.sdk.widget.WelcomeToast;

import java.util.List;

/**
 * 用户中心菜单
 * 
 *
 */
public class WeltatraGameMenuService extends Service {
	
	private static final String TAG = WeltatraGameMenuService.class.getSimpleName();
	/**
	 * Host package that prefixes every action and is compared with the top task. It stays empty
	 * until onStartCommand supplies it.
	 */
	private String packageName = "";
	FloatingWindow menuView;
	WindowManager windowManager;
	MenuActionReceiver actionReceiver;
	private String startMenuAction = "";
	private String appRunAction = "";
	private String appPauseAction = "";
	private String orientationAction = "";
	private String menuShowAction = "";
	private String menuPauseStartAction = "";
	private String messageAction = "";
	private String loginAction = "";
	/**
	 * Set once the start-menu broadcast arrives; run and orientation broadcasts show the menu only
	 * while it is true.
	 */
	private static boolean menuActive = false;
	/**
	 * Set by the pause-start broadcast or by setMenuHidden to keep the menu off screen even while
	 * the game runs.
	 */
	private static boolean menuHidden = false;
	/**
	 * Static so that a repeated onStartCommand does not register a second receiver or start a
	 * second watcher until onDestroy clears it.
	 */
	private static boolean serviceStarted = false;
	/**
	 * True while the floating view is attached to the WindowManager. It keeps the view from being
	 * added twice or removed when absent.
	 */
	private static boolean menuShown = false;
	ForegroundWatcher foregroundWatcher;
	/**
	 * Last menu position, saved by removeMenuView so the ball reappears where it was. These
	 * starting values hold only until placeAtDockCorner sets the first position.
	 */
	private int menuX = 0;
	private int menuY = 500;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logInfo(TAG, "onCreate..");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

			DebugLog.logInfo(TAG, "onStartCommand..........");
			
			DebugLog.logInfo(TAG, "onCreate..");

			// An intent without the package extra, such as a restart with a null intent, does
			// nothing here. An empty package name stops the service instead of initialising it.
			if (null != intent && intent.hasExtra("APPAAME_PACKAGENAME")) {
				this.packageName = intent.getStringExtra("APPAAME_PACKAGENAME");
				if (GeneralUtil.isEmpty(packageName)) {
					Exception ex = new IllegalStateException("WeltatraGame SDK Error: please init packageName!");
					Log.e(TAG, ex.getMessage());
					stopSelf();
				} else {
					// Initialisation runs only while serviceStarted is false. The start-menu
					// broadcast is sent only when the account manager says the logo button should
					// be shown.
					if (!serviceStarted) {
						initMenuService();
						if (AccountManager.getInstance().isLogoButtonShown()) {
							SdkNavigator.sendStartMenuBroadcast(ActivityHelper
									.getGlobalApplicationContext());
						}
					}
				}
			}
		return super.onStartCommand(intent, flags, startId);
		
	}

	private void initMenuService() {
		// Each action is prefixed with the package name, and MenuActionReceiver compares incoming
		// actions against these exact strings.
		startMenuAction = packageName + ".NIUNIUGAME_ACTION_START_MENU_POSTFIX";
		appRunAction = packageName + ".NIUNIUGAME_ACTION_APPLICATION_RUN_POSTFIX";
		appPauseAction = packageName + ".NIUNIUGAME_ACTION_MENU_APPLICATION_PAUSE_POSTFIX";
		orientationAction = packageName + ".NIUNIUGAME_ACTION_SCREENORIENTATION_CHANGE";
		menuShowAction = packageName+".NIUNIUGAME_ACTION_MENU_SHOW_START_POSTFIX";
		menuPauseStartAction = packageName+".NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX";
		messageAction = packageName + "_WELTATRA_ACTION_MESSAGE_POSTFIX";
		loginAction = packageName + "_WELTATRA_ACTION_LOGIN";
		
		actionReceiver = new MenuActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(startMenuAction);
		filter.addAction(appRunAction);
		filter.addAction(appPauseAction);
		filter.addAction(orientationAction);
		filter.addAction(menuShowAction);
		filter.addAction(menuPauseStartAction);
		filter.addAction(messageAction);
		filter.addAction(loginAction);
		registerReceiver(actionReceiver, filter);
		// The watcher constructor already checks the top task and broadcasts the current state.
		// The receiver is registered first so that this first broadcast is not missed.
		foregroundWatcher = new ForegroundWatcher();
		// From Honeycomb on, plain execute runs tasks one at a time. The thread pool executor
		// keeps this endless loop from blocking other AsyncTasks.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			foregroundWatcher.execute();
		}else{
			foregroundWatcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		serviceStarted = true;
	}

	private void showMenu() {
		// Reuses the existing view at the saved position; when no view exists yet, showStartMenu
		// builds one.
		if(!menuShown){
			if (GeneralUtil.isNull(menuView)){
				showStartMenu();	
			}else{
				addMenuView(menuView.createView(), menuView.createLayoutParams(menuX, menuY));
				menuShown = true;
			}
		}
	}
	@SuppressWarnings("deprecation")
	private void addMenuView(View view, android.view.WindowManager.LayoutParams params){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// android 4.4 以上系统使用 TYPE_TOAST，否则使用 TYPE_PHONE
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			// FLAG_LAYOUT_IN_SCREEN makes the window's x and y relative to the whole screen.
			params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		windowManager.addView(view, params);
		
	}
	private void removeMenuView() {
		if(menuShown && null != menuView){
			View v = menuView.createView();
			// Only a view that is still attached (has a parent) is removed. Calling this again, or
			// before the first add, does nothing.
			if (null != v && null!=v.getParent() ) {
				menuView.setLayoutParams(menuView.getLayoutParams());
				// The position is read back from the view's current layout params, which may
				// differ from the ones it was created with, so the next add restores it.
				menuX = menuView.getLayoutParams().x;
				menuY = menuView.getLayoutParams().y;
				windowManager.removeView(v);
				menuShown=false;
			}
		}
	}
	private void showStartMenu() {
		DebugLog.logInfo(TAG, "showStartMenu..........");
		// Any attached view is detached first so the block below can replace it with a new
		// FloatMenuView.
		removeMenuView();
		if(!menuShown){
			// Only the first view takes the dock corner; later views reuse the position saved by
			// removeMenuView.
			if (GeneralUtil.isNull(menuView)) {
				placeAtDockCorner();
			}
			// Tapping the ball replaces it with the grid menu.
			menuView = new FloatMenuView(getApplicationContext(), packageName, this.windowManager,new FloatMenuView.OnFloatClickListener() {
				@Override
				public void onFloatClick() {
					showGridMenu();
				}
			});
			addMenuView(menuView.createView(), menuView.createLayoutParams(menuX, menuY));
			menuShown=true;
		}
	}

	/**
	 * 首次显示时，把悬浮球放在游戏设置的停靠角
	 */
	private void placeAtDockCorner() {
		int corner = AccountManager.getInstance().getDockPosition();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a right-bottom corner on a 1080x1920 display gives menuX 1080 and menuY 1920,
		// and left-top gives 0 and 0.
		menuX = (WeltatraGame.DUCKPOSITION_RIGHTTOP == corner || WeltatraGame.DUCKPOSITION_RIGHTBOTTOM == corner) ? dm.widthPixels : 0;
		menuY = (WeltatraGame.DUCKPOSITION_LEFTBOTTOM == corner || WeltatraGame.DUCKPOSITION_RIGHTBOTTOM == corner) ? dm.heightPixels : 0;
		FloatMenuView.setPosition(corner);
	}

	private void showGridMenu() {
		DebugLog.logInfo(TAG, "showGridMenu..........");
		// The ball is detached before the grid menu opens, so the two are never on screen
		// together.
		removeMenuView();
		SdkNavigator.openGridMenu(getApplicationContext(), "flag_menu");
	}

	private void refreshMenu() {
		if (GeneralUtil.isNotNull(menuView)) {
			removeMenuView();
			// Used after an orientation change: the view is detached, show() is called on it, and
			// it is re-added at the saved coordinates.
			menuView.show();
			addMenuView(menuView.createView(), menuView.createLayoutParams(menuX, menuY));
			menuShown =true;
		}
	}

	@Override
	public void onDestroy() {
		if (null != foregroundWatcher) {
			// Stopping the watcher ends its polling and broadcasts before the receiver that
			// listens for them is unregistered.
			foregroundWatcher.requestStop();
			foregroundWatcher = null;
		}
		if (null != actionReceiver) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		removeMenuView();
		// Clearing the static flags lets a later start initialise from scratch. menuShown is not
		// reset here; removeMenuView clears it when it detaches the view.
		menuHidden = false;
		menuActive = false;
		serviceStarted = false;
		super.onDestroy();
		DebugLog.logInfo(TAG, "service onDestroy..");
	
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void setMenuHidden(boolean hidden){
		WeltatraGameMenuService.menuHidden = hidden;
	}
	
	public static boolean isMenuActive(){
		return WeltatraGameMenuService.menuActive;
	}

	/**
	 * Dispatches on the action string against the package-prefixed actions from initMenuService.
	 * The constant is on the left of equals, so a null action matches none.
	 */
	class MenuActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WeltatraGameMenuService.this.startMenuAction.equals(action)) {
				DebugLog.logInfo(TAG, "开始菜单服务...");
				menuActive = true;
				WeltatraGameMenuService.setMenuHidden(false);
				showStartMenu();
			} else if (WeltatraGameMenuService.this.appRunAction.equals(action)) {
				DebugLog.logInfo(TAG, "应用运行中..." + action);
				handleAppRunning(context);
			} else if (WeltatraGameMenuService.this.appPauseAction.equals(action)) {
				DebugLog.logInfo(TAG, "应用暂停中..." + action);
				// On pause the ball is removed and a welcome is marked pending, so the toast can
				// show again when the game returns to the front.
				removeMenuView();
				AccountManager.getInstance().setWelcomePending(true);
			} else if (WeltatraGameMenuService.this.orientationAction.equals(action)) {
				DebugLog.logInfo(TAG, "屏幕方向改变..." + action);
				// Rotation rebuilds the menu only when it is activated and not hidden by the
				// pause-start action.
				if(menuActive && !menuHidden)
					refreshMenu();
			} else if (WeltatraGameMenuService.this.menuShowAction.equals(action)) {
				DebugLog.logInfo(TAG, "显示开始菜单..." + action);
				if(menuActive)
					showStartMenu();
			} else if (WeltatraGameMenuService.this.menuPauseStartAction.equals(action)) {
				DebugLog.logInfo(TAG, "隐藏开始菜单...");
				setMenuHidden(true);
				removeMenuView();
			} else if (WeltatraGameMenuService.this.messageAction.equals(action) ||
					WeltatraGameMenuService.this.loginAction.equals(action)) {
				// Both the message and login actions carry their result in "APPAAME_CODE", with 0
				// as the default when it is missing. Only login success or an account switch leads
				// to the welcome toast.
				if(WeltatraGameCode.LOGINSUCCESS == intent.getIntExtra("APPAAME_CODE",0) ||
								WeltatraGameCode.SWITCHACCOUNT == intent.getIntExtra("APPAAME_CODE",0)){
					DebugLog.logInfo(TAG, "服务中。。登录/切换账号成功...");
					AccountManager.getInstance().setWelcomePending(true);
					showWelcomeToastIfNeeded(context);
				}
			}
		}
	}

	/**
	 * Polls every 200 ms on a background thread and broadcasts only transitions. Listeners get one
	 * run or pause broadcast per change, not one per poll.
	 */
	class ForegroundWatcher extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Volatile because requestStop writes it on the main thread while the loop reads it on the
		 * worker thread.
		 */
		private volatile boolean stopRequested = false;
		private boolean lastForeground = false;

		public ForegroundWatcher() {
			this.stopRequested = false;
			// Runs on the thread that creates the watcher and always sends one broadcast for the
			// starting state.
			this.lastForeground = this.isTopAppForeground();
			this.broadcastState(lastForeground);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			while (!stopRequested) {
				boolean currentForeground = this.isTopAppForeground();
				if (lastForeground != currentForeground) {
					this.broadcastState(currentForeground);
					lastForeground = currentForeground;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		public boolean isTopAppForeground() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(Integer.MAX_VALUE);
			// Compares the package of the top activity in the first running task with packageName.
			// An empty task list counts as not in front.
			if (!rti.isEmpty() && packageName.equals(rti.get(0).topActivity.getPackageName())) {
				return true;
			}
			 return false;
		}

		public void broadcastState(boolean isForeground) {
			if(isForeground){
				WeltatraGameMenuService.this.sendBroadcast(new Intent(
						WeltatraGameMenuService.this.appRunAction));
			}else{
				WeltatraGameMenuService.this.sendBroadcast(new Intent(
						WeltatraGameMenuService.this.appPauseAction));
				
			}
		}

		public void requestStop() {
			this.stopRequested = true;
		}
	}
	private void showWelcomeToastIfNeeded(Context context){
		// The pending flag is cleared only after a toast is shown, so one login gives one toast.
		// While toasts are turned off, the flag stays set.
		if(AccountManager.getInstance().isWelcomePending() && AccountManager.getInstance().isShowWelcomeToast()){
			new WelcomeToast(context).show();
			AccountManager.getInstance().setWelcomePending(false);
		}
	}
	@SuppressWarnings("deprecation")
	private void handleAppRunning(Context context) {
		// Up to Android 5.1 the run broadcast is acted on directly. On later versions the
		// running-process list must also report the package in front before the menu and toast
		// appear.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			TdReporter.reportDevice(ActivityHelper
					.getGlobalApplicationContext());
			if(WeltatraGameMenuService.menuActive && !WeltatraGameMenuService.menuHidden ){
				showMenu();
			}
			showWelcomeToastIfNeeded(context);
		} else {
			if (isAppForeground(context, packageName)) {
				TdReporter.reportDevice(ActivityHelper
						.getGlobalApplicationContext());
				if(WeltatraGameMenuService.menuActive && !WeltatraGameMenuService.menuHidden ){
					showMenu();
				}
				showWelcomeToastIfNeeded(context);
			}
		}
	}
	public static boolean isAppForeground(Context context,String packageName) {
		boolean isCurrentRunningForeground = false;
		List<AppProcess> appProcesses = ProcessUtil
				.getRunningAppProcesses(context);
		// Returns true at the first process with a matching package that is flagged foreground. An
		// empty list or no match logs the background case and returns false.
		for (AppProcess process : appProcesses) {
			if (process.getPackageName().equals(packageName) && process.foreground) {
				DebugLog.logInfo(TAG, "应用在前台运行:"+packageName);
				isCurrentRunningForeground = true;
				return true;
			}
		}
		if (!isCurrentRunningForeground) {
			DebugLog.logInfo(TAG, "应用在后台运行:"+packageName);
		}
		return false;
	}
}
