/*
 * Exposes a fixed table of constants to JavaScript through a React Native native module.
 * getConstants builds a fresh HashMap and merges twelve grouped maps into it. The groups are
 * relative API paths, conversation and message type codes, message-state bits, message-queue event
 * ids, index and range flags, captcha targets and contact-request sources. Each group comes from
 * its own private builder, so a new constant goes into the matching builder and a new group needs
 * both a builder and a putAll call. The content-type numbers are the ones
 * ConversationSync.SyncItem.getMessageType returns.
 */
package sh.lilith.lilithchat.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.pojo.UnreadCount;
import sh.lilith.lilithchat.react.common.MessageQueueType;

public class RNConstants extends ReactContextBaseJavaModule
{

    public RNConstants(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module among native modules by this name, so renaming it changes
        // where every script must look for these constants.
        return "LLCConstants";
    }

    /**
     * The order of putAll matters only if keys collide; a later group would overwrite an earlier
     * one.
     */
    @Override
    public Map<String,Object> getConstants(){
        // React Native reads this map when it sets up the module. The values are therefore fixed
        // for the session, and HashMap order does not matter because keys are looked up by name.
        final Map<String,Object> constants = new HashMap<>();

        constants.putAll(apiUrl());
        constants.putAll(msgType());
        constants.putAll(unreadCountType());
        constants.putAll(conversationMessageRecvMsgSetting());
        constants.putAll(chatMessageContentType());
        constants.putAll(chatMessageState());
        constants.putAll(msgQ());
        constants.putAll(chatMessageIndex());
        constants.putAll(chatMessageIndexType());
        constants.putAll(chatMessageRange());
        constants.putAll(captchaTriggerTargetType());
        constants.putAll(addContactRequestSource());

        return constants;
    }

    /**
     * Every path is relative and starts with "/whmp/"; no host is included, so callers must prefix
     * one.
     */
    private Map<String,String> apiUrl(){
        final Map<String,String> url = new HashMap<>();
        
        url.put("ApiURLConfigGet", "/whmp/config.get");
        url.put("ApiURLChatList", "/whmp/user.getChatList");
        url.put("ApiURLUserSearch", "/whmp/user.search");
        url.put("ApiURLUserSearchByName", "/whmp/user.searchByName");
        url.put("ApiURLFriendSendRequest", "/whmp/friend.sendRequest");
        url.put("ApiURLFriendAcceptRequest", "/whmp/friend.acceptRequest");
        url.put("ApiURLFriendRejectRequest", "/whmp/friend.rejectRequest");
        url.put("ApiURLFriendCancelRequest", "/whmp/friend.cancelRequest");
        url.put("ApiURLFriendDelete", "/whmp/friend.delete");
        url.put("ApiURLGameUsers", "/whmp/game.users");
        url.put("ApiURLUserAvailableSearch", "/whmp/user.availableSearch");
        url.put("ApiURLGroupMemberList", "/whmp/group.members");
        url.put("ApiURLGetUploadToken", "/whmp/misc.getUploadToken");
        url.put("ApiURLTranslate", "/whmp/translate.getText");
        url.put("ApiURLGroupUpdateSetting", "/whmp/group.updateSetting");
        url.put("ApiURLUserUpdateSetting", "/whmp/user.updateSetting");
        url.put("ApiURLUserSetConfig", "/whmp/user.setConfig");
        url.put("ApiURLUserFriendSetting", "/whmp/user.friendSetting");
        url.put("ApiURLUserSetAvatar", "/whmp/user.setAvatar");
        url.put("ApiURLMutiBasicInfo", "/whmp/multiinfo.basicInfo");
        url.put("ApiURLPersonalPageBasicInfo", "/whmp/personalPage.basicInfo");
        url.put("ApiURLUserPersonalPageRoc", "/whmp/user.personalPageRoc");
        url.put("ApiURLPipeline", "/whmp/pipeline");
        url.put("ApiURLGroupInfoBasic", "/whmp/group.basicInfo");
        url.put("ApiURLUserInfoBasic", "/whmp/user.basicInfo");
        url.put("ApiURLUserPublicAccountInfoBasic", "/whmp/misc.paBasicInfo");
        url.put("ApiURLContactList", "/whmp/friend.list");
        url.put("ApiURLBlacklist", "/whmp/blacklist.list");
        url.put("ApiURLBlacklistAdd", "/whmp/blacklist.add");
        url.put("ApiURLBlacklistRemove", "/whmp/blacklist.remove");
        url.put("ApiURLBlacklistIsAdded", "/whmp/blacklist.isAdded");
        url.put("ApiURLReportMessage", "/whmp/report.message");
        url.put("ApiURLAtAllConfig", "/whmp/atall.config");
        //channel
        url.put("ApiURLChannelCreate", "/whmp/channel.create");
        url.put("ApiURLChannelInfoUpdate", "/whmp/channel.infoUpdate");
        url.put("ApiURLChannelInfo", "/whmp/channel.info");
        url.put("ApiURLChannelList", "/whmp/channel.list");
        url.put("ApiURLChannelMemAdd", "/whmp/channel.memAdd");
        url.put("ApiURLChannelMemList", "/whmp/channel.memList");
        url.put("ApiURLChannelMemPrivList", "/whmp/channel.memPrivList");
        url.put("ApiURLChannelMemPrivUpdate", "/whmp/channel.memPrivUpdate");
        url.put("ApiURLChannelMemRemove", "/whmp/channel.memRemove");
        url.put("ApiURLChannelMemSettingList", "/whmp/channel.memSettingList");
        url.put("ApiURLChannelMemSettingUpdate", "/whmp/channel.memSettingUpdate");
        url.put("ApiURLChannelQuit", "/whmp/channel.quit");
        url.put("ApiURLChannelSettingList", "/whmp/channel.settingList");
        url.put("ApiURLChannelSettingUpdate", "/whmp/channel.settingUpdate");
        // These two entries sit after the channel block yet point to group and misc paths, not
        // channel ones.
        url.put("ApiURLGroupMemberInfo", "/whmp/group.memberInfo");
        url.put("ApiURLCheckUploadPic", "/whmp/misc.checkUploadPic");
        url.put("ApiURLOfficialInformUpdateSetting", "/whmp/official.updateSetting");
        url.put("ApiURLOfficialInformGetSetting", "/whmp/official.getSetting");

        return url;
    }

