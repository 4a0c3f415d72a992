/*
 * Lists the message queue kinds as boxed Integer constants numbered 1 to 39, with no gaps or
 * repeats, so each number that arrives maps to exactly one name here.
 */
package sh.lilith.lilithchat.react.common;

/**
 * Message queue types shared by native code and JS (exported to JS by LLCConstants as MsgQType*).
 * Boxed, so callers compare with intValue().
 */
public class MessageQueueType {

    /**
     * Values 1 through 39 lie within the range Integer.valueOf caches, so each constant is the
     * object autoboxing yields for its number; comparing with intValue does not depend on that.
     */
    public static final Integer RECEIVED_CHAT_MESSAGE = 1;
    public static final Integer RECEIVED_CHAT_MESSAGE_LIST = 2;
    public static final Integer UPDATE_USER_INFO = 3;
    public static final Integer OPEN_IMAGE_PICKER = 4;
    public static final Integer OPEN_CAMERA = 5;
    public static final Integer USER_AVATAR_UPDATED = 6;
    public static final Integer RECEIVED_CONVERSATION_MESSAGE = 7;
    public static final Integer SEND_IMAGE_DATA = 8;
    public static final Integer SEND_IMAGE_POST_FINISHED = 9;
    public static final Integer SEND_CHAT_MESSAGE_SUCCEEDED = 10;
    public static final Integer SEND_CHAT_MESSAGE_FAILED = 11;
    public static final Integer ADD_FRIEND_REQUEST = 12;
    public static final Integer CONTACT_LIST_CHANGED = 13;
    public static final Integer USER_BASIC_INFO_UPDATED = 14;
    public static final Integer USER_BASIC_INFO_LIST_UPDATED = 15;
    public static final Integer GROUP_MEMBER_INFO_UPDATED = 16;
    public static final Integer GROUP_MEMBER_INFO_LIST_UPDATED = 17;
    public static final Integer REFRESH_CONVERSATION_MESSAGE_LIST = 18;
    /**
     * Numbers follow declaration order rather than topic, so the resend kind, 19, sits apart from
     * the success and failure kinds, 10 and 11.
     */
    public static final Integer SEND_CHAT_MESSAGE_RESEND = 19;
    public static final Integer UPDATE_GROUP_UI_CONFIG = 20;
    public static final Integer UPDATE_CHAT_UI_CONFIG = 21;
    public static final Integer NETWORK_STATE_CONNECTED = 22;
    public static final Integer NETWORK_STATE_CONNECT_FAILED = 23;
    public static final Integer APPLICATION_DID_BECOME_ACTIVE = 24;
    public static final Integer APPLICATION_WILL_RESIGN_ACTIVE = 25;
    public static final Integer NETWORK_STATE_CHANGED = 26;
    public static final Integer IM_CONNECT_HISTORY_RECEIVED = 27;
    public static final Integer UI_CLOSED = 28;
    public static final Integer INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED = 29;
    public static final Integer LEAVE_GROUP = 30;
    public static final Integer UPDATE_FRIEND_REQUEST_TO_OTHER = 31;
    public static final Integer BIND_ACCOUNT_SUCCESS = 32;
    public static final Integer CHAT_MESSAGE_STATE_CHANGED = 33;
    public static final Integer SHARE_MESSAGE_COUNT_CHANGED = 34;
    public static final Integer UPDATE_CONFIG = 35;
    public static final Integer MESSAGE_PROTO_CHANGED = 36;
    public static final Integer DIAGNOSE_UPLOAD_PROGRESS_CHANGED = 37;
    public static final Integer RECEIVED_OFFICIAL_MESSAGE_LIST = 38;
    /**
     * The highest number in use is 39; a new kind needs a number not already taken above.
     */
    public static final Integer RECEIVED_CAPTCHA_STATUS = 39;
}
