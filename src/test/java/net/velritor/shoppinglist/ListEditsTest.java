/*
 * Checks edits of list entries: buying and unbuying, cleaning out bought entries, reordering,
 * writes that land on the entry or on its shared article, removal by entry or by article, and the
 * history the first add writes. row answers one entry's joined row from getListArticles, or null
 * when it is absent; names joins the names in row order.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ListEditsTest extends ModuleCase {

    /**
     * Each call makes a new category, so every article has one that exists and the joined reads
     * keep it.
     */
    private String art(String name) {
        String cat = ok("createCategory", "c", "", "");
        return article(Map.of("name", name, "category", cat));
    }

    /**
     * Answers the entry id, read back with articleIsInList.
     */
    private String entry(String a, String l, int qty) {
        ok("addArticleToList", Map.of("articleId", a, "listId", l, "qty", qty));
        return ok("articleIsInList", a, l);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> row(String l, String e) {
        for (Map<String, Object> r : (List<Map<String, Object>>) this.<Map<String, Object>>ok("getListArticles", l).get("list")) {
            if (e.equals(r.get("_id"))) {
                return r;
            }
        }
        return null;
    }

    private String names(List<Map<String, Object>> rows) {
        StringBuilder s = new StringBuilder();
        rows.forEach(r -> s.append(r.get("name")));
        return s.toString();
    }

    @Test
    public void entriesAreBoughtUnboughtCleanedAndReordered() {
        String l = list("l"), k = list("k"), a = art("a"), b = art("b"), c = art("c");
        String ea = entry(a, l, 0), eb = entry(b, l, 0), ec = entry(c, l, 0), ek = entry(a, k, 0);
        assertEquals("Succcess", ok("boughtArticle", ea, true));
        ok("boughtArticle", ek, true);
        assertEquals(true, row(l, ea).get("boughted"));
        // unBoughtAll clears only list l: a's entry in k stays bought.
        assertEquals("Unboughted", ok("unBoughtAll", l));
        assertEquals(List.of(false, true), List.of(row(l, ea).get("boughted"), row(k, ek).get("boughted")));
        ok("boughtArticle", eb, true);
        // cleanList drops the bought b from l and leaves list k alone.
        assertEquals("Cleaned", ok("cleanList", l));
        assertEquals(List.of(a, c), ok("getArticlesInList", l));
        assertEquals(List.of(a), ok("getArticlesInList", k));
        // reorderList sets each entry's order to its position in the given ids: ec 0, ea 1.
        assertEquals("reOrdered", ok("reorderList", List.of(ec, ea)));
        assertEquals(List.of(0, 1), List.of(row(l, ec).get("order"), row(l, ea).get("order")));
    }

    @Test
    public void editsWriteTheEntryOrItsArticle() {
        String l = list("l"), k = list("k"), a = art("a");
        String e = entry(a, l, 0), f = entry(a, k, 0);
        Map<String, Object> m = ok("updateArticleInList", e, Map.of("qty", 1.5, "unit", "u", "reduction", "r", "order", 4));
        assertEquals(List.of(1.5, "u", "r", 4), List.of(m.get("qty"), m.get("unit"), m.get("reduction"), m.get("order")));
        m = ok("updateArticleInList", e, Map.of());
        // An empty map resets the entry: qty 0.0, unit '0', reduction '-1', order 0.
        assertEquals(List.of(0.0, "0", "-1", 0), List.of(m.get("qty"), m.get("unit"), m.get("reduction"), m.get("order")));
        assertEquals(true, ok("updateArticleQtyPrice", e, Map.of("qty", 2, "price", 3.5)));
        // qty lands on entry e only while price lands on the article, so f in list k shows price
        // 3.5 with qty 0.
        assertEquals(List.of(2.0, 3.5, 0.0, 3.5), List.of(row(l, e).get("qty"), row(l, e).get("price"), row(k, f).get("qty"), row(k, f).get("price")));
        ok("updateArticleQtyPrice", e, Map.of());
        // Left-out qty and price both return to 0.
        assertEquals(List.of(0.0, 0.0), List.of(row(l, e).get("qty"), row(l, e).get("price")));
        assertEquals(true, ok("updateArticleUnit", f, "kg"));
        // updateArticleUnit, given entry f, writes the shared article, so e's row in list l shows
        // kg.
        assertEquals("kg", row(l, e).get("unit"));
        for (String method : List.of("updateArticleInList", "updateArticleQtyPrice")) {
            assertEquals("Not found", err(method, "x", Map.of()));
        }
        assertEquals("Not found", err("updateArticleUnit", "x", "kg"));
        assertEquals("Not found", err("boughtArticle", "x", true));
    }

    @Test
    public void entriesAreRemovedByIdOrByArticle() {
        String l = list("l"), k = list("k"), a = art("a"), b = art("b");
        entry(a, l, 0);
        entry(a, k, 0);
        String eb = entry(b, l, 0);
        // removeArticleFromList drops the entry but keeps article b, unlike deleteArticleFromList.
        assertEquals("deleted", ok("removeArticleFromList", List.of(eb)));
        assertEquals(List.of(a), ok("getArticlesInList", l));
        assertEquals("b", this.<Map<String, Object>>ok("getArticleById", b).get("name"));
        // Removing by article id drops a's entries in both lists.
        assertEquals("Removed", ok("removeArticleFromListByArticleId", a));
        assertEquals(List.of(), ok("getAllListArticle"));
    }

    @Test
    public void historyIsWrittenReadAndDeleted() {
        String l = list("l"), a = art("a");
        entry(a, l, 2);
        List<Map<String, Object>> h = ok("getHistories", 10);
        // The record names the article both as article and as articleId, with its name and the qty
        // of the add.
        assertEquals(List.of(a, a, "a", 2.0), List.of(h.get(0).get("article"), h.get(0).get("articleId"), h.get(0).get("name"), h.get(0).get("qty")));
        assertEquals("Deleted", ok("deleteHistory", h.get(0).get("id")));
        assertEquals(List.of(), ok("getHistories", 10));
        assertEquals("History not found", err("deleteHistory", "x"));
        // A new record exists again, so deleteAllHistory has something to clear.
        entry(art("b"), l, 0);
        assertEquals("clean", ok("deleteAllHistory"));
        assertEquals(List.of(), ok("getHistories", 10));
    }

    @Test
    public void historyKeepsFirstQtyAndComesNewestFirstUpToLimit() throws Exception {
        String l = list("l"), a = art("a"), b = art("b"), c = art("c");
        for (String x : List.of(a, b, c)) {
            Thread.sleep(3);
            entry(x, l, x == a ? 2 : 0);
        }
        // Limit 2 keeps the two newest: c, then b.
        assertEquals("cb", names(ok("getHistories", 2)));
        Thread.sleep(3);
        entry(a, list("k"), 5);
        List<Map<String, Object>> h = ok("getHistories", 10);
        // Adding a again, in list k with qty 5, adds no record, moves a to the front and keeps its
        // first qty 2.
        assertEquals("acb", names(h));
        assertEquals(2.0, h.get(0).get("qty"));
        ok("deleteArticleById", b);
        // Once article b is deleted, its record no longer appears in the history.
        assertEquals("ac", names(ok("getHistories", 10)));
    }
}
