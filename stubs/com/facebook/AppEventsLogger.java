/* Stand-in for the Facebook SDK's app event logging, which is not rebuilt here: it logs nothing and contacts nothing. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
