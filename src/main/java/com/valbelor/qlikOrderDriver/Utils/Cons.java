/*
 * Holds shared constants and a keyboard helper. BASE_URL is read once, when Cons is first loaded,
 * so the base URL setting must be in place before then.
 */
package com.valbelor.qlikOrderDriver.Utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Cons {

    public static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    // The backend's root; the "qlikOrderDriver.baseUrl" setting points it at another server
    public static final String BASE_URL = System.getProperty("qlikOrderDriver.baseUrl", "http://localhost:8080/");

    /**
     * Hides the on-screen keyboard of the window that holds view. The context only supplies the
     * InputMethodManager, and flags 0 asks for no special hiding.
     */
    public static void hideSoftKeys(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
