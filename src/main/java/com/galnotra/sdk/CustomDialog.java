package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's own dialogs whose buttons report to a DialogButtonListener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The listener receives the dialog itself, so one listener can serve several dialogs.
     */
    public interface DialogButtonListener {
        void onButtonClick(CustomDialog dialog, int which);
    }
}
