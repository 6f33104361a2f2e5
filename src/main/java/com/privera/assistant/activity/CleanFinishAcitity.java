/*
 * Reads the clean type, the notification source and the "isClean" flag from the intent, and shows
 * the type's name as the title and in the result text. It then reports a finish event, stores the
 * type under "scanType" and raises CleanManager.pendingRefresh.
 */
package com.privera.assistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privera.assistant.BaseActivity;
import com.privera.assistant.NavBarView;
import com.privera.assistant.util.ApiUtil;
import com.privera.assistant.util.CleanManager;
import com.privera.assistant.util.CleanType;
import com.privera.assistant.util.SharedPrefs;
import com.privera.master.da.R;

/**
 * Shows the result of a clean and records it, so the home page refreshes that type on its return.
 * "isClean" means the type needed no clean now.
 */
public class CleanFinishAcitity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_finish);
        // The type indexes the clean_type_names array, so it must lie inside that array. A missing
        // extra falls back to JUNK, which is 0.
        int type = getIntent().getIntExtra("type", CleanType.JUNK);
        // -1 means the page was not opened from a notification. Any other value adds the notify
        // prefix to the event name.
        int notifyType = getIntent().getIntExtra("notify_type", -1);
        boolean isClean = getIntent().getBooleanExtra("isClean", false);

        String name = getResources().getStringArray(R.array.clean_type_names)[type];
        NavBarView navBar = findViewById(R.id.nav_bar);
        navBar.setTitle(name);
        TextView resultText = findViewById(R.id.txt_finish);
        resultText.setText(getString(isClean ? R.string.finish_clean : R.string.finish_done, name));
        findViewById(R.id.action_back).setOnClickListener(this);

        // For type 5 opened from a notification, this reports "notify_clean5_finish_show".
        ApiUtil.reportEvent(this, CleanType.getEventName(type, true, notifyType != -1, false));
        // Both writes repeat each time onCreate runs, including when the page is recreated.
        new SharedPrefs(this, "CLEAN_ACTION").putInt("scanType", type);
        CleanManager.pendingRefresh = true;
    }
}
