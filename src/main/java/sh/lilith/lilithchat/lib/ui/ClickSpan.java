/*
 * A clickable text span that draws in one fixed link color, optionally underlined and given a
 * background color, and on a click hands the text it was built with to a listener.
 */
package sh.lilith.lilithchat.lib.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    private String text;
    private OnClickListener listener;
    private boolean underlined;
    private boolean highlighted;

    public ClickSpan(String text, OnClickListener listener, boolean underlined, boolean highlighted) {
        this.text = text;
        this.listener = listener;
        this.underlined = underlined;
        this.highlighted = highlighted;
    }

    public interface OnClickListener {
        public void onClick(String text);
    }

    @Override
    public void onClick(View widget) {
        // The clicked view's parent is set back to unpressed before the listener runs, so it does
        // not keep its pressed look after the click.
        View parent = (View) widget.getParent();
        if ( parent != null ) {
            parent.setPressed(false);
        }

        // With a null listener a click only resets the parent's pressed state.
        if ( listener != null ) {
            listener.onClick(this.text);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Color.rgb(87, 107, 149));
        textPaint.setUnderlineText(underlined);
        // Without highlighting, the background color already on the paint is left as it was.
        if ( highlighted ) {
            textPaint.bgColor = Color.rgb(164, 208, 178);
        }
    }
}
