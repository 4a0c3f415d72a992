/*
 * Opens a uCrop-based crop screen for a local image file, always in a 1:1 aspect ratio, and reads
 * the result back from the returned intent. The start methods all go through startCropWithSize,
 * which builds the options, sends output to a crop cache file and redirects the intent to this
 * subclass. onCreate then makes the window fullscreen, blackens the toolbar and adds custom bottom
 * controls whose rotate and reset buttons drive the crop view.
 */
package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.config.SdkConfig;
import sh.lilith.lilithchat.lib.util.StorageUtils;

public class ImageCropperActivity extends UCropActivity implements View.OnClickListener {

    /**
     * Both values are read from SdkConfig once, when the class initializes, so later config
     * changes do not reach these defaults.
     */
    private static final int MAX_RESULT_SIZE = SdkConfig.getInstance().getCropSizeConfig().getMaxResultSize();

    private static final boolean CIRCLE_CROP = SdkConfig.getInstance().getCropShapeConfig().isCircleCrop();

    private GestureCropImageView cropView;

    public static void startCrop(Activity activity, String path) {
        startCropWithSize(activity, UCrop.REQUEST_CROP, path, MAX_RESULT_SIZE);
    }

    public static void startCropForResult(Activity activity, int requestCode, String path) {
        startCropWithSize(activity, requestCode, path, MAX_RESULT_SIZE);
    }

    /**
     * The same maxSize bounds both dimensions; with the forced 1:1 aspect the result is at most
     * maxSize by maxSize.
     */
    public static void startCropWithSize(@NonNull Activity activity, int requestCode, @NonNull String path, @IntRange(from = 10) int maxSize) {
        UCrop uCrop = UCrop.of(toFileUri(path), getCacheFileUri(activity));

        UCrop.Options opts = new UCrop.Options();
        // Sets the gestures for the scale, rotate and aspect-ratio tabs; the first allows scaling
        // only.
        opts.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ALL, UCropActivity.ALL);

        opts.setHideBottomControls(true);
        opts.setFreeStyleCropEnabled(false);
        opts.setToolbarTitle("");
        opts.setToolbarWidgetColor(activity.getResources().getColor(android.R.color.white));

        // A circle crop shows a round dimmed layer with no frame or grid, and a square crop shows
        // frame and grid; the output stays square either way.
        if (CIRCLE_CROP) {
            opts.setCircleDimmedLayer(true);
            opts.setShowCropFrame(false);
            opts.setShowCropGrid(false);
        } else {
            opts.setCircleDimmedLayer(false);
            opts.setShowCropFrame(true);
            opts.setShowCropGrid(true);
        }

        uCrop.withOptions(opts);
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(maxSize, maxSize);

        Intent uCropIntent = uCrop.getIntent(activity);
        // Keeps uCrop's extras but launches this subclass, so the onCreate customizations apply
        // and the result comes back under requestCode.
        uCropIntent.setClass(activity, ImageCropperActivity.class);
        activity.startActivityForResult(uCropIntent, requestCode);
    }

    public static String getOutputPath(Intent data) {
        Uri uri = UCrop.getOutput(data);
        // An empty string, rather than null, signals a missing output URI, so callers should check
        // for it.
        return uri == null ? "" : uri.getPath();
    }

    public static int getOutputWidth(Intent data) {
        return UCrop.getOutputImageWidth(data);
    }

    public static int getOutputHeight(Intent data) {
        return UCrop.getOutputImageHeight(data);
    }

    private static Uri toFileUri(@NonNull String path) {
        return Uri.fromFile(new File(path));
    }

    private static Uri getCacheFileUri(Context context) {
        return Uri.fromFile(new File(StorageUtils.getCropOutputPath(context)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Relies on super.onCreate having already set uCrop's layout containing this toolbar.
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(android.R.color.black));

        cropView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        setupBottomControls();
    }

    private void setupBottomControls() {
        ViewGroup photoBox = (ViewGroup) findViewById(R.id.ucrop_photobox);

        // Inflated without a parent, so its placement comes only from the explicit params added
        // below.
        View controls = LayoutInflater.from(this).inflate(R.layout.lilithchat_sdk_crop_bottom_control, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoBox.addView(controls, lp);

        ViewGroup frame = (ViewGroup) findViewById(R.id.ucrop_frame);
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // Places the crop frame above the added controls so they do not cover the crop area; this
        // depends on the inflated layout providing the lilithchat_sdk_layout_crop_control id.
        frameLayoutParams.addRule(RelativeLayout.ABOVE, R.id.lilithchat_sdk_layout_crop_control);
        frame.setLayoutParams(frameLayoutParams);

        findViewById(R.id.iv_anticlockwise_rotate).setOnClickListener(this);
        findViewById(R.id.iv_restore_state).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_anticlockwise_rotate) {
            // Rotates the image by -90 degrees, counter-clockwise; the reset button restores the
            // crop view's initial state instead.
            cropView.postRotateRunnable(-90, 200);
        } else if (v.getId() == R.id.iv_restore_state) {
            cropView.reset(200);
        }
    }
}
