/*
 * Builds a plain dialog in code: a horizontal row holding a platform ProgressBar and a TextView,
 * padded on every side by 16dp. Callers set the text through either setMessage overload, before or
 * after the dialog is shown.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, shown while a strategy waits for a result.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        // The Activity form is always cancelable, so the Back key can close it.
        this(activity, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        // Touches outside never close it, even when it is cancelable; only Back can, and only when
        // cancelable is true.
        setCanceledOnTouchOutside(false);
        // 16dp in pixels, truncated to an int: a density of 2.0 gives 32, and 1.5 gives 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Returns the dialog so the call can be chained, for example before show(); the String
     * overload returns nothing.
     */
    public LoadingDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }
}
