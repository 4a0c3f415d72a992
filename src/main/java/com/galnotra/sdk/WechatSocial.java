/*
 * Turns a share into a WeChat request. Each of the four share methods wraps its content (text, web
 * page, video or an image path) in a WXMediaMessage and hands it to send. Send checks the activity
 * and the WeChat install, registers the app id, and sets the title, transaction and scene. It
 * returns whether WeChat took the request.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The facade's WeChat shares: each builds a WeChat message for the scene (0 chat, 1 moments,
 * 2 favourites) and sends it through WeChat, registered with the app's lilith_sdk_wechat_app_id.
 */
final class WechatSocial {

    private static final String TAG = "WechatSocial";

    private WechatSocial() {
    }

    static boolean shareText(Activity activity, String title, String description, String text, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        // A null description falls back to the shared text, so the message never goes out without
        // one.
        message.description = description != null ? description : text;
        return send(activity, "text", message, title, scene);
    }

    static boolean shareUrl(Activity activity, String text, String title, String url, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.description = text;
        return send(activity, "webpage", message, title, scene);
    }

    static boolean shareVideo(Activity activity, String text, String title, String url, int scene) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage message = new WXMediaMessage(video);
        message.description = text;
        return send(activity, "video", message, title, scene);
    }

    static boolean sharePhoto(Activity activity, int scene, String path) {
        WXImageObject image = new WXImageObject();
        image.imagePath = path;
        // A photo share has no title, so send sets message.title to null.
        return send(activity, "img", new WXMediaMessage(image), null, scene);
    }

    /**
     * False when WeChat is not installed or did not take the request.
     */
    private static boolean send(Activity activity, String kind, WXMediaMessage message, String title, int scene) {
        // The activity is needed both to read the app id and to create the WeChat API, so without
        // one nothing is tried.
        if (activity == null) {
            return false;
        }
        // With no lilith_sdk_wechat_app_id configured, the id is null and is passed on as is.
        String appId = AppUtils.getConfigValue(activity, "lilith_sdk_wechat_app_id", null);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled()) {
            LogUtils.w(TAG, "WeChat is not installed");
            return false;
        }
        // Registration happens only after the install check, so nothing is registered when WeChat
        // is missing.
        api.registerApp(appId);
        // The title is set here for every kind, which is why the share methods pass it in rather
        // than setting it on the message.
        message.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the kind followed by the current time in ms, e.g. "img" and 1234 give
        // "img1234".
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        // The scene is passed on unchecked: 0 chat, 1 moments, 2 favourites.
        req.scene = scene;
        boolean sent = api.sendReq(req);
        LogUtils.d(TAG, kind + (sent ? " sent to WeChat" : " not taken by WeChat"));
        return sent;
    }
}
