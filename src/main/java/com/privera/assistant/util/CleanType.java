/*
 * The values run from 0 to 14 without gaps. They index the clean_type_names array, end CleanBean's
 * time keys and appear in event names, so renumbering a type changes both its stored times and its
 * reports.
 */
package com.privera.assistant.util;

/**
 * The clean types. The home page and the clean page name some of them differently; both names of a
 * type hold the same value.
 */
public class CleanType {
    public static final int JUNK = 0;
    public static final int MEMORY = 1;
    public static final int TEMPERATURE = 2;
    public static final int STANDBY = 3;
    public static final int WECHAT = 4;
    public static final int SPEED_UP = 5;
    public static final int COOLING = 6;
    public static final int BATTERY = 7;
    public static final int WIFI = 8;
    public static final int VIRUS = 9;
    public static final int ACCOUNT = 10;
    public static final int DEEP_CLEAN = 11;
    public static final int SHORT_VIDEO = 12;
    public static final int IMAGE_CLEAN = 13;
    public static final int EXTRA_CLEAN = 14;

    public static final int DATA = JUNK;
    public static final int BOOST = MEMORY;
    public static final int SPEEDUP = SPEED_UP;
    public static final int CPU = TEMPERATURE;
    public static final int POWER_SAVING = STANDBY;
    public static final int DEEP = DEEP_CLEAN;
    public static final int IMAGE = IMAGE_CLEAN;
    public static final int QQ = EXTRA_CLEAN;

    /**
     * The reported event name for a type: "clean5_click" for a click on the home page,
     * "clean5_show" when the clean page shows, "clean5_finish_show" for the finish page, with
     * "notify_" in front when the page was opened from a notification.
     */
    public static String getEventName(int type, boolean finish, boolean notify, boolean click) {
        // For example, (11, true, true, false) gives "notify_clean11_finish_show". With finish and
        // click both set, type 11 gives "clean11_finish_click".
        return (notify ? "notify_" : "") + "clean" + type + (finish ? "_finish" : "") + (click ? "_click" : "_show");
    }
}
