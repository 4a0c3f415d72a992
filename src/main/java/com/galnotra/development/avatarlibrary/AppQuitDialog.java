/*
 * Shows the app_quit_dialog layout with a confirm and a cancel button. Confirm locks the dialog:
 * both buttons become unclickable, and back presses and outside touches no longer cancel it. It
 * then hands control to AppQuitHelper.onSureClick. Cancel calls cancel(), which fires the cancel
 * listener that AppQuitHelper.show installs.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AppQuitDialog extends Dialog {

    Button mPositiveBtn;
    Button mNegativeBtn;
    TextView mTitle;
    TextView mMessage;

    protected AppQuitDialog(Context context) {
        super(context);
    }

    protected AppQuitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_quit_dialog);

        mPositiveBtn = (Button) findViewById(R.id.sureButton);
        mNegativeBtn = (Button) findViewById(R.id.cancelButton);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything is locked before the quit message goes out, so repeated taps cannot
                // send it again and the dialog stays on screen afterwards.
                mPositiveBtn.setClickable(false);
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                mNegativeBtn.setClickable(false);
                AppQuitHelper.onSureClick();
            }
        });

        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so the OnCancelListener set in
                // AppQuitHelper.show runs and clears its reference.
                cancel();
            }
        });
    }
}
