/*
 * A singleton holding the last junk scan result and one clean flag per type for the home page.
 * startScan walks external storage on a new thread, stores the found files in CleanTaskHelper and
 * posts the totals to the main looper, where the flags are refreshed and restore feeds the
 * listener. The on*Cleaned methods write clean times through CleanBean, and the prefs listener
 * then recomputes every flag. With no listener set, results and item states are not delivered, so
 * setListener must come first.
 */
package com.privera.assistant.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.privera.assistant.home.CleanTaskHelper;
import com.privera.assistant.model.CleanBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Scans storage for junk, measures the home page's items and keeps which types may be cleaned now.
 * The listener is always called on the main thread.
 */
public class CleanManager {
    /**
     * Set by the finish page; the home page then refreshes the finished type.
     */
    public static boolean pendingRefresh = false;
    /**
     * A full battery is taken to last this long in standby.
     */
    private static final int FULL_STANDBY_MINUTES = 36 * 60;
    /**
     * Built on the first getInstance call and kept for the process. It holds the application
     * context, not the caller's context.
     */
    private static CleanManager instance;

    /**
     * Every type argument is a CleanType value. In this class onProgress receives a fraction in
     * which 1 means full.
     */
    public interface CleanListener {
        void onScanComplete();

        void onOptimized(int type, String subLabel);

        void onScanResult(int type, long size, long number, int speed);

        void onStateText(int type, String sub);

        void onProgress(int type, float f);
    }

    /**
     * Each flag is true when CleanBean allows that type now. updateFlags rewrites all of them
     * together.
     */
    public boolean canCleanJunk;
    public boolean canCleanMemory;
    public boolean canCleanTemperature;
    public boolean canCleanBattery;
    public boolean canCleanWechat;
    public boolean canCheckWifi;
    public boolean canScanVirus;
    public boolean canCheckAccount;
    public boolean canDeepClean;
    public boolean canCleanShortVideo;
    public boolean canCleanImage;
    public boolean canCleanExtra;

    private final Context context;
    /**
     * Keeps the flags in step with the clean times, such as the junk time that the home page's main
     * button resets. Held here because SharedPreferences keeps its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener cleanTimesListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // This runs for any key written to "CLEAN_ACTION", including "scanType", so
                    // every write recomputes all the flags.
                    updateFlags();
                }
            };
    /**
     * Carries scan results from the worker thread to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CleanListener listener;
    private long junkSize = 0;
    private long junkNumber = 0;
    /**
     * Starts at 1 and takes the mode of the last startScan. It is passed as the speed argument of
     * onScanResult.
     */
    private int scanMode = 1;

