package sh.lilith.component.camera.activity;

/**
 * 在单独进程中运行的相机Activity，进程见AndroidManifest中的android:process。
 */
public class SubProcessCameraActivity extends BaseCameraActivity {
}
