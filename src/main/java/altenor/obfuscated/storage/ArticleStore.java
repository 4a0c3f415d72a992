/*
 * Keeps a local SQLite copy of a catalog of categories and articles, grouped by locale, and
 * answers read queries against it. saveCatalog empties both tables inside one transaction and
 * refills them from a JSON catalog. For each article it reads the body from a file path and also
 * stores an HTML-stripped copy for searching. getCategories, getArticlesByCategory and
 * searchArticles first pick the stored locale closest to the app's configured locale via
 * getAppropriateLocale, then filter rows by it. getArticle looks a row up by id alone, and
 * getArticleContent by id and an explicit locale.
 */
package altenor.obfuscated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import altenor.obfuscated.model.Article;
import altenor.obfuscated.model.Category;
import altenor.obfuscated.config.Config;
import altenor.obfuscated.util.PathResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得各个语言对应的文章
 */
public class ArticleStore {

    /**
     * Obtained once in the constructor; every method opens its readable or writable database from
     * it.
     */
    private DatabaseHelper dbHelper;

    public ArticleStore(Context ctx) {
        this.dbHelper = DatabaseHelper.getInstance(ctx);
    }

    /**
     * Inserts one category row and returns SQLite's new row id, or -1 on failure. saveCatalog
     * ignores the result.
     */
    private long addCategory(SQLiteDatabase db, String categoryId, String name, String locale) {
        ContentValues values = new ContentValues();
        values.put("_id", categoryId);
        values.put("name", name);
        values.put("locale", locale);
        return db.insert("categories", "category", values);
    }

    /**
     * Stores both the raw HTML body and its tag-free text. searchArticles matches only against
     * striped_content, so the two columns must be written together.
     */
    private long addArticle(SQLiteDatabase db, String articleId, String title, String jsonKeywords, String updatedAt, String categoryId, String locale, String articleContent, String stripedArticleContent) {
        ContentValues values = new ContentValues();
        values.put("_id", articleId);
        values.put("title", title);
        values.put("keywords", jsonKeywords);
        values.put("updated_at", updatedAt);
        values.put("category_id", categoryId);
        values.put("locale", locale);
        values.put("content", articleContent);
        values.put("striped_content", stripedArticleContent);
        return db.insert("articles", "article", values);
    }

    /**
     * A null where clause deletes every row, whatever its locale. saveCatalog relies on this to
     * replace the whole catalog.
     */
    private void removeCategories(SQLiteDatabase db) {
        db.delete("categories", null, null);
    }

    private void removeArticles(SQLiteDatabase db) {
        db.delete("articles", null, null);
    }

