/*
 * Reads the sticky battery broadcast on demand by registering a null receiver, and caches the
 * level and temperature in static fields. CleanManager reads those fields right after calling
 * update.
 */
package com.privera.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery level in percent and the temperature in tenths of a degree, as the last sticky
 * battery intent gave them; -1 until one was read.
 */
public class PowerUtil {
    public static int level = -1;
    public static int temperature = -1;

    public static void update(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky intent, both fields keep their previous values, which are -1 if nothing
        // was ever read.
        if (battery == null) {
            return;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scaled to percent: level 150 with scale 200 gives 75.
        level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }
}
