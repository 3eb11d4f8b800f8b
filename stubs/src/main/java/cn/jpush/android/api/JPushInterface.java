// Stand-in for the JPush push SDK: there is no push service here, so nothing is registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    // No push registration exists, so the id is empty.
    public static String getRegistrationID(Context context) {
        return "";
    }
}
