/*
 * Exercises create, read, update and delete for units, reductions and taxes, plus getdb and
 * purgeAll. Lookups answer lists of rows, and one asserts there is exactly one. The tests expect
 * units to be numbered in order, reductions to be kept as whole numbers, tax rates to be parsed
 * from strings into doubles, lookups by id to stay within their own type, and missing ids to
 * answer an error.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class UnitsReductionsTaxesTest extends ModuleCase {

    private Map<String, Object> one(String method, Object... args) {
        List<Map<String, Object>> rows = ok(method, args);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void unitsAreNumberedAboveTheHighestUpdatedAndDeleted() {
        // Even with two categories stored, kg is expected at order 1, so only units count toward
        // the numbering.
        ok("createCategory", "a", "#1", "");
        ok("createCategory", "b", "#2", "");
        String kg = ok("insertUnit", "kg", true), l = ok("insertUnit", "l", false);
        // Exact map equality: a row from getUnitById has no order key.
        assertEquals(Map.of("id", l, "name", "l", "multiply", false), one("getUnitById", l));
        assertEquals(kg, one("getUnitByName", "kg").get("id"));
        Map<String, Object> u = ok("updateUnit", kg, Map.of("name", "g"));
        // An update that gives only a name keeps multiply true and order 1.
        assertEquals(List.of("g", true, 1), List.of(u.get("name"), u.get("multiply"), u.get("order")));
        assertEquals("Deleted", ok("deleteUnit", kg));
        // With kg deleted, the remaining unit l keeps order 2.
        assertEquals(2, one("getUnits").get("order"));
        ok("insertUnit", "ml", false);
        List<Map<String, Object>> units = ok("getUnits");
        // ml gets 3, one above l's 2, so the freed 1 is not reused; sorting is needed because the
        // order of getUnits' rows isn't asserted.
        assertEquals(List.of(2, 3), units.stream().map(x -> x.get("order")).sorted().toList());
    }

    @Test
    public void reductionsKeepWholeNumbers() {
        String id = ok("insertReduction", "3 for 2", List.of(3, 2));
        assertEquals(Map.of("id", id, "name", "3 for 2", "reduction", List.of(3, 2)), one("getReductionById", id));
        assertEquals(id, one("getRecutionByName", "3 for 2").get("id"));
        // 2.5 is expected back as 2, and the stored numbers compare equal to Integer values.
        Map<String, Object> r = ok("updateReduction", id, "half", List.of(2.5, 1));
        assertEquals(List.of("half", List.of(2, 1)), List.of(r.get("name"), r.get("reduction")));
        assertEquals(List.of(2, 1), one("getReductions").get("reduction"));
        assertEquals("Deleted", ok("deleteReduction", id));
        assertEquals(List.of(), ok("getReductions"));
    }

    @Test
    public void taxesParseTheirRate() {
        String id = ok("insertTaxe", "VAT", "5.5");
        // The rate string "5.5" comes back as the double 5.5.
        assertEquals(Map.of("id", id, "name", "VAT", "rate", 5.5), one("getTaxeById", id));
        assertEquals(id, one("getTaxeByName", "VAT").get("id"));
        // The new rate comes in a map under "value" and the name stays "VAT"; 20.0 is compared
        // rather than 20 because a Double never equals an Integer.
        Map<String, Object> t = ok("updateTaxe", id, Map.of("value", "20"));
        assertEquals(List.of("VAT", 20.0), List.of(t.get("name"), t.get("rate")));
        assertEquals(20.0, one("getTaxes").get("rate"));
        assertEquals("Deleted", ok("deleteTaxe", id));
        assertEquals(List.of(), ok("getTaxes"));
    }

    @Test
    public void lookupsKeepToTheirTypeAndMissingIdsFail() {
        String unit = ok("insertUnit", "x", true);
        String red = ok("insertReduction", "x", List.of(1));
        String tax = ok("insertTaxe", "x", "1");
        // An id of another type answers an empty list, not an error.
        assertEquals(List.of(), ok("getUnitById", tax));
        assertEquals(List.of(), ok("getReductionById", unit));
        assertEquals(List.of(), ok("getTaxeById", red));
        assertEquals(unit, one("getUnitByName", "x").get("id"));
        assertEquals(red, one("getRecutionByName", "x").get("id"));
        assertEquals(tax, one("getTaxeByName", "x").get("id"));
        // Three documents share the name "x", yet getUnits counts only the unit.
        assertEquals(1, ((List<?>) ok("getUnits")).size());
        for (String m : List.of("deleteUnit", "deleteReduction", "deleteTaxe")) {
            // All three deletes answer the same "Unit not found", reductions and taxes included.
            assertEquals("Unit not found", err(m, "nope"));
        }
        assertEquals("Not found", err("updateUnit", "nope", Map.of()));
        assertEquals("Not found", err("updateReduction", "nope", "x", List.of()));
        assertEquals("Not found", err("updateTaxe", "nope", Map.of()));
    }

    @Test
    public void getdbNestsEachDocumentOfATypeAndPurgeAllEmptiesAll() {
        ok("insertUnit", "kg", true);
        ok("insertTaxe", "VAT", "5.5");
        // getdb nests the stored fields, including the "type" field, under "table"; the row
        // carries no id.
        assertEquals(List.of(Map.of("table", Map.of("name", "kg", "multiply", true, "order", 1, "type", "unit"))),
                ok("getdb", "unit"));
        assertEquals("flushed", ok("purgeAll"));
        assertEquals(List.of(), ok("getdb", "unit"));
        assertEquals(List.of(), ok("getTaxes"));
    }
}
