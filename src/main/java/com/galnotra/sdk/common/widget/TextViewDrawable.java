package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left compound drawable (android:drawableLeft) can be read and replaced alone.
 */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getDrawableLeft() {
        // Index 0 is the left drawable (order: left, top, right, bottom). It is null when none is
        // set.
        return getCompoundDrawables()[0];
    }

    /**
     * The other compound drawables are kept; null removes the left one.
     */
    public void setDrawableLeft(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three are read first so that only the left one changes. Intrinsic bounds size
        // the new drawable from its own width and height.
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
