/*
 * Handles a matching broadcast once. It unregisters itself from the stored context, then reports
 * the "APPAAME_CODE" extra (default WeltatraGameCode.BACKTOGAME) and the extras to the listener.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.listener.OnProcessListener;

/**
 * 
 *收到匹配的广播后自动注销自身
 *
 */
public class WeltatraGameProcessReceiverForAutoUnRegister extends BroadcastReceiver {
	private static final String TAG = WeltatraGameProcessReceiverForAutoUnRegister.class.getSimpleName();
	String expectedAction;
	OnProcessListener processListener;
	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(action.equals(expectedAction)){
			// Unregistering before the callback means a later broadcast with the same action no
			// longer reaches this receiver.
			this.context.unregisterReceiver(this);
			if(null!=processListener){
				processListener.finishProcess(intent.getIntExtra("APPAAME_CODE", WeltatraGameCode.BACKTOGAME) , intent.getExtras());
			}
		}
	}

}
