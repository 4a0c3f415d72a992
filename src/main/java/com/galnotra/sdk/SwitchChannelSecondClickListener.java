package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.special.uiless.SwitchChannelView;

/**
 * Same forwarding as the first listener, so both click targets report the same channel.
 */
public class SwitchChannelSecondClickListener implements View.OnClickListener {
    final SwitchChannelView channelView;

    public SwitchChannelSecondClickListener(SwitchChannelView v) {
        channelView = v;
    }

    public void onClick(View v) {
        // Clicks are dropped while no listener is registered.
        if(SwitchChannelView.getClickListener(channelView) != null)
            SwitchChannelView.getClickListener(channelView).onChannelClick(v, SwitchChannelView.getChannel(channelView));
    }

}
