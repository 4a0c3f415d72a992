/*
 * Binds a third-party login to the logged-in account with no UI of its own. onCreate registers the
 * result callbacks and then starts a bind with the first type in BIND_TYPES that
 * LoginStrategyFactory can build. If no type can be built, it reports failure at once. The
 * pre-login reports back to this activity: onSuccess keeps its data and onFailure reports a failed
 * bind. The bind result reaches activityCallback. Success or a plain failure sends event 4. Error
 * 114 with kept data instead opens a dialog whose confirm listener gets the copied login params
 * and the current strategy.
 */
package com.galnotra.sdk.special.uiless;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.ActivityCallback;
import com.galnotra.sdk.BindActivityLoginCallback;
import com.galnotra.sdk.BindDialogCancelListener;
import com.galnotra.sdk.BindDialogConfirmListener;
import com.galnotra.sdk.ConnectCallback;
import com.galnotra.sdk.CustomDialog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 无界面的绑定 (LilithSDK.startBindAccount, when the SDK side asks for it with verify event 1000):
 * binds the first third-party login type the build has, in the switch-or-link screen's order, to
 * the logged-in account. The result goes to the game as event 4 and the screen closes. When that
 * third-party account already belongs to another account (error 114), a dialog offers to log in to
 * that account instead; that result goes to the game as event 6 (a switch).
 */
public class UILessBindActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener {
    private static final String TAG = "UILessBindActivity";
    /**
     * Order decides which login is bound. If the factory gives null for Facebook but a strategy
     * for Google, Google is bound and loginType becomes TYPE_GOOGLE_LOGIN.
     */
    private static final LoginType[] BIND_TYPES = {LoginType.TYPE_FACEBOOK_LOGIN, LoginType.TYPE_GOOGLE_LOGIN,
            LoginType.TYPE_LINE_LOGIN, LoginType.TYPE_TWITTER_LOGIN};

    /**
     * Stays TYPE_NONE when no strategy is found. sendBind only puts login_type on success, so that
     * value never reaches the game.
     */
    private LoginType loginType = LoginType.TYPE_NONE;
    private BaseLoginStrategy currentStrategy = null;
    /**
     * Null until the pre-login succeeds. Without it, error 114 is reported as a plain failed bind.
     */
    private Map<String, String> bindData = null;

    private final ConnectCallback connectCallback = new BindActivityLoginCallback(this);
    private final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> ext, JSONObject data) {
            sendBindResult(true);
        }

        @Override
        protected void onFail(int errCode, Map<String, String> ext, JSONObject data) {
            // The dialog path does not call sendBindResult, so the screen stays open until a
            // dialog button leads to a result.
            if (errCode == 114 && bindData != null) {
                showSwitchDialog();
            } else {
                sendBindResult(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any bind starts, so the callbacks are in place before a result can
        // arrive. They are unregistered in onDestroy.
        SdkRuntime.getInstance().registerListener(connectCallback);
        SdkRuntime.getInstance().registerListener(activityCallback);
        for (LoginType type : BIND_TYPES) {
            currentStrategy = LoginStrategyFactory.create(this, type, this);
            if (currentStrategy != null) {
                loginType = type;
                currentStrategy.startBind();
                // Stops after the first type that has a strategy. Without the return, each later
                // type would start its own bind.
                return;
            }
        }
        // Reached only when the factory gave null for every type in BIND_TYPES.
        sendBindResult(false);
    }

    @Override
    protected void onDestroy() {
        SdkRuntime.getInstance().unregisterListener(connectCallback);
        SdkRuntime.getInstance().unregisterListener(activityCallback);
        super.onDestroy();
    }

    /**
     * Kept for the login into the account the third-party account belongs to (114).
     */
    @Override
    public void onSuccess(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
        bindData = loginData;
    }

    @Override
    public void onFailure(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
        sendBindResult(false);
    }

    private void sendBindResult(boolean success) {
        LoginResults.sendBind(this, success, loginType);
    }

    private void showSwitchDialog() {
        Map<String, String> params = new HashMap<>();
        // Copies only these four keys. Keys missing from bindData are left out rather than put as
        // null.
        for (String key : new String[]{"player_id", "pass", "type", "auth_type"}) {
            if (bindData.containsKey(key)) {
                params.put(key, bindData.get(key));
            }
        }
        CustomDialog dialog = new CustomDialog(this);
        // Not cancelable, so back or an outside tap cannot close it. Only the two buttons move the
        // flow on.
        dialog.setCancelable(false);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels. At density 2.0 this gives 32, and at 1.5 it gives 24; the cast
        // truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(R.string.lilith_sdk_sp_uiless_bind_switch_msg);
        content.addView(message);
        addButton(content, dialog, R.string.lilith_sdk_abroad_common_cancel, DialogInterface.BUTTON_NEGATIVE, new BindDialogCancelListener(this));
        addButton(content, dialog, R.string.lilith_sdk_abroad_common_confirm, DialogInterface.BUTTON_POSITIVE, new BindDialogConfirmListener(this, params, currentStrategy));
        dialog.setContentView(content);
        dialog.show();
    }

    private void addButton(LinearLayout content, final CustomDialog dialog, int text, final int which,
                           final CustomDialog.DialogButtonListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogInterface button constant goes to the listener along with the dialog,
                // just as CustomDialog's own buttons would pass them.
                listener.onButtonClick(dialog, which);
            }
        });
        content.addView(button);
    }

    public static LoginType getLoginType(UILessBindActivity activity) {
        return activity.loginType;
    }

    /**
     * Logged in to the account the third-party account belongs to: the switch result (type 6).
     */
    public static void onLoginSuccess(UILessBindActivity activity) {
        // Event 6 tells the game the account changed, instead of event 4.
        LoginResults.sendSuccess(activity, 6, null);
    }

    public static void onLoginFailed(UILessBindActivity activity, LoginType loginType, int errCode) {
        LogUtils.d(TAG, "login failed, type = " + loginType + ", errCode = " + errCode);
        // Also event 6, so the game can tell this failed switch from a failed bind.
        LoginResults.sendFailure(activity, 6, loginType, errCode);
    }
}
