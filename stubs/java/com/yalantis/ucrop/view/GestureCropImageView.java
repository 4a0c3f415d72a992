// Stand-in for uCrop's crop view (com.yalantis.ucrop.view.GestureCropImageView): shows the picture
// fitted to the view at its rotation and marks the crop area (the largest centred area of the
// aspect ratio: a frame, a grid, or a circle with the outside dimmed). The chat's crop screen calls
// postRotateRunnable and reset; crop cuts that area out of the rotated picture. No gestures.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureCropImageView extends ImageView {

    private Bitmap bitmap;
    private float aspectRatio = 1f;
    private boolean circle;
    private boolean showFrame = true;
    private boolean showGrid = true;
    // the angle crop uses at once; the shown angle follows it in an animation
    private float targetAngle;
    private float shownAngle;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Width over height of the crop area (0 or less: the whole picture's). */
    public void setCropStyle(float aspectRatio, boolean circle, boolean showFrame, boolean showGrid) {
        this.aspectRatio = aspectRatio;
        this.circle = circle;
        this.showFrame = showFrame;
        this.showGrid = showGrid;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        updateMatrix();
    }

    /** Turns the picture by deltaAngle degrees (negative: anticlockwise) over durationMs. */
    public void postRotateRunnable(float deltaAngle, long durationMs) {
        animateTo(targetAngle + deltaAngle, durationMs);
    }

    /** Turns the picture back to how it was loaded over durationMs. */
    public void reset(long durationMs) {
        animateTo(0, durationMs);
    }

    private void animateTo(float angle, long durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        targetAngle = angle;
        animator = ValueAnimator.ofFloat(shownAngle, angle).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownAngle = (Float) animation.getAnimatedValue();
                updateMatrix();
            }
        });
        animator.start();
    }

    /**
     * The crop area cut out of the picture turned by the current angle, scaled down (keeping its
     * shape) to fit maxWidth x maxHeight when those are above 0.
     */
    public Bitmap crop(int maxWidth, int maxHeight) {
        Matrix rotation = new Matrix();
        rotation.setRotate(targetAngle);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        RectF area = cropArea(turned.getWidth(), turned.getHeight());
        Bitmap cropped = Bitmap.createBitmap(turned, Math.round(area.left), Math.round(area.top),
                Math.round(area.width()), Math.round(area.height()));
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / (float) cropped.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / (float) cropped.getHeight());
        }
        if (scale >= 1f) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                Math.max(1, Math.round(cropped.getHeight() * scale)), true);
    }

    // the largest area of the aspect ratio centred in a width x height picture
    private RectF cropArea(float width, float height) {
        float ratio = aspectRatio > 0 ? aspectRatio : width / height;
        float w = Math.min(width, height * ratio);
        float h = w / ratio;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    // fits the turned picture into the view, centred
    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF bounds = turnedBounds();
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(shownAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
        invalidate();
    }

    private RectF turnedBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix rotation = new Matrix();
        rotation.setRotate(shownAngle);
        rotation.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF bounds = turnedBounds();
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        RectF area = cropArea(bounds.width() * scale, bounds.height() * scale);
        area.offset((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        Path outline = new Path();
        if (circle) {
            outline.addOval(area, Path.Direction.CW);
        } else {
            outline.addRect(area, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipOutPath(outline);
        canvas.drawColor(0x8C000000);
        canvas.restore();
        if (showFrame) {
            canvas.drawRect(area, paint);
        }
        if (showGrid) {
            for (int i = 1; i < 3; i++) {
                float x = area.left + area.width() * i / 3;
                float y = area.top + area.height() * i / 3;
                canvas.drawLine(x, area.top, x, area.bottom, paint);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
        }
    }
}
