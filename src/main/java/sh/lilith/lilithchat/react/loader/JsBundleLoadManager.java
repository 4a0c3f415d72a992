/*
 * Provides the app-wide JsBundleLoader as a lazily created singleton. It forwards attach, load,
 * start and stop to one inner loader picked in the constructor, and each call does nothing if no
 * loader was picked. It also holds DevFloatView, a draggable debug button that addDevFloatView
 * places over an activity and that calls back to open a developer menu when tapped. It is guarded
 * by the same literal comparison that picks the test loader.
 */
package sh.lilith.lilithchat.react.loader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import sh.lilith.lilithchat.R;

public class JsBundleLoadManager implements JsBundleLoader {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile JsBundleLoadManager instance;

    public static JsBundleLoadManager getInstance() {
        if (instance == null) {
            synchronized (JsBundleLoadManager.class) {
                if (instance == null) {
                    instance = new JsBundleLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null only if neither flavor branch matches, which is why every forwarding method checks it.
     */
    private JsBundleLoader loader;

    // the build flavor is fixed to "production"
    private JsBundleLoadManager() {
        // Both sides are string literals, so this branch is never taken and the next one assigns
        // ProductionJsBundleLoader.
        if ("test".equals("production")) {
            loader = new TestJsBundleLoader();
        } else if ("production".equals("production")) {
            loader = new ProductionJsBundleLoader();
        }
    }

    public interface DevViewListener {
        void shouldShowDevMenu();
    }

    /**
     * Adds a square view, sized from a dimension resource, to the activity's content and sends its
     * taps to listener. With these literals the guard is false, so nothing is added.
     */
    public void addDevFloatView(Activity activity, final DevViewListener listener) {
        if ("test".equals("production")) {
            DevFloatView floatView = new DevFloatView(activity);
            int size = activity
                    .getResources()
                    .getDimensionPixelSize(R.dimen.lilithchat_sdk_react_test_float_view_size);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            activity.addContentView(floatView, params);
            floatView.setOnFloatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.shouldShowDevMenu();
                    }
                }
            });
        }
    }

    /**
     * Must run before load. Without a context, the production loader skips the downloaded and
     * cached bundles and uses assets.
     */
    @Override
    public void attach(Context context) {
        if (loader != null) {
            loader.attach(context);
        }
    }

    @Override
    public void load(DeviceInfo deviceInfo, LoadCallback callback) {
        if (loader != null) {
            loader.load(deviceInfo, callback);
        }
    }

    @Override
    public void start() {
        if (loader != null) {
            loader.start();
        }
    }

    @Override
    public void stop() {
        if (loader != null) {
            loader.stop();
        }
    }

    /**
     * Floating button that moves by changing its own left and top margins. A drag of 10 px or more
     * on either axis suppresses the click.
     */
    private static class DevFloatView extends FrameLayout {

        private View contentView;

        private float downX, downY;
        private int startLeft, startTop;
        private boolean moved;
        /**
         * Last configuration seen, used by onConfigurationChanged to detect a change of
         * orientation.
         */
        private Configuration configuration;

        public DevFloatView(@NonNull Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            downX = 0.f;
            downY = 0.f;
            startLeft = 0;
            startTop = 0;
            moved = false;
            configuration = context.getResources().getConfiguration();
            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.lilithchat_sdk_react_test_float_view, null);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            addView(contentView, params);
        }

        public void setOnFloatClickListener(OnClickListener listener) {
            contentView.setOnClickListener(listener);
        }

        /**
         * Watches each gesture on its way to contentView and takes it over only at the final up
         * event, and only if it was a drag.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
                // The cast holds because addDevFloatView installs FrameLayout.LayoutParams, a
                // MarginLayoutParams subclass. The starting margins are the base for every
                // following move.
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) getLayoutParams();
                startLeft = params.leftMargin;
                startTop = params.topMargin;
                moved = false;
                return false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) getLayoutParams();
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Margins follow the raw screen offset from the down point. Down at (100, 200) and
                // move to (104, 215) adds 4 to left and 15 to top, and since 15 >= 10 the gesture
                // counts as a drag.
                params.leftMargin = startLeft + (int) dx;
                params.topMargin = startTop + (int) dy;
                setLayoutParams(params);
                if (!moved
                        && (Math.abs(dx) >= 10.0F
                        || Math.abs(dy) >= 10.0F)) {
                    moved = true;
                }
                return false;
            } else  if (action == MotionEvent.ACTION_UP) {
                // Returning true for a drag steals the up event, so the child gets ACTION_CANCEL
                // and its click listener does not fire. A tap returns false and clicks normally.
                return moved;
            }
            return false;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            // On an orientation change the left and top margins swap, so (30, 500) becomes (500,
            // 30).
            if (configuration.orientation != newConfig.orientation) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) getLayoutParams();
                int leftMargin = params.leftMargin;
                params.leftMargin = params.topMargin;
                params.topMargin = leftMargin;
                setLayoutParams(params);
            }
            configuration = newConfig;
        }
    }

}
