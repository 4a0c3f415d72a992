// Stand-in for the Facebook SDK (com.facebook.internal.FacebookDialogBase): a dialog that shows its
// content on a Facebook screen (not rebuilt) started for a result, read back by the registered
// CallbackManager. Without a logged-in player (AccessToken) the dialog fails at once. A test
// answers the screen for the player: result code OK with playerAnswer(id), or cancelled.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * show() fails at once without an AccessToken. The Facebook SDK's FacebookDialogBase makes no
 * login check and shows the dialog without one.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private static final String EXTRA_ID = "facebookResultId";

    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(result(data.getStringExtra(EXTRA_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(CONTENT content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            if (callback != null) {
                callback.onError(new FacebookException("No Facebook user is logged in"));
            }
            return;
        }
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("content", String.valueOf(content)), requestCode);
    }

    /** The result of a screen the player completed: the id Facebook gave (post or request id). */
    protected abstract RESULT result(String id);

    /** The Facebook screen's result data when the player completes it. */
    public static Intent playerAnswer(String id) {
        return new Intent().putExtra(EXTRA_ID, id);
    }
}
