/*
 * Public entry point of the SDK, used as a lazily created singleton. `init` copies the game's
 * package name, app id and key into `AccountManager`. It then resolves the channel, resets and
 * re-registers broadcast receivers, starts the menu service and asks the version endpoint whether
 * an update or notice must be shown before init completes. Login, logout, payment and init each
 * register a `WeltatraGameProcessReceiver` on an action built from the stored package name, and
 * report their outcome by broadcasting that action. Network responses reach the UI through
 * `handler` messages 107, 113 and 117. `init` must run first, because every action string depends
 * on the package name it stores.
 */
package com.weltatra.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameNoticeActivity;
import com.weltatra.android.sdk.activity.WeltatraGameWindowAdsActivity;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.NoticeMessage;
import com.weltatra.android.sdk.data.UpdateInfo;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.receiver.WeltatraGameProcessReceiver;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AppUtil;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.FileUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.floating.LogoButtonManager;
import com.weltatra.android.sdk.widget.FloatMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SDK 对外 API 类
 */
public class WeltatraGame {

	/**
	 * 日志标签
	 */
	public static final String TAG = WeltatraGame.class
			.getSimpleName();

	/**
	 * 横屏
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	/**
	 * 竖屏
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	/** 横屏且固定角度 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/** 竖屏且固定角度 */
	public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;

	/**
	 * logo 左上
	 */
	public static final int DUCKPOSITION_LEFTTOP = 1;
	/**
	 * logo 左下
	 */
	public static final int DUCKPOSITION_LEFTBOTTOM = 2;
	/**
	 * logo 右上
	 */
	public static final int DUCKPOSITION_RIGHTTOP = 3;
	/**
	 * logo 右下
	 */
	public static final int DUCKPOSITION_RIGHTBOTTOM = 4;

	/** 游戏参数--订单编号 */
	public static final String KEY_ORDER_CODE = "ordercode";
	/**
	 * 游戏参数--广告ID
	 */
	public static final String KEY_ADSID = "ads_id";

	/** 游戏参数--玩家将要购买的商品ID */
	public final static String KEY_GOODS_ID = "goodsid";

	/**
	 * 游戏参数--玩家订单id
	 */
	public static final String KEY_CP_ORDER_ID = "cp_order_id";

	/** 时间戳显示格式。 */
	public static final String FORMAT_TIME_STAMP = "yyyyMMddHHmmssSSS";

	/** 菜单项名称的key */
	public static final String MENUITEM_NAME = "MENUITEM_NAME";

	/** 支付网页url的key */
	public static final String KEY_PAY_URL = "NNPAYURL";

	/** 传递给游戏的最后一次异步回调的操作类型的参数的key */
	public static final String TPYE = "key_type";
	/** 传递给游戏的最后一次异步回调的出错信息的参数的key */
	public static final String ERROR_MESSAGE = "key_error_message";

	/** 标记角色信息是否已设置 */
	private boolean playerInfoSet = false;
	/** 标记设置区服信息是否成功 */
	private boolean serverInfoSet = false;

	/** weltatra Game 单例对象 */
	private static WeltatraGame instance;

	/** key:broadcastAction,value:WeltatraReceiver */
	private static HashMap<String, WeltatraGameProcessReceiver> receiverMap = new HashMap<String, WeltatraGameProcessReceiver>();

	/**
	 * Fanned out by `processListener`. It is cleared by `removeAllReceivers`, which both `init`
	 * and `finish` call, so callbacks added before `init` are dropped.
	 */
	private static ArrayList<OnProcessListener> messageListeners = new ArrayList<OnProcessListener>(); // 游戏消息回调list

	/**
	 * 将游戏消息分发给所有已注册回调的监听器
	 */
	private OnProcessListener processListener;

