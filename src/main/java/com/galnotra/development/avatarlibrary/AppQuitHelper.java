/*
 * Keeps at most one quit dialog alive through a weak static reference and relays the user's
 * choices to Unity. show does nothing while a dialog is still referenced. dismiss closes the
 * dialog and forgets it. onSureClick and onBackPressed send onQuitApp or onBackPressed to the
 * GameObject named through registerObj. Until registerObj supplies a non-empty name, these
 * messages are silently skipped.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class AppQuitHelper {

    static WeakReference<AppQuitDialog> sDialog;
    static String s_objectName;

    static void registerObj(String objectName) {
        s_objectName = objectName;
    }

    static void show(Activity activity) {
        if (sDialog != null && sDialog.get() != null) {
            return;
        }
        AppQuitDialog dialog = new AppQuitDialog(activity, R.style.avatarDialog);
        sDialog = new WeakReference<>(dialog);
        // Every cancel, whether from the negative button, back or an outside touch, goes through
        // dismiss. That clears sDialog so a later show can build a new dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        dialog.show();
    }

    static void dismiss() {
        if (sDialog == null || sDialog.get() == null) {
            return;
        }
        sDialog.get().dismiss();
        sDialog = null;
    }

    static void onSureClick() {
        if (!TextUtils.isEmpty(s_objectName)) {
            UnityPlayer.UnitySendMessage(s_objectName, "onQuitApp", "");
        }
    }

    static void onBackPressed() {
        if (!TextUtils.isEmpty(s_objectName)) {
            UnityPlayer.UnitySendMessage(s_objectName, "onBackPressed", "");
        }
    }

}
