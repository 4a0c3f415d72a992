/*
 * Browses the FAQ from the local article store in one list that holds either category names or
 * article titles. The articles field tells which: null means categories are listed, and a tap
 * opens that category's articles; otherwise a tap opens ArticleActivity for that article. onCreate
 * lists the stored categories at once and asks the service to fetch the catalog. When that
 * callback runs, the categories are listed again unless the player has moved on to articles.
 */
package com.galnotra.sdk.base.customerservice.altenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.galnotra.sdk.R;

import java.util.List;

import altenor.obfuscated.model.Article;
import altenor.obfuscated.model.Category;
import altenor.obfuscated.storage.ArticleStore;

/**
 * The FAQ: the stored categories, listed again once the server's catalog is stored; a category's
 * articles; the articles a search finds. An article opens in ArticleActivity; back from a list of
 * articles returns to the categories.
 */
public class FaqActivity extends Activity {

    private ArticleStore store;
    private ArrayAdapter<String> adapter;
    private List<Category> categories;
    /**
     * The articles listed; null while the categories are.
     */
    private List<Article> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_cs_faq);
        store = new ArticleStore(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lilith_sdk_cs_faq_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever list was last shown, so categories and articles
                // must stay in step with the adapter's contents.
                if (articles == null) {
                    showArticles(categories.get(position).articles);
                } else {
                    Article article = articles.get(position);
                    startActivity(new Intent(FaqActivity.this, ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ID, article.id)
                            .putExtra(ArticleActivity.EXTRA_TITLE, article.title).putExtra(ArticleActivity.EXTRA_LOCALE, article.locale));
                }
            }
        });
        final EditText search = (EditText) findViewById(R.id.lilith_sdk_cs_faq_search);
        findViewById(R.id.lilith_sdk_cs_faq_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search results reuse the articles view, so back then returns to the categories.
                showArticles(store.searchArticles(search.getText().toString().trim()));
            }
        });
        showCategories();
        AltenorCustomerService.get().fetchCatalog(new Runnable() {
            @Override
            public void run() {
                // Skipped while articles are shown, so a late catalog does not replace the list
                // the player is reading.
                if (articles == null) {
                    showCategories();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (articles != null) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    private void showCategories() {
        // Reset first, so taps and back treat the list as categories.
        articles = null;
        // Re-read on each call, so a catalog stored since the last call shows up.
        categories = store.getCategories();
        adapter.clear();
        for (Category category : categories) {
            adapter.add(category.name);
        }
    }

    private void showArticles(List<Article> list) {
        articles = list;
        adapter.clear();
        for (Article article : list) {
            adapter.add(article.title);
        }
    }
}
