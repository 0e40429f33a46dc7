/*
 * Checks how articles go into lists and how entries are read back. getListArticles joins each
 * entry with its article, category, unit, reduction and tax. It adds a joined field only when the
 * referenced id names a document of the right type, and it drops entries whose article's category
 * is missing. The last test runs the four sort types both ways on data whose expected order is
 * worked out below.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ListContentTest extends ModuleCase {

    private List<Map<String, Object>> rows(String l) {
        return (List<Map<String, Object>>) this.<Map<String, Object>>ok("getListArticles", l).get("list");
    }

    @Test
    public void articlesAreAddedOnceAndReadBack() {
        String c = ok("createCategory", "fruit", "#f00", ""), l = list("l");
        String a = article(Map.of("name", "pear", "category", c)), b = article(Map.of("name", "fig", "category", c));
        Map<String, Object> e = ok("addArticleToList", Map.of("articleId", a, "listId", l));
        // Entry defaults: qty 0.0, reduction '0', not bought, order 0.
        assertEquals(List.of(a, l, 0.0, "0", false, 0), List.of(e.get("article"), e.get("list"), e.get("qty"), e.get("reduction"), e.get("boughted"), e.get("order")));
        // Adding the same pair again is refused even with another qty, and writes no second
        // history record.
        assertEquals("Is already added", err("addArticleToList", Map.of("articleId", a, "listId", l, "qty", 3)));
        assertEquals(1, this.<List<?>>ok("getHistories", 10).size());
        // fig goes into another list k, so per-list reads must leave it out while the all-lists
        // reads include it.
        ok("addArticleToList", Map.of("articleId", b, "listId", list("k")));
        String id = ok("articleIsInList", a, l);
        assertEquals(false, ok("articleIsInList", b, l));
        assertEquals(List.of(a), ok("getArticlesInList", l));
        Map<String, Object> r = ok("getListArticles", l);
        assertEquals("l", r.get("name"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) r.get("list");
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        // _id is the entry's id and articleId the article's; the category name and color come from
        // the join.
        assertEquals(List.of(id, a, "pear", "fruit", "#f00", ""), List.of(row.get("_id"), row.get("articleId"), row.get("name"), row.get("catname"), row.get("catcolor"), row.get("image")));
        assertEquals(List.of("pear"), ok("getListArticlesName", l));
        List<Map<String, Object>> byIds = ok("getArticlesInListByArticleIds", l, List.of(a));
        assertEquals(List.of(Map.of("id", id, "name", "pear", "order", 0, "qty", 0.0, "unit", "0", "listname", "l", "note", "")), byIds);
        assertEquals(2, this.<List<?>>ok("getAllListArticle").size());
        List<Map<String, Object>> all = ok("getListsArticles");
        assertEquals(2, all.size());
        assertEquals(true, all.contains(Map.of("articleInListId", id, "listname", "l", "listid", l, "articlename", "pear")));
    }

    @Test
    public void missingIdsAndUnknownListAreRefused() {
        assertEquals("Article id not defined", err("addArticleToList", Map.of("listId", "l")));
        assertEquals("List id not defined", err("addArticleToList", Map.of("articleId", "a")));
        assertEquals("Error : list not found", err("getListArticles", "x"));
    }

    @Test
    public void listArticlesJoinOnlyWhatExists() throws Exception {
        String c = ok("createCategory", "c", "", ""), l = list("l");
        String u = ok("insertUnit", "kg", true), r = ok("insertReduction", "r", List.of(10, 20)), t = ok("insertTaxe", "vat", "5.5");
        String a = article(Map.of("name", "a", "category", c, "unit", u, "taxe", t));
        // b swaps the unit and tax ids, and its entry gets the unit id as reduction, so every join
        // finds a document of the wrong type.
        String b = article(Map.of("name", "b", "category", c, "unit", t, "taxe", u));
        ok("addArticleToList", Map.of("articleId", a, "listId", l, "reduction", r));
        ok("addArticleToList", Map.of("articleId", b, "listId", l, "reduction", u));
        // x's category doesn't exist, so its entry drops out and only two rows remain.
        ok("addArticleToList", Map.of("articleId", article(Map.of("name", "x", "category", "gone")), "listId", l));
        File f = File.createTempFile("img", ".png");
        Files.write(f.toPath(), "abc".getBytes());
        ok("updateArticleImage", a, "image/png", f.toURI().toURL().toString());
        List<Map<String, Object>> rows = rows(l);
        assertEquals(2, rows.size());
        Map<String, Object> ra = rows.get(0), rb = rows.get(1);
        // The tax rate '5.5' comes back as the number 5.5, and the image as the file's bytes in
        // text form.
        assertEquals(List.of("a", "kg", true, List.of(10, 20), 5.5, "YWJj\n"), List.of(ra.get("name"), ra.get("unitname"), ra.get("multiply"), ra.get("reduction"), ra.get("rate"), ra.get("image")));
        assertEquals("b", rb.get("name"));
        for (String key : List.of("unitname", "multiply", "reduction", "rate")) {
            // With the wrong types, b's row carries no joined unit, reduction or tax keys at all.
            assertFalse(key, rb.containsKey(key));
        }
    }

    @Test
    public void fourSortsGoBothWaysWithSortCategories() throws Exception {
        String[] c = new String[4];
        for (int i = 0; i < 4; i++) {
            c[i] = ok("createCategory", "c" + i, "", "");
        }
        String l = list("l"), o = ok("insertCategoriesOrder", "o", List.of(c[2], c[0]));
        String[] names = {"d", "a", "c", "b"};
        // Article i is names[i] in category c[cats[i]] with entry order orders[i]: d in c1 at 3, a
        // in c3 at 2, c in c0 at 0, b in c2 at 1.
        int[] cats = {1, 3, 0, 2}, orders = {3, 2, 0, 1};
        for (int i = 0; i < 4; i++) {
            // The pause keeps creation times apart, so sort type 0 is decided.
            Thread.sleep(3);
            String a = article(Map.of("name", names[i], "category", c[cats[i]]));
            ok("addArticleToList", Map.of("articleId", a, "listId", l, "order", orders[i]));
        }
        // Ascending results per sortType: 0 keeps creation order dacb, 1 sorts names abcd, 2
        // follows categories c0 to c3 giving cdba, and 3 follows entry order 0 to 3 giving cbad;
        // sortOrder 1 expects the reverse.
        String[] asc = {"dacb", "abcd", "cdba", "cbad"};
        for (int t = 0; t < 4; t++) {
            for (int s = 0; s < 2; s++) {
                ok("updateList", l, Map.of("sortType", t, "sortOrder", s, "sortData", o));
                Map<String, Object> r = ok("getListArticles", l);
                StringBuilder got = new StringBuilder();
                for (Map<String, Object> row : (List<Map<String, Object>>) r.get("list")) {
                    got.append(row.get("name"));
                }
                assertEquals(t + "/" + s, s == 0 ? asc[t] : new StringBuilder(asc[t]).reverse().toString(), got.toString());
                // Only sort type 2 answers sortCategories, the ids of the categories order named
                // by sortData; the expected cdba shows the rows themselves are not arranged by it.
                assertEquals(t == 2 ? List.of(c[2], c[0]) : List.of(), r.get("sortCategories"));
            }
        }
    }
}
