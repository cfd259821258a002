/*
 * Stand-in for the Android support library's ActivityCompat (not served by any registry here):
 * only the methods the SDK calls, handing on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Calls the platform directly, skipping the library's API-level fallback.
 */
public class ActivityCompat {

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
