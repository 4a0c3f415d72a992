package sh.lilith.lilithchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.lilith.lilithchat.activities.ImageCropperActivity;
import sh.lilith.lilithchat.lib.ui.ExpandableTextView;
import sh.lilith.lilithchat.lib.ui.KeyboardAwareLayout;
import sh.lilith.lilithchat.lib.ui.MultiImageChooser;
import sh.lilith.lilithchat.lib.ui.NumberPicker;
import sh.lilith.lilithchat.lib.util.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat library's parts as the chat calls them: crop, widgets, cached fetch, upload, models.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatLibTest {

    /** A 300x200 PNG: red top half, blue bottom half. */
    private static File photo(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 300, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 100, 300, 200, paint);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ImageCropperActivity openCropper(Activity host, String path) {
        ImageCropperActivity.startCropWithSize(host, 7, path, 100);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImageCropperActivity.class, started).setup().get();
    }

    @Test
    public void cropTurnsThePictureAndWritesTheSquareAtMostTheGivenSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropperActivity cropper = openCropper(host, photo(host).getPath());

        cropper.findViewById(R.id.iv_anticlockwise_rotate).performClick();
        cropper.findViewById(R.id.menu_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        String path = ImageCropperActivity.getOutputPath(result);
        assertEquals(StorageUtils.getCropOutputPath(host), path);
        assertEquals(100, ImageCropperActivity.getOutputWidth(result));
        assertEquals(100, ImageCropperActivity.getOutputHeight(result));
        Bitmap square = BitmapFactory.decodeFile(path);
        assertEquals(100, square.getWidth());
        // turned anticlockwise, the red top half is now on the left
        assertTrue(Color.red(square.getPixel(10, 50)) > 200 && Color.blue(square.getPixel(10, 50)) < 50);
        assertTrue(Color.blue(square.getPixel(90, 50)) > 200 && Color.red(square.getPixel(90, 50)) < 50);
    }

    @Test
    public void cancelledCropHasNoOutput() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropperActivity cropper = openCropper(host, photo(host).getPath());

        cropper.onBackPressed();

        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertEquals("", ImageCropperActivity.getOutputPath(shadowOf(cropper).getResultIntent()));
    }

    private static void idleUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void widgetsWorkInALayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        // image grid: the provider's pictures (with the camera cell first), multi-select, loading
        final String picture = photo(activity).getPath();
        final MultiImageChooser chooser = new MultiImageChooser(activity, null);
        root.addView(chooser, new FrameLayout.LayoutParams(600, 600));
        final List<String> checked = new ArrayList<>();
        chooser.setMultiChoiceListener(new MultiImageChooser.OnMultiChoiceListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                checked.add(position + ":" + isChecked);
            }
        });
        chooser.setup(new MultiImageChooser.ImageProvider() {
            @Override
            public List<String> getImages() {
                return new ArrayList<>(Arrays.asList(picture));
            }

            @Override
            public String getCameraPath() {
                return null;
            }
        });
        idleUntil("pictures", () -> chooser.getAdapter().getCount() == 2);
        assertEquals("TAKE_PHOTO", chooser.getAdapter().getItem(0));
        View cell = chooser.getAdapter().getView(1, null, chooser);
        cell.findViewById(R.id.lilithchat_sdk_iv_checkbox_event).performClick();
        assertEquals(Arrays.asList("1:true"), checked);
        assertEquals(Arrays.asList(picture), chooser.getSelectedList());
        final ImageView image = cell.findViewById(R.id.lilithchat_sdk_image);
        idleUntil("the picture", () -> image.getDrawable() instanceof BitmapDrawable);

        // number wheel: a tap on the lower arrow counts up and wraps
        NumberPicker picker = new NumberPicker(activity, null);
        picker.setRange(1, 12);
        picker.setPickedNumber(12);
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 400);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 395, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 395, 0));
        assertEquals(1, picker.getPickedNumber());

        // expandable text: collapses to its line limit, expands and collapses again
        ExpandableTextView text = new ExpandableTextView(activity, null);
        root.addView(text, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        text.setMostLines(2);
        text.setText("one\ntwo\nthree\nfour\nfive\nsix");
        shadowOf(Looper.getMainLooper()).idle();
        int collapsed = text.getLayoutParams().height;
        text.setExpanded(true);
        int expanded = text.getLayoutParams().height;
        assertTrue(collapsed + " < " + expanded, collapsed > 0 && expanded > collapsed * 2);
        text.setExpanded(false);
        assertEquals(collapsed, text.getLayoutParams().height);

        // keyboard-aware layout: less height at the same width is the keyboard
        KeyboardAwareLayout layout = new KeyboardAwareLayout(activity, null);
        final List<String> keyboard = new ArrayList<>();
        layout.setOnKeyboardStateChangeListener(new KeyboardAwareLayout.OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                keyboard.add("shown " + height);
            }

            @Override
            public void onKeyboardHidden() {
                keyboard.add("hidden");
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        layout.requestLayout();
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.requestLayout();
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList("shown 400", "hidden"), keyboard);
    }
}
