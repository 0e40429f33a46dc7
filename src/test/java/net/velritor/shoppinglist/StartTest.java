/*
 * Checks that the package hands over a module named RNShoppingList, and that a unit saved with
 * insertUnit comes back from getUnits under the returned id and name.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class StartTest extends ModuleCase {

    @Test
    public void packageHandsOverTheModuleOverTheDatabase() {
        assertEquals("RNShoppingList", module.getName());
        String id = ok("insertUnit", "kg", true);
        List<Map<String, Object>> units = ok("getUnits");
        assertEquals(1, units.size());
        assertEquals(id, units.get(0).get("id"));
        assertEquals("kg", units.get(0).get("name"));
    }
}
