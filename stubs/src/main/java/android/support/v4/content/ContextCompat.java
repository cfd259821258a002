/*
 * Stand-in for the Android support library's ContextCompat (not served by any registry here):
 * only the method the SDK calls, handing on to the platform.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * No null-permission check, unlike the library.
 */
public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
