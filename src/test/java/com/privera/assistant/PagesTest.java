/*
 * Walks the gift box and the about pages. The gift icon hides itself and opens a gift page whose
 * ad, once closed, finishes both that page and home. The about page opens the privacy, service and
 * about-us pages, and each of them closes through its back button.
 */
package com.privera.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privera.assistant.activity.AboutActivity;
import com.privera.assistant.activity.AboutUsActivity;
import com.privera.assistant.activity.DesktopGiftActivity;
import com.privera.assistant.activity.ProtocolActivity;
import com.privera.assistant.util.SizeFormatter;
import com.privera.master.da.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTestBase {
    @Test
    public void giftBoxOpensGiftPageWhoseAdClosesAll() throws Exception {
        MainActivity activity = startHomeScanned();
        View gift = home().findViewById(R.id.animationGift);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        assertEquals(View.GONE, gift.getVisibility());
        // The click is stored under "GIFT_ACTION" as today's date plus "_CLICK".
        assertEquals(SizeFormatter.getDate() + "_CLICK", prefs("Permission").getString("GIFT_ACTION", ""));
        Intent giftIntent = nextStarted(activity);
        assertStarted(DesktopGiftActivity.class, giftIntent);

        DesktopGiftActivity page = start(DesktopGiftActivity.class, giftIntent);
        // The back key is consumed; only the ad's close button ends the page.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        // A tap anywhere on the root shows the ad dialog within 200 ms of looper time.
        page.findViewById(R.id.root).performClick();
        idleFor(200);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(clickText(ad.getWindow().getDecorView(), "关闭"));
        assertTrue(page.isFinishing());
        assertTrue(activity.isFinishing());

        // A second start on the same day finds the stored click and leaves the gift hidden.
        startHome();
        assertEquals(View.GONE, home().findViewById(R.id.animationGift).getVisibility());
    }

    private void assertBackCloses(Activity page) {
        page.findViewById(R.id.action_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutPagesOpenAndClose() {
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("关于", ((TextView) about.findViewById(R.id.txt_nav_title)).getText().toString());
        about.findViewById(R.id.layout_privacy).performClick();
        Intent privacy = nextStarted(about);
        assertStarted(ProtocolActivity.class, privacy);
        about.findViewById(R.id.layout_service).performClick();
        // The service intent's class is not checked here; it is started as a ProtocolActivity
        // below, whose title shows which text it got.
        Intent service = nextStarted(about);
        about.findViewById(R.id.layout_about).performClick();
        assertStarted(AboutUsActivity.class, nextStarted(about));

        ProtocolActivity privacyPage = start(ProtocolActivity.class, privacy);
        assertEquals("隐私政策", ((TextView) privacyPage.findViewById(R.id.txt_nav_title)).getText().toString());
        ProtocolActivity servicePage = start(ProtocolActivity.class, service);
        assertEquals("用户协议", ((TextView) servicePage.findViewById(R.id.txt_nav_title)).getText().toString());
        assertEquals(context.getString(R.string.service_text),
                ((TextView) servicePage.findViewById(R.id.txt_protocol)).getText().toString());

        assertBackCloses(privacyPage);
        assertBackCloses(servicePage);
        assertBackCloses(start(AboutUsActivity.class, new Intent()));
        assertBackCloses(about);
    }
}