    /**
     * Conversation kind codes run 1 to 5, with official notices at 10; 6 to 9 are unused here.
     */
    private Map<String,Integer> msgType(){
        final Map<String,Integer> type = new HashMap<>();
        type.put("MsgTypeGroupChat", 1);
        type.put("MsgTypeFriendChat", 2);
        type.put("MsgTypePublicAccount", 3);
        type.put("MsgTypeRoomChat", 4);
        type.put("MsgTypeCustomGroupChat", 5);
        type.put("MsgTypeOfficialInform", 10);
        return type;
    }

    private Map<String,Integer> unreadCountType(){
        final Map<String,Integer> type = new HashMap<>();
        // Read from the Java enum, so the JavaScript value always equals UnreadCount's.
        type.put("UnreadCountTypeNewFriendRequest", UnreadCount.UnreadCountType.NEW_FRIEND_REQUEST.getValue());
        return type;
    }

    private Map<String,Integer> conversationMessageRecvMsgSetting(){
        final Map<String,Integer> setting = new HashMap<>();
        // -1 marks a conversation with no explicit setting, distinct from 0, which receives and
        // notifies.
        setting.put("ConversationMessageRecvMsgSettingNotSet", -1);
        setting.put("ConversationMessageRecvMsgSettingReceiveAndNotify", 0);
        setting.put("ConversationMessageRecvMsgSettingReceiveButNoNotify", 1);
        setting.put("ConversationMessageRecvMsgSettingBlockMessage", 2);
        return setting;
    }

    private Map<String,Integer> chatMessageContentType(){
        final Map<String,Integer> type = new HashMap<>();
        // The mask keeps the low eight bits, and every content type listed, 1 to 11, fits inside
        // it.
        type.put("ChatMessageContentTypeMask", 255);
        type.put("ChatMessageContentTypeText", 1);
        type.put("ChatMessageContentTypeVoice", 2);
        type.put("ChatMessageContentTypePicture", 3);
        type.put("ChatMessageContentTypeRichText", 4);
        type.put("ChatMessageContentTypeTextNotification", 5);
        type.put("ChatMessageContentTypeEmotion", 6);
        type.put("ChatMessageContentTypeExtEmotion", 7);
        // Custom emotion has 11, the same number as the Max entry below. SyncItem.getMessageType
        // also returns 11 for custom_emotion, and 10 (ShareGameCard) for card.
        type.put("ChatMessageContentTypeCustomEmotion", 11);
        type.put("ChatMessageContentTypeSharedLocation", 8);
        type.put("ChatMessageContentTypeBattleVideo", 9);
        type.put("ChatMessageContentTypeShareGameCard", 10);
        type.put("ChatMessageContentTypeMax", 11);
        return  type;
    }

