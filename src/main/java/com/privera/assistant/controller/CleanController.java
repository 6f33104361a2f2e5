/*
 * Holds an activity and a callback. startDeepClean checks the deep clean's last time through
 * CleanBean and hands the answer to the callback, and showNoNeedTip shows a short toast.
 */
package com.privera.assistant.controller;

import android.app.Activity;
import android.widget.Toast;

import com.privera.assistant.model.CleanBean;
import com.privera.assistant.util.CleanType;
import com.privera.master.da.R;

/**
 * Decides the deep clean: action 11 runs it, action 10 shows that it is not needed now.
 */
public class CleanController {
    private final Activity activity;
    private final ActionCallback callback;

    public CleanController(Activity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startDeepClean() {
        boolean canClean = new CleanBean(activity, CleanType.DEEP_CLEAN).isCanClean();
        // 11 means the last deep clean is at least CleanBean.INTERVAL seconds old or never
        // happened. 10 means it is more recent.
        callback.onActionResult(CleanType.DEEP_CLEAN, canClean ? 11 : 10);
    }

    public void showNoNeedTip() {
        Toast.makeText(activity, R.string.deep_clean_no_need, Toast.LENGTH_SHORT).show();
    }
}