	/**
	 * Built when the singleton is first constructed, which happens before `init` calls
	 * `ActivityHelper.init`. Network callbacks post here so dialogs, activities and toasts are
	 * handled through this handler.
	 */
	ProgressHandler handler = new ProgressHandler(ActivityHelper.getGlobalApplicationContext(), new ProgressHandler.MessageListener() {

		// Dispatches on `msg.what`: 107 carries the update data from `startInit`, 117 opens the
		// notice page, and 113 carries the quick-login response from `loginOnline`. Any other
		// value is ignored here.
		@Override
		public void onMessage(Message msg) {
			// handle_INIT_PACKAGE_UPDATE
			if (107 == msg.what) {
				// 版本更新接口请求会返回的数据
				Context ctx = (Context) msg.obj;
				// These keys must match the ones `startInit` puts into the 107 message.
				Bundle bundle = msg.getData();
				String title = bundle.getString("title");
				String content = bundle.getString("content");
				String updateUrl = bundle.getString("updateUrl");
				String updateType = bundle.getString("updateType");

				handleUpdateType(ctx, updateType, title, content, updateUrl);

			} else if (117 == msg.what) {
				Context ctx = (Context) msg.obj;
				// The notice activity is started with an empty broadcast action and no extra
				// params.
				SdkNavigator.startActivityWithParams(ctx, WeltatraGameNoticeActivity.class, "", null);

			} else if (113 == msg.what) {
				/* 快速登录的异步回调 */
				Context ctx = (Context) msg.obj;
				// The empty defaults cover a message without a bundle: the action stays empty and
				// `UserInfo` is parsed from an empty string.
				String broadcastAction = "";
				String jsonString = "";

				Bundle bundle = msg.getData();
				if (null != bundle) {
					// `param1` and `param2` are filled by `loginOnline`'s `onResult`.
					broadcastAction = bundle.getString("param1");
					jsonString = bundle.getString("param2");
				}

				/* 获取账户信息 */
				UserInfo userInfo = new UserInfo(jsonString);

				/* 进行快速登录 */
				if (GeneralUtil.isNotNull(userInfo) && userInfo.isSuccess()) {
					/* 快速登录获取最近的账号后判断是否经过我们的身份验证 */
					if (!"1".equals(userInfo.getVerify())) {
						/* 清除上次保存的登陆记录 */
						AccountManager.getInstance().clearCurrentUser();
						// Both the current and the last user are cleared, so the next `login` call
						// goes straight to the login screen instead of retrying quick login.
						AccountManager.getInstance().clearLastUser();
						loginWithActivity(ctx, broadcastAction);
					} else {
						/* 保存帐号信息 */
						SdkNavigator.fillAccountInfo(userInfo);
						/* 设置正常登录的标识值 */
						AccountManager.getInstance().setLoginMode(1);
						/* 更新自动登录的信息 */
						AccountManager.getInstance().loginUser(userInfo);
						/* 发送登录成功的广播 */
						ActivityHelper.sendBroadcast(broadcastAction, WeltatraGameCode.LOGINSUCCESS,
								WeltatraGameCode.LOGINTYPE_EMAIL,ctx);
						/* 关闭登录界面并刷新悬浮菜单 */
						SdkNavigator.closeActivityAndRefreshMenu(ctx, broadcastAction);
					}
				} else {
					// On a failed or unparsable response the server's description is shown before
					// the stored accounts are wiped.
					ActivityHelper.showToast(userInfo.getDesc());
					// 登录失败时，清除上次保存的登陆记录
					AccountManager.getInstance().clearCurrentUser();
					AccountManager.getInstance().clearLastUser();
					// The failure broadcast goes out and the SDK activity is closed before the
					// login screen is opened, so the game hears about the failure even though the
					// player can still log in manually.
					sendLoginFailure(ctx, broadcastAction);
					loginWithActivity(ctx, broadcastAction);
				}
			}
		}
	});

	/**
	 * 
	 * 首先执行的一个方法，该方法执行后调用下个初始化方法。
	 * 
	 * @param gameInfo
	 * @param listener
	 */
	public void init(WeltatraGameInfo gameInfo, OnProcessListener listener) {
		// Runs first because later steps, such as `removeAllReceivers` and `registerReceiver`, use
		// the global application context set up here.
		ActivityHelper.init(gameInfo.getCtx().getApplicationContext());
		// 设置还未同意协议
		AccountManager.getInstance().setWelcomePending(false);

		// Every action string is derived from this stored name. For example, "com.example.game"
		// gives the login action "com.example.game_WELTATRA_ACTION_LOGIN".
		String packageName = gameInfo.getCtx().getApplicationContext().getPackageName();

		// Logged so the resolved package can be checked against the actions the game listens for.
		DebugLog.logInfo(TAG, "当前包名: " + packageName);

		// 设置包名
		AccountManager.getInstance().setPackageName(packageName);
		// 设置app id
		AccountManager.getInstance().setAppId(gameInfo.getAppId());
		// 设置 app key
		AccountManager.getInstance().setAppKey(gameInfo.getAppKey());

		// Reads `WELTATRA_CHANNEL` from the manifest, with "66173" as the fallback value.
		String channel = getChannel(gameInfo.getCtx(), "66173");

		// If the resolved channel is empty, the same default is passed to `TdReporter` instead.
		if (GeneralUtil.isEmpty(channel)) {
			TdReporter.initChannel(gameInfo.getCtx(), "66173");
		} else {
			TdReporter.initChannel(gameInfo.getCtx(), channel);
		}

		// The steps that follow must stay in this order. Clearing the receivers first lets
		// `registerMessageReceiver` and `startInit` register fresh receivers, because
		// `registerReceiver` skips any action that is already in `receiverMap`.
		AccountManager.getInstance().setCompany(1);

		// 移除游戏消息回调监听器列表中的数据
		removeAllReceivers();
		// 添加一个游戏消息回调事件，只添加一次
		registerMessageReceiver();

		// 开启悬浮球服务
		SdkNavigator.startMenuService(gameInfo.getCtx(), packageName);

		// 开启初始化操作 start
		startInit(gameInfo.getCtx(), listener);
		
	}

	// 从配置文件获取channel
	private static String getChannel(Context context, String channelid) {
		// Starts as the default, so if the metadata lookup throws, the default is returned.
		String channelFromXml = channelid;

		/* 读取Manifest.xml中的渠道号 */
		String packageName = context.getApplicationContext().getPackageName();
		// If the package lookup fails, `appInfo` stays null and the next block catches the
		// resulting exception.
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// A missing metadata bundle or a missing key throws here and is caught. A numeric
			// manifest value is turned into its string form, e.g. 12345 becomes "12345".
			channelFromXml = appInfo.metaData.get("WELTATRA_CHANNEL").toString();
		} catch (Exception e) {
			DebugLog.logWarn(TAG, "No WELTATRA_CHANNEL in Manifest.xml:\n" + e.toString());
		}
		// 如果为空，启用默认
		if (GeneralUtil.isEmpty(channelFromXml)) {
			// An empty manifest value is treated the same as an absent one.
			channelFromXml = channelid;
			DebugLog.logInfo(TAG, "This Channel is:" + channelFromXml);
		} else {
			DebugLog.logInfo(TAG, "This Channel is:" + channelFromXml);
		}

