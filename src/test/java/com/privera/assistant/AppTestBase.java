/*
 * Gives every Robolectric test here a fresh app and shared helpers. resetApp clears static
 * singletons, the activity list and static flags before each test, and joinAppThreads waits for
 * the app's own threads after it. Tests start home through startHome, startHomeAgreed or
 * startHomeScanned, which first seed preferences and the storage permission, and they reach its
 * views through the MainFragment singleton. App threads post to the paused main looper, so
 * waitUntil alternates advancing looper time with real sleeps. nextStarted reads started
 * activities and skips implicit permission requests.
 */
package com.privera.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.airbnb.lottie.LottieAnimationView;
import com.privera.assistant.ad.core.AdManager;
import com.privera.assistant.home.MainFragment;
import com.privera.assistant.util.ActivityUtil;
import com.privera.assistant.util.CleanManager;
import com.privera.assistant.util.PowerUtil;
import com.privera.assistant.util.SharedPrefs;
import com.privera.master.da.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Clears the app's static state between tests and drives the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;
    protected ActivityController<MainActivity> homeController;

    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Static singletons and the private activity list are reset by reflection, so nothing an
        // earlier test built reaches this one.
        setStatic(CleanManager.class, "instance", null);
        setStatic(AdManager.class, "instance", null);
        Field activities = ActivityUtil.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(null)).clear();
        // These static fields outlive a test in the same process, so they go back to their
        // starting values before any activity is built.
        CleanManager.pendingRefresh = false;
        PowerUtil.level = -1;
        PowerUtil.temperature = -1;
    }

    /**
     * Waits for the app's own threads, such as the home page's three-second count-up, and runs
     * what they posted, so that none of them reaches into a later step or test.
     */
    @After
    public void joinAppThreads() throws InterruptedException {
        // Takes a snapshot of all live threads and joins, for up to ten seconds each, any other
        // thread with a frame in the app's package; the break makes sure each thread is joined
        // only once. A thread with no app frame at snapshot time is not waited for.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.privera.assistant.")) {
                    thread.getKey().join(10000);
                    break;
                }
            }
        }
        // Joined threads may have posted to the paused main looper, so idling runs those messages
        // now rather than during a later test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected SharedPrefs prefs(String name) {
        return new SharedPrefs(context, name);
    }

    /**
     * Starts the app after the agreement and the storage permission were given before, past its
     * first-scan click.
     */
    protected MainActivity startHome() {
        // With isFirstEnter false, the end of the scan does not open junk clean by itself, as it
        // does on a first entry in HomeTest.
        prefs("CLEAN_ACTION").putBoolean("isFirstEnter", false);
        return startHomeAgreed();
    }

    protected MainActivity startHomeAgreed() {
        // Both are set before setup, so neither the agreement dialog nor a permission request, as
        // MainActivityTest drives them, stands in the way.
        prefs("Permission").putBoolean("agree", true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        return homeController.get();
    }

    /**
     * Starts the home page and waits for its first scan to end.
     */
    protected MainActivity startHomeScanned() throws InterruptedException {
        MainActivity activity = startHome();
        waitForText(R.id.txt_clean_layout, "立即清理");
        return activity;
    }

    protected View home() {
        return MainFragment.getInstance().requireView();
    }

    protected TextView text(int id) {
        return home().findViewById(id);
    }

    protected void waitForText(int id, String expected) throws InterruptedException {
        waitUntil(() -> expected.equals(text(id).getText().toString()));
    }

    protected static File junkFile(String path, long size) throws IOException {
        // Paths are relative to the external storage root; setLength gives the file its size
        // without writing any bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the view below root that shows text.
     */
    protected static boolean clickText(View root, String text) {
        // Depth-first: the first TextView in child order whose text matches exactly is clicked and
        // ends the search; false means nothing matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent typeIntent(int type) {
        return new Intent().putExtra("type", type);
    }

    protected static void assertStarted(Class<?> type, Intent intent) {
        // A null intent or one without a component throws here, which is why callers take intents
        // from nextStarted.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 15 seconds of real time; each round advances looper time 100 ms and
        // sleeps 20 ms so app threads can run. A condition that never holds costs up to about 750
        // rounds, some 75 seconds of looper time, before the assertion fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue("waited too long", condition.getAsBoolean());
    }

    /**
     * Lets a Lottie view play: under Robolectric its window never reports itself visible, so a
     * requested play waits until its drawable is made visible.
     */
    protected void play(LottieAnimationView view) throws InterruptedException {
        // Waits for the composition to load and runs what was posted, then makes the drawable
        // visible; the false argument asks for no restart.
        waitUntil(() -> view.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idle();
        view.getDrawable().setVisible(true, false);
    }

    /**
     * The next activity started from activity, leaving out the system's permission requests.
     */
    protected Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission requests go out with no component and are skipped; null means nothing else
        // was started.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
