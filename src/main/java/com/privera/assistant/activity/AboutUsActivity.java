package com.privera.assistant.activity;

import android.os.Bundle;
import android.view.View;

import com.privera.assistant.NavBarView;
import com.privera.assistant.BaseActivity;
import com.privera.master.da.R;

/**
 * Shows activity_aboutus. The nav bar's back button is the only control wired here.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        NavBarView navBar = findViewById(R.id.nav_bar);
        navBar.setTitle("关于我们");

        // onClick handles only this id, so any further listener also needs a branch there.
        findViewById(R.id.action_back).setOnClickListener(this);
    }
}
