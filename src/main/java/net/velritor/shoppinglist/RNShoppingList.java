/*
 * Bridges a Couchbase Lite database to React Native JavaScript through callback-style methods that
 * manage articles, loyalty cards, shopping lists, list entries linking an article to a list,
 * categories and saved category orderings, history, units, reductions and taxes. All of these are
 * documents in one database, told apart by their "type" string, and reads are queries that join
 * the types on stored document ids. Most writes pass through addChannelsToDocument, which stamps
 * the current channelId, and a continuous push-and-pull replicator syncs only that channel.
 * JavaScript must call setReplicatorUri and setCookies before connectReplicator, because
 * startReplicator reads uri and session when it builds its configuration. Replicator status and
 * some bulk edits are reported back to JavaScript as replicatorUpdate or replicatorStopped device
 * events.
 */
package net.velritor.shoppinglist;

import android.util.Base64;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.AbstractReplicatorConfiguration;
import com.couchbase.lite.Blob;
import com.couchbase.lite.Collation;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Function;
import com.couchbase.lite.Join;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableArray;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Replicator;
import com.couchbase.lite.ReplicatorChange;
import com.couchbase.lite.ReplicatorChangeListener;
import com.couchbase.lite.ReplicatorConfiguration;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.SessionAuthenticator;
import com.couchbase.lite.URLEndpoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RNShoppingList extends ReactContextBaseJavaModule {

    /**
     * Database handle taken from DatabaseManager in the constructor. Every query, save, delete and
     * purge in this module runs against this one instance.
     */
    private Database database;
    /**
     * Sync endpoint kept as text, set by setReplicatorUri and parsed into a URI only when
     * startReplicator builds a configuration; it stays empty until JavaScript sets it.
     */
    private String uri = "";

    /**
     * Token of the status listener added in startReplicator; stopContinuousReplicator removes that
     * listener with it, and disconnect and clear reset it to null.
     */
    private ListenerToken listenerToken;
    /**
     * Current replicator, or null. startReplicator returns at once while this is non-null, so it
     * has to be set back to null before a new channel, uri or session can take effect.
     */
    private Replicator replicator;
    /**
     * Channel that addChannelsToDocument writes into each document's "channels" field and the only
     * channel the replicator is configured with. An empty string means documents are saved with no
     * channel.
     */
    private String channelId = "";

    /**
     * Values of the "type" property that separate the kinds of documents sharing the database.
     * Queries filter on them, joins check them, and disconnectReplicator purges each one through
     * deleteType.
     */
    private static String CARD = "card";
    private static String CATEGORY = "categories";
    private static String CATEGORIESORDER = "categoriesorder";
    private static String ARTICLE = "article";
    private static String LIST = "list";
    private static String LISTARTICLE = "listarticle";
    private static String HISTORY = "history";
    private static String REDUCTION = "reduction";
    private static String TAXE = "taxe";
    private static String UNIT = "unit";
    /**
     * Type of the small documents saved by wakeup; they are purged with every other type on
     * disconnect or clear.
     */
    private static String REFRESH = "__refresh";
    /**
     * Static, so it is shared by every instance of the module. It holds the last replication
     * progress total sent to JavaScript, and the change listener compares each new total against
     * it to tell a new batch from a repeated idle status.
     */
    private static Long countProgress = 0L;

    /**
     * Kept for sendEvent, which needs a context to reach the JavaScript device event emitter.
     */
    private ReactContext _context;
    /**
     * Authenticator built by setCookies and passed to the replicator configuration in
     * startReplicator; disconnectReplicator sets it back to null.
     */
    SessionAuthenticator session;

    /**
     * Runs when React Native creates the module. The shared DatabaseManager is initialised with
     * the application context first, and only then asked for the database, so the two calls must
     * stay in this order.
     */
    RNShoppingList( ReactApplicationContext context) {
        super(context);
        DatabaseManager.getSharedInstance(context);
        database = DatabaseManager.getDatabase();
        _context = context;
    }

    @Override
    public String getName() {
        return "RNShoppingList";
    }


  /*                                   ARTICLE                                       */

   /*
    * Create article
    *
    *
    * @param ReadableMap article
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void createArticle (ReadableMap article, Callback errCallback, Callback successCallback) {
        // The type is set before any input is read, so the new document is always an article. No
        // id is given, so Couchbase Lite generates one on save.
        final MutableDocument mutableArticle =  new MutableDocument()
                                                .setString("type", ARTICLE);
        try {
            // Category
            if (article.hasKey("category")) {
                // category holds a category document id and is optional. When it is missing the
                // article is still saved, but the queries below that inner-join articles to
                // categories will not return it.
                mutableArticle.setString("category", article.getString("category"));
            }

            // Name
            if (article.hasKey("name")) {
                // name is the only required key. When it is missing the error callback fires and
                // the method returns before anything is saved.
                mutableArticle.setString("name", article.getString("name"));
            } else { errCallback.invoke("Name must be specified"); return; }

            // Comment
            if (article.hasKey("note")) {
                // Optional text fields default to an empty string. delArticlesComment and
                // delArticlesBarcode only pick articles whose value differs from "", so these
                // defaults are never rewritten by them.
                mutableArticle.setString("note", article.getString("note"));
            } else { mutableArticle.setString("note", ""); }

            // Barcode
            if (article.hasKey("barcode")) {
                // An empty barcode is stored when none is given; getArticleByBarcode compares the
                // whole string, so a lookup for "" would match every article saved this way.
                mutableArticle.setString("barcode", article.getString("barcode"));
            } else { mutableArticle.setString("barcode", ""); }

            // Unit
            if (article.hasKey("unit")) {
                // unit and taxe store ids of unit and taxe documents as strings and default to
                // "0". getListArticles left-joins on these ids, so an article still appears when
                // nothing matches.
                mutableArticle.setString("unit", article.getString("unit"));
            } else { mutableArticle.setString("unit", "0"); }

            // Price
            if (article.hasKey("price")) {
                // Here price is read as a number from the JavaScript map, and defaults to 0.
                // updateArticle instead expects the price as a numeric string.
                mutableArticle.setDouble("price", article.getDouble("price"));
            } else { mutableArticle.setDouble("price", 0); }

            // Taxe
            if (article.hasKey("taxe")) {
                // Same string-id convention as unit: the id of a taxe document, or "0" by default.
                mutableArticle.setString("taxe", article.getString("taxe"));
            } else { mutableArticle.setString("taxe", "0"); }

            // Stamps the current channel before the save, so the new article is replicated along
            // with the rest of the channel's documents.
            addChannelsToDocument(mutableArticle);
            database.save(mutableArticle);
            // toMap returns the properties only, not the document id, so the id is added to the
            // reply under "_id" for the caller to keep.
            WritableMap articleResp = Arguments.makeNativeMap(mutableArticle.toMap());
            articleResp.putString("_id", mutableArticle.getId());
            successCallback.invoke(articleResp);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            // Any save failure reaches JavaScript as the fixed text "Not inserted"; the exception
            // itself is only printed.
            errCallback.invoke("Not inserted");
        }
    }


  /*
    * Create card
    *
    *
    * @param ReadableMap card
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void createCard (ReadableMap card, Callback errCallback, Callback successCallback) {
        // The type is fixed first; every other card field comes from the map or a default, and the
        // id is generated on save.
        final MutableDocument mutableCard =  new MutableDocument()
                                                .setString("type", CARD);
        try {
            // Name
            if (card.hasKey("name")) {
                // name has no default, so a card created without it has no name property at all.
                mutableCard.setString("name", card.getString("name"));
            }

            // BarcodeType
            if (card.hasKey("barcodeType")) {
                // barcodeType falls back to "EAN_13" when JavaScript omits it, so every saved card
                // has a barcode type.
                mutableCard.setString("barcodeType", card.getString("barcodeType"));
            } else { mutableCard.setString("barcodeType", "EAN_13"); }

            // BarcodeValue
            if (card.hasKey("barcodeValue")) {
                // barcodeValue defaults to an empty string rather than being left absent.
                mutableCard.setString("barcodeValue", card.getString("barcodeValue"));
            } else { mutableCard.setString("barcodeValue", ""); }

            // Color
            if (card.hasKey("color")) {
                // color falls back to "#F90", so cards always have a display color.
                mutableCard.setString("color", card.getString("color"));
            } else { mutableCard.setString("color", "#F90"); }

            // Date
            mutableCard.setDate("date", new java.util.Date());

            //Channels
            addChannelsToDocument(mutableCard);
            // Save
            database.save(mutableCard);
            // Replies with the saved fields plus "_id". The "date" set just above is the creation
            // time that getCards sorts on, newest first.
            WritableMap cardResp = Arguments.makeNativeMap(mutableCard.toMap());
            cardResp.putString("_id", mutableCard.getId());
            // The success callback receives the full card, not just its id.
            successCallback.invoke(cardResp);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            errCallback.invoke("Not inserted");
        }
    }


    /*
     * Get article by it's id
     *
     * @param String articleId
     */
    @ReactMethod
    private void getArticleById(String articleId, Callback errCallback, Callback successCallback) {

        // Looks the document up by id with no type check, so any kind of document with that id is
        // returned.
        Document databaseArticle = database.getDocument(articleId);

        // A missing id is answered through the success callback with an empty array, not through
        // the error callback, so callers must check the shape of the reply.
        if (databaseArticle == null) {

            successCallback.invoke(Arguments.createArray());
        } else {
            // Works on a mutable copy only so the image field can be replaced for the reply;
            // nothing is saved back.
            MutableDocument mutableArticle = databaseArticle.toMutable();

             // For a document with at least one property, the image blob is converted; an empty
             // document is sent as its empty map.
             if (databaseArticle.count() > 0) {
                 // Blobs cannot cross the React Native bridge, so the image becomes Base64 text in
                 // the copy.
                 if(mutableArticle.getBlob("image")!=null){
                     Blob image = mutableArticle.getBlob("image");
                     // Reads the whole blob into memory and encodes it; Base64.DEFAULT inserts
                     // line breaks into long output, which JavaScript decoders must accept.
                     mutableArticle.setString("image",Base64.encodeToString(image.getContent(), Base64.DEFAULT));
                 } else {
                     // No blob, including an image property that holds a string, gives an empty
                     // string, so the reply always has an image key.
                     mutableArticle.setString("image","");
                 }

                successCallback.invoke(Arguments.makeNativeMap(mutableArticle.toMap()));
            } else {
                // Reached only for a document with no properties; its empty map is sent as is.
                successCallback.invoke(Arguments.makeNativeMap(databaseArticle.toMap()));
            }

        }
    }

  /*
    * get all article in database
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void getArticles(Callback errCallback, Callback successCallback) {

        // Inner-joins each article to the document whose id equals the article's "category", so
        // articles with no category or a missing category are left out. The article id comes back
        // as "articleId", and the category's name, color and image are renamed catname, catcolor
        // and catimage so they do not clash with the article's own name. Rows are sorted by
        // article name.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId")
                                         , SelectResult.expression(Expression.property("name").from("articleDs"))
                                         , SelectResult.expression(Expression.property("barcode").from("articleDs"))
                                         , SelectResult.expression(Expression.property("note").from("articleDs"))
                                         , SelectResult.expression(Expression.property("price").from("articleDs"))
                                         , SelectResult.expression(Expression.property("category").from("articleDs"))
                                         , SelectResult.expression(Expression.property("color").from("categoryDs")).as("catcolor")
                                         , SelectResult.expression(Expression.property("image").from("categoryDs")).as("catimage")
                                         , SelectResult.expression(Expression.property("name").from("categoryDs")).as("catname") )
                             .from(DataSource.database(database).as("articleDs"))
                             .join(Join.join(DataSource.database(database).as("categoryDs"))
                             .on(Expression.property("category").from("articleDs").equalTo(Meta.id.from("categoryDs"))))
                             .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE)))
                             .orderBy(Ordering.expression(Expression.property("name").from("articleDs")));

        try {
            // Each row is converted to a bridge map under the aliases given in the select, in the
            // order the query returns them.
            ResultSet resultSet = query.execute();
            WritableArray  items  = Arguments.createArray();
            for (Result result : resultSet) {
                items.pushMap(Arguments.makeNativeMap(result.toMap()));
            }
            // An empty database gives an empty array through the success callback, not an error.
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {
            // Any query failure sends a fixed text; the exception is dropped.
            errCallback.invoke("Introuvable");
        }

    }

  /*
    * get all article by cat order
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void getArticlesOrderedByCat(Callback errCallback, Callback successCallback) {
        // Same join and article filter as getArticles, but also returns unit, omits the category
        // image, and sorts by category name, so articles of one category come out next to each
        // other; the order inside a category is not set by the query.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId")
                                         , SelectResult.expression(Expression.property("name").from("articleDs"))
                                         , SelectResult.expression(Expression.property("barcode").from("articleDs"))
                                         , SelectResult.expression(Expression.property("unit").from("articleDs"))
                                         , SelectResult.expression(Expression.property("note").from("articleDs"))
                                         , SelectResult.expression(Expression.property("price").from("articleDs"))
                                         , SelectResult.expression(Expression.property("category").from("articleDs"))
                                         , SelectResult.expression(Expression.property("color").from("categoryDs")).as("catcolor")
                                         , SelectResult.expression(Expression.property("name").from("categoryDs")).as("catname") )
                             .from(DataSource.database(database).as("articleDs"))
                             .join(Join.join(DataSource.database(database).as("categoryDs"))
                             .on(Expression.property("category").from("articleDs").equalTo(Meta.id.from("categoryDs"))))
                             .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE)))
                             .orderBy(Ordering.expression(Expression.property("name").from("categoryDs")));
        try {
            ResultSet resultSet = query.execute();
            // Rows are copied straight into the reply array without further processing.
            WritableArray  items  = Arguments.createArray();
            for (Result result : resultSet) {
                items.pushMap(Arguments.makeNativeMap(result.toMap()));
            }
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {
            errCallback.invoke("Introuvable");
        }

    }

    /*

    * get article by barcode

    * @param String barcode

    */

    @ReactMethod

    private void getArticleByBarcode(String   barcode, Callback errCallback, Callback successCallback) {

        // Unaliased query over the whole database: articles whose barcode equals the given text
        // exactly, with no join, so an article without a category can still be found.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id)
                                           , SelectResult.expression(Expression.property("name"))
                                           , SelectResult.expression(Expression.property("barcode")))
                                  .from(DataSource.database(database))
                                  .where(Expression.property("type").equalTo(Expression.string(ARTICLE)).and(Expression.property("barcode").equalTo(Expression.string(barcode))));
        try {
            List<Result> result = query.execute().allResults();
            // Only the first match is used; if several articles share a barcode, which one comes
            // first is not fixed because the query has no ordering.
            if (result.size() > 0) {
                 Result article = result.get(0);
                 WritableMap response = Arguments.createMap();
                 // Only the name is sent back, not the id or barcode the query also selected.
                 response.putString("name",article.getString("name"));

                 successCallback.invoke(response);
             } else {
                 // No match is reported through the success callback as false, so callers test for
                 // false instead of an error.
                 successCallback.invoke(false);
             }
        } catch (CouchbaseLiteException e) {
            // This error callback receives two arguments: a fixed text and the exception object.
            errCallback.invoke("Introuvable",e);
        }
    }
  /*
    * get article by name
    *
    * @param String articleName
    */
    @ReactMethod
    private void getArticleByName(String   articleName, Callback errCallback, Callback successCallback) {
        // Compares lowered names on both sides, so "Milk" finds "milk", but only whole-name
        // matches count; a partial name finds nothing. The inner join on category leaves out
        // articles with no category. Returns an array because several articles may share a name.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId")
                                         , SelectResult.expression(Expression.property("name").from("articleDs"))
                                         , SelectResult.expression(Expression.property("barcode").from("articleDs"))
                                         , SelectResult.expression(Expression.property("unit").from("articleDs"))
                                         , SelectResult.expression(Expression.property("note").from("articleDs"))
                                         , SelectResult.expression(Expression.property("price").from("articleDs"))
                                         , SelectResult.expression(Expression.property("color").from("categoryDs")).as("catcolor")
                                         , SelectResult.expression(Expression.property("name").from("categoryDs")).as("catname") )
                                 .from(DataSource.database(database).as("articleDs"))
                                 .join(Join.join(DataSource.database(database).as("categoryDs"))
                                 .on(Expression.property("category").from("articleDs").equalTo(Meta.id.from("categoryDs"))))
                                 .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                 .and(Function.lower(Expression.property("name").from("articleDs"))
                                 .equalTo(Function.lower(Expression.string(articleName)))));
        try {

            // The result set is consumed once; each row becomes a map with the aliases articleId,
            // catcolor and catname.
            ResultSet resultSet = query.execute();
            WritableArray  items  = Arguments.createArray();

            for (Result result : resultSet) {

                 items.pushMap(Arguments.makeNativeMap(result.toMap()));

            }

            // An empty array means no article had that name.
            successCallback.invoke(items);

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Introuvable");

        }

    }

  /*
    * get article regexp by name
    *
    * @param String articleName
    */
    @ReactMethod
    private void getArticleByRegexp(String   articleName, Callback errCallback, Callback successCallback) {

        // Builds a regex by wrapping the lowered input as ".*\b" + input + ".*\b.*". For input
        // "tom" the pattern is ".*\btom.*\b.*", which matches the lowered name "green tomato"
        // because "tom" starts a word. The input is inserted as regex source, so characters such
        // as "." or "(" in it act as regex syntax. The category inner join still applies.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId")

                                         , SelectResult.expression(Expression.property("name").from("articleDs"))

                                         , SelectResult.expression(Expression.property("name").from("categoryDs")).as("catname") )

                                 .from(DataSource.database(database).as("articleDs"))

                                 .join(Join.join(DataSource.database(database).as("categoryDs"))

                                 .on(Expression.property("category").from("articleDs").equalTo(Meta.id.from("categoryDs"))))

                                 .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))

                                 .and(Function.lower(Expression.property("name").from("articleDs"))

                                 .regex((Function.lower(Expression.string(".*\\b"+articleName+".*\\b.*"))))));


        try {

            // Runs the regex query; every row carries articleId, name and catname.
            ResultSet resultSet = query.execute();

            WritableArray  items  = Arguments.createArray();

            for (Result result : resultSet) {

                 items.pushMap(Arguments.makeNativeMap(result.toMap()));

            }

            // Matching articles are returned in the order the query produced them, which is not
            // set here.
            successCallback.invoke(items);

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Introuvable");

        }

    }

  /*
    * get article by category id
    *
    * @param String category
    */
    @ReactMethod
    private void getArticleByCategory(String   category, Callback errCallback, Callback successCallback) {
        // Returns only ids, for articles whose category equals the given id. There is no join, so
        // this works even when the category document itself no longer exists.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId"))
                                 .from(DataSource.database(database).as("articleDs"))
                                 .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                 .and(Expression.property("category").from("articleDs").equalTo(Expression.string(category))));
        try {

            ResultSet resultSet = query.execute();

            WritableArray  items  = Arguments.createArray();

            for (Result result : resultSet) {

                 // Each row contributes just its id string, so the reply is a flat string array
                 // rather than an array of maps.
                 items.pushString(result.getString("articleId"));

            }

            // An unknown category gives an empty array.
            successCallback.invoke(items);

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Introuvable");

        }
    }



  /*
    * get card by id
    *
    * @param String cardId
    */
    @ReactMethod
    private void getCard(String cardId, Callback errCallback, Callback successCallback) {

        // Like getArticleById without image handling and without any type check on the document.
        Document databaseCard = database.getDocument(cardId);

        // A missing card is answered through the success callback with an empty array.
        if (databaseCard == null) {

            successCallback.invoke(Arguments.createArray());
        } else {
            MutableDocument mutableCard = databaseCard.toMutable();
             // Both branches send the stored fields; neither adds the card id to the reply.
             if (databaseCard.count() > 0) {

                successCallback.invoke(Arguments.makeNativeMap(mutableCard.toMap()));
            } else {
                successCallback.invoke(Arguments.makeNativeMap(databaseCard.toMap()));
            }

        }
    }

  /*
    * get all cards, newest first
    */
    @ReactMethod
    private void getCards(Callback errCallback, Callback successCallback) {
        // Selects the card id as "id" plus name, color and barcode fields, newest first by the
        // "date" set when the card was created.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("cardDs")).as("id")
                                         , SelectResult.expression(Expression.property("name").from("cardDs"))
                                         , SelectResult.expression(Expression.property("color").from("cardDs"))
                                         , SelectResult.expression(Expression.property("barcodeType").from("cardDs"))
                                         , SelectResult.expression(Expression.property("barcodeValue").from("cardDs")))
                             .from(DataSource.database(database).as("cardDs"))
                             .where(Expression.property("type").from("cardDs").equalTo(Expression.string(CARD)))
                             .orderBy(Ordering.expression(Expression.property("date").from("cardDs")).descending());
        // Query failure sends "Introuvable"; an empty database sends an empty array.
        try {
            ResultSet resultSet = query.execute();
            WritableArray  items  = Arguments.createArray();
            for (Result result : resultSet) {
                items.pushMap(Arguments.makeNativeMap(result.toMap()));
            }
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {
            errCallback.invoke("Introuvable");
        }
    }

  /*
    * Delete article by id
    *
    * @param String articleId
    */
    @ReactMethod
    private void deleteArticleById(String articleId, Callback errCallback, Callback successCallback) {

        // Deletes only the article document. List entries and history that point at it are left in
        // place; deleteArticleFromList removes an article together with its entries.
        Document databaseArticle = database.getDocument(articleId);

        // A missing id goes to the error callback here, unlike the getters, which answer through
        // success.
        if (databaseArticle == null) {

            errCallback.invoke("Not found");
        } else {

            try {
                    // A delete leaves a tombstone that the replicator pushes, so the article
                    // disappears on other devices of the channel too.
                    database.delete(databaseArticle);
                    successCallback.invoke("Deleted");
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error on delete");
                }
        }
    }


  /*
    * Delete card by id
    *
    * @param String cardId
    */
    @ReactMethod
    private void deleteCardById(String cardId, Callback errCallback, Callback successCallback) {
        // Same pattern as deleteArticleById, but the success reply is the card id itself, so the
        // caller knows which card went.
        Document databaseCard = database.getDocument(cardId);
        if (databaseCard == null) {
            errCallback.invoke("Card not found");
        } else {
            try {
                    database.delete(databaseCard);
                    // The id sent back is the argument, not read from the deleted document.
                    successCallback.invoke(cardId);
             } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Category not deleted");
             }
        }
    }

  /*
    * Get document by list Id
    *
    * @param String listId
    */
    @ReactMethod
    private void getArticleByListId(String listId, Callback errCallback, Callback successCallback) {

        // Loads whichever document has this id, with no type check, and replies with its fields.
        Document databaseList = database.getDocument(listId);

        // A missing id gives an empty array through the success callback.
        if (databaseList == null) {

            successCallback.invoke(Arguments.createArray());

        } else {

             MutableDocument mutableList = databaseList.toMutable();
             // The reply map is built from the copy; the id is added only for a document with at
             // least one property.
             WritableMap listResp = Arguments.makeNativeMap(mutableList.toMap());

            if (databaseList.count() > 0) {

                listResp.putString("id", mutableList.getId());

            }
            successCallback.invoke(listResp);

        }
    }

  /*
    * Edit article
    *
    *
    * @param String articleId
    * @param ReadableMap article
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticle(String   articleId, ReadableMap article, Callback errCallback, Callback successCallback) {

        // Edits an article in place from a JavaScript map; the article must already exist.
        Document databaseArticle = database.getDocument(articleId);

        // A missing article goes to the error callback and nothing else happens.
        if (databaseArticle == null) {

            errCallback.invoke("Not found");

        } else {

            // All changes go to a mutable copy, and nothing reaches the database until the save at
            // the end, so the early return on a missing name leaves the article untouched.
            MutableDocument mutableArticle = databaseArticle.toMutable();

            // Name
            if (article.hasKey("name")) {
                // name is required here too; without it the error callback fires before any save.
                mutableArticle.setString("name", article.getString("name"));
            } else { errCallback.invoke("Name must be specified"); return; }

            // Comment
            if (article.hasKey("note")) {
                // Each optional field that is missing from the map is reset to its default rather
                // than kept. Sending only {name: "x"} clears note and barcode to "", sets unit and
                // taxe to "0" and price to 0. category and image are not touched by this method.
                mutableArticle.setString("note", article.getString("note"));
            } else { mutableArticle.setString("note", ""); }

            // Barcode
            if (article.hasKey("barcode")) {
                // Same reset-to-default rule as note: a missing barcode becomes "".
                mutableArticle.setString("barcode", article.getString("barcode"));
            } else { mutableArticle.setString("barcode", ""); }

            // Unit
            if (article.hasKey("unit")) {
                // unit keeps the string-id convention, "0" when not given.
                mutableArticle.setString("unit", article.getString("unit"));
            } else { mutableArticle.setString("unit", "0"); }

            // Price
            if (article.hasKey("price")) {
                // price must arrive as a numeric string: "2.50" becomes 2.5. A non-numeric string
                // makes Double.parseDouble throw NumberFormatException, which is not a
                // CouchbaseLiteException and is not caught by the block below.
                mutableArticle.setDouble("price", Double.parseDouble(article.getString("price")));
            } else { mutableArticle.setDouble("price", 0); }

            // Taxe
            if (article.hasKey("taxe")) {
                // taxe keeps the string-id convention, "0" when not given.
                mutableArticle.setString("taxe", article.getString("taxe"));
            } else { mutableArticle.setString("taxe", "0"); }

            try {
                    // The channel is not restamped here, so the article keeps the channel it
                    // already had.
                    database.save(mutableArticle);
                    // Success reports only true; the caller does not receive the updated fields.
                    successCallback.invoke(true);
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error");
                }


        }

    }

  /*
    * update article barcode
    *
    *
    * @param String articleId
    * @param String barcode
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleBarcode(String   articleId, String barcode, Callback errCallback, Callback successCallback) {
        // Changes one field of an existing article, leaving all others and the channel as stored.
        Document databaseArticle = database.getDocument(articleId);

        if (databaseArticle == null) {

            errCallback.invoke("Not found");

        } else {

            MutableDocument mutableArticle = databaseArticle.toMutable();

            try {
                    // Any string is accepted, including "", which later makes the article match
                    // lookups for an empty barcode.
                    mutableArticle.setString("barcode", barcode);
                    database.save(mutableArticle);
                    // Replies true on success and false on a failed save.
                    successCallback.invoke(true);
             } catch (CouchbaseLiteException e) {
                    errCallback.invoke(false);
             }
        }
    }

  /*
    * update article image
    *
    *
    * @param String articleId
    * @param String imageName
    * @param String imageUrl
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleImage(String   articleId, String imageName, String imageUrl, Callback errCallback, Callback successCallback) {
        // Sets or clears the article's image blob from a URL.
        Document databaseArticle = database.getDocument(articleId);

        if (databaseArticle == null) {

            errCallback.invoke("Not found");

        } else {

            // The copy is saved only after the blob has been built, so a failing URL leaves the
            // stored article unchanged.
            MutableDocument mutableArticle = databaseArticle.toMutable();
            try {
                // A non-empty imageUrl becomes a Blob built from that URL, with imageName passed
                // as the Blob's content type argument; Blob reads the content from the URL when it
                // is created.
                if(!imageUrl.isEmpty()) {
                    mutableArticle.setBlob("image", new Blob(imageName, new URL(imageUrl)));
                } else {
                    // An empty imageUrl clears the image by storing null under "image".
                    mutableArticle.setBlob("image", null);
                }

                // The save has its own try so its failure is reported as false, the same as a URL
                // failure.
                try {
                    database.save(mutableArticle);
                    successCallback.invoke(true);
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke(false);
                }

            } catch (FileNotFoundException e) {
                // Opening or reading the URL failed; the failure is printed and reported as false.
                e.printStackTrace();
                errCallback.invoke(false);
            } catch (IOException e) {
                // Any other read error from the URL is handled the same way.
                e.printStackTrace();
                errCallback.invoke(false);
            }
        }
    }

  /*
    * update article Qty and Price
    *
    *
    * @param String   listArticleId
    * @param ReadableMap article
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleQtyPrice(String   listArticleId, ReadableMap article, Callback errCallback, Callback successCallback) {

        // Takes a list entry id. qty is written on the entry, while price is written on the
        // article that entry points to, so a new price shows up in every list holding that
        // article.
        Document databaseListArticle = database.getDocument(listArticleId);

        // A missing entry goes to the error callback.
        if (databaseListArticle == null) {
            errCallback.invoke("Not found");
        } else {
             MutableDocument mutableListArticle = databaseListArticle.toMutable();

              if (article.hasKey("qty")) {
                   // A missing qty sets the entry's quantity to 0 rather than leaving it
                   // unchanged.
                   mutableListArticle.setDouble("qty", article.getDouble("qty"));
              } else { mutableListArticle.setDouble("qty", 0); }

              // Follows the entry's "article" reference to reach the article document.
              String articleId = mutableListArticle.getString("article");
              Document databaseArticle = database.getDocument(articleId);
              // If the article is gone, nothing is saved, not even the entry's quantity.
              if (databaseArticle == null) {
                  errCallback.invoke("Not found");
              } else {
                  MutableDocument mutableArticle = databaseArticle.toMutable();
                  // A missing price likewise resets the article's price to 0.
                  if (article.hasKey("price")) {
                        mutableArticle.setDouble("price", article.getDouble("price"));
                  } else { mutableArticle.setDouble("price", 0); }
                  try {
                        // Two separate saves: if the second fails, the entry keeps its new qty
                        // while the article keeps its old price.
                        database.save(mutableListArticle);
                        database.save(mutableArticle);
                       successCallback.invoke(true);
                  } catch (CouchbaseLiteException e) {
                        // The error text is concatenated with the exception's string form.
                        errCallback.invoke("Error"+e);
                  }

              }

        }

    }

  /*
    * update article Unit
    *
    *
    * @param String   listArticleId (list article id)
    * @param String unit
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleUnit(String   listArticleId, String unit, Callback errCallback, Callback successCallback) {

        // Takes a list entry id, but the unit belongs to the article: the entry's "article" id is
        // followed and the article's unit is changed, which affects every list containing it.
        Document  databaseListArticle = database.getDocument(listArticleId);

        if (databaseListArticle == null) {
            errCallback.invoke("Not found");


        } else {
            // The referenced article has to exist, since toMutable is called on the lookup result
            // directly.
            MutableDocument mutableArticle = database.getDocument(databaseListArticle.getString("article")).toMutable();
            // unit is the id of a unit document; getListArticles left-joins on this value of the
            // article.
            mutableArticle.setString("unit", unit);
            try {
                database.save(mutableArticle);
                successCallback.invoke(true);
            } catch (CouchbaseLiteException e) {
                errCallback.invoke("Error"+e);
            }
        }

    }

  /*
    * update article order
    *
    *
    * @param String articleId
    * @param Integer order
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleOrder(String   articleId, Integer order, Callback errCallback, Callback successCallback) {

        // Stores an integer order on the article document itself. The order used for sorting list
        // contents is the one on list entries, set by reorderList.
        Document  databaseArticle = database.getDocument(articleId);

        if (databaseArticle == null) {
            errCallback.invoke("Not found");
        } else {
            MutableDocument mutableArticle = databaseArticle.toMutable();
            // The Integer argument is unboxed here, so it must not be null.
            mutableArticle.setInt("order", order);
            try {
                database.save(mutableArticle);
                // Replies with the article's full fields after the change.
                successCallback.invoke(Arguments.makeNativeMap(mutableArticle.toMap()));
            } catch (CouchbaseLiteException e) {
                errCallback.invoke("Error");
            }
        }
    }


  /*
    * update card
    *
    *
    * @param String cardId
    * @param Str    name
    * @param Str    color
    * @param Callback errorCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateCard(String   cardId, String  name, String  color, Callback errorCallback, Callback successCallback) {
        // Changes only name and color of a card; barcode fields and date stay as stored. The card
        // must exist, since the lookup result is used without a check.
        try {
            MutableDocument mutableCard = database.getDocument(cardId).toMutable();
            mutableCard.setString("name",name);
            mutableCard.setString("color",color);
            database.save(mutableCard);
            // The reply is the fixed text "modified", not the card.
            successCallback.invoke("modified");
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            errorCallback.invoke("Not modified");
        }
    }


  /*
    * update article in list
    *
    *
    * @param String listArticleId
    * @param ReadableMap article
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateArticleInList(String   listArticleId, ReadableMap article, Callback errCallback, Callback successCallback) {

        // Edits a list entry, not an article. Each of qty, unit, reduction and order falls back to
        // a default when missing (0, "0", "-1", 0), so a partial update overwrites the fields it
        // leaves out. The quantity passes through float, so 1.1 is stored as about 1.10000002.
        Document databaseListArticle = database.getDocument(listArticleId);

        if (databaseListArticle == null) {

            errCallback.invoke("Not found");

        } else {

            // The copy collects every change and is saved once at the end.
            MutableDocument mutableListArticle = databaseListArticle.toMutable();

            // Qty
            // Defaults to 0 when not defined
            mutableListArticle.setDouble("qty", article.hasKey("qty") ? (float)article.getDouble("qty") : 0);

            // Unit
            if (article.hasKey("unit")) {
                // unit is written on the entry here; updateArticleUnit writes the article's unit,
                // and getListArticles reads the article's.
                mutableListArticle.setString("unit", article.getString("unit"));
            } else {
                mutableListArticle.setString("unit", "0");
            }
            // Reduction
            // Si non-defini : On fixe a -1
            if (article.hasKey("reduction")) {
                // reduction holds a reduction document id as a string; getListArticles left-joins
                // on it. This method defaults to "-1", while addArticleToList defaults to "0".
                mutableListArticle.setString("reduction", article.getString("reduction"));
            } else {
                mutableListArticle.setString("reduction", "-1");
            }

            // Order
            if (article.hasKey("order")) {
                // order is the position used when a list is sorted by its own order (sortType 3 in
                // getListArticles).
                mutableListArticle.setInt("order", article.getInt("order"));
            } else { mutableListArticle.setInt("order", 0); }

            try {
                    // Restamps the current channel before saving, so the entry follows a channel
                    // change.
                    addChannelsToDocument(mutableListArticle);
                    database.save(mutableListArticle);
                    // Replies with the entry's fields, without its id.
                    successCallback.invoke(Arguments.makeNativeMap(mutableListArticle.toMap()));
            } catch (CouchbaseLiteException e) {
                     errCallback.invoke("Error");
            }
        }
    }


    /*
    * Delete all articles
    *   1: Get all list article ids
    *   2: delete each list article
    *   3: Get all article ids
    *   4: delete each article
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticles(Callback errCallback, Callback successCallback) {

            // 1: Get All list articles ids
            Query queryByarticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("listarticleDs")).as("id"))
                                    .from(DataSource.database(database).as("listarticleDs"))
                                    .where(Expression.property("type").from("listarticleDs").equalTo(Expression.string(LISTARTICLE)));
            // List entries are removed before articles. If the article phase then fails, no entry
            // is left pointing at a deleted article.
            try {

                // Every list entry in every list is selected, not only entries of one list.
                ResultSet resultSetByarticle = queryByarticle.execute();
                // 2: For Each List Article id: remove
                for (Result result : resultSetByarticle) {
                    // Each id is looked up again to obtain a document that delete accepts.
                    MutableDocument mutableListArticles = database.getDocument(result.getString("id")).toMutable();
                    // delete leaves a tombstone that replicates, unlike the purges in
                    // flushDatabase.
                    database.delete(mutableListArticles);
                }
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }

            // 3: Get all articleIds
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("id"))
                                    .from(DataSource.database(database).as("articleDs"))
                                    .where(Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE)));
            // 4: delete article Ids
            try {
                // Second phase: every article in the database.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    MutableDocument mutableArticle = database.getDocument(result.getString("id")).toMutable();
                    // Articles are deleted one at a time; a failure stops the loop with earlier
                    // articles already gone.
                    database.delete(mutableArticle);
                }
                // After the bulk removal an empty replicatorUpdate event is sent, the same event
                // the replicator emits, so JavaScript listeners can reload.
                WritableMap map= Arguments.createMap();
                sendEvent(_context, "replicatorUpdate",map);
                // "Cleaned" is sent only after both phases ran.
                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }



    /*
    * Clear the barcode of every article that has one
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticlesBarcode(Callback errCallback, Callback successCallback) {
            // Get all articleIds with barcode
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("id"))
                                    .from(DataSource.database(database).as("articleDs"))
                                    .where(
                                    Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                    .and(
                                    Expression.property("barcode").from("articleDs").notEqualTo( Expression.string("")) )
                                    );
            // Clear barcodes
            try {
                // The query already limits the loop to articles whose barcode differs from "", so
                // articles saved with the default empty barcode are not rewritten.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    // Each article is reloaded by id and changed on a copy.
                    MutableDocument mutableArticle = database.getDocument(result.getString("id")).toMutable();
                    // The barcode is cleared to "", the same value createArticle uses when none is
                    // given.
                    mutableArticle.setString("barcode","");
                    // Saved one by one with no batch, so a failure midway leaves earlier articles
                    // cleared.
                    database.save(mutableArticle);
                }

                // One reply for the whole run; it does not say how many articles changed.
                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }



    /*
    * Clear the note of every article that has one
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticlesComment(Callback errCallback, Callback successCallback) {

            // Get all articleIds with a note
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId"))
                                    .from(DataSource.database(database).as("articleDs"))
                                    .where(
                                    Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                    .and(Expression.property("note").from("articleDs").notEqualTo(Expression.string(""))));
            // Clear notes
            try {
                // Same pattern as delArticlesBarcode, applied to note, with the id aliased as
                // articleId, which the loop reads.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    // The alias read here must match the one in the select.
                    MutableDocument mutableArticle = database.getDocument(result.getString("articleId")).toMutable();
                    // The note is cleared to "", the createArticle default.
                    mutableArticle.setString("note","");
                    database.save(mutableArticle);
                }
                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }




    /*
    * Clear the image of every article that has one
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticlesPhoto(Callback errCallback, Callback successCallback) {


            // Get all articleIds with an image
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId"))
                                    .from(DataSource.database(database).as("articleDs"))
                                    .where(
                                    Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                    .and(Expression.property("image").from("articleDs").notEqualTo(Expression.string(""))));
            // Clear images
            try {
                // Selects articles whose image differs from "" and overwrites it with "". After
                // this, getBlob on image returns null in the readers, which then reply with an
                // empty string.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    MutableDocument mutableArticle = database.getDocument(result.getString("articleId")).toMutable();
                    // The blob reference is replaced by an empty string rather than removed.
                    mutableArticle.setString("image","");
                    database.save(mutableArticle);
                }

                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }




    /*
    * Reset the price of every article that has one
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticlesPrice(Callback errCallback, Callback successCallback) {
    // Get all articleIds with a price
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("articleDs")).as("articleId"))
                                    .from(DataSource.database(database).as("articleDs"))
                                    .where(
                                    Expression.property("type").from("articleDs").equalTo(Expression.string(ARTICLE))
                                    .and(Expression.property("price").from("articleDs").notEqualTo(Expression.floatValue(0)))
                                    );

            // Reset prices
            try {
                // Selects articles whose price differs from 0 and resets each to 0, the
                // createArticle default.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    MutableDocument mutableArticle = database.getDocument(result.getString("articleId")).toMutable();
                    // Stored as a double, matching how price is written elsewhere.
                    mutableArticle.setDouble("price", 0);
                    database.save(mutableArticle);
                }

                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }





    /*
    * Reset the quantity of every article in lists
    *
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void delArticlesQty(Callback errCallback, Callback successCallback) {
            // Get all list article ids with a quantity
            Query queryArticle = QueryBuilder.select(SelectResult.expression(Meta.id.from("listarticleDs")).as("id"))
                                    .from(DataSource.database(database).as("listarticleDs"))
                                    .where(
                                    Expression.property("type").from("listarticleDs").equalTo(Expression.string(LISTARTICLE))
                                    .and(Expression.property("qty").from("listarticleDs").notEqualTo(Expression.floatValue(0)))
                                    );

            // Reset quantities
            try {
                // Works on list entries, not articles: every entry with a non-zero qty is reset to
                // 0, across all lists.
                ResultSet resultSetArticle = queryArticle.execute();
                for (Result result : resultSetArticle) {
                    // Entries are reloaded by the id aliased as "id".
                    MutableDocument mutableListArticle = database.getDocument(result.getString("id")).toMutable();
                    // Only qty changes; boughted, order and reduction stay.
                    mutableListArticle.setDouble("qty", 0);
                    database.save(mutableListArticle);
                }

                successCallback.invoke("Cleaned");
            } catch (CouchbaseLiteException e) {
                 errCallback.invoke("Introuvable");
            }
    }

    /*
    * Changer une catégorie d'articles
    *
    *
    * @param ReadableArray articleIds
    * @param String category
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void changeArticlesCategory( ReadableArray articleIds , String  category, Callback errCallback, Callback successCallback) {
        // Walks the given ids in order. Ids that do not exist are skipped, and a failed save is
        // swallowed by the empty catch, so the success callback fires with "Modified" even when
        // some articles were not changed.
        for( int i = 0 ;  i < articleIds.size() ;i++ ){
            // Any document with the id is changed; there is no check that it is an article.
            Document databaseArticle = database.getDocument(articleIds.getString(i));
             if(databaseArticle!=null) {
                MutableDocument mutableArticle = databaseArticle.toMutable();
                 // category stores the category document id that the article queries join on.
                 mutableArticle.setString("category",category);
                try {
                    // Restamps the channel before each save.
                    addChannelsToDocument(mutableArticle);
                    database.save(mutableArticle);

                }catch (CouchbaseLiteException e) {
                }
            }
        }
        // The reply does not list which ids were changed.
        successCallback.invoke("Modified");
    }


    /*                                   LISTS                                       */
   /*
    * Create list
    *
    * @param ReadableMap list
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void createList(ReadableMap list, Callback errCallback, Callback successCallback) {
        // New lists start with order 0, sortType 0 and sortOrder 0, which getListArticles reads as
        // sorted by entry creation time, ascending. createdAt records the list's own creation.
        final MutableDocument mutableList =  new MutableDocument()
                                                       .setString("type", LIST)
                                                       .setInt("order", 0)
                                                       .setInt("sortType", 0)
                                                       .setInt("sortOrder", 0)
                                                       .setDate("createdAt", new java.util.Date());

        try {
            // name is required; without it the error callback fires and the method returns before
            // saving.
            if (list.hasKey("name")) {
                mutableList.setString("name", list.getString("name"));
            } else {
               errCallback.invoke("Name must be specified");
               return;
            }

            // Stamps the current channel so the list replicates.
            addChannelsToDocument(mutableList);
            database.save(mutableList);
            // The id is copied into the in-memory document after the save, so the reply includes
            // it; the stored document does not get this field unless it is saved again.
            mutableList.setString("id", mutableList.getId());
            // The reply carries every initial field plus "id".
            successCallback.invoke(Arguments.makeNativeMap(mutableList.toMap()));

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            errCallback.invoke("Not inserted");

        }

    }

   /*
    * Get all lists with their articles
    */
    @ReactMethod
    private void getLists(Callback errCallback, Callback successCallback) {

        // The three aliases are built once and reused by the per-list subquery inside the loop.
        DataSource from = DataSource.database(database).as("listDS");
        DataSource fromListArticle = DataSource.database(database).as("listarticleDS");
        DataSource fromJoinOnArticle = DataSource.database(database).as("articleDS");
        // Lists sorted by their "order", ascending. Meta.id without an alias comes back under the
        // key "id", which the loop below reads.
        Query query = QueryBuilder.select( SelectResult.expression(Meta.id.from("listDS"))
                                         , SelectResult.expression(Expression.property("channels").from("listDS"))
                                         , SelectResult.expression(Expression.property("name").from("listDS"))
                                         , SelectResult.expression(Expression.property("order").from("listDS")) )
                                 .from(from)
                                 .where(Expression.property("type").from("listDS").equalTo(Expression.string(LIST)))
                                 .orderBy(Ordering.expression(Expression.property("order").from("listDS")).ascending());

        // Both the outer query and every subquery run inside this one try, so any failure ends the
        // whole method with the error callback.
        try {
            ResultSet resultSet = query.execute();
            WritableArray  items  = Arguments.createArray();
            // One extra query runs per list, so n lists cost n + 1 queries.
            for (Result result : resultSet) {
                 // The list id is used both in the reply and as the filter for that list's
                 // entries.
                 String listKey = result.getString("id");
                 WritableMap list = Arguments.createMap();
                 list.putString("id", listKey);
                 list.putString("name", result.getString("name"));
                 // getInt gives 0 when a list has no order value.
                 list.putInt("order", result.getInt("order"));
                 SelectResult selectResultArticle = SelectResult.expression(Expression.property("article").from("listarticleDS"));
                 SelectResult selectResultBoughted = SelectResult.expression(Expression.property("boughted").from("listarticleDS"));
                 SelectResult selectResultName = SelectResult.expression(Expression.property("name").from("articleDS"));
                 // Entries of this list, inner-joined to their article to get its name; entries
                 // whose article is gone are left out.
                 ResultSet articlesResultSet = QueryBuilder.select(selectResultArticle,selectResultBoughted,selectResultName).from(fromListArticle)
                                          .join(Join.join(fromJoinOnArticle).on(Expression.property("article").from("listarticleDS").equalTo(Meta.id.from("articleDS"))))
                                          .where(Expression.property("type").from("listarticleDS").equalTo(Expression.string(LISTARTICLE))
                                          .and(Expression.property("list").from("listarticleDS").equalTo(Expression.string(listKey)))).execute();

                 WritableArray  articles  = Arguments.createArray();
                 // Each entry becomes a small map; no quantity or order is included.
                 for( Result  articleResult : articlesResultSet) {
                     WritableMap articleInList = Arguments.createMap();
                     // The article id is put under both "articleid" and "id"; the entry's own id
                     // is not returned.
                     articleInList.putString("articleid", articleResult.getString("article"));
                     articleInList.putString("id", articleResult.getString("article"));
                     // getBoolean yields false when an entry has no boughted value.
                     articleInList.putBoolean("boughted", articleResult.getBoolean("boughted"));
                     articleInList.putString("name", articleResult.getString("name"));
                     articles.pushMap(articleInList);
                 }
                 // Every list gets an articles array, empty when the list has no entries.
                 list.putArray("articles", articles);
                 items.pushMap(list);
            }
            // The reply is the array of lists, each carrying id, name, order and articles.
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            // The failure is printed and a fixed text is sent.
            errCallback.invoke("Nested Liste de recherche Introuvable ...");
        }

    }


    /*
    * Edit list
    *
    *
    * @param String listId
    * @param ReadableMap fields
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateList(String   listId, ReadableMap fields, Callback errCallback, Callback successCallback) {

        // Partial update of a list from a map of fields.
        Document databaseList = database.getDocument(listId);

        // A missing list goes to the error callback.
        if (databaseList == null) {

            errCallback.invoke("Not found");

        } else {

            // Only keys present in fields are written; the others keep their stored values, unlike
            // updateArticle, which resets absent fields.
            MutableDocument mutableList = databaseList.toMutable();

            // String and int fields
            String[] stringField = { "name", "sortData" };
            // Names are grouped by the getter they need: name and sortData are strings (sortData
            // holds a categories order id or "-1", as getListArticles reads it), while order,
            // sortType and sortOrder are ints.
            String[] intField = { "order", "sortType", "sortOrder"  };
            // Keys absent from the map are skipped rather than cleared.
            for(int i = 0; i < stringField.length; i++) {
                if (fields.hasKey(stringField[i])) {
                    mutableList.setString(stringField[i], fields.getString(stringField[i]));
                }
            }
            // Integer fields must arrive as numbers, since getInt is used.
            for(int i = 0; i < intField.length; i++) {
                if (fields.hasKey(intField[i])) {
                    mutableList.setInt(intField[i], fields.getInt(intField[i]));
                }
            }

            // The channel is not restamped here; the list keeps the one it had.
            try {
                    database.save(mutableList);
                    WritableMap listResp = Arguments.makeNativeMap(mutableList.toMap());
                    // The id comes from the loaded document, because toMap does not include it.
                    listResp.putString("id", databaseList.getId());
                    successCallback.invoke(listResp);
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error");
                }


        }

    }



   /*
    * Get all lists (id and name)
    */
    @ReactMethod
    private void getAllLists(Callback errCallback, Callback successCallback) {

        // Id and name of every list in no set order; Meta.id arrives under "id".
        DataSource from = DataSource.database(database).as("listDs");
        // Only the two fields are selected, so this is lighter than getLists, which also loads
        // entries.
        Query query = QueryBuilder.select( SelectResult.expression(Meta.id.from("listDs"))
                                         , SelectResult.expression(Expression.property("name").from("listDs")) )
                                 .from(from)
                                 .where(Expression.property("type").from("listDs").equalTo(Expression.string(LIST)));

        try {
            ResultSet resultSet = query.execute();
            WritableArray  items  = Arguments.createArray();
            for (Result result : resultSet) {

                 // Rows are passed through as maps unchanged.
                 items.pushMap(Arguments.makeNativeMap(result.toMap()));

            }
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {

            e.printStackTrace();

            errCallback.invoke("Liste de recherche Introuvable ...");

        }

    }


   /*
    * Get All list articles
    *
    */
    @ReactMethod
    private void getAllListArticle( Callback errCallback, Callback successCallback) {
        // Id and qty of every list entry in every list, in no set order; no join, so entries whose
        // article is gone are included.
        Query query = QueryBuilder.select( SelectResult.expression(Meta.id)
                                         , SelectResult.expression(Expression.property("qty"))
                                         )
                                 .from(DataSource.database(database))

                                 .where(Expression.property("type").equalTo(Expression.string(LISTARTICLE)));
        try {
            ResultSet resultSet = query.execute();
            WritableArray  articles  = Arguments.createArray();
            for (Result result : resultSet) {
                articles.pushMap(Arguments.makeNativeMap(result.toMap()));
            }
            successCallback.invoke(articles);
        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Introuvable ...");

        }

    }


   /*
    * Get all list articles with list and article names
    */
    @ReactMethod
    private void getListsArticles( Callback errCallback, Callback successCallback) {

        // Joins each entry to both its article and its list. The reply gives the entry id as
        // articleInListId, the list name as listname, the list id as listid and the article name
        // as articlename. Entries whose article or list is missing are dropped by the inner joins.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id.from("listArticle")).as("articleInListId")
                                         , SelectResult.expression(Expression.property("name").from("list")).as("listname")
                                         , SelectResult.expression(Meta.id.from("list")).as("listid")
                                         , SelectResult.expression(Expression.property("name").from("article")).as("articlename")  )
                                 .from(DataSource.database(database).as("listArticle"))
                                 .join(Join.join(DataSource.database(database).as("article"))
                                 .on(Meta.id.from("article").equalTo(Expression.property("article").from("listArticle"))),
                                 Join.join(DataSource.database(database).as("list"))
                                 .on(Meta.id.from("list").equalTo(Expression.property("list").from("listArticle"))))
                                 .where(Expression.property("type").from("listArticle").equalTo(Expression.string(LISTARTICLE)));

        try {
            // The query runs once; each row already has the aliased keys.
            ResultSet resultSet = query.execute();
            WritableArray  articles  = Arguments.createArray();
            for (Result result : resultSet) {
                articles.pushMap(Arguments.makeNativeMap(result.toMap()));
            }

            // An empty array means there are no entries with both an article and a list.
            successCallback.invoke(articles);
        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Introuvable");

        }
    }


  /*
    * Add article to list
    *
    *
    * @param ReadableMap articleInList
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void addArticleToList ( ReadableMap articleInList, Callback errCallback, Callback successCallback) {

            // articleId and listId are both required, and each missing key has its own error
            // message.
            if (articleInList.hasKey("articleId")) {

                String articleId = articleInList.getString("articleId");

                    // listId is checked only after articleId was found.
                    if (articleInList.hasKey("listId")) {

                    String listId = articleInList.getString("listId");



                    // Looks for an existing entry with the same article and list, so this method
                    // creates at most one entry per article in a list.
                    Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
                                    .from(DataSource.database(database))
                                    .where(Expression.property("type")
                                    .equalTo(Expression.string(LISTARTICLE))
                                    .and(Expression.property("article").equalTo(Expression.string(articleId)))
                                    .and(Expression.property("list").equalTo(Expression.string(listId))));

                    // The lookup, the save and the history update all run inside this try.
                    try {

                    // A new entry is built only when the lookup found nothing; otherwise the error
                    // callback gets "Is already added".
                    if (query.execute().allResults().isEmpty()) {

                        // createdAt is the timestamp that sortType 0 in getListArticles sorts on.
                        final MutableDocument mutableList =  new MutableDocument()
                                                               .setString("type", LISTARTICLE)
                                                               .setDate("createdAt", new java.util.Date());

                        // article and list store document ids, the keys that the list queries join
                        // on.
                        mutableList.setString("article", articleId);

                        mutableList.setString("list", listId);

                        // qty goes through a float, so 1.1 arrives as about 1.10000002 when stored
                        // as a double; that float value is also what insertHistory records.
                        Float qty = 0f;

                        if (articleInList.hasKey("qty")) {

                            // The JavaScript number is narrowed from double to float here.
                            qty = (float)articleInList.getDouble("qty");

                        }

                        // Stored as a double regardless of the float on the way in.
                        mutableList.setDouble("qty", qty);

                        // reduction defaults to "0" here, while updateArticleInList defaults it to
                        // "-1".
                        if (articleInList.hasKey("reduction")) {

                            mutableList.setString("reduction",articleInList.getString("reduction"));

                        } else {

                            mutableList.setString("reduction","0");

                        }

                       // New entries are not bought unless the map says so.
                       if (articleInList.hasKey("boughted")) {
                                                 mutableList.setBoolean("boughted",articleInList.getBoolean("boughted"));
                                             } else {
                                                 mutableList.setBoolean("boughted",false);

                        }

                         // order defaults to 0, so new entries all share order 0 until reorderList
                         // numbers them.
                         if (articleInList.hasKey("order")) {

                            mutableList.setInt("order", articleInList.getInt("order"));
                        } else {
                            mutableList.setInt("order", 0);
                        }

                        // Stamps the current channel before the save.
                        addChannelsToDocument(mutableList);
                        database.save(mutableList);
                        // History is recorded after the entry is saved. insertHistory catches its
                        // own failures, so the success reply is sent even when the history write
                        // fails.
                        this.insertHistory(articleId, qty);
                        // The reply carries the entry's fields but not its generated id.
                        successCallback.invoke(Arguments.makeNativeMap(mutableList.toMap()));

                    } else {

                        // The duplicate case goes to the error callback, not success.
                        errCallback.invoke("Is already added");

                    }

                    } catch (CouchbaseLiteException e) {
                                e.printStackTrace();
                                errCallback.invoke("Not inserted");

                    }

            } else {
                // The listId check failed.
                errCallback.invoke("List id not defined");
            }

          } else {

              // The articleId check failed, so listId was never looked at.
              errCallback.invoke("Article id not defined");

          }
    }

  /*
    * Is an article in a list
    *
    * @param String articleId
    * @param String listId
    */
    @ReactMethod
    private void articleIsInList(String articleId, String listId, Callback errCallback, Callback successCallback) {
        // Same lookup as the duplicate check in addArticleToList.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(LISTARTICLE))
                .and(Expression.property("list").equalTo(Expression.string(listId)))
                .and(Expression.property("article").equalTo(Expression.string(articleId))));
        try {
            List<Result> result = query.execute().allResults();
            // Replies false when the article is not in the list, otherwise the id of the first
            // matching entry, so one callback gives either a flag or an id.
            if (result.size() == 0) {
                successCallback.invoke(false);
            } else {
                // Meta.id without an alias is read back under "id".
                successCallback.invoke(result.get(0).getString("id"));
            }
        } catch (CouchbaseLiteException e) {
            errCallback.invoke("Introuvable");
        }
    }

  /*
    * Set bought state of an article in list
    *
    * @param String listArticleId
    * @param Boolean boughted
    */
    @ReactMethod
    private void boughtArticle(String listArticleId, Boolean boughted, Callback errCallback, Callback successCallback) {
        // Takes a list entry id; boughted lives on the entry, so the same article can be bought in
        // one list and not in another.
        Document databaseArticle = database.getDocument(listArticleId);
        // A missing entry goes to the error callback and the method returns.
        if (databaseArticle == null) {
            errCallback.invoke("Not found");
            return;
        }
        try {
            MutableDocument mutableArticle = databaseArticle.toMutable();
            // The Boolean argument is unboxed here, so it must not be null.
            mutableArticle.setBoolean("boughted", boughted);
            // Restamps the channel before saving.
            addChannelsToDocument(mutableArticle);
            database.save(mutableArticle);
            // The reply is a fixed text.
            successCallback.invoke("Succcess");
        } catch (CouchbaseLiteException e) {
            errCallback.invoke("Error on change state");
        }
    }

  /*
    * reorder list
    *
    *
    * @param ReadableArray articleInListIds
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void reorderList( ReadableArray articleInListIds , Callback errCallback, Callback successCallback) {
        // One try around the whole loop: a failure stops it with earlier entries already
        // renumbered.
        try {
            // Each entry's order becomes its index in the array, so ["b", "a"] gives b order 0 and
            // a order 1; getListArticles with sortType 3 then returns them in that order.
            for( int i = 0 ;  i < articleInListIds.size() ;i++ ){

                // Every id must exist, since the lookup result is used without a check.
                MutableDocument mutableListArticle = database.getDocument(articleInListIds.getString(i)).toMutable();
                mutableListArticle.setInt("order", i);
                // Restamps the channel on each entry as it is saved.
                addChannelsToDocument(mutableListArticle);
                database.save(mutableListArticle);

            }
            // A fixed text once every entry has been saved.
            successCallback.invoke("reOrdered");
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke("Not reordered");

        }
    }
   /*
    * Articles in list
    *
    * @param listId
    */
    @ReactMethod
    private void getArticlesInList(String listId, Callback errCallback, Callback successCallback) {

        // Returns only the article ids referenced by a list's entries, as strings, in no set order
        // and without checking that the articles exist.
        DataSource from = DataSource.database(database).as("listarticleDS");
        SelectResult selectResultArticle = SelectResult.expression(Expression.property("article").from("listarticleDS"));
        // Filters by type and list, with no join.
        Query q = QueryBuilder.select(selectResultArticle).from(from)
                .where(Expression.property("type").from("listarticleDS").equalTo(Expression.string(LISTARTICLE))
                .and(Expression.property("list").from("listarticleDS").equalTo(Expression.string(listId))));
        try {
            ResultSet resultSet = q.execute();
            WritableArray  articles  = Arguments.createArray();
            for (Result i : resultSet) {
                // Each row gives the entry's "article" value.
                articles.pushString(i.getString("article"));
                 }
            successCallback.invoke(articles);
        } catch (CouchbaseLiteException e) {

            e.printStackTrace();

            errCallback.invoke("Liste de recherche Introuvable ...");

        }

    }

   /*
    * Articles in list, ordered by list article order
    *
    * @param listId
    * @param articleIds
    */
    @ReactMethod
    private void getArticlesInListByArticleIds(String listId, ReadableArray articleIds, Callback errCallback, Callback successCallback) {
        getSortType(listId);
        // Four aliases over the same database, one for each kind of document joined below.
        DataSource from = DataSource.database(database).as("listarticleds");
        DataSource fromJoinOnArticle = DataSource.database(database).as("articleds");
        DataSource fromJoinOnCategory = DataSource.database(database).as("categoryds");
        DataSource fromJoinOnList = DataSource.database(database).as("listds");
        // Entries of listId joined to their article, that article's category and the list, each
        // side filtered by type, and sorted by the entry's own order ascending. The inner join on
        // category leaves out entries whose article has no category.
        Query q = QueryBuilder.select(SelectResult.expression(Meta.id.from("listarticleds")).as("id")
                              , SelectResult.expression(Expression.property("name").from("articleds")).as("name")
                              , SelectResult.expression(Expression.property("order").from("listarticleds"))
                              , SelectResult.expression(Expression.property("qty").from("listarticleds"))
                              , SelectResult.expression(Expression.property("unit").from("articleds"))
                              , SelectResult.expression(Expression.property("name").from("listds")).as("listname")
                              , SelectResult.expression(Expression.property("note").from("articleds")) )
                            .from(from)
                            .join(Join.join(fromJoinOnArticle)
                            .on(Expression.property("article").from("listarticleds").equalTo(Meta.id.from("articleds"))),
                            Join.join(fromJoinOnCategory)
                            .on(Expression.property("category").from("articleds").equalTo(Meta.id.from("categoryds"))),
                            Join.join(fromJoinOnList)
                            .on(Expression.property("list").from("listarticleds").equalTo(Meta.id.from("listds"))))
                           .where(Expression.property("type").from("listarticleds").equalTo(Expression.string(LISTARTICLE))
                           .and(Expression.property("type").from("listds").equalTo(Expression.string(LIST)))
                           .and(Expression.property("type").from("articleds").equalTo(Expression.string(ARTICLE)))
                           .and(Expression.property("list").from("listarticleds").equalTo(Expression.string(listId))))
                           .orderBy(Ordering.expression(Expression.property("order").from("listarticleds")).ascending());
        try {
            ResultSet resultSet = q.execute();
            WritableArray  items  = Arguments.createArray();
            // Each row becomes a map with id, name, order, qty, unit, listname and note.
            for (Result i : resultSet) {
                items.pushMap(Arguments.makeNativeMap(i.toMap()));
            }
            successCallback.invoke(items);
        } catch (CouchbaseLiteException e) {
            errCallback.invoke("Introuvable ...");
        }
    }

   /*
    * delete complete shoppingList
    */
    @ReactMethod
    private void deleteList(String listId, Callback errCallback, Callback successCallback) {
        // Deletes a list together with its entries.
        DataSource from = DataSource.database(database).as("listarticleDS");
        SelectResult selectResultId = SelectResult.expression(Meta.id.from("listarticleDS"));
        // Selects every document whose list property equals listId, with no type filter.
        Query q = QueryBuilder.select(selectResultId).from(from)
                .where(Expression.property("list").from("listarticleDS").equalTo(Expression.string(listId)));
        try {
            ResultSet resultSet = q.execute();
            for (Result i : resultSet) {
                // The id comes back under "id" because Meta.id has no alias here.
                String _id = i.getString("id");
                Document sublist = database.getDocument(_id);
                database.delete(sublist);
                 }
            // The list itself is deleted last, after all its entries; if an entry delete fails,
            // the list remains and the call can be repeated.
            Document list = database.getDocument(listId);
             database.delete(list);
                // Sent only after both the entries and the list are gone.
                successCallback.invoke("Deleted");
        } catch (CouchbaseLiteException e) {
                errCallback.invoke("Error on delete");

        }
    }

  /*
    * delete all boughted articles in listId
    *
    * @param listId
    */
    @ReactMethod
    private void cleanList(String listId, Callback errCallback, Callback successCallback) {
        // Entries of this list that are marked boughted true.
        Query querySearch = QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(LISTARTICLE))
                .and(
                        Expression.property("boughted").equalTo(Expression.booleanValue(true))
                        .and( Expression.property("list").equalTo(Expression.string(listId))))
                );

        try {

                ResultSet resultSet = querySearch.execute();

                // Each bought entry is reloaded by id and deleted, leaving a tombstone that
                // replicates.
                for (Result i : resultSet) {
                    String _id = i.getString("id");
                    Document articleInList = database.getDocument(_id);
                    database.delete(articleInList);
                }

                // Compaction runs after the deletes and before the reply, so a compaction failure
                // reports "Not cleaned" even though the entries are already gone.
                database.compact();

                // The reply does not say how many entries were removed.
                successCallback.invoke("Cleaned");

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke("Not cleaned");
        }
    }

    @ReactMethod
    private void unBoughtAll(String listId, Callback errCallback, Callback successCallback) {
        // Same selection as cleanList, but the entries are kept and set back to not bought.
        Query querySearch = QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(LISTARTICLE))
                .and(Expression.property("boughted").equalTo(Expression.booleanValue(true))
                .and(Expression.property("list").equalTo(Expression.string(listId))))
                );

        try {

                ResultSet resultSet = querySearch.execute();

                for (Result i : resultSet) {
                      // Each entry is reloaded by id; only boughted changes.
                      MutableDocument mutableListArticle = database.getDocument(i.getString("id")).toMutable();
                      mutableListArticle.setBoolean("boughted", false);
                      database.save(mutableListArticle);
                }
                // Compaction runs here too before the reply.
                database.compact();
                successCallback.invoke("Unboughted");

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke("Error");
        }
    }



  /*
    * Remove article from list
    *
    * @param articleInListIds
    */
    @ReactMethod
    private void removeArticleFromList( ReadableArray articleInListIds , Callback errCallback, Callback successCallback) {
        // Deletes list entries by their ids; the articles they point to are kept.
        try {
            for( int i = 0 ;  i < articleInListIds.size() ;i++ ){

                // Every id must exist, since delete receives the lookup result as is.
                Document articleInList = database.getDocument(articleInListIds.getString(i));
                database.delete(articleInList);

            }
            successCallback.invoke("deleted");
        } catch (CouchbaseLiteException e) {
                 e.printStackTrace();
                 errCallback.invoke("Not reordered");

        }
    }

  /*
    * Remove article from list by article id
    *
    * @param articleId
    */
    @ReactMethod
    private void removeArticleFromListByArticleId(String articleId, Callback errCallback, Callback successCallback) {
        // Removes the article's entries from every list, not from one list; the article document
        // itself stays.
        Query querySearch = QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(LISTARTICLE))
                .and(Expression.property("article").equalTo(Expression.string(articleId))));
        try {
            ResultSet resultSet = querySearch.execute();
            for (Result i : resultSet) {
                // Each entry is reloaded by id and deleted, leaving tombstones that replicate.
                Document articleInList = database.getDocument(i.getString("id"));
                database.delete(articleInList);
            }
            // Sent after every matching entry is gone, including when none matched.
            successCallback.invoke("Removed");
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            errCallback.invoke("Database error");
        }
    }



  /*
    * delete articles and their entries in all lists
    *
    * @param articleInListIds
    */
    @ReactMethod
    private void deleteArticleFromList( ReadableArray articleInListIds , Callback errCallback, Callback successCallback) {

        // One try around everything, so a failure stops partway with earlier articles already
        // deleted.
        try {

            // Each given id is a list entry. Its article is found through the entry, then every
            // entry pointing at that article in any list is deleted, and finally the article.
            for( int i = 0 ;  i < articleInListIds.size() ;i++ ){

                // The entry must exist, since its "article" value is read directly.
                Document articleInList = database.getDocument(articleInListIds.getString(i));
                // The article id is read before any delete, while the entry still exists.
                String articleId = articleInList.getString("article");

                   DataSource from = DataSource.database(database).as("listArticle");

                   SelectResult selectResultId = SelectResult.expression(Meta.id.from("listArticle")).as("articleInListId");

                   // Entries in all lists that point at this article.
                   Query q = QueryBuilder.select(selectResultId).from(from)
                           .where(Expression.property("type").from("listArticle").equalTo(Expression.string(LISTARTICLE))
                           .and(Expression.property("article").from("listArticle").equalTo(Expression.string(articleId))));

                   ResultSet resultSet = q.execute();

                    for (Result result : resultSet) {

                        // The starting entry is among these results, so it is deleted here as
                        // well.
                        Document listArticle = database.getDocument(result.getString("articleInListId"));
                        database.delete(listArticle);

                    }


                // The article is deleted after all its entries.
                Document article = database.getDocument(articleId);
                database.delete(article);
            }

            // A fixed text once every article is handled.
            successCallback.invoke("deleted");

        } catch (CouchbaseLiteException e) {

                 e.printStackTrace();

                 errCallback.invoke("Not reordered");

        }

    }

  /*
    * delete all history from database
    */
    @ReactMethod
    private void deleteAllHistory(  Callback errCallback, Callback successCallback) {

         // Selects every history document regardless of article.
         Query querySearch = QueryBuilder.select(SelectResult.expression(Meta.id))
                 .from(DataSource.database(database))
                 .where(Expression.property("type").equalTo(Expression.string(HISTORY)));

         try {

             ResultSet resultSet = querySearch.execute();

             // Each one is reloaded by id and deleted.
             for (Result i : resultSet) {
             String _id = i.getString("id");
             Document history = database.getDocument(_id);
             database.delete(history);
         }


         // Sent after the loop, including when there was no history.
         successCallback.invoke("clean");

         } catch (CouchbaseLiteException e) {

             errCallback.invoke("Not found ...");

         }

    }




  /*
    * delete history entry from database
    *
    * @param id
    */
    @ReactMethod
    private void deleteHistory(String id, Callback errCallback, Callback successCallback) {
        // Deletes one history document by id; a missing id goes to the error callback.
        Document history = database.getDocument(id);
        if (history == null) {
            errCallback.invoke("History not found");
        } else {
             try {

                database.delete(history);

                successCallback.invoke("Deleted");

                } catch (CouchbaseLiteException e) {

                   errCallback.invoke("Category not deleted");

                }
        }
    }

  /*
    * duplicate list from database
    *
    * @param listId
    * @param newList
    */
    @ReactMethod
    private void duplicateList(String listId, ReadableMap newList, Callback errCallback, Callback successCallback) {
        // Copies a list and its entries into a new list; the source list must exist.
        Document list = database.getDocument(listId);
        if (list == null) {
            errCallback.invoke("Not found");
        } else {
             try {

                // The copy takes its name from newList and sortOrder, sortType, sortData and order
                // from the source.
                final MutableDocument mutableList =  new MutableDocument()
                                                               .setString("type", LIST)
                                                               .setDate("createdAt", new java.util.Date());

                // The copy's name comes straight from newList, whose "onlynonboughted" flag is
                // read further down in the same direct way.
                mutableList.setString("name",newList.getString("name"));
                // getInt gives 0 for a source list without sort values, so the copy then sorts by
                // creation time.
                mutableList.setInt("sortOrder",list.getInt("sortOrder"));
                mutableList.setInt("sortType",list.getInt("sortType"));
                // sortData is copied as stored, pointing at the same categories order document.
                mutableList.setString("sortData",list.getString("sortData"));
                mutableList.setInt("order",list.getInt("order"));

                // Stamps the current channel before the save.
                addChannelsToDocument(mutableList);

                // The new list must be saved first, since its generated id is known only
                // afterwards.
                database.save(mutableList);
                // Every copied entry takes this id as its list reference.
                String mutableListId = mutableList.getId();
                DataSource from = DataSource.database(database).as("listarticleds");
                SelectResult  selectResultId = SelectResult.expression(Meta.id.from("listarticleds")).as("_id");
                // Expression.all() from the alias returns the whole entry as one nested map under
                // "article"; _id holds the entry's own id.
                SelectResult  selectResultListArticle = SelectResult.expression(Expression.all().from("listarticleds")).as("article");
                // Selects the source list's entries only.
                ResultSet listArticles = QueryBuilder.select(selectResultId,selectResultListArticle).from(from)
                                                             .where(Expression.property("type").from("listarticleds").equalTo(Expression.string(LISTARTICLE))
                                                             .and(Expression.property("list").from("listarticleds").equalTo(Expression.string(listId)))).execute();
                 for (Result i : listArticles) {
                     MutableDocument mutableListArticle = new MutableDocument();
                    // Converted through the bridge map types so fields can be read with the
                    // ReadableMap getters.
                    WritableMap data = Arguments.makeNativeMap(i.toMap());
                    ReadableMap article =  data.getMap("article");
                    // With onlynonboughted true, entries already bought are skipped; otherwise
                    // every entry is copied.
                    if(article.getBoolean("boughted") && newList.getBoolean("onlynonboughted") ) {
                         continue;
                    }
                    // Copies order, article, reduction and qty from the source entry.
                    mutableListArticle.setInt("order", article.getInt("order"));
                    mutableListArticle.setString("article", article.getString("article"));
                    mutableListArticle.setString("reduction", article.getString("reduction"));
                    mutableListArticle.setDouble("qty", article.getDouble("qty"));
                    mutableListArticle.setString("type", LISTARTICLE);
                    // Copies always start not bought, dated now, and point at the new list.
                    mutableListArticle.setBoolean("boughted", false);
                    mutableListArticle.setDate("createdAt", new java.util.Date());
                    // The link to the new list is what makes getListArticles find the copy.
                    mutableListArticle.setString("list", mutableListId);
                    addChannelsToDocument(mutableListArticle);
                    // Each copy is saved separately, so a failure leaves the new list with only
                    // the entries copied so far.
                    database.save(mutableListArticle);
                }
                // The reply is a fixed text; the new list id is not returned.
                successCallback.invoke("ok");
                } catch (CouchbaseLiteException e) {
                   e.printStackTrace();
                   // The error callback gets two arguments here: a label and the exception text.
                   errCallback.invoke("Error : ", e.toString() );

                }
        }
    }

   /*
    * Get list by id
    *
    * @param String listId
    */
    @ReactMethod
    private void getListById(String listId, Callback errCallback, Callback successCallback) {

        // Same pattern as getArticleById without images.
        Document list = database.getDocument(listId);

        // A missing list is answered through the success callback with an empty array.
        if (list == null) {

            successCallback.invoke(Arguments.createArray());

        } else {

            MutableDocument mutableList = list.toMutable();

             // For a non-empty list the id is added to the reply under "id".
             if (list.count() > 0) {

                 WritableMap listResp = Arguments.makeNativeMap(mutableList.toMap());
                 listResp.putString("id", mutableList.getId());
                 successCallback.invoke(listResp);

            } else {

                // An empty document is sent as its empty map, with no id.
                successCallback.invoke(Arguments.makeNativeMap(list.toMap()));

            }

        }

    }

    /**
     * Returns only the sort settings of a list. getInt yields 0 when a key is absent, so an unset
     * list reads as sortType 0, sortOrder 0.
     */
    @ReactMethod
    private void getListSortConfig(String listId, Callback errCallback, Callback successCallback) {
        Document list = database.getDocument(listId);
        if (list == null) {
            errCallback.invoke("Not found");
        } else {
            WritableMap response = Arguments.createMap();
            // sortType selects the key and sortOrder the direction in getListArticles.
            response.putInt("sortType",list.getInt("sortType"));
            response.putInt("sortOrder",list.getInt("sortOrder"));
            // sortData is the categories order id, or null when never set.
            response.putString("sortData",list.getString("sortData"));

              successCallback.invoke(response);
        }
    }


    /**
     * Builds the full view of one list: its entries joined to article, category and list,
     * left-joined to unit, reduction and taxe, sorted by the list's own settings, with the list's
     * name and sort configuration in the reply.
     */
    @ReactMethod
    private void getListArticles(String listId, Callback errCallback, Callback successCallback) {

        // The list is loaded first, both to fail early when it is missing and to read its sort
        // settings.
        Document list = database.getDocument(listId);

        if (list == null) {

            errCallback.invoke("Error : list not found");

        } else {


            // LIST SELECT DATASOURCE QUERY
            DataSource from = DataSource.database(database).as("listarticleds");
            // Each alias lets the same database appear once more in the query, one alias per kind
            // of document.
            DataSource fromJoinOnArticle = DataSource.database(database).as("articleds");
            DataSource fromJoinOnCategory = DataSource.database(database).as("categoryds");
            DataSource fromJoinOnList = DataSource.database(database).as("listds");
            DataSource fromJoinOnUnit = DataSource.database(database).as("unitds");
            DataSource fromJoinOnReduction = DataSource.database(database).as("reductionds");
            DataSource fromJoinOnTaxe = DataSource.database(database).as("taxeds");
            // Fallback ordering used only for a sortType outside 0 to 3.
            Ordering orderExpression = Ordering.expression(Expression.property("date").from("listarticleds"));

            // Assigned in every branch of the switch below before the query uses it.
            Ordering sortExpression;

            // Read with getInt, so an absent sortType or sortOrder counts as 0.
            Integer sortType = list.getInt("sortType");
            Integer sortOrder = list.getInt("sortOrder");
            // sortData holds the id of a categories order document, or "-1".
            String sortCategoriesId = list.getString("sortData");
            // Stays empty unless sortType is 2 and the referenced categories order document
            // exists.
            WritableArray sortCategories = Arguments.createArray();
            // SortType : 0=Creation; 1=Name; 2=Category; 3=Order in list;

            switch(sortType) {
                // sortType 0 orders entries by the createdAt stamped when they were added.
                case 0:
                    // sortOrder 0 means ascending; any other value means descending, in every case
                    // below.
                    if (sortOrder == 0) {
                        sortExpression = Ordering.expression(Expression.property("createdAt").from("listarticleds")).ascending();
                    } else {
                        sortExpression = Ordering.expression(Expression.property("createdAt").from("listarticleds")).descending();
                    }
                    break;
                // sortType 1 orders by the article's name.
                case 1:
                    if (sortOrder == 0) {
                        sortExpression = Ordering.expression(Expression.property("name").from("articleds")).ascending();
                    } else {
                        sortExpression = Ordering.expression(Expression.property("name").from("articleds")).descending();
                    }
                    break;
                // sortType 2 orders by category.
                case 2:
                            // When sortData names a categories order, its "order" array of
                            // category ids is sent back as sortCategories so the client can group
                            // by it; the query itself sorts on each category's own order property.
                            if (sortCategoriesId != "-1") {
                                // A missing categories order document is skipped and
                                // sortCategories stays empty.
                                Document orderCursor = database.getDocument(sortCategoriesId);
                                if(orderCursor != null) {
                                    // The stored document must have an "order" array, since toList
                                    // is called on it directly.
                                    sortCategories = Arguments.makeNativeArray(orderCursor.toMutable().getArray("order").toList());
                                }
                            }

                            // Categories are sorted by the order value createCategory assigns; the
                            // hidden default category has order 9999999 and so comes last in
                            // ascending order.
                            if (sortOrder == 0) {
                                sortExpression = Ordering.expression(Expression.property("order").from("categoryds")).ascending();
                            } else {
                                sortExpression = Ordering.expression(Expression.property("order").from("categoryds")).descending();
                            }
                            break;

                // sortType 3 orders by the entry's own order, set by reorderList.
                case 3:
                    if (sortOrder == 0) {
                        sortExpression = Ordering.expression(Expression.property("order").from("listarticleds")).ascending();
                    } else {
                        sortExpression = Ordering.expression(Expression.property("order").from("listarticleds")).descending();
                    }
                    break;
                default:
                     // Any sortType beyond 3 falls back to the entry's date property.
                     sortExpression = orderExpression;
                    break;
            }

                 // The left joins keep entries whose article has no matching unit or taxe, or
                 // whose reduction id matches nothing; each left join also checks the joined
                 // document's type. articleId is read from the article's "_id" property, not from
                 // Meta.id.
                 Query q = QueryBuilder.select(SelectResult.expression(Meta.id.from("listarticleds")).as("_id")

                              , SelectResult.expression(Expression.property("_id").from("articleds")).as("articleId")

                              , SelectResult.expression(Expression.property("name").from("articleds")).as("name")

                              , SelectResult.expression(Expression.property("createdAt").from("listarticleds")).as("createdAt")

                              , SelectResult.expression(Expression.property("boughted").from("listarticleds"))

                              , SelectResult.expression(Expression.property("qty").from("listarticleds"))

                              , SelectResult.expression(Expression.property("unit").from("articleds"))

                              , SelectResult.expression(Expression.property("name").from("unitds")).as("unitname")

                              , SelectResult.expression(Expression.property("multiply").from("unitds"))

                              , SelectResult.expression(Expression.property("reduction").from("reductionds"))

                              , SelectResult.expression(Expression.property("rate").from("taxeds"))

                              , SelectResult.expression(Expression.property("order").from("listarticleds"))

                              , SelectResult.expression(Expression.property("price").from("articleds"))

                              , SelectResult.expression(Expression.property("image").from("articleds"))

                              , SelectResult.expression(Expression.property("category").from("articleds"))

                              , SelectResult.expression(Expression.property("note").from("articleds"))

                              , SelectResult.expression(Expression.property("name").from("categoryds")).as("catname")

                              , SelectResult.expression(Expression.property("color").from("categoryds")).as("catcolor")

                              , SelectResult.expression(Expression.property("image").from("categoryds")).as("catimage")

                              , SelectResult.expression(Expression.property("order").from("categoryds")).as("catorder") )

                            .from(from)

                            .join(Join.join(fromJoinOnArticle)

                            .on(Expression.property("article").from("listarticleds").equalTo(Meta.id.from("articleds"))),

                            Join.join(fromJoinOnCategory)

                            .on(Expression.property("category").from("articleds").equalTo(Meta.id.from("categoryds"))),

                            Join.join(fromJoinOnList)

                            .on(Expression.property("list").from("listarticleds").equalTo(Meta.id.from("listds"))),

                            Join.leftJoin(fromJoinOnUnit)
                            .on(
                                Expression.property("unit").from("articleds").equalTo(Meta.id.from("unitds"))
                                .and(
                                    Expression.property("type").from("unitds").equalTo(Expression.string(UNIT))
                                )
                            ),
                            Join.leftJoin(fromJoinOnReduction)
                            .on(
                                Expression.property("reduction").from("listarticleds").equalTo(Meta.id.from("reductionds"))
                                .and(
                                    Expression.property("type").from("reductionds").equalTo(Expression.string(REDUCTION))
                                )
                            ),
                            Join.leftJoin(fromJoinOnTaxe)
                            .on(
                                Expression.property("taxe").from("articleds").equalTo(Meta.id.from("taxeds"))
                                .and(
                                   Expression.property("type").from("taxeds").equalTo(Expression.string(TAXE))
                                )
                            )
                        )


                           .where(Expression.property("type").from("listarticleds").equalTo(Expression.string(LISTARTICLE)).and(Expression.property("type").from("listds").equalTo(Expression.string(LIST)))
                           .and(Expression.property("type").from("articleds").equalTo(Expression.string(ARTICLE)))
                           .and(Expression.property("list").from("listarticleds").equalTo(Expression.string(listId)))
                           )
                           .orderBy(sortExpression);

        // Any failure while running or reading the query ends in the error callback.
        try {
            ResultSet resultSet = q.execute();
            WritableArray  items  = Arguments.createArray();
            // The reply is one map holding the list's settings and its rows.
            WritableMap response = Arguments.createMap();

            for (Result i : resultSet) {

                // Each row is copied into an in-memory MutableDocument only so the image blob can
                // be swapped for text; it is never saved.
                MutableDocument mutableListArticle = new MutableDocument(i.toMap());
                // getBlob returns null when image is absent or not a blob.
                Blob image = i.getBlob("image");
                if(image!=null){
                    // Blobs cannot cross the bridge, so the image is sent as Base64 text.
                    mutableListArticle.setString("image",Base64.encodeToString(image.getContent(), Base64.DEFAULT));
                } else {
                    // No image gives an empty string, so every row has an image key.
                    mutableListArticle.setString("image","");
                }
                 items.pushMap(Arguments.makeNativeMap(mutableListArticle.toMap()));
            }

             // Name and sort settings come from the list document loaded at the top, so they are
             // present even for a list with no entries.
             response.putString("name",list.getString("name"));
             response.putInt("sortType",list.getInt("sortType"));
             response.putInt("sortOrder",list.getInt("sortOrder"));
             response.putString("sortData",list.getString("sortData"));
             // Empty unless sortType 2 found a categories order.
             response.putArray("sortCategories",sortCategories);
             // The rows, in the order chosen by sortExpression.
             response.putArray("list",items);

            successCallback.invoke(response);

        } catch (CouchbaseLiteException e) {

            e.printStackTrace();

            errCallback.invoke("Error : ", e.toString() );

        }

        }

    }

    /**
     * Returns just the article names of a list, as strings, in no set order; the join and type
     * filter drop entries whose article is missing.
     */
    @ReactMethod
    private void getListArticlesName(String listId, Callback errCallback, Callback successCallback) {

        Document list = database.getDocument(listId);

        if (list == null) {

            errCallback.invoke("Error : list not found");

        } else {

            DataSource from = DataSource.database(database).as("listarticleds");
            DataSource fromJoinOnArticle = DataSource.database(database).as("articleds");

             // Selects only the name, so each row has a single key.
             Query q = QueryBuilder.select(SelectResult.expression(Expression.property("name").from("articleds")).as("name")
                             )

                           .from(from)

                           .join(Join.join(fromJoinOnArticle)

                            .on(Expression.property("article").from("listarticleds").equalTo(Meta.id.from("articleds"))))

                           .where(Expression.property("type").from("listarticleds").equalTo(Expression.string(LISTARTICLE)).and(Expression.property("type").from("articleds").equalTo(Expression.string(ARTICLE)))
                           .and(Expression.property("list").from("listarticleds").equalTo(Expression.string(listId)))
                           );

        try {

            ResultSet resultSet = q.execute();
            WritableArray  items  = Arguments.createArray();

            for (Result i : resultSet) {

                // Names are pushed as plain strings rather than maps.
                items.pushString(i.getString("name"));
            }

             successCallback.invoke(items);

        } catch (CouchbaseLiteException e) {

            e.printStackTrace();

            errCallback.invoke("Error : ", e.toString() );

        }

        }

    }

  /*
    * Create Category
    *
    *
    * @param String name
    * @param String color
    * @param String image
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void createCategory ( String name, String color, String image, Callback errCallback, Callback successCallback) {
        // The next order is computed before the document is built: the highest order among visible
        // categories plus one. With visible orders 1, 2 and 5, the new category gets 6.
        Integer catOrder = getLastCategoryOrder();
    // Only the save can throw in this block.
    try {
         // Name, color and image are stored as given, with no checks.
         MutableDocument mutableCategory =  new MutableDocument()
                                                          .setString("type", CATEGORY)
                                                          .setString("name", name)
                                                          .setString("color", color)
                                                          .setString("image", image);
          // A category named "__DefaultCategory" is stored hidden with order 9999999.
          // getLastCategoryOrder counts only visible categories, so this value never feeds into
          // the next order.
          if("__DefaultCategory".equals(name)) {
              mutableCategory.setBoolean("isVisible", false);
              mutableCategory.setInt("order", 9999999);
          } else {
              mutableCategory.setBoolean("isVisible", true);
              // Visible categories take the next order after the highest visible one.
              mutableCategory.setInt("order", catOrder + 1);
          }

             // Stamps the current channel before the save.
             addChannelsToDocument(mutableCategory);
             database.save(mutableCategory);
             // The reply is only the new category's id.
             successCallback.invoke(mutableCategory.getId());

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke("init");

        }
    }

    /**
     * MAX of order over visible categories. When no value is found, getInt on the result gives 0,
     * so the first visible category gets order 1.
     */
    public int getLastCategoryOrder() {
        Query query = QueryBuilder.select(
           SelectResult.expression(Function.max(Expression.property("order"))).as("maxOrder")
        ).from(DataSource.database(database))
        .where(
          Expression.property("type").equalTo(Expression.string(CATEGORY))
          .and(Expression.property("isVisible").equalTo(Expression.booleanValue(true)))
          );
        try {
                List<Result> result =  query.execute().allResults();
                // The empty-result branch also returns 0.
                if(!result.isEmpty()) {
                    return result.get(0).getInt("maxOrder");
                } else {
                    return 0;
                }
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                // A query failure is printed and treated as order 0.
                return 0;
        }
    }
   /*
    * Get Category by name
    *
    * @param String catName
    */
    @ReactMethod
    private void getCategoryByName(String   catName, Callback errCallback, Callback successCallback) {

       // Every category with exactly this name, case-sensitive, as maps of id, name and color.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
       SelectResult.property("color"))
        .from(DataSource.database(database))
        .where(
                Expression.property("name").equalTo(Expression.string(catName))
                .and(Expression.property("type").equalTo(Expression.string(CATEGORY)))
        );

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();

        // Matching categories are returned in the order the query produced them.
        for (Result result : resultSet) {

             items.pushMap(Arguments.makeNativeMap(result.toMap()));

        }

        successCallback.invoke(items);
    }


    /**
     * Used by getCategoryById to look up the hidden default category's id.
     */
    private String catIdByName(String catName) {
        // Returns the first category id with that name, or "-1" when there is none or the query
        // fails.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id)
                                           , SelectResult.property("name")
                                           , SelectResult.property("color"))
                                  .from(DataSource.database(database))
                                  .where(
                                           Expression.property("name").equalTo(Expression.string(catName))
                                           .and(Expression.property("type").equalTo(Expression.string(CATEGORY)))
                                   );
        // Query failures are turned into the same "-1" as no match.
        try {
             List<Result> results = query.execute().allResults();
             // With several categories of that name, which one comes first is not fixed, because
             // the query has no ordering.
             return results.isEmpty() ? "-1" : results.get(0).getString("id");
        } catch (CouchbaseLiteException e) {
                return "-1";
        }
    }


   /*
    * Get Category by id
    *
    * @param String catId
    */
    @ReactMethod
    private void getCategoryById(String   catId, Callback errCallback, Callback successCallback) {
        // The id "-1" is answered with a default category map instead of a lookup: its id is found
        // by name, and name and color are fixed values. Nothing is saved.
        if(catId.equals("-1")) {
            // The document is used only as a map builder for the reply.
            MutableDocument mutableCat = new MutableDocument();
            // Becomes "-1" again when no "__DefaultCategory" document exists.
            mutableCat.setString("id",catIdByName("__DefaultCategory"));
            mutableCat.setString("name","__DefaultCategory");
            // The default category always reports this gray color, whatever the stored document
            // says.
            mutableCat.setString("color","#888888");
            successCallback.invoke(Arguments.makeNativeMap(mutableCat.toMap()));
        } else {
            // Any other id is loaded directly, with the usual empty-array reply for a missing
            // document.
            Document cat = database.getDocument(catId);
            if (cat == null) {
                successCallback.invoke(Arguments.createArray());
            } else {
                MutableDocument mutableCat = cat.toMutable();
                 if (cat.count() > 0) {
                     successCallback.invoke(Arguments.makeNativeMap(mutableCat.toMap()));
                } else {
                    successCallback.invoke(Arguments.makeNativeMap(cat.toMap()));
                }
            }

        }
    }


   /*
    * Get all categories ordered by name
    */
    @ReactMethod
    private void getCategories(Callback errCallback, Callback successCallback) {

       // Unicode collation with case and accents significant, so names are sorted by Unicode rules
       // rather than by raw bytes.
       Collation.Unicode collation = Collation.unicode()

            .ignoreCase(false)

            .ignoreAccents(false);

        // Every category, hidden ones included, with id, name, color and image, sorted by name.
        Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("color"), SelectResult.property("image"))
        .from(DataSource.database(database))
        .where(Expression.property("type").equalTo(Expression.string(CATEGORY)))
        .orderBy(Ordering.expression(Expression.property("name")

                            .collate(collation))

                            .ascending());

        try {

            ResultSet resultSet = q.execute();
            WritableArray  items  = Arguments.createArray();
            for (Result result : resultSet) {
                 items.pushMap(Arguments.makeNativeMap(result.toMap()));
            }

            successCallback.invoke(items);

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Category Introuvable");

        }

    }

  /*
    * Create Categories order
    *
    *
    * @param String name
    * @param ReadableArray categories
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void insertCategoriesOrder ( String name, ReadableArray categories, Callback errCallback, Callback successCallback) {

    try {

         // The given category ids are copied in order into the array that getListArticles later
         // returns as sortCategories.
         MutableArray orderList = new MutableArray();
          // Array order is kept exactly as received.
          for( int i = 0 ;  i < categories.size() ;i++ ){
            orderList.addString(categories.getString(i));
          }

          // Stored with its name and the categoriesorder type, which the getters filter on.
          MutableDocument mutableCategoriesOrder =  new MutableDocument().setString("name", name)
                                                                         .setArray("order", orderList)
                                                                         .setString("type", CATEGORIESORDER)
                                                                         ;
             // Stamps the current channel before the save.
             addChannelsToDocument(mutableCategoriesOrder);
             database.save(mutableCategoriesOrder);
             // The reply is only the new document's id.
             successCallback.invoke(mutableCategoriesOrder.getId());

        } catch (CouchbaseLiteException e) {

            // The error callback receives a text and the exception object.
            errCallback.invoke("Error insert unit", e);

        }
    }

  /*
    * update Categories Order
    *
    *
    * @param String categoriesOrderId
    * @param String categoriesOrderName
    * @param ReadableArray categories
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateCategoriesOrder (String categoriesOrderId, String categoriesOrderName, ReadableArray categories, Callback errCallback, Callback successCallback) {

        // Replaces both the name and the whole order array of an existing categories order.
        Document categoriesOrder = database.getDocument(categoriesOrderId);

        if (categoriesOrder == null) {
            errCallback.invoke("Not found");
        } else {

            // Works on a copy; nothing is stored until the save below.
            MutableDocument mutableCategoriesOrder = categoriesOrder.toMutable();
            mutableCategoriesOrder.setString("name",categoriesOrderName);
            // The array is rebuilt from the given ids rather than merged with the stored one.
            MutableArray orderList = new MutableArray();

                    for( int i = 0 ;  i < categories.size() ;i++ ){
                        orderList.addString(categories.getString(i));
                    }

            // The new array replaces the old one entirely.
            mutableCategoriesOrder.setArray("order",orderList);

            try {
                    database.save(mutableCategoriesOrder);
                    successCallback.invoke(Arguments.makeNativeMap(mutableCategoriesOrder.toMap()));
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error ", e);
                }


        }


    }

   /*
    * Get names of categories orders
    */
    @ReactMethod
    private void getNameOfCategoriesOrder(Callback errCallback, Callback successCallback) {

       // Id and name of every categories order, in no set order.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"))
                .from(DataSource.database(database))
                .where(
                        Expression.property("type").equalTo(Expression.string(CATEGORIESORDER))
                );

        ResultSet resultSet = null;
        try {
                resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
                items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);

    }


   /*
    * Get categories order by name
    *
    * @param String name
    */
    @ReactMethod
    private void getCategoriesOrderByName(String name, Callback errCallback, Callback successCallback) {

       // Categories orders with exactly this name, with their order arrays.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("order"))
        .from(DataSource.database(database))
        .where(
                Expression.property("type").equalTo(Expression.string(CATEGORIESORDER))
                .and(Expression.property("name").equalTo(Expression.string(name)))
        );

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);
    }

   /*
    * Get all categories orders
    */
    @ReactMethod
    private void getCategoriesOrder(Callback errCallback, Callback successCallback) {

       // Every categories order with its full order array.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("order"))
        .from(DataSource.database(database))
        .where(
                Expression.property("type").equalTo(Expression.string(CATEGORIESORDER))
        );

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {

            items.pushMap(Arguments.makeNativeMap(result.toMap()));

        }

        successCallback.invoke(items);
    }

   /*
    * duplicate Categories Order
    *
    *
    * @param  id
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void duplicateCategoriesOrder ( String id, Callback errCallback, Callback successCallback) {
        // The source must exist, since its fields are read without a check.
        Document categoriesOrder = database.getDocument(id);
        MutableDocument mutableCategoriesOrder = new MutableDocument();
        // The copy's name gets " +" appended, so "Weekly" becomes "Weekly +".
        mutableCategoriesOrder.setString("name", categoriesOrder.getString("name") + " +");
        // The source's order array is passed into the new document.
        mutableCategoriesOrder.setArray("order", categoriesOrder.getArray("order"));
        // Stamps the current channel on the copy.
        addChannelsToDocument(mutableCategoriesOrder);
        // The type is set after the channel; only the state at save time matters.
        mutableCategoriesOrder.setString("type", CATEGORIESORDER);


        try {

            database.save(mutableCategoriesOrder);
            successCallback.invoke("Duplicated");

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Error duplicate order", e);

        }
    }



   /*
    * Get categories order by id
    *
    * @param String id
    */
    @ReactMethod
    private void getCategoriesOrderById(String id, Callback errCallback, Callback successCallback) {

       // Type filter plus id match, so the id of another kind of document yields an empty array
       // rather than that document.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("order"))
        .from(DataSource.database(database))
        .where(
                Expression.property("type").equalTo(Expression.string(CATEGORIESORDER))
                .and(Meta.id.equalTo(Expression.string(id)))
        );

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);

    }

   /*
    * delete categories order
    *
    * @param String categoriesOrderId
    */
    @ReactMethod
    private void deleteCategoriesOrder(String categoriesOrderId, Callback errCallback, Callback successCallback) {
        // Deletes a categories order by id; lists whose sortData still names it get no
        // sortCategories from getListArticles.
        Document categoriesOrder = database.getDocument(categoriesOrderId);
        if (categoriesOrder == null) {
            errCallback.invoke("Categories Order not found");
        } else {
             try {
                database.delete(categoriesOrder);
                successCallback.invoke("Deleted");
             } catch (CouchbaseLiteException e) {
                errCallback.invoke("Categories Order not deleted");
             }
        }

    }



  /*
    * update Category
    *
    *
    * @param String   catId
    * @param ReadableMap category
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateCategory (String   catId, ReadableMap  category , Callback errCallback, Callback successCallback) {
        // Partial update: only name, color and image present in the map are written; the rest stay
        // as stored.
        Document cat = database.getDocument(catId);
        if (cat == null) {
            errCallback.invoke("Not found");
        } else {
            MutableDocument mutableCat = cat.toMutable();
             if (category.hasKey("name")) {
                mutableCat.setString("name",category.getString("name"));
            }
            if (category.hasKey("color")) {
                mutableCat.setString("color",category.getString("color"));
            }
            if (category.hasKey("image")) {
                mutableCat.setString("image",category.getString("image"));
            }
              try {
                    // Restamps the channel before saving.
                    addChannelsToDocument(mutableCat);
                    database.save(mutableCat);
                    successCallback.invoke(Arguments.makeNativeMap(mutableCat.toMap()));
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error");
                }
        }
    }


  /*
    * delete Category
    *
    *
    * @param String   catId
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void deleteCategory(String   catId, Callback errCallback, Callback successCallback) {
        // Deletes a category by id; articles that reference it keep the old id in their category
        // field.
        Document category = database.getDocument(catId);
        if (category == null) {
            errCallback.invoke("Category not found");
        } else {
             try {
                database.delete(category);
                successCallback.invoke("Deleted");
             } catch (CouchbaseLiteException e) {
                errCallback.invoke("Category not deleted");
             }
        }
    }





   /*
    * Insert History
    *
    * @param String articleId
    * @param Float qty
    */
    public void insertHistory(String   articleId,Float qty) {
        // Keeps one history document per article. The first time an article is added to a list,
        // its qty and the time are stored; afterwards only "last" is refreshed. Adding with qty 2
        // and later with qty 5 leaves qty 2.
        Query q = QueryBuilder.select(SelectResult.expression(Meta.id),SelectResult.expression(Expression.property("article")))
                .from(DataSource.database(database))
                .where(
                        Expression.property("type").equalTo(Expression.string(HISTORY))
                        .and(Expression.property("article").equalTo(Expression.string(articleId)))
                );

        try {
           List<Result> result =  q.execute().allResults();

            // No history for this article yet, so a new document is created.
            if(result.isEmpty()) {
                MutableDocument mutableHistory = new MutableDocument();
                mutableHistory.setString("type", HISTORY);
                mutableHistory.setString("article", articleId);
                // The float qty from addArticleToList is widened to double here.
                mutableHistory.setDouble("qty", qty);
                // "last" is the time getHistories sorts on, newest first.
                mutableHistory.setDate("last", new java.util.Date());
                addChannelsToDocument(mutableHistory);
                database.save(mutableHistory);
            } else {

                // Reuses the first matching history document; if there were several, the others
                // are left as they are.
                MutableDocument mutableHistory = database.getDocument(result.get(0).getString("id")).toMutable();
                // Only the time changes; qty keeps its first value.
                mutableHistory.setDate("last", new java.util.Date());
                addChannelsToDocument(mutableHistory);
                database.save(mutableHistory);

             }

        } catch (CouchbaseLiteException e) {
                // Failures are only printed; there is no callback, and the list entry was already
                // saved by the caller.
                e.printStackTrace();
        }
    }






   /*
    * Get History
    *
    * @param Integer limit
    */
    @ReactMethod
    private void getHistories( Integer   limit, Callback errCallback, Callback successCallback) {


        // Two aliases: history documents and the articles they refer to.
        DataSource from = DataSource.database(database).as("historyDS");
        DataSource fromJoinOnArticle = DataSource.database(database).as("articleDS");


        // History joined to its article, most recently used first, with at most limit rows. The
        // history id comes back as "id" and the article id as articleId, with qty, last and the
        // article name. limit is unboxed into intValue, so it must not be null.
        Query q = QueryBuilder.select(SelectResult.expression(Meta.id.from("historyDS"))
                                           , SelectResult.expression(Meta.id.from("articleDS")).as("articleId")
                                           , SelectResult.expression(Expression.property("article").from("historyDS"))
                                           , SelectResult.expression(Expression.property("qty").from("historyDS"))
                                           , SelectResult.expression(Expression.property("name").from("articleDS"))
                                           , SelectResult.expression(Expression.property("last").from("historyDS")))
                                 .from(from)
                                 .join(Join.join(fromJoinOnArticle).on(Expression.property("article").from("historyDS").equalTo(Meta.id.from("articleDS"))))
                                 .where(Expression.property("type").from("historyDS").equalTo(Expression.string(HISTORY))
                                      .and(Expression.property("type").from("articleDS").equalTo(Expression.string(ARTICLE)))
                                 )


                                 .orderBy(Ordering.expression(Expression.property("last").from("historyDS")).descending())

                                 .limit(Expression.intValue(limit))
                                 ;

        ResultSet resultSet = null;
        try {
                resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();

        // Rows arrive already ordered and limited by the query.
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);
    }

  /*
    * Create Unit
    *
    *
    * @param String unitName
    * @param Boolean multiply
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void insertUnit ( String unitName, Boolean multiply,Callback errCallback, Callback successCallback) {

        // getLastOrder(UNIT) gives the highest unit order, or 0 when there is none, so units are
        // numbered 1, 2, 3 in creation order.
        Integer unitOrder = getLastOrder(UNIT);

         try {

            // The Boolean multiply is unboxed here, so it must not be null; getListArticles
            // returns it for each entry.
            MutableDocument mutableUnit =  new MutableDocument()
                                                          .setString("name", unitName)
                                                          .setBoolean("multiply",multiply)
                                                          .setInt("order", unitOrder + 1)
                                                          .setString("type", UNIT);
             // Stamps the current channel before the save.
             addChannelsToDocument(mutableUnit);
             database.save(mutableUnit);
             // The reply is only the new unit's id.
             successCallback.invoke(mutableUnit.getId());

        } catch (CouchbaseLiteException e) {

                errCallback.invoke("Error insert unit", e);

        }
    }


  /*
    * Create Reduction
    *
    *
    * @param String reductionName
    * @param ReadableArray reduction
    * @param Callback errCallback
    * @param Callback successCallback
    */
   @ReactMethod
   private void insertReduction ( String reductionName, ReadableArray reduction,Callback errCallback, Callback successCallback) {
       // The values from JavaScript are copied into a MutableArray of ints, in the given order.
       MutableArray   reductionArr = new MutableArray();
       for( int i = 0 ;  i < reduction.size() ;i++ ){
            reductionArr.addInt(reduction.getInt(i));
       }

       try

        {

           // Stored with the name, the values and the reduction type that getListArticles' left
           // join checks.
           MutableDocument mutableReduction =  new MutableDocument()
                                                  .setString("name", reductionName)
                                                  .setArray("reduction",reductionArr)
                                                  .setString("type", REDUCTION);
           // Stamps the current channel.
           addChannelsToDocument(mutableReduction);
           database.save(mutableReduction);
           // The reply is only the new reduction's id.
           successCallback.invoke(mutableReduction.getId());

        } catch (CouchbaseLiteException e)

        {

        errCallback.invoke("Error insert unit", e);

        }

   }


  /*
    * Create Taxe
    *
    *
    * @param String  taxeName
    * @param String   value
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void insertTaxe ( String taxeName, String value,Callback errCallback, Callback successCallback) {

        try {

           // value arrives as a string and is parsed into a number: "20" becomes 20.0, returned as
           // rate by getListArticles. A non-numeric string throws NumberFormatException, which the
           // catch below does not cover.
           double val = Double.parseDouble(value);

           // Stored as rate, not value, so readers look for "rate".
           MutableDocument mutableTaxe =  new MutableDocument()
                                                  .setString("name", taxeName)
                                                  .setDouble("rate",val)
                                                  .setString("type", TAXE);

           // Stamps the current channel before the save.
           addChannelsToDocument(mutableTaxe);

           database.save(mutableTaxe);

           successCallback.invoke(mutableTaxe.getId());

        } catch (CouchbaseLiteException e) {

                errCallback.invoke("Error insert unit", e);

        }
    }

  /*
    * delete Unit
    *
    *
    * @param String unitId
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void deleteUnit(String   unitId, Callback errCallback, Callback successCallback) {
        // A missing unit goes to the error callback and the method returns; articles still holding
        // its id get nothing from the unit left join in getListArticles.
        Document unit = database.getDocument(unitId);
        if (unit == null) { errCallback.invoke("Unit not found"); return; }

             try {

                database.delete(unit);
                successCallback.invoke("Deleted");

                } catch (CouchbaseLiteException e) {

                   errCallback.invoke("Unit not deleted");

                }
        }

  /*
    * delete Reduction
    *
    *
    * @param String reductionId
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void deleteReduction(String   reductionId, Callback errCallback, Callback successCallback) {
        // Same pattern as deleteUnit, for reductions; the messages reuse the unit wording.
        Document reduction = database.getDocument(reductionId);
        if (reduction == null) { errCallback.invoke("Unit not found"); return; }

             try {

                database.delete(reduction);
                successCallback.invoke("Deleted");

                } catch (CouchbaseLiteException e) {

                   errCallback.invoke("Unit not deleted");

                }
        }

  /*
    * delete Taxe
    *
    *
    * @param String taxeId
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void deleteTaxe(String   taxeId, Callback errCallback, Callback successCallback) {
        // Same pattern as deleteUnit, for taxes.
        Document taxe = database.getDocument(taxeId);

        if (taxe == null) { errCallback.invoke("Unit not found"); return; }

             try {
                database.delete(taxe);
                successCallback.invoke("Deleted");
                } catch (CouchbaseLiteException e) {
                   errCallback.invoke("Unit not deleted");
            }
    }

   /*
    * Get Unit by id
    *
    * @param String unitId
    */
    @ReactMethod
    private void getUnitById(String   unitId, Callback errCallback, Callback successCallback) {

       // Type filter plus id match, so an id of another kind of document gives an empty array.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
                 SelectResult.property("multiply"))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(UNIT))
                                                .and(Meta.id.equalTo(Expression.string(unitId))));
        ResultSet resultSet = null;
        try {
             resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }
        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }
        successCallback.invoke(items);
    }

   /*
    * Get Reduction by id
    *
    * @param String reductionId
    */
    @ReactMethod
    private void getReductionById(String   reductionId, Callback errCallback, Callback successCallback) {

       // Type filter plus id match, returning name and the values array.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
                 SelectResult.property("reduction"))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(REDUCTION)).and(Meta.id.equalTo(Expression.string(reductionId))));

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {

                e.printStackTrace();

                errCallback.invoke();

        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {

            items.pushMap(Arguments.makeNativeMap(result.toMap()));

        }
        successCallback.invoke(items);

    }


   /*
    * Get Reduction by name
    *
    * @param String name
    */
    @ReactMethod
    private void getRecutionByName(String   name, Callback errCallback, Callback successCallback) {
       // Reductions with exactly this name, case-sensitive, with their values.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
                 SelectResult.property("reduction"))
                .from(DataSource.database(database))
                .where(
                    Expression.property("type").equalTo(Expression.string(REDUCTION))
                        .and(Expression.property("name").equalTo(Expression.string(name))
                ));

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {
             e.printStackTrace();
             errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);

   }


    @ReactMethod
    private void getReductions(Callback errCallback, Callback successCallback) {

       // Every reduction with id, name and values, in no set order.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
                 SelectResult.property("reduction"))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(REDUCTION)));

        ResultSet resultSet = null;

        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {

                e.printStackTrace();
                errCallback.invoke();

        }

        WritableArray  items  = Arguments.createArray();

        for (Result result : resultSet) {

            items.pushMap(Arguments.makeNativeMap(result.toMap()));

        }

        successCallback.invoke(items);

    }

   /*
    * Get unit by name
    *
    * @param String name
    */
    @ReactMethod
    private void getUnitByName(String   name, Callback errCallback, Callback successCallback) {

        // Units with exactly this name, with id and multiply.
        Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),SelectResult.property("multiply"))
                .from(DataSource.database(database))
                .where(
                        Expression.property("type").equalTo(Expression.string(UNIT))
                        .and(Expression.property("name").equalTo(Expression.string(name)))
                );

        ResultSet resultSet = null;
        try {
                resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);

    }



   /*
    * get all units
    */
    @ReactMethod
    private void getUnits(Callback errCallback, Callback successCallback) {

       // Every unit with id, name, multiply and order, in no set order.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("multiply"), SelectResult.property("order"))
        .from(DataSource.database(database))
        .where(
                Expression.property("type").equalTo(Expression.string(UNIT))
        );

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();

        } catch (CouchbaseLiteException e) {

                e.printStackTrace();

                errCallback.invoke();

        }
        WritableArray  items  = Arguments.createArray();


        for (Result result : resultSet) {

            items.pushMap(Arguments.makeNativeMap(result.toMap()));

        }

        successCallback.invoke(items);

    }

   /*
    * replicator Status
    *
    */
    @ReactMethod
    private void getReplicatorStatus(Callback errCallback, Callback successCallback) {

        // The replicator's activity level, as replicatorUpdate's "status" sends it.
        successCallback.invoke(replicator == null ? "stopped" : replicator.getStatus().getActivityLevel().toString());

    }

   /*
    * Purge all element in database
    *
    */
    @ReactMethod
    private void purgeAll(Callback errCallback, Callback successCallback) {
        // Selects every document of every type.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database));

        try {
                ResultSet resultSet = query.execute();
                for (Result result : resultSet) {
                    String id = result.getString("id");
                    Document doc = database.getDocument(id);
                    // purge removes the document locally without a tombstone, so nothing about it
                    // is pushed to the server.
                    database.purge(doc);
                }
            // Compacts after the purges, before the reply.
            database.compact();
            successCallback.invoke("flushed");
        } catch (CouchbaseLiteException e) {
              errCallback.invoke("flushed");
        }
    }

   /*
    * Get the first category document, creating one if none exists
    *
    */
    @ReactMethod
    private MutableDocument initCategoryDocument() {
        // Returns a mutable copy of the first category document, creating a bare one with an empty
        // "hotels" array when there is none; a query or save failure returns null.
        final Query q = QueryBuilder
        .select(SelectResult.expression(Meta.id))
        .from(DataSource.database(database))
        .where(Expression.property("type").equalTo(Expression.string(CATEGORY)));

        try {
             List<Result> result =  q.execute().allResults();
             // Only the presence of some category matters, not its name.
             if(result.isEmpty())
             {
                // The created document has a type, a channel and an empty array, but no name,
                // color or order.
                MutableDocument mutableCategory = new MutableDocument().setString("type", CATEGORY).setArray("hotels", new MutableArray());
                addChannelsToDocument(mutableCategory);
                database.save(mutableCategory);
                return mutableCategory.toMutable();
             }
             // Meta.id without an alias is read back under "id".
             String catId = result.get(0).getString("id");
             return database.getDocument(catId).toMutable();
        } catch (CouchbaseLiteException e) {
             e.printStackTrace();
             return null;
        }
    }

   /*
    * Get Taxe by name
    *
    * @param String taxeName
    */
    @ReactMethod
    private void getTaxeByName(String   taxeName, Callback errCallback, Callback successCallback) {

       // Taxes with exactly this name, with id and rate.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
       SelectResult.property("rate"))
        .from(DataSource.database(database))
        .where(Expression.property("type").equalTo(Expression.string(TAXE)).and(Expression
                                                .property("name").equalTo(Expression.string(taxeName))));

        ResultSet resultSet = null;
        try {
                resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
                items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

       successCallback.invoke(items);

    }

   /*
    * Get Taxe by id
    *
    * @param String taxeid
    */
    @ReactMethod
    private void getTaxeById(String    taxeid, Callback errCallback, Callback successCallback) {

       // Type filter plus id match, returning name and rate.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),
                 SelectResult.property("rate"))
        .from(DataSource.database(database))
        .where(Expression.property("type").equalTo(Expression.string(TAXE)).and(Meta.id.equalTo(Expression.string(taxeid))));

        ResultSet resultSet = null;
        try {
             resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
             e.printStackTrace();
             errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);
    }

   /*
    * Get all taxes
    */
    @ReactMethod
    private void getTaxes(Callback errCallback, Callback successCallback) {

       // Every tax with id, name and rate, in no set order.
       Query q = QueryBuilder.select(SelectResult.expression(Meta.id),SelectResult.property("name"),
                   SelectResult.property("rate"))
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string(TAXE)));
        ResultSet resultSet = null;
        try {
             resultSet = q.execute();
        } catch (CouchbaseLiteException e) {
             e.printStackTrace();
             errCallback.invoke();
        }

        WritableArray  items  = Arguments.createArray();
        for (Result result : resultSet) {
            items.pushMap(Arguments.makeNativeMap(result.toMap()));
        }

        successCallback.invoke(items);
   }

   /*
    * get all documents of a type
    *
    * @param String type
    */
    @ReactMethod
    private void getdb(String  type, Callback errCallback, Callback successCallback) {


        // Generic dump of all documents of one type.
        DataSource from = DataSource.database(database).as("table");
        // SelectResult.all() nests each document's properties under the alias "table", so every
        // row looks like {table: {...}} and carries no document id.
        SelectResult  selectResultAll = SelectResult.all().from("table");

        // Only the type filter applies; any type string can be passed, including ones no document
        // uses.
        Query query = QueryBuilder.select(selectResultAll)
                                 .from(from)
                                 .where(Expression.property("type").from("table").equalTo(Expression.string(type)))
                                 ;
              try {
                  ResultSet resultSet = query.execute();

                  WritableArray  items  = Arguments.createArray();

                  for ( Result i : resultSet) {

                       items.pushMap(Arguments.makeNativeMap(i.toMap()));

                  }

                successCallback.invoke(items);

              } catch (CouchbaseLiteException e) {
                            e.printStackTrace();
                            errCallback.invoke("Liste de recherche Introuvable ...");
              }

    }


  /*
    * connect Replicator
    *
    * @public channelId
    */
    @ReactMethod
    private void connectReplicator(String channel, Boolean reset,Boolean resetCheckpoint,  Callback errCallback, Callback successCallback) {
        // Only an interruption while waiting on the replicator reaches the catch.
        try {
            // Local data is reset only when the channel changes; connecting again with the same
            // channel skips to startReplicator.
            if(!this.channelId.equals(channel)) {
                // A running replicator is stopped and the database purged before switching.
                if (replicator != null) {
                    // resetCheckpoint controls whether the old replicator's checkpoint is reset as
                    // it stops.
                    this.stopContinuousReplicator(resetCheckpoint);
                    // Purging is local only, so the old channel's documents are not deleted on the
                    // server.
                    this.flushDatabase();
                    // Nulling the replicator lets startReplicator build a new one with the new
                    // channel.
                    replicator = null;
                } else if (reset) {
                      // With no replicator, the reset flag decides whether to purge.
                      this.flushDatabase();
                }

                // The new channel is set before restamping, so setDocumentsChannel writes it into
                // every remaining document.
                this.channelId = channel;

                // Remaining documents get the new channel, so they are pushed under it.
                this.setDocumentsChannel();

            }

             // Called on every connect; startReplicator returns at once when a replicator already
             // exists, and otherwise blocks for up to 10 seconds waiting for a first status.
             this.startReplicator(resetCheckpoint, true);

            // Replies with the channel the caller asked for.
            successCallback.invoke(channel);

        } catch (InterruptedException e) {

             // An interrupted wait reports the channel through the error callback.
             errCallback.invoke(channel);

        }
    }

  /*
    * stop replicator, flush database and change channel
    *
    * @public channelId
    */
    @ReactMethod
    private void changeReplicatorChannel(String channel, Callback errCallback, Callback successCallback) {
        // Stops the replicator and resets its checkpoint; an interruption while waiting is
        // ignored.
        try {
            this.stopContinuousReplicator(true);
        } catch (InterruptedException ignored) { }
        // Every local document is purged whether or not the stop completed.
        this.flushDatabase();
        // The new channel is recorded but no replicator is started here.
        this.channelId = channel;
        successCallback.invoke(channel);
    }


  /*
    * notify list update
    */
    @ReactMethod
    private void listUpdated(Callback errCallback, Callback successCallback) {
        // Sends the same empty replicatorUpdate event the replicator emits, so JavaScript
        // listeners reload on demand.
        WritableMap map= Arguments.createMap();
        sendEvent(_context, "replicatorUpdate",map);
        successCallback.invoke();
    }

   /*
    * setDocumentsChannel
    *
    * Sets the current channel on every document
    */
    private boolean setDocumentsChannel() {

        // Restamps every document with the current channelId.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database));

        try {
                ResultSet resultSet = query.execute();
                for (Result result : resultSet) {
                    String id = result.getString("id");
                    // Each document is loaded, stamped and saved in turn; a failure stops the loop
                    // and the method returns false.
                    MutableDocument doc = database.getDocument(id).toMutable();
                    // With an empty channelId the document is saved unchanged.
                    addChannelsToDocument(doc);
                    database.save(doc);
                }
            // Compacts after the resaves.
            database.compact();
            return true;
        } catch (CouchbaseLiteException e) {
            return false;
        }
    }

   /*
    * unBindChannel
    *
    * Removes the channel from every document
    */
    private boolean unBindChannel(String channel) {

        // Removes the channels field from every document and saves it, then compacts.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database));

            try {
                ResultSet resultSet = query.execute();
                for (Result result : resultSet) {

                    String id = result.getString("id");
                    MutableDocument doc = database.getDocument(id).toMutable();
                    // Removing the field leaves the document with no channel.
                    doc.remove("channels");
                    database.save(doc);

                }
                database.compact();
                return true;
            } catch (CouchbaseLiteException e) {

                 e.printStackTrace();

                 return false;
            }
    }

  /*
    * Remove all documents channel
    */
    private boolean removeChannelsInDocuments() {

        // Removes the channels field from every document; disconnectReplicator and clearReplicator
        // call it before purging.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database));

            try {
                ResultSet resultSet = query.execute();
                for (Result result : resultSet) {

                    String id = result.getString("id");
                    MutableDocument doc = database.getDocument(id).toMutable();
                    // remove returns the same document, so it can be saved in one expression.
                    database.save(doc.remove("channels"));

                }
                database.compact();
                return true;
            } catch (CouchbaseLiteException e) {
                return false;
            }

    }

  // Start the continuous replicator and wait up to 10 seconds for its first status
   private void startReplicator(boolean resetCheckpoint, boolean continuous) throws InterruptedException {
        // Latch released by the first error-free status change, so this method can wait for the
        // replicator to come up.
        final CountDownLatch latch = new CountDownLatch(1);
        // Returns before any setup while a replicator exists, so a running one is never replaced
        // here.
        if (replicator != null) { return; }
        // uri comes from setReplicatorUri; if it does not parse, the stack trace is printed and
        // url stays null.
        URI url = null;
        try {
            url = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The endpoint wraps the parsed URI.
        URLEndpoint endpoint = new URLEndpoint(url);

        // Continuous push and pull of this database, limited to the single current channel and
        // authenticated with the session from setCookies.
        ReplicatorConfiguration config = new ReplicatorConfiguration(database, endpoint);
        config.setReplicatorType(AbstractReplicatorConfiguration.ReplicatorType.PUSH_AND_PULL);
        config.setContinuous(true);

        // session may be null when setCookies was never called.
        config.setAuthenticator(session);
        // The channel list has exactly one element, the current channelId.
        List<String> channels = new ArrayList<String>();
        channels.add(channelId);
        config.setChannels(channels);
        replicator = new Replicator(config);
        // Resetting the checkpoint makes the next replication start from the beginning instead of
        // the last saved position.
        if (resetCheckpoint) { replicator.resetCheckpoint(); }
        // The listener turns status changes into JavaScript events.
        listenerToken = replicator.addChangeListener(new ReplicatorChangeListener() {
        @Override
        public void changed(ReplicatorChange change) {
            // Changes carrying an error never release the latch.
            if(change.getStatus().getError()!=null) {
                 // Error code 111 additionally sends replicatorStopped; any other error sends
                 // nothing.
                 if(change.getStatus().getError().getCode() == 111) {
                    WritableMap map= Arguments.createMap();
                    sendEvent(_context, "replicatorStopped",map);
                     return;
                 }
                 return;
            }
            // The first error-free change releases startReplicator's wait.
            latch.countDown();
            // OFFLINE is reported to JavaScript as replicatorStopped.
            if(change.getStatus().getActivityLevel()== AbstractReplicator.ActivityLevel.OFFLINE){
                WritableMap map= Arguments.createMap();
                sendEvent(_context, "replicatorStopped",map);
                return;
            }
            // countProgress holds the total last reported; the boxed Long is unboxed against the
            // long total, so they are compared by value. When the total changed and the replicator
            // is IDLE, the event carries the old count and the new total, and the new total is
            // then stored. From 0 to 12 sends countProgress "0" and Total "12". A changed total
            // while busy sends nothing.
            if(countProgress != change.getStatus().getProgress().getTotal()) {
                if(change.getStatus().getActivityLevel()==AbstractReplicator.ActivityLevel.IDLE){
                    WritableMap map= Arguments.createMap();
                    map.putString("status",change.getStatus().getActivityLevel().toString());
                    map.putString("countProgress",countProgress.toString());
                    map.putString("Total",String.valueOf(change.getStatus().getProgress().getTotal()));
                    // The stored total is updated only after its old value went into the event
                    // map.
                    countProgress = change.getStatus().getProgress().getTotal();
                    sendEvent(_context, "replicatorUpdate",map);
                    return;
                 }
                return;
            }
            // An unchanged total at IDLE still sends an event, with count and total equal, so
            // JavaScript hears every return to idle.
            if(change.getStatus().getActivityLevel()==AbstractReplicator.ActivityLevel.IDLE){
                WritableMap map= Arguments.createMap();
                map.putString("status",change.getStatus().getActivityLevel().toString());
                map.putString("countProgress",countProgress.toString());
                map.putString("Total",String.valueOf(change.getStatus().getProgress().getTotal()));
                sendEvent(_context, "replicatorUpdate",map);
                return;
            }
        }
    });
     // Started after the listener is attached, so the first status change is not missed.
     replicator.start();
     // Waits at most 10 seconds; on timeout the method returns anyway, with the replicator still
     // starting.
     latch.await(10, TimeUnit.SECONDS);
    }


   /*
    * Stop replicator
    *
    */
    private void stopContinuousReplicator(boolean resetCheckpoint) throws InterruptedException {
        // Nothing to stop when no replicator exists.
        if (replicator == null) { return; }
        // A separate latch for the stop, released by the temporary listener below.
        final CountDownLatch latch = new CountDownLatch(1);
        // A temporary listener releases the latch once the status reaches STOPPED.
        ListenerToken token = replicator.addChangeListener(new ReplicatorChangeListener() {
            @Override
            public void changed(ReplicatorChange change) {
                if (change.getStatus().getActivityLevel() == AbstractReplicator.ActivityLevel.STOPPED) {
                    latch.countDown();
                }
            }
        });

        try {
             // stop returns before the replicator has stopped, hence the wait.
             replicator.stop();
             // Waits up to 20 seconds for STOPPED, and the checkpoint is reset only after that
             // wait.
             latch.await(20, TimeUnit.SECONDS);
            if (resetCheckpoint) {
                replicator.resetCheckpoint();
            }

        }  finally {

            // Both listeners are removed even when the wait is interrupted; removing the one from
            // startReplicator means the stopped replicator sends no more events.
            replicator.removeChangeListener(listenerToken);
            replicator.removeChangeListener(token);

        }
    }

   /*
    * Stop replicator from JS
    *
    */
    @ReactMethod
    private void stopReplicator(Callback errCallback, Callback successCallback) {
        // Stops without resetting the checkpoint; the replicator field keeps the stopped instance.
        try {
            // Nothing running is reported as "stopped".
            if (replicator == null) {
                successCallback.invoke("stopped");
                return;
            }
            // A running replicator is stopped and "stop" is sent back.
            this.stopContinuousReplicator(false);
            successCallback.invoke("stop");
        } catch (InterruptedException e) {
            errCallback.invoke("Error " + e);
        }
    }

  /*
    * flush Database
    */
    private boolean flushDatabase() {

        // Purges every document of every type. Purging is local only, so nothing is pushed as a
        // deletion; connectReplicator and changeReplicatorChannel call it when the channel
        // changes.
        Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database));

        try {
                ResultSet resultSet = query.execute();
                for (Result result : resultSet) {
                    String id = result.getString("id");
                    Document doc = database.getDocument(id);
                    // Each document is reloaded by id and purged.
                    database.purge(doc);
                }
                // Compacts after the purges.
                database.compact();
                return true;
        } catch (CouchbaseLiteException e) {
                 return false;
        }
    }

   /*
    * disconnect Replicator
    *
    */
    @ReactMethod
    private void disconnectReplicator(Callback errCallback, Callback successCallback) {
        // The session is cleared first, so a later start has no authenticator until setCookies
        // runs again.
        session = null;
        try {
             // Stops the replicator with a checkpoint reset before the local data is removed.
             this.stopContinuousReplicator(true);
             // Remove documents channels
             this.removeChannelsInDocuments();
             // Fields go back to their initial values, so a later connectReplicator sees a channel
             // change.
             replicator = null;
             channelId = "";
             listenerToken = null;

             // Remove all entry in database
             deleteType(ARTICLE);
             // Every known type is purged through deleteType; purging stays local, so these
             // removals are not sent to the server.
             deleteType(LIST);
             deleteType(LISTARTICLE);
             deleteType(HISTORY);
             deleteType(CATEGORY);
             deleteType(CATEGORIESORDER);
             deleteType(UNIT);
             deleteType(REDUCTION);
             deleteType(TAXE);
             deleteType(CARD);
             deleteType(REFRESH);
             // An empty replicatorUpdate event tells JavaScript the data changed.
             WritableMap map= Arguments.createMap();
             sendEvent(_context, "replicatorUpdate",map);
             successCallback.invoke("");
        } catch (InterruptedException e) {
             // An interruption while stopping skips the cleanup and passes the exception object to
             // the error callback.
             errCallback.invoke(e);
        }

  }

   /*
    * clear Replicator without stopping it
    *
    */
    @ReactMethod
    private void clearReplicator(Callback errCallback, Callback successCallback) {
         // Remove documents channels
         this.removeChannelsInDocuments();
         // Drops the replicator reference without calling stop on it, then wipes local data the
         // same way disconnectReplicator does.
         replicator = null;
         channelId = "";
         listenerToken = null;

         // Remove all entry in database
         deleteType(ARTICLE);
         // Same purge sequence as disconnectReplicator.
         deleteType(LIST);
         deleteType(LISTARTICLE);
         deleteType(HISTORY);
         deleteType(CATEGORY);
         deleteType(CATEGORIESORDER);
         deleteType(UNIT);
         deleteType(REDUCTION);
         deleteType(TAXE);
         deleteType(CARD);
         deleteType(REFRESH);
         // An empty replicatorUpdate event tells JavaScript the data changed.
         WritableMap map= Arguments.createMap();
         sendEvent(_context, "replicatorUpdate",map);
         successCallback.invoke("");
    }


   /*
    * purge all documents of a type
    *
    */
    private boolean deleteType( String type ) {
    // Purges every document whose type equals the given value.
    Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database))
            .where(Expression.property("type").equalTo(Expression.string(type)));
        try {
            ResultSet resultSet = query.execute();
            // The full result list is read before purging begins.
            List<Result> results = resultSet.allResults();
            for (Result result : results) {
                String id = result.getString("id");
                Document doc = database.getDocument(id);
                // purge removes the document locally without a tombstone.
                database.purge(doc);
            }
            // Compacts once per type, after its purges.
            database.compact();
            return true;
        } catch (CouchbaseLiteException e) {
            return false;
        }
    }

   /*
    * setCookies
    *
    */
    @ReactMethod
    private void setCookies( String cookie , Callback errCallback, Callback successCallback) {

            // Builds a session authenticator from the given session id with a fixed cookie name;
            // it takes effect only when startReplicator next builds a configuration.
            session = new SessionAuthenticator(cookie, "SyncGatewaySession");
            // Replies with the current channelId, not with anything about the cookie.
            successCallback.invoke(channelId);
    }

   /*
    * setReplicatorUri
    *
    */
    @ReactMethod
    private void setReplicatorUri( String uri , Callback errCallback, Callback successCallback) {
            // Stored only; startReplicator parses it into a URI later.
            this.uri = uri;
            successCallback.invoke("1");
    }

   /*
    * addChannelsToDocument
    *
    */
    private MutableDocument addChannelsToDocument(MutableDocument doc) {
        // With an empty channelId the document is left unchanged, keeping any channel it already
        // had; otherwise "channels" becomes the single channel string, not an array.
        if (!channelId.equals("")) {
             doc.setString("channels", channelId);
        }
        // Returns the same document, which lets callers chain or save it directly.
        return doc;
    }

   /*
    * setchannel
    *
    */
    @ReactMethod
    private void setChannels( String channel , Callback errCallback, Callback successCallback) {
        // An empty channel is ignored and the current one stays, but the callback still echoes the
        // argument. Unlike connectReplicator, nothing is purged, restamped or restarted.
        if (!channel.equals("")) {
            channelId = channel;
        }
        successCallback.invoke(channel);
    }



   /*
    * insert refresh document in database
    *
    */
    @ReactMethod
    private void wakeup(Callback errCallback, Callback successCallback) {

        try {

            // Saves a small document of type REFRESH, giving the replicator a local change to
            // push.
            MutableDocument mutableRefresh = new MutableDocument();

            mutableRefresh.setString("type",REFRESH);
            mutableRefresh.setString("data","Refresh");

            // No channel is stamped on this document, unlike other writes.
            database.save(mutableRefresh);

            successCallback.invoke("Refresh");

        } catch (CouchbaseLiteException e) {

            errCallback.invoke("Error Refresh");

        }

    }

   /*
    * broadcast sendEvent
    *
    */
    private void sendEvent(ReactContext reactContext,
                   String eventName,
                  WritableMap params) {
                    // Emits through the device event emitter; params is an empty map for every
                    // event except the IDLE updates sent from startReplicator.
                    reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
                }

   /*
    * updateReduction
    *
    *
    * @param String   reductionId
    * @param String reductionName
    * @param ReadableArray reductions
    * @param Callback errCallback
    * @param Callback successCallback
    */
    @ReactMethod
    private void updateReduction ( String   reductionId, String reductionName, ReadableArray reductions ,  Callback errCallback, Callback successCallback) {

        // Replaces the name and values of an existing reduction.
        Document reductionDocument = database.getDocument(reductionId);

        if (reductionDocument == null) {

            errCallback.invoke("Not found");

        } else {

            MutableDocument mutableReduction = reductionDocument.toMutable();

            // The array is rebuilt from the given ints rather than merged with the stored values.
            MutableArray reductionArr =  new MutableArray();

            for( int i = 0 ;  i < reductions.size() ;i++ ){

                reductionArr.addInt(reductions.getInt(i));

            }

            // The name is replaced whether or not it changed.
            mutableReduction.setString("name",reductionName);

            mutableReduction.setArray("reduction",reductionArr);

            try {
                    database.save(mutableReduction);
                    successCallback.invoke(Arguments.makeNativeMap(mutableReduction.toMap()));
                } catch (CouchbaseLiteException e) {
                    errCallback.invoke("Error ", e);
                }

        }

    }



   /*
    * UpdateUnit
    *
    */
    @ReactMethod
    private void updateUnit( String  unitId, ReadableMap unit, Callback errCallback, Callback successCallback) {
        // Partial update of a unit; only keys present in the map are written.
        Document unitDocument = database.getDocument(unitId);

        if (unitDocument == null) {

            errCallback.invoke("Not found");

        } else {

            MutableDocument mutableUnit = unitDocument.toMutable();

            if (unit.hasKey("name")) {
                mutableUnit.setString("name", unit.getString("name"));
            }


            // multiply must be a boolean in the map.
            if (unit.hasKey("multiply")) {
                mutableUnit.setBoolean("multiply", unit.getBoolean("multiply"));
            }

            if (unit.hasKey("order")) {
                // order is read and stored as a string here, while insertUnit stores it as an int.
                mutableUnit.setString("order", unit.getString("order"));
            }

            try {
                database.save(mutableUnit);
                successCallback.invoke(Arguments.makeNativeMap(mutableUnit.toMap()));
            } catch (CouchbaseLiteException e) {
                errCallback.invoke("Error ", e);
            }
        }
    }

   /*
    * update taxe
    *
    */
    @ReactMethod
    private void updateTaxe( String  taxeId, ReadableMap taxe , Callback errCallback, Callback successCallback) {
        // Partial update of a tax; only name and value present in the map are written.
        Document taxeDocument = database.getDocument(taxeId);

        if (taxeDocument == null) {

            errCallback.invoke("Not found");

        } else {

            MutableDocument mutableTaxe = taxeDocument.toMutable();

            if (taxe.hasKey("name")) {
                mutableTaxe.setString("name", taxe.getString("name"));
            }

            if (taxe.hasKey("value")) {

                // value is parsed from a string into rate, as insertTaxe does; a non-numeric
                // string throws NumberFormatException.
                mutableTaxe.setDouble("rate", Double.parseDouble(taxe.getString("value")));

            }

            try {
                database.save(mutableTaxe);
                successCallback.invoke(Arguments.makeNativeMap(mutableTaxe.toMap()));
            } catch (CouchbaseLiteException e) {
                errCallback.invoke("Error ", e);
            }
        }
    }

   /*
    * Sort ordering of a list
    *
    * SortType : 0=Name; 1=Creation; 2=Category; 3=Order in list;
    */
    private Ordering getSortType(String listId) {
        // Maps a list's sortType and sortOrder to an Ordering over the aliases listarticleds,
        // articleds and categoryds, with 0 on sortOrder meaning ascending. The numbering differs
        // from the switch in getListArticles, where 0 is creation and 1 is name.
        Document list = database.getDocument(listId);
        // The list must exist, since getInt is called on the lookup result directly.
        Integer sortType = list.getInt("sortType");
        Integer sortOrder = list.getInt("sortOrder");
        // Returned only for a sortType outside 0 to 3.
        Ordering orderExpression = Ordering.expression(Expression.property("date").from("listarticleds"));

        // The Integer is unboxed by the switch.
        switch(sortType) {
            case 0:
                if (sortOrder == 0) {
                    return Ordering.expression(Expression.property("name").from("articleds")).ascending();
                }
                return Ordering.expression(Expression.property("name").from("articleds")).descending();
            case 1:
                if (sortOrder == 0) {
                    return Ordering.expression(Expression.property("createdAt").from("listarticleds")).ascending();
                }
                return Ordering.expression(Expression.property("createdAt").from("listarticleds")).descending();
            case 2:
                if (sortOrder == 0) {
                    return Ordering.expression(Expression.property("order").from("categoryds")).ascending();
                }
                return Ordering.expression(Expression.property("order").from("categoryds")).descending();
            case 3:
                if (sortOrder == 0) {
                    return Ordering.expression(Expression.property("order").from("listarticleds")).ascending();
                }
                return Ordering.expression(Expression.property("order").from("listarticleds")).descending();
            default:
                return orderExpression;
        }
    }


   /*
    * getLastOrder
    *
    * @get last order of a type
    */
    public int getLastOrder(String type) {
        // Highest order among all documents of the given type, with no visibility filter, unlike
        // getLastCategoryOrder.
        Query query = QueryBuilder.select(
                SelectResult.expression(Function.max(Expression.property("order"))).as("maxOrder")
        ).from(DataSource.database(database))
         .where(Expression.property("type").equalTo(Expression.string(type)));

        try {
                List<Result> result =  query.execute().allResults();
                 // Returns 0 when nothing is found or the value is missing, and also on a query
                 // failure below.
                 if(!result.isEmpty()) {
                    return result.get(0).getInt("maxOrder");
                 } else {
                    return 0;
                 }
        } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return 0;
        }
    }
  }
