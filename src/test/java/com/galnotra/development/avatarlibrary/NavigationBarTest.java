/*
 * Tests the bottom navigation bar as Unity drives it. SetNavigation shows the bar only while the
 * in-app browser is open, and the web layout's bottom margin then equals the bar's height. InitNav
 * picks the selected tab, tab taps are sent to Unity's "NavigationBar" object, setRedBadge toggles
 * the badge, and setItemNavigationStatus can hide the bar. A second test checks that
 * NavigationBar.instance still reaches the bar after the activity is recreated. Every UI step is
 * followed by GameHost.idle() before asserting.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.unity3d.player.UnityPlayer;

import inappbrowser.kokosoft.com.WebHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The navigation bar as Unity drives it (SetNavigation on the activity, the rest on
 * NavigationBar.instance) and the player's tab taps, which Unity's "NavigationBar" object hears.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    static BottomNavigationView bar(AvatarUnityPlayerActivity act) {
        return act.findViewById(R.id.navigation_bar);
    }

    static View badge(AvatarUnityPlayerActivity act) {
        BottomNavigationItemView message = bar(act).findViewById(R.id.message);
        // The badge is taken as the last child of the message tab's item view.
        return message.getChildAt(message.getChildCount() - 1);
    }

    static void tap(AvatarUnityPlayerActivity act, int item) {
        bar(act).findViewById(item).performClick();
        GameHost.idle();
    }

    @Test
    public void showsOverAWebTellsUnityTheTabsAndBadges() {
        AvatarUnityPlayerActivity act = GameHost.launch().get();
        BottomNavigationView bar = bar(act);
        NavigationBar nav = NavigationBar.instance;
        // Emptying the log lets the message list be compared exactly below.
        UnityPlayer.clearMessages();

        act.SetNavigation(true);
        GameHost.idle();
        assertEquals("no web open: the bar stays hidden", View.INVISIBLE, bar.getVisibility());

        WebHelper.OpenInAppBrowser(act, "https://pages.example/home", 0);
        act.SetNavigation(true);
        GameHost.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ViewGroup.MarginLayoutParams web = (ViewGroup.MarginLayoutParams) act.findViewById(R.id.web_full_layout).getLayoutParams();
        assertEquals("the web page ends where the bar begins", bar.getLayoutParams().height, web.bottomMargin);

        // Index 2 selects the message tab. That selection alone sends DisplayMessage with the
        // bar's height, the first message expected below.
        nav.InitNav(2);
        GameHost.idle();
        assertEquals(R.id.message, bar.getSelectedItemId());
        tap(act, R.id.personal);
        tap(act, R.id.homepage);
        assertEquals(Arrays.asList("NavigationBar.DisplayMessage(" + bar.getLayoutParams().height + ")",
                "NavigationBar.DisplayPersonal()", "NavigationBar.DisplayHomepage()"), UnityPlayer.sentMessages());

        nav.setRedBadge(true);
        GameHost.idle();
        assertEquals(View.VISIBLE, badge(act).getVisibility());
        nav.setRedBadge(false);
        GameHost.idle();
        assertEquals(View.GONE, badge(act).getVisibility());

        // a tab's status applies only while that tab is the current one
        nav.setItemNavigationStatus(1, false);
        GameHost.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        nav.setItemNavigationStatus(0, false);
        GameHost.idle();
        assertEquals(View.GONE, bar.getVisibility());
        // Hiding the bar also gives the web page back the margin it had reserved for the bar.
        assertEquals(0, web.bottomMargin);
    }

    @Test
    public void unityReachesTheBarOfARecreatedActivity() {
        ActivityController<AvatarUnityPlayerActivity> game = GameHost.launch();
        // After recreate, game.get() is a new activity, so the badge only turns visible if
        // NavigationBar.instance now points at the new activity's bar.
        game.recreate();
        GameHost.idle();
        AvatarUnityPlayerActivity act = game.get();
        NavigationBar.instance.setRedBadge(true);
        GameHost.idle();
        assertEquals(View.VISIBLE, badge(act).getVisibility());
    }
}