		// The result is empty only if the caller passed an empty default.
		return channelFromXml;
	}

	/**
	 * 开发者根据自己的游戏设置游戏竖屏或横屏。
	 * 
	 * @param screen_orientation
	 *            横屏/竖屏
	 */
	public void setScreenOrientation(int screen_orientation) {
		// Stored unchecked; `getScreen_orientation` validates the value on read.
		AccountManager.getInstance().setScreenOrientation(screen_orientation);
	}

	/**
	 * 
	 * 获取当前的屏幕方向
	 * 
	 * @return 获取游戏屏幕方向
	 */
	public static int getScreen_orientation() {
		// Only 0, 1, 6 and 7 are accepted. Any other stored value, e.g. 3, makes this method
		// return `SCREEN_ORIENTATION_LANDSCAPE` (0).
		int screenOrientation = AccountManager.getInstance().getScreenOrientation();
		/* 判断数据的有效性 */
		if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == SCREEN_ORIENTATION_PORTRAIT
				|| screenOrientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| screenOrientation == SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			return screenOrientation;
		}
		return SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * 
	 * 上传角色和区服角色 区服角色服务器信息的保存
	 * 
	 * @param userid
	 *            角色ID
	 * @param username
	 *            角色名称
	 * @param level
	 *            角色等级
	 * @param areaid
	 *            角色地区ID
	 * @param areaname
	 *            角色地区名字
	 */
	public void setPlayerAndServerInfo(String userid, String username, int level, String areaid, String areaname) {

		// Role data goes into `AccountManager`, from which `sendPlayerInfoIfReady` reads it back.
		AccountManager.getInstance().setRoleId(userid);
		AccountManager.getInstance().setRoleName(username);
		AccountManager.getInstance().setRoleLevel(String.valueOf(level));

		// Together with `serverInfoSet`, this gates the report in `sendPlayerInfoIfReady`.
		playerInfoSet = true;

		AccountManager.getInstance().setAreaId(areaid);
		AccountManager.getInstance().setAreaName(areaname);

		// Both flags are now true, so the call below always reports once and resets them.
		serverInfoSet = true;

		// Reports immediately because both halves were just set.
		sendPlayerInfoIfReady();
	}

	/**
	 * 区服角色服务器信息
	 * 
	 * @param areaId
	 *            角色地区ID
	 * @param areaName
	 *            角色地区名字
	 */
	public void setServerInfo(String areaId, String areaName) {
		// Area data alone does not trigger a report. For example, `setServerInfo` followed by
		// `setPlayerInfo` reports on the second call.
		AccountManager.getInstance().setAreaId(areaId);
		AccountManager.getInstance().setAreaName(areaName);
		// Stays true until `sendPlayerInfoIfReady` resets it after a report.
		serverInfoSet = true;
		// Reports only if `setPlayerInfo` has already been called since the last report.
		sendPlayerInfoIfReady();
	}

	/**
	 * 访问注册和登录时角色信息
	 * 
	 * @param userid
	 *            角色ID
	 * @param username
	 *            角色名称
	 * @param level
	 *            角色等级
	 */
	public void setPlayerInfo(String userid, String username, int level) {

		// 保存角色ID号
		AccountManager.getInstance().setRoleId(userid);
		// 保存角色名称信息
		AccountManager.getInstance().setRoleName(username);
		// 保存角色登录级别信息
		AccountManager.getInstance().setRoleLevel(String.valueOf(level));
		// The level is stored as a string from an int, so `sendPlayerInfoIfReady` can parse it
		// back with `Integer.parseInt`.
		playerInfoSet = true;
		// Reports only if server info has already been set since the last report.
		sendPlayerInfoIfReady();
	}

	/**
	 * 设置用户现金购买的扩展参数
	 * 
	 * @param sign
	 *            设置用户现金购买的扩展参数
	 */
	public void setPayExpandData(String sign) {
		AccountManager.getInstance().setSign(sign);
	}

	/**
	 * 显示悬浮球
	 * 
	 * @param ctx
	 *            当前显示悬浮球的context
	 */
	public void showLogoButton(Context ctx) {
		/* 可以显示时显示悬浮球，否则请求显示 */
		if (LogoButtonManager.getInstance().canShow(ctx)) {
			// The shown flag is set only when the button can be shown now. Otherwise `requestShow`
			// runs and the flag is left unchanged.
			AccountManager.getInstance().setLogoButtonShown(true);
			// 发送广播去游戏菜单START
			SdkNavigator.sendStartMenuBroadcast(ctx);
		} else {
			LogoButtonManager.getInstance().requestShow(ctx);
		}
	}

	/**
	 * 隐藏悬浮球
	 * 
	 * @param ctx
	 *            当前隐藏悬浮球的Activity
	 */
	public void hiddenLogoButton(Context ctx) {
		// The flag is cleared before the pause broadcast, so the menu sees the button as hidden.
		AccountManager.getInstance().setLogoButtonShown(false);
		// 发送广播去游戏菜单PAUSE
		SdkNavigator.sendPauseMenuBroadcast(ctx);
	}

	/**
	 * 设置悬浮球初始停靠位置
	 * 
	 * @param duckPosition
	 *            悬浮球停靠位置
	 */
	public void setLogoButtonInitDuckPosition(int duckPosition) {
		// Expected to be one of the `DUCKPOSITION_*` values, 1 to 4, but no check is done here.
		AccountManager.getInstance().setDockPosition(duckPosition);
	}

	/**
	 * 通知菜单 屏幕方向变化了
	 * 
	 * @param ctx
	 *            当前发生屏幕改变的Activity
	 */
	public void notifyMenuScreenOrientationChange(Context ctx) {
		// 发送广播通知游戏菜单屏幕方向变化
		SdkNavigator.sendOrientationChangeBroadcast(ctx);
	}

	/**
	 * 设置隐藏切换账号按钮
	 */
	public void hideSwitchAccount() {
		AccountManager.getInstance().setSwitchAccountHidden(true);
	}

	/**
	 * 开启窗口广告
	 * 
	 * @param ads_id
	 *            广告id
	 * @param ctx
	 *            当前开启窗口广播的上下文
	 */
	public void showWindowAds(String ads_id, Context ctx) {
		// When offline, only a toast is shown and no activity starts.
		if (NetworkUtil.isNetworkAvailable(ctx)) {
			// Passes the validated orientation, so the ads activity never receives a value outside
			// 0, 1, 6 or 7.
			int appScreenOrientation = getScreen_orientation();
			Intent intent = new Intent(ctx, WeltatraGameWindowAdsActivity.class);
			intent.putExtra("APPAAME_SCREEN_ORIENTATION", appScreenOrientation);
			intent.putExtra(KEY_ADSID, ads_id);
			ctx.startActivity(intent);
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}

	}

	/**
	 * 获取用户信息
	 * 
	 * @return 返回登录后的用户信息
	 */
	public WeltatraGameUserInfo getUserInfo() {
		if (isLogined()) {
			// Returns null whenever the account manager reports no login.
			return AccountManager.getInstance().getUserInfo();

		}
		return null;
	}

	/**
	 * 判断是都处于登录状态
	 * 
	 * @return boolean, true 已登入, false 未登入
	 */
	public boolean isLogined() {
		return AccountManager.getInstance().isLoggedIn();
	}

	/**
	 * 返回此类单例
	 * 
	 * @return weltatra Game 单例对象
	 */
	public static WeltatraGame getInstance() {
		// Created on first call and reused afterwards, so `playerInfoSet`, `serverInfoSet` and
		// `handler` live for the whole process.
		if (instance == null) {
			instance = new WeltatraGame();
		}
		return instance;
	}

	/**
	 * 获取保存的包名
	 * 
	 * @return
	 */
	public static String getPackageName() {
		// Returns the name stored by `init`. Every `_WELTATRA_ACTION_*` string is built from it.
		return AccountManager.getInstance().getPackageName();
	}

	/**
	 * 设置调试模式
	 * 
	 * @param debugMode
	 */
	public void setDebugMode(boolean debugMode) {
		AccountManager.getInstance().setDebugMode(debugMode);
	}

	/**
	 * 获取当前SDK版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		return "2.0.0.2";
	}

	/**
	 * 终止所有服务，关闭sdk
	 * 
	 * @param ctx
	 */
	public void finish(Context ctx) {

		/* 更新悬浮球状态 */
		if (WeltatraGameMenuService.isMenuActive()) {
			// The dock position is saved only while the menu service is active, and before the
			// service is stopped below, so it is read from the live view.
			PreferenceStore.openPreferences("weltatra_pfrfile_user_config").putInt(
					"WELTATRA_KEY_LASTDUCHPOSITION", FloatMenuView.getPosition());
		}

		/* 停止悬浮菜单的服务 */
		SdkNavigator.stopMenuService(ctx);
		/* 设置悬浮球不显示 */
		AccountManager.getInstance().setLogoButtonShown(false);
		/* 清除当前登陆用户信息 */
		AccountManager.getInstance().clearCurrentUser();
		/* 清除所有接收器 */
		removeAllReceivers();
	}

	/**
	 * 清除receiver
	 */
	private void removeAllReceivers() {
		// 移除cp回调监听器
		if (GeneralUtil.isNotEmpty(messageListeners)) {
			// Dropping the game's callbacks here means `processListener` has no one to notify
			// until `setMessageCallBack` is called again.
			messageListeners.clear();
		}

		// 将接收器从广播事件中移除
		if (GeneralUtil.isNotEmpty(receiverMap)) {
			// Each stored receiver is unregistered from the same application context it was
			// registered on in `registerReceiver`.
			Iterator<Map.Entry<String, WeltatraGameProcessReceiver>> iter = receiverMap.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				WeltatraGameProcessReceiver receiver = (WeltatraGameProcessReceiver) entry.getValue();
				if (null != receiver) {
					ActivityHelper.getGlobalApplicationContext().unregisterReceiver(receiver);
				}
			}
			// Emptying the map lets `registerReceiver` create new receivers, with new listeners,
			// for the same actions later.
			receiverMap.clear();
		}
	}

	/**
	 * 设置游戏的回调事件
	 */
	public void setMessageCallBack(OnProcessListener listener) {
		// Recreates the list only if it is null; otherwise the existing list is kept.
		if (GeneralUtil.isNull(messageListeners)) {
			messageListeners = new ArrayList<OnProcessListener>();
		}
		// A null listener is not added to the list. The logout and voucher receivers are still
		// registered with it below, unless those actions already have receivers.
		if (GeneralUtil.isNotNull(listener)) {
			// Adding the same listener twice has no effect.
			if (!messageListeners.contains(listener)) {
				messageListeners.add(listener);
			}
		}

		// 注册 WeltatraSDK
		registerReceiverSDK_logout(listener);

	}

	/**
	 * 移除游戏的回调事件
	 */
	public void removeMessageCallBack(OnProcessListener listener) {
		// Recreates the list if it is null, so `contains` below can be called.
		if (GeneralUtil.isNull(messageListeners)) {
			messageListeners = new ArrayList<OnProcessListener>();
		}
		if (GeneralUtil.isNotNull(listener)) {
			// Removes the listener only from the fan-out list; receivers already registered with
			// it stay registered.
			if (messageListeners.contains(listener)) {
				messageListeners.remove(listener);
			}
		}

	}

	/**
	 * 设置是否显示日志
	 */
	public void setShowLog(boolean showLog) {
		AccountManager.getInstance().setShowLog(showLog);
	}

	/**
	 * 设置是否显示登陆信息
	 */
	public void setShowWelcomeToast(boolean showWelcomeToast) {
		AccountManager.getInstance().setShowWelcomeToast(showWelcomeToast);
	}

	/**
	 * 显示悬浮球菜单
	 * 
	 * @param activity
	 *            Activity
	 */
	public void showMenu(Context activity) {
		SdkNavigator.openGridMenu(activity, "flag_manual_menu");
	}

	/**
	 * 登入
	 * 
	 * @param activity
	 *            Activity
	 * @param listener
	 *            登入回调接口
	 */
	public void login(Context activity, OnProcessListener listener) {
		// For example, package "com.example.game" gives "com.example.game_WELTATRA_ACTION_LOGIN".
		String broadcastAction = getPackageName().concat("_WELTATRA_ACTION_LOGIN");

		// If a receiver already exists for this action, `registerReceiver` keeps it. In that case
		// this `listener` is ignored and the first login listener keeps getting the results until
		// `removeAllReceivers` runs.
		registerReceiver(broadcastAction, listener);

		/* 停掉悬浮球 */
		SdkNavigator.sendPauseMenuBroadcast(activity);

		/* 若是已经登录 */
		if (getInstance().isLogined()) {
			// Already logged in: success is broadcast at once with the email login type, without
			// contacting the server.
			ActivityHelper.sendBroadcast(broadcastAction, WeltatraGameCode.LOGINSUCCESS,
					WeltatraGameCode.LOGINTYPE_EMAIL,activity);
			SdkNavigator.closeActivityAndRefreshMenu(activity, broadcastAction);

		} else {
			/* 未登录，先获取最后一次登录的用户信息。若已保存过最后一次用户信息，则开始快速登录 */
			UserInfo userInfo = AccountManager.getInstance().loadLastUser();// 上一次登录用户
			// A saved last user triggers quick login through `loginOnline`; otherwise the login
			// screen opens.
			if (GeneralUtil.isNotNull(userInfo)) {
				loginOnline(activity, userInfo, broadcastAction);
			} else {
				/* 未保存过最后一次用户信息，则正常进登录窗口 */
				loginWithActivity(activity, broadcastAction);
			}

		}
	}

	/**
	 * 打开登录界面
	 * 
	 * @param activity
	 *            当前上下文
	 * @param broadcastAction
	 *            登录结果的广播action
	 */
	private void loginWithActivity(Context activity, String broadcastAction) {
		// Tells the login activity to send its result back through `broadcastAction`.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("APPAAME_BACKSENDMESSAGE", "1");
		/* 跳转到登录界面 */
		SdkNavigator.startActivityWithParams(activity, WeltatraGameLoginActivity.class, broadcastAction, paramsMap);

	}

	/**
	 * 使用上次登录的账号快速登录
	 */
	private void loginOnline(final Context context, final UserInfo userInfo, final String broadcastAction) {
		// 1. 检查网络情况 没有网络则发送登录失败
		if (!NetworkUtil.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
			// Offline quick login reports failure and returns without opening the login screen.
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
			sendLoginFailure(context, broadcastAction);
			return;
		}

		// 2. 显示等待动画
		MessageUtil.sendMessage(handler, 114, context);

		// 3. 准备数据
		ArrayList<NameValuePair> getParamList = new ArrayList<NameValuePair>();
		// Both fields are passed through `encryptWithAppKey`. The password field is the lowercase
		// MD5 of the user id rather than a stored password.
		getParamList.add(new BasicNameValuePair("user_id", CodecUtil.encryptWithAppKey(userInfo.getUserId())));
		getParamList.add(new BasicNameValuePair("password",
				CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(userInfo.getUserId()))));
		// 4. 发起登录请求
		new GetRequestTask(ApiConfig.Urls.idLoginUrl, getParamList, RequestParamBuilder.buildSignedParams(),
				new HttpTask.RequestCallback() {

					@Override
					public void onResult(final JSONObject result) {
						/* 取消等待对话框 */
						MessageUtil.sendMessage(handler, 115);
						// The response is forwarded as message 113, so account updates and
						// broadcasts happen in the handler, not in the request callback.
						Message message = handler.obtainMessage();
						message.what = 113;
						message.obj = context;

						Bundle bundle = new Bundle();
						bundle.putString("param1", broadcastAction);
						// Sent as a JSON string; the handler rebuilds it with `new
						// UserInfo(jsonString)`.
						bundle.putString("param2", result.toString());
						message.setData(bundle);
						handler.sendMessage(message);

					}

					// A transport error only reports failure and closes the SDK activity. Unlike
					// the 113 failure path, it does not open the login screen.
					@Override
					public void onError() {
						/* 取消等待对话框 */
						MessageUtil.sendMessage(handler, 115);
						/* 失败返回 */
						sendLoginFailure(context, broadcastAction);
					}
				});
	}

	/**
	 * 发送登录失败的广播
	 * 
	 * @param context
	 * @param broadcastAction
	 */
	private void sendLoginFailure(Context context, String broadcastAction) {
		// Sends `WeltatraGameCode.ERROR` on the caller's action before closing the SDK activity.
		ActivityHelper.sendBroadcast(broadcastAction, WeltatraGameCode.ERROR, context);
		// 登录不成功关闭界面
		SdkNavigator.closeActivityAndRefreshMenu(context, broadcastAction);

	}

	/**
	 * 登出
	 * 
	 * @param activity
	 *            当前window
	 * @param listener
	 *            退出登入回调接口
	 */
	public void logout(Context activity, OnProcessListener listener) {

		// Logout results go out on this action and reach whichever listener first registered it.
		String logoutBroadcastAction = getPackageName().concat("_WELTATRA_ACTION_LOGOUT");

		// If `setMessageCallBack` already registered this action, this listener is ignored.
		registerReceiver(logoutBroadcastAction, listener);

		// 1. 登出并提示登出成功
		String logoutHintMessage = ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_logout_success"));
		// Passes the success text that is shown once logout completes.
		SdkNavigator.ensureLoggedIn(activity, logoutBroadcastAction, getPackageName(), logoutHintMessage);
	}

	/**
	 * 注册的退出监听的回调接口
	 * 
	 * @param listener
	 */
	public void registerReceiverSDK_logout(OnProcessListener listener) {
		// 创建登出回调监听
		String logoutBroadcastAction = getPackageName().concat("_WELTATRA_ACTION_LOGOUT");
		// The same listener handles both the logout and the voucher actions, unless earlier calls
		// already registered them.
		registerReceiver(logoutBroadcastAction, listener);

		// 创建购买回调监听
		String payBroadcastAction = getPackageName().concat("_WELTATRA_ACTION_VOUCHERCENTER");
		// Shares its action string with `enterPaymentCenter`, so whichever method registers first
		// keeps the listener.
		registerReceiver(payBroadcastAction, listener);

	}

	/**
	 * 支付中心 记录订单 传入游戏信息
	 * 
	 * @param activity
	 *            Activity 当前window
	 * @param goodsId
	 *            String 游戏订单的商品 ID
	 * @param cpOrderId
	 *            String 订单号
	 * @param listener
	 *            购买状态回调接口
	 */
	public void enterPaymentCenter(Context activity, String goodsId, String cpOrderId, OnProcessListener listener) {
		// The payment result comes back on this action.
		String broadcastAction = getPackageName().concat("_WELTATRA_ACTION_VOUCHERCENTER");
		registerReceiver(broadcastAction, listener);
		// `goodsId` and `cpOrderId` are handed to the voucher page unchanged.
		SdkNavigator.openVoucherPage(activity, broadcastAction, getPackageName(), goodsId, cpOrderId);

	}

	/**
	 * 注册接收者和广播事件
	 * 
	 * @param broadcastAction
	 * @param listener
	 *            检查是否已注册receiver，避免重复注册
	 */
	@SuppressWarnings("deprecation")
	private void registerReceiver(String broadcastAction, OnProcessListener listener) {
		// One receiver per action. Later registrations for the same action keep the existing
		// receiver and its listener.
		if (!receiverMap.containsKey(broadcastAction)) {
			WeltatraGameProcessReceiver receiver = new WeltatraGameProcessReceiver(broadcastAction, listener);
			IntentFilter filter = new IntentFilter();
			filter.addAction(broadcastAction);
			// Registered on the application context, so it outlives the calling activity until
			// `removeAllReceivers` unregisters it.
			ActivityHelper.getGlobalApplicationContext().registerReceiver(receiver, filter);
			receiverMap.put(broadcastAction, receiver);
		}
	}

	/**
	 * Every exit path ends in an `_WELTATRA_ACTION_INIT` broadcast, either directly or after a
	 * dialog or the notice page.
	 */
	private void startInit(final Context context, final OnProcessListener onInitListener) {
		/*
		 * 注册初始化广播和接收器
		 */
		String broadcastAction = getPackageName().concat("_WELTATRA_ACTION_INIT");
		// Registered before any other step, so even the offline error broadcast below reaches
		// `onInitListener`.
		registerReceiver(broadcastAction, onInitListener);

		// 检查当前网络状态 网络不可用，发送初始化失败
		if (!NetworkUtil.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
			// When offline, init fails at once with the no-network message, and no first-launch
			// flag or request is made.
			sendInitError(context, ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_has_not_network")));
			return;
		}

		/* 初次启动 */
		AccountManager.getInstance().setFirstLaunch(true);
		// Asks the version endpoint whether an update or a notice must be handled before init
		// completes.
		new GetRequestTask(ApiConfig.Urls.versionUrl, RequestParamBuilder.buildVersionParams(), RequestParamBuilder.buildSignedParams(),
				new HttpTask.RequestCallback() {

					@Override
					public void onResult(JSONObject result) {
						DebugLog.logInfo(TAG, "更新结果： " + result);

						// A null result completes init directly.
						if (GeneralUtil.isNotNull(result)) {
							NoticeMessage noticeMessage = new NoticeMessage(result);

							// 有版本更新，弹出更新提示
							if ("2".equals(noticeMessage.getType())) {
								// Type "2" means an update: its payload is packed into message
								// 107, and `handleUpdateType` chooses the dialog.
								resetPendingState();
								recordLastUpdate(noticeMessage.getItems(), noticeMessage.getTitle());

								Message message = handler.obtainMessage();
								message.what = 107;
								message.obj = context;
								UpdateInfo payload = noticeMessage.getPayload();

								Bundle bundle = new Bundle();
								bundle.putString("title", payload.getTitle());
								bundle.putString("content", payload.getContent());
								bundle.putString("updateUrl", payload.getUrl());
								// The `forceUpdate` field becomes the `updateType` that
								// `handleUpdateType` branches on ("0", "1" or "2").
								bundle.putString("updateType", payload.getForceUpdate());
								message.setData(bundle);
								handler.sendMessage(message);
							} else if ("1".equals(noticeMessage.getType())) {
								// Type "1" records the title as the last update time, then shows
								// the notice or completes init depending on the notice flag.
								recordLastUpdate(noticeMessage.getItems(), noticeMessage.getTitle());
								resetPendingState();

								// 按公告标记决定是否显示公告
								if ("1".equals(noticeMessage.getNoticeFlag())) {
									// The notice page is opened through the handler, and init is
									// not completed here.
									MessageUtil.sendMessage(handler, 117, context);
								} else {
									notifyInitDone(context);
								}
							} else if ("1".equals(noticeMessage.getNoticeFlag())) {
								// 显示公告
								resetPendingState();
								// With any other type, a notice flag of "1" still opens the notice
								// page.
								MessageUtil.sendMessage(handler, 117, context);
							} else {
								// 无更新无公告，直接完成初始化
								resetPendingState();
								// No update and no notice: init completes immediately.
								notifyInitDone(context);

							}

						} else {
							/* 如果返回的数据为空，直接完成初始化 */
							resetPendingState();
							// An empty response is treated as "nothing to show".
							notifyInitDone(context);
						}

					}

					@Override
					public void onError() {
						/* 失败 */
						resetPendingState();
						// A failed request broadcasts `ERROR` with the HTTP failure message in the
						// bundle.
						sendInitError(context, ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
					}

				});
	}

	private void resetPendingState() {

	}

	private void registerMessageReceiver() {
		// Forwards every result on the message action to each listener added through
		// `setMessageCallBack`.
		processListener = new OnProcessListener() {

			@Override
			public void finishProcess(int resultCode, Bundle data) {
				// 回调列表
				if (GeneralUtil.isNotEmpty(messageListeners)) {
					// Indexed loop over the shared list; null entries are skipped.
					for (int i = 0; i < messageListeners.size(); i++) {
						OnProcessListener listener = messageListeners.get(i);
						if (null != listener) {
							listener.finishProcess(resultCode, data);
						}
					}
				}
			}
		};
		// The suffix "_MESSAGE_POSTFIX" is appended to the package name, the same pattern as the
		// other actions.
		registerReceiver(getPackageName().concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"), processListener);
	}

	private void handleUpdateType(final Context context, String updateType, String title, String content,
			final String updateUrl) {

		// "0" shows a non-cancelable message whose only button completes init.
		if ("0".equals(updateType)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(ActivityHelper.getStringResId("weltatra_btn_confirm")),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							notifyInitDone(context);

						}
					});
			builder.show();
		} else if ("1".equals(updateType)) {
			// "1" offers download (which reports `INITCOMPLETE`) or cancel (which also completes
			// init).
			showForceUpdateDialog(title, content, updateUrl, context);

		} else if ("2".equals(updateType))

		{
			// "2" offers only a download button, which reports `UPDATEVERSION_FORCE_DOWNING`.
			showOptionalUpdateDialog(title, content, updateUrl, context);
		} else {
			// 拿不到更新类型，无法处理，直接发送广播返回游戏sdk初始化成功
			notifyInitDone(context);
		}
	}

	private void showForceUpdateDialog(String title, String content, final String updateUrl, final Context context) {

		// Not cancelable. Both buttons end in an init broadcast, either through `downloadApk` or
		// `notifyInitDone`.
		ActivityHelper.showAlertDialog(context, 0, title, content, false,
				ActivityHelper.getStringResId("weltatra_btn_confirm"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						// After the URL opens, `INITCOMPLETE` goes out on the init action.
						downloadApk(updateUrl, context, WeltatraGameCode.INITCOMPLETE);

					}
				}, ActivityHelper.getStringResId("weltatra_btn_cancel"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						// Declining still completes init.
						notifyInitDone(context);
					}
				});
	}

	private void showOptionalUpdateDialog(String title, String content, final String updateUrl, final Context context) {
		// Not cancelable, and the single button does not dismiss the dialog, so the player cannot
		// continue into the game from it.
		ActivityHelper.showAlertDialog(context, 0, title, content, false, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends `UPDATEVERSION_FORCE_DOWNING` instead of `INITCOMPLETE`.
				downloadApk(updateUrl, context, WeltatraGameCode.UPDATEVERSION_FORCE_DOWNING);

			}
		});
	}

	/**
	 * 下载APK
	 * 
	 * @param updateUrl
	 * @param context
	 * @param broadcastCode
	 */
	private void downloadApk(String updateUrl, final Context context, int broadcastCode) {

		// The download URL opens only when external storage is mounted. Otherwise the player gets
		// a toast and the game receives `UPDATEVERSION_UNMOUNTED_SDCARD`.
		if (FileUtil.isExternalStorageMounted()) {
			/* 打开下载地址 */
			AppUtil.openUrl(updateUrl, context);
			// `broadcastCode` is chosen by the caller: `INITCOMPLETE` or
			// `UPDATEVERSION_FORCE_DOWNING`.
			ActivityHelper.sendBroadcast(
					AccountManager.getInstance().getPackageName().concat("_WELTATRA_ACTION_INIT"), broadcastCode, context);
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_downnewapk_down_fail_sdcard"));
			ActivityHelper.sendBroadcast(
					AccountManager.getInstance().getPackageName().concat("_WELTATRA_ACTION_INIT"),
					WeltatraGameCode.UPDATEVERSION_UNMOUNTED_SDCARD, context);
		}
	}

	/* 发送错误的initActionBroadCast */
	private void sendInitError(Context context, String errorMessage) {
		// The text is stored under `ERROR_MESSAGE` so the game's listener can read why init
		// failed.
		Bundle bundle = new Bundle();
		bundle.putString(ERROR_MESSAGE, errorMessage);
		ActivityHelper.sendBroadcast(
				AccountManager.getInstance().getPackageName().concat("_WELTATRA_ACTION_INIT"),
				WeltatraGameCode.ERROR, context, bundle);
	}

	/**
	 * Used by every init path that ends without an error or a download.
	 */
	private void notifyInitDone(Context context) {
		/* 发送广播传递给游戏，初始化完成 */
		ActivityHelper.sendBroadcast(
				AccountManager.getInstance().getPackageName().concat("_WELTATRA_ACTION_INIT"), WeltatraGameCode.INITCOMPLETE, context);
	}

	/**
	 * The notice title is what gets stored as the update time.
	 */
	private void recordLastUpdate(ArrayList<Object> itemList, String updateTime) {
		saveLastUpdateTime(updateTime);

	}

	private void saveLastUpdateTime(String updateTime) {
		// Defaults to 1. An empty or non-numeric value, e.g. "abc", stores 1, while "12345" stores
		// 12345.
		long time = 1;
		if (GeneralUtil.isNotEmpty(updateTime)) {
			try {
				time = Long.parseLong(updateTime);
			} catch (Exception e) {
			}
		}
		// Stored through `PreferenceStore.getInstance()`, unlike `finish`, which opens a named
		// preference file.
		PreferenceStore.getInstance().putLong("WELTATRA_KEY_LASTUPDATE_MENU", time);
	}

	/**
	 * 角色信息和区服信息都已设置时上传
	 */
	private void sendPlayerInfoIfReady() {

		// Requires both flags. The role level was stored by `String.valueOf(int)`, so
		// `Integer.parseInt` reads back the original number.
		if (serverInfoSet && playerInfoSet) {
			TdReporter.saveUserDataAndReport(ActivityHelper.getGlobalApplicationContext(),
					AccountManager.getInstance().getUserId(), AccountManager.getInstance().getRoleId(),
					AccountManager.getInstance().getRoleName(), Integer.parseInt(AccountManager.getInstance().getRoleLevel()),
					AccountManager.getInstance().getAreaId(), AccountManager.getInstance().getAreaName());

			/* 重置标记 */
			playerInfoSet = false;
			// Both flags are reset, so the next report again needs both player and server info to
			// be set.
			serverInfoSet = false;
		}
	}

	

	public void showCustomerService(Context context) {
				// Opens the feedback URL with the title "在线客服", no extra params and the mode
				// string "3".
				SdkNavigator.openWebPage(context,
						"在线客服",
						ApiConfig.Urls.feedbackUrl,null,"3");
		
	}
	

}
