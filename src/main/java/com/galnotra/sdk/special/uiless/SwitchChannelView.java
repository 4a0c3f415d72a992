package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SwitchChannelClickListener;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * One login channel on the switch-or-link screen: the channel's name (android:text) and, while the
 * channel is bound, the bound account's name. app:channel is the channel's login type value
 * (LoginType.getLoginType). A tap on the row or on the name goes to the OnSwitchClickListener with
 * the channel.
 */
public class SwitchChannelView extends LinearLayout {

    private final LoginType channel;
    private final TextView nameView;
    private final TextView boundNameView;
    private OnSwitchClickListener clickListener;

    public SwitchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchChannelView);
        // Without app:channel, INVALID_VALUE is parsed, and it is also the fallback passed to
        // parseValue.
        channel = LoginType.parseValue(a.getInt(R.styleable.SwitchChannelView_channel, LoginType.INVALID_VALUE), LoginType.INVALID_VALUE);
        CharSequence name = a.getText(R.styleable.SwitchChannelView_android_text);
        // All attributes are read before recycle, and the TypedArray must not be used after it.
        a.recycle();
        setOrientation(HORIZONTAL);
        nameView = new TextView(context);
        nameView.setText(name);
        // Width 0 with weight 1 makes the name take the spare width, which puts the bound name at
        // the row's end.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        boundNameView = new TextView(context);
        addView(boundNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new SwitchChannelClickListener(this));
        // The name takes taps itself too, with the same handler as the row.
        nameView.setOnClickListener(new SwitchChannelClickListener(this));
    }

    public static OnSwitchClickListener getClickListener(SwitchChannelView view) {
        // This is null until setSwitchOnClickListener is called.
        return view.clickListener;
    }

    public static LoginType getChannel(SwitchChannelView view) {
        return view.channel;
    }

    public void setSwitchOnClickListener(OnSwitchClickListener listener) {
        this.clickListener = listener;
    }

    public void setEnable() {
        setEnabled(true);
        nameView.setEnabled(true);
        // This clears a bound name left by setDisable.
        boundNameView.setText("");
    }

    /**
     * The channel is bound: it takes no taps and shows the bound account's name.
     */
    public void setDisable(String name) {
        // A disabled view gets no clicks, so a bound channel never reaches the listener.
        setEnabled(false);
        nameView.setEnabled(false);
        boundNameView.setText(name);
    }

    public interface OnSwitchClickListener {
        void onChannelClick(View view, LoginType channel);
    }
}
