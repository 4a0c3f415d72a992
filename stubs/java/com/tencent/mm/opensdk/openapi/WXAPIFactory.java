// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). WeChat itself is
// not here: it counts as installed unless a test's own call (setWXAppInstalled(false)) says it is
// not, and it takes each request of a registered app as sent, keeping it (sentRequests).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {

    private static volatile boolean installed = true;
    private static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = installed;
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Requests are not checked here, while the WeChat SDK refuses one whose checkArgs
                // fails.
                if (!registered || !installed) {
                    return false;
                }
                SENT.add(req);
                return true;
            }
        };
    }

    /** The stand-in's state: whether WeChat is installed on this device. */
    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** The stand-in's state: the requests WeChat took, oldest first. */
    public static List<BaseReq> sentRequests() {
        return SENT;
    }
}
