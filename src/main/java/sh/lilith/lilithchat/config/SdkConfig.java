package sh.lilith.lilithchat.config;

import android.content.Context;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.jni.LilithChatInternal;

/**
 * The chat's client settings: how large and in which shape pictures are cropped, and the
 * environment (the chat's, R.string.lilithchat_sdk_env) whose path prefix starts the key of every
 * uploaded file.
 */
public class SdkConfig {

    private static final SdkConfig instance = new SdkConfig();

    /**
     * Cropped pictures are at most 640 pixels on their longest side.
     */
    private final CropSizeConfig cropSizeConfig = new CropSizeConfig(640);
    /**
     * false means the crop screen shows a square frame with a grid.
     */
    private final CropShapeConfig cropShapeConfig = new CropShapeConfig(false);

    public static SdkConfig getInstance() {
        return instance;
    }

    public CropSizeConfig getCropSizeConfig() {
        return cropSizeConfig;
    }

    public CropShapeConfig getCropShapeConfig() {
        return cropShapeConfig;
    }

    public Environment getEnvironment() {
        Context context = LilithChatInternal.getContext();
        // Read at each call, so a context set later takes effect. Without a context the prefix is
        // "", otherwise the env plus "/", such as "dev/" for "dev".
        return new Environment(context == null ? "" : context.getString(R.string.lilithchat_sdk_env) + "/");
    }

    public static class CropSizeConfig {
        private final int maxResultSize;

        CropSizeConfig(int maxResultSize) {
            this.maxResultSize = maxResultSize;
        }

        // the longest side of a cropped picture, in pixels
        public int getMaxResultSize() {
            return maxResultSize;
        }
    }

    public static class CropShapeConfig {
        private final boolean circleCrop;

        CropShapeConfig(boolean circleCrop) {
            this.circleCrop = circleCrop;
        }

        // true: the crop screen marks a circle, else a square frame with a grid
        public boolean isCircleCrop() {
            return circleCrop;
        }
    }

    public static class Environment {
        private final String pathPrefix;

        Environment(String pathPrefix) {
            this.pathPrefix = pathPrefix;
        }

        public String getPathPrefix() {
            return pathPrefix;
        }
    }
}
