/*
 * Tests ArticleStore against catalogs built as JSON. Categories carry an id, locale, name and
 * articles, and each article carries an id, title, keywords and a path to an HTML file in a
 * temporary folder. The tests check that reads follow Config's locale and fall back to the nearest
 * stored one, and that search matches text but not markup. They also check that a malformed
 * catalog leaves the saved one in place, that a missing file reads as empty, and that saving
 * leaves no article file open.
 */
package altenor.obfuscated.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altenor.obfuscated.config.Config;
import altenor.obfuscated.model.Article;
import altenor.obfuscated.model.Category;

@RunWith(RobolectricTestRunner.class)
public class ArticleStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArticleStore store = new ArticleStore(RuntimeEnvironment.getApplication());

    /**
     * Writes the HTML as UTF-8 to a fresh temporary file and returns its plain path, the form an
     * article's path field takes.
     */
    private String file(String html) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), html.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * Keywords become a JSON array, empty when none are given.
     */
    private static JSONObject art(String id, String title, String path, String... keywords) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("path", path).put("keywords", new JSONArray(Arrays.asList(keywords)));
    }

    private static JSONObject cat(String id, String locale, String name, JSONObject... articles) throws Exception {
        return new JSONObject().put("id", id).put("locale", locale).put("name", name).put("articles", new JSONArray(Arrays.asList(articles)));
    }

    /**
     * Wraps the categories under "categories" and returns saveCatalog's success flag.
     */
    private boolean save(JSONObject... categories) throws Exception {
        return store.saveCatalog(new JSONObject().put("categories", new JSONArray(Arrays.asList(categories))));
    }

    private static List<String> ids(List<Article> articles) {
        List<String> ids = new ArrayList<String>();
        for (Article a : articles) {
            ids.add(a.id);
        }
        return ids;
    }

    @Test
    public void savesCatalogAndReadsItInAppLocale() throws Exception {
        String login = file("<p>Reset your <b>password</b> here</p>");
        assertTrue(save(
                cat("c1", "en", "Account", art("a1", "Login", login, "login", "password"),
                        art("a2", "Refund", "file://" + file("<p>Refunds take 3 days</p>"))),
                cat("c2", "en", "Empty"),
                cat("c1", "zh_CN", "账号", art("a1", "登录", file("<p>重置密码</p>")))));

        Config.getInstance().locale = Locale.US;
        List<Category> categories = store.getCategories();
        // Only one category shows for en: the empty c2 is left out and the zh_CN copy of c1
        // belongs to another locale.
        assertEquals(1, categories.size());
        assertEquals("Account", categories.get(0).name);
        assertEquals(Arrays.asList("a1", "a2"), ids(categories.get(0).articles));
        // Keywords come back in the order the catalog gave them.
        assertEquals(Arrays.asList("login", "password"), store.getArticlesByCategory("c1").get(0).keywords);
        assertEquals("Refund", store.getArticle("a2").title);
        // Content comes back with a newline after the stored HTML.
        assertEquals("<p>Reset your <b>password</b> here</p>\n", store.getArticleContent("a1", "en"));
        // "password" matches a1 through its keywords or text, while the tag text "<b>" matches
        // nothing, so markup is not searched.
        assertEquals(Arrays.asList("a1"), ids(store.searchArticles("password")));
        assertEquals(Arrays.asList(), ids(store.searchArticles("<b>")));

        Config.getInstance().locale = Locale.CHINA;
        // With the China locale, search runs over the zh_CN catalog, whose a1 text contains the
        // query.
        assertEquals(Arrays.asList("a1"), ids(store.searchArticles("密码")));
    }

    @Test
    public void choosesStoredLocaleNearestAppLocale() throws Exception {
        String f = file("<p>x</p>");
        save(cat("c1", "en", "Help", art("e", "Hi", f)), cat("c1", "pt_BR", "Ajuda", art("p", "Oi", f)),
                cat("c1", "zh_TW", "幫助", art("t", "嗨", f)));
        // same language, other country; Traditional Chinese for Hong Kong; nothing for German
        String[][] cases = {{"pt", "PT", "Ajuda"}, {"zh", "HK", "幫助"}, {"de", "DE", "Help"}};
        for (String[] c : cases) {
            // Each case sets the app locale and expects the first category's name from the chosen
            // catalog; German, with no match, ends at the en catalog.
            Config.getInstance().locale = new Locale(c[0], c[1]);
            assertEquals(c[2], store.getCategories().get(0).name);
        }
    }

    @Test
    public void badCatalogKeepsOldOneAndMissingFileGivesEmptyArticle() throws Exception {
        // The article points at a file that does not exist; the save still succeeds and the
        // content reads as an empty string.
        assertTrue(save(cat("c1", "en", "Help", art("a1", "Gone", tmp.getRoot() + "/missing.html"))));
        assertEquals("", store.getArticleContent("a1", "en"));

        // An object with no categories array is refused with false, and a1 from the earlier save
        // stays readable.
        assertFalse(save(new JSONObject().put("id", "c9").put("locale", "en")));
        assertEquals("Gone", store.getArticle("a1").title);
    }

    @Test
    public void savedCatalogLeavesNoArticleFileOpen() throws Exception {
        String f = file("<p>x</p>");
        assertTrue(save(cat("c1", "en", "Help", art("a1", "Hi", f))));
        // every descriptor this process holds is a link in /proc/self/fd
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // Each descriptor is resolved to its target path, and none may be the article file
            // once saveCatalog has returned; a link closed between listing and reading throws
            // IOException and is skipped.
            for (Path fd : fds) {
                try {
                    assertNotEquals(f, Files.readSymbolicLink(fd).toString());
                } catch (IOException closedMeanwhile) {
                }
            }
        }
    }
}
