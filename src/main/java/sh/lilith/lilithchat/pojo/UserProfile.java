/*
 * Holds a user's profile as public fields shared with the React Native side. Equality rests on uid
 * and nickname alone. A settings bit field whose 0x400 bit marks temporary-session support is
 * exported along with the other fields as a bridge map.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.WritableMap;

import java.io.Serializable;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

public class UserProfile implements Serializable, Cloneable, BridgeSerializable {
	public long uid;
	public String nickname;
	public String avatarUrl;
    public String avatarFrameUrl; // 用户头像框
    public String badgeUrl;
    public BubbleConfigs bubbleConfigs; // 聊天气泡
    public String gameExtra;
    public int vipLevel; // vip 会员等级
    public GuildInfo guild; // 公会信息
    public String subTitleList; // sub title list
    public boolean showGiftRedPoint;
    public long lastTimeStamp = 0L; // 最后访问时间
    public int textSize = 1; // 聊天页字体大小
	public int settingFlags;

    @Override
    public Object clone() {
        return copy();
    }

    public UserProfile() {
        // Together the five bits give 0x417 (1047), so a new profile reports tempSessionState true
        // until settingFlags is overwritten.
        settingFlags |= 1;
        settingFlags |= 2;
        settingFlags |= 4;
        settingFlags |= 0x10;
        settingFlags |= 0x400; // 默认支持临时会话
    }

    public boolean isTempSessionState() {
        return (settingFlags & 0x400) > 0;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Avatar, flags and every other field are ignored by equality.
		if (!(o instanceof UserProfile))
			return false;

		UserProfile rhs = (UserProfile)o;
		if (uid != rhs.uid)
			return false;

		if (nickname != null) {
			return nickname.equals(rhs.nickname);
		}

		return (rhs.nickname == null);
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of uid; uid 5 with a null nickname hashes to 155.
		int hashcode = 31 * (int) uid;
		if (nickname != null)
			hashcode += nickname.hashCode();
		return hashcode;
	}

    public UserProfile copy() {
        UserProfile result = null;

        try {
            // Object.clone copies fields shallowly, so bubbleConfigs and guild are shared with the
            // original.
            result = (UserProfile)super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = null;

        try {
            map = ReactBridgeUtil.createMapIfReady();

            // WritableMap has no long setter, so uid and lastTimeStamp travel as doubles.
            map.putDouble("uid", uid);
            map.putString("nickname", nickname);
            map.putString("avatarUrl", avatarUrl);
            map.putString("avatarFrameUrl", avatarFrameUrl);
            map.putString("badgeUrl", badgeUrl);

            map.putInt("settingFlags", settingFlags);

            // Nested objects are added only when set, so JavaScript sees the key absent rather
            // than null.
            if(bubbleConfigs != null) {
                map.putMap("bubbleConfigs", bubbleConfigs.toWritableMap());
            }

            if(guild != null) {
                map.putMap("guild", guild.toWritableMap());
            }

            map.putInt("vipLevel", vipLevel);
            map.putString("subTitleList", subTitleList);
            map.putDouble("lastTimeStamp", lastTimeStamp);
            map.putBoolean("isShowGiftRedPoint", showGiftRedPoint);
            map.putInt("textSize", textSize);
            map.putBoolean("tempSessionState", isTempSessionState());
            map.putString("gameExtra", gameExtra);

        }catch (Exception e){
            // An exception stops filling, and whatever map exists by then, possibly partial or
            // null, is returned.
            e.printStackTrace();
        }
        return map;
    }
}
