/*
 * Forwards a click to the channel view's listener together with that view's channel, and does
 * nothing when no listener is set.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.special.uiless.SwitchChannelView;

public class SwitchChannelClickListener implements View.OnClickListener {
    final SwitchChannelView channelView;

    public SwitchChannelClickListener(SwitchChannelView view) {
        channelView = view;
    }

    public void onClick(View v) {
        if(SwitchChannelView.getClickListener(channelView) != null)
            SwitchChannelView.getClickListener(channelView).onChannelClick(v, SwitchChannelView.getChannel(channelView));
    }

}
