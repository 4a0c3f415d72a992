/*
 * Reports game analytics events through the SDK singleton. The instance methods each send one of
 * four fixed event names with an empty value. The static helpers pass a type with varargs values
 * to the SDK's immediate report, or pass an event name with role id, server id and role name to
 * its role-info report.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;

public class AdjustEvents {
    /**
     * These four fixed names are passed unchanged as the first argument of report, one name per
     * instance method.
     */
    private String m_activation = "activation";
    private String m_playIndeed = "play_indeed";
    private String m_roleCreate = "role_create";
    private String m_tutorialComplete = "tutorial_complete";

    private Activity m_activity = null;


    public AdjustEvents(Activity activity) {
        m_activity = activity;
    }

    public void reportActivate() {
        LilithSDK.getInstance().report(m_activation, "");
    }

    public void reportRoleCreate() {
        LilithSDK.getInstance().report(m_roleCreate, "");
    }

    public void reportTutorialComplete() {
        LilithSDK.getInstance().report(m_tutorialComplete, "");
    }

    public void reportPlayIndeed() {
        LilithSDK.getInstance().report(m_playIndeed, "");
    }

    public static void reportToSDK(String type, String... value) {
        LilithSDK.getInstance().reportToLilithImmediate(type, value);
    }

    public static void reportWithRoleInfoToAliyun(String eventName, String roleId, String serverId, String roleName, String... args) {
        LilithSDK.getInstance().reportWithRoleInfoToAliyun(eventName, roleId, serverId, roleName, args);
    }

}
