/*
 * Shows one FAQ article: the title passed in the intent and the HTML content the article store
 * holds for the passed id and locale.
 */
package com.galnotra.sdk.base.customerservice.altenor;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.galnotra.sdk.R;

import altenor.obfuscated.storage.ArticleStore;

/**
 * One FAQ article: its title and its stored content in the article's locale.
 */
public class ArticleActivity extends Activity {

    /**
     * Intent extra keys; FaqActivity fills all three from the article the player tapped.
     */
    static final String EXTRA_ID = "article_id";
    static final String EXTRA_TITLE = "article_title";
    static final String EXTRA_LOCALE = "article_locale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_cs_article);
        ((TextView) findViewById(R.id.lilith_sdk_cs_article_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        // The store returns null when it holds no content, which shows as empty text; any other
        // content is parsed as HTML.
        String content = new ArticleStore(this).getArticleContent(getIntent().getStringExtra(EXTRA_ID), getIntent().getStringExtra(EXTRA_LOCALE));
        ((TextView) findViewById(R.id.lilith_sdk_cs_article_content)).setText(content == null ? "" : Html.fromHtml(content));
    }
}
