/*
 * Receives a clean type together with an action code chosen by a controller, such as
 * CleanController's 10 or 11.
 */
package com.privera.assistant.controller;

public interface ActionCallback {
    void onActionResult(int actionType, int action);
}
