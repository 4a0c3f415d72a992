// Stand-in for the Facebook SDK (com.facebook.share.widget.AppInviteDialog): invites the player's
// friends to the app (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static final int REQUEST_CODE = 64213;

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Result result(String id) {
        Bundle data = new Bundle();
        data.putString("request_id", id);
        return new Result(data);
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
