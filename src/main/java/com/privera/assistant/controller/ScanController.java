/*
 * Walks a fixed list of clean types in order. For the first type whose CleanBean interval has
 * passed, it shows a dialog that names the type. The positive button hands that type and the
 * stored action to the callback, and cancel only closes the dialog.
 */
package com.privera.assistant.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privera.assistant.model.CleanBean;
import com.privera.assistant.util.CleanType;
import com.privera.master.da.R;

/**
 * After a finished clean, offers the first item that can still be cleaned; taking it answers
 * with the action given to the constructor.
 */
public class ScanController {
    /**
     * The order sets the priority: JUNK is offered before SPEED_UP, COOLING, BATTERY and WECHAT.
     */
    private static final int[] OFFERED_TYPES = {CleanType.JUNK, CleanType.SPEED_UP, CleanType.COOLING,
            CleanType.BATTERY, CleanType.WECHAT};

    private final Activity activity;
    private final ActionCallback callback;
    private final int action;

    public ScanController(Activity activity, ActionCallback callback, int action) {
        this.activity = activity;
        this.callback = callback;
        this.action = action;
    }

    public void refresh() {
        // When no listed type can be cleaned, the loop ends without a dialog and the callback is
        // never called.
        for (final int type : OFFERED_TYPES) {
            if (new CleanBean(activity, type).isCanClean()) {
                // The type indexes clean_type_names, so every offered type must lie inside that
                // array.
                String name = activity.getResources().getStringArray(R.array.clean_type_names)[type];
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.scan_offer, name))
                        .setPositiveButton(R.string.scan_offer_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each iteration's final type is captured by its own listener, so
                                // the button answers with the type that was offered.
                                callback.onActionResult(type, action);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Returning here stops after the first dialog, so a refresh call shows at most one
                // offer.
                return;
            }
        }
    }
}
