/*
 * Links a Material bottom navigation bar in the Android activity to Unity. When a tab is tapped,
 * the listener calls openHomepage, openMessage or openPersonal; each sends a UnitySendMessage to
 * the "NavigationBar" object and records m_currentItem. Public setters post their view work with
 * runOnUiThread, so callers on other threads can reach the bar through the static instance.
 * nav_status keeps one flag per tab, and that flag goes to the activity's SetNavigation only for
 * the current tab while the web view is open. The isActivate flag set by activate also controls
 * how much bottom margin FitLayout reserves.
 */
package com.galnotra.development.avatarlibrary;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class NavigationBar {

    /**
     * Holds the last value passed to activate, even when the bar stayed hidden because the web
     * view was closed.
     */
    private boolean isActivate = false;
    private AvatarUnityPlayerActivity m_activity;
    public BottomNavigationView m_navigationBar;
    /**
     * Tab constants serve as nav_status indexes; MessageItem is also the child position of the
     * message item view inside the menu view.
     */
    private final int HomepageItem   = 0;
    private final int PersonalItem   = 1;
    private final int MessageItem    = 2;
    /**
     * Every flag is false until InitNav fills all of them with true; an index outside 0..2 throws
     * inside the UI runnable.
     */
    public boolean[] nav_status = new boolean[3];
    private int height;
    private View redBadge;
    private int m_currentItem;
    public static NavigationBar instance;
    /**
     * Creates the navigation bar
     * @param navigationBar the navigation button layout
     * @param activity the activity hosting the navigation bar
     */
    public NavigationBar(BottomNavigationView navigationBar, AvatarUnityPlayerActivity activity)
    {
        // The bar of the latest activity is the one Unity reaches.
        instance = this;

        m_activity = activity;
        m_navigationBar = navigationBar;
        m_navigationBar.setVisibility(View.INVISIBLE);
        // Passing null keeps the icons' own colours instead of tinting them.
        m_navigationBar.setItemIconTintList(null);
        // The listener is attached only after this call, so the initial selection sends no message
        // to Unity.
        m_navigationBar.setSelectedItemId(R.id.homepage);
        m_currentItem = HomepageItem;
        m_navigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                if (item.getItemId() == R.id.homepage) {
                    openHomepage();
                } else if (item.getItemId() == R.id.message) {
                    openMessage();
                } else if (item.getItemId() == R.id.personal) {
                    openPersonal();
                } else {
                    // Returning false leaves the selection unchanged for unknown menu ids.
                    return false;
                }
                return true;
            }});
        // The layout height is read once here. It is sent to Unity as a string when the message
        // tab opens, and FitLayout keeps it free below the web layout.
        height = m_navigationBar.getLayoutParams().height;
        // The badge is inflated without attaching it, then added to the message item view and
        // hidden until setRedBadge(true).
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) m_navigationBar.getChildAt(0);
        BottomNavigationItemView messageItemView = (BottomNavigationItemView) menuView.getChildAt(MessageItem);
        redBadge = LayoutInflater.from(m_activity).inflate(R.layout.notification_badge, menuView, false);
        messageItemView.addView(redBadge);
        redBadge.setVisibility(View.GONE);
    }

    /**
     * Activates or deactivates the navigation bar
     * @param isActivate representing is activates
     */
    public void activate(boolean isActivate)
    {
        // activate(true) while the web view is closed only records the flag; deactivating uses
        // GONE, so the bar no longer takes layout space.
        if(isActivate) {
            // Only shown while the web view is open
            if(m_activity.IsWebOpen()) {
                m_navigationBar.setVisibility(View.VISIBLE);
            }
        }
        else {
            m_navigationBar.setVisibility(View.GONE);
        }
        this.isActivate = isActivate;
    }

    public void InitNav(int currentItem )
    {
        Arrays.fill(nav_status, true);
        setNavigationItem(currentItem);
    }

    public  void setRedBadge(final boolean display)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (display)
                    redBadge.setVisibility(View.VISIBLE);
                else
                    redBadge.setVisibility(View.GONE);
                redBadge.invalidate();
            }
        });
    }

    public  void setItemNavigationStatus(final int ItemID, final boolean status)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is always stored; for example, setItemNavigationStatus(2, false) while
                // the message tab is current and the web view is open calls SetNavigation(false).
                nav_status[ItemID] = status;
                if (m_currentItem == ItemID && m_activity.IsWebOpen()) {
                    m_activity.SetNavigation(nav_status[ItemID]);
                }
            }
        });
    }

    /**
     * A getter to determine if the navigation bar is activated
     * @return true when activated
     */
    public boolean IsActivated()
    {
        return isActivate;
    }

    private void openHomepage()
    {
        UnityPlayer.UnitySendMessage("NavigationBar", "DisplayHomepage", "");
        m_currentItem = HomepageItem;
    }

    private void openMessage()
    {
        // The height goes out as a decimal string, e.g. 150 becomes "150".
        UnityPlayer.UnitySendMessage("NavigationBar", "DisplayMessage", Integer.toString(height));
        m_currentItem = MessageItem;
    }

    private void openPersonal()
    {
        UnityPlayer.UnitySendMessage("NavigationBar", "DisplayPersonal", "");
        m_currentItem = PersonalItem;
    }

    public void FitLayout( ViewGroup parentLayout ) {
        if (parentLayout == null) return;

        // Leave a bottom margin for the navigation bar while it is active
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();

        if (isActivate) {
            // With height 150, the layout keeps 150 pixels free at the bottom for the bar.
            layoutParams.setMargins(0, 0, 0, height);
        }
        else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        // Reassigning the params makes the new margin take effect on the next layout pass.
        parentLayout.setLayoutParams(layoutParams);
        parentLayout.invalidate();
    }

    public void setNavigationItem(final int item )
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (item) {
                    case HomepageItem:
                        m_navigationBar.setSelectedItemId(R.id.homepage);
                        break;

                    case PersonalItem:
                        m_navigationBar.setSelectedItemId(R.id.personal);
                        break;

                    case MessageItem:
                        m_navigationBar.setSelectedItemId(R.id.message);
                        break;

                    default:
                        break;
                }

                // After an unknown value, IsMessageOpen returns false until another tab is
                // recorded.
                m_currentItem = item;
            }
        });
    }

    public boolean IsMessageOpen()
    {
        // This reads the last tab recorded by this class, not the menu's own selected id.
        return m_currentItem == MessageItem;
    }
}
