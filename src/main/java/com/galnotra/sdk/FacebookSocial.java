/*
 * One CallbackManager is shared by every dialog created here, so share and invite results only
 * arrive when the activity's results pass through onActivityResult. That method handles the
 * photo-pick request code itself and forwards every other code to the manager. Sharing a gallery
 * photo takes two steps: sharePhoto(Activity) opens the picker, then the picked image's Uri comes
 * back through onActivityResult to the private sharePhoto(Activity, Uri).
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The facade's Facebook calls: a like opens the page, shares go to the share dialog, invitations
 * to the app-invite dialog and the friends query to the Graph API. The dialogs answer through the
 * game activity's results (LilithSDK.onActivityResult). Error codes given to callers: 1 the player
 * cancelled, 2 a Facebook error (its message), or the Graph API's own code.
 */
final class FacebookSocial {

    private static final String TAG = "FacebookSocial";
    /**
     * Request code of the gallery pick. onActivityResult consumes this code itself and never
     * forwards it to the callback manager.
     */
    static final int RC_PICK_PHOTO = 20021;
    static final int ERROR_CANCELLED = 1;
    static final int ERROR_FACEBOOK = 2;

    /**
     * Each registerCallback binds one dialog's result to this manager, which delivers it only
     * after onActivityResult hands the result in.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    void like(Activity activity, String url) {
        // A null activity or an empty url does nothing, and no callback is made either way.
        if (activity != null && !TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * The share dialog takes the title from the shared page, so title is not passed on.
     */
    void shareLink(Activity activity, String quote, String tag, String title, String url) {
        // The quote goes with the link. The hashtag is only set for a non-empty tag, so tag ""
        // leaves it out.
        ShareLinkContent.Builder content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(quote);
        if (!TextUtils.isEmpty(tag)) {
            content.setShareHashtag(new ShareHashtag.Builder().setHashtag(tag).build());
        }
        share(activity, content.build());
    }

    /**
     * The player picks the photo from the gallery first; onActivityResult shares it.
     */
    void sharePhoto(Activity activity) {
        if (activity != null) {
            // The outcome comes back later in onActivityResult under RC_PICK_PHOTO.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_PICK_PHOTO);
        }
    }

    void sharePhoto(Activity activity, String path) {
        // Shares a file already on disk without the gallery pick; the path is wrapped as a file
        // Uri.
        sharePhoto(activity, Uri.fromFile(new File(path)));
    }

    private void sharePhoto(Activity activity, Uri photo) {
        share(activity, new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setImageUrl(photo).build()).build());
    }

    private void share(Activity activity, ShareContent content) {
        // Share outcomes are only logged and never reach the game, and a null activity drops the
        // share without a trace.
        if (activity == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.d(TAG, "shared: " + result.getPostId());
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.w(TAG, "share failed", error);
            }
        });
        dialog.show(content);
    }

    void appInvite(Activity activity, String appLinkUrl, final SocialCallback callback) {
        if (activity == null) {
            // Unlike a share, a missing activity is reported to the caller, with ERROR_FACEBOOK
            // and a fixed message.
            callback.onCallback(false, ERROR_FACEBOOK, "no activity");
            return;
        }
        AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                // Success carries code 0 and an empty message.
                callback.onCallback(true, 0, "");
            }

            @Override
            public void onCancel() {
                callback.onCallback(false, ERROR_CANCELLED, "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onCallback(false, ERROR_FACEBOOK, error.getMessage());
            }
        });
        dialog.show(new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).build());
    }

    /**
     * data is the JSON array of the friends (id, name); hasMore when the answer names a next page.
     */
    void queryFriends(final SocialQueryCallback callback) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                FacebookRequestError error = response.getError();
                // A Graph error is passed on with Facebook's own error code and message, no data
                // and hasMore false.
                if (error != null) {
                    callback.onQueryCallback(false, error.getErrorCode(), error.getErrorMessage(), null, false, null);
                    return;
                }
                // hasMore is true only when the paging object has a "next" key. For example,
                // paging holding only "previous" gives false.
                JSONObject paging = response.getJSONObject().optJSONObject("paging");
                // data is the whole friends array serialized as text; the fourth argument is null
                // on this path.
                callback.onQueryCallback(true, 0, "", null, paging != null && paging.has("next"), objects.toString());
            }
        }).executeAsync();
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The photo-pick result ends here. Only an OK result that carries a Uri starts the share;
        // any other result is dropped.
        if (requestCode == RC_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                sharePhoto(activity, data.getData());
            }
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
