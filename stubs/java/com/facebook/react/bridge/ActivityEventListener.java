// Stand-in for React Native's ActivityEventListener: a native part that waits for an activity
// result.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * No onNewIntent, unlike React Native.
 */
public interface ActivityEventListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
