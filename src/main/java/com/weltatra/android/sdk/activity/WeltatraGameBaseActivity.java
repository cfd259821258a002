/*
 * Base for the SDK's screens. onCreate reads the orientation and flag from the launching intent
 * before calling super, sets full screen without a title, registers a close-broadcast receiver and
 * records screen side lengths. Subclasses call initViews after setContentView; it binds the title
 * bar and asks the overridable getBackMode and getRightMode how its buttons behave. Title-bar taps
 * and the system back key lead to handleBack or backToGame. These finish the screen, return to the
 * floating menu, or broadcast and close. The receiver is unregistered in onDestroy.
 */
package com.weltatra.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;

/**
 * 
 * 所有activity的基类，主要处理几下几件事
 * 1.界面方向
 * 2.左右按键事件的处理：当在悬浮窗时，左边返回按钮退出当前菜单按钮并返回游戏，根据flag判断，
 * 需要子类重写方法getRightMode()，getBackMode()
 * 3.监听退出广播，退出时逻辑处理
 * 
 */

public abstract class WeltatraGameBaseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = WeltatraGameBaseActivity.class.getSimpleName();

    protected ImageView leftImageView;
    protected Button rightButton;
	
	/**
	 * Overwritten by readScreenOrientation; the sentinel -1 there falls back to the game's
	 * configured orientation.
	 */
	protected int screenOrientation = 0;
	/**
	 * Launch-path marker read from the APPAAME_flag extra; it drives both button modes and the
	 * close receiver.
	 */
	protected String flag = "";
	/**
	 * 14 hides the back button; initViews replaces it with getBackMode's result.
	 */
	int backMode = 14;
	int rightMode = 22;
	
	int longSide = 0;
	int shortSide = 0;
	//关闭广播
	BroadcastReceiver closeReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both calls run before super.onCreate and setContentView, because requestWindowFeature
		// must be called before content is added.
		readScreenOrientation();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		if(GeneralUtil.isNotNull(intent)){
			if ( intent.hasExtra("APPAAME_flag")) {
				flag = intent.getStringExtra("APPAAME_flag");
			}
		}
		if(GeneralUtil.isEmpty(flag)){
			Bundle extra = intent.getExtras();
			if(GeneralUtil.isNotNull(extra)){
				if(extra.containsKey("APPAAME_flag")){
					flag = extra.getString("APPAAME_flag");
				}
			}
		}
		super.onCreate(savedInstanceState);
		
    	// Initialises ActivityHelper with the application context the first time, so later
    	// ActivityHelper calls have a context.
    	if(GeneralUtil.isNull( ActivityHelper.getGlobalApplicationContext() )){
    		ActivityHelper.init(getApplicationContext());
    	}
	    
	    // A screen with a non-empty flag finishes on any broadcast that carries the
	    // APPAAME_CLOSEFLAG extra, whatever its value.
	    closeReceiver = new BroadcastReceiver(){  
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		if(GeneralUtil.isNotNull(intent)){
		    		if(intent.hasExtra("APPAAME_CLOSEFLAG")){
		    			String action = intent.getStringExtra("APPAAME_CLOSEFLAG");
		    			if(GeneralUtil.isNotEmpty(flag)
		    					|| (GeneralUtil.isEmpty(flag) && action.equals(flag))){
		    				finish();
		    			}
		    		}
	    		}
	    	}};  
		   
		// The action is built from WeltatraGame.getPackageName() plus a fixed suffix, so only
		// broadcasts with that exact action reach the receiver.
		IntentFilter closeFilter= new IntentFilter(WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_CLOSEACTIVITY_MENU"));  
		registerReceiver(closeReceiver, closeFilter);
		
		DisplayMetrics  dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;
	    // In the landscape orientations the larger dimension becomes longSide. For example,
	    // 1920x1080 and 1080x1920 both give longSide 1920 and shortSide 1080. The other branch
	    // assigns the larger dimension to shortSide.
	    if(WeltatraGame.SCREEN_ORIENTATION_LANDSCAPE == WeltatraGame.getInstance().getScreen_orientation()
	    		|| WeltatraGame.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == WeltatraGame.getInstance().getScreen_orientation()){//横向
	    	if(screenWidth > screenHeight){
	    		longSide = screenWidth;
	    		shortSide = screenHeight;
	    	}else{
	    		longSide = screenHeight;
	    		shortSide = screenWidth;
	    	}
	    } else {//竖向
	    	if(screenWidth > screenHeight){
	    		shortSide = screenWidth;
	    		longSide = screenHeight;
	    	}else{
	    		shortSide = screenHeight;
	    		longSide = screenWidth;
	    	}
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The guard covers the case where onCreate did not get as far as creating the receiver.
		if(GeneralUtil.isNotNull(closeReceiver)){
			unregisterReceiver(closeReceiver);
		}
	}

	/**
	 * 寻找控件的快速方法，并带有类型转换 比@see {@link #findViewByName(Class, String)} 要好，不需通过拼接字符串
	 * 
	 * @param cls
	 *            控件类型，使返回值免于转型
	 * @param res
	 *            资源id，例如R.id.abc
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends View> T findView(Class<T> cls, int res) {
		// cls only fixes the generic type; the cast is unchecked, so a wrong type fails where the
		// caller uses the result. The method returns null if the id is absent from the layout.
		return (T) findViewById(res);
	}

	/**
	 * 寻找控件的快速方法，并带有类型转换
	 * 
	 * @param cls
	 *            控件类型，使返回值免于转型
	 * @param name
	 *            资源名
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends View> T findViewByName(Class<T> cls,
			String name) {
		// Resolves the id from the resource name on every call.
		return (T) findViewById(ActivityHelper.getIdResId(name));
	}

	/**
	 * 设置组件的可见性
	 */
	protected final void setViewsVisible(int visibility, int... ids) {
		ActivityHelper.visibleViews(this, visibility, ids);
	}

	/**
	 * 设置view点击事件
	 */
	protected final void setClickListeners(View.OnClickListener listener,
			int... resIds) {
		ActivityHelper.setViewClickEvent(this, listener, resIds);
	}
	
	//左边返回键的处理逻辑
	int getBackMode() {
		// Subclasses override this. Here 11 is returned for floating-menu flags, 13 for the
		// account-menu flag and 12 otherwise; 14 is never returned.
		if("flag_menu".equals(flag)
    			|| "flag_manual_menu".equals(flag)) {//悬浮窗的模式
    		return 11;
    	}else if("flag_menu_account".equals(flag)){//比悬浮窗模式中，从父activity中启动的activity多一个账号中心
    		return 13;
    	}else{
    		return 12;
    	}
	}
	
	//右边按键的处理逻辑
  	int getRightMode() {
  		// 21 shows the back-to-game button only on floating-menu flags; every other flag hides the
  		// right button.
  		if("flag_menu".equals(flag)
    			|| "flag_manual_menu".equals(flag)) {
  			return 21;
  		}else{
  			return 22;
  		}
	}
  	
	/**
     * 初始化子类，顺便实现了标题的入口
     */
  	protected void initViews() {
        // Needs setContentView to have run already. If the title bar is missing, these fields are
        // null and the setOnClickListener calls below throw.
        leftImageView = findView(ImageView.class, ActivityHelper.getIdResId("mLeftView_weltatra_view_titlebar"));
        rightButton = findView(Button.class,ActivityHelper.getIdResId("mRightView_weltatra_view_titlebar"));
        
        backMode = getBackMode();
        // Modes 11 to 13 leave the back image visible; only 14 hides it.
        if(11 == backMode
    			|| 12 == backMode
    			|| 13 == backMode) {//显示返回键
    		
    	}else if(14 == backMode){//隐藏返回键
    		leftImageView.setVisibility(View.GONE);
    	}
        
  		rightMode = getRightMode();
      	if(21 == rightMode){//在悬浮窗界面 显示回到游戏按钮
      		rightButton.setText(ActivityHelper.getStringResId("weltatra_menu_btn_backgame"));
      	} else if(22 == rightMode) {//隐藏右边按键
      		rightButton.setVisibility(View.GONE);
      	}
      	
      	leftImageView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// The right button acts only in mode 21; in the other modes it is hidden anyway.
		if (v.getId() == ActivityHelper.getIdResId("mLeftView_weltatra_view_titlebar")) {//返回键
			handleBack();
		} else if (v.getId() == ActivityHelper.getIdResId("mRightView_weltatra_view_titlebar")) {
			if(21 == rightMode){
				backToGame();
			}
		} 
	}
	
    /**
     * 返回到菜单
     */
    protected void finishWithCallback() {
        //处理UI
        if ("flag_menu".equals(flag)
    			|| "flag_manual_menu".equals(flag)
    			|| "flag_menu_account".equals(flag)){
        	// On floating-menu and account-menu flags the grid menu is reopened and BACKTOMENU is
        	// broadcast; the screen always finishes.
        	SdkNavigator.openGridMenu(this, flag);
  			ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_MESSAGE_POSTFIX")
        			, WeltatraGameCode.BACKTOMENU
        			, this);
        }
        finish();
    }
    
   /**
     * 返回到游戏
     */
    protected void backToGame() {
    	DebugLog.logError("回到游戏",flag);
		// BACKTOGAME goes out on the message action before SdkNavigator closes the screen for this
		// flag.
		ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
				.concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"),
				WeltatraGameCode.BACKTOGAME, this);
		SdkNavigator.closeActivityAndRefreshMenu(this, flag);
	}
    
    
    public void onBackPressed() {
    	// The system back key follows the same path as the title-bar back button, so in mode 14 it
    	// does nothing.
    	handleBack();
    }
    
	// 11：回到悬浮窗菜单；12：返回父界面；13：通知并关闭当前界面
	private void handleBack() {
		// 11 returns to the menu and 12 finishes with RESULT_OK. 13 broadcasts BACKTOGAME using
		// flag itself as the action and then closes through SdkNavigator.
		if(11 == backMode) {
			finishWithCallback();
		} else if(12 == backMode){
			setResult(Activity.RESULT_OK);
			finish();
		} else if(13 == backMode) {
			ActivityHelper.sendBroadcast(flag, WeltatraGameCode.BACKTOGAME, this);
			SdkNavigator.closeActivityAndRefreshMenu(this, flag);
		}
	}
    
    /**
     * 设置标题栏上的文字
     * @param title 标题名称
     */
    protected final void setTitleText(int title){
    	TextView tv = findView(TextView.class, ActivityHelper.getIdResId("mTextView_weltatra_view_titlebar"));
    	// If the layout has no title text view, the call does nothing.
    	if(GeneralUtil.isNotNull(tv)){
    		tv.setText(title);
    	}
    }
    
    /**
     * 设置标题栏上的文字
     * @param text 标题名称
     */
    protected final void setTitleText(String text){
    	TextView tv = findView(TextView.class, ActivityHelper.getIdResId("mTextView_weltatra_view_titlebar"));
    	if(GeneralUtil.isNotNull(tv)){
    		tv.setText(text);
    	}
    }
    
	/**
	 * 读取屏幕方向
	 */
	private void readScreenOrientation() {
		Intent intent = getIntent();
		if(GeneralUtil.isNotNull(intent)){
    		// A value in the extras bundle overrides this. With no orientation extra both reads
    		// give -1, and the game's orientation is used. The final value goes straight to
    		// setRequestedOrientation.
    		screenOrientation = intent.getIntExtra("APPAAME_SCREEN_ORIENTATION", -1);
    	}
    	Bundle extra = intent.getExtras();
    	if(GeneralUtil.isNotNull(extra)){
    		screenOrientation = extra.getInt("APPAAME_SCREEN_ORIENTATION", -1);
    	}
		if (-1 == screenOrientation) {
			screenOrientation = WeltatraGame.getInstance().getScreen_orientation();
		}		
		setRequestedOrientation(screenOrientation);
	}
}
