/*
 * Checks list documents: creation defaults, updates that merge the given fields, getLists ordered
 * by each list's order and carrying its articles, lookups by id, sort settings, duplication and
 * deletion. art gives each article a new category so joins find one, and byName indexes the
 * getLists rows by list name for the duplication checks.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ListsTest extends ModuleCase {

    private String art(String name) {
        String cat = ok("createCategory", "c", "#fff", "");
        return article(Map.of("name", name, "category", cat));
    }

    private Map<String, Map<String, Object>> byName() {
        Map<String, Map<String, Object>> lists = new HashMap<>();
        for (Map<String, Object> l : this.<List<Map<String, Object>>>ok("getLists")) {
            lists.put((String) l.get("name"), l);
        }
        return lists;
    }

    @Test
    public void listsAreCreatedReadAndUpdated() {
        Map<String, Object> l = ok("createList", Map.of("name", "sat"));
        // Defaults: order, sortType and sortOrder are all 0.
        assertEquals(List.of("sat", 0, 0, 0), List.of(l.get("name"), l.get("order"), l.get("sortType"), l.get("sortOrder")));
        String sat = (String) l.get("id"), sun = list("sun"), a = art("milk");
        ok("addArticleToList", Map.of("articleId", a, "listId", sat, "boughted", true));
        // updateList merges: the name and the untouched sortOrder 0 are kept.
        Map<String, Object> u = ok("updateList", sat, Map.of("order", 2, "sortType", 3));
        assertEquals(List.of(sat, "sat", 2, 3, 0), List.of(u.get("id"), u.get("name"), u.get("order"), u.get("sortType"), u.get("sortOrder")));
        ok("updateList", sun, Map.of("order", 1));
        List<Map<String, Object>> lists = ok("getLists");
        // sun, with order 1, comes before sat, with order 2, though sat was created first.
        assertEquals(List.of(sun, sat), List.of(lists.get(0).get("id"), lists.get(1).get("id")));
        assertEquals(List.of(), lists.get(0).get("articles"));
        Map<String, Object> e = ((List<Map<String, Object>>) lists.get(1).get("articles")).get(0);
        // Each article row gives the article id as id, its name and the entry's bought flag.
        assertEquals(List.of(a, "milk", true), List.of(e.get("id"), e.get("name"), e.get("boughted")));
        assertEquals(2, this.<List<?>>ok("getAllLists").size());
        // getAllLists rows hold only the id and the name.
        assertEquals(true, this.<List<?>>ok("getAllLists").contains(Map.of("id", sat, "name", "sat")));
        Map<String, Object> g = ok("getListById", sat);
        assertEquals(List.of(sat, "sat", 2), List.of(g.get("id"), g.get("name"), g.get("order")));
        Map<String, Object> s = ok("getListSortConfig", sat);
        assertEquals(List.of(3, 0), List.of(s.get("sortType"), s.get("sortOrder")));
    }

    @Test
    public void duplicateCopiesEntriesUnboughtAndSortSettings() {
        String src = list("src"), a = art("a"), b = art("b");
        ok("addArticleToList", Map.of("articleId", a, "listId", src, "qty", 2, "order", 4));
        ok("addArticleToList", Map.of("articleId", b, "listId", src, "boughted", true));
        ok("updateList", src, Map.of("sortType", 2, "sortOrder", 1, "sortData", "o1", "order", 3));
        // all copies every entry of src; some, with onlynonboughted, copies only the unbought a.
        assertEquals("ok", ok("duplicateList", src, Map.of("name", "all", "onlynonboughted", false)));
        ok("duplicateList", src, Map.of("name", "some", "onlynonboughted", true));
        Map<String, Map<String, Object>> lists = byName();
        for (Map<String, Object> e : (List<Map<String, Object>>) lists.get("all").get("articles")) {
            // Copied entries all start unbought, including b.
            assertEquals(false, e.get("boughted"));
        }
        assertEquals(2, ((List<?>) lists.get("all").get("articles")).size());
        List<Map<String, Object>> some = (List<Map<String, Object>>) lists.get("some").get("articles");
        assertEquals(List.of(a), List.of(some.get(0).get("id")));
        assertEquals(1, some.size());
        String id = (String) lists.get("some").get("id");
        // The copy keeps the source's sortType, sortOrder and sortData, and its order 3.
        assertEquals(Map.of("sortType", 2, "sortOrder", 1, "sortData", "o1"), ok("getListSortConfig", id));
        assertEquals(3, lists.get("some").get("order"));
        Map<String, Object> row = ((List<Map<String, Object>>) this.<Map<String, Object>>ok("getListArticles", id).get("list")).get(0);
        // The copied entry keeps qty 2.0 and order 4.
        assertEquals(List.of(2.0, 4), List.of(row.get("qty"), row.get("order")));
    }

    @Test
    public void deleteListRemovesItsEntriesThenIt() {
        String l = list("l"), k = list("k"), a = art("a"), b = art("b");
        ok("addArticleToList", Map.of("articleId", a, "listId", l));
        ok("addArticleToList", Map.of("articleId", a, "listId", k));
        ok("addArticleToList", Map.of("articleId", b, "listId", k));
        // deleteList removes l's entry as well; k's two entries remain.
        assertEquals("Deleted", ok("deleteList", l));
        assertEquals(List.of(), ok("getListById", l));
        assertEquals(2, this.<List<?>>ok("getAllListArticle").size());
        ok("deleteArticleById", b);
        List<Map<String, Object>> lists = ok("getLists");
        // Only k is left, and its entry of the deleted article b is no longer listed, leaving one
        // of two.
        assertEquals(List.of(k), List.of(lists.get(0).get("id")));
        assertEquals(1, ((List<?>) lists.get(0).get("articles")).size());
    }

    @Test
    public void missingNameAndUnknownListsAreRefused() {
        assertEquals("Name must be specified", err("createList", Map.of("order", 1)));
        // The refused create saved nothing.
        assertEquals(List.of(), ok("getAllLists"));
        assertEquals("Not found", err("updateList", "x", Map.of("name", "y")));
        assertEquals("Not found", err("getListSortConfig", "x"));
        assertEquals("Not found", err("duplicateList", "x", Map.of("name", "y")));
        // An unknown id answers an empty list here, while updateList, getListSortConfig and
        // duplicateList answer Not found.
        assertEquals(List.of(), ok("getListById", "x"));
    }
}
