package com.privera.assistant.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.privera.assistant.BaseActivity;
import com.privera.assistant.ad.AdListener;
import com.privera.assistant.ad.core.AdManager;
import com.privera.assistant.ad.core.AdPosition;
import com.privera.assistant.ad.core.AdResult;
import com.privera.assistant.util.ApiUtil;
import com.privera.assistant.util.CleanType;
import com.privera.assistant.util.LogUtil;
import com.privera.assistant.util.CleanManager;
import com.privera.assistant.util.SizeFormatter;
import com.privera.master.da.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a cleaning animation for the type from the "type" extra and loads an ad meanwhile, except
 * for DEEP. Then it moves to CleanFinishAcitity. Four routes lead there: finishTimer, bottomTimer,
 * ad close and DEEP animation end. All four pass "type" and "notify_type" and call finish(), so a
 * new extra must go into every one.
 */
public class CleanActivity extends BaseActivity {

    /**
     * Static with a weak reference so a queued message does not keep a finished activity alive. A
     * message arriving after the activity is collected is dropped.
     */
    public static class StepHandler extends Handler {
        WeakReference<CleanActivity> activityRef;

        public StepHandler(CleanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 102 is posted when the account steps finish, or when the main animation ends for
            // types other than DEEP and DATA. It starts the wait for the ad.
            if (msg.what == 102) {
                activity.finishTimer.start();
            }
        }
    }

    int type = 0;
    long dataSize = 0;
    int notifyType = -1;
    TextView sizeText;
    LottieAnimationView lottieView;
    ImageView bgImage;
    /**
     * Static, so it outlives the instance and holds the type of the most recently created
     * CleanActivity.
     */
    public static int currentType = -1;
    /**
     * Set only by the ad listener's onLoaded. The timers poll it to choose between showing the ad
     * and going straight to the finish screen. It stays false for DEEP, which loads no ad.
     */
    boolean adLoaded = false;

    ImageView step1Icon;
    ImageView step1PendingIcon;
    TextView step1Text;
    View line1;
    ImageView step2Icon;
    ImageView step2PendingIcon;
    TextView step2Text;
    View line2;
    ImageView step3Icon;
    ImageView step3PendingIcon;
    TextView step3Text;
    View line3;
    ImageView step4Icon;
    ImageView step4PendingIcon;
    TextView step4Text;

    int elapsedSeconds = 0;
    StepHandler handler;

    /**
     * Waits up to four seconds for the ad. CountDownTimer fires its first tick right after
     * start(), so an ad already loaded is shown at once.
     */
    CountDownTimer finishTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // cancel() suppresses onFinish, so once the ad is shown, navigation is left to the
            // listener's onClosed.
            if (adLoaded) {
                finishTimer.cancel();
                AdManager.getInstance().showAd(CleanActivity.this);
            }
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(CleanActivity.this, CleanFinishAcitity.class);
            intent.putExtra("type", type);
            intent.putExtra("notify_type", notifyType);
            startActivity(intent);

