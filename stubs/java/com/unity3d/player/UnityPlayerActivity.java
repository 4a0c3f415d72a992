// Stand-in for Unity's activity (com.unity3d.player.UnityPlayerActivity, unity-classes.jar): as
// Unity does, onCreate creates the player view in mUnityPlayer and makes it the content, and
// onNewIntent makes the new intent the activity's intent. No engine runs.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
