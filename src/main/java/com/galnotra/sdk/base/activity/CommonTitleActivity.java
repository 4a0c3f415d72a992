package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

/**
 * An SDK screen under a title bar that holds a back button. setContentView puts the screen's
 * layout below the bar; the back button and the back key call onBackClick, which closes the
 * screen unless a subclass does otherwise.
 */
public class CommonTitleActivity extends BaseActivity {

    private Button titleBack;
    private FrameLayout content;

    @Override
    public void setContentView(int layoutResID) {
        // The root stacks the back button above a frame holding the inflated layout.
        // setContentPadding and setTitleBackVisibility use the fields set here, so they work only
        // after this call.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBack = new Button(this);
        titleBack.setText(R.string.lilith_sdk_abroad_common_return);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        root.addView(titleBack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content);
        // Height 0 with weight 1 gives the layout all the height the button leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    /**
     * Space between the screen's edges and its layout.
     */
    public void setContentPadding(Rect padding) {
        content.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public void setTitleBackVisibility(int visibility) {
        titleBack.setVisibility(visibility);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the button, so a subclass overriding onBackClick
        // changes both. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onBackClick() {
        finish();
    }
}
