/*
 * An immutable value pair that is passed to AdListener.onEvent and logged by
 * ApiUtil.reportAdEvent.
 */
package com.privera.assistant.ad.core;

/**
 * What an ad event was about: its position and whether the step succeeded.
 */
public class AdResult {
    public final String position;
    public final boolean success;

    public AdResult(String position, boolean success) {
        this.position = position;
        this.success = success;
    }
}
