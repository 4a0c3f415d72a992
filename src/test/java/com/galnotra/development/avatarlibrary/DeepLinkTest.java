package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.LilithSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A deep link in the launch intent waits for Unity's getDeepLink (Unity registers its object
 * only after the start); a link that arrives while the game runs goes to the registered object as
 * onDeepLink. Both reach the SDK as its launch url. A re-creation keeps the newest link; a later
 * start without a link clears it and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksReachUnityAndTheSdk() {
        Uri link = Uri.parse("avatar://invite?room=42");
        ActivityController<AvatarUnityPlayerActivity> game = GameHost.launch(link);
        // The launch link is held until Unity asks for it, and it is already the SDK's launch URL.
        assertEquals(link.toString(), DeepLinkHelper.getDeepLink());
        assertEquals(link.toString(), LilithSDK.getInstance().getLaunchUrl());

        DeepLinkHelper.registerObject("DeepLink");
        // Clearing stands for Unity having read the link. Only links arriving after this go out as
        // onDeepLink.
        DeepLinkHelper.clearDeepLink();
        assertEquals("", DeepLinkHelper.getDeepLink());

        Uri next = Uri.parse("avatar://invite?room=43");
        game.newIntent(new Intent(Intent.ACTION_VIEW, next));
        GameHost.idle();
        assertTrue(UnityPlayer.sentMessages().contains("DeepLink.onDeepLink(avatar://invite?room=43)"));
        assertEquals(next.toString(), DeepLinkHelper.getDeepLink());
        assertEquals(next.toString(), LilithSDK.getInstance().getLaunchUrl());

        // a plain intent keeps the link until Unity clears it, and so does a re-creation
        game.newIntent(new Intent());
        // From here on, nothing new may be sent to Unity.
        int sent = UnityPlayer.sentMessages().size();
        game.recreate();
        GameHost.idle();
        assertEquals(next.toString(), DeepLinkHelper.getDeepLink());
        assertEquals(sent, UnityPlayer.sentMessages().size());

        // the player leaves and comes back from the icon while the process lives: no link, nothing sent
        game.pause().stop().destroy();
        // A launcher start without a link clears the stored one, even though the process still
        // lives.
        GameHost.startLauncher(null);
        assertEquals("", DeepLinkHelper.getDeepLink());
        assertEquals(sent, UnityPlayer.sentMessages().size());
    }
}
