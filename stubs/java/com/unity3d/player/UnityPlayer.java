// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer, unity-classes.jar): a plain
// FrameLayout where the engine would draw. Like Unity, creating it sets currentActivity.
// UnitySendMessage prints "[unity] object.method(arg)" and keeps "object.method(arg)" in order;
// tests read sentMessages() and clearMessages().
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final List<String> sMessages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String message = gameObject + "." + method + "(" + arg + ")";
        System.out.println("[unity] " + message);
        synchronized (sMessages) {
            sMessages.add(message);
        }
    }

    public static List<String> sentMessages() {
        synchronized (sMessages) {
            return new ArrayList<String>(sMessages);
        }
    }

    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}
