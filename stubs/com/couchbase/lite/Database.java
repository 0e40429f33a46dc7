// A small replacement for Couchbase Lite's Database class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An embedded document store. The documents live in memory, in the order they were first saved,
 * and in the file <directory>/<name>.db (Java serialization), which is rewritten after each change
 * and read when the database is opened.
 */
public class Database {
    private final File file;
    private final LinkedHashMap<String, Map<String, Object>> documents = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        this.file = new File(config.directory, name + ".db");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                documents.putAll((Map<String, Map<String, Object>>) in.readObject());
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                throw new CouchbaseLiteException("Cannot read " + file,
                        CouchbaseLiteException.STORAGE_ERROR, e);
            }
        }
    }

    /** A snapshot of the stored document, or null when there is none (or the id is null). */
    public synchronized Document getDocument(String id) {
        Map<String, Object> data = id == null ? null : documents.get(id);
        return data == null ? null : new Document(id, data);
    }

    /** Stores a copy of the document; a document saved again keeps its place in the order. */
    public void save(MutableDocument document) throws CouchbaseLiteException {
        change(document.getId(), Document.copyMap(document.data));
    }

    /**
     * Removes the document outright, as purge does; Couchbase Lite's delete keeps a tombstone that
     * replicates.
     */
    public void delete(Document document) throws CouchbaseLiteException {
        change(document.getId(), null);
    }

    public void purge(Document document) throws CouchbaseLiteException {
        change(document.getId(), null);
    }

    /** Rewrites the database file. */
    public synchronized void compact() throws CouchbaseLiteException {
        write();
    }

    public synchronized long getCount() {
        return documents.size();
    }

    /** Every document, in the order they were first saved, as read-only snapshots. */
    synchronized List<Document> documents() {
        List<Document> all = new ArrayList<>(documents.size());
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            all.add(new Document(entry.getKey(), entry.getValue()));
        }
        return all;
    }

    /** Stores (or, with null data, removes) a document and writes the file; undone if the write fails. */
    private synchronized void change(String id, Map<String, Object> data) throws CouchbaseLiteException {
        Map<String, Object> old = data == null ? documents.remove(id) : documents.put(id, data);
        try {
            write();
        } catch (CouchbaseLiteException e) {
            if (old != null) {
                documents.put(id, old);
            } else {
                documents.remove(id);
            }
            throw e;
        }
    }

    private void write() throws CouchbaseLiteException {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(documents);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            tmp.delete();
            throw new CouchbaseLiteException("Cannot write " + file, CouchbaseLiteException.STORAGE_ERROR, e);
        }
    }
}
