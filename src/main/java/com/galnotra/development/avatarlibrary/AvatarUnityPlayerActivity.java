/*
 * Hosts the Unity player and wraps it with native services: in-app chat, audio, orientation
 * tracking, app updates, analytics events, a floating and a full-screen web layer, web dialogs and
 * Google sign-in. onCreate builds the view tree in a fixed order: the Unity frame, then a message
 * layer added on top, then the float and full web layouts brought forward and hidden. It also
 * starts the background lookups for the advertising id and the messaging token. Unity and the web
 * helper classes then call the public methods to open, hide or destroy the two web views, which
 * are keyed by web id 0 (full screen) and 1 (main city), and to run sign-in. Lifecycle, key,
 * permission and activity-result callbacks are forwarded to LilithChat and to the Lilith SDK, and
 * the Google request codes are handled last.
 */
package com.galnotra.development.avatarlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galnotra.development.avatarlibrary.invitation.MessageFragment;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import inappbrowser.kokosoft.com.CornersWebView;
import inappbrowser.kokosoft.com.IWebAdapter;
import inappbrowser.kokosoft.com.SmartWebView;
import inappbrowser.kokosoft.com.UnityBridge;
import inappbrowser.kokosoft.com.WebDialog;
import inappbrowser.kokosoft.com.WebHelper;
import inappbrowser.kokosoft.com.WebStyle;

import java.util.Locale;

import org.fmod.FMOD;

import sh.lilith.lilithchat.open.LilithChat;

/**
 * Acts as the adapter for the web views, Google sign-in and chat, so those components call back
 * into this activity. All web, dialog and sign-in state lives in the fields below and is shared
 * between Unity-driven calls and UI callbacks.
 */
public class AvatarUnityPlayerActivity extends UnityPlayerActivity implements IWebAdapter, IGoogleSignInAdapter, LilithChat.OrientationRequestListener, LilithChat.LilithChatNativeEventListener
{
    /**
     * Created in onCreate and enabled only if the device can detect orientation. It is disabled in
     * onDestroy and told about configuration changes, so it must not be null after onCreate.
     */
    ScreenOrientationHelper.LocalOrientationEventListener mOrientationEventListener;

    /**
     * RC_SIGN_IN and ACTIVITY_RESULT_GOOGLE are the two request codes that onActivityResult tells
     * apart. Any other code is only forwarded to LilithChat and the SDK.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int ACTIVITY_RESULT_GOOGLE = 9002;

    /**
     * Built in onCreate with an id-token request for the server client id. Every sign-in and
     * sign-out path goes through this one client.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Created lazily by createFullWebView when web id 0 is opened, and set back to null by
     * DestroyInAppBrowser(0). Each use checks for null first.
     */
    private SmartWebView m_fullWebView;
    /**
     * Web id 1 counterpart of m_fullWebView: created by createMainCityWebView and nulled by
     * DestroyInAppBrowser(1).
     */
    private SmartWebView m_mainCityWebView;
    /**
     * Container for both web views and the shared progress bar. It stays visible while either web
     * id is open, as HideBrowser shows.
     */
    private ViewGroup m_fullWebLayout;
    private RelativeLayout m_floatWebLayout;
    private ProgressBar m_fullWebProgress;
    /**
     * Name of the Unity object that receives QuitGameFromAndroid. It is set only by updateApp, so
     * a quit before any update call sends to a null name.
     */
    private String m_objectName;
    View mMessageView;
    ViewGroup m_messageLayout;

    /**
     * Update callbacks: only onQuit acts, and it forwards the quit to Unity. Cancel and result are
     * ignored.
     */
    AppUpdateListener m_listener = new AppUpdateListener() {
        @Override
        public void onQuit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Posted to the UI thread because the helper may call onQuit from another
                    // thread. The empty string is the message argument.
                    UnityPlayer.UnitySendMessage(m_objectName, "QuitGameFromAndroid", "");
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onResult(int result) {
        }
    };
    /**
     * Declared after m_listener because field initializers run in order. Placed earlier, it would
     * get a null listener.
     */
    AppUpdateHelper m_appUpdateHelper = new AppUpdateHelper(this, m_listener);

    /**
     * Both translations stay at -1 until initFloatWebLayout fills them from the screen height.
     */
    private float m_webLayoutTranslationYCollapse = -1;
    private float m_webLayoutTranslationYExpand = -1;
    /**
     * Built once in initFloatWebLayout. The float layout's click listener starts m_expandAnim.
     */
    private ObjectAnimator m_expandAnim, m_collapseAnim;
    /**
     * Guards initFloatWebLayout so the animators and listeners are created only once.
     */
    private boolean m_initedWebFloat = false;
    /**
     * True while a load-error dialog is up. OnReceivedError checks it so repeated errors do not
     * stack more dialogs.
     */
    private boolean m_showingErrorDialog = false;

    private NavigationBar m_navigationBar;

    /**
     * One slot per WebStyle value, indexed by web id. Opening a dialog for an id replaces and
     * dismisses the old one, and ids outside the range are never stored.
     */
    private WebDialog[] mWebDialog = new WebDialog[WebStyle.values().length];

    /**
     * The steady states are kCollapse and kExpand. The -ing states are set by the animator
     * listeners while a run is in progress.
     */
    enum WebLayoutState {
        kCollapse,
        kExpand,
        kCollapsing,
        kExpanding,
    }

