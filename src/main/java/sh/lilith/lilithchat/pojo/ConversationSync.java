/*
 * Turns a conversation-sync JSON payload into a channel id, hash, refresh interval and a list of
 * message items, each holding parsed content plus the raw item JSON. The JSON constructor sets the
 * outer fields first. It then builds SyncItem objects, each with a MessageContent, and attaches
 * them only after the whole array has parsed. Items provide a one-line summary, a numeric message
 * type matching the content-type codes exported to React Native, millisecond times and ordering by
 * creation time. Equality on both nested types treats empty and null strings alike.
 */
package sh.lilith.lilithchat.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sh.lilith.lilithchat.sdk.LocalizedStrings;

public class ConversationSync {
	
	public static class MessageContent {
		private String title;
        private String body;
        private String thumb;
        private String link;
        // flags 字段暂不解析
        private int flags;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setLink(String link) {
            this.link = link;
        }


        /**
         * An empty field equals an empty or null one on the other side; other fields must match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MessageContent that = (MessageContent) o;

            return (TextUtils.isEmpty(title) ? TextUtils.isEmpty(that.title) : title.equals(that.title))
                    && (TextUtils.isEmpty(body) ? TextUtils.isEmpty(that.body) : body.equals(that.body))
                    && (TextUtils.isEmpty(thumb) ? TextUtils.isEmpty(that.thumb) : thumb.equals(that.thumb))
                    && (flags == that.flags)
                    && (TextUtils.isEmpty(link) ? TextUtils.isEmpty(that.link) : link.equals(that.link));
        }

        @Override
        public int hashCode() {
            // 527 is 17 * 31. Empty or null strings add 0, so objects that equals treats as equal
            // (title "" versus null) also hash the same.
            int result = 527 + (TextUtils.isEmpty(title) ? 0 : title.hashCode());
            result = 31 * result + (TextUtils.isEmpty(body) ? 0 : body.hashCode());
            result = 31 * result + (TextUtils.isEmpty(thumb) ? 0 : thumb.hashCode());
            result = 31 * result + flags;
            result = 31 * result + (TextUtils.isEmpty(link) ? 0 : link.hashCode());
            return result;
        }
    }

    /**
     * Comparable is raw, so compareTo casts its argument and throws ClassCastException for
     * anything but a SyncItem.
     */
    public static class SyncItem implements Comparable {
        private long id;
        private String contentType;
        private MessageContent content;
        private long createTime;
        private String extraInfo;