    private Map<String,Integer> chatMessageState(){
        final Map<String,Integer> chatMessageState = new HashMap<>();
        // 3840 is 0xF00, and each state is a multiple of 256 from 0x100 to 0x600. States therefore
        // stay in bits 8 to 11 and never overlap the content-type mask. For example, 3 | 512 =
        // 515, and 515 & 255 gives 3 while 515 & 3840 gives 512.
        chatMessageState.put("kChatMessageStateMask", 3840);
        chatMessageState.put("ChatMessageStateSending", 256);
        chatMessageState.put("ChatMessageStateSent", 512);
        chatMessageState.put("ChatMessageStateSendFailed", 768);
        chatMessageState.put("ChatMessageStateUnread", 1024);
        chatMessageState.put("ChatMessageStateRead", 1280);
        chatMessageState.put("ChatMessageStateReceiveFailed", 1536);
        return  chatMessageState;
    }

    private Map<String,Integer> msgQ(){
        final Map<String,Integer> msgQ = new HashMap<>();
        // Every value comes from MessageQueueType, so both sides share one numbering. Each
        // JavaScript name is the Java constant in camel case behind a MsgQType prefix, as in
        // RECEIVED_CHAT_MESSAGE becoming MsgQTypeReceivedChatMessage.
        msgQ.put("MsgQTypeReceivedChatMessage",  MessageQueueType.RECEIVED_CHAT_MESSAGE);
        msgQ.put("MsgQTypeReceivedChatMessageList", MessageQueueType.RECEIVED_CHAT_MESSAGE_LIST);
        msgQ.put("MsgQTypeUpdateUserInfo",  MessageQueueType.UPDATE_USER_INFO);
        msgQ.put("MsgQTypeOpenImagePicker",  MessageQueueType.OPEN_IMAGE_PICKER);
        msgQ.put("MsgQTypeOpenCamera",  MessageQueueType.OPEN_CAMERA);
        msgQ.put("MsgQTypeUserAvatarUpdated",  MessageQueueType.USER_AVATAR_UPDATED);
        msgQ.put("MsgQTypeReceivedConversationMessage",  MessageQueueType.RECEIVED_CONVERSATION_MESSAGE);
        msgQ.put("MsgQTypeSendImageData",  MessageQueueType.SEND_IMAGE_DATA);
        msgQ.put("MsgQTypeSendImagePostFinished",  MessageQueueType.SEND_IMAGE_POST_FINISHED);
        msgQ.put("MsgQTypeSendChatMessageSucceeded",  MessageQueueType.SEND_CHAT_MESSAGE_SUCCEEDED);
        msgQ.put("MsgQTypeSendChatMessageFailed",  MessageQueueType.SEND_CHAT_MESSAGE_FAILED);
        msgQ.put("MsgQTypeAddFriendRequest",  MessageQueueType.ADD_FRIEND_REQUEST);
        msgQ.put("MsgQTypeContactListChanged",  MessageQueueType.CONTACT_LIST_CHANGED);
        msgQ.put("MsgQTypeUserBasicInfoUpdated",  MessageQueueType.USER_BASIC_INFO_UPDATED);
        msgQ.put("MsgQTypeUserBasicInfoListUpdated",  MessageQueueType.USER_BASIC_INFO_LIST_UPDATED);
        msgQ.put("MsgQTypeGroupMemberInfoUpdated",  MessageQueueType.GROUP_MEMBER_INFO_UPDATED);
        msgQ.put("MsgQTypeGroupMemberInfoListUpdated",  MessageQueueType.GROUP_MEMBER_INFO_LIST_UPDATED);
        msgQ.put("MsgQTypeRefreshConversationMessageList",  MessageQueueType.REFRESH_CONVERSATION_MESSAGE_LIST);
        msgQ.put("MsgQTypeSendChatMessageResend",  MessageQueueType.SEND_CHAT_MESSAGE_RESEND);
        msgQ.put("MsgQTypeUpdateGroupUIConfig",  MessageQueueType.UPDATE_GROUP_UI_CONFIG);
        msgQ.put("MsgQTypeUpdateChatUIConfig",  MessageQueueType.UPDATE_CHAT_UI_CONFIG);
        msgQ.put("MsgQTypeNetworkStateConnected",  MessageQueueType.NETWORK_STATE_CONNECTED);
        msgQ.put("MsgQTypeNetworkStateConnectFailed",  MessageQueueType.NETWORK_STATE_CONNECT_FAILED);
        msgQ.put("MsgQTypeApplicationDidBecomeActive",  MessageQueueType.APPLICATION_DID_BECOME_ACTIVE);
        msgQ.put("MsgQTypeApplicationWillResignActive",  MessageQueueType.APPLICATION_WILL_RESIGN_ACTIVE);
        msgQ.put("MsgQTypeNetworkStateChanged",  MessageQueueType.NETWORK_STATE_CHANGED);
        msgQ.put("MsgQTypeIMConnectHistoryReceived",  MessageQueueType.IM_CONNECT_HISTORY_RECEIVED);
        msgQ.put("MsgQTypeUIClosed",  MessageQueueType.UI_CLOSED);
        msgQ.put("MsgQTypeInputDialogKeyboardHeightChanged",  MessageQueueType.INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED);
        msgQ.put("MsgQTypeLeaveGroup",  MessageQueueType.LEAVE_GROUP);
        msgQ.put("MsgQTypeUpdateFriendRequestToOther",  MessageQueueType.UPDATE_FRIEND_REQUEST_TO_OTHER);
        msgQ.put("MsgQTypeBindAccountSuccess",  MessageQueueType.BIND_ACCOUNT_SUCCESS);
        msgQ.put("MsgQTypeChatMessageStateChanged",  MessageQueueType.CHAT_MESSAGE_STATE_CHANGED);
        msgQ.put("MsgQTypeShareMessageCountChanged",  MessageQueueType.SHARE_MESSAGE_COUNT_CHANGED);
        msgQ.put("MsgQTypeUpdateConfig",  MessageQueueType.UPDATE_CONFIG);
        msgQ.put("MsgQTypeMessageProtoChanged",  MessageQueueType.MESSAGE_PROTO_CHANGED);
        msgQ.put("MsgQTypeDiagnoseUploadProgressChanged",  MessageQueueType.DIAGNOSE_UPLOAD_PROGRESS_CHANGED);
        msgQ.put("MsgQTypeReceivedOfficialMessageList", MessageQueueType.RECEIVED_OFFICIAL_MESSAGE_LIST);
        msgQ.put("MsgQTypeReceivedCaptchaStatus", MessageQueueType.RECEIVED_CAPTCHA_STATUS);

        return msgQ;
    }

