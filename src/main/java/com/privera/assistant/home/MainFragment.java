/*
 * Runs the home screen: it binds the views, puts first use behind an agreement dialog and a
 * storage-permission check, then starts a junk scan once the layout is measured and shows scan and
 * clean results on a wave gauge, item rows and progress bars. Results flow from CleanManager
 * through cleanListener into view updates; clicks, ActionCallback results and onResume flow back
 * out through gotoCleanAction into CleanActivity or CleanFinishAcitity, and later into
 * refreshItemState. MessageHandler moves work onto the main thread: message 100 starts the first
 * scan after layout, and message 104 redraws the size text while a background thread counts it up.
 * The static CleanManager.pendingRefresh flag and the viewCreated field together decide whether a
 * resume or a queued message refreshes, restores or scans. The clean button's label doubles as its
 * state, so clicks branch on the text that the scan and refresh paths set.
 */
package com.privera.assistant.home;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.privera.assistant.MainActivity;
import com.privera.assistant.activity.CleanActivity;
import com.privera.assistant.activity.CleanFinishAcitity;
import com.privera.assistant.activity.ProtocolActivity;
import com.privera.assistant.controller.ActionCallback;
import com.privera.assistant.controller.CleanController;
import com.privera.assistant.controller.ScanController;
import com.privera.assistant.model.CleanBean;
import com.privera.assistant.util.ActivityUtil;
import com.privera.assistant.util.AgreementUtil;
import com.privera.assistant.util.ApiUtil;
import com.privera.assistant.util.CleanManager;
import com.privera.assistant.util.CleanType;
import com.privera.assistant.util.DialogUtil;
import com.privera.assistant.util.LogUtil;
import com.privera.assistant.util.PermissionHelper;
import com.privera.assistant.util.PowerUtil;
import com.privera.assistant.util.ScreenUtil;
import com.privera.assistant.util.SharedPrefs;
import com.privera.assistant.util.SizeFormatter;
import com.privera.assistant.view.WaveProgressView;
import com.privera.master.da.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that is also the click listener for every home button and the ActionCallback for both
 * of its controllers, so user taps and controller results both end up in methods of this class.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ActionCallback{
    /**
     * Set to true each time this fragment starts a clean flow, a deep clean or the gift page.
     */
    public static boolean forceRefresh = true;
    LottieAnimationView scanAnimation;
    ImageView permissionImage;
    RelativeLayout wifiButton;
    RelativeLayout virusButton;
    RelativeLayout accountButton;
    RelativeLayout deepCleanButton;
    RelativeLayout shortVideoButton;
    RelativeLayout imageCleanButton;
    LottieAnimationView giftAnimation;
    View cleanButtonLayout;
    View speedUpButton;
    TextView speedUpStateText;
    View coolingButton;
    TextView coolingStateText;
    View batteryButton;
    TextView batteryStateText;
    View wechatCleanButton;
    TextView wechatCleanStateText;
    View memoryButton;
    LinearLayout memoryProgress;
    TextView memoryStateText;
    View storageButton;
    View temperatureButton;
    LinearLayout temperatureProgress;
    TextView temperatureStateText;
    View standbyTimeButton;
    LinearLayout standbyTimeProgress;
    TextView standbyTimeStateText;
    TextView memoryButtonText;
    TextView temperatureButtonText;
    TextView standbyTimeText;
    TextView cleanButtonText;
    ImageView cleaningImage;
    View progressLayout;
    TextView scanSizeText;
    TextView scanUnitText;
    TextView cleanTipText;
    ImageView cleanTipImage;
    WaveProgressView waveProgress;
    LottieAnimationView finishAnimation;
    Dialog warmPromptDialog;
    /**
     * True once the agreement dialog was accepted, read from the "agree" key; also forced true for
     * apps targeting API 22 or lower.
     */
    boolean agreed = false;
    Dialog authorityDialog;
    /**
     * Prefs store named "Permission" holding the "agree" and "storage" flags and the daily
     * gift-click marker.
     */
    SharedPrefs permissionPrefs;
    /**
     * Set by startScan and cleared in onScanComplete; while true, onClick drops every click.
     */
    boolean scanning = false;
    CleanManager cleanManager;
    /**
     * Size reported by the last onScanResult call with speed 0; passed whole to the junk clean and
     * at 45% to the WeChat clean.
     */
    long cleanSize = 0;
    LinearLayout memoryProgressLayout; //内存占用进度条
    /**
     * Built lazily by startPulseAnimation and cancelled when the clean button is pressed or a junk
     * clean finishes.
     */
    AnimatorSet pulseAnimator;
    /**
     * Width in dp of a full item progress bar; stays 360 until the post in onCreateView replaces
     * it with the measured width of memoryProgressLayout.
     */
    int maxProgressWidth = 360;
    private static MainFragment instance;
    /**
     * Creates the shared instance on first call and returns that same object until setInstance
     * replaces it.
     */
    public static MainFragment getInstance(){
        if(instance == null){
            instance = new MainFragment();
        }
        return instance;
    }

    /**
     * Type of the last clean flow launched from this fragment.
     */
    int pendingType = 0;
    ScanController scanController;
    CleanController cleanController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onActionResult(int actionType, int action) {
        if(action == 1){
            pendingType = actionType;
            gotoCleanAction(actionType,0);
        }
        if(action == 10){
            cleanController.showNoNeedTip();
        }
        if(action == 11){
            List<String> sameclasses = new ArrayList<>();
            sameclasses.add("CleanActivity");
            sameclasses.add("CleanFinishAcitity");
            // Counts open activities by the simple class names of both clean pages; any count
            // above zero means one is already open, so no second one is started.
            if(ActivityUtil.countActivities(sameclasses)>0){
                //单页不存在再启动
                return;
            }
            pendingType = CleanType.DEEP_CLEAN;
            gotoCleanAction(pendingType,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        permissionPrefs = new SharedPrefs(getContext(), "Permission");

        waveProgress = v.findViewById(R.id.waveProgressView);
        waveProgress.setDrawSecondWave(true);
        // Views must be bound before checkStoragePermission below, which reads permissionImage.
        bindViews(v);

        checkStoragePermission();
        scanController = new ScanController(getActivity(), this, 1);
        cleanController = new CleanController(getActivity(), this);

        agreed = permissionPrefs.getBoolean("agree", false);

        // Apps targeting API 22 or lower get no runtime permission prompts, so the agreement
        // counts as accepted and the dialog is skipped.
        if(getActivity().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1){
            agreed = true;
        }

        if(!agreed){
            ApiUtil.reportEvent(getContext(), "home_Warmprompt_show");
        // Result 0 ends the process with System.exit; 2 and 3 open ProtocolActivity with type 0 or
        // 1 and leave the dialog up; any other value dismisses it, initialises AgreementUtil and
        // stores "agree" so the dialog is not shown on later launches.
        warmPromptDialog = DialogUtil.showAgreementDialog(getContext(), new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int r) {
                if(r == 0){
                    ApiUtil.reportEvent(getContext(), "home_Warmprompt_closeclick");
                    //关闭
                    System.exit(0);
                }else if(r == 2){
                    Intent it = new Intent(getContext(), ProtocolActivity.class);
                    it.putExtra("type", 0);
                    startActivity(it);
                }else if(r == 3){
                    Intent it = new Intent(getContext(), ProtocolActivity.class);
                    it.putExtra("type", 1);
                    startActivity(it);
                }else{
                    ApiUtil.reportEvent(getContext(), "home_Warmprompt_okclick");
                    warmPromptDialog.dismiss();
                    AgreementUtil.init(getContext());

                    permissionPrefs.putBoolean("agree", true);
                }
            }
        });
        }

        // CleanManager is a shared instance; setting the listener here routes its scan, progress
        // and state callbacks to this fragment's views.
        cleanManager = CleanManager.getInstance(getActivity());
        cleanManager.setListener(cleanListener);

        // Must exist before the posted runnable below runs, since that runnable sends message 100
        // through it.
        messageHandler = new MessageHandler(this);

        // post waits until after layout, so getMeasuredWidth gives the real bar width; it is
        // stored in dp because onProgress scales it by a fraction and converts back with
        // applyDimension. Example: 720 px at density 2 gives maxProgressWidth 360.
        v.post(new Runnable() {
            @Override
            public void run() {
                maxProgressWidth = ScreenUtil.px2dp(getContext(), memoryProgressLayout.getMeasuredWidth());

                // Message 100 makes MessageHandler start the first scan, unless pendingRefresh is
                // set when it is handled.
                Message message = Message.obtain();
                message.what = 100;
                messageHandler.sendMessage(message);
            }
        });

        // Requests read access on each view creation; the result only toggles the warning icon and
        // the "storage" flag, and onClick blocks every button while that icon is visible.
        PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if(!granted){
                    permissionImage.setVisibility(View.VISIBLE);
                    permissionPrefs.putBoolean("storage", false);
                }else{
                    permissionImage.setVisibility(View.GONE);
                    permissionPrefs.putBoolean("storage", true);
                }
            }
        });

        // Cleared again by the first message MessageHandler handles; onResume reads it to tell a
        // fresh view from a returning one.
        viewCreated = true;
        LogUtil.d("MainFragment", "onCreateView");

        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Acts only when pendingRefresh is set: refreshes item rows for the stored type and
        // reloads the scan controller. While viewCreated is still true the flag is left set, so
        // the queued message 100 will restore instead of scanning; otherwise the flag is cleared
        // here.
        super.onResume();
        LogUtil.d("MainFragment", "onResume==" + CleanManager.pendingRefresh);
        if(CleanManager.pendingRefresh){
            if(!viewCreated){
                CleanManager.pendingRefresh = false;
            }
            // "scanType" in the "CLEAN_ACTION" prefs names the type to refresh, with 0 as the
            // fallback; isStopping false also makes refreshItemState call updateItems.
            refreshItemState(new SharedPrefs(getContext(), "CLEAN_ACTION").getInt("scanType", 0), false);
            scanController.refresh();
        }
    }

    /**
     * If the "storage" flag was never stored as true, only shows the warning icon without
     * prompting; if it was, asks again and updates the icon and flag from the answer.
     */
    private void checkStoragePermission(){
        boolean storageGranted = permissionPrefs.getBoolean("storage", false);
        if(!storageGranted){
            permissionImage.setVisibility(View.VISIBLE);
        }else{
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if(!granted){
                        permissionImage.setVisibility(View.VISIBLE);

                        permissionPrefs.putBoolean("storage", false);

                    }else{
                        permissionImage.setVisibility(View.GONE);

                        permissionPrefs.putBoolean("storage", true);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // While the permission icon is shown, any click opens the reminder instead of its own
        // action; during a scan clicks are dropped.
        if(permissionImage.getVisibility() == View.VISIBLE){
            showPermissionReminder();
            return;

        }else if(scanning){
            return;
        }

        if(v.getId() == R.id.btn_clean_layout){
            if(pulseAnimator != null){
                pulseAnimator.cancel();
            }
            // Resets "clean_time" in the CLEAN_ACTION prefs to 0 before acting.
            SharedPrefs cleanPrefs = new SharedPrefs(getContext(), "CLEAN_ACTION");
            long cleanTime = System.currentTimeMillis() / 1000;
            cleanPrefs.putLong("clean_time", 0);

            pendingType = CleanType.JUNK;
            // The label is the button's state: 立即清理 or 垃圾扫描 launch the junk clean with cleanSize,
            // 完成 resets the display to the clean-phone state with the wave at 30, and any other
            // text starts a scan.
            String buttonTxt = cleanButtonText.getText().toString();

            if("立即清理".equals(buttonTxt) || "垃圾扫描".equals(buttonTxt)){
                gotoCleanAction(CleanType.JUNK, cleanSize);
            }else if("完成".equals(buttonTxt)){
                cleanTipText.setText("经常清理，手机洁净如新");
                cleaningImage.clearAnimation();
                cleaningImage.setVisibility(View.GONE);
                cleanButtonText.setText("垃圾扫描");

                finishAnimation.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                waveProgress.setVisibility(View.VISIBLE);
                // Same wave level and texts as the non-zero speed branch of onScanResult.
                waveProgress.animateTo(30, 3000);
                scanSizeText.setText("");
                scanUnitText.setText("手机洁净如新");
            }else{
                // Mode 1 leaves the four item rows' texts as they are instead of marking them as
                // scanning.
                startScan(1);
            }
        }

        if(v.getId() == R.id.btn_item_speedup){
            // Most item buttons pass a fixed 50000 as the size; the assignment inside the call
            // records pendingType before launching.
            gotoCleanAction(pendingType = CleanType.SPEED_UP, 50000);
        }
        if(v.getId() == R.id.btn_item_cooling){
            gotoCleanAction(pendingType = CleanType.COOLING, 50000);
        }
        if(v.getId() == R.id.btn_item_battery){
            gotoCleanAction(pendingType = CleanType.BATTERY, 50000);
        }
        if(v.getId() == R.id.btn_item_wechatclean){
            // Truncates 45% of the last scanned size: cleanSize 10,000,000 gives 4,500,000.
            long wechat_size = (long) (cleanSize * 0.45);
            gotoCleanAction(pendingType = CleanType.WECHAT, wechat_size);
        }
        if(v.getId() == R.id.btn_item_memory){
            gotoCleanAction(pendingType = CleanType.MEMORY, 50000);
        }
        if(v.getId() == R.id.btn_item_storage){
        }
        if(v.getId() == R.id.btn_item_temperature){
            gotoCleanAction(pendingType = CleanType.TEMPERATURE, 50000);
        }
        if(v.getId() == R.id.btn_item_standbytime){
            gotoCleanAction(pendingType = CleanType.STANDBY, 50000);
        }
        if(v.getId() == R.id.btn_item_wifi){
            gotoCleanAction(pendingType = CleanType.WIFI, 50000);
        }
        if(v.getId() == R.id.btn_item_virus){
            gotoCleanAction(pendingType = CleanType.VIRUS, 50000);
        }
        if(v.getId() == R.id.btn_item_account){
            gotoCleanAction(pendingType = CleanType.ACCOUNT, 50000);
        }
        if(v.getId() == R.id.btn_item_deepclean){
            // Deep clean goes to CleanController.startDeepClean rather than gotoCleanAction, so
            // its flag reset and event report are repeated here.
            pendingType = CleanType.DEEP_CLEAN;
            forceRefresh = true;
            CleanManager.pendingRefresh = false;
            ApiUtil.reportEvent(getContext(), CleanType.getEventName(pendingType, false, false, true));

            cleanController.startDeepClean();

        }
        if(v.getId() == R.id.btn_item_shortvideo){
            gotoCleanAction(pendingType = CleanType.SHORT_VIDEO, 0);
        }
        if(v.getId() == R.id.btn_item_imageclean){
            gotoCleanAction(pendingType = CleanType.IMAGE_CLEAN, 0);
        }
        if(v.getId() == R.id.img_permission){
            showPermissionReminder();
        }
        if(v.getId() == R.id.animationGift){
            // Stores today's date plus "_CLICK", which bindViews compares on the next view
            // creation so the gift stays hidden for the rest of the day; the cast requires the
            // host activity to be MainActivity.
            forceRefresh = true;
            CleanManager.pendingRefresh = false;
            giftAnimation.setVisibility(View.GONE);
            String date = SizeFormatter.getDate()+"_CLICK";
            permissionPrefs.putString("GIFT_ACTION", date);
            ApiUtil.reportEvent(getContext(), "GiftBox_click");
            ((MainActivity) getActivity()).showGiftPage();
        }
    }

    /**
     * When CleanManager reports the type as not cleanable, opens the finish page with isClean
     * true; otherwise opens CleanActivity with the type and fileSize as "datasize". Paired types
     * share one flag: MEMORY and SPEED_UP use canCleanMemory, TEMPERATURE and COOLING
     * canCleanTemperature, STANDBY and BATTERY canCleanBattery.
     */
    private void gotoCleanAction(int type, long fileSize){
        LogUtil.d("MainFragment","gotoCleanAction:"+type);
        LogUtil.d("MainFragment","gotoCleanAction2:(1,5)"+cleanManager.canCleanMemory+",(2,6)"+cleanManager.canCleanTemperature+",(3,7)"+cleanManager.canCleanBattery+",(4)"+cleanManager.canCleanWechat+",(8)"+cleanManager.canCheckWifi+",(9)"+cleanManager.canScanVirus+",(10)"+cleanManager.canCheckAccount);
        forceRefresh = true;
        // Cleared before every launch, so onResume refreshes only if the flag is set again while
        // the user is away.
        CleanManager.pendingRefresh = false;
        ApiUtil.reportEvent(getContext(), CleanType.getEventName(type, false, false, true));

        //功能不可清理时直接进入完成页
        if((!cleanManager.canCleanJunk&& type == CleanType.JUNK)||(!cleanManager.canCleanMemory&&(type ==CleanType.MEMORY|| type ==CleanType.SPEED_UP))
                ||(!cleanManager.canCleanTemperature&&(type==CleanType.TEMPERATURE|| type ==CleanType.COOLING))
                ||(!cleanManager.canCleanBattery&&(type==CleanType.STANDBY|| type ==CleanType.BATTERY))
                ||!cleanManager.canCleanWechat&&(type==CleanType.WECHAT)
                ||(!cleanManager.canCheckWifi&&(type==CleanType.WIFI))||(!cleanManager.canScanVirus&&(type==CleanType.VIRUS))||(!cleanManager.canCheckAccount&&(type==CleanType.ACCOUNT))
                ||(!cleanManager.canDeepClean&&(type==CleanType.DEEP_CLEAN))||(!cleanManager.canCleanShortVideo&&(type==CleanType.SHORT_VIDEO))||(!cleanManager.canCleanImage&&(type==CleanType.IMAGE_CLEAN))
                ||(!cleanManager.canCleanExtra&&(type==CleanType.EXTRA_CLEAN))){
            // Example: WIFI with canCheckWifi false ends here, and no size is passed to the finish
            // page.
            Intent it = new Intent(getContext(), CleanFinishAcitity.class);
            it.putExtra("type", type);
            it.putExtra("isClean", true);
            startActivity(it);
        }else{
            Intent it = new Intent(getContext(), CleanActivity.class);
            it.putExtra("type", type);
            it.putExtra("datasize", fileSize);
            startActivity(it);
        }
    }

    private void resetState(){

    }

    /**
     * Finds every home view and registers this fragment as the click listener of each button; the
     * storage bar and texts are looked up but kept only as locals.
     */
    private void bindViews(View v) {
        scanAnimation = v.findViewById(R.id.animationView);
        permissionImage = v.findViewById(R.id.img_permission);
        cleanButtonLayout = v.findViewById(R.id.btn_clean_layout);
        cleanButtonLayout.setOnClickListener(MainFragment.this);
        speedUpButton = v.findViewById(R.id.btn_item_speedup);
        speedUpButton.setOnClickListener(MainFragment.this);
        speedUpStateText = v.findViewById(R.id.txt_item_speedup_state);
        coolingButton = v.findViewById(R.id.btn_item_cooling);
        coolingButton.setOnClickListener(MainFragment.this);
        coolingStateText = v.findViewById(R.id.txt_item_cooling_state);
        batteryButton = v.findViewById(R.id.btn_item_battery);
        batteryButton.setOnClickListener(MainFragment.this);
        batteryStateText = v.findViewById(R.id.txt_item_battery_state);
        wechatCleanButton = v.findViewById(R.id.btn_item_wechatclean);
        wechatCleanButton.setOnClickListener(MainFragment.this);
        wechatCleanStateText = v.findViewById(R.id.txt_item_wechatclean_state);
        memoryButton = v.findViewById(R.id.btn_item_memory);
        memoryButton.setOnClickListener(MainFragment.this);
        memoryProgress = v.findViewById(R.id.progress_item_memory);
        memoryStateText = v.findViewById(R.id.txt_item_memory_state);
        storageButton = v.findViewById(R.id.btn_item_storage);
        storageButton.setOnClickListener(MainFragment.this);
        LinearLayout storageProgress = v.findViewById(R.id.progress_item_storage);
        TextView storageStateText = v.findViewById(R.id.txt_item_storage_state);
        temperatureButton = v.findViewById(R.id.btn_item_temperature);
        temperatureButton.setOnClickListener(MainFragment.this);
        temperatureProgress = v.findViewById(R.id.progress_item_temperature);
        temperatureStateText = v.findViewById(R.id.txt_item_temperature_state);
        standbyTimeButton = v.findViewById(R.id.btn_item_standbytime);
        standbyTimeButton.setOnClickListener(MainFragment.this);
        standbyTimeProgress = v.findViewById(R.id.progress_item_standbytime);
        standbyTimeStateText = v.findViewById(R.id.txt_item_standbytime_state);

        memoryButtonText = v.findViewById(R.id.btn_item_memory_txt);
        TextView storageButtonText = v.findViewById(R.id.btn_item_storage_txt);
        temperatureButtonText = v.findViewById(R.id.btn_item_temperature_txt);
        standbyTimeText = v.findViewById(R.id.btn_item_standbytime_txt);

        cleaningImage = v.findViewById(R.id.img_cleaning);
        cleanButtonText = v.findViewById(R.id.txt_clean_layout);

        scanSizeText = v.findViewById(R.id.txt_scan_dx);
        scanUnitText = v.findViewById(R.id.txt_scan_dw);
        cleanTipText = v.findViewById(R.id.txt_cleanTip);
        cleanTipImage = v.findViewById(R.id.img_cleanTip);
        cleanTipImage.setVisibility(View.GONE);

        finishAnimation = v.findViewById(R.id.img_home_finish);
        progressLayout = v.findViewById(R.id.layout_progress);
        memoryProgressLayout = v.findViewById(R.id.progress_item_memory_layout);

        //额外工具功能
        wifiButton = v.findViewById(R.id.btn_item_wifi);
        wifiButton.setOnClickListener(MainFragment.this);
        virusButton = v.findViewById(R.id.btn_item_virus);
        virusButton.setOnClickListener(MainFragment.this);
        accountButton = v.findViewById(R.id.btn_item_account);
        accountButton.setOnClickListener(MainFragment.this);
        deepCleanButton = v.findViewById(R.id.btn_item_deepclean);
        deepCleanButton.setOnClickListener(MainFragment.this);
        shortVideoButton = v.findViewById(R.id.btn_item_shortvideo);
        shortVideoButton.setOnClickListener(MainFragment.this);
        imageCleanButton = v.findViewById(R.id.btn_item_imageclean);
        imageCleanButton.setOnClickListener(MainFragment.this);

        giftAnimation = v.findViewById(R.id.animationGift);
        giftAnimation.setVisibility(View.GONE);
        giftAnimation.setOnClickListener(MainFragment.this);
        // The gift shows unless the stored marker equals today's date plus "_CLICK"; an empty
        // stored value never matches, so it shows on first use and again each new day after a
        // click.
        if(!(SizeFormatter.getDate()+"_CLICK").equals(permissionPrefs.getString("GIFT_ACTION", ""))){
            giftAnimation.setVisibility(View.VISIBLE);
            giftAnimation.playAnimation();
        }

        permissionImage.setOnClickListener(MainFragment.this);

    }

    /**
     * True from construction and view creation until MessageHandler handles a message; onResume
     * uses it to decide whether to clear pendingRefresh.
     */
    boolean viewCreated = true;
    /**
     * Built in onCreateView on the main thread with the no-argument Handler constructor, so it
     * runs on that thread's looper and the progress thread's 104 messages are handled where views
     * may be changed. The weak reference lets the fragment be collected while messages are still
     * queued.
     */
    public static class MessageHandler extends Handler{
        WeakReference<MainFragment> fragmentRef;
        public MessageHandler(MainFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            MainFragment fragment = this.fragmentRef.get();
            if(fragment == null){
                return;
            }

            // Every message, of either kind, clears viewCreated.
            fragment.viewCreated = false;
            // A pending refresh takes priority: the flag is cleared, CleanManager restores its
            // state, and the message's own scan or text update is dropped.
            if(CleanManager.pendingRefresh){
                CleanManager.pendingRefresh = false;
                fragment.cleanManager.restore();
                return;
            }

            LogUtil.d("MainFragment", "handleMessage");

            switch (msg.what){
                case 104:{
                    fragment.updateSizeText();
                    break;
                }
                case 100:{

                    // If the junk bean can be cleaned, mode 0 also marks the item rows as
                    // scanning; otherwise mode 1.
                    CleanBean bean = new CleanBean(fragment.getContext(), CleanType.JUNK);

                    fragment.startScan(!bean.isCanClean()?1:0);
                    break;
                }
            }
        }
    }

    int tickCount = 0;
    private CountDownTimer tickTimer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
        }

        @Override
        public void onFinish() {

        }
    };

    MessageHandler messageHandler;

    /**
     * Any dialog result dismisses it; result 1 asks for read access again. A denial keeps the icon
     * and, when the app targets API 23 or higher, shows a toast pointing to settings; a grant
     * hides the icon and stores the flag.
     */
    private void showPermissionReminder(){
        ApiUtil.reportEvent(getContext(), "home_authorityreminder_show");
        authorityDialog = DialogUtil.showPermissionDialog(getContext(), new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int r) {
                authorityDialog.dismiss();
                if(r == 1){
                    ApiUtil.reportEvent(getContext(), "home_authorityreminder_click");

                    /**
                     * 重新请求授权
                     */
                    PermissionHelper.requestPermission(getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                        // The request goes through the fragment from getInstance, while the
                        // callback below updates this fragment's icon and prefs.
                        @Override
                        public void onResult(boolean granted) {
                            if(!granted){
                                permissionImage.setVisibility(View.VISIBLE);
                                permissionPrefs.putBoolean("storage", false);

                                int targetVer = getActivity().getApplicationInfo().targetSdkVersion;
                                if(targetVer > Build.VERSION_CODES.LOLLIPOP_MR1){
                                    Toast.makeText(getContext(), "请到设置里面开启权限", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                permissionImage.setVisibility(View.GONE);
                                permissionPrefs.putBoolean("storage", true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts the screen into the scanning state and starts CleanManager's scan with the same mode;
     * scanning stays true until onScanComplete, so clicks are ignored until then.
     */
    private void startScan(int speedUpScan){
        scanning = true;
        ApiUtil.reportEvent(getContext(), "permiss_start_show");
        if(speedUpScan == 0){
            speedUpStateText.setText("正在扫描中…");
            speedUpStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));

            coolingStateText.setText("正在扫描中…");
            coolingStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));

            batteryStateText.setText("正在扫描中…");
            batteryStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));

            wechatCleanStateText.setText("正在扫描中…");
            wechatCleanStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
        }
        finishAnimation.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        waveProgress.clearAnimation();
        waveProgress.setVisibility(View.VISIBLE);
        cleaningImage.clearAnimation();
        cleaningImage.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotaterepeat);
        cleaningImage.startAnimation(rotate);

        cleanButtonText.setText("正在扫描中…");
        // The wave drops to 0 over 3000 ms during the scan; onScanResult later raises it to 100 or
        // 30.
        waveProgress.animateTo(0, 3000);
        scanAnimation.playAnimation();

        cleanManager.startScan(speedUpScan);
    }


    /**
     * Share of totalSize not yet counted, going from 1 to 0; written by the progress thread and
     * read on the main thread by updateSizeText.
     */
    private float progressRatio = 0;
    private long totalSize = 0;
    //3秒内每100毫秒递减一次剩余比例，刷新可清理大小
    private void startProgress(long size){
        totalSize = size;
        long scanTime = 3000;
        final long step = (size / scanTime) * 100;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long remainingSize = totalSize;
                int time = 0;
                while (time < scanTime){
                    try {
                        Thread.sleep(100);
                        remainingSize -= step;
                        time += 100;
                        progressRatio = (float)remainingSize / totalSize;
                        if(progressRatio <= 0){
                            progressRatio = 0;
                        }
                        Message message = Message.obtain();
                        message.what = 104;
                        messageHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void updateSizeText(){
        // Shows the part counted so far, totalSize minus the remaining share: totalSize 30,000,000
        // with ratio 0.4 shows the formatted 18,000,000. formatSize returns the number then the
        // unit, and a unit of "B" is shown as 0.
        List<String> value = SizeFormatter.formatSize(totalSize - (long)(progressRatio * totalSize));
        String sizeText = value.get(0);
        String unitText = value.get(1) + "\n可清理";
        if(value.get(1).equals("B")){
            sizeText = "0\n可清理";
        }
        scanSizeText.setText(sizeText);
        scanUnitText.setText(unitText);
    }

    /**
     * Scales the clean button 1 to 1.1 and back once per second, repeating forever; the set is
     * built once and later calls restart it.
     */
    private void startPulseAnimation() {
        if (pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(cleanButtonLayout, "scaleX", 1f, 1.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(cleanButtonLayout, "scaleY", 1f, 1.1f, 1f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setDuration(1000);
            pulseAnimator.play(scaleX).with(scaleY);
            pulseAnimator.start();
        } else {
            pulseAnimator.start();
        }
    }

    /**
     * Callbacks from CleanManager that turn scan and clean results into view changes.
     */
    private CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {
        @Override
        public void onScanComplete() {
            cleaningImage.clearAnimation();
            cleaningImage.setVisibility(View.GONE);
            cleanButtonText.setText("立即清理");
            wechatCleanStateText.setText("清除微信缓存");
            wechatCleanStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
            scanning = false;
            resetState();
            ApiUtil.reportEvent(getContext(), "permiss_end_show");
            PowerUtil.update(getContext());

            if (scanSizeText.getText().toString().length() > 0) {
                startPulseAnimation();
            }
            finishAnimation.setVisibility(View.INVISIBLE);

            {
                // After the first scan that completes, "isFirstEnter" is cleared and a click on
                // the clean button is simulated; with scanning false and the label 立即清理, this
                // launches the junk clean unless the permission icon is visible.
                SharedPrefs prefs = new SharedPrefs(getContext(), "CLEAN_ACTION");
                boolean isfirst = prefs.getBoolean("isFirstEnter", true);
                if (isfirst) {
                    ApiUtil.reportEvent(getContext(), "first_clean_animation_show");

                    prefs.putBoolean("isFirstEnter", false);
                    onClick(cleanButtonLayout);
                }
            }

        }

        @Override
        public void onOptimized(int type, String subLabel) {
            if(type == CleanType.SPEED_UP){
                speedUpStateText.setText("已优化");
                speedUpStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            }
            if(type == CleanType.COOLING){
                coolingStateText.setText("已优化");
                coolingStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            }
            if(type == CleanType.BATTERY){
                batteryStateText.setText("已优化");
                batteryStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            }

        }

        @Override
        public void onScanResult(int type, long size, long number, int speed) {
            if(speed == 0){
                cleanTipImage.setVisibility(View.VISIBLE);
                waveProgress.animateTo(100, 3000);
                cleanTipText.setText("手机存在大量垃圾导致手机发热卡顿，建议立即清理");
                startProgress(size);
                cleanSize = size;
            }else{
                cleanTipImage.setVisibility(View.GONE);
                scanUnitText.setVisibility(View.VISIBLE);
                waveProgress.animateTo(30, 3000);
                scanSizeText.setText("");
                scanUnitText.setText("手机洁净如新");
                cleanTipText.setText("经常清理，手机洁净如新");
            }
        }
        @Override
        public void onStateText(int type, String sub) {
            if(type == CleanType.MEMORY){
                memoryStateText.setText(sub);
            }
            if(type == CleanType.TEMPERATURE){
                temperatureStateText.setText(sub);
            }
            if(type == CleanType.STANDBY){
                standbyTimeStateText.setText(sub);
            }
        }

        @Override
        public void onProgress(int t, float f) {
            if(getContext()==null){
                return;
            }
            if(t == CleanType.MEMORY || t == CleanType.SPEED_UP){

                if(f < 0.5){
                    memoryProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress2));
                    memoryButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    memoryButtonText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    speedUpStateText.setText("释放内存空间");
                    speedUpStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));

                }else if(f >= 0.5 && f < 0.8){
                    memoryProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress4));
                    memoryButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    memoryButtonText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    speedUpStateText.setText("释放内存空间");
                    speedUpStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
                }else{
                    memoryProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress3));
                    memoryButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn2));
                    memoryButtonText.setTextColor(Color.parseColor("#FF3B30"));

                    speedUpStateText.setText("内存占用高");
                    speedUpStateText.setTextColor(Color.parseColor("#F79600"));
                }
                // Example: maxProgressWidth 360 and f 0.5 give 180 dp, which applyDimension turns
                // into 360 px at density 2.
                float memoryWidth =  maxProgressWidth * f;
                animateWidth(memoryProgress, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, memoryWidth, getActivity().getResources().getDisplayMetrics()));
            }
            if(t == CleanType.TEMPERATURE || t == CleanType.COOLING){
                if(f < 0.33){
                    temperatureProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress2));
                    temperatureButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    temperatureButtonText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    coolingStateText.setText("降低手机温度");
                    coolingStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));

                }else if(f >= 0.33 && f < 0.5){
                    temperatureProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress4));
                    temperatureButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    temperatureButtonText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    coolingStateText.setText("降低手机温度");
                    coolingStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
                }else{
                    temperatureProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress3));
                    temperatureButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn2));
                    temperatureButtonText.setTextColor(Color.parseColor("#FF3B30"));

                    coolingStateText.setText("手机温度过高");
                    coolingStateText.setTextColor(Color.parseColor("#F79600"));
                }
                float temperatureWidth =  maxProgressWidth * f;
                animateWidth(temperatureProgress, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, temperatureWidth, getActivity().getResources().getDisplayMetrics()));
            }
            if(t == CleanType.STANDBY || t == CleanType.BATTERY){
                if(f < 0.2){
                    standbyTimeProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress3));
                    standbyTimeButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn2));
                    standbyTimeText.setTextColor(Color.parseColor("#FF3B30"));

                    batteryStateText.setText("手机耗电过快");
                    batteryStateText.setTextColor(Color.parseColor("#F79600"));
                }else if(f >= 0.2 && f < 0.6){
                    standbyTimeProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress4));
                    standbyTimeButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    standbyTimeText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    batteryStateText.setText("提升手机续航");
                    batteryStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
                }else{
                    standbyTimeProgress.setBackground(getContext().getDrawable(R.drawable.bg_progress2));
                    standbyTimeButton.setBackground(getContext().getDrawable(R.drawable.bg_item_btn1));
                    standbyTimeText.setTextColor(getActivity().getResources().getColor(R.color.home_item_normal_color));

                    batteryStateText.setText("提升手机续航");
                    batteryStateText.setTextColor(getActivity().getResources().getColor(R.color.txt_color2));
                }
                float standbyTimeWidth =  f * maxProgressWidth;
                animateWidth(standbyTimeProgress, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, standbyTimeWidth, getActivity().getResources().getDisplayMetrics()));
            }
        }


        // Runs a decelerating integer animation from start to end over duration ms and feeds each
        // value to listener.
        public void animateValue(int start,int end,final ValueAnimator.AnimatorUpdateListener listener,long duration){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(listener);
            valueAnimator.start();
        }

        // Animates the view's layout width from its current pixel width to newWidth over 200 ms,
        // setting the layout params again on each frame.
        public <V extends View> void animateWidth(final V view, int newWidth){
            animateValue(view.getWidth(), newWidth, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = Integer.valueOf(animation.getAnimatedValue().toString());
                    view.setLayoutParams(layoutParams);
                }
            }, 200);
        }
    };

    /**
     * JUNK switches to the finished display (label 完成, finish animation, gauge hidden), notifies
     * CleanTaskHelper and CleanManager and returns before any other step. Other types first leave
     * the finished display if it is shown, call updateItems unless isStopping, then mark the
     * matching row optimised and notify CleanManager.
     */
    public void refreshItemState(int type, boolean isStopping){
        cleanTipImage.setVisibility(View.GONE);
        if(type == CleanType.JUNK){//全面清理
            if(pulseAnimator != null){
                pulseAnimator.cancel();
            }
            cleanTipText.setText("清理完毕");
            cleaningImage.clearAnimation();
            cleaningImage.setVisibility(View.GONE);
            cleanButtonText.setText("完成");
            finishAnimation.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            waveProgress.clearAnimation();
            waveProgress.setVisibility(View.GONE);

            finishAnimation.playAnimation();

            CleanTaskHelper.getInstance().refresh();
            cleanManager.onJunkCleaned();
            return;
        }
        // Setting the label back to 立即清理 means the next press of the clean button launches a junk
        // clean instead of the 完成 reset.
        if(finishAnimation.getVisibility() == View.VISIBLE){
            finishAnimation.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            cleanButtonText.setText("立即清理");
        }
        if(!isStopping){
            cleanManager.updateItems();
        }
        if(type == CleanType.WECHAT){//微信清理
            wechatCleanStateText.setText("已优化");
            wechatCleanStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            CleanTaskHelper.getInstance().refresh();
            cleanManager.onWechatCleaned();
        }
        if(type == CleanType.MEMORY || type == CleanType.SPEED_UP){//释放内存
            speedUpStateText.setText("已优化");
            speedUpStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            cleanManager.onMemoryCleaned(type, true);
        }
        if(type == CleanType.TEMPERATURE || type == CleanType.COOLING){//降低手机温度
            coolingStateText.setText("已优化");
            coolingStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            cleanManager.onTemperatureCleaned(type, true);
        }
        if(type == CleanType.STANDBY || type == CleanType.BATTERY){//提升手机续航
            batteryStateText.setText("已优化");
            batteryStateText.setTextColor(getActivity().getResources().getColor(R.color.home_item_sub_color));
            cleanManager.onBatteryCleaned(type, true);
        }

        if(type == CleanType.WIFI || type == CleanType.VIRUS || type == CleanType.ACCOUNT){//网络检测，全盘扫描，账号检测
            cleanManager.onToolCleaned(type, true);
        }

        // These cleans use the same tool callback as WIFI, VIRUS and ACCOUNT, but they also
        // refresh CleanTaskHelper.
        if(type == CleanType.DEEP_CLEAN || type == CleanType.SHORT_VIDEO || type == CleanType.IMAGE_CLEAN || type == CleanType.EXTRA_CLEAN){
            cleanManager.onToolCleaned(type, true);
            CleanTaskHelper.getInstance().refresh();
        }
    }

    /**
     * Replaces the instance that getInstance returns, which the permission reminder passes to
     * PermissionHelper.
     */
    public static void setInstance(MainFragment mainFragment) {
        instance = mainFragment;
    }
}
