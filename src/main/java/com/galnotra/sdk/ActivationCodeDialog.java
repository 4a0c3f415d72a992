/*
 * Builds a dialog in code with a single-line input and a confirm button. Tapping confirm trims the
 * text and ignores empty input. Otherwise it stores the code in runtime manager 0 and then
 * notifies the listener with BUTTON_POSITIVE; this handler does not dismiss the dialog.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks for an account activation code (login error 150). Confirm keeps the code in the login
 * session under "activate_code", where the login request picks it up, then calls the listener.
 */
public class ActivationCodeDialog extends CustomDialog {

    private final EditText codeInput;

    public ActivationCodeDialog(Activity activity, final DialogButtonListener listener) {
        super(activity);
        setTitle(R.string.lilith_sdk_abroad_activation_code_title);
        // Converts 16 dp to pixels using the screen density. At density 2.0 this gives 32 px, with
        // fractions truncated toward zero.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        codeInput = new EditText(activity);
        codeInput.setSingleLine(true);
        codeInput.setHint(R.string.lilith_sdk_abroad_activation_code_hint);
        content.addView(codeInput);
        Button confirm = new Button(activity);
        confirm.setText(R.string.lilith_sdk_abroad_common_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // Whitespace-only input trims to empty, so the tap does nothing and the listener
                // is not called.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // Manager 0 is cast to LoginSession, so the runtime must already hold one in that
                // slot.
                LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
                loginSession.setValue("activate_code", code);
                if (listener != null) {
                    listener.onButtonClick(ActivationCodeDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        content.addView(confirm);
        setContentView(content);
    }
}
