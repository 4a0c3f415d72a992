/*
 * Runs a minimal camera screen: a SurfaceView preview filling the window, with a shutter button at
 * the bottom. The camera opens in onResume once CAMERA permission is held and is released in
 * onPause, so it reopens each time the screen returns. The preview starts only when both the
 * camera and the surface exist, whichever of openCamera or surfaceCreated happens second. A taken
 * JPEG is written to the request's path, and the result changes from the canceled default to
 * RESULT_OK before the activity finishes. Open, close and error events go out as broadcasts
 * restricted to this package.
 */
package sh.lilith.component.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import sh.lilith.component.camera.CameraApi;

/**
 * 相机Activity。
 *
 * 打开相机并预览，点击按钮拍照，把JPEG保存到请求中的路径，然后把请求通过"PARAM_CAMERA_REQUEST"带回。
 * 相机的打开、关闭和错误通过广播通知CameraComponent，这样相机在子进程中运行时也能收到。
 */
public abstract class BaseCameraActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Extra key used both for the incoming request and for the result data.
     */
    private static final String PARAM_CAMERA_REQUEST = "PARAM_CAMERA_REQUEST";

    /**
     * Index passed to Camera.open and reported as cameraId in CameraConfigs.
     */
    private static final int CAMERA_ID = 0;

    /**
     * Read from the launching intent in onCreate and returned unchanged in every result.
     */
    private CameraApi.CameraRequest cameraRequest;

    /**
     * Non-null only between a successful openCamera and releaseCamera; takePicture and
     * surfaceCreated check it.
     */
    private Camera camera;

    // Set while the preview surface exists; the camera may open before or after it.
    private SurfaceHolder surfaceHolder;

    /**
     * 启动相机Activity，结果回到activity的onActivityResult。
     */
    public static void startCameraActivity(Activity activity, int requestCode, CameraApi.CameraRequest cameraRequest,
                                           Class<? extends BaseCameraActivity> activityClass) {
        // The concrete subclass passed in decides which manifest entry, and so which process, runs
        // the camera.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(PARAM_CAMERA_REQUEST, cameraRequest);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraRequest = getIntent().getParcelableExtra(PARAM_CAMERA_REQUEST);
        // Until a picture is saved, leaving the activity (back, error, denied permission) is a
        // cancel that still carries the request.
        setResult(RESULT_CANCELED, new Intent().putExtra(PARAM_CAMERA_REQUEST, cameraRequest));

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        // Registering the callback lets surfaceCreated and surfaceDestroyed keep surfaceHolder up
        // to date.
        preview.getHolder().addCallback(this);
        root.addView(preview);
        Button shutter = new Button(this);
        shutter.setText("Take picture");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        // 6.0起需要运行时权限；授权后onResume会再次执行并打开相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPermission()) {
            // The request code is never checked; onRequestPermissionsResult looks only at the
            // current permission state.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads the live permission state rather than grantResults. When permission is denied,
        // finishing keeps the canceled result set in onCreate.
        if (!hasCameraPermission()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing while permission is missing, so a resume before the user answers opens no
        // camera.
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while this screen is hidden; onResume opens it again.
        releaseCamera();
    }

    private boolean hasCameraPermission() {
        return checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        try {
            // Camera.open reports failure by throwing a RuntimeException.
            camera = Camera.open(CAMERA_ID);
        } catch (RuntimeException e) {
            // 没有相机、相机被占用或被禁用
            sendCameraEvent("camera_error", null, e.getMessage());
            finish();
            return;
        }
        // Reads the camera's current parameters, which nothing here changes, so the reported size
        // is the camera's own picture size.
        Camera.Size pictureSize = camera.getParameters().getPictureSize();
        sendCameraEvent("camera_opened",
                new CameraApi.CameraConfigs(CAMERA_ID, pictureSize.width, pictureSize.height), null);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // A preview failure is only reported; the activity stays open and keeps the camera.
            sendCameraEvent("camera_error", null, e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The field is cleared after release, so a second pause or a late shutter press does
            // nothing and only one closed event is sent.
            camera.release();
            camera = null;
            sendCameraEvent("camera_closed", null, null);
        }
    }

    private void takePicture() {
        // The button works only while the camera is open.
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try (FileOutputStream out = new FileOutputStream(cameraRequest.outputPath)) {
                    out.write(data);
                    // RESULT_OK replaces the canceled default only after the whole file is
                    // written; if the write throws IOException, the canceled result stays.
                    setResult(RESULT_OK, new Intent().putExtra(PARAM_CAMERA_REQUEST, cameraRequest));
                } catch (IOException e) {
                    sendCameraEvent("camera_error", null, e.getMessage());
                }
                // Finishes after both a successful write and a failed one, so each picture taken
                // ends the screen.
                finish();
            }
        });
    }

    /**
     * 发送CameraComponent监听的相机事件广播。
     */
    private void sendCameraEvent(String type, CameraApi.CameraConfigs configs, String message) {
        // The action is the app's package name plus a fixed suffix, so each host app has its own
        // action.
        Intent intent = new Intent(getPackageName() + ".lilith.component.camera.event");
        // Kept inside this app, which also lets the host's non-exported receiver get it.
        intent.setPackage(getPackageName());
        intent.putExtra("type", type);
        // configs is set only for the opened event and message only for errors; the other extras
        // stay null.
        intent.putExtra("configs", configs);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so that an openCamera call coming later can start the preview.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later openCamera does not start the preview on a destroyed surface.
        surfaceHolder = null;
    }
}
