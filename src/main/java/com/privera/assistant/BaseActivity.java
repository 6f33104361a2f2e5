/*
 * Subclasses are listed in ActivityUtil from onCreate until onDestroy, and closeAll and
 * countActivities read that list, so a subclass overriding either method must call super.
 */
package com.privera.assistant;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.privera.assistant.util.ActivityUtil;

/**
 * Base of every activity: registers each live activity with ActivityUtil.
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.remove(this);
        super.onDestroy();
    }
}
