/*
 * Native module that exposes chat SDK configuration to JavaScript under the name LLCConfig.
 * getConstants supplies fixed values that JavaScript reads as module constants. get and the static
 * getConfig build a fresh map from the SDKSettings singleton on each call, so JavaScript sees the
 * settings as they are at that moment. getConfig depends on ReactBridgeUtil.createMapIfReady and
 * yields null before the React Native library is loaded.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;
import sh.lilith.lilithchat.sdk.SDKSettings;

public class RNConfigWrapper extends ReactContextBaseJavaModule {

    public RNConfigWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ServerHostConfigHost", SDKSettings.DEFAULT_HOSTS.get(0));
        constants.put("ServerHostConfigPort", 80);
        constants.put("CdnHostPrimary", "img-primary.chat.example");
        constants.put("CdnHostBackup", "img-backup.chat.example");
        constants.put("ServerConfigUrl", SDKSettings.DEFAULT_HOSTS.get(0));
        constants.put("ConfigIsShowSupport", false);
        constants.put("ConfigSupportPublicAccountId", 10000L);
        return constants;
    }

    @ReactMethod
    public void get(final Promise promise) {
        // Resolves with whatever getConfig returns, including null when maps cannot be created
        // yet; the promise is resolved rather than rejected in that case.
        WritableMap map = getConfig();
        promise.resolve(map);
    }

    /**
     * Static so native code can build the same map without a module instance. Only the two
     * channel-list keys are conditional; every other key is written on each call, with string
     * getters passing through whatever they return.
     */
    public static WritableMap getConfig() {
        SDKSettings settings = SDKSettings.getInstance();
        final WritableMap map = ReactBridgeUtil.createMapIfReady();
        if (map == null) {
            return null;
        }

        map.putString("imHost", settings.getImHost());
        map.putInt("imPort", settings.getImPort());
        map.putString("bizHostWithSchemeAndPort", settings.getHost());
        map.putString("locale", settings.getLocale());
        map.putString("version", settings.getClientVersion());
        map.putBoolean("isShowTranslation", settings.showTranslation);
        // versionCode is a fixed literal here, while viewVersion comes from
        // SDKSettings.getVersionCode().
        map.putInt("versionCode", 5002015);
        map.putString("versionName", SDKSettings.getSdkVersion());
        map.putString("userAgent", settings.getUserAgent());
        map.putString("sysLocale", settings.getLocale());
        map.putInt("viewVersion", SDKSettings.getVersionCode());
        map.putInt("protoVersion", SDKSettings.getInstance().getProtoVersion());
        map.putBoolean("isShowSendGiftEntrance", SDKSettings.getInstance().showSendGiftEntrance);
        map.putBoolean("isShowPrivateChatSendGiftEntrance", SDKSettings.getInstance().showPrivateChatSendGiftEntrance);
        map.putBoolean("isShowCustomChatSendGiftEntrance", SDKSettings.getInstance().showCustomChatSendGiftEntrance);
        map.putBoolean("isShowGiftCollect", SDKSettings.getInstance().showGiftCollect);
        map.putInt("giftShareType", SDKSettings.getInstance().giftShareType);
        map.putBoolean("isCollectSendMessage", SDKSettings.getInstance().collectSendMessage);
        map.putBoolean("isShowPrivateChatGiftCollect", SDKSettings.getInstance().showPrivateChatGiftCollect);
        map.putBoolean("isShowCustomChatGiftCollect", SDKSettings.getInstance().showCustomChatGiftCollect);
        if (SDKSettings.getInstance().sendGiftEntranceChannelList != null) {
            // The list is sent as its toString() text, so JavaScript receives a string rather than
            // an array; when the list is null the key is absent from the map.
            map.putString("sendGiftEntranceChannelList", SDKSettings.getInstance().sendGiftEntranceChannelList.toString());
        }
        if (SDKSettings.getInstance().showGiftCollectChannelList != null) {
            map.putString("isShowGiftCollectChannelList", SDKSettings.getInstance().showGiftCollectChannelList.toString());
        }
        map.putString("serverName", SDKSettings.getInstance().getServerName());
        map.putString("md5", SDKSettings.getInstance().getMd5());
        map.putBoolean("isPrimaryCDNAvailable", SDKSettings.getInstance().primaryCdnAvailable);

        return map;
    }

    @Override
    public String getName() {
        // Name under which the module is registered with the bridge.
        return "LLCConfig";
    }
}
