package com.galnotra.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.BaseActivity;

/**
 * "Exit" on the agreement's exit dialog: the player refuses the agreement and the game ends, as on
 * the second agreement screen (type 2 to the main side, every SDK screen closed, the SDK process
 * ended after 300 ms).
 */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    final ProtocolActivity activity;

    public ExitClickListener(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(SdkConstants.BroadcastAction.getAction(activity));
        intent.putExtra("type", 2);
        activity.sendBroadcast(intent);
        BaseActivity.finishAllActivities();
        SdkRuntime.getInstance().runOnMainThreadDelayed(300L);
    }
}
