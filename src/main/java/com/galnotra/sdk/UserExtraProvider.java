package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * DB helper 0: the users who logged in on this device, their extra values and their linked
 * third-party accounts, keyed by app uid.
 */
public class UserExtraProvider extends SQLiteOpenHelper {

    private static final String DB_NAME = "lilith_sdk_user.db";
    /**
     * onCreate runs only for a new database file. A schema change needs a higher version and
     * matching steps in onUpgrade.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_USER = "user";
    private static final String TABLE_USER_EXTRA = "user_extra";
    private static final String TABLE_THIRD_PARTY = "third_party";

    public UserExtraProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is one row per app uid.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (app_uid INTEGER PRIMARY KEY, app_token TEXT, "
                + "login_type INTEGER, auth_type INTEGER, lilith_uid INTEGER, lilith_token TEXT, login_time INTEGER)");
        // The primary key (app_uid, extra_key) allows one value per key per user.
        db.execSQL("CREATE TABLE " + TABLE_USER_EXTRA + " (app_uid INTEGER, extra_key TEXT, extra_value TEXT, "
                + "PRIMARY KEY (app_uid, extra_key))");
        // One linked account is kept per user and login type, where login type means login_type
        // plus auth_type.
        db.execSQL("CREATE TABLE " + TABLE_THIRD_PARTY + " (app_uid INTEGER, login_type INTEGER, auth_type INTEGER, "
                + "open_id TEXT, token TEXT, PRIMARY KEY (app_uid, login_type, auth_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves or replaces the user with the time of this login. A UserWithToken also keeps the
     * Lilith platform uid and token.
     */
    public void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put("app_uid", user.getAppUid());
        values.put("app_token", user.getAppToken());
        putLoginType(values, user.getLoginType());
        // REPLACE rewrites the whole row, so saving a plain User clears any Lilith uid and token
        // stored earlier.
        if (user instanceof UserWithToken) {
            values.put("lilith_uid", ((UserWithToken) user).getLilithUid());
            values.put("lilith_token", ((UserWithToken) user).getLilithToken());
        }
        // Stored here but not read back by getUser.
        values.put("login_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The saved user with this app uid, or null. Only the account (uid, token, login type) is
     * stored, not its UserInfo.
     */
    public User getUser(long appUid) {
        // Only the token and login type are read; the row's other columns are left out.
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"app_token", "login_type", "auth_type"},
                "app_uid = ?", new String[]{String.valueOf(appUid)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new User(appUid, cursor.getString(0), LoginType.parseValue(cursor.getInt(1), cursor.getInt(2)));
        } finally {
            cursor.close();
        }
    }

    /**
     * @param replace true: the given values replace all stored extras of the user; false: they are
     *                added to them, overwriting equal keys
     */
    public void saveUserExtra(User user, Map<String, String> extra, boolean replace) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together. If any step throws, endTransaction rolls
        // back and the old extras stay.
        db.beginTransaction();
        try {
            if (replace) {
                // With replace set and an empty map, this clears all of the user's extras.
                db.delete(TABLE_USER_EXTRA, "app_uid = ?", new String[]{String.valueOf(user.getAppUid())});
            }
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("app_uid", user.getAppUid());
                values.put("extra_key", entry.getKey());
                values.put("extra_value", entry.getValue());
                db.insertWithOnConflict(TABLE_USER_EXTRA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param replace true: replaces a stored account of the same user and login type; false: a
     *                stored one is kept
     */
    public void saveThirdPartyInfo(ThirdPartyInfo info, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("app_uid", info.getAppUid());
        putLoginType(values, info.getLoginType());
        values.put("open_id", info.getOpenId());
        values.put("token", info.getToken());
        // IGNORE leaves the stored row untouched, token included, when the key already exists.
        getWritableDatabase().insertWithOnConflict(TABLE_THIRD_PARTY, null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The stored extras of the user; empty when there are none.
     */
    public Map<String, String> getUserExtra(User user) {
        Map<String, String> extra = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().query(TABLE_USER_EXTRA, new String[]{"extra_key", "extra_value"},
                "app_uid = ?", new String[]{String.valueOf(user.getAppUid())}, null, null, null);
        try {
            // No rows gives an empty map, and a NULL value comes back as null.
            while (cursor.moveToNext()) {
                extra.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return extra;
    }

    private static void putLoginType(ContentValues values, LoginType loginType) {
        // A null login type is stored as INVALID_VALUE in both columns, so it still forms part of
        // the third_party key.
        values.put("login_type", loginType == null ? LoginType.INVALID_VALUE : loginType.getLoginType());
        values.put("auth_type", loginType == null ? LoginType.INVALID_VALUE : loginType.getAuthType());
    }
}
