/*
 * The single entry that starts AdManager with the application context. MainActivity calls it when
 * the stored agreement flag is set.
 */
package com.privera.assistant.util;

import android.content.Context;

import com.privera.assistant.ad.core.AdManager;

/**
 * Starts what must wait for the user's consent to the agreement.
 */
public class AgreementUtil {
    public static void init(Context context) {
        AdManager.getInstance().init(context.getApplicationContext());
    }
}
