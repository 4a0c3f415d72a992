/*
 * A vertical picker view that draws the picked number between its neighbours, with an arrow above
 * and below, and steps the value by touch. The value is kept as an offset from minValue, and
 * stepping past either end wraps to the other end. hitTestArea maps a touch to one of four bands,
 * the two arrows and the two neighbour numbers, which step uses to pick the direction; holding
 * inside a band repeats the step through a handler. onMeasure, onDraw and hitTestArea each work
 * out the same band layout from density and the number height.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPicker extends View {
    private int minValue;
    private int maxValue;
    /**
     * Always between 0 and maxValue - minValue once setPickedNumber or step has run.
     */
    private int offset;

    /**
     * The band touched on ACTION_DOWN, or -1 when the touch is outside all bands or has ended.
     */
    private int pressedArea;
    private boolean longPressPending;
    private Handler longPressHandler;

    private Path arrowPath;
    private Paint paint;

    public interface OnPickerClickEventListener {
        boolean onPickerClick(NumberPicker v);
    }

    private OnPickerClickEventListener listener;

    private float density;
    private float textScale;

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // The offset is kept and clamped to the new range: offset 5 with a range of 10 to 12
        // becomes 15, clamped to 12.
        setPickedNumber(minValue + offset);
        invalidate();
    }

    public void setOnPickerClickEventListener(OnPickerClickEventListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside the range are clamped to the nearest end; nothing is redrawn and the listener
     * is not called.
     */
    public void setPickedNumber(int pickedNumber) {
        if ( pickedNumber < minValue ) {
            offset = 0;
        } else if ( pickedNumber > maxValue ){
            offset = maxValue - minValue;
        } else {
            offset = pickedNumber - minValue;
        }
    }

    public int getPickedNumber() {
        return minValue + offset;
    }

    /**
     * Bands 1 and 3, the top arrow and the smaller number above, count down; bands 2 and 4 count
     * up; any other value leaves the offset alone.
     */
    private void step(int area) {
        switch ( area ) {
            case 1:
            case 3: {
                offset--;
                break;
            }
            case 2:
            case 4: {
                offset++;
                break;
            }
        }

        // Wraps around: with a range of 1 to 12, stepping down from 1 gives offset 11, that is 12,
        // and stepping up from 12 gives 1.
        if ( offset < 0 ) {
            offset = maxValue - minValue;
        } else if ( offset > (maxValue - minValue)){
            offset = 0;
        }

        if ( listener != null ) {
            listener.onPickerClick(this);
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode;
        int widthSize;
        int heightMode;
        int heightSize;

        int width;
        int height;

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Any mode other than EXACTLY, including AT_MOST, uses the default size and ignores the
        // given limit.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            //默认宽度46dp
            width = (int) (density * 46);
        }

        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            //默认高度
            height = (int) (density * 132.02f + getNumberHeight() * 3);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if ( width <= 0 ) {
            return;
        }

        if ( height <= 0 ) {
            return;
        }

        paint.setAntiAlias(true);

        // 20dp
        int paddingX = (int) (density * 20);
        // 12dp
        int paddingY = (int) (density * 12);
        // 12.67dp
        int gapTopBottom = (int) (density * 12.67f);
        // 28.67dp
        int gapNumber = (int) (density * 28.67f);

        // This shift is applied before save, so it also moves the divider lines drawn after
        // restore.
        canvas.translate(0, gapTopBottom);

        arrowPath.reset();
        arrowPath.moveTo(width / 2.0f, 0);
        arrowPath.lineTo(width / 2.0f - paddingX / 2.0f, paddingY);
        arrowPath.lineTo(width / 2.0f + paddingX / 2.0f, paddingY);
        arrowPath.close();

        paint.setColor(0xFF86898D);
        canvas.drawPath(arrowPath, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * textScale);

        float fontHeight = getNumberHeight();

        canvas.save();

        // Each number is drawn with -ascent as its baseline, so its top lines up with the current
        // translation.
        canvas.translate(0, paddingY + gapTopBottom);

        int pickedNumber = getPickedNumber();

        // The number above shows the value one step down, and maxValue when the picked value is
        // the minimum, matching step's wrap.
        if (pickedNumber > minValue) {
            canvas.drawText(String.valueOf(pickedNumber - 1), width / 2.0f, -paint.ascent(), paint);
        } else {
            canvas.drawText(String.valueOf(maxValue), width / 2.0f, -paint.ascent(), paint);
        }

        paint.setColor(0xFF303030);
        canvas.translate(0, fontHeight + gapNumber);
        canvas.drawText(String.valueOf(pickedNumber), width / 2.0f, -paint.ascent(), paint);

        paint.setColor(0xFF86898D);
        canvas.translate(0, fontHeight + gapNumber);
        // The number below wraps to minValue at the maximum, in the same way.
        if (pickedNumber < maxValue) {
            canvas.drawText(String.valueOf(pickedNumber + 1), width / 2.0f, -paint.ascent(), paint);
        } else {
            canvas.drawText(String.valueOf(minValue), width / 2.0f, -paint.ascent(), paint);
        }

        arrowPath.reset();
        arrowPath.moveTo(width / 2.0f - paddingX / 2.0f, 0);
        arrowPath.lineTo(width / 2.0f + paddingX / 2.0f, 0);
        arrowPath.lineTo(width / 2.0f, paddingY);
        arrowPath.close();

        canvas.translate(0,  gapTopBottom + fontHeight);
        canvas.drawPath(arrowPath, paint);

        canvas.restore();

        paint.setColor(0xFFE43601);
        paint.setStrokeWidth(2);
        // The two lines sit halfway into each gap between numbers, framing the picked value.
        canvas.drawLine(0, paddingY + gapTopBottom + fontHeight + gapNumber / 2.0f, width, paddingY + gapTopBottom + fontHeight + gapNumber / 2.0f, paint);
        canvas.drawLine(0, paddingY + gapTopBottom + fontHeight + gapNumber + fontHeight + gapNumber / 2.0f, width, paddingY + gapTopBottom + fontHeight + gapNumber + fontHeight + gapNumber / 2.0f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press outside every band is not claimed, and the event goes on to the default
                // View handling.
                pressedArea = -1;

                pressedArea = hitTestArea(x, y);
                if (pressedArea != -1) {
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                int area;

                area = hitTestArea(x, y);
                // A step happens only when the finger lifts in the band where it went down, and it
                // adds to any steps already repeated during the hold.
                if (area == pressedArea) {
                    step(area);
                }

                pressedArea = -1;
                longPressPending = false;
                // Pending repeats are removed, so holding stops stepping as soon as the finger
                // lifts.
                longPressHandler.removeMessages(0);

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // The first move that is still inside the pressed band starts one repeat after 500
                // ms; longPressPending stops further moves from queuing more.
                if (hitTestArea(x, y) == pressedArea && !longPressPending) {
                    longPressPending = true;
                    longPressHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private int hitTestArea(int x, int y) {
        int width = getWidth();
        int height = getHeight();

        Rect hitRect = new Rect();
        //12dp+12.67dp*2
        int arrowAreaHeight = (int) (12 * density) + ((int) (12.67f * density)) * 2;

        // Bands are tested from the top, so if a short view makes bands overlap, the top ones win.
        hitRect.set(0, 0, width, arrowAreaHeight);
        if (hitRect.contains(x, y)) {
            return 1;
        }

        hitRect.set(0, arrowAreaHeight, width, (int) (arrowAreaHeight + getNumberHeight()));
        if (hitRect.contains(x, y)) {
            return 3;
        }

        hitRect.set(0, height - arrowAreaHeight, width, height);
        if (hitRect.contains(x, y)) {
            return 2;
        }

        hitRect.set(0, (int) (height - arrowAreaHeight - getNumberHeight()), width,
                height - arrowAreaHeight);
        if (hitRect.contains(x, y)) {
            return 4;
        }

        return -1;
    }

    /**
     * Sets the paint's text size as a side effect, so it also prepares the paint for onDraw.
     */
    private final float getNumberHeight() {
        paint.setTextSize(20 * textScale);

        return paint.descent() - paint.ascent();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        arrowPath = new Path();
        density = getResources().getDisplayMetrics().density;
        textScale = getResources().getDisplayMetrics().scaledDensity;
        // A press held in an arrow or number area keeps stepping every 100ms until the finger lifts.
        longPressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (longPressPending && pressedArea != -1) {
                    step(pressedArea);
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        };
    }

}
