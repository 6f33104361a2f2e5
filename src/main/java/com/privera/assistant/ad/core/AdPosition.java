/*
 * An immutable ad position. DESKTOP_GIFT is one shared constant, and each forCleanType call builds
 * a new instance whose code is "clean_" plus the type number, for example "clean_11".
 */
package com.privera.assistant.ad.core;

/**
 * Where an ad shows; its code starts the reported event codes.
 */
public class AdPosition {
    public static final AdPosition DESKTOP_GIFT = new AdPosition("desktop_gift");

    public final String code;

    private AdPosition(String code) {
        this.code = code;
    }

    /**
     * The clean page of a type.
     */
    public static AdPosition forCleanType(int type) {
        return new AdPosition("clean_" + type);
    }
}
