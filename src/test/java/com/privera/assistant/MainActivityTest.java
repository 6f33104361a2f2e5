/*
 * Covers the home activity's start-up gates. The agreement dialog stays until accepted and links
 * to the two protocol pages. Denying the storage permission shows a reminder icon and blocks item
 * clicks until the permission is granted. Permission answers are fed back by hand as the result of
 * the system request the activity started.
 */
package com.privera.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.privera.assistant.activity.AboutActivity;
import com.privera.assistant.activity.DesktopGiftActivity;
import com.privera.assistant.activity.ProtocolActivity;
import com.privera.master.da.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsHomeAndRunsFirstScan() throws Exception {
        MainActivity activity = startHome();
        waitForText(R.id.txt_clean_layout, "立即清理");

        activity.findViewById(R.id.txt_about).performClick();
        assertStarted(AboutActivity.class, nextStarted(activity));
    }

    @Test
    public void agreementStaysUntilAccepted() {
        // Without the "agree" flag, the agreement dialog shows as soon as setup runs.
        prefs("CLEAN_ACTION").putBoolean("isFirstEnter", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.txt_privacy).performClick();
        Intent privacy = nextStarted(activity);
        assertStarted(ProtocolActivity.class, privacy);
        // Type 0 opens the privacy text and type 1 the service text, while the dialog stays open.
        assertEquals(0, privacy.getIntExtra("type", -1));
        dialog.findViewById(R.id.txt_service).performClick();
        assertEquals(1, nextStarted(activity).getIntExtra("type", -1));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_agree).performClick();
        // Agreeing closes the dialog and stores the flag; after that, a gift page click gets its
        // ad dialog within 200 ms.
        assertFalse(dialog.isShowing());
        assertTrue(prefs("Permission").getBoolean("agree", false));
        // The ad service waits for the agreement.
        start(DesktopGiftActivity.class, new Intent()).findViewById(R.id.root).performClick();
        idleFor(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedStoragePermissionLeadsToReminder() {
        prefs("Permission").putBoolean("agree", true);
        prefs("CLEAN_ACTION").putBoolean("isFirstEnter", false);
        // The agreement is given but the permission is not, so setup sends a permission request,
        // which answerPermission denies; the reminder icon then shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = home().findViewById(R.id.img_permission);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // With storage denied, an item click starts no page and raises a reminder instead; its
        // positive button asks again, and a second denial ends in the toast.
        home().findViewById(R.id.btn_item_speedup).performClick();
        assertNull(nextStarted(activity));
        askAgain();
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("请到设置里面开启权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The icon also raises the reminder; granting this time hides it and stores the "storage"
        // flag.
        icon.performClick();
        askAgain();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, icon.getVisibility());
        assertTrue(prefs("Permission").getBoolean("storage", false));
    }

    private void askAgain() {
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        // The positive button sends a new request; idling runs it so that the next
        // answerPermission finds it.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermission(MainActivity activity, int result) {
        // Answered as the system's permission page answers the request it was started with.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // These extra keys and arrays are what the platform's permission page returns, so
        // RESULT_OK with them reaches the activity's permission-result handling.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
