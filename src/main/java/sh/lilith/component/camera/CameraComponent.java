/*
 * Launches a camera activity in the main process or in a separate one, and reports the outcome to
 * the listeners registered for this component through two channels. The final picture result comes
 * back as an activity result, which the manager forwards to onActivityResult. Camera state changes
 * (opened, closed, error) arrive as an app-scoped broadcast, picked up by a receiver that is
 * registered while the component is mounted. Listeners are fetched from the owning manager on
 * every event, so listeners added or removed between events are respected.
 */
package sh.lilith.component.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.List;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.Components;
import sh.lilith.component.camera.activity.BaseCameraActivity;
import sh.lilith.component.camera.activity.MainProcessCameraActivity;
import sh.lilith.component.camera.activity.SubProcessCameraActivity;

/**
 * 相机组件
 */
public class CameraComponent extends Component<CameraApi.CameraComponentListener> {
    /**
     * Weak so the component does not keep the activity alive after it is destroyed; set in onMount
     * and cleared in onUnmount.
     */
    private WeakReference<Activity> activityWeakReference;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is built from the receiving context's package name, matching the filter
            // set in onMount, so broadcasts for other packages are ignored.
            if ((context.getPackageName() + ".lilith.component.camera.event").equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if ("camera_opened".equals(type)) { // opened
                    CameraApi.CameraConfigs configs = intent.getParcelableExtra("configs");
                    List<CameraApi.CameraComponentListener> listeners = getListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (CameraApi.CameraComponentListener listener : listeners) {
                            // In each of the three branches, only listeners that also implement
                            // the extended listener interface receive state events; plain
                            // listeners are skipped.
                            if (listener instanceof CameraApi.CameraComponentListener2) {
                                ((CameraApi.CameraComponentListener2) listener).onCameraOpened(configs);
                            }
                        }
                    }
                } else if ("camera_closed".equals(type)) { // closed
                    List<CameraApi.CameraComponentListener> listeners = getListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (CameraApi.CameraComponentListener listener : listeners) {
                            if (listener instanceof CameraApi.CameraComponentListener2) {
                                ((CameraApi.CameraComponentListener2) listener).onCameraClosed();
                            }
                        }
                    }
                } else if ("camera_error".equals(type)) { // error
                    String message = intent.getStringExtra("message");
                    List<CameraApi.CameraComponentListener> listeners = getListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (CameraApi.CameraComponentListener listener : listeners) {
                            if (listener instanceof CameraApi.CameraComponentListener2) {
                                ((CameraApi.CameraComponentListener2) listener).onCameraError(message);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Request code of the latest startCamera call; until one happens it is 0, so a result with
     * request code 0 is also handled as a camera result.
     */
    private int lastRequestCode = 0;

    protected CameraComponent() {
        super();
    }

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    @Override
    protected void onMount(Components components, Activity activity) {
        activityWeakReference = new WeakReference<>(activity);

        // receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName() + ".lilith.component.camera.event");
        // On API 33 and later a receiver flag is required, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onUnmount(Components components, Activity activity) {
        // Pairs with the registration in onMount; the activity passed here must be the one the
        // receiver was registered on.
        activity.unregisterReceiver(receiver);
        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
    }

    /**
     * 启动相机。
     *
     * 最终拍摄完的数据通过{@link CameraApi.CameraComponentListener#onPictureTaken(CameraApi.CameraRequest)}和
     * {@link CameraApi.CameraComponentListener#onPictureTakeFail(int, CameraApi.CameraRequest)}回调给应用层。
     *
     * @param requestCode       请求码
     * @param cameraRequest     相机请求
     * @param isMainProcess     相机是否在主进程中运行
     */
    public void startCamera(int requestCode, final CameraApi.CameraRequest cameraRequest, boolean isMainProcess) {
        Activity activity = getActivity();
        // If the activity has been collected or the component is unmounted, the call does nothing
        // and no listener is told.
        if (activity == null) {
            return;
        }
        // Stored before launching so onActivityResult can match it; with two overlapping requests
        // only the later code is recognised.
        lastRequestCode = requestCode;
        if (isMainProcess) {
            BaseCameraActivity.startCameraActivity(activity, requestCode, cameraRequest, MainProcessCameraActivity.class);
        } else {
            BaseCameraActivity.startCameraActivity(activity, requestCode, cameraRequest, SubProcessCameraActivity.class);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Example: after startCamera(7, ...), a result with code 7 reaches the listeners, while a
        // result with code 8 is ignored here.
        if (requestCode == lastRequestCode) {
            List<CameraApi.CameraComponentListener> listeners = getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                CameraApi.CameraRequest cameraRequest = null;
                // The request is read back from the result intent, so it stays null when there is
                // no data or no such extra.
                if (data != null && data.hasExtra("PARAM_CAMERA_REQUEST")) {
                    cameraRequest = data.getParcelableExtra("PARAM_CAMERA_REQUEST");
                }
                // Any code other than RESULT_OK, including RESULT_CANCELED, is reported as a
                // failure carrying that code.
                if (resultCode == Activity.RESULT_OK) {
                    for (CameraApi.CameraComponentListener listener : listeners) {
                        listener.onPictureTaken(cameraRequest);
                    }
                } else {
                    for (CameraApi.CameraComponentListener listener : listeners) {
                        listener.onPictureTakeFail(resultCode, cameraRequest);
                    }
                }
            }
        }
    }
}
