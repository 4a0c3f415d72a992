/*
 * Infers the soft keyboard from its own height: the tallest height seen at the current width is
 * kept, and a shorter measure at that width is reported as the keyboard being shown, with the
 * missing height. onSizeChanged raises the kept maximum and onMeasure compares against it, so a
 * report can come only after a taller layout has happened. Children are measured at no less than
 * the kept maximum, so the content keeps its full height while the keyboard is up.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardAwareLayout extends LinearLayout {

    /**
     * The tallest height laid out at the current width; it is raised in onSizeChanged and reset
     * when the width changes.
     */
    private int maxHeight;

    private int lastHeight;
    private int lastWidth;

    private OnKeyboardStateChangeListener keyboardListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A new width starts tracking afresh, so heights from an old width are not compared.
        if ( width != lastWidth ) {
            maxHeight = 0;
        }
        if ( maxHeight > height ) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        // At the same width, less height than the tallest means the keyboard took the difference.
        if ( keyboardListener != null && width == lastWidth && height != lastHeight ) {
            if ( height < maxHeight ) {
                keyboardListener.onKeyboardShown(maxHeight - height);
            } else {
                // A height back at or above the maximum counts as the keyboard being gone.
                keyboardListener.onKeyboardHidden();
            }
        }

        lastHeight = height;
        lastWidth = width;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if ( maxHeight < h ) {
            maxHeight = h;
        }
    }

    public static interface OnKeyboardStateChangeListener {
        public void onKeyboardShown(int height);
        public void onKeyboardHidden();
    }

    public void setOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
        this.keyboardListener = listener;
    }

    public KeyboardAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
