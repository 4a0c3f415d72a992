/*
 * A TextView that switches between showing at most mostLines lines and showing every line, by
 * setting an explicit height in its layout params. The full and collapsed heights are measured
 * once in the first onMeasure, and setText and setMostLines later recompute them as line count
 * times line height. toggle animates the layout height from the current height to the target and
 * reports the new state through StateChangeListener when the animation ends, while setExpanded
 * jumps straight to a state without notifying. onDraw reports line count changes through
 * LineChangeListener.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

/*
 * ExpandableTextView，可展开和缩回的文本控件。
 */
public class ExpandableTextView extends TextView {

    /*
     * 最多显示多少行
     */
    private int mostLines;

    /*
     * 默认状态
     */
    private boolean expanded;

    /*
     * 标识当前是否正在动画
     */
    private boolean animating;

    /*
     * 当前设定文字的状态下占多高
     */
    private int fullHeight;

    /*
     * 收缩时占多高
     */
    private int collapsedHeight;

    /*
     * 动画时长
     */
    private long animationDuration;

    /*
     * 标识是否测量过
     */
    private boolean measured;

    /*
     * 宽度
     */
    private int measuredWidth;

    /*
     * 监听状态变化
     */
    private StateChangeListener stateChangeListener;

    /**
     * lastLineCount starts at 0, so the first draw with any text reports its line count, and later
     * draws report only when the count differs.
     */
    private LineChangeListener lineChangeListener;
    private int lastLineCount;

    public interface StateChangeListener {
        public void onExpand(ExpandableTextView view);
        public void onCollapse(ExpandableTextView view);
    }

    public interface LineChangeListener {
        public void onLineChange(int numberOfLines);
    }

    /*
     * 设定最多展示行数
     */
    public void setMostLines(int lines) {
        // Values below 1 are ignored and the previous limit stays; mostLines is 0 until this is
        // called.
        if ( lines < 1 ) {
            return;
        }
        mostLines = lines;

        // Before the first measure only the number is stored; onMeasure reads it when it measures
        // the collapsed height.
        if ( measured ) {
            int numberOfLines = getLineCount();
            if (numberOfLines == 0) {
                fullHeight = 0;
                collapsedHeight = 0;
            } else {
                // Example: 5 lines at a line height of 40 with mostLines 3 give fullHeight 200 and
                // collapsedHeight 120.
                fullHeight = numberOfLines * getLineHeight();
                collapsedHeight = mostLines * getLineHeight();
            }

            // An expanded view keeps its unlimited lines; the new limit takes effect at the next
            // collapse.
            if ( !this.expanded ) {
                setMaxLines(lines);
                setViewHeight(collapsedHeight);
            }
        }
    }

    public int getMostLines() {
        return mostLines;
    }

    /*
     * 更新了文字之后需要重新计算高度
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        // Before the first measure nothing is recomputed, since onMeasure will take both heights
        // itself.
        if ( measured ) {
            int numberOfLines = getLineCount();
            if (numberOfLines == 0) {
                fullHeight = 0;
                collapsedHeight = 0;
            } else {
                fullHeight = numberOfLines * getLineHeight();
                collapsedHeight = mostLines * getLineHeight();
            }

            // The view is resized at once to the height of its current state, without animating.
            setViewHeight(this.expanded ? fullHeight : collapsedHeight);
        }
    }

    /*
     * 计算高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once. It measures without a line limit for the full height, then with mostLines for
        // the collapsed height; an expanded view gets every line back. Later changes go through
        // setText and setMostLines.
        if (!measured) {
            // The width is captured once here; setViewHeight pins the layout width to it from then
            // on.
            measuredWidth = getMeasuredWidth();
            fullHeight = getMeasuredHeight();

            // The super setter is used so the line limit changes without touching this view's own
            // state; the second measure then gives the collapsed height.
            super.setMaxLines(mostLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            collapsedHeight = getMeasuredHeight();
            measured = true;
            // An expanded view goes back to unlimited lines and is remeasured, so its measured
            // size matches the full height.
            if ( this.expanded ) {
                super.setMaxLines(Integer.MAX_VALUE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            setViewHeight(this.expanded ? fullHeight : collapsedHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ( lineChangeListener != null ) {
            int lineCount = getLineCount();
            if ( lineCount != lastLineCount ) {
                lastLineCount = lineCount;
                lineChangeListener.onLineChange(lastLineCount);
            }
        }
    }

    /**
     * Keeps the animating flag, which blocks toggle while an animation runs, and applies the end
     * state once the height animation finishes.
     */
    private class ExpandAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;

            if (!expanded) {
                // The line limit comes back only after shrinking, so the lines below it stay drawn
                // while the height animates down.
                setMaxLines(mostLines);
                notifyStateChange(false);
            } else {
                notifyStateChange(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }
    }

    /*
     * 直接设置为展开或者缩回状态，不做动画
     */
    public void setExpanded(boolean expanded) {
        // Clears animating so a later toggle is accepted again; no state listener is called.
        this.expanded = expanded;
        animating = false;
        // Before the first measure every line stays allowed, so that measure sees the full height.
        setMaxLines(expanded || !measured ? Integer.MAX_VALUE : mostLines);
        // Before the first measure only the flag and line limit change, and onMeasure later picks
        // the matching height.
        if ( measured ) {
            setViewHeight(expanded ? fullHeight : collapsedHeight);
        }
    }

    /*
     * 带动画地展开或者缩回
     */
    public void toggle() {
        // Heights are unknown before the first measure, and a second toggle during an animation is
        // dropped.
        if ( animating || !measured ) {
            return;
        }
        expanded = !expanded;
        // Expanding allows every line first; collapsing restores the limit when the animation ends.
        if ( expanded ) {
            // Every line is allowed before the height grows, so the lines that come into view are
            // already laid out.
            setMaxLines(Integer.MAX_VALUE);
        }
        // The start height is the current on-screen height, not a stored one.
        final int startHeight = getHeight();
        final int endHeight = expanded ? fullHeight : collapsedHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: from 120 to 200, an interpolated time of 0.5 gives 120 + 40 = 160.
                setViewHeight(startHeight + (int) ((endHeight - startHeight) * interpolatedTime));
            }
        };
        // animationDuration is 0 unless setAnimationDuration was called.
        animation.setDuration(animationDuration);
        animation.setAnimationListener(new ExpandAnimationListener());
        startAnimation(animation);
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setLineChangeListener(LineChangeListener listener) {
        this.lineChangeListener = listener;
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    /**
     * Needs the view to already have layout params from its parent; the width is fixed to the
     * value captured at the first measure.
     */
    private void setViewHeight(int h) {
        ViewGroup.LayoutParams params;
        params = getLayoutParams();
        params.width = measuredWidth;
        params.height = h;
        setLayoutParams(params);
    }

    private void notifyStateChange(boolean expandedState) {
        if (stateChangeListener != null) {
            if ( expandedState ) {
                stateChangeListener.onExpand(this);
            } else {
                stateChangeListener.onCollapse(this);
            }
        }
    }

    /**
     * Only this two-argument constructor exists, the one used when the view is inflated from XML.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
