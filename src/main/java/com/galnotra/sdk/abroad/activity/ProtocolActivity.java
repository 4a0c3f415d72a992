/*
 * Shows the user agreement in one of two styles. View-only shows the title back button; agree
 * style hides it and shows cancel and confirm buttons. When configuration turns the agreement off,
 * the activity reports RESULT_OK at once and closes without inflating anything. Confirm also
 * returns RESULT_OK. Cancel, or back in agree style, opens a non-cancelable exit dialog whose
 * buttons are handled by ReturnClickListener and ExitClickListener. Once the views are bound,
 * ProtocolLogLoader is started with this activity, and the static getters expose the content and
 * logo views given an instance.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.ExitClickListener;
import com.galnotra.sdk.ProtocolLogLoader;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ReturnClickListener;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.ValidatorUtils;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * Description: 用户协议Activity
 */

public class ProtocolActivity extends CommonTitleActivity implements View.OnClickListener {
    public static final String EXTRA_PROTOCOL_STYLE = "protocol_style";
    public static final String LOGO_FILE_NAME = "lilith_sdk_override_protocol_logo.png";
    public static final String CONTENT_FILE_NAME = "lilith_sdk_override_protocol_content.txt";

    public static final int STYLE_VIEW = 0;//仅查看协议

    public static final int STYLE_AGREE = 1;//需要同意协议

    /**
     * Stays 0, STYLE_VIEW, when there is no intent or no style extra.
     */
    private int protocolStyle;
    private TextView contentText;
    private View buttonGroup;
    private TextView titleText;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView logoView;
    private AlertDialog exitDialog;

    /**
     * Returns null if called before the views are bound, or when the agreement was hidden and the
     * views were never looked up.
     */
    public static TextView getContentText(ProtocolActivity activity) {
        return activity.contentText;
    }

    public static ImageView getLogoView(ProtocolActivity activity) {
        return activity.logoView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*不显示的话直接关闭*/
        Intent it = getIntent();
        if (it != null) {
            int defValue = 0;//默认显示协议
            protocolStyle = it.getIntExtra(EXTRA_PROTOCOL_STYLE, defValue);
        }

        // The default true shows the agreement unless the configuration explicitly sets the value
        // to false.
        boolean isShow = AppUtils.getConfigValue(getApplicationContext(), "lilith_sdk_show_agreement", true);
        // finish() does not stop onCreate: return, so a hidden agreement inflates and loads nothing.
        if (!isShow) {
            // The caller receives the same result as a confirm tap.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        setContentView(R.layout.lilith_sdk_abroad_activity_protocol);
        setContentPadding(new Rect(0, 0, 0, 0));
        contentText = (TextView) findViewById(R.id.protocol_content);
        buttonGroup = findViewById(R.id.btn_group);
        titleText = (TextView) findViewById(R.id.protocol_title_text);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        logoView = (ImageView) findViewById(R.id.iv_title_logo);
        // A style other than the two constants leaves the back button and button group as the
        // layout defines them, with no click listeners attached.
        if (protocolStyle == STYLE_VIEW) {
            setTitleBackVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
        } else if (protocolStyle == STYLE_AGREE) {
            setTitleBackVisibility(View.GONE);
            buttonGroup.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }
        //展示英文协议
        if (SdkRuntime.getInstance().isShowProtocolEn()) {
            titleText.setText(R.string.lilith_sdk_abroad_protocol_en_title);
            confirmButton.setText(R.string.lilith_sdk_abroad_common_accept);
            cancelButton.setText(R.string.lilith_sdk_abroad_common_decline);
        }
        // Started after every findViewById, so the views are already bound when the loader runs.
        new ProtocolLogLoader(this).start();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the stored references.
        if (v == cancelButton) {
            showExitDialog();
        } else if (v == confirmButton) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private boolean isExitDialogShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    private void showExitDialog() {
        // Repeated cancel or back taps do not stack a second dialog.
        if (isExitDialogShowing()) {
            return;
        }
        // Non-cancelable, and outside touches are disabled just below, so only the return and exit
        // buttons close the dialog.
        exitDialog = ValidatorUtils.createAlertDialogBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_abroad_protocol_warning)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_return, new ReturnClickListener(this))
                .setNegativeButton(R.string.lilith_sdk_abroad_common_exit, new ExitClickListener(this))
                .create();
        exitDialog.setCanceledOnTouchOutside(false);
        ValidatorUtils.setDialogShowListener(exitDialog, null);
        exitDialog.show();
    }

    private void dismissExitDialog() {
        if (!isExitDialogShowing()) {
            return;
        }
        // The reference is cleared even if dismiss throws, so the next showExitDialog builds a
        // fresh dialog.
        try {
            exitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitDialog = null;
    }

    /**
     * In agree style, back toggles the exit dialog instead of leaving; every other style uses the
     * base class behaviour.
     */
    @Override
    protected void onBackClick() {
        if (protocolStyle == STYLE_AGREE) {
            if (isExitDialogShowing()) {
                dismissExitDialog();
            } else {
                showExitDialog();
            }
        } else {
            super.onBackClick();
        }
    }
}
