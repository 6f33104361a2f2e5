/*
 * Builds two modal dialogs: a custom agreement dialog whose four views all report their index
 * through one callback, and a storage permission alert whose two buttons map to 1 and 0.
 */
package com.privera.assistant.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.privera.master.da.R;

public class DialogUtil {
    public interface DialogCallback {
        void onResult(int r);
    }

    /**
     * The agreement: refuse answers 0, accept 1, the privacy link 2 and the service link 3. It
     * stays open until the caller dismisses it.
     */
    public static Dialog showAgreementDialog(Context context, final DialogCallback callback) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_agreement);
        // Back and outside taps do not close the dialog, so only the caller's dismiss does.
        dialog.setCancelable(false);
        int[] ids = {R.id.btn_refuse, R.id.btn_agree, R.id.txt_privacy, R.id.txt_service};
        // The position in ids is the result code, so reordering ids changes the answers the caller
        // gets.
        for (int i = 0; i < ids.length; i++) {
            // Copied to a final local, so each listener captures its own index.
            final int result = i;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResult(result);
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * The storage permission reminder: ask again answers 1, cancel 0.
     */
    public static Dialog showPermissionDialog(Context context, final DialogCallback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert closes itself after either button and cannot be cancelled, so 1 and 0
                // are the only answers.
                callback.onResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            }
        };
        return new AlertDialog.Builder(context)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_again, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }
}
