/*
 * Both methods write a single info line through LogUtil.log and do not read the context.
 * reportAdEvent adds the result's position and success flag after the code.
 */
package com.privera.assistant.util;

import android.content.Context;

import com.privera.assistant.ad.core.AdResult;

/**
 * Reports events. There is no analytics server, so each event goes to the log.
 */
public class ApiUtil {
    public static void reportEvent(Context context, String event) {
        LogUtil.log("ApiUtil", "event: " + event);
    }

    public static void reportAdEvent(Context context, String code, AdResult result) {
        LogUtil.log("ApiUtil", "ad event: " + code + " " + result.position + " success=" + result.success);
    }
}
