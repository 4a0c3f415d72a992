package sh.lilith.lilithchat.common.event;

/**
 * Events native parts of the chat hand each other through ChatEventBus.
 */
public class ChatEvent {

    /**
     * Each type comes with an Object whose kind depends on the type. ChatEventBus passes it on
     * unchecked.
     */
    public enum ChatEventType {
        RECEIVE_NEW_MESSAGE,
        RECEIVE_NEW_MESSAGE_LIST,
        UPDATE_USER_INFO,
        RN_OPEN_IMAGE_PICKER,
        RN_OPEN_CAMERA,
        USER_AVATAR_UPDATED,
        USER_BASIC_INFO_UPDATED,
        USER_BASIC_INFO_LIST_UPDATED,
        GROUP_MEMBER_INFO_UPDATED,
        GROUP_MEMBER_INFO_LIST_UPDATED,
        REFRESH_CONVERSATION_MESSAGE_LIST,
        MESSAGE_PROTO_CHANGED
    }
}
