package com.privera.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privera.assistant.NavBarView;
import com.privera.assistant.BaseActivity;
import com.privera.master.da.R;

/**
 * Lists the about entries. One listener dispatches on the clicked view's id; the ids are distinct,
 * so at most one branch acts.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    NavBarView navBar;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
        if (v.getId() == R.id.layout_privacy) {
            Intent intent = new Intent(this, ProtocolActivity.class);
            // ProtocolActivity gets "type" 0 from the privacy row and 1 from the service row
            // below.
            intent.putExtra("type", 0);
            startActivity(intent);
        }

        if (v.getId() == R.id.layout_service) {
            Intent intent = new Intent(this, ProtocolActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }

        if (v.getId() == R.id.layout_about) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        navBar = findViewById(R.id.nav_bar);
        navBar.setTitle("关于");

        // Each view registered here needs a matching branch in onClick, or the tap does nothing.
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        findViewById(R.id.layout_service).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
    }


}