    private CleanManager(Context context) {
        this.context = context;
        context.getSharedPreferences("CLEAN_ACTION", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(cleanTimesListener);
        // The flags are read once here, so they are valid before any scan.
        updateFlags();
    }

    public static synchronized CleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new CleanManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    public long getJunkSize() {
        return junkSize;
    }

    /**
     * Counts the junk on external storage on a worker thread, then reports the result with mode,
     * the item states and the end of the scan.
     */
    public void startScan(final int mode) {
        // Each call starts its own thread. When calls overlap, the last one to post sets the
        // fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                // The walk and the size sum run on the worker. The fields are only written in the
                // posted runnable below.
                final long size = findJunk(Environment.getExternalStorageDirectory(), false, files);
                // Called on the worker thread; the helper's methods are synchronized.
                CleanTaskHelper.getInstance().setJunkFiles(files);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A scan that finds nothing stores 0 for both values and still reports
                        // them.
                        junkSize = size;
                        junkNumber = files.size();
                        scanMode = mode;
                        // The flags are refreshed before restore, so the optimized labels match
                        // the current clean times.
                        updateFlags();
                        restore();
                        if (listener != null) {
                            listener.onScanComplete();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the junk files below dir to files and returns their total size. Junk is a *.log or
     * *.tmp file, or any file inside a folder whose name ends with "cache".
     */
    static long findJunk(File dir, boolean inCache, List<File> files) {
        // listFiles returns null for unreadable paths and for plain files, so such a branch adds
        // 0.
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        long size = 0;
        for (File file : children) {
            // Lower-casing with a fixed locale makes names such as "RUN.LOG" or "ImageCache" match
            // too.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                // Once a folder's name ends in "cache", every file below it counts, for example
                // a/ImageCache/x/y.png. Outside such folders only .log and .tmp files count.
                size += findJunk(file, inCache || name.endsWith("cache"), files);
            } else if (inCache || name.endsWith(".log") || name.endsWith(".tmp")) {
                files.add(file);
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Hands the listener the last scan result and the item states again, with no new scan.
     */
    public void restore() {
        // Without a listener nothing is sent, and the stored values stay for a later call.
        if (listener == null) {
            return;
        }
        listener.onScanResult(CleanType.JUNK, junkSize, junkNumber, scanMode);
        reportItems();
    }

    /**
     * Unlike restore, this recomputes the flags and sends only the item states, not the junk
     * result.
     */
    public void updateItems() {
        updateFlags();
        if (listener != null) {
            reportItems();
        }
    }

    private void reportItems() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // The check guards the division. For example, 4 GB total with 1 GB available gives 0.75,
        // which shows as 75%.
        if (memory.totalMem > 0) {
            float used = (float) (memory.totalMem - memory.availMem) / memory.totalMem;
            listener.onProgress(CleanType.MEMORY, used);
            listener.onStateText(CleanType.MEMORY, "已用" + Math.round(used * 100) + "%");
        }
        PowerUtil.update(context);
        // level stays -1 until PowerUtil has read a battery intent, so the battery items are left
        // out until then.
        if (PowerUtil.level >= 0) {
            // Tenths of a degree; 100 °C fills the bar.
            listener.onProgress(CleanType.TEMPERATURE, PowerUtil.temperature / 1000f);
            // Integer division drops the tenths, so 365 shows as 36°C.
            listener.onStateText(CleanType.TEMPERATURE, PowerUtil.temperature / 10 + "°C");
            listener.onProgress(CleanType.STANDBY, PowerUtil.level / 100f);
            // Standby time scales with the level: 25% of 2160 minutes is 540 minutes, shown as 9
            // hours 0 minutes.
            int minutes = PowerUtil.level * FULL_STANDBY_MINUTES / 100;
            listener.onStateText(CleanType.STANDBY, "可待机" + minutes / 60 + "小时" + minutes % 60 + "分钟");
        }
        // Each of these items gets the optimized label while its last clean is younger than
        // CleanBean.INTERVAL.
        if (!canCleanMemory) {
            listener.onOptimized(CleanType.SPEED_UP, "已优化");
        }
        if (!canCleanTemperature) {
            listener.onOptimized(CleanType.COOLING, "已优化");
        }
        if (!canCleanBattery) {
            listener.onOptimized(CleanType.BATTERY, "已优化");
        }
    }

    /**
     * Zeroing the result first means a following restore reports no junk until the next scan.
     */
    public void onJunkCleaned() {
        junkSize = 0;
        junkNumber = 0;
        // Writing the junk time fires the prefs listener, which recomputes canCleanJunk.
        setCleaned(CleanType.JUNK);
    }

    public void onWechatCleaned() {
        setCleaned(CleanType.WECHAT);
    }

    public void onMemoryCleaned(int type, boolean notify) {
        // Marks both MEMORY and SPEED_UP as cleaned, so the memory state item and the speed-up
        // entry share one interval.
        setCleaned(CleanType.MEMORY, CleanType.SPEED_UP);
        // With notify false, the time is still recorded but onOptimized is not sent now.
        optimized(notify, CleanType.SPEED_UP);
    }

    public void onTemperatureCleaned(int type, boolean notify) {
        setCleaned(CleanType.TEMPERATURE, CleanType.COOLING);
        optimized(notify, CleanType.COOLING);
    }

    public void onBatteryCleaned(int type, boolean notify) {
        setCleaned(CleanType.STANDBY, CleanType.BATTERY);
        optimized(notify, CleanType.BATTERY);
    }

    public void onToolCleaned(int type, boolean notify) {
        // Only the given type's time is written, and no listener call follows.
        setCleaned(type);
    }

    private void optimized(boolean notify, int type) {
        if (notify && listener != null) {
            listener.onOptimized(type, "已优化");
        }
    }

    private void setCleaned(int... types) {
        for (int type : types) {
            // Each type costs one prefs write, and each write fires the prefs listener and so a
            // full flag update.
            new CleanBean(context, type).setCleaned();
        }
    }

    private boolean canClean(int type) {
        return new CleanBean(context, type).isCanClean();
    }

    /**
     * Reads twelve values from the prefs. It runs from the constructor, after a scan, on every
     * prefs change and from updateItems.
     */
    private void updateFlags() {
        canCleanJunk = canClean(CleanType.JUNK);
        canCleanMemory = canClean(CleanType.MEMORY);
        canCleanTemperature = canClean(CleanType.TEMPERATURE);
        canCleanBattery = canClean(CleanType.STANDBY);
        canCleanWechat = canClean(CleanType.WECHAT);
        canCheckWifi = canClean(CleanType.WIFI);
        canScanVirus = canClean(CleanType.VIRUS);
        canCheckAccount = canClean(CleanType.ACCOUNT);
        canDeepClean = canClean(CleanType.DEEP_CLEAN);
        canCleanShortVideo = canClean(CleanType.SHORT_VIDEO);
        canCleanImage = canClean(CleanType.IMAGE_CLEAN);
        canCleanExtra = canClean(CleanType.EXTRA_CLEAN);
    }
}
