/*
 * Hides the soft keyboard for whichever view currently has focus in the activity; if nothing has
 * focus, or the input method manager reports no active input, the call does nothing.
 */
package com.weltatra.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard (Activity activity) {
        if(activity.getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
