/*
 * A static list of live activities. closeAll finishes every listed activity, and countActivities
 * counts the listed activities that are not finishing and whose simple name matches.
 */
package com.privera.assistant.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities; BaseActivity adds each on create and removes it on destroy.
 */
public class ActivityUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void closeAll() {
        // The loop walks a copy, so activities removing themselves in onDestroy do not change the
        // list being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Counts the open activities whose simple class name is in names.
     */
    public static int countActivities(List<String> names) {
        int count = 0;
        for (Activity activity : activities) {
            // Finishing activities stay in the list until onDestroy, so isFinishing filters them
            // out. Right after closeAll the count is therefore 0, even before those activities are
            // destroyed.
            if (!activity.isFinishing() && names.contains(activity.getClass().getSimpleName())) {
                count++;
            }
        }
        return count;
    }
}