    private Map<String,Integer> addContactRequestSource(){
        final Map<String,Integer> request = new HashMap<>();
        // The source values run 1 to 5 with no gaps.
        request.put("AddContactRequestSourceGame", 1);
        request.put("AddContactRequestSourceSearch", 2);
        request.put("AddContactRequestSourceGuild", 3);
        request.put("AddContactRequestSourceChat", 4);
        request.put("AddContactRequestSourceGameGuild", 5);
        return request;
    }

    private Map<String,Integer> chatMessageIndex(){
        final Map<String,Integer> index = new HashMap<>();
        // The combined names reuse 1 and 2 from the plain flags, and the tail entry is 0, which
        // sets neither bit.
        index.put("IndexFlagSpecified", 1);
        index.put("IndexFlagHead", 2);
        index.put("IndexCombinedFlagSpecified", 1);
        index.put("IndexCombinedFlagHead", 2);
        index.put("IndexCombinedFlagTail", 0);
        return index;
    }

    private Map<String,Double> chatMessageIndexType(){
        final Map<String,Double> type = new HashMap<>();
        // Stored as Double because the two large values exceed Integer.MAX_VALUE. Both are whole
        // numbers below 2^53, so a double and a JavaScript number hold them exactly. The msg-id
        // value is exactly twice the none value.
        type.put("IndexTypeSequentialValue", 0.0);
        type.put("IndexTypeNoneValue", 5.62949953421312E14);
        type.put("IndexTypeMsgIdValue", 1.125899906842624E15);
        return type;
    }

    private Map<String,Integer> chatMessageRange(){
        final Map<String,Integer> type = new HashMap<>();
        // 1 and 2 are separate bits, so the two flags together make 3.
        type.put("RangeFlagCountSpecified", 1);
        type.put("RangeFlagPreserveHeadWhenOverLimit", 2);
        return type;
    }

    private Map<String,Integer> captchaTriggerTargetType(){
        final Map<String,Integer> type = new HashMap<>();
        // Values run 0 to 10. Gift is 9 although it is put after ShareItem at 10; HashMap keeps no
        // order, so the put order has no effect.
        type.put("CaptchaTriggerTargetTypeNone", 0);
        type.put("CaptchaTriggerTargetTypeVoice", 1);
        type.put("CaptchaTriggerTargetTypeEmotion", 2);
        type.put("CaptchaTriggerTargetTypeEmotionItem", 3);
        type.put("CaptchaTriggerTargetTypeExtension", 4);
        type.put("CaptchaTriggerTargetTypeSubmit", 5);
        type.put("CaptchaTriggerTargetTypeInput", 6);
        type.put("CaptchaTriggerTargetTypeCamera", 7);
        type.put("CaptchaTriggerTargetTypeAlbum", 8);
        type.put("CaptchaTriggerTargetTypeShareItem", 10);
        type.put("CaptchaTriggerTargetTypeGift", 9);
        return type;
    }
}
