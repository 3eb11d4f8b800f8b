/*
 * Holds one lazily created, process-wide list of the activities that register and unregister
 * themselves. Duplicates are refused, and only the two methods here change the list.
 */
package com.albeza.shop_library.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities that register themselves.
 */
public class ExitUtils {
    private static ExitUtils instance;
    private final List<Activity> activities = new LinkedList<>();

    private ExitUtils() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized ExitUtils getInstance() {
        if (instance == null) {
            instance = new ExitUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so adding the same activity again still leaves a single
        // entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