        @Override
        public int compareTo(Object item) {
            // Orders by createTime ascending, so sorting a list puts the oldest item first.
            return compareCreateTime((SyncItem) item);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setContent(MessageContent content) {
            this.content = content;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * Text gives the body and card wraps the title in brackets (title "Event" becomes
         * "[Event]"). Picture, voice and custom_emotion give localized labels, and any other type
         * with content gives the body. A text or card item with null content, or an unknown type
         * without content, ends at the unknown-type notice.
         */
        public String getSummary() {
            if ("text".equals(contentType)) {
                if (content != null) {
                    return content.body;
                }
            } else if("card".equals(contentType)){
                if (content != null) {
                    return "[" + content.title + "]";
                }
            } else if ("picture".equals(contentType)) {
                return LocalizedStrings.getString("photo");
            } else if ("voice".equals(contentType)) {
                return LocalizedStrings.getString("voice");
            } else if ("custom_emotion".equals(contentType)) {
                return LocalizedStrings.getString("conversation_sub_title_sticker");
            } else if (content != null) {
                return content.body;
            }
            return LocalizedStrings.getString("unknown_message_type_notice");
        }

        /**
         * createTime is in seconds, so 1500 becomes 1500000.
         */
        public long getCreateTimeMillis() {
            return createTime * 1000l;
        }

        /**
         * These numbers are the ChatMessageContentType values in RNConstants: text 1, voice 2,
         * picture 3, card 10 (the ShareGameCard value), custom_emotion 11. Any other type, null
         * included, is reported as text.
         */
        public int getMessageType() {
            if ("text".equals(contentType)) {
                return 1;
            } else if ("card".equals(contentType)) {
                return 10;
            } else if ("picture".equals(contentType)) {
                return 3;
            } else if ("voice".equals(contentType)) {
                return 2;
            } else if ("custom_emotion".equals(contentType)) {
                return 11;
            } else {
                return 1;
            }
        }

        /**
         * Holds the raw JSON text of the whole list entry when the item came from the parsing
         * constructor.
         */
        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        /**
         * id and createTime must always match; an empty contentType equals an empty one and a null
         * content a null one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncItem syncItem = (SyncItem) o;

            // extraInfo is not compared, so two items whose raw JSON differs only in unmodelled
            // keys are equal.
            return id == syncItem.id
                    && (TextUtils.isEmpty(contentType) ? TextUtils.isEmpty(syncItem.contentType) : contentType.equals(syncItem.contentType))
                    && (content != null ? content.equals(syncItem.content) : syncItem.content == null)
                    && (createTime == syncItem.createTime);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields equals compares, with an empty contentType and null
            // content adding 0, so equal items hash alike.
            int result = 527 + Long.valueOf(id).hashCode();
            result = 31 * result + (TextUtils.isEmpty(contentType) ? 0 : contentType.hashCode());
            result = 31 * result + (content != null ? content.hashCode() : 0);
            result = 31 * result + Long.valueOf(createTime).hashCode();
            return result;
        }

        public int compareCreateTime(SyncItem item) {
            return (int) (this.getCreateTime() - item.getCreateTime());
        }
    }

    public ConversationSync() {
    }

    /**
     * Null or empty JSON leaves every field at its default, so isEmpty returns true and getList
     * returns null.
     */
    public ConversationSync(JSONObject json) {
        if(json == null || json.length() == 0) {
            return;
        }

        try {
            setChannelId(json.optInt("channel_id"));
            setHash(json.optString("hash"));
            setRefreshInterval(json.optInt("refresh_interval"));

            List<SyncItem> list = new ArrayList<>();
            JSONArray jsonArr = json.optJSONArray("list");
            if(jsonArr != null) {
                // Walks the array from its last entry to its first, so the stored list is the
                // reverse of the payload order.
                for(int i = jsonArr.length() - 1; i >= 0; i--) {
                    JSONObject msgJson = jsonArr.optJSONObject(i);

                    SyncItem syncItem = new SyncItem();
                    syncItem.setId(msgJson.optLong("id"));
                    syncItem.setContentType(msgJson.optString("content_type"));
                    // content arrives as a JSON string inside the item and is parsed a second
                    // time. A missing value gives "", which throws JSONException here. The catch
                    // then skips setList, leaving the list null although channelId, hash and
                    // refreshInterval are already set.
                    JSONObject contentJson = new JSONObject(msgJson.optString("content"));
                    MessageContent messageContent = new MessageContent();
                    messageContent.setTitle(contentJson.optString("title"));
                    messageContent.setBody(contentJson.optString("body"));
                    messageContent.setLink(contentJson.optString("link"));
                    messageContent.setThumb(contentJson.optString("thumb"));
                    syncItem.setContent(messageContent);
                    syncItem.setCreateTime(msgJson.optLong("create_time"));
                    syncItem.setExtraInfo(msgJson.toString());
                    list.add(syncItem);
                }

            }
            // Reached only after every entry has parsed, so a failure mid-loop discards the
            // partial list.
            setList(list);

        } catch (Exception e) {

            e.printStackTrace();
        }



    }

    private int channelId;
    private String hash;
    private int refreshInterval;
    private List<SyncItem> list;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public List<SyncItem> getList() {
        return list;
    }

    public void setList(List<SyncItem> list) {
        this.list = list;
    }

    /**
     * Only the two numbers are checked; a payload with zero channelId and refreshInterval counts
     * as empty even if it carried a hash or items.
     */
    public boolean isEmpty() {
        return channelId == 0 && refreshInterval == 0;
    }

}
