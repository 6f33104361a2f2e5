/*
 * Shows one of two agreement texts under a matching title, chosen by the "type" intent extra, and
 * closes when the back control is tapped.
 */
package com.privera.assistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privera.assistant.BaseActivity;
import com.privera.assistant.NavBarView;
import com.privera.master.da.R;

/**
 * "type" 0 shows the privacy policy, 1 the service agreement.
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // Any value other than 0 picks the service agreement. A missing extra defaults to 0, which
        // is the privacy policy.
        boolean privacy = getIntent().getIntExtra("type", 0) == 0;
        NavBarView navBar = findViewById(R.id.nav_bar);
        navBar.setTitle(getString(privacy ? R.string.privacy_title : R.string.service_title));
        TextView text = findViewById(R.id.txt_protocol);
        // setText with a resource id loads that string resource directly.
        text.setText(privacy ? R.string.privacy_text : R.string.service_text);
        findViewById(R.id.action_back).setOnClickListener(this);
    }
}
