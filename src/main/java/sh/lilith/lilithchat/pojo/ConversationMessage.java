/*
 * Stores one conversation list entry with ActiveAndroid and carries it across the React Native
 * bridge. The entry is identified by msgType and senderId: they form the unique group, where a
 * conflicting insert replaces the row, and they alone drive equals and hashCode. fromReadableMap
 * and toWritableMap move the fields to and from bridge maps; long values are sent as doubles, and
 * a formatted timesAgo string is added on output. setUnreadIndex and setNotifyMeMsgIndex copy
 * positions from MessageIndex objects.
 */
package sh.lilith.lilithchat.pojo;

import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.im.storage.MessageIndex;
import sh.lilith.lilithchat.lib.util.TimeAgo;
import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getBoolean;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getInt;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getIntOrDefault;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getLong;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getString;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getStringOrDefault;

@Table(name = "conversation_message")
public class ConversationMessage extends Model implements BridgeSerializable {

    @Column(name = "msg_type", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_conversion_message")
    public int msgType;

    @Column(name = "sender_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_conversion_message")
    public long senderId;

    @Column(name = "sender_name")
    public String senderName;

    @Column(name = "content_type")
    public int contentType;

    @Column(name = "content")
    public String content;

    @Column(name = "avatar_url")
    public String avatarUrl;

    /**
     * serverId and gameId are indexed but neither bridge method reads or writes them, so they keep
     * the default here or a value set elsewhere.
     */
    @Column(name = "server_id", indexGroups = "IDX_conversion_message")
    public String serverId = "";

    @Column(name = "game_id", indexGroups = "IDX_conversion_message")
    public int gameId;

    @Column(name = "unread_count")
    public int unreadCount;

    @Column(name = "timestamp")
    public long timestamp = 0;

    @Column(name = "is_sticky")
    public boolean isSticky;

    /**
     * The -1 default lasts only until fromReadableMap, which overwrites it with whatever getInt
     * returns.
     */
    @Column(name = "recv_msg_setting")
    public int recvMsgSetting = -1;

    @Column(name = "ext_setting")
    public long extSetting = 0;

    /**
     * Default 1; like serverId and gameId, it is not part of the bridge maps.
     */
    @Column(name = "state")
    public int state = 1;

    /**
     * -1 until set, either from the bridge map or from a MessageIndex through setUnreadIndex.
     */
    @Column(name = "unread_index")
    public long unreadIndex = -1;

    @Column(name = "notify_msg_index")
    public long notifyMeMsgIndex = -1;

    @Column(name = "notify_me")
    public boolean notifyMe;

    @Column(name = "notify_me_content")
    public String notifyMeContent;

    @Column(name = "draft")
    public String draft;

    @Column(name = "uid")
    public long uid;

    @Column(name = "last_read_msg_id")
    public long lastReadMsgId = 0;

    @Column(name = "last_msg_id")
    public long lastMsgId = 0;

    /**
     * Default 1, which fromReadableMap passes as the fallback when reading available.
     */
    @Column(name = "available")
    public int available = 1;

    @Column(name = "notify_msg_index_list")
    public String notifyMsgIndexList;

    @Column(name = "active_timestamp")
    public long activeTimestamp = 0;


    /**
     * Only msgType and senderId are compared, matching the unique group. Two rows with different
     * content, counts or timestamps are therefore equal when they share that pair.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationMessage that = (ConversationMessage) o;

        if (msgType != that.msgType) return false;
        return senderId == that.senderId;
    }

    /**
     * Computed in a long and then cut to its low 32 bits: msgType 2 and senderId 100 give 31 * 2 +
     * 100 = 162.
     */
    @Override
    public int hashCode() {
        long result = msgType;
        result = 31 * result + senderId;
        return (int) result;
    }

    /**
     * Some bridge keys differ from the field names: notifyMsgIndex fills notifyMeMsgIndex and
     * notifyMsgContent fills notifyMeContent, and toWritableMap writes the same keys.
     */
    public void fromReadableMap(ReadableMap body) {
        msgType = getInt(body, "msgType");
        senderId = getLong(body, "senderId");
        senderName = getString(body, "senderName");
        contentType = getInt(body, "contentType");
        content = getString(body, "content");
        avatarUrl = getString(body, "avatarUrl");
        timestamp = getLong(body, "timestamp");
        unreadCount = getInt(body, "unreadCount");
        isSticky = getBoolean(body, "isSticky");
        recvMsgSetting = getInt(body, "recvMsgSetting");
        notifyMe = getBoolean(body, "notifyMe");
        notifyMeMsgIndex = getLong(body, "notifyMsgIndex");
        notifyMeContent = getString(body, "notifyMsgContent");
        unreadIndex = getLong(body, "unreadIndex");
        draft = getString(body, "draft");
        extSetting = getLong(body, "extSetting");
        uid = getLong(body, "uid");
        lastReadMsgId = getLong(body, "lastReadMsgId");
        lastMsgId = getLong(body, "lastMsgId");
        // Only available and notifyMsgIndexList pass a fallback: the current available value and
        // an empty string.
        available = getIntOrDefault(body, "available", available);
        notifyMsgIndexList = getStringOrDefault(body, "notifyMsgIndexList", "");
        activeTimestamp = getLong(body, "activeTimestamp");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        // Null when the bridge map can't be created yet, so callers get null instead of a partial
        // map.
        if (body == null) {
            return null;
        }

        body.putInt("msgType", msgType);
        // Long values go out as doubles, which hold whole numbers exactly only up to 2^53.
        body.putDouble("senderId", senderId);
        body.putString("senderName", senderName);
        body.putInt("contentType", contentType);
        body.putString("content", content);
        body.putString("avatarUrl", avatarUrl);
        body.putDouble("timestamp", timestamp);
        body.putInt("unreadCount", unreadCount);
        body.putBoolean("isSticky", isSticky);
        body.putInt("recvMsgSetting", recvMsgSetting);
        body.putBoolean("notifyMe", notifyMe);
        body.putDouble("notifyMsgIndex", notifyMeMsgIndex);
        body.putString("notifyMsgContent", notifyMeContent);
        body.putDouble("unreadIndex", unreadIndex);
        body.putString("draft", draft);
        body.putDouble("extSetting", extSetting);
        body.putDouble("uid", uid);
        body.putDouble("lastReadMsgId", lastReadMsgId);
        body.putDouble("lastMsgId", lastMsgId);
        // timesAgo is derived from timestamp on each call and has no field, so fromReadableMap
        // does not read it back.
        body.putString("timesAgo", TimeAgo.format(timestamp));
        body.putInt("available", available);
        body.putString("notifyMsgIndexList", notifyMsgIndexList);
        body.putDouble("activeTimestamp", activeTimestamp);

        return body;
    }

    /**
     * A null index leaves the current value untouched instead of resetting it to -1.
     */
    public void setUnreadIndex(@Nullable MessageIndex unreadIndex) {
        if (unreadIndex == null) {
            return;
        }
        this.unreadIndex = unreadIndex.getIndex();
    }

    public void setNotifyMeMsgIndex(@Nullable MessageIndex notifyMeMsgIndex) {
        if (notifyMeMsgIndex == null) {
            return;
        }
        this.notifyMeMsgIndex = notifyMeMsgIndex.getIndex();
    }
}
