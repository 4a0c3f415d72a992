/*
 * Shows the agreement prompt with clickable terms and policy links, plus a rules link for one
 * channel, and one of two button layouts. loadConfig must run before initViews, because initViews
 * reads isOriChannel and protocolStyle. loadConfig reads the intent extras and configuration and
 * builds the terms and policy URLs with a language path segment taken from the locale. Each
 * outcome ends in one of three ways. One is RESULT_OK with an optional type 30 or 29 broadcast.
 * Another is RESULT_OK with the EULA version saved to shared preferences. The last is exitGame,
 * which ends the SDK process. The static getters expose the URLs and orientation to any code
 * holding an instance.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.ManageRuleClickSpan;
import com.galnotra.sdk.PolicyClickSpan;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.TermsClickSpan;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class ProtocolV2Activity extends BaseActivity implements View.OnClickListener {


    public static final String EXTRA_PROTOCOL_STYLE = "protocol_style";
    public static final String EXTRA_USE_CALLBACK = "protocol_use_callback";
    public static final int STYLE_FULL = 1;// 仅显示确认按钮
    public static final int STYLE_CONFIRM_ONLY = 2;// 仅为同意不同意确认界面
    private static final String DEFAULT_TERMS_URL = "https://www.publisher.example/en/termofservice.html";
    private static final String DEFAULT_PRIVACY_URL = "https://www.publisher.example/en/privacy_policy.html";
    private static final String TAG = "ProtocolV2Activity";
    /**
     * Matches a slash, exactly two word characters and a slash, such as "/en/"; used with
     * replaceAll to swap that segment.
     */
    private static String LANGUAGE_PATH_REGEX = "/\\w{2}/";
    /**
     * Pattern.matches needs the whole string to match, so the leading and trailing ".*" let the
     * segment sit anywhere in the URL.
     */
    private static String URL_LANGUAGE_MATCH_REGEX = ".*(/\\w{2}/).*";

    private LinearLayout contentLayout;
    private LinearLayout confirmLayout;
    private LinearLayout buttonLayout1;
    private LinearLayout buttonLayout2;
    private Button confirmButton;
    private Button disagreeButton;
    private Button agreeButton;
    private ImageView logoView;
    private TextView contentText;
    private Button noAgreeButton;
    private Button backButton;

    /**
     * Default style when neither the style extra nor a EULA version is supplied.
     */
    private int protocolStyle = STYLE_FULL;
    /**
     * When true, the agree and disagree actions send broadcasts; it is forced off whenever a EULA
     * version is supplied.
     */
    private boolean useCallback = true;
    private String termsUrl;
    private String privacyUrl;
    /**
     * Stays null unless the channel flag in loadConfig sets it.
     */
    private String regulationUrl;
    private int orientation;
    //是否为原子渠道
    private boolean isOriChannel = false;
    /**
     * -1 means no version was supplied; it is also the value stored when the player refuses.
     */
    private long eulaVersion = -1;


    public static String getTermsUrl(ProtocolV2Activity activity) {
        return activity.termsUrl;
    }

    public static int getOrientation(ProtocolV2Activity activity) {
        return activity.orientation;
    }

    public static String getPrivacyUrl(ProtocolV2Activity activity) {
        return activity.privacyUrl;
    }

    public static String getRegulationUrl(ProtocolV2Activity activity) {
        return activity.regulationUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any orientation other than portrait, including undefined, gets the landscape layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2);
        } else {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2_land);
        }

        loadConfig();
        initViews();
    }

    private void loadConfig() {
        isOriChannel = SdkRuntime.getInstance().isShowOriProtocol();
        Configuration configuration = getResources().getConfiguration();
        // Converts the configuration orientation to the ActivityInfo constant; an undefined
        // orientation maps to SCREEN_ORIENTATION_UNSPECIFIED even though it got the landscape
        // layout.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PROTOCOL_STYLE)) {
            protocolStyle = intent.getIntExtra(EXTRA_PROTOCOL_STYLE, STYLE_FULL);
        }
        if (intent.hasExtra(EXTRA_USE_CALLBACK)) {
            useCallback = intent.getBooleanExtra(EXTRA_USE_CALLBACK, true);
        }

        if (intent.hasExtra("eula_version")) {
            eulaVersion = intent.getLongExtra("eula_version", -1);
        }
        // Any supplied version switches to the no-callback flow, and the style default changes to
        // STYLE_CONFIRM_ONLY. Example: eula_version 3 with no style extra gives style 2 and no
        // broadcasts; an explicit style extra still wins.
        if (eulaVersion != -1) {
            useCallback = false;
            protocolStyle = intent.getIntExtra(EXTRA_PROTOCOL_STYLE, STYLE_CONFIRM_ONLY);
        }
        // 获取配置的 eula
        termsUrl = AppUtils.getConfigValue(this, "lilith_sdk_protocol_terms_url", DEFAULT_TERMS_URL);
        privacyUrl = AppUtils.getConfigValue(this, "lilith_sdk_protocol_private_url", DEFAULT_PRIVACY_URL);
        // A configured URL without a two-letter path segment is replaced by the default, which has
        // one. The locale substitution below therefore always finds a segment to rewrite.
        if (!Pattern.matches(URL_LANGUAGE_MATCH_REGEX, termsUrl)) {
            LogUtils.w("ProtocolV2", " config custom url ,protocolTermUrl -->" + termsUrl + " cant matches REGEXSTR ,can use dealutUrl ,defalutTermsUrl-->" + DEFAULT_TERMS_URL);
            termsUrl = DEFAULT_TERMS_URL;
        }
        if (!Pattern.matches(URL_LANGUAGE_MATCH_REGEX, privacyUrl)) {
            LogUtils.w("ProtocolV2", " config custom url ,protocolPolicyUrl -->" + privacyUrl + " cant matches REGEXSTR ,can use dealutUrl ,defalutPrivateUrl-->" + DEFAULT_PRIVACY_URL);
            privacyUrl = DEFAULT_PRIVACY_URL;
        }
        if (locale != null) {
            // Locale.CHINESE has an empty country, so Chinese with no country, or with country CN,
            // gets "/cn/". Chinese with country TW gets "/tw/" in the next branch.
            if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())
                    && (locale.getCountry().equals(Locale.CHINESE.getCountry())
                    || locale.getCountry().equals(Locale.CHINA.getCountry()))) {
                termsUrl = termsUrl.replaceAll(LANGUAGE_PATH_REGEX, "/cn/");
                privacyUrl = privacyUrl.replaceAll(LANGUAGE_PATH_REGEX, "/cn/");
            } else {
                // Korean in any country maps to "/kr/". Any other language uses its own code, e.g.
                // French gives "/fr/". replaceAll rewrites every matching two-letter segment in
                // the URL, not only the first.
                if (locale.getLanguage().equals(Locale.TAIWAN.getLanguage()) && locale.getCountry().equals(Locale.TAIWAN.getCountry())) {

                    termsUrl = termsUrl.replaceAll(LANGUAGE_PATH_REGEX, "/tw/");
                    privacyUrl = privacyUrl.replaceAll(LANGUAGE_PATH_REGEX, "/tw/");
                } else if (locale.getLanguage().equals(Locale.KOREA.getLanguage())) {
                    termsUrl = termsUrl.replaceAll(LANGUAGE_PATH_REGEX, "/kr/");
                    privacyUrl = privacyUrl.replaceAll(LANGUAGE_PATH_REGEX, "/kr/");
                } else {
                    termsUrl = termsUrl.replaceAll(LANGUAGE_PATH_REGEX, "/" + locale.getLanguage() + "/");
                    privacyUrl = privacyUrl.replaceAll(LANGUAGE_PATH_REGEX, "/" + locale.getLanguage() + "/");
                }
            }

        }
        // Runs last, so for this channel the fixed URLs override both the configured and the
        // localized values.
        if (isOriChannel) {
            this.termsUrl = "https://www.partner.example/termofservice.html";
            this.privacyUrl = "https://www.partner.example/privacy";
            this.regulationUrl = "https://www.partner.example/regulation.html";

        }
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_show);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_confirm);
        buttonLayout1 = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group1);
        buttonLayout2 = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group2);
        confirmButton = (Button) findViewById(R.id.btn_abroad_protocol_g1_confirm);
        disagreeButton = (Button) findViewById(R.id.btn_abroad_protocol_g2_cancel);
        agreeButton = (Button) findViewById(R.id.btn_abroad_protocol_g2_confirm);
        logoView = (ImageView) findViewById(R.id.iv_abroad_protocol_logo);
        contentText = (TextView) findViewById(R.id.tv_abroad_protocol_content);
        noAgreeButton = (Button) findViewById(R.id.btn_protocol_confirm_noagree);
        backButton = (Button) findViewById(R.id.btn_protocol_confrim_back);
        // Every start shows the main content panel; the refusal confirmation panel appears only
        // through showConfirmPanel(true).
        contentLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        String tipsStringOld = getResources().getString(R.string.lilith_sdk_abroad_protocol_tips);
        String tipsString = isOriChannel ? getResources().getString(R.string.lilith_sdk_abroad_protocol_ori_tips) : tipsStringOld;
        String terms = getResources().getString(R.string.lilith_sdk_abroad_protocol_terms);
        String policys = getResources().getString(R.string.lilith_sdk_abroad_protocol_policy);
        String manageRule = getResources().getString(R.string.lilith_sdk_abroad_protocol_manage_rule);
        // The text is built as the tips string followed by the terms and policy spans. The rules
        // span is added only for the channel. Each span covers its whole substring with both a
        // colour and a click span.
        contentText.setText(tipsString);
        ForegroundColorSpan termsFcs = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan policysFcs = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan manageRuleFcs = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        SpannableString termsSpanStr = new SpannableString(terms);
        termsSpanStr.setSpan(new TermsClickSpan(this, terms), 0, termsSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpanStr.setSpan(termsFcs, 0, termsSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString policysSpanStr = new SpannableString(policys);
        policysSpanStr.setSpan(new PolicyClickSpan(this, policys), 0, policysSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policysSpanStr.setSpan(policysFcs, 0, policysSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString manageRuleSpanStr = new SpannableString(manageRule);
        manageRuleSpanStr.setSpan(new ManageRuleClickSpan(this, manageRule), 0, manageRuleSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        manageRuleSpanStr.setSpan(manageRuleFcs, 0, manageRuleSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.append(termsSpanStr);
        contentText.append(policysSpanStr);
        if (isOriChannel) {
            contentText.append(manageRuleSpanStr);
        }
        // Without a link movement method, taps on the click spans inside the TextView would not be
        // dispatched.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noAgreeButton.setOnClickListener(this);
        // A style other than the two constants leaves both button layouts as the layout file
        // defines them.
        if (protocolStyle == STYLE_FULL) {
            buttonLayout2.setVisibility(View.GONE);
            buttonLayout1.setVisibility(View.VISIBLE);
        } else if (protocolStyle == STYLE_CONFIRM_ONLY) {
            buttonLayout1.setVisibility(View.GONE);
            buttonLayout2.setVisibility(View.VISIBLE);
        }
        if (SdkRuntime.getInstance().isHideLogo()) {
            // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift.
            logoView.setVisibility(View.INVISIBLE);
        } else {
            if (isOriChannel) {
                logoView.setImageResource(R.drawable.lilith_sdk_abroad_logo_ori);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Outcomes by button. Confirm finishes with OK. Disagree either broadcasts type 29 and
        // finishes, or, when callbacks are off, opens the refusal panel. Agree optionally
        // broadcasts type 30, saves any supplied version and finishes. Back returns to the content
        // panel. The final refusal saves -1 and exits the game.
        if (v == confirmButton) {
            finishWithOk();
        } else if (v == disagreeButton) {
            if (useCallback) {
                sendExitBroadcast();
                finishWithOk();
            } else {
                showConfirmPanel(true);
            }
        } else if (v == agreeButton) {
            // The EULA version is saved whether or not a callback is sent; with no version extra
            // there is none, and -1 stays the refusal marker.
            if (useCallback) {
                sendConfirmBroadcast();
            }
            if (eulaVersion != -1) {
                saveEulaVersion(eulaVersion);
            }
            finishWithOk();
        } else if (v == backButton) {
            showConfirmPanel(false);
        } else if (v == noAgreeButton) {
            saveEulaVersion(-1);
            exitGame(this);
        }
    }

    /**
     * The player refused the agreement: type 2 to the main side, every SDK screen closed, the SDK
     * process ended after 300 ms.
     */
    public static void exitGame(Activity activity) {
        // The main side gets a "type" 2 broadcast before the SDK activities are closed.
        Intent intent2 = new Intent(SdkConstants.BroadcastAction.getAction(activity));
        intent2.putExtra("type", 2);
        activity.sendBroadcast(intent2);
        finishAllActivities();
        // The 300 ms delay falls after the broadcast and the finish calls.
        SdkRuntime.getInstance().killSdkProcessDelayed(300L);
    }

    /**
     * Every path except the final refusal returns RESULT_OK, so the result code does not tell
     * agree from disagree; the broadcast type or the saved version does.
     */
    private void finishWithOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void saveEulaVersion(final long versionCode) {
        SharedPreferences shared = SdkRuntime.getInstance().getSharedPreferences(SdkConstants.PrefNames.PROTOCOL, Context.MODE_PRIVATE);
        if (shared != null) {
            // commit writes synchronously, so the value is stored before finish() or the delayed
            // process kill in exitGame.
            shared.edit().putLong("eula_version", versionCode).commit();
        }
    }

    private void sendConfirmBroadcast() {
        LogUtils.re(TAG, "sendUserConfirmBroadcast");
        Intent intent = new Intent(SdkConstants.BroadcastAction.getAction(this));
        // Sent only when useCallback is true, on the agree path.
        intent.putExtra("type", 30);
        this.sendBroadcast(intent);
    }

    private void sendExitBroadcast() {
        LogUtils.re(TAG, "sendUserConfirmBroadcast");
        Intent intent = new Intent(SdkConstants.BroadcastAction.getAction(this));
        // Sent when the player declines with callbacks on, from either the disagree button or the
        // back key.
        intent.putExtra("type", 29);
        this.sendBroadcast(intent);
    }

    /**
     * The content and refusal panels are kept mutually exclusive; exactly one is visible after
     * each call.
     */
    private void showConfirmPanel(boolean show) {
        confirmLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In STYLE_FULL, back simply finishes with OK. In the other style it mirrors the
            // disagree button. While the refusal panel is showing, back returns to the content
            // panel instead.
            if (protocolStyle != STYLE_FULL) {
                if (confirmLayout.getVisibility() == View.VISIBLE) {
                    showConfirmPanel(false);
                } else if (useCallback) {
                    sendExitBroadcast();
                    finishWithOk();
                } else {
                    showConfirmPanel(true);
                }
            } else {
                finishWithOk();
            }
            // The back key is always consumed here, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
