/*
 * Defines the camera component's public contract: the class used for registration, listener
 * callbacks for a finished or failed picture plus optional live camera events, and two Parcelable
 * value types. CameraRequest carries the JPEG output path into the camera Activity and back out in
 * its result. CameraConfigs carries the opened camera's id and picture size. Each type writes its
 * fields to a Parcel and its Parcel constructor reads them back in the same order.
 */
package sh.lilith.component.camera;

import android.os.Parcel;
import android.os.Parcelable;

import sh.lilith.component.base.ComponentListener;

/**
 * 相机组件的入口：注册时使用{@link #API}，回调通过{@link CameraComponentListener}。
 */
public class CameraApi {

    /**
     * Handed over at registration to name the camera component's class.
     */
    public static final Class<CameraComponent> API = CameraComponent.class;

    public interface CameraComponentListener extends ComponentListener {

        /**
         * 拍照成功，照片已保存到{@link CameraRequest#outputPath}。
         */
        void onPictureTaken(CameraRequest cameraRequest);

        /**
         * 拍照失败或取消，resultCode为相机Activity的结果码。
         */
        void onPictureTakeFail(int resultCode, CameraRequest cameraRequest);
    }

    /**
     * 额外接收相机Activity的实时事件。
     */
    public interface CameraComponentListener2 extends CameraComponentListener {

        /**
         * cameraConfigs holds the id and picture size of the camera that was just opened.
         */
        void onCameraOpened(CameraConfigs cameraConfigs);

        void onCameraClosed();

        void onCameraError(String message);
    }

    /**
     * 相机请求。
     */
    public static class CameraRequest implements Parcelable {

        /**
         * 照片（JPEG）的保存路径
         */
        public final String outputPath;

        /**
         * The path is stored as given, without any check.
         */
        public CameraRequest(String outputPath) {
            this.outputPath = outputPath;
        }

        /**
         * Reads the single string that writeToParcel writes.
         */
        protected CameraRequest(Parcel in) {
            outputPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(outputPath);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * Required by the Parcelable contract so Intent extras can rebuild a request on the
         * receiving side.
         */
        public static final Creator<CameraRequest> CREATOR = new Creator<CameraRequest>() {
            @Override
            public CameraRequest createFromParcel(Parcel in) {
                return new CameraRequest(in);
            }

            @Override
            public CameraRequest[] newArray(int size) {
                return new CameraRequest[size];
            }
        };
    }

    /**
     * 相机打开后使用的配置。
     */
    public static class CameraConfigs implements Parcelable {

        public final int cameraId;
        public final int pictureWidth;
        public final int pictureHeight;

        public CameraConfigs(int cameraId, int pictureWidth, int pictureHeight) {
            this.cameraId = cameraId;
            this.pictureWidth = pictureWidth;
            this.pictureHeight = pictureHeight;
        }

        /**
         * Reads the three ints in the order writeToParcel writes them: id, width, height. Changing
         * the order on only one side would silently swap the values.
         */
        protected CameraConfigs(Parcel in) {
            cameraId = in.readInt();
            pictureWidth = in.readInt();
            pictureHeight = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cameraId);
            dest.writeInt(pictureWidth);
            dest.writeInt(pictureHeight);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets receivers of the camera event broadcast rebuild the configs from the Intent extra.
         */
        public static final Creator<CameraConfigs> CREATOR = new Creator<CameraConfigs>() {
            @Override
            public CameraConfigs createFromParcel(Parcel in) {
                return new CameraConfigs(in);
            }

            @Override
            public CameraConfigs[] newArray(int size) {
                return new CameraConfigs[size];
            }
        };
    }
}
