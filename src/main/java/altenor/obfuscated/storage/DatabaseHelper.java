/*
 * Opens the one shared SQLite database for support data and creates its three tables on first use.
 * Version 1 has no upgrade steps. The helper is built from the application context, so holding it
 * does not keep an activity alive.
 */
package altenor.obfuscated.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 客服本地数据库：FAQ分类、文章和工单事件
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "altenor.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still create only one helper.
     */
    public static synchronized DatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 同一篇文章/分类在每种语言下各有一行
        db.execSQL("CREATE TABLE categories (_id TEXT NOT NULL, name TEXT, locale TEXT NOT NULL, PRIMARY KEY (_id, locale))");
        // Rows are keyed by id plus locale, so the same article id can appear once per language.
        // Keywords are stored as a single text value.
        db.execSQL("CREATE TABLE articles (_id TEXT NOT NULL, title TEXT, keywords TEXT, updated_at TEXT, category_id TEXT, locale TEXT NOT NULL, content TEXT, striped_content TEXT, PRIMARY KEY (_id, locale))");
        // timestamp is numeric, so numeric timestamps sort by value
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_id TEXT, timestamp INTEGER, type TEXT, json TEXT, status INTEGER, local_image_data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第一个版本
    }
}
