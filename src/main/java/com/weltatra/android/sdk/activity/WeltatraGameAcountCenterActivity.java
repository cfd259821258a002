/*
 * Shows the account center. onCreate reads the back-navigation extra, binds the menu rows and
 * shows the cached nickname. It then requests the user profile over HTTP, and requests it again on
 * every restart. The HTTP callback hands the JSON to a ProgressHandler as message 128, and the
 * handler's onMessage fills in the login name and the safe-phone row. Row clicks go through
 * onClick to child screens, web pages, the payment center, logout or an about dialog. The back
 * button's behaviour comes from getBackMode, which combines the base class's flag with backMessage
 * read here.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserProfile;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AboutUsDialog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import org.json.JSONObject;

/**
 * 账号中心界面activity
 */
public class WeltatraGameAcountCenterActivity extends WeltatraGameBaseActivity implements View.OnClickListener{
    public static final String TAG = WeltatraGameAcountCenterActivity.class.getSimpleName();
    
    private TextView nicknameView;
    private TextView changePasswordView;
    private TextView safePhoneBindView;
    private TextView niuCoinRestView;
    
    private RelativeLayout changePasswordLayout;
	private RelativeLayout safePhoneLayout;
	private RelativeLayout payRecordLayout;
	private RelativeLayout logoutLayout;
	
	/**
	 * Defaults to "0"; only the value "1" changes getBackMode, making it return 13.
	 */
	private String backMessage = "0";
	/**
	 * Holds the mobile number from the last successful profile response. It is set only when that
	 * number is non-empty and is never cleared.
	 */
	private String phone;
	private AboutUsDialog aboutUsDialog;
    
