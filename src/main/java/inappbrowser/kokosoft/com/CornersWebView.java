/*
 * A web view that clips its drawing to a rectangle whose corners are rounded according to a bit
 * mask. setCorner and clearCorner change the mask, and setRadius rebuilds an eight-value radius
 * array from it. The array holds an x and a y radius for each corner, in the top-left, top-right,
 * bottom-right, bottom-left order that Path.addRoundRect reads. onMeasure records the view's size,
 * and onDraw clips to that rectangle at the current scroll offset before the superclass draws.
 */
package inappbrowser.kokosoft.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class CornersWebView extends SmartWebView {
    public static final int CORNER_FLAG_NO = 0;
    public static final int CORNER_FLAG_TOP_LEFT = 1;
    public static final int CORNER_FLAG_TOP_RIGHT = 2;
    /**
     * Each flag is one bit, and the bits combine with OR: TOP is 1|2 = 3, and ALL is 15.
     */
    public static final int CORNER_FLAG_TOP = CORNER_FLAG_TOP_LEFT|CORNER_FLAG_TOP_RIGHT;
    public static final int CORNER_FLAG_BOTTOM_LEFT = 4;
    public static final int CORNER_FLAG_BOTTOM_RIGHT = 8;
    public static final int CORNER_FLAG_LEFT = CORNER_FLAG_TOP_LEFT|CORNER_FLAG_BOTTOM_LEFT;
    public static final int CORNER_FLAG_RIGHT = CORNER_FLAG_TOP_RIGHT|CORNER_FLAG_BOTTOM_RIGHT;
    public static final int CORNER_FLAG_BOTTOM = CORNER_FLAG_BOTTOM_LEFT|CORNER_FLAG_BOTTOM_RIGHT;
    public static final int CORNER_FLAG_ALL = CORNER_FLAG_BOTTOM|CORNER_FLAG_TOP;

    private int mCornerFlag = CORNER_FLAG_NO;
    private float mRadius = 0;
    /**
     * x and y radius pairs for each corner, built by setRadius.
     */
    private float[] mRadiusArray = new float[]{0, 0, 0, 0, 0, 0, 0, 0,};
    /**
     * These stay -1 until the first measure pass.
     */
    private int mWidth = -1;
    private int mHeight = -1;



    public CornersWebView(Context context, ActivityLauncher launcher, int webId) {
        super(context, launcher, webId,false,false);
        // The path clip in onDraw is drawn on this software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setRadius( float radius ) {
        mRadius = radius;
        // With mask 5 (top-left and bottom-left) and radius 20, this gives [20,20,0,0,0,0,20,20].
        mRadiusArray[1] = mRadiusArray[ 0 ] = (mCornerFlag&CORNER_FLAG_TOP_LEFT) == CORNER_FLAG_TOP_LEFT ? mRadius : 0;
        mRadiusArray[3] = mRadiusArray[ 2 ] = (mCornerFlag&CORNER_FLAG_TOP_RIGHT) == CORNER_FLAG_TOP_RIGHT ? mRadius : 0;
        mRadiusArray[5] = mRadiusArray[ 4 ] = (mCornerFlag&CORNER_FLAG_BOTTOM_RIGHT) == CORNER_FLAG_BOTTOM_RIGHT ? mRadius : 0;
        mRadiusArray[7] = mRadiusArray[ 6 ] = (mCornerFlag&CORNER_FLAG_BOTTOM_LEFT) == CORNER_FLAG_BOTTOM_LEFT ? mRadius : 0;
        invalidate();
    }

    public void setCorner( int flag ) {
        // This only adds bits. setCorner(1) followed by setCorner(2) leaves the mask at 3.
        mCornerFlag |= flag;
        setRadius( mRadius );
    }

    public void setCorner( int flag, float radius ) {
        mCornerFlag |= flag;
        setRadius( radius );
    }

    public void clearCorner() {
        // mRadius is kept, so a later setCorner(flag) reuses the old radius. There is no
        // invalidate here, so the change shows at the next redraw.
        mCornerFlag = CORNER_FLAG_NO;
        mRadiusArray[1] = mRadiusArray[ 0 ] = 0;
        mRadiusArray[3] = mRadiusArray[ 2 ] = 0;
        mRadiusArray[5] = mRadiusArray[ 4 ] = 0;
        mRadiusArray[7] = mRadiusArray[ 6 ] = 0;
    }

    public void clearCorner( int flag ) {
        // This removes only the given bits. For example, 15 & ~3 = 12 keeps the two bottom
        // corners.
        mCornerFlag &= ~flag;
        setRadius( mRadius );
    }

    public int getCorner() {
        return mCornerFlag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int scrollX = this.getScrollX();
        final int scrollY = this.getScrollY();
        Path p = new Path();
        // Canvas coordinates include the scroll, so the rectangle is shifted by it to stay over
        // the visible area.
        p.addRoundRect(new RectF(scrollX, scrollY, scrollX + mWidth, scrollY + mHeight), mRadiusArray, Path.Direction.CW);
        canvas.clipPath(p);
        super.onDraw(canvas);
    }
}
