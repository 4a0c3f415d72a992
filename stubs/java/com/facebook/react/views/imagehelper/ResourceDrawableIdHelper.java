// Stand-in for React Native's ResourceDrawableIdHelper: the "res:/<id>" uri of an app drawable
// named as JS names it (lower case, '-' as '_'), Uri.EMPTY when there is none.
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

public class ResourceDrawableIdHelper {

    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    public Uri getResourceUri(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return Uri.EMPTY;
        }
        int id = context.getResources().getIdentifier(name.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
        return id > 0 ? new Uri.Builder().scheme("res").path(String.valueOf(id)).build() : Uri.EMPTY;
    }
}
