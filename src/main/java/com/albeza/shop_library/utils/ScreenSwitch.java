/*
 * Starts an activity of the given class with optional extras. It chooses startActivityForResult, a
 * plain start or a new-task start from the context type and the request code. finish only forwards
 * to the activity.
 */
package com.albeza.shop_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ScreenSwitch {

    /**
     * requestCode >= 0 starts for a result when ctx is an Activity; a negative code just starts.
     */
    public static void switchActivity(Context ctx, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (ctx instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) ctx).startActivityForResult(intent, requestCode);
            } else {
                // For example, a code of -1 starts the activity with no result expected.
                ctx.startActivity(intent);
            }
        } else {
            // A non-Activity context has no task of its own, and Android requires NEW_TASK to
            // start an activity from it; requestCode is ignored on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public static void finish(Activity activity) {
        activity.finish();
    }
}
