package sh.lilith.lilithchat.lib.model.image;

/**
 * A picture's size in pixels: what images are decoded for, and the suffix of uploaded file names
 * ("_240x320").
 */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // e.g. width 240 and height 320 give "_240x320".
        return "_" + width + "x" + height;
    }
}
