// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity): a toolbar with the title and
// a Crop button over the picture in a GestureCropImageView. Crop writes the marked area (turned as
// shown, scaled down to the largest result size) as a JPEG to the output URI and returns RESULT_OK
// with the URI, width and height; Back returns RESULT_CANCELED with no data. A picture that can't be
// read ends the screen as cancelled. The gesture constants are those the chat passes in its options.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private GestureCropImageView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity_photobox);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int color = extras.getInt(UCrop.Options.EXTRA_TOOLBAR_WIDGET_COLOR, Color.WHITE);
        toolbar.setTitle(extras.getString(UCrop.Options.EXTRA_TOOLBAR_TITLE, ""));
        toolbar.setTitleTextColor(color);
        TextView cropButton = (TextView) findViewById(R.id.menu_crop);
        cropButton.setTextColor(color);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });

        cropView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        float aspectX = extras.getFloat(UCrop.EXTRA_ASPECT_X, 0);
        float aspectY = extras.getFloat(UCrop.EXTRA_ASPECT_Y, 0);
        cropView.setCropStyle(aspectX > 0 && aspectY > 0 ? aspectX / aspectY : 0,
                extras.getBoolean(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false),
                extras.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true),
                extras.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_GRID, true));
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Bitmap bitmap = input == null ? null : decode(input.getPath(),
                Math.max(extras.getInt(UCrop.EXTRA_MAX_WIDTH, 0), extras.getInt(UCrop.EXTRA_MAX_HEIGHT, 0)));
        if (bitmap == null) {
            // uCrop ends an unreadable picture with UCrop.RESULT_ERROR and the error in the
            // result, not as cancelled.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
    }

    // halves the picture while its shorter side stays at least minSide (0: full size)
    private static Bitmap decode(String path, int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (minSide > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    protected void cropAndSaveImage() {
        Bundle extras = getIntent().getExtras();
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap result = cropView.crop(extras.getInt(UCrop.EXTRA_MAX_WIDTH, 0), extras.getInt(UCrop.EXTRA_MAX_HEIGHT, 0));
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write ends here as cancelled with no data; uCrop returns UCrop.RESULT_ERROR
            // with the error instead.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_WIDTH, result.getWidth())
                .putExtra(UCrop.EXTRA_OUTPUT_HEIGHT, result.getHeight()));
        finish();
    }
}
