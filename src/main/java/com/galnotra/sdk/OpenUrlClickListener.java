/*
 * Handles the dialog's positive button by opening url with an ACTION_VIEW intent and then
 * finishing the activity. If no app can handle the url, the error is logged and the activity stays
 * open. A null dialog or a null url does nothing.
 */
package com.galnotra.sdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final AbroadErrorDialogRunnable host;

    OpenUrlClickListener(AbroadErrorDialogRunnable host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialog != null && this.host.url != null) {
            try {
                Uri uri = Uri.parse(this.host.url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                this.host.activity.startActivity(intent);
                this.host.activity.finish();
            }
            catch(ActivityNotFoundException e) {
                Log.e("CommonWidgetUtils", "error = " + e.getMessage());
            }
        }
    }
}
