/*
 * Message-queue bridge between JavaScript and native chat code, registered as LLCMsgQ. broadcast
 * sends a typed message back to JavaScript as a device event, while broadcastNative translates a
 * MessageQueueType number into a ChatEvent type and posts it with the original data on the
 * ChatEventBus singleton. Both resolve their promise once dispatch is done.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import sh.lilith.lilithchat.common.event.ChatEvent;
import sh.lilith.lilithchat.common.event.ChatEventBus;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

public class RNMsgQWrapper extends ReactContextBaseJavaModule{
    /**
     * Event name that broadcast passes to the device event emitter.
     */
    private static String MSGQ_EVENT_NAME = "LLCMsgQCallEvent";
    /**
     * Kept to reach JS modules when emitting events.
     */
    private ReactApplicationContext mReactContext = null;
    public RNMsgQWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @ReactMethod
    public void broadcast(int messageType,ReadableMap data,Promise promise) {
        // The event holds type and, when data is non-null, a copy of data under "data"; e.g. type
        // 3 with {id: 1} becomes {type: 3, data: {id: 1}}.
        WritableMap event = ReactBridgeUtil.createMapIfReady();
        if (event != null) {
            event.putInt("type", messageType);

            if (data != null) {
                // Arguments.createMap can be called directly because this branch runs only when
                // createMapIfReady returned a map, meaning the library is loaded; merge then
                // copies the entries of data into the new map.
                WritableMap readableDataCopy = Arguments.createMap();
                readableDataCopy.merge(data);
                event.putMap("data",readableDataCopy);
            }
        }
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(MSGQ_EVENT_NAME, event);
        // Resolves true once emit has been called, without waiting for any JS listener.
        promise.resolve(true);
    }

    @ReactMethod
    public void broadcastNative(int messageType,ReadableMap data,Promise promise) {
        ChatEvent.ChatEventType type = null;
        // Each MessageQueueType constant is compared through its intValue() and the first match
        // wins, so two constants sharing a number would map to the earlier branch.
        if (messageType == MessageQueueType.RECEIVED_CHAT_MESSAGE.intValue()) {
                type = ChatEvent.ChatEventType.RECEIVE_NEW_MESSAGE;
            } else if (messageType == MessageQueueType.RECEIVED_CHAT_MESSAGE_LIST.intValue()) {
                type = ChatEvent.ChatEventType.RECEIVE_NEW_MESSAGE_LIST;
            } else if(messageType == MessageQueueType.UPDATE_USER_INFO.intValue()) {
                type = ChatEvent.ChatEventType.UPDATE_USER_INFO;
            } else if (messageType == MessageQueueType.OPEN_IMAGE_PICKER.intValue()) {
                type = ChatEvent.ChatEventType.RN_OPEN_IMAGE_PICKER;
            } else if (messageType == MessageQueueType.OPEN_CAMERA.intValue()) {
                type = ChatEvent.ChatEventType.RN_OPEN_CAMERA;
            } else if (messageType == MessageQueueType.USER_AVATAR_UPDATED.intValue()) {
                type = ChatEvent.ChatEventType.USER_AVATAR_UPDATED;
            } else if (messageType == MessageQueueType.USER_BASIC_INFO_UPDATED.intValue()) {
                type = ChatEvent.ChatEventType.USER_BASIC_INFO_UPDATED;
            } else if (messageType == MessageQueueType.USER_BASIC_INFO_LIST_UPDATED.intValue()) {
                type = ChatEvent.ChatEventType.USER_BASIC_INFO_LIST_UPDATED;
            } else if (messageType == MessageQueueType.GROUP_MEMBER_INFO_UPDATED.intValue()) {
                type = ChatEvent.ChatEventType.GROUP_MEMBER_INFO_UPDATED;
            } else if (messageType == MessageQueueType.GROUP_MEMBER_INFO_LIST_UPDATED.intValue()) {
                type = ChatEvent.ChatEventType.GROUP_MEMBER_INFO_LIST_UPDATED;
            } else if (messageType == MessageQueueType.REFRESH_CONVERSATION_MESSAGE_LIST.intValue()) {
                type = ChatEvent.ChatEventType.REFRESH_CONVERSATION_MESSAGE_LIST;
            }

        // unknown types are not relayed, and the promise gets false
        if (type == null) {
            promise.resolve(false);
            return;
        }
        // data is posted as the original ReadableMap argument, so subscribers read the bridge
        // argument itself.
        ChatEventBus.getInstance().post(type, data);
        promise.resolve(true);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches broadcast and broadcastNative.
        return "LLCMsgQ";
    }
}
