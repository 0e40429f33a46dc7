/*
 * Base for the module tests: before each test it builds a Robolectric ReactApplicationContext
 * whose device event emitter is a recording lambda, wraps the package's first native module in a
 * JavaModuleWrapper so methods are invoked by name, and purges. Tests call through call, ok or
 * err, which append an error and a success callback after the JS arguments and turn the answers
 * into values or failed assertions. Answers and event payloads go through plain, so tests compare
 * ordinary HashMaps, ArrayLists and arrays.
 */
package net.velritor.shoppinglist;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the tests: the module that RNShoppingListPackage creates, called by name as
 * JS calls it, with the events it sends recorded. Each test starts from an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleCase {

    /**
     * Parallel to eventData: entry i of both lists is the i-th event, kept in step because the
     * emitter lambda appends to both together.
     */
    protected final List<String> events = new ArrayList<>();
    protected final List<Map<String, Object>> eventData = new ArrayList<>();
    protected NativeModule module;
    protected JavaModuleWrapper wrapper;

    @Before
    @SuppressWarnings("unchecked")
    public void startModule() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // A null payload is recorded as null; a payload that is neither null nor a map makes the
        // unchecked cast throw inside the emit.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            events.add(name);
            eventData.add((Map<String, Object>) plain(data));
        });
        module = new RNShoppingListPackage().createNativeModules(context).get(0);
        wrapper = new JavaModuleWrapper(module);
        // Must come after wrapper is set, since ok invokes through it; an error answer here fails
        // every test at setup.
        ok("purgeAll");
    }

    /** Both callbacks' arguments, as JS would get them: [error, success], null where not called. */
    protected Object[][] call(String method, Object... args) {
        // Slot 0 holds the error callback's arguments and slot 1 the success callback's; a slot
        // stays null if that callback never fires, and a second call of the same callback
        // overwrites it.
        Object[][] answers = new Object[2][];
        // copyOf pads with two nulls that the callbacks then fill, so call("getUnitById", id)
        // passes [id, errorCallback, successCallback], the error callback coming first.
        Object[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = (Callback) values -> answers[0] = (Object[]) plain(values);
        all[args.length + 1] = (Callback) values -> answers[1] = (Object[]) plain(values);
        // answers is read as soon as invoke returns, so only callbacks fired before then are seen.
        wrapper.invoke(method, all);
        return answers;
    }

    /** What the success callback got first; an error answer fails the test. */
    @SuppressWarnings("unchecked")
    protected <T> T ok(String method, Object... args) {
        Object[][] answers = call(method, args);
        // Fails when the error callback fired, when success never fired, or when both fired.
        if (answers[0] != null || answers[1] == null) {
            throw new AssertionError(method + " answered error " + Arrays.toString(answers[0]));
        }
        // A success without arguments gives null; the cast to T is unchecked, so a wrong type
        // shows up as a ClassCastException at the caller's assignment.
        return answers[1].length > 0 ? (T) answers[1][0] : null;
    }

    /** What the error callback got first; a success answer fails the test. */
    protected Object err(String method, Object... args) {
        Object[][] answers = call(method, args);
        if (answers[1] != null || answers[0] == null) {
            throw new AssertionError(method + " answered success " + Arrays.toString(answers[1]));
        }
        return answers[0].length > 0 ? answers[0][0] : null;
    }

    /** A new list's id. */
    protected String list(String name) {
        // createList's answer carries its id under "id", while createArticle's uses "_id".
        return (String) this.<Map<String, Object>>ok("createList", Map.of("name", name)).get("id");
    }

    /** A new article's id. */
    protected String article(Map<String, Object> fields) {
        return (String) this.<Map<String, Object>>ok("createArticle", fields).get("_id");
    }

    /**
     * Only Object[] is walked element by element, and on a clone, so the callback's own array is
     * left as it was; bridge maps and arrays are converted by their own toHashMap and toArrayList,
     * and any other value is returned unchanged.
     */
    static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        if (value instanceof Object[]) {
            Object[] values = ((Object[]) value).clone();
            for (int i = 0; i < values.length; i++) {
                values[i] = plain(values[i]);
            }
            return values;
        }
        return value;
    }
}
