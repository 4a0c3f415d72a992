/*
 * Groups an FAQ category's name, id and locale with its articles. The article list is stored as
 * passed in, not copied.
 */
package altenor.obfuscated.model;

import java.util.List;

/**
 * FAQ分类及其下的文章
 */
public class Category {

    public final String name;
    public final String id;
    public final String locale;
    public final List<Article> articles;

    public Category(String name, String id, String locale, List<Article> articles) {
        this.name = name;
        this.id = id;
        this.locale = locale;
        this.articles = articles;
    }
}