    /**
     * Updated only by the expand and collapse animator listeners. The click handler reads it to
     * start expanding only from kCollapse.
     */
    private WebLayoutState m_webLayoutState = WebLayoutState.kCollapse;
    private WebLayoutState m_floatRightLayoutState = WebLayoutState.kCollapse;

    /**
     * Tracks open or closed and half or full mode per web id. HideBrowser and IsWebOpen read it to
     * decide the shared container's visibility.
     */
    private WebHelper mWebHelper = new WebHelper();

    private FaqWithConversation m_faqConversationInst = null;
    private AdjustEvents m_adjustEvents = null;

    private CustomSDKObserver mSdkObserver = new CustomSDKObserver();

    /**
     * Receives sign-in and sign-out results from handleAccount and signOutFinished, and is what
     * getGoogleSignIn hands out.
     */
    private GoogleSignInHelper mGoogleHelper = new GoogleSignInHelper(this);

    /**
     * Maps chat orientation codes 1 to 6 to Unity orientation names sent to the IMManager object.
     * For example, 3 sends LandscapeLeft.
     */
    @Override
    public boolean onInterceptOrientationRequest(int orientationMode) {
        switch (orientationMode) {
            case 1:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "Portrait");
                break;
            case 2:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "PortraitUpsideDown");
                break;
            case 3:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "LandscapeLeft");
                break;
            case 4:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "LandscapeRight");
                break;
            case 5:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "Landscape");
                break;
            case 6:
                UnityPlayer.UnitySendMessage("IMManager", "screenRotate", "AutoRotation");
                break;
            default:
                // Any other code is reported as not intercepted, and no message goes to Unity.
                return false;
        }
        return true;
    }

    @Override
    public void onDefaultBackEventShouldBeHandled() {
        // Chat's default back handling and the message-open case of onBackPressed both end in
        // AppQuitHelper.
        AppQuitHelper.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chat is set up before the view tree, with this activity as its orientation and
        // native-event listener, so the two callbacks above can fire from then on.
        LilithChat.preInit(AvatarUnityPlayerActivity.this, 6);
        LilithChat.init(this);
        LilithChat.onCreate(savedInstanceState);
        LilithChat.setOrientationRequestListener(this);
        LilithChat.setLilithChatNativeEventListener(this);

        //# fmod
        System.loadLibrary("fmod");
        // Runs after loading the native fmod library on the line before. FMOD.close in onDestroy
        // is the matching release.
        FMOD.init(this);

        NotchScreenUnityBridge.init(this, getWindow());

        mOrientationEventListener = ScreenOrientationHelper.createOrientationEventListener(this, this);

        // Devices without an orientation sensor leave the listener disabled. disable in onDestroy
        // is still called.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        ViewGroup unityLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.avatar_activity, null);

        // Must come before addContentView below, so the message layer sits above the Unity layout.
        this.setContentView(unityLayout);

        //# initialize message layout.
        m_messageLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.message_layout, null);
        // The message layout fills the window on top of the content view. showMessage later brings
        // it to the front.
        this.addContentView(m_messageLayout, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((FrameLayout) unityLayout.findViewById(R.id.unity)).addView(mUnityPlayer);

        //# initialize float web page layout
        m_floatWebLayout = (RelativeLayout) unityLayout.findViewById(R.id.web_float_layout);
        m_floatWebLayout.bringToFront();    // to make sure web layout always at the top on open
        // Kept invisible until a float web flow shows it. initFloatWebLayout also moves it off to
        // its collapsed offset.
        m_floatWebLayout.setVisibility(View.INVISIBLE);

        //# initialize full web page layout
        m_fullWebLayout = (ViewGroup) unityLayout.findViewById(R.id.web_full_layout);
        m_fullWebLayout.bringToFront();
        // Hidden until OpenInAppBrowser or ShowInAppBrowser makes it visible.
        m_fullWebLayout.setVisibility(View.INVISIBLE);

        //# progressbar
        m_fullWebProgress = (ProgressBar) m_fullWebLayout.findViewById(R.id.progressBar);
        // onPageStarted shows this bar and onPageFinished hides it, but only for the two tracked
        // web views.
        m_fullWebProgress.setVisibility(View.INVISIBLE);

        //# initialize message layout
        mMessageView = m_messageLayout.findViewById(R.id.messageFrame);

        //# Intialize navigation bar.
        m_navigationBar = new NavigationBar((BottomNavigationView) unityLayout.findViewById(R.id.navigation_bar), this);

        //# initialize message fragment.
        if (getFragmentManager().findFragmentByTag(MessageFragment.TAG) == null) {
            // Only added when no fragment with this tag exists. After recreation the fragment
            // manager restores the old one, so this avoids a duplicate.
            getFragmentManager().beginTransaction()
                    .add(R.id.messageFrame, new MessageFragment(), MessageFragment.TAG)
                    .commit();
        }

        //# initialize google play service.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id))
                        .build());

        //# Check google play service and makes it available. may display a error dialog.
        checkGoogleDialog();

        (new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                //# 异步初始化lilith sdk 需要的google aid
                DeviceUtils.setGoogleAID(com.galnotra.sdk.common.util.DeviceUtils.getGoogleAdId(AvatarUnityPlayerActivity.this.getBaseContext()));
                // The advertising id lookup runs off the main thread. Its result goes straight
                // into DeviceUtils, and nothing waits on it.
                return null;
            }
        }).execute();


        m_faqConversationInst = new FaqWithConversation(this);

        //# initialize adjust events
        m_adjustEvents = new AdjustEvents(this);
        // m_adjustEvents must be built first, because reportActivate dereferences it.
        reportActivate();	// report game activate

        // 绑定SDK观察者
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(mSdkObserver);
        // The observer is added here and removed in onDestroy, so the pair matches the activity's
        // life.
        LilithSDK.getInstance(LilithUILess.class).reportOnCreate(this);


        //# deep link
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A deep link is recorded only on a fresh start. On recreation savedInstanceState is
        // non-null, so the same intent is not applied twice. Later links arrive through
        // onNewIntent.
        if (savedInstanceState == null) DeepLinkHelper.setDeepLink(uri);

        Log.d("AVATAR", "onCreate uri="+ uri);

        // The token comes back asynchronously. Until it arrives, LoginHelper has no token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure the token is left unset and only a debug log is written.
                if (!task.isSuccessful()) {
                    Log.d("AVATAR", "getInstanceId failed", task.getException());
                    return;
                }
                // Get the token
                String token = task.getResult().getToken();

                // Only the token string is kept from the result.
                LoginHelper.setFirebaseToken(token);

                Log.d("AVATAR", "fire base token received");
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // LilithChat gets to wrap the base context before the activity attaches it.
        super.attachBaseContext(LilithChat.attachBaseContext(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the default handling first, then to chat.
        LilithChat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LilithChat.onNewIntent(intent);
        // Every new intent is reported to the SDK, but only one with data replaces the deep link.
        LilithSDK.getInstance(LilithUILess.class).reportOnNewIntent(this, intent);
        if (intent.getData() != null) DeepLinkHelper.setDeepLink(intent.getData());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Stays false unless chat or the default handler consumes the key.
        boolean ret = false;
        // If back button is released, handle it as a back press.
        if (this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
        {
            // Completes the back press started in onKeyDown. Only a tracked, uncancelled release
            // counts, so a long press that was cancelled does nothing.
            onBackPressed();
            return true;
        }
        // Chat sees the key before the default handler, and the default runs only if chat did not
        // consume it.
        ret = LilithChat.onKeyUp(keyCode, event);
        if(!ret)
            ret = super.onKeyUp(keyCode, event);
        return ret;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // API LV:5+
        // Wait til Back button is released.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking makes the matching onKeyUp see isTracking. Without it the back press would
            // never reach onBackPressed on these targets.
            if (this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
                event.startTracking();
            } else {
                // Older targets handle back on the press itself. Both branches return true, so the
                // default back handling never sees the key down.
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Audio is closed before the superclass teardown, and chat is torn down after it.
        FMOD.close();
        super.onDestroy();
        LilithChat.onDestroy();
        {
            // Releases the update helper and stops orientation callbacks. The listener created in
            // onCreate is assumed non-null here.
            m_appUpdateHelper.onDestroy();
            mOrientationEventListener.disable();
            // 解绑SDK观察者
            LilithSDK.getInstance(LilithUILess.class).removeSDKObserver(mSdkObserver);
        }
    }

    @Override
    public void onBackPressed() {
        // With the message view open, back goes to AppQuitHelper. Otherwise chat decides. The null
        // check covers a back press before onCreate built the bar.
        if(m_navigationBar != null && m_navigationBar.IsMessageOpen()) {
            AppQuitHelper.onBackPressed();
        }
        else
            LilithChat.onBackPressed();
  }

    protected void updateApp(String patch_url, String patch_version, String patch_file_md5, String objectName)
    {
        // Stored before the update starts, so onQuit can address the right Unity object.
        m_objectName = objectName;
        // The last path segment of the URL is passed as the file name. For example,
        // .../patch/game.apk gives game.apk.
        m_appUpdateHelper.updateApp(this, Uri.parse(patch_url).getLastPathSegment(), patch_url, patch_version);
    }

    protected void showConversation()
    {
        m_faqConversationInst.showConversation();
    }

    /**
     * Delegates deletion of a downloaded package to the update helper.
     */
    protected void removeDownloadedAPK(){ m_appUpdateHelper.removeDownloadedApk(); }

    /**
     * Returns true only when Play services report SUCCESS. Any other cause is reported to the SDK,
     * and a user-resolvable one also shows a dialog whose cancel finishes the activity.
     */
    protected boolean checkGoogle() {
        GoogleApiAvailability google_api = GoogleApiAvailability.getInstance();
        int available_cause = google_api.isGooglePlayServicesAvailable(this);
        if (available_cause != ConnectionResult.SUCCESS) {
            // The cause code is sent as a decimal string, for example 2 becomes "2".
            LilithSDK.getInstance().reportToLilithImmediate("checkGoogle", String.format("%d",available_cause));
            if (google_api.isUserResolvableError(available_cause)) {
                // The dialog's result comes back in onActivityResult under ACTIVITY_RESULT_GOOGLE,
                // which runs this check again.
                google_api.showErrorDialogFragment(this, available_cause, ACTIVITY_RESULT_GOOGLE, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

            }
        }
        // A resolvable error still returns false, so callers such as signIn stop until the next
        // attempt.
        return available_cause == ConnectionResult.SUCCESS;
    }

    /**
     * This is like checkGoogle, but it does not report the result. Cancelling the dialog finishes
     * the activity. The fix-up's result comes back through ACTIVITY_RESULT_GOOGLE, which runs
     * checkGoogle again.
     */
    void checkGoogleDialog() {
        GoogleApiAvailability google_api = GoogleApiAvailability.getInstance();
        int available_cause = google_api.isGooglePlayServicesAvailable(this);
        if (available_cause != ConnectionResult.SUCCESS) {
            if (google_api.isUserResolvableError(available_cause)) {
                // A cause that is not user-resolvable shows nothing, and startup continues.
                Dialog dialog = google_api.getErrorDialog(this, available_cause, ACTIVITY_RESULT_GOOGLE);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    protected void initFloatWebLayout() {
        // Returns early if the layout is missing or init already ran, which keeps the animators
        // from being rebuilt.
        if (m_floatWebLayout == null || m_initedWebFloat) return;
        m_initedWebFloat = true;

        m_webLayoutState = WebLayoutState.kCollapse;

        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);

        // The collapsed offset leaves a play_height strip at the bottom. For example, a 2000 px
        // tall screen with a 200 px play_height gives 1800.
        m_webLayoutTranslationYCollapse = screenSize.y - getResources().getDimensionPixelSize(R.dimen.play_height);
        // The expanded top edge sits at 30% of the screen height. With a 2000 px screen that is
        // 600.
        m_webLayoutTranslationYExpand = screenSize.y * 0.3f; // ratio of the screen height
        m_floatWebLayout.setTranslationY(m_webLayoutTranslationYCollapse);
        m_collapseAnim = ObjectAnimator.ofPropertyValuesHolder(m_floatWebLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, m_webLayoutTranslationYExpand, m_webLayoutTranslationYCollapse));
        // Collapse is a straight 300 ms move from the expanded offset back to the collapsed one.
        m_collapseAnim.setDuration(300);

        // The expand path overshoots then settles. With a 2000 px screen and a 1800 collapse
        // offset, it moves 1800 to 440 at half time, 640 at three quarters, and ends at 600, over
        // 600 ms.
        Keyframe h0 = Keyframe.ofFloat(0.f, m_webLayoutTranslationYCollapse);
        Keyframe h1 = Keyframe.ofFloat(0.5f, screenSize.y * 0.22f);
        Keyframe h2 = Keyframe.ofFloat(0.75f, screenSize.y * 0.32f);
        Keyframe h3 = Keyframe.ofFloat(1.f, m_webLayoutTranslationYExpand);
        m_expandAnim = ObjectAnimator.ofPropertyValuesHolder(m_floatWebLayout,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, h0, h1, h2, h3));
        m_expandAnim.setDuration(600);

        // Animation Listener
        m_expandAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The state leaves kCollapse as soon as the run starts, so further clicks are
                // ignored until collapse finishes.
                m_webLayoutState = WebLayoutState.kExpanding;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                m_webLayoutState = WebLayoutState.kExpand;
                // A final layout pass after the last frame, since translation alone does not
                // relayout the children.
                m_floatWebLayout.requestLayout();
                m_floatWebLayout.invalidate();
            }
        });
        // Each frame requests layout and redraw so the moving panel's content stays in step with
        // its translation.
        m_expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                m_floatWebLayout.requestLayout();
                m_floatWebLayout.invalidate();
            }
        });
        m_collapseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                m_webLayoutState = WebLayoutState.kCollapsing;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                m_webLayoutState = WebLayoutState.kCollapse;
            }
        });
        m_collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                m_floatWebLayout.requestLayout();
                m_floatWebLayout.invalidate();
            }
        });

        m_floatWebLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully collapsed panel expands. Taps while expanding, expanded or
                // collapsing do nothing.
                if (m_webLayoutState == WebLayoutState.kCollapse) {
                    m_expandAnim.start();
                }
            }
        });

        m_floatWebLayout.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button reuses the panel's own click path, so it obeys the same state
                // check.
                m_floatWebLayout.callOnClick();
            }
        });
    }

    //full screen webview initialize
    protected void createFullWebView(ViewGroup viewGroup)
    {
        // Creates the view once. Later calls reuse it until DestroyInAppBrowser(0) clears the
        // field.
        if(m_fullWebView == null) {
            m_fullWebView = WebHelper.createWebView(this, this, 0);
            m_fullWebView.setEnableLoadedChecking(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(m_fullWebView, params);
            // Keeps the progress bar above the newly added web view.
            m_fullWebProgress.bringToFront();
        }
    }

    protected void createMainCityWebView(ViewGroup viewGroup)
    {
        if(m_mainCityWebView == null) {
            // Web id 1 is passed to the helper, and the view fills its container by default.
            m_mainCityWebView = WebHelper.createWebView(this, this, 1);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(m_mainCityWebView, layoutParams);
            // The new view goes to the front, and then the progress bar goes above it.
            m_mainCityWebView.bringToFront();
            m_fullWebProgress.bringToFront();
        }
    }

    private RelativeLayout.LayoutParams createCityWebViewLayoutParams(int webId)
    {
        // The half-screen layout is chosen only when web 1 is in half mode and the caller passes
        // an id other than 1. setHalfLayout passes 2 for that reason, and setFullscreenLayout
        // passes 1.
        if (webId == 1 || !mWebHelper.isHalfMode(1))
        {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else
        {
            return createLandscapeLayout();
        }
    }

    private RelativeLayout.LayoutParams createLandscapeLayout()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        // The view starts at the horizontal midpoint. For example, a 1920 px wide screen gives a
        // left margin of 960.
        layoutParams.leftMargin =  (int)(screenSize.x * 0.5);
        return layoutParams;
    }
    protected void adjustMainCityWebView(int webId)
    {
        // Has no effect until the main-city view exists.
        if(m_mainCityWebView != null)
        {
            m_mainCityWebView.setLayoutParams(createCityWebViewLayoutParams(webId));
        }
    }


    public void reportActivate()
    {
        // The report methods delegate to the AdjustEvents instance built in onCreate, so they must
        // not run before it.
        m_adjustEvents.reportActivate();
    }

    public void reportRoleCreate()
    {
        m_adjustEvents.reportRoleCreate();
    }

    public void reportTutorialComplete()
    {
        m_adjustEvents.reportTutorialComplete();
    }

    public void reportPlayIndeed()
    {
        m_adjustEvents.reportPlayIndeed();
    }

    /// for language
    public void setLocale(String lang)
    {
        Log.d("locale begin", lang);
        // Any tag containing "zh", such as "zh-TW", maps to zh_CN. Everything else maps to en_US.
        if(lang.contains("zh"))
            LilithSDK.getInstance(LilithUILess.class).setLocale(new Locale("zh","CN"));
        else
            LilithSDK.getInstance(LilithUILess.class).setLocale(new Locale("en","US"));
    }


    @Override
    protected void onStart() {
        super.onStart();
        LilithChat.onStart();
        // The start, resume, pause and stop callbacks each forward to chat first and then to the
        // SDK.
        LilithSDK.getInstance(LilithUILess.class).reportStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LilithChat.onResume();
        LilithSDK.getInstance(LilithUILess.class).reportResume(this);
        // Prompts the user to install or update Google Play services when needed.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LilithChat.onPause();
        LilithSDK.getInstance(LilithUILess.class).reportPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LilithChat.onStop();
        LilithSDK.getInstance(LilithUILess.class).reportStop(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LilithChat.onConfigurationChanged(newConfig);
        mOrientationEventListener.onConfigurationChanged(newConfig);
    }

    ///     web browser

    @Override
    public void OpenInAppBrowser(String url, int webId) {
        // Web id 0 is the full-screen view and 1 is the main-city view. Both live inside
        // m_fullWebLayout. WebHelper keeps a web state only for these two ids.
        switch (webId)
        {
            //full-screen web view
            case 0:
                // The container must be visible before the view is added, or the new view would
                // stay hidden.
                m_fullWebLayout.setVisibility(View.VISIBLE);
                createFullWebView(m_fullWebLayout);
                m_fullWebView.setVisibility(View.VISIBLE);
                m_fullWebView.startLoadingContent(url);
                m_fullWebView.bringToFront();
                m_fullWebLayout.bringToFront();
                // Resizes the container around the navigation bar. Only the full-screen path does
                // this.
                m_navigationBar.FitLayout(m_fullWebLayout);
                break;

            //mainCity
            case 1:
                m_fullWebLayout.setVisibility(View.VISIBLE);
                // The main-city view is created without changing its visibility. The message view
                // is then raised above it.
                createMainCityWebView(m_fullWebLayout);
                m_mainCityWebView.startLoadingContent(url);
                m_mainCityWebView.bringToFront();
                m_fullWebProgress.bringToFront();
                // Keeps the message view above the main-city page and the progress bar.
                mMessageView.bringToFront();
                break;
        }
        mWebHelper.setWebState(WebHelper.eWebState.kOpen, webId);
    }

    @Override
    public void ShowInAppBrowser(String url, int webId) {
        switch (webId)
        {
            //full-screen web view
            case 0:
                // An existing view is shown again and only reloaded after an error. With no view
                // yet, OpenInAppBrowser creates one and loads the URL.
                if (m_fullWebView != null) {
                    m_fullWebLayout.setVisibility(View.VISIBLE);
                    m_fullWebView.setVisibility(View.VISIBLE);
                    m_fullWebView.reloadError();
                    if (m_floatWebLayout != null)
                        m_fullWebLayout.bringToFront();
                    m_fullWebView.bringToFront();
                    m_fullWebLayout.bringToFront();
                    mMessageView.bringToFront();
                    m_navigationBar.FitLayout(m_fullWebLayout);
                } else
                    this.OpenInAppBrowser(url, webId);
                break;

            //mainCity
            case 1:
                // Same reuse-or-open rule for web id 1, raising the progress bar and message view
                // over the page.
                if (m_mainCityWebView != null) {
                    m_fullWebLayout.setVisibility(View.VISIBLE);
                    m_mainCityWebView.setVisibility(View.VISIBLE);
                    m_mainCityWebView.reloadError();
                    m_mainCityWebView.bringToFront();
                    m_fullWebProgress.bringToFront();
                    m_fullWebLayout.bringToFront();
                    mMessageView.bringToFront();
                }
                else
                    this.OpenInAppBrowser(url, webId);
                break;
        }
        mWebHelper.setWebState(WebHelper.eWebState.kOpen, webId);
    }

    @Override
    public void CollapseFloatWeb() {
    }

    @Override
    public void ExpandFloatWeb() {
    }

    @Override
    public void CloseInAppBrowser() {
        // Closing only hides. The views and their pages stay alive until DestroyInAppBrowser.
        this.HideInAppBrowser();
    }

    @Override
    public boolean IsInAppBrowserOpened(){
        return false;
    }

    /**
     * For Unity call this version, hide all of web views.
     */
    @Override
    public void HideInAppBrowser() {
        // Hides both layouts and both views, marks every web id closed and turns the navigation
        // off.
        m_floatWebLayout.setVisibility(View.INVISIBLE);
        m_fullWebLayout.setVisibility(View.INVISIBLE);
        if (m_fullWebView != null) {
            m_fullWebView.setVisibility(View.INVISIBLE);
        }
        if(m_mainCityWebView != null) {
            m_mainCityWebView.setVisibility(View.INVISIBLE);
        }
        // Resets every id in one call, so IsWebOpen returns false afterwards.
        mWebHelper.setAllWebState(WebHelper.eWebState.kClose);
        SetNavigation(false);
    }

    @Override
    public void DestroyInAppBrowser() {
        // Destroys both ids, then closes all state and hides the navigation.
        this.DestroyInAppBrowser(0);
        this.DestroyInAppBrowser(1);
        mWebHelper.setAllWebState(WebHelper.eWebState.kClose);
        SetNavigation(false);
    }

    @Override
    public void DestroyInAppBrowser(int webId) {
        switch (webId)
        {
            //full-screen web view
            case 0:
                if (m_fullWebView != null) {
                    // The view is removed from its parent before destroy, and the field is nulled
                    // so the next open builds a fresh one.
                    m_fullWebLayout.removeView(m_fullWebView);
                    m_fullWebView.destroy();
                    m_fullWebView = null;
                }
                break;

            //mainCity
            case 1:
                if (m_mainCityWebView != null) {
                    m_fullWebLayout.removeView(m_mainCityWebView);
                    m_mainCityWebView.destroy();
                    m_mainCityWebView = null;
                }
                break;
        }
        // The state is set to closed even when no view existed for that id.
        mWebHelper.setWebState(WebHelper.eWebState.kClose, webId);
    }

    ///     Dialog
    @Override
    public void ShowDialogOnUIThread(final String url, final int webID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog for the same id is dismissed first, so at most one is kept
                // per stored id.
                if (webID >= 0 && webID < WebStyle.values().length) {
                    if (AvatarUnityPlayerActivity.this.mWebDialog[webID] != null) {
                        System.out.println("Dialog exits. Close it.");
                        AvatarUnityPlayerActivity.this.mWebDialog[webID].dismiss();
                    }
                }

                // A dialog is still created and shown for an out-of-range id, but it is not
                // stored, so CloseDialogOnUIThread cannot reach it.
                final WebDialog webDialog = new WebDialog(AvatarUnityPlayerActivity.this);

                if (webID >= 0 && webID < WebStyle.values().length) {
                    AvatarUnityPlayerActivity.this.mWebDialog[webID] = webDialog;
                }

                final int radius = AvatarUnityPlayerActivity.this.getResources().getDimensionPixelSize(R.dimen.corner_radius);
                // Top corners are rounded with the corner_radius dimension, and the mode marks it
                // as opened by the web layer.
                webDialog.initWebView(AvatarUnityPlayerActivity.this, radius, CornersWebView.CORNER_FLAG_TOP, url, webID, WebDialog.eMode.kInvokeByWeb);
                webDialog.show();
            }
        });
    }

    @Override
    public void CloseDialogOnUIThread(final int webID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ids outside the WebStyle range have no stored dialog to close.
                if (webID >= 0 && webID < WebStyle.values().length && AvatarUnityPlayerActivity.this.mWebDialog[webID] != null) {
                    AvatarUnityPlayerActivity.this.mWebDialog[webID].dismiss();
                    AvatarUnityPlayerActivity.this.mWebDialog[webID] = null;
                }
            }
        });
    }

    @Override
    public void CloseBrowser(int webId){
        // Same as HideBrowser. The view survives and can be shown again.
        this.HideBrowser(webId);
    }

    @Override
    public void HideBrowser(int webId) {
        switch (webId)
        {
            case 0:
                if(m_fullWebView != null) {
                    m_fullWebView.setVisibility(View.INVISIBLE);
                    m_fullWebProgress.setVisibility(View.INVISIBLE);
                }
                // The shared container is hidden only if web id 1 is not open too. For example,
                // hiding 0 while 1 is open leaves the container visible.
                if(!mWebHelper.isWebOpen(1))
                    m_fullWebLayout.setVisibility(View.INVISIBLE);

            break;

            case 1:
                if(m_mainCityWebView != null) {
                    m_mainCityWebView.setVisibility(View.INVISIBLE);
                    m_fullWebProgress.setVisibility(View.INVISIBLE);
                }
                if(!mWebHelper.isWebOpen(0))
                    m_fullWebLayout.setVisibility(View.INVISIBLE);
            break;
        }
        // Marks only this id closed. The other id's state is untouched.
        mWebHelper.setWebState(WebHelper.eWebState.kClose, webId);
    }

    @Override
    public void SendJSMessage(String command, int webId) {
        // A command for a missing view or an unknown id is only logged, never queued.
        switch (webId)
        {
            //full-screen web view
            case 0:
                if(m_fullWebView != null) {
                    m_fullWebView.executeJSCommand(command);
                }
                else
                    Log.d("WebBrowser", "web view is null," + webId + ", command:" + command);
                break;

            //mainCity
            case 1:
                if( m_mainCityWebView != null) {
                    m_mainCityWebView.executeJSCommand(command);
                }
                else
                    Log.d("WebBrowser", "web view is null," + webId + ", command:" + command);
                break;

            // Ids other than 0 and 1 have no web view.
            default:
                Log.d("WebBrowser", "web view is null," + webId + ", command:" + command);
                break;
        }
    }


    void showErrorDialog(final WebView webView, final int webID) {
        // Set first so OnReceivedError ignores errors that arrive while this dialog is being
        // built.
        m_showingErrorDialog = true;

        // The failed page is hidden behind the error dialog. Each of the dialog's exit paths may
        // show it again.
        webView.setVisibility(View.INVISIBLE);

        if (webView instanceof SmartWebView) {
            SmartWebView smartWebView = (SmartWebView) webView;
            // SmartWebView also learns that an error happened, so a later ShowInAppBrowser can
            // call reloadError.
            smartWebView.onReceivedError(true);
        }

        final WebDialog webDialog = new WebDialog(this);
        webDialog.initWebView(this, getResources().getDimensionPixelSize(R.dimen.corner_radius), CornersWebView.CORNER_FLAG_TOP, null, webID, WebDialog.eMode.kReceivedError);
        webDialog.show();

        // Dismissal from any other path, such as a back press, reloads the page. If cancel or sure
        // was clicked, those handlers already acted.
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_showingErrorDialog = false;

                // Return if need not handle.
                if (dialog instanceof WebDialog) {
                    WebDialog webDialog = (WebDialog) dialog;
                    // Returns without reloading when a dialog button already handled the outcome.
                    if (webDialog.cancelClicked() || webDialog.sureClicked()) return;
                }

                if (webView instanceof SmartWebView) {
                    SmartWebView smartWebView = (SmartWebView) webView;
                    smartWebView.setVisibility(View.VISIBLE);
                    smartWebView.forceReload();
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                }
            }
        });

        // Cancelling tells Unity the error dialog was closed and does not reload.
        webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                m_showingErrorDialog = false;
                // For web id 0 the payload is {"webID": 0}.
                String message = String.format("{\"webID\": %d}", webID);
                UnityBridge.sendEvent(UnityBridge.EventType.ErrorClosed, webID, message);
            }
        });

        // Sure makes the view visible again, forces a reload and then dismisses the dialog.
        webDialog.setOnSureListener(new WebDialog.OnSureListener() {
            @Override
            public void onSure(DialogInterface dialog) {
                m_showingErrorDialog = false;
                webView.setVisibility(View.VISIBLE);
                if (webView instanceof SmartWebView) {
                    SmartWebView smartWebView = (SmartWebView) webView;
                    smartWebView.forceReload();
                    webView.requestLayout();
                    webView.invalidate();
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl, int webId) {
        // Every error is reported, even the ones skipped because a dialog is already showing.
        LilithSDK.getInstance().reportToLilithImmediate("webReceivedError", String.format("%d",errorCode), description, failingUrl);

        // At most one error dialog at a time. Later errors are dropped until the flag is cleared.
        if (!m_showingErrorDialog) {
            showErrorDialog(view, webId);
        }
    }

    @Override
    public void letsPlay()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clicks the float panel on the UI thread. If initFloatWebLayout has not set a
                // listener, nothing happens.
                m_floatWebLayout.callOnClick();
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url)
    {
        LilithSDK.getInstance().reportToLilithImmediate("webStarted", url);
        // Only the two tracked views drive the shared progress bar. Pages loading in dialogs do
        // not.
        if(view == m_fullWebView || view == m_mainCityWebView)
            m_fullWebProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        LilithSDK.getInstance().reportToLilithImmediate("webFinished", url);

        // Hides the bar and tells the matching SmartWebView its page finished.
        if(view == m_fullWebView) {
            m_fullWebProgress.setVisibility(View.INVISIBLE);
            m_fullWebView.onPageFinished();
        }
        else if(view == m_mainCityWebView) {
            m_fullWebProgress.setVisibility(View.INVISIBLE);
            m_mainCityWebView.onPageFinished();
        }
    }

    @Override
    public void setHalfLayout(int webID) {
        // The mode is stored for any id, but only the main-city view is resized here.
        mWebHelper.setMode(webID, WebHelper.WEB_HALF_MODE);
        if (webID == 1 && m_mainCityWebView != null) {
            // Passes 2 so createCityWebViewLayoutParams takes the half-screen branch.
            m_mainCityWebView.setLayoutParams(createCityWebViewLayoutParams(2));
        }
    }


    @Override
    public void setFullscreenLayout(int webID) {
        mWebHelper.setMode(webID, WebHelper.WEB_FULL_MODE);
        if (webID == 1 && m_mainCityWebView != null) {
            // Passes 1, which always gives the full-size layout params.
            m_mainCityWebView.setLayoutParams(createCityWebViewLayoutParams(1));
        }
    }

    //  google service
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, final boolean retryWithLastSignedIn) {
        try {
            // getResult throws ApiException for a failed task, so the catch below handles every
            // failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccount(GoogleSignInHelper.SignInAccount.create(account,this));

        } catch (ApiException e) {
            System.out.println("google play login: signInResult failed code=" + e.getStatusCode());
            LilithSDK.getInstance().reportToLilithImmediate("googleApiException", String.format("%d",e.getStatusCode()));
            // Status code 4 with retry enabled only comes from a silent sign-in. The stale account
            // is signed out and the interactive sign-in is started. If there is no last account,
            // the sign-in starts over, which opens the sign-in screen.
            if(retryWithLastSignedIn && e.getStatusCode() == 4) {

                if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                    mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            LilithSDK.getInstance().reportToLilithImmediate("startGoogleActivity");
                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                            AvatarUnityPlayerActivity.this.startActivityForResult(signInIntent, RC_SIGN_IN);
                        }
                    });
                } else {
                    // With no account left to sign out, sign-in starts over without clearing or
                    // refreshing. That path opens the sign-in screen.
                    signIn(false, false);
                }
            }
            else
            {
                // Other failures still reach the helper, as an account wrapper holding only the
                // status code.
                GoogleSignInHelper.SignInAccount accountWrapper = GoogleSignInHelper.SignInAccount.create(null,this);
                accountWrapper.error = e.getStatusCode();
                handleAccount(accountWrapper);
            }
        }
    }

    @Override
    public void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The helper is told once sign-out completes, whether it succeeded or not.
                        signOutFinished();
                    }
                });
    }

    private void signOutFinished() {
        mGoogleHelper.onSignOutResult();
    }

    private void handleAccount(final GoogleSignInHelper.SignInAccount accountWrapper) {
        // Without an advertising id, the account is handed over only after a background lookup.
        // Otherwise it goes straight to the helper.
        if(accountWrapper.aid == null || accountWrapper.aid.isEmpty()) {
            AsyncTask<GoogleSignInHelper.SignInAccount, Void, Void> getAdIdTask = new AsyncTask<GoogleSignInHelper.SignInAccount, Void, Void>() {
                @Override
                protected Void doInBackground(GoogleSignInHelper.SignInAccount... params) {
                    String aid = null;
                    try {
                        // Any failure here is swallowed, so the account may still go out with an
                        // empty id.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AvatarUnityPlayerActivity.this);
                        aid = adInfo.getId();
                        DeviceUtils.setGoogleAID(aid);
                        accountWrapper.aid = aid;
                    } catch (Exception e) {
                    }

                    // call back to google helper
                    if(params.length == 1) {
                        // Runs in doInBackground, so in this branch the helper gets the result off
                        // the UI thread.
                        mGoogleHelper.onSignResult(params[0]);
                    } else {
                        // should not happen, just in case.
                        mGoogleHelper.onSignResult(GoogleSignInHelper.SignInAccount.create(null,AvatarUnityPlayerActivity.this));
                    }
                    return null;
                }
            };
            // The wrapper is passed as the single parameter, which is the params.length == 1 case
            // above.
            getAdIdTask.execute(accountWrapper);
        }
        else
        {
            mGoogleHelper.onSignResult(accountWrapper);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass, chat and the SDK all see every result before the Google request codes
        // are checked.
        super.onActivityResult(requestCode,resultCode,data);
        LilithChat.onActivityResult(requestCode,resultCode,data);
        LilithSDK.getInstance().onActivityResult(this, requestCode,resultCode,data);
        if(RC_SIGN_IN == requestCode) {
            LilithSDK.getInstance().reportToLilithImmediate("googleActivityResult");
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, false);
        } else if(ACTIVITY_RESULT_GOOGLE == requestCode) {
            // Rechecks after the resolution dialog returns. If still unavailable, this may show
            // the dialog again.
            checkGoogle();
        }
    }

    IGoogleSignIn getGoogleSignIn() {
        // Returns the shared helper that receives this activity's sign-in and sign-out results.
        return mGoogleHelper;
    }

    @Override
    public void signIn(boolean clearCurrent, boolean forceRefresh) {

       // With Play services unavailable, sign-in is abandoned. checkGoogle may have shown a fix-up
       // dialog.
       if(!checkGoogle())
           return;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // With no cached account, the interactive sign-in starts and the result arrives through
        // RC_SIGN_IN.
        if(account == null) {
            LilithSDK.getInstance().reportToLilithImmediate("startGoogleActivity");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else{
            // clear last user
            if(clearCurrent) {
                // clear all
                mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        LilithSDK.getInstance().reportToLilithImmediate("startGoogleActivity");
                        // Start sign in
                        // Starts activity
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
                // Returns so the cached account is not also handed to handleAccount.
                return;
            }
            else if(account.isExpired() || forceRefresh) {
                // token expired or need refresh

                Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
                // A listener added to a finished Play services task still runs, so a failed result
                // also ends in handleSignInResult. Retry is on for silent sign-in only.
                if (task.isSuccessful()) {
                    // There's immediate result available.
                    handleSignInResult(task, true);
                } else {
                    // There's no immediate result ready, waits for the async callback.
                    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            handleSignInResult(task, true);
                        }
                    });
                }
                return;
            }
            // A valid cached account with no refresh requested is used as is.
            handleAccount(GoogleSignInHelper.SignInAccount.create(account, AvatarUnityPlayerActivity.this));
        }
   }

    public static long GetFreeDiskSpace() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable = stat.getAvailableBytes();
            // Converts bytes to whole mebibytes. For example, 5,368,709,120 bytes gives 5120.
            return bytesAvailable / (1024 * 1024);
        }catch(Throwable r)
        {

        }
        // Any failure to read the data partition reports 1024.
        return 1024;
    }

    public void SetNavigation( final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so it can be called from any thread. The container is
                // refitted after the bar changes.
                m_navigationBar.activate(status);
                m_navigationBar.FitLayout(m_fullWebLayout);
            }
        });
    }


    public boolean IsWebOpen() {
        // True when either tracked web id is open in the helper.
        return mWebHelper.isWebOpen(0) || mWebHelper.isWebOpen(1);
    }

    public void showMessage() {
        // Raises the message layer above the Unity and web layouts.
        m_messageLayout.bringToFront();
    }
}
