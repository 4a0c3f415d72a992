/*
 * Caches a user's profile with ActiveAndroid, one row per userId with replace on conflict, and
 * carries it across the React Native bridge. Bubble configs, guild and subtitles live both as
 * objects in fields that are not columns and as JSON text in columns. fromReadableMap fills the
 * objects and then writes the JSON. A row loaded from the database has only the text until
 * parseConfigJson rebuilds bubbleConfigs and guild, and getSubTitles parses subTitleList on first
 * use. toWritableMap sends the objects, not the JSON text, over the bridge.
 */
package sh.lilith.lilithchat.pojo;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getInt;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getLong;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getMap;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getString;

@Table(name = "user_basic_info2")
public class UserBasicInfo extends Model implements BridgeSerializable {

    @Column(name = "user_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNQ_user_base_info2")
    public long userId;
    /**
     * serverId and gameId are indexed, but neither bridge method reads or writes them.
     */
    @Column(name = "server_id", indexGroups = "IDX_user_base_info2")
    public String serverId = "";
    @Column(indexGroups = "IDX_user_base_info2", name = "game_id")
    public int gameId;
    @Column(name = "avatar_url")
    public String avatarUrl;
    @Column(name = "avatar_frame_url")
    public String avatarFrameUrl;
    @Column(name = "nickname")
    public String nickname;
    /**
     * A title wrapped in square brackets is rewritten by parseConfigJson.
     */
    @Nullable
    @Column(name = "title")
    public String title;
    @Column(name = "badge_url")
    public String badgeUrl;
    @Column(name = "timestamp")
    public long timestamp;
    @Column(name = "vip_level")
    public int vipLevel;

    @Nullable
    @Column(name = "bubble_configs_json")
    public String bubbleConfigsJSON;
    /**
     * Not a column; null on a loaded row until parseConfigJson runs with a non-empty
     * bubbleConfigsJSON.
     */
    public BubbleConfigs bubbleConfigs;

    /**
     * Subtitles by key. The map is cached from subTitleList on the first getSubTitles call, or set
     * directly by fromReadableMap and setSubTitles.
     */
    private Map<String, SubTitle> subTitles;

    /**
     * JSON array of objects with key, content and bg_url, the form getSubTitles parses.
     */
    @Column(name = "sub_title_list")
    public String subTitleList;


    @Nullable
    @Column(name = "guild_json")
    public String guildJSON;

    public GuildInfo guild;


    @Column(name = "game_extra")
    public String gameExtra;


    /**
     * Only the cached map changes; subTitleList is left as it was, and getSubTitles still returns
     * null while that text is empty or [].
     */
    public void setSubTitles(Map<String, SubTitle> subTitles) {
        this.subTitles = subTitles;
    }

