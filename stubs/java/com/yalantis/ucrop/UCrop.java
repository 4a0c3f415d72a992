// Stand-in for uCrop's intent builder (com.yalantis.ucrop.UCrop), with the members the chat's crop
// screen calls: the source and destination file URIs, aspect ratio, largest result size and the
// screen options go into the intent for UCropActivity; the result's URI and size are read back.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_OUTPUT_WIDTH = "ucrop.OutputWidth";
    static final String EXTRA_OUTPUT_HEIGHT = "ucrop.OutputHeight";
    static final String EXTRA_ASPECT_X = "ucrop.AspectX";
    static final String EXTRA_ASPECT_Y = "ucrop.AspectY";
    static final String EXTRA_MAX_WIDTH = "ucrop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "ucrop.MaxHeight";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_X, x);
        extras.putFloat(EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    /** The cropped file, or null when there is none (a cancelled crop has no result data). */
    public static Uri getOutput(Intent result) {
        // These three accept a null intent here and give null or -1; uCrop reads the extras
        // without a null check, so a null intent throws there.
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static int getOutputImageWidth(Intent result) {
        return result == null ? -1 : result.getIntExtra(EXTRA_OUTPUT_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent result) {
        return result == null ? -1 : result.getIntExtra(EXTRA_OUTPUT_HEIGHT, -1);
    }

    /** The crop screen's look: toolbar title and colour, and how the crop area is drawn. */
    public static class Options {
        static final String EXTRA_TOOLBAR_TITLE = "ucrop.ToolbarTitle";
        static final String EXTRA_TOOLBAR_WIDGET_COLOR = "ucrop.ToolbarWidgetColor";
        static final String EXTRA_CIRCLE_DIMMED_LAYER = "ucrop.CircleDimmedLayer";
        static final String EXTRA_SHOW_CROP_FRAME = "ucrop.ShowCropFrame";
        static final String EXTRA_SHOW_CROP_GRID = "ucrop.ShowCropGrid";

        private final Bundle extras = new Bundle();

        // This screen has no gestures and no bottom controls of its own, and always keeps the
        // aspect ratio, so these three change nothing.
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setToolbarTitle(String title) {
            extras.putString(EXTRA_TOOLBAR_TITLE, title);
        }

        public void setToolbarWidgetColor(int color) {
            extras.putInt(EXTRA_TOOLBAR_WIDGET_COLOR, color);
        }

        public void setCircleDimmedLayer(boolean circle) {
            extras.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, circle);
        }

        public void setShowCropFrame(boolean show) {
            extras.putBoolean(EXTRA_SHOW_CROP_FRAME, show);
        }

        public void setShowCropGrid(boolean show) {
            extras.putBoolean(EXTRA_SHOW_CROP_GRID, show);
        }
    }
}
