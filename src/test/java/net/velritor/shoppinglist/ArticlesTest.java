/*
 * Checks the module's article methods: creation with defaults, lookups by barcode, name, pattern
 * and category, field edits, deletes that do or do not reach list entries, and bulk resets. The
 * helpers build categories, articles and list entries, and read fields back as lists that compare
 * in one assertion. Reads that join an article with its category are checked apart from plain
 * reads, because only the joined ones drop articles whose category is missing. Errors arrive
 * through err as message text, or as false for an unreadable image file.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArticlesTest extends ModuleCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The color is '#' plus the name, so a joined row for Fruit can be checked by catcolor #Fruit.
     */
    private String cat(String name) {
        return ok("createCategory", name, "#" + name, "");
    }

    private String art(String name, String category) {
        return article(Map.of("name", name, "category", category));
    }

    /**
     * addArticleToList answers the entry document, so the entry id is read back with
     * articleIsInList; qty 2 is what the reset tests later expect in history.
     */
    private String entry(String article, String list) {
        ok("addArticleToList", Map.of("articleId", article, "listId", list, "qty", 2));
        return ok("articleIsInList", article, list);
    }

    private Map<String, Object> get(String id) {
        return ok("getArticleById", id);
    }

    /**
     * Writes bytes 1, 2, 3 to a fresh temp file and answers its file: URI, which
     * updateArticleImage loads; every test expects the same stored text from it.
     */
    private String image() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f.toURI().toString();
    }

    private int count(String type) {
        return ((List<?>) ok("getdb", type)).size();
    }

    /** The values of the keys, numbers as doubles. */
    private static List<Object> vals(Map<?, ?> map, String... keys) {
        List<Object> out = new ArrayList<>();
        for (String k : keys) {
            Object v = map.get(k);
            // Widening numbers lets an expected list mix types freely, e.g. an order stored as 5
            // compares equal to 5.0.
            out.add(v instanceof Number ? ((Number) v).doubleValue() : v);
        }
        return out;
    }

    private static List<Object> col(List<Map<String, Object>> rows, String key) {
        List<Object> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.get(key)));
        return out;
    }

    @Test
    public void articleIsSavedWithDefaultsAndReadBackAloneAndJoined() {
        String fruit = cat("Fruit");
        Map<String, Object> apple = ok("createArticle", Map.of("name", "apple", "category", fruit));
        String id = (String) apple.get("_id");
        assertNotNull(id);
        // Fields not given are filled with defaults: empty note and barcode, unit and taxe '0',
        // price 0.
        assertEquals(Arrays.asList("article", "", "", "0", 0.0, "0"),
                vals(apple, "type", "note", "barcode", "unit", "price", "taxe"));
        art("bun", cat("Bakery"));
        assertEquals(Arrays.asList("apple", ""), vals(get(id), "name", "image"));
        // getArticleByListId also answers for an article id, giving its id and name.
        assertEquals(Arrays.asList(id, "apple"), vals(ok("getArticleByListId", id), "id", "name"));
        List<Map<String, Object>> rows = ok("getArticles");
        assertEquals(List.of("apple", "bun"), col(rows, "name"));
        assertEquals(Arrays.asList(id, "Fruit", "#Fruit"), vals(rows.get(0), "articleId", "catname", "catcolor"));
        // Fruit was created first, yet Bakery comes first: this read sorts on the category name.
        assertEquals(List.of("Bakery", "Fruit"), col(ok("getArticlesOrderedByCat"), "catname"));
        assertEquals("Name must be specified", err("createArticle", Map.of("category", fruit)));
        // The refused create saved nothing, so only apple and bun count.
        assertEquals(2, count("article"));
    }

    @Test
    public void articlesAreFoundByBarcodeNameWordAndCategory() {
        String dairy = cat("Dairy");
        String oat = article(Map.of("name", "Oat Milk", "barcode", "123", "category", dairy));
        String butter = art("buttermilk", dairy);
        // A barcode hit answers just the name, and a miss answers false rather than an empty list.
        assertEquals(Map.of("name", "Oat Milk"), ok("getArticleByBarcode", "123"));
        assertEquals(false, ok("getArticleByBarcode", "9"));
        // Name lookup ignores case but needs the whole name: 'oat MILK' finds Oat Milk, while
        // 'oat' finds nothing.
        assertEquals(List.of(oat), col(ok("getArticleByName", "oat MILK"), "articleId"));
        assertEquals(List.of(), ok("getArticleByName", "oat"));
        // The pattern match keeps case, so 'Milk' finds Oat Milk but not buttermilk.
        assertEquals(List.of("Oat Milk"), col(ok("getArticleByRegexp", "Milk"), "name"));
        assertEquals(Set.of(oat, butter), new HashSet<>(ok("getArticleByCategory", dairy)));
    }

    @Test
    public void articleEditsAreSaved() throws Exception {
        String fruit = cat("Fruit");
        String veg = cat("Veg");
        String id = article(Map.of("name", "pear", "category", fruit, "note", "ripe", "barcode", "1", "unit", "u"));
        // updateArticle rewrites every editable field: the price string '2.5' becomes the number
        // 2.5, and fields left out fall back to their defaults while category stays.
        assertEquals(true, ok("updateArticle", id, Map.of("name", "Pear", "price", "2.5")));
        assertEquals(Arrays.asList("Pear", 2.5, "", "", "0", "0", fruit),
                vals(get(id), "name", "price", "note", "barcode", "unit", "taxe", "category"));
        // Without a name the update is refused and writes nothing, so note stays empty instead of
        // 'x'.
        assertEquals("Name must be specified", err("updateArticle", id, Map.of("note", "x")));
        assertEquals("", get(id).get("note"));
        assertEquals(true, ok("updateArticleBarcode", id, "42"));
        assertEquals("42", get(id).get("barcode"));
        assertEquals(true, ok("updateArticleImage", id, "image/png", image()));
        // The image field holds the file's bytes as text, not the URI.
        assertEquals("AQID\n", get(id).get("image"));
        assertEquals(List.of(5.0), vals(ok("updateArticleOrder", id, 5), "order"));
        assertEquals("Modified", ok("changeArticlesCategory", List.of(id), veg));
        assertEquals(veg, get(id).get("category"));
    }

    @Test
    public void deletingRemovesTheArticleOrItWithAllItsEntries() {
        String c = cat("Fruit");
        String a = art("apple", c);
        String b = art("bun", c);
        String l1 = list("Mon");
        String l2 = list("Tue");
        for (String l : List.of(l1, l2)) {
            entry(a, l);
            entry(b, l);
        }
        // deleteArticleById removes only the article: its entries in both lists remain.
        assertEquals("Deleted", ok("deleteArticleById", b));
        assertEquals(List.of(), ok("getArticleById", b));
        assertNotEquals(false, ok("articleIsInList", b, l1));
        // deleteArticleFromList takes entry ids and removes the entry's article with every entry
        // of it, in l1 and l2 alike.
        assertEquals("deleted", ok("deleteArticleFromList", List.of((String) ok("articleIsInList", a, l1))));
        assertEquals(List.of(), ok("getArticleById", a));
        assertEquals(false, ok("articleIsInList", a, l1));
        assertEquals(false, ok("articleIsInList", a, l2));
        // Four entries were made and a's two are gone, leaving bun's two.
        assertEquals(2, count("listarticle"));
    }

    @Test
    public void bulkResetsClearEveryArticleAndDelArticlesEmptiesThem() throws Exception {
        String a = article(Map.of("name", "apple", "category", cat("Fruit"), "note", "n", "barcode", "1", "price", 3.0));
        ok("updateArticleImage", a, "image/png", image());
        String e = entry(a, list("Mon"));
        for (String m : List.of("delArticlesBarcode", "delArticlesComment", "delArticlesPhoto", "delArticlesPrice",
                "delArticlesQty")) {
            assertEquals("Cleaned", ok(m));
        }
        // After all five resets the article's barcode, note and image are empty and price is 0.
        assertEquals(Arrays.asList("", "", "", 0.0), vals(get(a), "barcode", "note", "image", "price"));
        // delArticlesQty zeroes the entry's qty, not a field of the article.
        assertEquals(List.of(0.0), vals(ok("getArticleByListId", e), "qty"));
        // Clearing first leaves only the events fired by delArticles: one replicatorUpdate with an
        // empty payload.
        events.clear();
        assertEquals("Cleaned", ok("delArticles"));
        assertEquals(List.of("replicatorUpdate"), events);
        assertEquals(Map.of(), eventData.get(0));
        assertEquals(0, count("article") + count("listarticle"));
    }

    @Test
    public void joinedReadsLeaveOutArticlesWhoseCategoryIsMissing() {
        String kept = art("milk", cat("Dairy"));
        // This article names a category that doesn't exist, and the next article has none at all.
        String lost = art("milk", "gone");
        article(Map.of("name", "milk"));
        assertEquals(List.of(kept), col(ok("getArticles"), "articleId"));
        assertEquals(List.of(kept), col(ok("getArticlesOrderedByCat"), "articleId"));
        assertEquals(List.of(kept), col(ok("getArticleByName", "MILK"), "articleId"));
        assertEquals(List.of(kept), col(ok("getArticleByRegexp", "milk"), "articleId"));
        // Plain reads still see the article: getArticleByCategory matches the stored id as it is.
        assertEquals(List.of(lost), ok("getArticleByCategory", "gone"));
        assertEquals("milk", get(lost).get("name"));
        // An unknown id answers an empty list, not an error.
        assertEquals(List.of(), ok("getArticleById", "gone"));
        assertEquals(List.of(), ok("getArticleByListId", "gone"));
    }

    @Test
    public void givenFieldsAreKeptAndUpdateLeavesCategoryImageOrder() throws Exception {
        String id = article(Map.of("name", "a", "category", "c", "note", "n", "barcode", "b", "unit", "u", "taxe", "t",
                "price", 1.5));
        assertEquals(Arrays.asList("n", "b", "u", "t", 1.5), vals(get(id), "note", "barcode", "unit", "taxe", "price"));
        ok("updateArticleOrder", id, 4);
        ok("updateArticleImage", id, "t", image());
        // The update leaves out price, so price returns to 0, while order, image and category are
        // kept.
        ok("updateArticle", id, Map.of("name", "a", "note", "m", "barcode", "c", "unit", "v", "taxe", "x"));
        assertEquals(Arrays.asList("m", "c", "v", "x", 0.0, 4.0, "c", "AQID\n"),
                vals(get(id), "note", "barcode", "unit", "taxe", "price", "order", "category", "image"));
    }

    @Test
    public void editsOfMissingArticlesOrUnreadableImagesAnswerErrors() throws Exception {
        assertEquals("Not found", err("updateArticle", "nope", Map.of("name", "a")));
        assertEquals("Not found", err("updateArticleBarcode", "nope", "1"));
        assertEquals("Not found", err("updateArticleImage", "nope", "t", ""));
        assertEquals("Not found", err("updateArticleOrder", "nope", 1));
        assertEquals("Not found", err("deleteArticleById", "nope"));
        // Unlike the single edits, changeArticlesCategory answers Modified even when no id exists.
        assertEquals("Modified", ok("changeArticlesCategory", List.of("nope"), "c"));
        String a = art("apple", "c");
        ok("updateArticleImage", a, "t", image());
        // A file that can't be read answers false and leaves the earlier image in place.
        assertEquals(false, err("updateArticleImage", a, "t", new File(tmp.getRoot(), "none").toURI().toString()));
        assertEquals("AQID\n", get(a).get("image"));
        // An empty URI clears the image and counts as success.
        assertEquals(true, ok("updateArticleImage", a, "t", ""));
        assertEquals("", get(a).get("image"));
    }

    @Test
    public void bulkResetsLeaveAloneWhatTheyDoNotClear() throws Exception {
        String c = cat("Fruit");
        String l = list("Mon");
        String a = article(Map.of("name", "apple", "category", c, "note", "n", "barcode", "1", "price", 3.0));
        ok("updateArticleImage", a, "t", image());
        String e = entry(a, l);
        ok("delArticlesQty");
        // delArticlesQty zeroes qty but keeps the entry's article, list and bought flag.
        assertEquals(Arrays.asList(0.0, a, l, false), vals(ok("getArticleByListId", e), "qty", "article", "list", "boughted"));
        // The history record keeps the qty 2 of the add.
        assertEquals(List.of(2.0), vals(((List<Map<?, ?>>) ok("getHistories", 5)).get(0), "qty"));
        assertEquals(3.0, get(a).get("price"));
        ok("delArticlesPrice");
        assertEquals(Arrays.asList("1", "n", "AQID\n"), vals(get(a), "barcode", "note", "image"));
        ok("delArticlesBarcode");
        assertEquals(Arrays.asList("n", "AQID\n"), vals(get(a), "note", "image"));
        ok("delArticlesComment");
        assertEquals("AQID\n", get(a).get("image"));
        ok("delArticlesPhoto");
        assertEquals(Arrays.asList("apple", c), vals(get(a), "name", "category"));
        ok("delArticles");
        // delArticles removes articles only: the category, list and history record stay.
        assertEquals(List.of(1, 1, 1, 0), List.of(count("categories"), count("list"), count("history"), count("article")));
    }
}
