/*
 * Receives an ad's events with their AdResult, its close with a code, and the end of its load.
 */
package com.privera.assistant.ad;

import com.privera.assistant.ad.core.AdResult;

public interface AdListener {
    void onEvent(int forceShow, int force, String code, AdResult result);

    void onClosed(int forceShow, String code);

    void onLoaded(int forceShow);
}
