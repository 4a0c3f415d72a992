/*
 * Holds an FAQ article's listing fields in public final fields. The keywords list is kept as
 * passed in, so later changes to that list show through here.
 */
package altenor.obfuscated.model;

import java.util.List;

/**
 * FAQ文章（不含正文）
 */
public class Article {

    public final String id;
    public final String title;
    public final List<String> keywords;
    public final String categoryId;
    public final String locale;

    public Article(String id, String title, List<String> keywords, String categoryId, String locale) {
        this.id = id;
        this.title = title;
        this.keywords = keywords;
        this.categoryId = categoryId;
        this.locale = locale;
    }
}
