package sh.lilith.lilithchat.config;

/**
 * The chat's client settings: how large and in which shape pictures are cropped, and the
 * environment whose path prefix starts the key of every uploaded file.
 */
public class SdkConfig {

    private static final SdkConfig instance = new SdkConfig();

    private final CropSizeConfig cropSizeConfig = new CropSizeConfig(640);
    private final CropShapeConfig cropShapeConfig = new CropShapeConfig(false);
    private final Environment environment = new Environment("prod/");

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
        return environment;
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
