package sh.lilith.component.notch;

import android.app.Activity;
import android.graphics.Point;

class Utils {

    /**
     * 状态栏高度，取不到时为0。
     */
    static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the resource is missing, so 0 means unknown, not "no status
        // bar".
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The real display size in the current orientation, x being the current width.
     */
    static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getRealSize includes the system bars, unlike getSize.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
