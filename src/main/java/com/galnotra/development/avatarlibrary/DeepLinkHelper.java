/*
 * Keeps the latest deep-link Uri in static state and pushes it to Unity as an onDeepLink message
 * once an object name is registered. A link set before registration is stored but not pushed.
 */
package com.galnotra.development.avatarlibrary;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class DeepLinkHelper {

  static Uri sUri;

  private static String s_objectName;

  static String getDeepLink() {
    // Gives an empty string rather than null when no link is held, so callers need no null check.
    return sUri == null ? "" : sUri.toString();
  }

  static void setDeepLink(Uri uri) {
    sUri = uri;
    if (uri != null && s_objectName != null && !s_objectName.isEmpty()) {
      UnityPlayer.UnitySendMessage(s_objectName, "onDeepLink", sUri.toString());
    }
  }

  static void clearDeepLink() {
    sUri = null;
  }

  static void registerObject(String name) {
    s_objectName = name;
  }
}
