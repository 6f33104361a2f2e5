package com.privera.assistant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.privera.assistant.BaseActivity;
import com.privera.assistant.ad.AdListener;
import com.privera.assistant.ad.core.AdManager;
import com.privera.assistant.ad.core.AdPosition;
import com.privera.assistant.ad.core.AdResult;
import com.privera.assistant.util.ActivityUtil;
import com.privera.assistant.util.ApiUtil;
import com.privera.master.da.R;

/**
 * Plays a gift animation. A tap on it or on the root view loads and shows an ad at DESKTOP_GIFT,
 * and closing the ad calls ActivityUtil.closeAll.
 */
public class DesktopGiftActivity extends BaseActivity implements View.OnClickListener {
    public static boolean giftShown = false;
    LottieAnimationView giftAnimation;

    /**
     * Delays loadGift by about 100 ms after a tap. Only onFinish does work.
     */
    CountDownTimer delayTimer = new CountDownTimer(100, 50) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            loadGift();
        }
    };

    private void loadGift() {
        AdManager.getInstance().loadAndShow(this, AdPosition.DESKTOP_GIFT, new AdListener() {
            @Override
            public void onEvent(int forceShow, int force, String code, AdResult result) {
                ApiUtil.reportAdEvent(getApplicationContext(), code, result);
            }

            @Override
            public void onClosed(int forceShow, String code) {
                ActivityUtil.closeAll();
            }

            @Override
            public void onLoaded(int forceShow) {

            }
        });
    }

    /**
     * Back is swallowed, so the ad close path is the only exit wired here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.animationView || view.getId() == R.id.root) {
            // A restart replaces the pending delay, so taps within it load the ad only once.
            delayTimer.cancel();
            delayTimer.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_desktop_gift);
        // The root view and the animation share this listener, so a tap anywhere on screen starts
        // the delay.
        findViewById(R.id.root).setOnClickListener(this);
        giftAnimation = findViewById(R.id.animationView);
        giftAnimation.setOnClickListener(this);
        giftAnimation.setAnimation("desktop_gift.json");
        giftAnimation.setImageAssetsFolder("desktop_gift");
        giftAnimation.playAnimation();
    }
}
