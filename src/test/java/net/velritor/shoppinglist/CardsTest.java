/*
 * Checks the card methods: createCard fills barcode and color defaults and a date, getCards lists
 * only cards, newest first, updateCard changes name and color, and deleteCardById answers the id
 * or an error.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CardsTest extends ModuleCase {

    @Test
    public void cardsKeepDefaultsAndListNewestFirst() throws Exception {
        Map<String, Object> a = ok("createCard", Map.of("name", "Shop"));
        assertEquals("EAN_13", a.get("barcodeType"));
        assertEquals("", a.get("barcodeValue"));
        assertEquals("#F90", a.get("color"));
        assertNotNull(a.get("date"));
        // The pause keeps the two creation dates apart, so the newest-first order checked below is
        // decided.
        Thread.sleep(3);
        Map<String, Object> b = ok("createCard", Map.of("name", "Gas", "barcodeType", "QR_CODE",
                "barcodeValue", "42", "color", "#000"));
        String id = (String) a.get("_id");
        List<Map<String, Object>> cards = ok("getCards");
        assertEquals(List.of(b.get("_id"), id), List.of(cards.get(0).get("id"), cards.get(1).get("id")));
        assertEquals("42", cards.get(0).get("barcodeValue"));
        assertEquals("modified", ok("updateCard", id, "Mall", "#111"));
        Map<String, Object> c = ok("getCard", id);
        // barcodeType keeps its EAN_13 default, since updateCard takes only a name and a color.
        assertEquals(List.of("Mall", "#111", "EAN_13"), List.of(c.get("name"), c.get("color"), c.get("barcodeType")));
        assertEquals(id, ok("deleteCardById", id));
        assertEquals(List.of(), ok("getCard", id));
        assertEquals(1, ((List<?>) ok("getCards")).size());
    }

    @Test
    public void missingCardsAndOtherTypesStayApart() {
        assertEquals("Card not found", err("deleteCardById", "nope"));
        ok("createCategory", "Shop", "#F90", "");
        // A category document is not a card, so getCards stays empty.
        assertEquals(List.of(), ok("getCards"));
    }
}
