/*
 * Stand-in for the ad service, which is not rebuilt here: no ad network is asked. It loads at once
 * once init has run (the user accepted the agreement) and fails before; a shown ad is a plain
 * full-screen "广告" dialog with a close button.
 */
package com.privera.assistant.ad.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privera.assistant.ad.AdListener;

public class AdManager {
    private static AdManager instance;
    private boolean initialised = false;
    private boolean loaded = false;
    private AdPosition position;
    private AdListener listener;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        initialised = true;
    }

    /**
     * Reports "<position>_load" and then onLoaded, or "<position>_load_fail" before init.
     */
    public void loadAd(Activity activity, boolean scanType, AdPosition position, AdListener listener) {
        this.position = position;
        this.listener = listener;
        loaded = initialised;
        listener.onEvent(0, 0, position.code + (loaded ? "_load" : "_load_fail"), new AdResult(position.code, loaded));
        if (loaded) {
            listener.onLoaded(0);
        }
    }

    /**
     * Shows the loaded ad and reports "<position>_show"; its close button reports onClosed.
     */
    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener shownListener = listener;
        final String code = position.code;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView label = new TextView(activity);
        label.setText("广告");
        label.setTextSize(32);
        content.addView(label);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shownListener.onClosed(0, code + "_close");
            }
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.show();
        shownListener.onEvent(0, 0, code + "_show", new AdResult(code, true));
    }

    public void loadAndShow(Activity activity, AdPosition position, AdListener listener) {
        loadAd(activity, false, position, listener);
        showAd(activity);
    }
}
