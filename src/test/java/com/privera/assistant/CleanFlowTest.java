/*
 * Drives the clean pages end to end. Home item buttons must open CleanActivity with their clean
 * type, or the finish page once a clean is recorded. Each clean type's page is then timed through
 * its animation, ad and finish. Clean times recorded in the "CLEAN_ACTION" preferences decide what
 * home offers, and looper time moved by idleFor decides when a page moves on. Later tests pause
 * the home controller around a finish page to check what home shows on its return.
 */
package com.privera.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.privera.assistant.activity.CleanActivity;
import com.privera.assistant.activity.CleanFinishAcitity;
import com.privera.master.da.R;
import com.privera.assistant.util.CleanType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CleanFlowTest extends AppTestBase {
    /**
     * Each row pairs a home item's button id with the clean type its started page must carry.
     */
    private static final int[][] ITEMS = {
            {R.id.btn_item_speedup, CleanType.SPEED_UP}, {R.id.btn_item_cooling, CleanType.COOLING},
            {R.id.btn_item_battery, CleanType.BATTERY}, {R.id.btn_item_wechatclean, CleanType.WECHAT},
            {R.id.btn_item_memory, CleanType.MEMORY}, {R.id.btn_item_temperature, CleanType.TEMPERATURE},
            {R.id.btn_item_standbytime, CleanType.STANDBY}, {R.id.btn_item_wifi, CleanType.WIFI},
            {R.id.btn_item_virus, CleanType.VIRUS}, {R.id.btn_item_account, CleanType.ACCOUNT},
            {R.id.btn_item_shortvideo, CleanType.SHORT_VIDEO}, {R.id.btn_item_imageclean, CleanType.IMAGE_CLEAN}};

    private void recordCleaned(int type) {
        // Stores the time in seconds under "clean_time_" plus the type, the key RulesTest shows
        // CleanBean checking against its interval, so the type counts as cleaned just now.
        prefs("CLEAN_ACTION").putLong("clean_time_" + type, System.currentTimeMillis() / 1000);
    }

    @Test
    public void itemsOpenTheirCleanOrFinishWhenNotNeeded() throws Exception {
        MainActivity activity = startHomeScanned();
        // The first pass records each type only after checking it, so every item still needs
        // cleaning when clicked; the second pass finds all twelve recorded and expects finish
        // pages with isClean set.
        for (int[] item : ITEMS) {
            home().findViewById(item[0]).performClick();
            Intent clean = nextStarted(activity);
            assertStarted(CleanActivity.class, clean);
            assertEquals(item[1], clean.getIntExtra("type", -1));
            recordCleaned(item[1]);
        }
        for (int[] item : ITEMS) {
            home().findViewById(item[0]).performClick();
            Intent finish = nextStarted(activity);
            assertStarted(CleanFinishAcitity.class, finish);
            assertEquals(item[1], finish.getIntExtra("type", -1));
            assertTrue(finish.getBooleanExtra("isClean", false));
        }
    }

    @Test
    public void deepCleanRunsOnlyWhenNeededAndNotTwice() throws Exception {
        MainActivity activity = startHomeScanned();
        home().findViewById(R.id.btn_item_deepclean).performClick();
        Intent deep = nextStarted(activity);
        assertStarted(CleanActivity.class, deep);
        assertEquals(CleanType.DEEP_CLEAN, deep.getIntExtra("type", -1));

        // While this deep clean page is alive, a second click must start nothing.
        ActivityController<CleanActivity> page = Robolectric.buildActivity(CleanActivity.class, deep).setup();
        home().findViewById(R.id.btn_item_deepclean).performClick();
        assertNull(nextStarted(activity));
        page.pause().stop().destroy();

        // Once a deep clean is recorded as just done, a click shows the toast instead of a page.
        recordCleaned(CleanType.DEEP_CLEAN);
        home().findViewById(R.id.btn_item_deepclean).performClick();
        assertNull(nextStarted(activity));
        assertEquals("手机很干净，暂时不需要深度清理", ShadowToast.getTextOfLatestToast());
    }

    private void assertFinishedTo(CleanActivity page, int type) {
        Intent finish = nextStarted(page);
        assertStarted(CleanFinishAcitity.class, finish);
        assertEquals(type, finish.getIntExtra("type", -1));
        // notify_type reads 0 when absent, so this checks that the finish intent sets it to -1.
        assertEquals(-1, finish.getIntExtra("notify_type", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void junkCleanCountsSizeThenShowsAdUntilClosed() throws Exception {
        junkFile("b.log", 800 * 1024);
        startHomeScanned();
        // With one 800 KB junk file on storage, the data page is still counting after one second:
        // its text reads "110KB", not the full size.
        CleanActivity page = start(CleanActivity.class, typeIntent(CleanType.DATA));
        TextView size = page.findViewById(R.id.txt_data_size);
        idleFor(1000);
        assertEquals("110KB", size.getText().toString());
        // By 3.5 seconds the ad dialog is up; two more seconds change neither the size nor start a
        // finish page, so the page waits on the ad.
        idleFor(2500);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        String shown = size.getText().toString();
        idleFor(2000);
        assertEquals(shown, size.getText().toString());
        assertNull(nextStarted(page));

        // Only closing the ad through its "关闭" text moves the page on to the finish page.
        assertTrue(clickText(ad.getWindow().getDecorView(), "关闭"));
        assertFinishedTo(page, CleanType.DATA);
    }

    @Test
    public void otherTypesWaitForTheAdThenFinish() throws Exception {
        CleanActivity page = start(CleanActivity.class, typeIntent(CleanType.SPEED_UP));
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        play(page.findViewById(R.id.animationView));
        // Counting from play, no finish page exists at 2.5 seconds, and one exists by 5.5.
        idleFor(2500);
        assertNull(nextStarted(page));
        idleFor(3000);
        assertFinishedTo(page, CleanType.SPEED_UP);
    }

    @Test
    public void deepCleanFinishesOnAnimationEnd() throws Exception {
        CleanActivity page = start(CleanActivity.class, typeIntent(CleanType.DEEP));
        play(page.findViewById(R.id.animationView));
        // DEEP, unlike the DEEP_CLEAN item type, finishes within 1.1 seconds of the animation
        // starting.
        idleFor(1100);
        assertFinishedTo(page, CleanType.DEEP);
    }

    @Test
    public void accountCheckWalksItsFourSteps() throws Exception {
        CleanActivity page = start(CleanActivity.class, typeIntent(CleanType.ACCOUNT));
        int[] steps = {R.id.txt_account_step1, R.id.txt_account_step2, R.id.txt_account_step3, R.id.txt_account_step4};
        play((LottieAnimationView) page.findViewById(R.id.animationAccountView));
        List<String> stages = new ArrayList<>();
        // Samples the four step labels every 250 ms of looper time, at most 30 times or 7.5
        // seconds, and stops once all read "安全". Only changed readings are kept, so stages lists
        // the distinct states in order.
        for (int sample = 0; sample < 30 && !stages.contains("安全 安全 安全 安全"); sample++) {
            StringBuilder stage = new StringBuilder();
            for (int step : steps) {
                stage.append(stage.length() > 0 ? " " : "").append(((TextView) page.findViewById(step)).getText());
            }
            if (stages.isEmpty() || !stages.get(stages.size() - 1).equals(stage.toString())) {
                stages.add(stage.toString());
            }
            idleFor(250);
        }
        // Each step turns "安全" in order while the next goes from "等待中…" to "扫描中…", which gives
        // five stages.
        assertEquals(Arrays.asList("扫描中… 等待中… 等待中… 等待中…", "安全 扫描中… 等待中… 等待中…",
                "安全 安全 扫描中… 等待中…", "安全 安全 安全 扫描中…", "安全 安全 安全 安全"), stages);
        // The finish page follows within 5.5 seconds after the last stage was sampled.
        idleFor(5500);
        assertFinishedTo(page, CleanType.ACCOUNT);
    }

    @Test
    public void returnFromFinishPageRefreshesTheItem() throws Exception {
        File junk = junkFile("b.log", 300 * 1024);
        startHomeScanned();
        // While the finish page's refresh is pending, the home page's next message takes it.
        joinAppThreads();
        // Home is paused while the finish page shows and resumed after it, as a real return would
        // do; on resume the junk item reads "完成" and the junk file is gone.
        homeController.pause();
        CleanFinishAcitity finish = start(CleanFinishAcitity.class, typeIntent(CleanType.JUNK));
        assertEquals("垃圾清理已完成", ((TextView) finish.findViewById(R.id.txt_finish)).getText().toString());
        finish.findViewById(R.id.action_back).performClick();
        assertTrue(finish.isFinishing());
        homeController.resume();
        assertEquals("完成", text(R.id.txt_clean_layout).getText().toString());
        assertFalse(junk.exists());

        homeController.pause();
        // A battery finish page marks the battery item "已优化" on the next resume, without a back
        // click.
        start(CleanFinishAcitity.class, typeIntent(CleanType.BATTERY));
        homeController.resume();
        assertEquals("已优化", text(R.id.txt_item_battery_state).getText().toString());
    }

    @Test
    public void finishedCleanOffersTheNextItem() throws Exception {
        // "clean_time" without a type suffix is the junk scan's key, as HomeTest's clean-phone
        // check shows; here it is set to just now.
        prefs("CLEAN_ACTION").putLong("clean_time", System.currentTimeMillis() / 1000);
        MainActivity activity = startHomeScanned();
        homeController.pause();
        start(CleanFinishAcitity.class, typeIntent(CleanType.SPEED_UP));
        homeController.resume();
        // Returning from a speed-up finish page, home offers cooling, the row after speed-up in
        // ITEMS.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("手机降温还可以优化，现在去处理吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent next = nextStarted(activity);
        assertStarted(CleanActivity.class, next);
        assertEquals(CleanType.COOLING, next.getIntExtra("type", -1));
    }
}
