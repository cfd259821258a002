/*
 * Forwards a broadcast to an OnProcessListener only when its action equals the action given at
 * construction. It passes on the result code from the "APPAAME_CODE" extra and the whole extras
 * bundle.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.listener.OnProcessListener;

/**
 * 将匹配动作的广播结果转发给监听器
 *
 */
public class WeltatraGameProcessReceiver extends BroadcastReceiver {
	private static final String TAG = WeltatraGameProcessReceiver.class.getSimpleName();
	String expectedAction;
	OnProcessListener processListener;
	
	public  WeltatraGameProcessReceiver(String expectedAction,OnProcessListener listener){
		this.expectedAction = expectedAction;
		this.processListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// A null action is skipped here, and a null expectedAction never matches because
		// equals(null) is false.
		if(null!=action && action.equals(expectedAction)){
			if(null!=processListener){
				processListener.finishProcess(intent.getIntExtra("APPAAME_CODE", WeltatraGameCode.BACKTOGAME) , intent.getExtras());
			}
		}
	}

}
