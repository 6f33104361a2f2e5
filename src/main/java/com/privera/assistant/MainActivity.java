/*
 * Sets the main layout and starts the consent-gated services when consent is stored. It then
 * attaches the home fragment and opens the about page when the about text is tapped.
 */
package com.privera.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privera.assistant.activity.AboutActivity;
import com.privera.assistant.activity.DesktopGiftActivity;
import com.privera.assistant.home.MainFragment;
import com.privera.assistant.util.AgreementUtil;
import com.privera.assistant.util.SharedPrefs;
import com.privera.master.da.R;

/**
 * The launcher: hosts the home page and an entry to the about page.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag is only read here and defaults to false, so without stored consent
        // AgreementUtil.init is skipped and the ad manager is not started on this launch.
        if (new SharedPrefs(this, "Permission").getBoolean("agree", false)) {
            AgreementUtil.init(this);
        }
        // The permission reminder asks through MainFragment.getInstance(), so the attached
        // fragment is the instance.
        MainFragment fragment = new MainFragment();
        MainFragment.setInstance(fragment);
        // commitNow attaches the fragment synchronously, so it is in the container before onCreate
        // returns and before the about listener below is set.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();

        findViewById(R.id.txt_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
    }

    public void showGiftPage() {
        startActivity(new Intent(this, DesktopGiftActivity.class));
    }
}
