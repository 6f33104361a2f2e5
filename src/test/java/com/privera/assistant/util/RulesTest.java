/*
 * Unit checks of three app rules: when a clean type may run again, which files count as junk, and
 * how byte counts are formatted.
 */
package com.privera.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privera.assistant.AppTestBase;
import com.privera.assistant.model.CleanBean;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppTestBase {
    @Test
    public void cleanIsAllowedAgainOnlyAfterTheInterval() {
        SharedPrefs prefs = prefs("CLEAN_ACTION");
        long now = System.currentTimeMillis() / 1000;
        assertTrue(new CleanBean(context, CleanType.COOLING).isCanClean());
        // Times are in seconds; a clean 5 seconds short of CleanBean.INTERVAL blocks only its own
        // type, and one second past the interval allows it again.
        prefs.putLong("clean_time_" + CleanType.COOLING, now - CleanBean.INTERVAL + 5);
        assertFalse(new CleanBean(context, CleanType.COOLING).isCanClean());
        assertTrue(new CleanBean(context, CleanType.JUNK).isCanClean());
        prefs.putLong("clean_time_" + CleanType.COOLING, now - CleanBean.INTERVAL - 1);
        assertTrue(new CleanBean(context, CleanType.COOLING).isCanClean());
    }

    @Test
    public void junkIsLogsTempFilesAndCacheContents() throws Exception {
        File log = junkFile("logs/app.LOG", 100);
        File tmp = junkFile("x.tmp", 200);
        File cached = junkFile("Android/data/app/cache/images/a.png", 400);
        junkFile("DCIM/photo.jpg", 800);
        junkFile("notes.log.txt", 1600);
        List<File> found = new ArrayList<>();
        // Two levels up from logs/app.LOG is the storage root; 100 + 200 + 400 = 700 bytes, so the
        // .LOG match ignores case, while "notes.log.txt" and the photo are not junk.
        assertEquals(700, CleanManager.findJunk(log.getParentFile().getParentFile(), false, found));
        assertEquals(3, found.size());
        assertTrue(found.contains(log) && found.contains(tmp) && found.contains(cached));
    }

    @Test
    public void sizesReadInTheLargestWholeUnit() {
        assertEquals("0B", SizeFormatter.format(0));
        assertEquals("1023B", SizeFormatter.format(1023));
        // 1536 / 1024 = 1.5 gives "1.5KB", while an even 2 GB prints "2GB" with no fraction.
        assertEquals("1.5KB", SizeFormatter.format(1536));
        assertEquals("1.5MB", SizeFormatter.format(1536 * 1024));
        assertEquals("2GB", SizeFormatter.format(2L * 1024 * 1024 * 1024));
    }
}
