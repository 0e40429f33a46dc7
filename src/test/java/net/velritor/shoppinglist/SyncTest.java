/*
 * Tests the replicator methods against a loopback ServerSocket that nothing ever accepts from: the
 * URI points at it, so a connection can reach the port while it is open and is refused once it is
 * closed. The tests check the channel stamped on stored documents under table.channels, the
 * replicatorUpdate and replicatorStopped events, the reported status, and that every document type
 * gets purged. Raw documents are read back through getdb.
 */
package net.velritor.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

public class SyncTest extends ModuleCase {

    /**
     * Every type that makeOneOfEachType creates exactly one of; "__refresh" comes from wakeup.
     */
    private static final String[] TYPES = { "article", "list", "listarticle", "history", "categories",
            "categoriesorder", "unit", "reduction", "taxe", "card", "__refresh" };

    private ServerSocket server;

    /**
     * server stays null in tests that never call pointAtServer.
     */
    @After
    public void closeServer() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void pointAtServer(boolean open) throws IOException {
        // Port 0 picks a free port and the socket listens on loopback only; with open false it is
        // closed after the URI is set, so connecting there is refused.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ok("setReplicatorUri", "ws://127.0.0.1:" + server.getLocalPort() + "/shoppinglist");
        if (!open) {
            server.close();
        }
    }

    /**
     * getdb answers one map per document, with its fields nested under "table".
     */
    private List<Map<String, Map<String, Object>>> docs(String type) {
        return ok("getdb", type);
    }

    /**
     * Fails unless the newest event has this name; throws IndexOutOfBoundsException when no event
     * has been sent.
     */
    private Map<String, Object> lastEvent(String name) {
        assertEquals(name, events.get(events.size() - 1));
        return eventData.get(eventData.size() - 1);
    }

    @Test
    public void syncStartStampsDocumentsAndReportsIdle() throws IOException {
        list("Saturday");
        ok("createCategory", "Fruit", "#0A0", "");
        pointAtServer(true);
        assertEquals("", ok("setCookies", "session-cookie"));
        assertEquals("home", ok("connectReplicator", "home", false, false));
        // Connecting stamps documents that already existed with the channel.
        assertEquals("home", docs("list").get(0).get("table").get("channels"));
        // countProgress is taken from the event itself, so any value passes; Total is the string
        // "2", matching the list and category made before connecting.
        assertEquals(Map.of("status", "IDLE", "countProgress", lastEvent("replicatorUpdate").get("countProgress"),
                "Total", "2"), lastEvent("replicatorUpdate"));
        assertEquals("IDLE", ok("getReplicatorStatus"));
        assertEquals("Refresh", ok("wakeup"));
        assertEquals(1, docs("__refresh").size());
        ok("listUpdated");
        assertEquals(Map.of(), lastEvent("replicatorUpdate"));
        ok("setChannels", "work");
        list("Monday");
        // get(1) relies on getdb listing the lists in creation order, so Monday comes after
        // Saturday.
        assertEquals("work", docs("list").get(1).get("table").get("channels"));
    }

    @Test
    public void refusedConnectionSendsReplicatorStopped() throws IOException {
        pointAtServer(false);
        ok("connectReplicator", "home", false, false);
        assertTrue(events.contains("replicatorStopped"));
        assertEquals("OFFLINE", ok("getReplicatorStatus"));
    }

    @Test
    public void syncStopAndDisconnect() throws IOException {
        // Before any connect the answer and status are lowercase "stopped"; once connected and
        // stopped, the status is the level name "STOPPED".
        assertEquals("stopped", ok("stopReplicator"));
        assertEquals("stopped", ok("getReplicatorStatus"));
        pointAtServer(true);
        ok("connectReplicator", "home", false, false);
        assertEquals("stop", ok("stopReplicator"));
        assertEquals("STOPPED", ok("getReplicatorStatus"));
        list("Saturday");
        // Changing the channel of a stopped replicator is expected to remove the existing list.
        assertEquals("work", ok("changeReplicatorChannel", "work"));
        assertEquals(0, docs("list").size());
        makeOneOfEachType();
        assertEquals("", ok("disconnectReplicator"));
        assertNoDocuments();
        assertEquals(Map.of(), lastEvent("replicatorUpdate"));
        assertEquals("stopped", ok("getReplicatorStatus"));
        // An empty channel from JS stamps nothing.
        ok("changeReplicatorChannel", new String(""));
        list("Sunday");
        assertFalse(docs("list").get(0).get("table").containsKey("channels"));
    }

    @Test
    public void clearReplicatorPurgesEveryTypeWithoutStopping() throws IOException {
        pointAtServer(true);
        ok("connectReplicator", "home", false, false);
        makeOneOfEachType();
        assertEquals("", ok("clearReplicator"));
        assertNoDocuments();
        assertEquals(Map.of(), lastEvent("replicatorUpdate"));
    }

    @Test
    public void connectReplicatorBranches() throws IOException {
        pointAtServer(true);
        list("Saturday");
        // A new channel with reset and no replicator purges local data.
        ok("connectReplicator", "a", true, false);
        assertEquals(0, docs("list").size());
        ok("clearReplicator");
        // Without reset the data stays and takes the channel.
        list("Sunday");
        ok("connectReplicator", "b", false, false);
        assertEquals("b", docs("list").get(0).get("table").get("channels"));
        // Total is "1" here, counting the one Sunday list.
        Map<String, Object> firstIdle = lastEvent("replicatorUpdate");
        assertEquals("1", firstIdle.get("Total"));
        // The same channel again, as a new string from JS, keeps data and replicator.
        int eventCount = events.size();
        ok("connectReplicator", new String("b"), false, false);
        assertEquals(1, docs("list").size());
        // No new event means the replicator was neither stopped nor restarted.
        assertEquals(eventCount, events.size());
        // A new channel while running stops, purges and starts again; countProgress is the last total.
        ok("connectReplicator", "c", false, true);
        assertEquals(0, docs("list").size());
        // countProgress "1" is the Total from the earlier idle event; Total "0" follows the purge.
        assertEquals(Map.of("status", "IDLE", "countProgress", "1", "Total", "0"), lastEvent("replicatorUpdate"));
        assertEquals("IDLE", ok("getReplicatorStatus"));
        // An empty channel from JS is refused.
        ok("setChannels", new String(""));
        list("Monday");
        // The refused empty channel leaves "c" in force for new documents.
        assertEquals("c", docs("list").get(0).get("table").get("channels"));
    }

    /**
     * Ends by asserting exactly one document of each type, history included, though no call here
     * names history.
     */
    private void makeOneOfEachType() {
        String category = ok("createCategory", "Fruit", "#0A0", "");
        String article = article(Map.of("name", "Apple", "category", category));
        ok("addArticleToList", Map.of("articleId", article, "listId", list("Saturday")));
        ok("insertCategoriesOrder", "Weekly", List.of(category));
        ok("insertUnit", "kg", true);
        ok("insertReduction", "sale", List.of(10));
        ok("insertTaxe", "VAT", "5.5");
        ok("createCard", Map.of("name", "Store"));
        ok("wakeup");
        for (String type : TYPES) {
            // type is the assertion message, so a failure names the type whose count is wrong.
            assertEquals(type, 1, docs(type).size());
        }
    }

    private void assertNoDocuments() {
        for (String type : TYPES) {
            assertEquals(type, 0, docs(type).size());
        }
    }
}