    /**
     * Parses keywords saved as JSON array text by saveCatalog. On a JSONException it returns
     * whatever was collected before the failure, which is an empty list when the text is not an
     * array.
     */
    private List<String> jsonToKeywordsList(String jsonKeywords) {
        List<String> keywords = new ArrayList<String>();
        try {
            JSONArray arr = new JSONArray(jsonKeywords);
            for (int i = 0 ; i<arr.length(); i++) {
                String keyword = arr.getString(i);
                keywords.add(keyword);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keywords;
    }

    /**
     * Returns the whole file as UTF-8 text with every line terminated by "\n", so "a\r\nb" becomes
     * "a\nb\n". It returns "" when the path resolves to empty or when reading fails, because
     * content is only assigned after the loop finishes.
     */
    private String readFileIntoString(String path) {
        String resolvedPath = PathResolver.resolvePath(path);
        if (TextUtils.isEmpty(resolvedPath)) {
            return "";
        }
        String content = "";
        try (FileInputStream inputStream = new FileInputStream(resolvedPath);
             BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String s = "";
            StringBuilder sb = new StringBuilder();
            while (null != (s = in.readLine())) {
                sb.append(s).append("\n");
            }
            content = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the stored raw HTML, not the stripped text. Returns null when no row has both this
     * id and this locale.
     */
    public String getArticleContent(String articleId, String locale) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("articles", new String[]{"content"}, "_id = ? AND locale = ?", new String[]{articleId, locale}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 获取与app语言最匹配的文章locale，都不匹配时为英语
     */
    private String getAppropriateLocale(SQLiteDatabase db) {
        Config appConfig = Config.getInstance();
        Locale appConfigLocale = appConfig.locale;
        Locale currentLocale = null;
        // Chinese is mapped by country: SG or CN give zh_CN, and any other country, including none
        // or HK, gives zh_TW.
        if (Locale.CHINESE.getLanguage().equals(appConfigLocale.getLanguage())) {
            if ("SG".equals(appConfigLocale.getCountry()) || "CN".equals(appConfigLocale.getCountry())) {
                currentLocale = Locale.SIMPLIFIED_CHINESE;
            } else {
                currentLocale = Locale.TRADITIONAL_CHINESE;
            }
        } else {
            // Other languages drop the country, so fr_CA is looked up as "fr". Only the categories
            // table's distinct locales are consulted below.
            currentLocale = new Locale(appConfigLocale.getLanguage(), "");
        }

        // 查询出app当前locale同语言的最匹配的locale
        Cursor cursor = db.query(true, "categories", new String[] { "locale" }, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // 完全匹配
                String locale = cursor.getString(0);
                // The first pass accepts only an exact match on the locale string, such as "zh_TW"
                // or "fr".
                if (locale.equals(currentLocale.toString())) {
                    return currentLocale.toString();
                }
            }

            // The cursor now sits past the last row, so this pass walks back over the same rows
            // and accepts a prefix match on the language, returning the stored locale.
            while (cursor.moveToPrevious()) {
                // 只匹配语言
                String locale = cursor.getString(0);
                // This is a plain string prefix test. For example, app locale zh_HK becomes zh_TW;
                // with stored locales zh_CN and en there is no exact match, so "zh" matches and
                // "zh_CN" is returned.
                if (locale.startsWith(currentLocale.getLanguage())) {
                    return locale;
                }
            }

            //都不匹配，默认英语
            return "en";
        } finally {
            cursor.close();
        }
    }

    /**
     * The locale is chosen once here, but each category triggers another getArticlesByCategory
     * query, which picks the locale again. Returns an empty list when nothing matches.
     */
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<Category>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String locale = getAppropriateLocale(db);
        Cursor cursor = db.query("categories", null, "locale = ?", new String[]{locale}, null, null, null);
        while (cursor.moveToNext()) {
            String categoryId = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            List<Article> articles = getArticlesByCategory(categoryId);
            // 如果这分类下面没有文章 则不添加此分类
            if (articles != null && articles.size() > 0) {
                categories.add(new Category(name, categoryId, locale, articles));
            }
        }
        cursor.close();
        return categories;
    }

    /**
     * Loads only id, title and keywords. Article bodies are fetched separately through
     * getArticleContent.
     */
    public List<Article> getArticlesByCategory(String categoryId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String locale = getAppropriateLocale(db);

        String[] columns = {"_id", "title", "keywords"};
        String selection = "category_id = ? AND locale = ?";
        String[] selectionArgs = {categoryId, locale};
        Cursor cursor = db.query("articles", columns, selection, selectionArgs, null, null, null);

        List<Article> articles = new ArrayList<Article>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String keywordsStr = cursor.getString(cursor.getColumnIndex("keywords"));
            // Keywords are stored as JSON array text, so they are parsed back into a list here.
            List<String> keywords = jsonToKeywordsList(keywordsStr);


            articles.add(new Article(id, title, keywords, categoryId, locale));
        }
        cursor.close();
        return articles;
    }


    /**
     * Replaces the whole catalog atomically. If any required key is missing, the JSONException
     * skips setTransactionSuccessful, endTransaction rolls back the deletes and inserts, the
     * previous catalog stays, and false is returned. Other runtime exceptions also roll back but
     * propagate to the caller.
     */
    public boolean saveCatalog(JSONObject catalog) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // 每次更新数据都先清空本地
            removeCategories(db);
            removeArticles(db);

            // 然后更新
            JSONArray categoriesArr = catalog.getJSONArray("categories");
            for (int i = 0; i < categoriesArr.length(); ++i) {
                JSONObject category = categoriesArr.getJSONObject(i);

                String categoryId = category.getString("id");
                String categoryLocale = category.getString("locale");
                addCategory(db, categoryId, category.getString("name"), categoryLocale);
                JSONArray articlesArr = category.getJSONArray("articles");
                for (int j = 0; j < articlesArr.length(); ++j) {
                    JSONObject article = articlesArr.getJSONObject(j);
                    String articleId = article.getString("id");
                    String title = article.getString("title");
                    // The keyword array is re-serialized to text so it fits a single column;
                    // jsonToKeywordsList reverses this.
                    String jsonKeywords = article.getJSONArray("keywords").toString();

                    String articlePath = article.getString("path");
                    // A missing or unreadable file gives "" and the article is still stored with
                    // empty content, instead of failing the whole catalog.
                    String articleContent = readFileIntoString(articlePath);
                    String strippedArticleContent = "";
                    if (!TextUtils.isEmpty(articleContent)) {
                        // Html.fromHtml removes tags and decodes entities, leaving plain text that
                        // the LIKE search in searchArticles can match.
                        strippedArticleContent = Html.fromHtml(articleContent).toString();
                    }
                    // updated_at is written as an empty string for every article saved here.
                    addArticle(db, articleId, title, jsonKeywords, "", categoryId, categoryLocale, articleContent, strippedArticleContent);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }



    /**
     * Matches on _id alone across all locales. Result columns come back in the order title,
     * category_id, locale, keywords, which the indices 0–3 below follow. Returns null when no row
     * exists.
     */
    public Article getArticle(String articleId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("articles", new String[]{"title", "category_id", "locale", "keywords"}, "_id = ?", new String[]{articleId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new Article(articleId, cursor.getString(0), jsonToKeywordsList(cursor.getString(3)), cursor.getString(1), cursor.getString(2));
            }
        } finally {
            cursor.close();
        }
        return null;
    }


    /**
     * Keeps only articles whose stripped text contains keyword anywhere, within the chosen locale.
     * The keyword sits between % wildcards, so "pass" matches "Password" under SQLite's default
     * ASCII case-insensitive LIKE, and any % or _ inside keyword acts as a wildcard too.
     */
    public List<Article> searchArticles(String keyword) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String locale = getAppropriateLocale(db);
        String[] columns = {"_id", "title", "keywords", "category_id"};
        String selection = "locale = ? AND striped_content LIKE ?";
        String[] selectionArgs = {locale, "%" + keyword + "%"};
        Cursor cursor = db.query("articles", columns, selection, selectionArgs, null, null, null);

        List<Article> articles = new ArrayList<Article>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String jsonKeywords = cursor.getString(cursor.getColumnIndex("keywords"));
            List<String> keywords = new ArrayList<String>();
            try {
                // Same parsing as jsonToKeywordsList. A malformed value leaves that article with
                // the keywords read so far.
                JSONArray arr = new JSONArray(jsonKeywords);
                for (int i = 0 ; i<arr.length(); i++) {
                    String articleKeyword = arr.getString(i);
                    keywords.add(articleKeyword);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));
            articles.add(new Article(id, title, keywords, categoryId, locale));
        }
        cursor.close();

        return articles;
    }

}
