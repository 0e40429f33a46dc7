// A small replacement for Couchbase Lite's Query class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * A query, built by QueryBuilder.select(...).from(...) and the optional join, where, orderBy and
 * limit. execute() runs the joins in order (nested loops), then where, then the aggregate or the
 * ordering, then the limit.
 */
public class Query {
    private final SelectResult[] select;
    private DataSource source;
    private Join[] joins = {};
    private Expression where;
    private Ordering[] orderings = {};
    private Expression limit;

    Query(SelectResult[] select) {
        this.select = select;
    }

    /**
     * Each builder method here changes this query and returns it, so a later call through any
     * reference replaces the earlier value, and the builder methods can be called in any order;
     * Couchbase Lite instead returns a new object at each step (From, Joins, Where, OrderBy,
     * Limit).
     */
    public Query from(DataSource source) {
        this.source = source;
        return this;
    }

    public Query join(Join... joins) {
        this.joins = joins;
        return this;
    }

    public Query where(Expression where) {
        this.where = where;
        return this;
    }

    public Query orderBy(Ordering... orderings) {
        this.orderings = orderings;
        return this;
    }

    public Query limit(Expression limit) {
        this.limit = limit;
        return this;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        try {
            return new ResultSet(run());
        } catch (PatternSyntaxException e) {
            throw new CouchbaseLiteException("Invalid regex: " + e.getMessage(),
                    CouchbaseLiteException.INVALID_QUERY, e);
        }
    }

    private List<Result> run() {
        if (where != null) {
            where.validate();
        }
        // One snapshot per database, so every source sees the same documents.
        Map<Database, List<Document>> snapshots = new IdentityHashMap<>();
        List<Map<String, Document>> rows = new ArrayList<>();
        for (Document doc : snapshots.computeIfAbsent(source.database, Database::documents)) {
            Map<String, Document> row = new HashMap<>();
            row.put(null, doc);
            row.put(source.alias, doc);
            rows.add(row);
        }
        for (Join join : joins) {
            List<Document> docs = snapshots.computeIfAbsent(join.source.database, Database::documents);
            List<Map<String, Document>> joined = new ArrayList<>();
            for (Map<String, Document> row : rows) {
                Map<String, Document> probe = new HashMap<>(row);
                boolean matched = false;
                for (Document doc : docs) {
                    probe.put(join.source.alias, doc);
                    if (join.on == null || join.on.isTrue(probe)) {
                        joined.add(new HashMap<>(probe));
                        matched = true;
                    }
                }
                if (!matched && join.left) {
                    joined.add(row);
                }
            }
            rows = joined;
        }
        if (where != null) {
            rows.removeIf(row -> !where.isTrue(row));
        }

        List<Result> results = new ArrayList<>();
        if (Arrays.stream(select).anyMatch(s -> s.expression.isAggregate())) {
            results.add(project(rows, null));
        } else {
            sort(rows);
            for (Map<String, Document> row : rows) {
                results.add(project(null, row));
            }
        }
        Object max = limit == null ? null : limit.evaluate(Collections.emptyMap());
        if (max instanceof Number && ((Number) max).intValue() < results.size()) {
            results = new ArrayList<>(results.subList(0, Math.max(0, ((Number) max).intValue())));
        }
        return results;
    }

    /** Stable sort by the orderings, with each row's keys computed once. */
    private void sort(List<Map<String, Document>> rows) {
        if (orderings.length == 0) {
            return;
        }
        record Keyed(Map<String, Document> row, Object[] keys) { }
        List<Keyed> keyed = new ArrayList<>(rows.size());
        for (Map<String, Document> row : rows) {
            Object[] keys = new Object[orderings.length];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = orderings[i].expression.evaluate(row);
            }
            keyed.add(new Keyed(row, keys));
        }
        keyed.sort((a, b) -> {
            for (int i = 0; i < orderings.length; i++) {
                int c = Expression.compare(a.keys[i], b.keys[i], orderings[i].expression.collation());
                if (c != 0) {
                    return orderings[i].descending ? -c : c;
                }
            }
            return 0;
        });
        rows.clear();
        for (Keyed k : keyed) {
            rows.add(k.row);
        }
    }

    /** One result row: from all rows when aggregating, else from the given row. */
    private Result project(List<Map<String, Document>> all, Map<String, Document> row) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < select.length; i++) {
            Expression e = select[i].expression;
            Object value = all != null ? e.aggregate(all) : e.evaluate(row);
            if (value != Expression.MISSING) {
                values.put(select[i].name(i), Document.copy(value));
            }
        }
        return new Result(values);
    }
}