    /**
     * Parsed with Color.parseColor in the handler. The highlight colour marks an unbound phone row
     * that can be tapped; the disabled colour marks a row whose phone is already bound.
     */
    private final String HIGHLIGHT_COLOR = "#FC8114";
    private final String DISABLED_COLOR  = "#909090";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("weltatra_act_accountcenter_menu"));

        // Must run before initViews, because super.initViews calls getBackMode, which reads
        // backMessage.
        readIntentExtras();
        initViews();
    }
    
    @Override
    protected void initViews() {
    	super.initViews();
    	setTitleText(ActivityHelper.getStringResId("weltatra_title_accountenter") );

        // Must come before showNickname and requestUserInfo, since both the nickname call and the
        // handler write into the views bound here.
        bindViews();
        
        // The cached nickname shows at once; a successful profile response later replaces it with
        // a label prefix plus the login name.
        showNickname();
        setClickListeners(this, ActivityHelper.getIdResId("mNicknameUpdateView_weltatra_act_accountcenter_menu") );
        requestUserInfo();
    }

    /**
     * Only message code 128, which requestUserInfo sets, is handled. On success an empty mobile
     * leaves the row highlighted and tappable, while a bound mobile is masked, greyed and made not
     * clickable. On failure only clickability changes, so the text and enabled state from
     * bindViews stay.
     */
    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		@Override
		public void onMessage(Message msg) {
			if(128 == msg.what){
				UserProfile up = new UserProfile((JSONObject)msg.obj);
				if(up.isSuccess()){
					nicknameView.setText("用户名：" + up.getLoginName());
					if(GeneralUtil.isEmpty(up.getMobile())){
						safePhoneBindView.setText(ActivityHelper.getStringResId("weltatra_account_ensure_update") );
						safePhoneBindView.setTextColor(Color.parseColor(HIGHLIGHT_COLOR));
						safePhoneLayout.setClickable(true);
					}else{
						phone = up.getMobile();
						safePhoneBindView.setText(ActivityHelper.maskPhone(phone));
						safePhoneLayout.setClickable(false);
						safePhoneBindView.setTextColor(Color.parseColor(DISABLED_COLOR));
					}
				}else{
					safePhoneLayout.setClickable(false);
				}
				
			}
		}
	});
    
    /**
     * Builds fresh signed parameters on each call. The result JSON is passed to handler rather
     * than applied here, so all view updates happen in the handler's onMessage; onError does
     * nothing, so the last shown values remain.
     */
    private void requestUserInfo(){
		new GetRequestTask(ApiConfig.Urls.userInfoUrl, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
			@Override
			public void onResult(JSONObject rel) {
				Message m = handler.obtainMessage();
				m.what = 128;
				m.obj = rel;
				WeltatraGameAcountCenterActivity.this.handler.sendMessage(m);
			}

			@Override
			public void onError() {
				
			}
		});
	}
    
    private void showNickname() {
        nicknameView.setText(AccountManager.getInstance().getNickname());
    }
    
    /**
     * Passes the orientation and flag under the same keys the base class reads, so the child opens
     * in the same orientation and back mode.
     */
    private void openChangePassword() {
        Intent intent = new Intent(this, WeltatraGameChangePasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        bundle.putString("APPAAME_flag", flag);
		intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);//开启修改密码界面
    }

    /**
     * Uses request code 10 and also sends it as the BIND_PHONE extra.
     */
    private void openBindSafePhone() {
        Intent intent = new Intent(this, WeltatraGameBindSafePhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        bundle.putString("APPAAME_flag", flag);
        bundle.putInt("BIND_PHONE", 10);
		intent.putExtras(bundle);
        startActivityForResult(intent, 10);//开启绑定手机号界面
    }
    
    private void openPayRecord(){
    	SdkNavigator.openWebPage(this, 
    			getString(ActivityHelper.getStringResId("weltatra_text_payrecord")), 
    			ApiConfig.Urls.payListUrl, "", "");
    }
    
	/**
	 * Does nothing beyond super. Fresh profile data after a child screen closes comes from
	 * onRestart's request when this activity had been stopped.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		requestUserInfo();
	}

	/**
	 * Guests get the bind-phone row enabled with the prompt text; other accounts get it disabled.
	 * The handler later changes only clickability, and a disabled view delivers no clicks, so for
	 * non-guests this row never opens the bind screen.
	 */
	private void bindViews(){
    	nicknameView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_nickname"));
        changePasswordLayout = findView(RelativeLayout.class, ActivityHelper.getIdResId("weltatra_rel_change_password"));
        changePasswordView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_change_password"));
        safePhoneLayout = findView(RelativeLayout.class, ActivityHelper.getIdResId("weltatra_rel_safe_phone"));
        payRecordLayout = findView(RelativeLayout.class, ActivityHelper.getIdResId("weltatra_rel_payrecord"));
        logoutLayout = findView(RelativeLayout.class, ActivityHelper.getIdResId("weltatra_do_logout"));
        niuCoinRestView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_niu_coin_rest"));
        safePhoneBindView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_safe_phone_bind"));
        
        if(AccountManager.getInstance().isGuest()){
			safePhoneLayout.setEnabled(true);
			safePhoneBindView.setText(ActivityHelper.getStringResId("weltatra_account_ensure_update") );
		} else {
			safePhoneLayout.setEnabled(false);
		}
        
        // Every id here needs a matching branch in onClick; the niu-coin rest text view itself is
        // not wired.
        setClickListeners(this,
                ActivityHelper.getIdResId("weltatra_rel_change_password"), 
                ActivityHelper.getIdResId("weltatra_rel_safe_phone"),
                ActivityHelper.getIdResId("weltatra_rel_payrecord"),
                ActivityHelper.getIdResId("weltatra_btn_niu_coin_to_voucher"),
                ActivityHelper.getIdResId("weltatra_rel_niu_coin"),
                ActivityHelper.getIdResId("weltatra_rel_about_us"),
                ActivityHelper.getIdResId("weltatra_do_logout"));
	}
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // super handles the title-bar back and right buttons first; the branches below match the
        // clicked id against ids resolved by name on each click.
        super.onClick(v);
        int vID = v.getId();
        if (ActivityHelper.getIdResId("weltatra_rel_change_password") == vID) {
            openChangePassword();
        } else if (ActivityHelper.getIdResId("weltatra_rel_safe_phone") == vID) {
            openBindSafePhone();
        } else if(ActivityHelper.getIdResId("weltatra_rel_payrecord") == vID){
        	openPayRecord();
        } else if(ActivityHelper.getIdResId("weltatra_btn_niu_coin_to_voucher") == vID){
        	ActivityHelper.enterPaymentCenter(this);
        } else if (ActivityHelper.getIdResId("weltatra_do_logout") == vID) {
			// The listener is empty, so this screen takes no further action after logout.
			WeltatraGame.getInstance().logout(this, new OnProcessListener(){

				@Override
				public void finishProcess(int msgId, Bundle bundle) {
				}
				
			});
		} else if(ActivityHelper.getIdResId("weltatra_rel_niu_coin") == vID) {
			SdkNavigator.openWebPage(this, "牛币充值记录", ApiConfig.Urls.nnbRechargeListUrl, "", "");
		} else if(ActivityHelper.getIdResId("weltatra_rel_about_us") == vID) {
			showAboutUsDialog();
		}
    }
    
    private void showAboutUsDialog(){
    	// A new dialog is built on every call and kept in the field so its listener can dismiss
    	// it; only the close view's id dismisses it.
    	aboutUsDialog = new AboutUsDialog(this, new AboutUsDialog.AboutUsListener() {
			
			@Override
			public void onViewClicked(View view) {
				int vID = view.getId();
				if (ActivityHelper.getIdResId("weltatra_dialog_about_us_colse") == vID) {
		            aboutUsDialog.dismiss();
				}
			}
		});
    	aboutUsDialog.show();
    }

	@Override
	int getBackMode() {
    	// The floating-menu flags win first. For example, flag "flag_menu" with backMessage "1"
    	// still gives 11. Otherwise any of the three conditions gives 13, which handleBack turns
    	// into a broadcast on flag and a close. Everything else gives 12.
    	if("flag_menu".equals(flag)
    			|| "flag_manual_menu".equals(flag)) {//悬浮窗的模式
    		return 11;
    	}else if("1".equals(backMessage) || "flag_menu_account".equals(flag) || getPackageName().concat("_WELTATRA_ACTION_CLOSEACTIVITY_MENU").equals(flag)){
    		//区别于悬浮窗模式中，从父activity中启动的activity
    		return 13;
    	}else{
    		return 12;
    	}
	}

	@Override
	int getRightMode() {
		// The right title-bar button is always hidden here.
		return 22;
	}
	
	/**
	 * Reads the same key twice, first as a string extra and then from the extras bundle; the
	 * bundle value wins when present. A present but null value makes backMessage null, which
	 * getBackMode treats as not "1".
	 */
	private void readIntentExtras(){
    	Intent intent = getIntent();
    	if(GeneralUtil.isNotNull(intent)){
    		if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
    			backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
    		}
    		Bundle extra = intent.getExtras();
    		if(GeneralUtil.isNotNull(extra)){
    			if(GeneralUtil.isNotNull(extra)){
    				if(extra.containsKey("APPAAME_BACKSENDMESSAGE")){
    					backMessage = extra.getString("APPAAME_BACKSENDMESSAGE");
    				}
    			}
    		}
    	}
    }
    
    /**
     * Request code for the change-password screen; onActivityResult does not act on it.
     */
    private final int REQUEST_CODE = 1;
}
