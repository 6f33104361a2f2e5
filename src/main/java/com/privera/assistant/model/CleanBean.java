/*
 * A per-type gate over the last clean time. Each instance wraps the "CLEAN_ACTION" prefs;
 * isCanClean compares the current time with the stored time, and setCleaned stores the current
 * time.
 */
package com.privera.assistant.model;

import android.content.Context;

import com.privera.assistant.util.CleanType;
import com.privera.assistant.util.SharedPrefs;

/**
 * Whether a clean type may run now: not within INTERVAL seconds of its last clean. The last clean
 * times are kept in seconds in the "CLEAN_ACTION" prefs, the junk one under "clean_time".
 */
public class CleanBean {
    /**
     * 600 seconds.
     */
    public static final long INTERVAL = 10 * 60;

    private final SharedPrefs prefs;
    private final int type;

    public CleanBean(Context context, int type) {
        this.prefs = new SharedPrefs(context, "CLEAN_ACTION");
        this.type = type;
    }

    private static String timeKey(int type) {
        // For example, type 5 uses the key "clean_time_5".
        return type == CleanType.JUNK ? "clean_time" : "clean_time_" + type;
    }

    public boolean isCanClean() {
        long last = prefs.getLong(timeKey(type), 0);
        // A missing time reads as 0, so a type that was never cleaned is allowed. For example,
        // last = 1000 and now = 1500 gives 500 < 600, which is false.
        return System.currentTimeMillis() / 1000 - last >= INTERVAL;
    }

    public void setCleaned() {
        prefs.putLong(timeKey(type), System.currentTimeMillis() / 1000);
    }
}
