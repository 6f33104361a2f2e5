/*
 * Checks what the home page shows after its scan: the junk total counting up to its final size,
 * the clean-phone text after a recent clean, item states and bar drawables derived from memory and
 * battery readings, and the main button acting on its label. Memory and battery readings come in
 * through Robolectric's ActivityManager shadow and a sticky battery broadcast, and updateItems
 * makes the page read them again.
 */
package com.privera.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.privera.assistant.activity.CleanActivity;
import com.privera.assistant.home.MainFragment;
import com.privera.assistant.util.CleanManager;
import com.privera.assistant.util.CleanType;
import com.privera.master.da.R;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void scanCountsJunkUpAndFirstScanOpensJunkClean() throws Exception {
        // Only the log file and the file under a cache folder count as junk: 1024 KB plus 512 KB
        // is 1536 KB, shown as "1.5" with unit "MB", while the 4096-byte photo is left out.
        junkFile("app/cache/a.bin", 1024 * 1024);
        junkFile("b.log", 512 * 1024);
        junkFile("photo.jpg", 4096);
        // isFirstEnter is left unset, so this is a first entry: the scan ends by opening junk
        // clean with the found size and clears the flag.
        MainActivity activity = startHomeAgreed();
        waitUntil(() -> !text(R.id.txt_scan_dx).getText().toString().isEmpty());
        // The number appears before it is final, which shows that the total counts up rather than
        // jumping.
        assertNotEquals("1.5", text(R.id.txt_scan_dx).getText().toString());
        waitForText(R.id.txt_scan_dx, "1.5");
        assertEquals("MB\n可清理", text(R.id.txt_scan_dw).getText().toString());
        assertEquals("立即清理", text(R.id.txt_clean_layout).getText().toString());

        Intent junkClean = nextStarted(activity);
        assertStarted(CleanActivity.class, junkClean);
        assertEquals(CleanType.JUNK, junkClean.getIntExtra("type", -1));
        assertEquals(1536 * 1024, junkClean.getLongExtra("datasize", 0));
        assertFalse(prefs("CLEAN_ACTION").getBoolean("isFirstEnter", true));
    }

    @Test
    public void recentJunkCleanShowsCleanPhone() throws Exception {
        junkFile("b.log", 300 * 1024);
        // A junk clean recorded just now hides the total even though 300 KB of junk is on storage.
        prefs("CLEAN_ACTION").putLong("clean_time", System.currentTimeMillis() / 1000);
        startHomeScanned();
        assertEquals("手机洁净如新", text(R.id.txt_scan_dw).getText().toString());
        assertEquals("", text(R.id.txt_scan_dx).getText().toString());
    }

    private void measure(long availMem, int level, int temperature) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000;
        memory.availMem = availMem;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // EXTRA_TEMPERATURE is in tenths of a degree, so 520 reads as 52°C; the level is out of a
        // scale of 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
    }

    private void assertBars(int drawable) {
        for (int bar : new int[]{R.id.progress_item_memory, R.id.progress_item_temperature, R.id.progress_item_standbytime}) {
            assertEquals(drawable, shadowOf(home().findViewById(bar).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void itemStatesFollowMemoryAndBattery() throws Exception {
        // Used memory is (1000 - 100) / 1000 = 90%, with the battery at 15% and 52°C; the recorded
        // TEMPERATURE clean leaves cooling reading "已优化" despite the heat.
        measure(100, 15, 520);
        prefs("CLEAN_ACTION").putLong("clean_time_" + CleanType.TEMPERATURE, System.currentTimeMillis() / 1000);
        startHomeScanned();
        assertBars(R.drawable.bg_progress3);
        assertEquals("内存占用高", text(R.id.txt_item_speedup_state).getText().toString());
        assertEquals("已用90%", text(R.id.txt_item_memory_state).getText().toString());
        assertEquals("已优化", text(R.id.txt_item_cooling_state).getText().toString());
        assertEquals("52°C", text(R.id.txt_item_temperature_state).getText().toString());
        assertEquals("手机耗电过快", text(R.id.txt_item_battery_state).getText().toString());
        assertEquals("可待机5小时24分钟", text(R.id.txt_item_standbytime_state).getText().toString());

        measure(400, 50, 400);
        // updateItems reads the new values on the same page: at 60% used, 50% battery and 40°C,
        // the bars switch to bg_progress4 and the item texts change.
        CleanManager.getInstance(context).updateItems();
        assertBars(R.drawable.bg_progress4);
        assertEquals("释放内存空间", text(R.id.txt_item_speedup_state).getText().toString());
        assertEquals("提升手机续航", text(R.id.txt_item_battery_state).getText().toString());

        // 20% used, 90% battery and 30°C give bg_progress2.
        measure(800, 90, 300);
        CleanManager.getInstance(context).updateItems();
        assertBars(R.drawable.bg_progress2);
        assertEquals("已优化", text(R.id.txt_item_cooling_state).getText().toString());
    }

    @Test
    public void mainButtonActsOnItsLabel() throws Exception {
        junkFile("b.log", 300 * 1024);
        MainActivity activity = startHomeScanned();
        View button = home().findViewById(R.id.btn_clean_layout);
        button.performClick();
        Intent junkClean = nextStarted(activity);
        assertStarted(CleanActivity.class, junkClean);
        assertEquals(300 * 1024, junkClean.getLongExtra("datasize", 0));

        // Marking junk done sets "完成"; a click then starts nothing and switches to "垃圾扫描" with the
        // clean-phone text, and the next click starts a junk clean again.
        MainFragment.getInstance().refreshItemState(CleanType.JUNK, false);
        assertEquals("完成", text(R.id.txt_clean_layout).getText().toString());
        button.performClick();
        assertNull(nextStarted(activity));
        assertEquals("垃圾扫描", text(R.id.txt_clean_layout).getText().toString());
        assertEquals("手机洁净如新", text(R.id.txt_scan_dw).getText().toString());
        button.performClick();
        assertStarted(CleanActivity.class, nextStarted(activity));

        // The action follows the label's text, so setting "开始扫描" by hand makes the click start a
        // new scan.
        text(R.id.txt_clean_layout).setText("开始扫描");
        button.performClick();
        assertEquals("正在扫描中…", text(R.id.txt_clean_layout).getText().toString());
        waitForText(R.id.txt_clean_layout, "立即清理");
    }
}
