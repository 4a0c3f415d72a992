package sh.lilith.component.camera.activity;

/**
 * 在宿主的主进程中运行的相机Activity。
 */
public class MainProcessCameraActivity extends BaseCameraActivity {
}