    /**
     * The stored text is checked first, so an empty or [] subTitleList gives null even when a map
     * was cached. Otherwise the text is parsed once and the map is reused on later calls, even if
     * subTitleList changes afterwards. key and content are required and bg_url is optional:
     * [{"key":"a","content":"x"}] gives a -> (a, x, ""). A malformed entry stops the loop, keeping
     * the entries before it, and a repeated key keeps the later entry.
     */
    public Map<String, SubTitle> getSubTitles() {
        if (TextUtils.isEmpty(subTitleList) || "[]".equalsIgnoreCase(subTitleList)) {
            return null;
        }
        if (subTitles == null) {
            subTitles = new HashMap<>();
            try {
                JSONArray subTitleArray = new JSONArray(subTitleList);
                for (int i = 0; i < subTitleArray.length(); i++) {
                    SubTitle subTitle = new SubTitle();
                    JSONObject subTitleJson = subTitleArray.getJSONObject(i);
                    subTitle.key = subTitleJson.getString("key");
                    subTitle.content = subTitleJson.getString("content");
                    subTitle.bgUrl = subTitleJson.optString("bg_url");
                    subTitles.put(subTitle.key, subTitle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subTitles;
    }

    /**
     * Needed after a row is loaded, since only the JSON columns are stored. bubbleConfigs is
     * replaced only when its JSON is non-empty; otherwise the existing object stays. A bracketed
     * title such as "[x]" becomes the guild's name when guild JSON is present and becomes empty
     * when it is not. Both steps share one try, so malformed bubble JSON also skips the guild and
     * title handling.
     */
    public void parseConfigJson() {
        try {
            if (bubbleConfigsJSON != null && bubbleConfigsJSON.length() > 0) {
                JSONObject bubbleConfigJson = new JSONObject(bubbleConfigsJSON);
                bubbleConfigs = new BubbleConfigs();
                bubbleConfigs.leftNormal = BubbleConfigs.parseBubble(bubbleConfigJson.optJSONObject("left_normal"));
                bubbleConfigs.leftPressed = BubbleConfigs.parseBubble(bubbleConfigJson.optJSONObject("left_pressed"));
                bubbleConfigs.rightNormal = BubbleConfigs.parseBubble(bubbleConfigJson.optJSONObject("right_normal"));
                bubbleConfigs.rightPressed = BubbleConfigs.parseBubble(bubbleConfigJson.optJSONObject("right_pressed"));
            }

            boolean titleFromGuild = false;
            if (guildJSON != null && guildJSON.length() > 0) {
                JSONObject guildJson = new JSONObject(guildJSON);
                guild = new GuildInfo(guildJson);
                if (title != null && title.startsWith("[") && title.endsWith("]")) {
                    titleFromGuild = true;
                    title  = guild.name;
                }
            }
            // Reached when there was no guild JSON or the title was not bracketed, so any
            // bracketed title left here is cleared.
            if (!titleFromGuild) {
                if (title != null && title.startsWith("[") && title.endsWith("]")) {
                    title = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The objects are filled first and the JSON columns are then derived from them, so both forms
     * agree when the row is saved.
     */
    public void fromReadableMap(ReadableMap body) {
        userId = getLong(body, "userId");
        avatarUrl = getString(body, "avatarUrl");
        nickname = getString(body, "nickname");
        title = getString(body, "title");
        badgeUrl = getString(body, "badgeUrl");
        timestamp = getLong(body, "timestamp");
        vipLevel = getInt(body, "vipLevel");
        avatarFrameUrl = getString(body, "avatarFrameUrl");

        bubbleConfigs = new BubbleConfigs();
        bubbleConfigs.fromReadableMap(getMap(body, "bubbleConfigs"));

        {
            // When the map has no subTitleList, the previously cached subTitles stays and is
            // written into subTitleList below.
            ReadableMap subTitlePageMap = getMap(body, "subTitleList");
            if (subTitlePageMap != null) {
                ReadableMapKeySetIterator iterator = subTitlePageMap.keySetIterator();
                Map<String, SubTitle> model = new HashMap<>();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    // The outer map key, not SubTitle.key, becomes the map key, and it is also the
                    // key written to the JSON below.
                    ReadableMap subTitleListMap = subTitlePageMap.getMap(key);
                    SubTitle subTitle = new SubTitle();
                    subTitle.fromReadableMap(subTitleListMap);
                    model.put(key, subTitle);
                }
                subTitles = model;
            }
        }

        // guild is always replaced by a new GuildInfo, even when the map has no guild entry, and
        // its JSON text is stored for parseConfigJson.
        guild = new GuildInfo();
        guild.fromReadableMap(getMap(body, "guild"));
        guildJSON = guild.toJson();

        // stored in the form parseConfigJson reads back: snake_case keys, edge_insets arrays
        bubbleConfigsJSON = bubbleConfigs.toJson().toString();

        {
            // Stored in the form getSubTitles reads back: an array of {key, content, bg_url}.
            JSONArray subTitleJson = new JSONArray();
            if (subTitles != null) {
                Iterator<Map.Entry<String, SubTitle>> iterator = subTitles.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, SubTitle> entry = iterator.next();
                    SubTitle subTitle = entry.getValue();
                    if (subTitle != null) {
                        try {
                            JSONObject subTitleItemJson = new JSONObject();
                            subTitleItemJson.put("key", entry.getKey());
                            subTitleItemJson.put("content", subTitle.content);
                            subTitleItemJson.put("bg_url", subTitle.bgUrl);
                            subTitleJson.put(subTitleItemJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Written even when there are no subtitles, giving "[]".
            subTitleList = subTitleJson.toString();
        }
        // gameExtra is copied as plain text with no parsing.
        gameExtra = getString(body,"gameExtra");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        if (body == null) {
            return null;
        }

        body.putDouble("userId", userId);
        body.putString("avatarUrl", avatarUrl);
        body.putString("nickname", nickname);
        body.putString("title", title);
        body.putString("badgeUrl", badgeUrl);
        body.putDouble("timestamp", timestamp);
        body.putInt("vipLevel", vipLevel);
        body.putString("avatarFrameUrl", avatarFrameUrl);

        if (bubbleConfigs != null) {
            body.putMap("bubbleConfigs", bubbleConfigs.toWritableMap());
        }

        {
            // subTitleList is always sent once a bridge map can be created, as an empty map when
            // there are no subtitles. It comes from getSubTitles, so it follows the stored text
            // rather than only the cached map.
            WritableMap subTitlePageMap = ReactBridgeUtil.createMapIfReady();
            if (subTitlePageMap != null) {
                Map<String, SubTitle> currentSubTitles = getSubTitles();
                if (currentSubTitles != null) {
                    Iterator<String> iterator = currentSubTitles.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        SubTitle value = currentSubTitles.get(key);
                        if (value != null) {
                            subTitlePageMap.putMap(key, value.toWritableMap());
                        }
                    }
                }
                body.putMap("subTitleList", subTitlePageMap);
            }
        }

        if (guild != null) {
            body.putMap("guild", guild.toWritableMap());
        }

        body.putString("gameExtra", gameExtra);

        return body;
    }

    /**
     * One subtitle; bridge maps name the background URL bgUrl, while the stored JSON uses bg_url.
     */
    public static class SubTitle implements BridgeSerializable {
        public String key;
        public String content;
        public String bgUrl;

        public void fromReadableMap(ReadableMap map) {
            key = ReactBridgeUtil.getString(map, "key");
            content = ReactBridgeUtil.getString(map, "content");
            bgUrl = ReactBridgeUtil.getString(map, "bgUrl");
        }

        @Override
        public WritableMap toWritableMap() {
            WritableMap body = ReactBridgeUtil.createMapIfReady();
            if (body == null) {
                return null;
            }
            body.putString("key", key);
            body.putString("content", content);
            body.putString("bgUrl", bgUrl);
            return body;
        }
    }
}
