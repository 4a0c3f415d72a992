package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

/**
 * "Exit" on the agreement's exit dialog: the player refuses the agreement and the game ends, as on
 * the second agreement screen (ProtocolV2Activity.exitGame).
 */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    /**
     * The agreement screen this dialog belongs to. It is handed to exitGame.
     */
    final ProtocolActivity activity;

    public ExitClickListener(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before exitGame runs.
        dialog.dismiss();
        ProtocolV2Activity.exitGame(activity);
    }
}
