/*
 * Shows the order a game follows with the SDK. onCreate passes an app id, key and context to
 * WeltatraGame.init, with the activity itself as the listener, and every result then arrives in
 * finishProcess. Login is started only after the INITCOMPLETE code arrives, and the user id is
 * read only after LOGINSUCCESS, so each step waits on the one before.
 */
package com.weltatra.example;

import android.app.Activity;
import android.os.Bundle;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.listener.OnProcessListener;

/**
 * An example game: it initialises the SDK, logs in once init completes, and prints every code and
 * bundle its listener receives.
 */
public class ExampleGameActivity extends Activity implements OnProcessListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeltatraGameInfo info = new WeltatraGameInfo();
		info.setCtx(this);
		info.setAppId(1001);
		info.setAppKey("0123456789abcdef");
		WeltatraGame.getInstance().init(info, this);
	}

	@Override
	public void finishProcess(int resultCode, Bundle data) {
		System.out.println("game listener: code " + resultCode + " " + describe(data));
		if (WeltatraGameCode.INITCOMPLETE == resultCode) {
			System.out.println("game: INITCOMPLETE, logging in");
			WeltatraGame.getInstance().login(this, this);
		} else if (WeltatraGameCode.LOGINSUCCESS == resultCode) {
			System.out.println("game: LOGINSUCCESS, user " + WeltatraGame.getInstance().getUserInfo().getUserId());
		}
	}

	/**
	 * Builds text such as "{ a=1 b=x }" from the bundle's keys; a null or empty bundle gives "{
	 * }".
	 */
	private static String describe(Bundle data) {
		StringBuilder sb = new StringBuilder("{");
		if (null != data) {
			for (String key : data.keySet()) {
				sb.append(' ').append(key).append('=').append(data.get(key));
			}
		}
		return sb.append(" }").toString();
	}
}
