package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.view.View;

import com.galnotra.sdk.EventListener;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Base of the SDK screens that lay out around a notch: the content keeps the insets given, and a
 * screen that enables the safe area colours the view that fills it. It also gives the screens the
 * runtime's result listeners, a loading dialog and the Back handling they share.
 */
public class NotchActivity extends BaseActivity {

    private final Rect contentInsets = new Rect();
    private LoadingDialog loadingDialog;

    /**
     * Padding of the screen's content; set before setContentView.
     */
    public void setContentInsets(Rect insets) {
        contentInsets.set(insets);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This runs after every content change and pads android.R.id.content with the stored
        // insets. Insets set after setContentView wait for the next content change.
        findViewById(android.R.id.content).setPadding(contentInsets.left, contentInsets.top,
                contentInsets.right, contentInsets.bottom);
    }

    /**
     * The view that fills the safe area gets the colour, when the screen supports the notch and
     * enables its safe area.
     */
    public void setSafeAreaBackground(View view, int colorRes) {
        if (view != null && isNotchSupported() && isSafeAreaEnabled()) {
            view.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Both checks return false here, so setSafeAreaBackground colours nothing unless a subclass
     * makes both return true.
     */
    public boolean isNotchSupported() {
        return false;
    }

    public boolean isSafeAreaEnabled() {
        return false;
    }

    /**
     * Listens to the runtime's request results (ActivityCallback, ConnectCallback) until
     * unregistered.
     *
     * @param dispatchHandlerType a ListenerDispatcher.HANDLER_* value
     */
    public void registerCallback(EventListener callback, int dispatchHandlerType) {
        SdkRuntime.getInstance().registerListener(callback, dispatchHandlerType);
    }

    public void unregisterCallback(EventListener callback) {
        SdkRuntime.getInstance().unregisterListener(callback);
    }

    /**
     * A login type is supported when a strategy class for it is registered and in the build.
     */
    public boolean isLoginTypeSupported(LoginType type) {
        // Only whether a strategy is created counts; the strategy itself is not kept.
        return LoginStrategyFactory.create(this, type, null) != null;
    }

    public void showLoading(String msg) {
        // Any dialog still showing is dismissed first, so a screen has at most one loading dialog.
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so every later call starts
        // from no dialog.
        loadingDialog = null;
    }

    public void close() {
        dismissLoading();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleBack, which subclasses override; by default it closes the screen
        // with the dialog dismissed.
        handleBack();
    }

    protected void handleBack() {
        close();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes, so it never outlives the screen.
        dismissLoading();
        super.onDestroy();
    }
}