            finish();
        }
    };

    int ticks = 0;
    /**
     * Used only for DATA, whose animation end posts no 102. Gives the ad up to eight seconds to
     * load.
     */
    CountDownTimer bottomTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            ticks += 1;
            // The first tick fires at start, so ticks > 3 first holds on the fourth tick, about
            // three seconds in. This lets the size counter run before the ad covers it.
            if (adLoaded && ticks > 3) {
                bottomTimer.cancel();
                AdManager.getInstance().showAd(CleanActivity.this);
            }
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(CleanActivity.this, CleanFinishAcitity.class);
            intent.putExtra("type", type);
            intent.putExtra("notify_type", notifyType);
            startActivity(intent);

            finish();
        }
    };

    /**
     * Drives the four account steps. Each tick advances elapsedSeconds by one and redraws them.
     */
    CountDownTimer stepTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            elapsedSeconds++;
            updateStepViews();
        }

        @Override
        public void onFinish() {
            // Same message as the animation-end path, so the account flow reaches the same
            // four-second ad wait.
            Message message = Message.obtain();
            message.what = 102;
            handler.sendMessage(message);
        }
    };

    /**
     * Maps elapsedSeconds to a stage. Values 2 to 4 mark steps 1 to 3 finished in turn, with the
     * next step scanning; 5 marks all four finished. Any other value, including 0 and 1, shows
     * step 1 scanning and the rest waiting. Each branch sets all four steps, so the result never
     * depends on the previous call. The step views are bound only for ACCOUNT, so this must not
     * run for other types.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateStepViews() {
        LogUtil.log("changeAccountStep", elapsedSeconds + " s");
        if (elapsedSeconds == 2) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step1PendingIcon.setVisibility(View.INVISIBLE);
            step1Text.setText("安全");
            step1Text.setTextColor(Color.parseColor("#36C427"));
            line1.setBackground(getDrawable(R.drawable.line_vertical2));

            step2Icon.setVisibility(View.VISIBLE);
            step2PendingIcon.setVisibility(View.INVISIBLE);
            step2Text.setText("扫描中…");
            step2Text.setTextColor(Color.parseColor("#333333"));
            line2.setBackground(getDrawable(R.drawable.line_vertical1));

            step3Icon.setVisibility(View.INVISIBLE);
            step3PendingIcon.setVisibility(View.VISIBLE);
            step3Text.setText("等待中…");
            step3Text.setTextColor(Color.parseColor("#999999"));
            line3.setBackground(getDrawable(R.drawable.line_vertical1));

            step4Icon.setVisibility(View.INVISIBLE);
            step4PendingIcon.setVisibility(View.VISIBLE);
            step4Text.setText("等待中…");
            step4Text.setTextColor(Color.parseColor("#999999"));
        } else if (elapsedSeconds == 3) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step1PendingIcon.setVisibility(View.INVISIBLE);
            step1Text.setText("安全");
            step1Text.setTextColor(Color.parseColor("#36C427"));
            line1.setBackground(getDrawable(R.drawable.line_vertical2));

            step2Icon.setVisibility(View.VISIBLE);
            step2Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step2PendingIcon.setVisibility(View.INVISIBLE);
            step2Text.setText("安全");
            step2Text.setTextColor(Color.parseColor("#36C427"));
            line2.setBackground(getDrawable(R.drawable.line_vertical2));

            step3Icon.setVisibility(View.VISIBLE);
            step3PendingIcon.setVisibility(View.INVISIBLE);
            step3Text.setText("扫描中…");
            step3Text.setTextColor(Color.parseColor("#333333"));
            line3.setBackground(getDrawable(R.drawable.line_vertical1));

            step4Icon.setVisibility(View.INVISIBLE);
            step4PendingIcon.setVisibility(View.VISIBLE);
            step4Text.setText("等待中…");
            step4Text.setTextColor(Color.parseColor("#999999"));
        } else if (elapsedSeconds == 4) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step1PendingIcon.setVisibility(View.INVISIBLE);
            step1Text.setText("安全");
            step1Text.setTextColor(Color.parseColor("#36C427"));
            line1.setBackground(getDrawable(R.drawable.line_vertical2));

            step2Icon.setVisibility(View.VISIBLE);
            step2Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step2PendingIcon.setVisibility(View.INVISIBLE);
            step2Text.setText("安全");
            step2Text.setTextColor(Color.parseColor("#36C427"));
            line2.setBackground(getDrawable(R.drawable.line_vertical2));

            step3Icon.setVisibility(View.VISIBLE);
            step3Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step3PendingIcon.setVisibility(View.INVISIBLE);
            step3Text.setText("安全");
            step3Text.setTextColor(Color.parseColor("#36C427"));
            line3.setBackground(getDrawable(R.drawable.line_vertical2));

            step4Icon.setVisibility(View.VISIBLE);
            step4Icon.setBackground(getDrawable(R.drawable.clean_account_step));
            step4PendingIcon.setVisibility(View.INVISIBLE);
            step4Text.setText("扫描中…");
            step4Text.setTextColor(Color.parseColor("#333333"));
        }
        else if (elapsedSeconds == 5) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step1PendingIcon.setVisibility(View.INVISIBLE);
            step1Text.setText("安全");
            step1Text.setTextColor(Color.parseColor("#36C427"));
            line1.setBackground(getDrawable(R.drawable.line_vertical2));

            step2Icon.setVisibility(View.VISIBLE);
            step2Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step2PendingIcon.setVisibility(View.INVISIBLE);
            step2Text.setText("安全");
            step2Text.setTextColor(Color.parseColor("#36C427"));
            line2.setBackground(getDrawable(R.drawable.line_vertical2));

            step3Icon.setVisibility(View.VISIBLE);
            step3Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step3PendingIcon.setVisibility(View.INVISIBLE);
            step3Text.setText("安全");
            step3Text.setTextColor(Color.parseColor("#36C427"));
            line3.setBackground(getDrawable(R.drawable.line_vertical2));

            step4Icon.setVisibility(View.VISIBLE);
            step4Icon.setBackground(getDrawable(R.drawable.clean_account_step_ok));
            step4PendingIcon.setVisibility(View.INVISIBLE);
            step4Text.setText("安全");
            step4Text.setTextColor(Color.parseColor("#36C427"));
        } else {
            step1Icon.setVisibility(View.VISIBLE);
            step1Icon.setBackground(getDrawable(R.drawable.clean_account_step));
            step1PendingIcon.setVisibility(View.INVISIBLE);
            step1Text.setText("扫描中…");
            step1Text.setTextColor(Color.parseColor("#333333"));
            line1.setBackground(getDrawable(R.drawable.line_vertical1));

            step2Icon.setVisibility(View.INVISIBLE);
            step2PendingIcon.setVisibility(View.VISIBLE);
            step2Text.setText("等待中…");
            step2Text.setTextColor(Color.parseColor("#999999"));
            line2.setBackground(getDrawable(R.drawable.line_vertical1));

            step3Icon.setVisibility(View.INVISIBLE);
            step3PendingIcon.setVisibility(View.VISIBLE);
            step3Text.setText("等待中…");
            step3Text.setTextColor(Color.parseColor("#999999"));
            line3.setBackground(getDrawable(R.drawable.line_vertical1));

            step4Icon.setVisibility(View.INVISIBLE);
            step4PendingIcon.setVisibility(View.VISIBLE);
            step4Text.setText("等待中…");
            step4Text.setTextColor(Color.parseColor("#999999"));
        }
    }

    float sizeStep = 0f;

    /**
     * Replaces the "datasize" extra read in onCreate with CleanManager's junk size, because
     * initViews runs after that read.
     */
    private void startSizeCounter() {
        dataSize = CleanManager.getInstance(getApplicationContext()).getJunkSize();
        // Bytes added per 100 ms tick, so the count reaches the total after 80 ticks over 8000 ms.
        // For 8,000,000 bytes the step is 100,000, and tick 40 shows 4,000,000.
        sizeStep = dataSize / 8000f * 100f;
        sizeTimer.start();
    }

    int tick = 0;
    long currentSize = 0;
    /**
     * tick is never reset, so this timer relies on being started only once per activity.
     */
    CountDownTimer sizeTimer = new CountDownTimer(8000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            tick++;

            // Derived from the tick count rather than summed, so float rounding in the step does
            // not build up across ticks.
            currentSize = (long) (sizeStep * tick);
            String sizeStr = SizeFormatter.format(currentSize);
            sizeText.setText(sizeStr);
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Returns the Lottie JSON asset followed by its image folder; onCreate reads index 0 and then
     * 1. Types without an entry, such as ACCOUNT, get an empty list. Names must match the asset
     * names exactly as spelled.
     */
    private List<String> getAnimationFiles() {
        List<String> result = new ArrayList<>();

        if (type == CleanType.DATA) {
            result.add("clean_data.json");
            result.add("clean_data");
        }
        if (type == CleanType.BOOST || type == CleanType.SPEEDUP) {
            result.add("clean_speedup.json");
            result.add("clean_speedup");
        }
        if (type == CleanType.CPU || type == CleanType.COOLING) {
            result.add("clean_cpu.json");
            result.add("clean_cpu");
        }
        if (type == CleanType.BATTERY || type == CleanType.POWER_SAVING) {
            result.add("clean_battary.json");
            result.add("clean_battary");
        }
        if (type == CleanType.WECHAT) {
            result.add("clean_wechat.json");
            result.add("clean_wechat");
        }
        if (type == CleanType.WIFI) {
            result.add("clean_wifi.json");
            result.add("clean_wifi");
        }
        if (type == CleanType.VIRUS) {
            result.add("clean_virus.json");
            result.add("clean_virus");
        }
        if (type == CleanType.DEEP) {
            result.add("clean_deep.json");
            result.add("clean_deep");
        }
        if (type == CleanType.SHORT_VIDEO) {
            result.add("clean_shortvideo.json");
            result.add("clean_shortvideo");
        }
        if (type == CleanType.IMAGE) {
            result.add("clean_image.json");
            result.add("clean_image");
        }
        if (type == CleanType.QQ) {
            result.add("clean_qq.json");
            result.add("clean_qq");
        }

        return result;
    }

    /**
     * True only for BOOST, CPU and POWER_SAVING. The result is passed to loadAd.
     */
    private boolean isScanType() {
        if (type == CleanType.BOOST || type == CleanType.CPU || type == CleanType.POWER_SAVING) {
            return true;
        }

        return false;
    }

    /**
     * Must run after type is read from the intent, since every view choice below depends on it.
     * The account layout starts hidden and is shown only for ACCOUNT.
     */
    private void initViews() {
        sizeText = findViewById(R.id.txt_data_size);
        lottieView = findViewById(R.id.animationView);
        RelativeLayout accountLayout = findViewById(R.id.layout_account);
        accountLayout.setVisibility(View.GONE);


        bgImage = findViewById(R.id.img_clean_bg);
        // Types matched by none of these branches keep the background from the layout.
        if (type == CleanType.DATA || type == CleanType.SPEEDUP || type == CleanType.BOOST
                || type == CleanType.WIFI || type == CleanType.DEEP || type == CleanType.SHORT_VIDEO
                || type == CleanType.IMAGE || type == CleanType.QQ) {
            bgImage.setBackgroundResource(R.drawable.clean_data_bg);
            // Only DATA shows the running size, reset to "0B" before the counter starts.
            if (type == CleanType.DATA) {
                LinearLayout dataSizeLayout = findViewById(R.id.layout_data_size);
                dataSizeLayout.setVisibility(View.VISIBLE);
                sizeText.setText("0B");
                startSizeCounter();
            }
        }
        if (type == CleanType.CPU || type == CleanType.COOLING) {
            bgImage.setBackgroundResource(R.drawable.clean_cpu_bg);
        }
        if (type == CleanType.BATTERY || type == CleanType.POWER_SAVING) {
            bgImage.setBackgroundResource(R.drawable.clean_battary_bg);
        }
        if (type == CleanType.WECHAT) {
            bgImage.setBackgroundResource(R.drawable.clean_wechat_bg);
        }
        if (type == CleanType.VIRUS) {
            bgImage.setBackgroundResource(R.drawable.clean_virus_bg);
        }
        // The step views are bound only here, so updateStepViews and stepTimer are valid only for
        // ACCOUNT. The main background and animation are hidden in favour of the account layout.
        if (type == CleanType.ACCOUNT) {
            step1Icon = findViewById(R.id.img_account_step1);
            step1PendingIcon = findViewById(R.id.img_account_notstep1);
            step1Text = findViewById(R.id.txt_account_step1);
            line1 = findViewById(R.id.line_account_step1);

            step2Icon = findViewById(R.id.img_account_step2);
            step2PendingIcon = findViewById(R.id.img_account_notstep2);
            step2Text = findViewById(R.id.txt_account_step2);
            line2 = findViewById(R.id.line_account_step2);

            step3Icon = findViewById(R.id.img_account_step3);
            step3PendingIcon = findViewById(R.id.img_account_notstep3);
            step3Text = findViewById(R.id.txt_account_step3);
            line3 = findViewById(R.id.line_account_step3);

            step4Icon = findViewById(R.id.img_account_step4);
            step4PendingIcon = findViewById(R.id.img_account_notstep4);
            step4Text = findViewById(R.id.txt_account_step4);

            bgImage.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            LottieAnimationView accountLottieView = findViewById(R.id.animationAccountView);
            accountLottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // stepTimer starts with the account animation rather than in onCreate, so the
                    // steps keep pace with it.
                    stepTimer.start();
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // Runs with elapsedSeconds still 0 and draws the initial state before the timer
            // starts.
            updateStepViews();
            accountLottieView.playAnimation();
        }

    }


    /**
     * With every back event swallowed, the screen leaves only through the timers, the ad close or
     * the DEEP animation end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The back key is swallowed while cleaning runs
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);

        // Created before anything can post message 102.
        handler = new StepHandler(this);
        type = getIntent().getIntExtra("type", 0);
        // Overwritten for DATA by startSizeCounter.
        dataSize = getIntent().getLongExtra("datasize", 0);
        // Defaults to -1 when absent and is forwarded unchanged to the finish screen.
        notifyType = getIntent().getIntExtra("notify_type", -1);
        currentType = type;

        initViews();

        // DEEP loads no ad; its animation end goes straight to the finish screen.
        if (type != CleanType.DEEP) {
            AdManager.getInstance().loadAd(this, isScanType(),
                    AdPosition.forCleanType(type), new AdListener() {
                        @Override
                        public void onEvent(int forceShow, int force, String code, AdResult result) {
                            ApiUtil.reportAdEvent(getApplicationContext(), code,  result);

                            // For DATA, the size counter stops once an ad event code contains
                            // "show".
                            if (type == CleanType.DATA) {
                                if (code.contains("show")) {
                                    sizeTimer.cancel();
                                    lottieView.pauseAnimation();
                                }
                            }
                        }

                        @Override
                        public void onClosed(int forceShow, String code) {
                            Intent intent = new Intent(CleanActivity.this, CleanFinishAcitity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("notify_type", notifyType);
                            startActivity(intent);

                            finish();
                        }

                        @Override
                        public void onLoaded(int forceShow) {
                            // Once set, the running timer shows the ad on its next tick.
                            adLoaded = true;
                        }
                    });
        }

        ApiUtil.reportEvent(this, CleanType.getEventName(type, false, false, false));
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (type == CleanType.DEEP) {
                    Intent intent = new Intent(CleanActivity.this, CleanFinishAcitity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("notify_type", notifyType);
                    startActivity(intent);
                    finish();
                } else {
                    // DATA completion is driven by bottomTimer instead of message 102.
                    if (type == CleanType.DATA) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = 102;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Fewer than two entries means this type has no animation, so nothing is set.
        List<String> animationFiles = getAnimationFiles();
        if (animationFiles.size() > 1) {
            lottieView.setAnimation(animationFiles.get(0));
            lottieView.setImageAssetsFolder(animationFiles.get(1));
            lottieView.playAnimation();
        }
        if (type == CleanType.DATA) {
            bottomTimer.start();
        }
    }

    /**
     * Stops the timers and the pending step message, so a destroyed page neither updates its views
     * nor opens the finish screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishTimer.cancel();
        bottomTimer.cancel();
        stepTimer.cancel();
        sizeTimer.cancel();
        handler.removeMessages(102);
    }
}
