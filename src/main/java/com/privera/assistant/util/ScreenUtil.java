package com.privera.assistant.util;

import android.content.Context;

public class ScreenUtil {
    public static int px2dp(Context context, int px) {
        // Rounds half up: 100 px at density 1.5 is 66.7 dp, which becomes 67.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
