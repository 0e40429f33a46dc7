/*
 * Checks categories and categories orders. Categories are read back sorted by name regardless of
 * case, numbered in creation order with the default category parked apart, and found by id, by
 * name or by the special id -1. A categories order is a named list of category ids that can be
 * renamed, copied with a suffix and deleted, and its lookups never match categories. col answers
 * one field of each row a module method returns.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.*;

import com.couchbase.lite.MutableDocument;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CategoriesTest extends ModuleCase {

    private List<Object> col(String key, String method, Object... args) {
        List<Map<String, Object>> rows = ok(method, args);
        return rows.stream().map(r -> r.get(key)).toList();
    }

    @Test
    public void categoriesAreSortedFoundUpdatedAndDeleted() {
        ok("createCategory", "cherry", "#C00", "");
        String id = ok("createCategory", "Banana", "#FF0", "b.png");
        ok("createCategory", "apple", "#0A0", "");
        // Created as cherry, Banana, apple but read as apple, Banana, cherry: the sort ignores
        // case, which a plain string sort would not.
        assertEquals(List.of("apple", "Banana", "cherry"), col("name", "getCategories"));
        // A list and an article named Banana exist too, so the name lookup is seen to answer only
        // the category.
        list("Banana");
        article(Map.of("name", "Banana", "category", id));
        assertEquals(List.of(id), col("id", "getCategoryByName", "Banana"));
        Map<String, Object> c = ok("getCategoryById", id);
        // Order 2, because Banana was the second category created, after cherry.
        assertEquals(List.of("Banana", "#FF0", "b.png", 2), List.of(c.get("name"), c.get("color"), c.get("image"), c.get("order")));
        // updateCategory merges the given fields and answers the document: color changes, name
        // stays.
        c = ok("updateCategory", id, Map.of("color", "#000"));
        assertEquals(List.of("Banana", "#000"), List.of(c.get("name"), c.get("color")));
        assertEquals("Deleted", ok("deleteCategory", id));
        assertEquals(List.of(), ok("getCategoryById", id));
        assertEquals(List.of("apple", "cherry"), col("name", "getCategories"));
    }

    @Test
    public void createCategoryOrdersVisibleOnesAndParksTheDefault() {
        String def = ok("createCategory", "__DefaultCategory", "#888", "");
        String a = ok("createCategory", "a", "#1", "");
        String b = ok("createCategory", "b", "#2", "");
        Map<String, Object> d = ok("getCategoryById", def);
        // The default category is parked at order 9999999 and hidden, and takes no number: a and b
        // still get 1 and 2.
        assertEquals(List.of(9999999, false), List.of(d.get("order"), d.get("isVisible")));
        assertEquals(1, ((Map<?, ?>) ok("getCategoryById", a)).get("order"));
        assertEquals(2, ((Map<?, ?>) ok("getCategoryById", b)).get("order"));
        assertEquals(true, ((Map<?, ?>) ok("getCategoryById", b)).get("isVisible"));
        // Id -1 finds the stored default with its real id but answers color #888888, not the
        // stored #888.
        assertEquals(Map.of("id", def, "name", "__DefaultCategory", "color", "#888888"), ok("getCategoryById", "-1"));
        assertEquals(List.of("__DefaultCategory", "a", "b"), col("name", "getCategories"));
    }

    @Test
    public void initCategoryDocumentMakesOneOnlyWhenNoneExists() {
        // wrapper.invoke reaches initCategoryDocument, which makes a category and returns it when
        // none is stored.
        MutableDocument made = (MutableDocument) wrapper.invoke("initCategoryDocument");
        assertEquals("categories", made.getString("type"));
        assertEquals(List.of(made.getId()), col("id", "getCategories"));
        // A second call finds that category instead of making another.
        assertEquals(made.getId(), ((MutableDocument) wrapper.invoke("initCategoryDocument")).getId());
        ok("purgeAll");
        String id = ok("createCategory", "x", "#1", "");
        MutableDocument found = (MutableDocument) wrapper.invoke("initCategoryDocument");
        // After purgeAll it returns the existing category x rather than making one.
        assertEquals(List.of(id, "x"), List.of(found.getId(), found.getString("name")));
    }

    @Test
    public void missingCategoriesAnswerErrorOrEmpty() {
        assertEquals("Category not found", err("deleteCategory", "nope"));
        assertEquals("Not found", err("updateCategory", "nope", Map.of("name", "x")));
        assertEquals(List.of(), ok("getCategoryByName", "nope"));
        // With no default stored, -1 answers the same fields with id -1 itself.
        assertEquals(Map.of("id", "-1", "name", "__DefaultCategory", "color", "#888888"), ok("getCategoryById", "-1"));
    }

    @Test
    public void categoriesOrdersAreSavedRenamedCopiedAndDeleted() {
        String c1 = ok("createCategory", "a", "#1", ""), c2 = ok("createCategory", "b", "#2", "");
        String id = ok("insertCategoriesOrder", "Weekly", List.of(c2, c1));
        assertEquals(List.of(Map.of("id", id, "name", "Weekly")), ok("getNameOfCategoriesOrder"));
        // The ids keep the given order c2, c1, not creation order.
        assertEquals(List.of(List.of(c2, c1)), col("order", "getCategoriesOrderByName", "Weekly"));
        Map<String, Object> u = ok("updateCategoriesOrder", id, "Daily", List.of(c1));
        assertEquals(List.of("Daily", List.of(c1)), List.of(u.get("name"), u.get("order")));
        assertEquals(List.of(Map.of("id", id, "name", "Daily", "order", List.of(c1))), ok("getCategoriesOrderById", id));
        assertEquals("Duplicated", ok("duplicateCategoriesOrder", id));
        List<Map<String, Object>> all = ok("getCategoriesOrder");
        assertEquals(2, all.size());
        // The copy is whichever row is not the original, as the listing order isn't asserted.
        Map<String, Object> copy = all.get(all.get(0).get("id").equals(id) ? 1 : 0);
        // The copy keeps the order and gets ' +' after the name.
        assertEquals(List.of("Daily +", List.of(c1)), List.of(copy.get("name"), copy.get("order")));
        assertEquals("Deleted", ok("deleteCategoriesOrder", id));
        assertEquals(List.of(copy.get("id")), col("id", "getCategoriesOrder"));
    }

    @Test
    public void categoriesOrderLookupsKeepToTheirTypeAndMissingIdsFail() {
        String cat = ok("createCategory", "Weekly", "#1", "");
        ok("insertCategoriesOrder", "Other", List.of(cat));
        // A category's id and name don't match categories order lookups, which answer empty lists.
        assertEquals(List.of(), ok("getCategoriesOrderById", cat));
        assertEquals(List.of(), ok("getCategoriesOrderByName", "Weekly"));
        assertEquals(List.of("Other"), col("name", "getNameOfCategoriesOrder"));
        assertEquals("Not found", err("updateCategoriesOrder", "nope", "x", List.of()));
        assertEquals("Categories Order not found", err("deleteCategoriesOrder", "nope"));
    }
}
