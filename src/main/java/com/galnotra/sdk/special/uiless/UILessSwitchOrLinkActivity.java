/*
 * Runs a screen that lets the user do one of three things through a third-party login channel,
 * chosen by the integer mode in the start intent: bind the channel to the current account, switch
 * to another account, or register and log in. onCreate picks a layout by orientation, wires the
 * channel views, sets the text for the mode and registers the result callbacks. updateLoginButtons
 * then hides the channels that are not supported and enables or disables the others. A channel
 * click creates a login strategy, caches it in loginStrategyMap and starts a bind or a re-auth.
 * The helper classes reach back in through the static accessors at the end, reading the cache and
 * shared state and firing the result broadcasts, whose "type" extra is 4 for bind, 6 for switch, 3
 * for register-login and 24 for a refresh request.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.TextViewDrawable;
import com.galnotra.sdk.ThirdPartyLoginHelper;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.ActivityCallback;
import com.galnotra.sdk.ConnectCallback;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.ValidatorUtils;
import com.galnotra.sdk.SwitchResultListener;
import com.galnotra.sdk.SwitchOrLinkCaptchaCallback;
import com.galnotra.sdk.SwitchOrLinkLoginCallback;
import com.galnotra.sdk.SwitchOrLinkBindCallback;
import com.galnotra.sdk.SwitchOrLinkConfirmListener;
import com.galnotra.sdk.DialogDismissListener;
import com.galnotra.sdk.SwitchOrLinkQueryCallback;
import com.galnotra.sdk.SlideOutRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 无界面的登陆方式切换或者绑定
 */
