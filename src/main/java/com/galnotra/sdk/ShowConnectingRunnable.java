/*
 * Posted to the main looper by AppUidQueryResultCallback once an app_uid is found; it shows the
 * activity's progress view with the connecting text.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

class ShowConnectingRunnable implements Runnable {
    final AppUidQueryResultCallback owner;

    public void run() {
        UILessSwitchOrLinkActivity.showProgress(owner.owner.owner.activity, owner.owner.owner.activity.getString(R.string.lilith_sdk_abroad_connecting));
    }

    ShowConnectingRunnable(AppUidQueryResultCallback query) {
        owner = query;
    }
}
