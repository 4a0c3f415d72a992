// Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): shares a link or photos
// on the player's timeline (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Sharer.Result result(String id) {
        return new Sharer.Result(id);
    }
}
