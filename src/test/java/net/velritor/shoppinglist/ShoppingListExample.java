/*
 * A single test that prints rather than asserts. It wires an event emitter that prints each event,
 * wraps the package's first module, then purges, creates a category and an article in it, creates
 * a list, adds the article twice, and reads the list's articles and the histories. Each call
 * returns the first argument its callback got, so later calls can use the ids that earlier ones
 * returned.
 */
package net.velritor.shoppinglist;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, as a React Native app does it: register the package, then call the module's
 * methods by name as JS would. Run it with the README's command; it prints what each callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListExample {

    private JavaModuleWrapper module;
    /**
     * Set by print from whichever callback fires last; call resets it before each invocation.
     */
    private Object answer;

    @Test
    public void run() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("event " + name + " " + data));
        NativeModule shoppingList = new RNShoppingListPackage().createNativeModules(context).get(0);
        System.out.println("module " + shoppingList.getName());
        module = new JavaModuleWrapper(shoppingList);

        call("purgeAll");
        // The category's success answer is used as its id and becomes the article's "category"
        // field.
        String fruit = (String) call("createCategory", "Fruit", "#0A0", "");
        Map<String, Object> apple = new HashMap<>();
        apple.put("name", "Apple");
        apple.put("category", fruit);
        apple.put("price", 1.5);
        String appleId = ((Map<?, ?>) call("createArticle", apple)).get("_id").toString();
        String listId = ((Map<?, ?>) call("createList", Map.of("name", "Saturday"))).get("id").toString();
        call("addArticleToList", Map.of("articleId", appleId, "listId", listId, "qty", 3));
        // Same article and list again, this time without qty, to print how the module answers when
        // it is left out.
        call("addArticleToList", Map.of("articleId", appleId, "listId", listId));
        call("getListArticles", listId);
        call("getHistories", 10);
    }

    private Object call(String method, Object... args) {
        // The reset makes a call whose callbacks never fire return null instead of the previous
        // answer; the casts and get calls that follow would then throw.
        answer = null;
        Object[] all = Arrays.copyOf(args, args.length + 2);
        // Both callbacks feed answer, so the caller gets the first argument of whichever fired,
        // error or success alike.
        all[args.length] = (Callback) values -> print(method + " error", values);
        all[args.length + 1] = (Callback) values -> print(method, values);
        module.invoke(method, all);
        return answer;
    }

    private void print(String what, Object[] values) {
        // Reuses ModuleCase.plain, which is package-visible, so bridge maps and arrays print as
        // ordinary collections.
        Object[] plain = (Object[]) ModuleCase.plain(values);
        System.out.println(what + " -> " + Arrays.toString(plain));
        answer = plain.length > 0 ? plain[0] : null;
    }
}