@NotifyLifeCycle
public class UILessSwitchOrLinkActivity extends NotchActivity implements
        View.OnClickListener, BaseLoginStrategy.PreLoginListener, SwitchResultListener,
        SwitchChannelView.OnSwitchClickListener {
    private static final String TAG = "UILessSwitchOrLinkActivity";
    private ViewGroup safeLayout; //安全区底部内容区域
    private TextViewDrawable contentView; //提示内容显示区域
    private TextView titleView;
    private ImageView largeImage;// 竖屏模式图片
    private RelativeLayout closeLayout; //关闭窗口按钮区域
    private TextView errorMsgView;// 错误信息显示区域
    private SwitchChannelView facebookSwitch;// 支持 facebook 登陆或绑定/切换, 则显示该控件
    private SwitchChannelView googleSwitch;// 支持 google 登陆或绑定/切换, 则显示该控件
    private SwitchChannelView twitterSwitch;// 支持 twitter 登陆或绑定/切换, 则显示该控件
    private SwitchChannelView lineSwitch;// 支持 line 登陆或绑定/切换, 则显示该控件
    private ImageView logoView;

    private int actionType = 0;// 默认为0,表示绑定 1 表示切换 2 表示注册登录
    /**
     * Created while the activity is being built, so it posts to the main thread; showError queues
     * slide-outs here and onDestroy clears everything still pending.
     */
    private Handler handler = new Handler();

    /**
     * One entry per clicked channel, keyed by login type. A click resets the entry to its new
     * strategy with an empty map, and onSuccess later replaces that map with the extra map the
     * strategy returned. Helpers reach the live map through getLoginCache.
     */
    private final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> loginStrategyMap = new HashMap<>();
    /**
     * Handed to helpers by getLoginParams; no method in this class writes to it.
     */
    private final Map<String, String> extraParams = new HashMap<>();
    /**
     * Stays null until a helper calls setCurrentStrategy; only the static accessors read or write
     * it.
     */
    private BaseLoginStrategy currentStrategy = null;

    /**
     * Given to helpers through getCaptchaListener, and built with this activity as its owner like
     * the two callbacks below.
     */
    private ThirdPartyLoginHelper.LoginStrategyListener loginStrategyListener = new SwitchOrLinkCaptchaCallback(this);
    /**
     * Which callbacks are registered depends on the mode: bind mode registers both, while switch
     * and register-login register only connectCallback. onDestroy unregisters the same set.
     */
    private final ConnectCallback connectCallback = new SwitchOrLinkLoginCallback(this);
    private final ActivityCallback activityCallback = new SwitchOrLinkBindCallback(this);
    /**
     * The time of the last back press in register-login mode, used by the double-press exit rule
     * in handleBack; 0 means no press yet.
     */
    private long lastBackPressTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // If the intent is missing or has no such extra, the mode stays 0, which is bind.
        if (startIntent != null && startIntent.hasExtra("params_action_type")) {
            actionType = startIntent.getIntExtra("params_action_type", 0);
        }

        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        super.setContentInsets(new Rect(0,0,0,0));
        // Only landscape and portrait inflate a layout. largeImage exists only in the portrait
        // layout and stays null in landscape, which is why each mode below checks isLandscape
        // before using it.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link);// 无界面的登陆方式切换或者绑定
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link_portrait);
            largeImage = (ImageView) findViewById(R.id.large_iv);
        }

        this.closeLayout = (RelativeLayout) findViewById(R.id.rl_abroad_switch_link_close);
        this.safeLayout = (LinearLayout) findViewById(R.id.rl_abroad_switch_link_safe);
        this.contentView = (TextViewDrawable) findViewById(R.id.tv_abroad_switch_link_content);
        this.titleView = (TextView) findViewById(R.id.tv_abroad_switch_link_title);
        this.errorMsgView = (TextView) findViewById(R.id.tv_abroad_switch_link_error_msg);
        //设置安全区
        super.setSafeAreaBackground(safeLayout, R.color.lilith_sdk_sp_uiless_notch_bg_protrait);
        this.closeLayout.setOnClickListener(this);
        logoView = (ImageView) findViewById(R.id.iv_abroad_switch_link_logo);
        // Each channel view sends its clicks to onChannelClick, but only when the inflated layout
        // contains it.
        this.lineSwitch = (SwitchChannelView) findViewById(R.id.sv_line);
        if (this.lineSwitch != null) {
            this.lineSwitch.setSwitchOnClickListener(this);
        }
        this.twitterSwitch = (SwitchChannelView) findViewById(R.id.sv_twitter);
        if (this.twitterSwitch != null) {
            this.twitterSwitch.setSwitchOnClickListener(this);
        }
        this.googleSwitch = (SwitchChannelView) findViewById(R.id.sv_google);
        if (this.googleSwitch != null) {
            this.googleSwitch.setSwitchOnClickListener(this);
        }

        // 初始化 Facebook 登陆或绑定/切换 按钮点击实现
        this.facebookSwitch = (SwitchChannelView) findViewById(R.id.sv_facebook);
        if (this.facebookSwitch != null) {
            this.facebookSwitch.setSwitchOnClickListener(this);
        }
        // 根据当前启动模式进行初始化
        switch (actionType) {
            case 0: //绑定
                if (!isLandscape()) {
                    largeImage.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_icon_binding_large));
                }
                this.contentView.setText(R.string.lilith_sdk_sp_uiless_switch_or_link_link_content);
                this.titleView.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_link_title);
                // 请求回调登陆/绑定结果
                registerCallback(activityCallback, 0);

                // 请求回调登陆结果
                registerCallback(connectCallback, 0);
                break;

            case 1: //切换
                if (!isLandscape()) {
                    largeImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lilith_sdk_sp_uiless_icon_switch_large));
                }
                this.contentView.setText(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content);
                this.titleView.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_switch_title);
                // 请求回调登陆结果
                registerCallback(connectCallback, 0);
                break;

            case 2:// 注册登录
                if (!isLandscape()) {
                    largeImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lilith_sdk_sp_uiless_icon_switch_large));
                }
                this.contentView.setText("");
                // In register-login mode the close button is hidden, so the only exit is the back
                // handling, which asks for a second press.
                closeLayout.setVisibility(View.GONE);
                this.titleView.setText(R.string.lilith_sdk_abroad_register_login);
                // 请求回调注册登录结果
                registerCallback(connectCallback, 0);

                actionType = 2;
            default:
                break;
        }
        // Runs after actionType is final, because every button state depends on the mode.
        updateLoginButtons();
    }

    /**
     * Back from the view always sends the failed 1001 notify broadcast first, whatever the mode,
     * and then applies the mode's back rule.
     */
    public void onBackAction(View view){
        sendBindCancel();
        handleBack();
    }

    @Override
    protected void handleBack() {
        // Register-login needs two presses within 1000 ms. For example, presses at t=0 and t=800
        // ms show a toast and then exit, while presses at t=0 and t=1500 ms show the toast twice.
        // The first press always shows the toast, because lastBackPressTime starts at 0. Exiting
        // broadcasts result type 2, closes the screen and asks the runtime to end the process
        // after 300 ms.
        if(actionType == 2){
            if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_switch_or_link_click_exit_game), Toast.LENGTH_SHORT).show();
            } else {
                Intent cancel = new Intent(SdkConstants.Broadcast.getResultAction(this));
                cancel.putExtra("type", 2);
                sendBroadcast(cancel);
                //退出游戏
                close();
                SdkRuntime.getInstance().killSdkProcessDelayed(300L);
            }
            return;
        }
        // Bind and switch modes keep the base class's back behaviour.
        super.handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters exactly what onCreate registered for the same mode; actionType is assigned
        // only in onCreate, so the two switches stay in step.
        switch (actionType) {
            case 0: //绑定
                // 取消回调绑定结果
                unregisterCallback(activityCallback);
                // 取消回调登陆结果
                unregisterCallback(connectCallback);
                break;

            case 1: //切换
            case 2: // 注册登录
                // 取消回调登陆结果
                unregisterCallback(connectCallback);
                break;

            default:
                break;
        }
        // Drops any queued slide-out so that none runs against this activity after it is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * 控制界面上可显示的按钮
     */
    private void updateLoginButtons() {
        // The logo is hidden when the runtime says so; otherwise it is swapped for the alternate
        // image when isShowOriProtocol is true.
        if (SdkRuntime.getInstance().isHideLogo()) {
            logoView.setVisibility(View.INVISIBLE);
        }else if(SdkRuntime.getInstance().isShowOriProtocol()){
            logoView.setImageResource(R.drawable.lilith_sdk_abroad_logo_ori);
        }
        // The user comes from manager 0 and may be null. A null user leaves the switches in bind
        // mode in their layout default state, neither enabled nor disabled.
        User user = null;
        LoginSession session = (LoginSession) SdkRuntime.getInstance().getManager(0);
        if(session != null){
            user = session.getUser();
        }
        // The left drawable survives only in bind mode, with a known user who is a guest, and only
        // if the layout gave it one; in that case the text changes to the first-bind wording.
        // Registered users and every other mode lose the drawable.
        if (user != null && actionType == 0) {
            if(!user.isGuest()){
                contentView.setDrawableLeft(null);
            }

            if (contentView.getDrawableLeft() != null) {
                contentView.setText(R.string.lilith_sdk_sp_uiless_first_bind_content);
            }
        } else {
            contentView.setDrawableLeft(null);
        }

        // The same rule is applied to each channel. An unsupported channel is hidden. In bind mode
        // a channel already on the user is disabled and labelled with the bound name, and the
        // others are enabled. In switch mode every supported channel is enabled. Register-login
        // leaves supported channels as the layout defined them.
        if (!isLoginTypeSupported(LoginType.TYPE_FACEBOOK_LOGIN)) {
            this.facebookSwitch.setVisibility(View.GONE);
        } else {
            if (actionType == 0) {
                if (user != null) {
                    if (user.userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {// 绑定
                        String fbUserName = user.userInfo.getBindFaceBookName();
                        this.facebookSwitch.setDisable(fbUserName);
                    } else {
                        this.facebookSwitch.setEnable();
                    }
                }
            } else if (actionType == 1) { //切换
                this.facebookSwitch.setEnable();
            }
        }

        if (!isLoginTypeSupported(LoginType.TYPE_GOOGLE_LOGIN)) {
            this.googleSwitch.setVisibility(View.GONE);
        } else {
            if (actionType == 0) {
                if (user != null) {
                    if (user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN)) { //绑定
                        String googleUserName = user.userInfo.getBindGoogleName();
                        this.googleSwitch.setDisable(googleUserName);
                    } else {
                        this.googleSwitch.setEnable();
                    }
                }
            } else if (actionType == 1) {//切换
                this.googleSwitch.setEnable();
            }
        }

        // The line and twitter views may be absent from the inflated layout, so they are
        // null-checked before any use.
        if (this.lineSwitch != null) {
            if (!isLoginTypeSupported(LoginType.TYPE_LINE_LOGIN)) {
                this.lineSwitch.setVisibility(View.GONE);
            } else {
                if (actionType == 0) {
                    if (user != null) {
                        if (user.userInfo.containsLoginType(LoginType.TYPE_LINE_LOGIN)) { //绑定
                            // No bound name is read for line or twitter, so the disabled label
                            // gets an empty string.
                            this.lineSwitch.setDisable("");
                        } else {
                            this.lineSwitch.setEnable();
                        }
                    }
                } else if (actionType == 1) {//切换
                    this.lineSwitch.setEnable();
                }
            }
        }

        if (this.twitterSwitch != null) {
            if (!isLoginTypeSupported(LoginType.TYPE_TWITTER_LOGIN)) {
                this.twitterSwitch.setVisibility(View.GONE);
            } else {
                if (actionType == 0) {
                    if (user != null) {
                        if (user.userInfo.containsLoginType(LoginType.TYPE_TWITTER_LOGIN)) { //绑定
                            this.twitterSwitch.setDisable("");
                        } else {
                            this.twitterSwitch.setEnable();
                        }
                    }
                } else if (actionType == 1) {//切换
                    this.twitterSwitch.setEnable();
                }
            }
        }

    }

    private void showSwitchDialog(Map<String, String> extra, BaseLoginStrategy strategy) {
        // Asks the user to confirm switching to the account behind the chosen channel. Confirm
        // passes the extra map and strategy to SwitchOrLinkConfirmListener, and cancel goes to
        // DialogDismissListener. A null extra or strategy skips the dialog and closes the screen.
        if (extra != null && strategy != null) {
            // This default name also covers any type outside the four cases below.
            String platName = "Facebook";
            switch (strategy.getType()){
                case TYPE_FACEBOOK_LOGIN:
                    platName = "Facebook";
                    break;

                case TYPE_GOOGLE_LOGIN:
                    platName = "Google";
                    break;

                case TYPE_LINE_LOGIN:
                    platName = "Line";
                    break;

                case TYPE_TWITTER_LOGIN:
                    platName = "Twitter";
                    break;

                default:
                    break;
            }
            // The localized message takes the channel name as its only format argument.
            String content = String.format(getResources().getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_switch_msg), platName);
            AlertDialog dialog = ValidatorUtils.createAlertDialogBuilder(this)
                    .setCancelable(false)
                    .setMessage(content)
                    .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogDismissListener(UILessSwitchOrLinkActivity.this))
                    .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new SwitchOrLinkConfirmListener(this, extra, strategy))
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            ValidatorUtils.setDialogShowListener(dialog,null);
            // The dialog is not shown while the activity is finishing, and any exception from show
            // is only logged, so it cannot end the flow with a crash.
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }else {
            close();
        }
    }

    private void startStrategyLogin(BaseLoginStrategy strategy, LoginType type) {
        // Re-auth path for switch and register-login. The strategy reports to a
        // SwitchOrLinkQueryCallback bound to the clicked type, its cache entry is reset with an
        // empty map, and re-auth starts with arguments 0 and null.
        strategy.setListener(new SwitchOrLinkQueryCallback(this, type));
        if (strategy != null) {
            loginStrategyMap.put(strategy.getType(), new Pair(strategy, new HashMap<String, String>()));
            strategy.startActionReAuth(0, null);
        }
    }

    /**
     * The four supported channels all go to handleLoginClick; any other type is only logged.
     */
    @Override
    public void onChannelClick(View aView, LoginType type) {
        // 处理这个点击事件
        switch (type) {
            case TYPE_FACEBOOK_LOGIN:
                handleLoginClick(type);
                break;

            case TYPE_GOOGLE_LOGIN:
                handleLoginClick(type);
                break;

            case TYPE_LINE_LOGIN:
                handleLoginClick(type);
                break;
            case TYPE_TWITTER_LOGIN:
                handleLoginClick(type);
                break;
            default:
                LogUtils.w(TAG, "LoginType error");
                break;
        }
    }

    /**
     * The close button finishes the activity directly, with no result or notify broadcast.
     */
    @Override
    public void onClick(View v) {
        // 处理其它的点击事件
        if (v == closeLayout) {
            this.finish();
        }
    }

    private void handleLoginClick(LoginType type) {
        // Each mode builds a new strategy and caches it before the null check, so a failed
        // creation still leaves an entry whose strategy is null. Bind mode passes this activity as
        // the pre-login listener and calls startBind; if no strategy is created, a failed bind is
        // broadcast and the screen closes.
        if (actionType == 0) { //绑定
            BaseLoginStrategy strategy = LoginStrategyFactory.create(this, type, this);
            loginStrategyMap.put(type, new Pair(strategy, new HashMap<String, String>()));
            if (strategy == null) {// 发送绑定失败
                sendBindResult(true);
            }else {
                strategy.startBind();
            }
        } else if (actionType == 1) { // 切换
            BaseLoginStrategy strategy = LoginStrategyFactory.create(this, type, null);
            loginStrategyMap.put(type, new Pair(strategy, new HashMap<String, String>()));
            if (strategy == null) { // 发送切换失败
                sendSwitchFailureInternal(type, -1, true);

            } else {
                startStrategyLogin(strategy, type);
            }
        }else if(actionType == 2){
            BaseLoginStrategy strategy = LoginStrategyFactory.create(this, type, null);
            loginStrategyMap.put(type, new Pair(strategy, new HashMap<String, String>()));
            if (strategy == null) { // 发送注册登录失败
                sendLoginFailure(type, -1);
            } else {
                startStrategyLogin(strategy, type);
            }
        }
    }

    /**
     * Pre-login success shows the connecting spinner and stores the strategy's extra map,
     * replacing the empty map cached at click time.
     */
    @Override
    public void onSuccess(int code, Map<String, String> extra, BaseLoginStrategy strategy) {
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        if (strategy != null) {
            loginStrategyMap.put(strategy.getType(), new Pair(strategy, extra));
        }
        return;
    }

    /**
     * A bind failure is broadcast without closing, and a switch failure passes its code on without
     * closing. Register-login has no case here, so nothing is sent, and a null strategy is
     * ignored.
     */
    @Override
    public void onFailure(int code, Map<String, String> extra, BaseLoginStrategy strategy) {
        if (strategy != null) {
            switch (actionType) {
                case 0: //绑定
                {
                    sendBindResult(false);
                }
                break;
                case 1: //切换
                    sendSwitchFailureInternal(strategy.getType(), code, false);
                    break;
            }
        }
    }


    /**
     * On success, sends the type 4 result with uid, token and login type, then the 1001 notify
     * broadcast, then closes. With no user it falls back to a failed bind, which also closes the
     * screen.
     */
    private void sendBindSuccess() {
        // getManager(0) is cast and dereferenced without a null check, so a missing session would
        // throw here.
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getUser();
        if(user != null){
            Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            this.sendBroadcast(intent);
            sendSwitchUserBroadcast(user);
            close();
        }else{
            sendBindResult(true);
        }
    }

    /**
     * A notify-action broadcast carrying the user's identity, type 1001 with success true;
     * sendBindCancel sends the same type with success false and no identity.
     */
    private void sendSwitchUserBroadcast(User user) {
        Intent intent = new Intent(SdkConstants.Broadcast.getNotifyAction(this));
        intent.putExtra("type", 1001);
        intent.putExtra("success", true);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        intent.putExtra("login_type", user.getLoginType());
        sendBroadcast(intent);
    }

    /**
     * Always sends both the failed type 4 result and the failed 1001 notify; showError only
     * decides whether the screen closes.
     */
    private void sendBindResult(boolean showError) {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        sendBroadcast(intent);
        sendBindCancel();
        if (showError) {
            close();
        }
    }

    private void sendBindCancel(){
        Intent intent = new Intent(SdkConstants.Broadcast.getNotifyAction(this));
        intent.putExtra("type", 1001);
        intent.putExtra("success", false);
        sendBroadcast(intent);
    }

    /**
     * Unlike the other result broadcasts, this intent has no success extra. With no user, it
     * becomes a switch failure with TYPE_NONE and code -1, which closes the screen.
     */
    private void sendSwitchSuccess() {
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getUser();
        if( user != null){
            Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            this.sendBroadcast(intent);
            close();
        }else{
            sendSwitchFailureInternal(LoginType.TYPE_NONE, -1, true);
        }
    }

    /**
     * Type 6 result with success false, the target login type and the error code; showError
     * decides whether the screen also closes.
     */
    private void sendSwitchFailureInternal(LoginType type, int code, boolean showError) {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", code);
        sendBroadcast(intent);
        if (showError) {
            close();
        }
    }

    /**
     * Reached through onLoginRejected: it sends result type 24 and closes the screen.
     */
    private void sendRefreshRequest() {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
        intent.putExtra("type", 24);
        this.sendBroadcast(intent);
        close();
    }

    /**
     * Register-login success ends with finish() rather than close(). With no user, it becomes a
     * login failure with TYPE_NONE and code -1, which leaves the screen open.
     */
    private void sendLoginSuccess() {
        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        User user = loginSession.getUser();
        if(user != null){
            Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            this.sendBroadcast(intent);
            this.finish();

        }else{
            sendLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * A type 3 failure broadcast; unlike the bind and switch failures, it never closes the screen.
     */
    private void sendLoginFailure(LoginType targetType, int errorCode){
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", targetType);
        intent.putExtra("", errorCode);
        this.sendBroadcast(intent);
    }

    /**
     * The banner slides from one full height above its place (fromY -1.0 of itself down to 0) over
     * 300 ms, shows the text, and SlideOutRunnable is posted after timeToLive ms. A second call
     * before then posts another slide-out without removing the first.
     */
    @Override
    public void showError(String errorString, int timeToLive) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        errorMsgView.startAnimation(animation);

        errorMsgView.setVisibility(View.VISIBLE);
        errorMsgView.setText(errorString);
        this.handler.postDelayed(new SlideOutRunnable(this), timeToLive);
    }
    private boolean isLandscape(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Both flags are fixed true, so the notch base class always treats this screen as notch-aware
     * with a safe area.
     */
    @Override
    public boolean isNotchSupported() {
        return true;
    }

    @Override
    public boolean isSafeAreaEnabled() {
        return true;
    }

    // The helpers' access to this screen (SwitchOrLink*Callback, AppUidQuery*, dialogs, slide-out).

    public static Map<String, String> getLoginParams(UILessSwitchOrLinkActivity activity) {
        // Returns the field itself, so changes a helper makes to the map are seen by this
        // activity.
        return activity.extraParams;
    }

    public static BaseLoginStrategy getCurrentStrategy(UILessSwitchOrLinkActivity activity) {
        return activity.currentStrategy;
    }

    public static void setCurrentStrategy(UILessSwitchOrLinkActivity activity, BaseLoginStrategy strategy) {
        activity.currentStrategy = strategy;
    }

    public static ThirdPartyLoginHelper.LoginStrategyListener getCaptchaListener(UILessSwitchOrLinkActivity activity) {
        return activity.loginStrategyListener;
    }

    public static Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> getLoginCache(UILessSwitchOrLinkActivity activity) {
        // The same live cache the click and onSuccess paths write to, so helpers see the latest
        // strategy and extra map for each type.
        return activity.loginStrategyMap;
    }

    public static int getMode(UILessSwitchOrLinkActivity activity) {
        // 0 bind, 1 switch, 2 register-login, fixed once onCreate has run.
        return activity.actionType;
    }

    public static TextView getSlideView(UILessSwitchOrLinkActivity activity) {
        return activity.errorMsgView;
    }

    public static void confirmSwitch(UILessSwitchOrLinkActivity activity, Map<String, String> extra, BaseLoginStrategy strategy) {
        // A null extra or strategy closes the screen instead of asking.
        activity.showSwitchDialog(extra, strategy);
    }

    public static void completeBindFailure(UILessSwitchOrLinkActivity activity, boolean showError) {
        // showError true also closes the screen after both failure broadcasts.
        activity.sendBindResult(showError);
    }

    /**
     * Bind mode: the bind result (type 4) with the logged-in user.
     */
    public static void finishBind(UILessSwitchOrLinkActivity activity) {
        activity.sendBindSuccess();
    }

    /**
     * Switch mode, and bind mode after switching to the account a channel belongs to: the switch
     * result (type 6).
     */
    public static void onSwitchFinished(UILessSwitchOrLinkActivity activity) {
        activity.sendSwitchSuccess();
    }

    /**
     * Register-login mode: the login result (type 3).
     */
    public static void onLinkFinished(UILessSwitchOrLinkActivity activity) {
        activity.sendLoginSuccess();
    }

    public static void onLoginRejected(UILessSwitchOrLinkActivity activity) {
        // Sends the type 24 refresh result and closes the screen.
        activity.sendRefreshRequest();
    }

    /**
     * The switch failure (type 6); showError closes the screen.
     */
    public static void handleLoginError(UILessSwitchOrLinkActivity activity, LoginType type, int code, boolean showError) {
        activity.sendSwitchFailureInternal(type, code, showError);
    }

    public static void showLoading(UILessSwitchOrLinkActivity activity, String msg) {
        activity.showLoading(msg);
    }

    public static void showProgress(UILessSwitchOrLinkActivity activity, String msg) {
        // Shows the same loading view as showLoading; the two names are interchangeable.
        activity.showLoading(msg);
    }

    public static void hideLoading(UILessSwitchOrLinkActivity activity) {
        activity.dismissLoading();
    }

    public static void onLoginSuccess(UILessSwitchOrLinkActivity activity) {
        // These outcome hooks only dismiss the loading view; the result broadcasts come from the
        // finish, complete and error methods above.
        activity.dismissLoading();
    }

    public static void onLoginFail(UILessSwitchOrLinkActivity activity) {
        activity.dismissLoading();
    }

    public static void onBindSuccess(UILessSwitchOrLinkActivity activity) {
        activity.dismissLoading();
    }

    public static void onBindFail(UILessSwitchOrLinkActivity activity) {
        activity.dismissLoading();
    }
}
