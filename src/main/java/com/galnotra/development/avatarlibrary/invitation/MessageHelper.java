/*
 * Provides entry points that move card requests onto the UI thread and pass them to the fragment
 * tagged MessageFragment.TAG, plus the outgoing channel that maps card events to Unity method
 * names. Each UI method looks the fragment up when it runs and only logs a line if the fragment is
 * missing. sendEvent targets the object set by registerUnityObject, so that must be called before
 * events can reach Unity.
 */
package com.galnotra.development.avatarlibrary.invitation;

import android.app.Activity;
import android.app.Fragment;

import com.galnotra.development.avatarlibrary.AvatarUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

/**
 * @class MessageHelper
 *
 * @abstract 显示消息卡片的Helper类
 */

public class MessageHelper {

    public enum eEvent {
        kClose,
        kBackground,
        kJoin,
        kReject,
        kAddToDestroy,
        kRemoveAutoDestroy
    }

    /**
     * Name of the Unity object that receives every event. It stays null until registerUnityObject
     * is called.
     */
    static String s_obj;

    static void registerUnityObject(String obj) {
        s_obj = obj;
    }

    /**
     * The activity must be an AvatarUnityPlayerActivity because of the cast. showMessage runs
     * before the fragment lookup, and all of it happens on the UI thread.
     */
    static void addInvitation(final Activity activity, final String data, final boolean bgClick, final boolean closeClick, final boolean autoDestroy, final float delay) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 首先显示Message
                ((AvatarUnityPlayerActivity)activity).showMessage();

                // The fragment is looked up on each call, not cached. A fragment of another type
                // is silently skipped.
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(MessageFragment.TAG);
                if(fragment == null) {
                    System.out.println("MessageHelper MessageFragment is null");
                }
                else if(fragment instanceof MessageFragment) {
                    MessageFragment messageFragment = (MessageFragment) fragment;
                    messageFragment.addInvitation(data, bgClick, closeClick, autoDestroy, delay);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and removes the card whose inviteID matches, if the fragment is
     * present.
     */
    static void destroyInvitation(final Activity activity, final String inviteID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(MessageFragment.TAG);
                if(fragment == null) {
                    System.out.println("MessageHelper MessageFragment is null");
                }
                else if(fragment instanceof MessageFragment) {
                    MessageFragment messageFragment = (MessageFragment) fragment;

                    messageFragment.destroyInvitation(inviteID);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and shows the error banner, or updates its text, if the fragment is
     * present.
     */
    static void addErrorMessage(final Activity activity, final String errorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(MessageFragment.TAG);
                if(fragment == null) {
                    System.out.println("MessageHelper MessageFragment is null");
                }
                else if(fragment instanceof MessageFragment) {
                    MessageFragment messageFragment = (MessageFragment) fragment;

                    messageFragment.addErrorMessage(errorMessage);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and removes the error banner, if the fragment is present.
     */
    static void destroyErrorMessage(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(MessageFragment.TAG);
                if(fragment == null) {
                    System.out.println("MessageHelper MessageFragment is null");
                }
                else if(fragment instanceof MessageFragment) {
                    MessageFragment messageFragment = (MessageFragment) fragment;

                    messageFragment.destroyErrorMessage();
                }
            }
        });
    }

    /**
     * Maps each event to the Unity method name it calls on s_obj. For example, kJoin calls
     * "joinInvitation" with the data. The data is the invite's JSON for the click events, the
     * inviteID for kRemoveAutoDestroy, and the inviteID-and-duration JSON for kAddToDestroy.
     */
    static void sendEvent(eEvent event, String data) {
        String name = null;

        switch (event) {
            case kClose:
                name = "closeInvitation";
                break;
            case kBackground:
                name = "backgroundClick";
                break;
            case kJoin:
                name = "joinInvitation";
                break;
            case kReject:
                name = "rejectInvitation";
                break;
            case kAddToDestroy:
                name = "addAutoDestroy";
                break;
            case kRemoveAutoDestroy:
                name = "removeDestroyTask";
                break;
            default:
                break;
        }

        // The default branch leaves name null, so an event without a name is dropped instead of
        // sent.
        if(name != null && !name.isEmpty()) {
            UnityPlayer.UnitySendMessage(s_obj, name, data);
        }
    }
}
