// A small replacement for Couchbase Lite's Expression class, written for this project (not the
// real library).
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A query expression. It is evaluated on a row: a map from source alias to document, where the
 * key null stands for the query's first source.
 */
public class Expression {
    /** The value of something that is not there (a missing property, or a left join's missing side). */
    static final Object MISSING = new Object();

    private enum Op { PROPERTY, META_ID, ALL, CONSTANT, EQUAL, NOT_EQUAL, AND, REGEX, LOWER, MAX, COLLATE }

    private final Op op;
    private final Object value;     // a constant, a property path or a Collation
    private final String alias;     // the source of PROPERTY, META_ID and ALL; null for the first one
    private final Expression left;
    private final Expression right;
    private Pattern pattern;        // the regex compiled last

    private Expression(Op op, Object value, String alias, Expression left, Expression right) {
        this.op = op;
        this.value = value;
        this.alias = alias;
        this.left = left;
        this.right = right;
    }

    /** A property by name or dotted path; "_id" is the document's id. */
    public static Expression property(String path) {
        return new Expression(Op.PROPERTY, path, null, null, null);
    }

    /** The whole document, as a map. */
    public static Expression all() {
        return new Expression(Op.ALL, null, null, null, null);
    }

    public static Expression string(String value) {
        return new Expression(Op.CONSTANT, value, null, null, null);
    }

    public static Expression booleanValue(boolean value) {
        return new Expression(Op.CONSTANT, value, null, null, null);
    }

    public static Expression floatValue(float value) {
        return new Expression(Op.CONSTANT, value, null, null, null);
    }

    public static Expression intValue(int value) {
        return new Expression(Op.CONSTANT, value, null, null, null);
    }

    static Expression metaId() {
        return new Expression(Op.META_ID, null, null, null, null);
    }

    static Expression lower(Expression expression) {
        return new Expression(Op.LOWER, null, null, expression, null);
    }

    static Expression max(Expression expression) {
        return new Expression(Op.MAX, null, null, expression, null);
    }

    /** The same property, Meta.id or all(), read from the source with this alias. */
    public Expression from(String alias) {
        if (op != Op.PROPERTY && op != Op.META_ID && op != Op.ALL) {
            throw new IllegalStateException("from() applies to a property, Meta.id or all()");
        }
        return new Expression(op, value, alias, null, null);
    }

    /** True when both sides are present, not null, and equal (numbers by value). */
    public Expression equalTo(Expression other) {
        return new Expression(Op.EQUAL, null, null, this, other);
    }

    /** True when both sides are present, not null, and differ. */
    public Expression notEqualTo(Expression other) {
        return new Expression(Op.NOT_EQUAL, null, null, this, other);
    }

    public Expression and(Expression other) {
        return new Expression(Op.AND, null, null, this, other);
    }

    /** True when the text contains a match of the Java regex. */
    public Expression regex(Expression pattern) {
        return new Expression(Op.REGEX, null, null, this, pattern);
    }

    /** The same value, ordered as text by the collation. */
    public Expression collate(Collation collation) {
        return new Expression(Op.COLLATE, collation, null, this, null);
    }

    /** The default column name: a property's last path part, "id" for Meta.id, the alias for all(). */
    String columnName() {
        switch (op) {
            case PROPERTY: {
                String path = (String) value;
                return path.substring(path.lastIndexOf('.') + 1);
            }
            case META_ID:
                return "id";
            case ALL:
                return alias;
            default:
                return null;
        }
    }

    boolean isAggregate() {
        return op == Op.MAX;
    }

    Collation collation() {
        return op == Op.COLLATE ? (Collation) value : null;
    }

    boolean isTrue(Map<String, Document> row) {
        return Boolean.TRUE.equals(evaluate(row));
    }

    /** Compiles every regex whose pattern does not depend on a row, so a bad one fails up front. */
    void validate() {
        if (left != null) {
            left.validate();
        }
        if (right != null) {
            right.validate();
        }
        if (op == Op.REGEX) {
            Object regex = right.evaluate(Collections.emptyMap());
            if (regex instanceof String) {
                compile((String) regex);
            }
        }
    }

    Object evaluate(Map<String, Document> row) {
        switch (op) {
            case CONSTANT:
                return value;
            case PROPERTY:
            case META_ID:
            case ALL:
                return read(row.get(alias));
            case EQUAL:
            case NOT_EQUAL: {
                Object a = left.evaluate(row);
                Object b = right.evaluate(row);
                if (a == MISSING || b == MISSING || a == null || b == null) {
                    return false;
                }
                return equal(a, b) == (op == Op.EQUAL);
            }
            case AND:
                return left.isTrue(row) && right.isTrue(row);
            case REGEX: {
                Object text = left.evaluate(row);
                Object regex = right.evaluate(row);
                return text instanceof String && regex instanceof String
                        && compile((String) regex).matcher((String) text).find();
            }
            case LOWER: {
                Object text = left.evaluate(row);
                if (text instanceof String) {
                    return ((String) text).toLowerCase(Locale.ROOT);
                }
                return text == MISSING ? MISSING : null;
            }
            // The collation is used only by orderBy here: equalTo and notEqualTo still compare the
            // plain values, unlike Couchbase Lite, where the collation also applies to such
            // comparisons.
            case COLLATE:
                return left.evaluate(row);
            default:
                return MISSING;     // an aggregate has no value for a single row
        }
    }

    /** The value over all rows: the aggregate for max, else the value in the first row. */
    Object aggregate(List<Map<String, Document>> rows) {
        if (op != Op.MAX) {
            return rows.isEmpty() ? MISSING : evaluate(rows.get(0));
        }
        Object best = MISSING;
        for (Map<String, Document> row : rows) {
            Object v = left.evaluate(row);
            if (v != MISSING && v != null && (best == MISSING || compare(v, best, null) > 0)) {
                best = v;
            }
        }
        return best;
    }

    private Object read(Document doc) {
        if (doc == null) {
            return MISSING;
        } else if (op == Op.META_ID || "_id".equals(value)) {
            return doc.getId();
        } else if (op == Op.ALL) {
            return doc.data;
        }
        Object v = doc.data;
        for (String part : ((String) value).split("\\.")) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(part)) {
                return MISSING;
            }
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    private Pattern compile(String regex) {
        Pattern p = pattern;
        if (p == null || !p.pattern().equals(regex)) {
            p = Pattern.compile(regex);
            pattern = p;
        }
        return p;
    }

    private static boolean equal(Object a, Object b) {
        int kind = kind(a);
        if (kind != kind(b)) {
            return false;
        }
        return kind >= 6 ? Objects.equals(a, b) : compare(a, b, null) == 0;
    }

    /** Kinds in sort order: missing, null, booleans, numbers, text, arrays, maps (and blobs). */
    private static int kind(Object v) {
        if (v == MISSING) {
            return 0;
        } else if (v == null) {
            return 1;
        } else if (v instanceof Boolean) {
            return 2;
        } else if (v instanceof Number) {
            return 3;
        } else if (v instanceof String) {
            return 4;
        } else if (v instanceof List) {
            return 5;
        }
        return 6;
    }

    /**
     * Orders values: first by kind, then numbers by value, text by code point (or the collation),
     * arrays item by item.
     */
    static int compare(Object a, Object b, Collation collation) {
        int kind = kind(a);
        if (kind != kind(b)) {
            return Integer.compare(kind, kind(b));
        }
        switch (kind) {
            case 2:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 3: {
                double x = ((Number) a).doubleValue();
                double y = ((Number) b).doubleValue();
                return x < y ? -1 : x > y ? 1 : 0;
            }
            case 4:
                return collation != null ? collation.compare((String) a, (String) b)
                        : compareCodePoints((String) a, (String) b);
            case 5: {
                List<?> x = (List<?>) a;
                List<?> y = (List<?>) b;
                for (int i = 0; i < x.size() && i < y.size(); i++) {
                    int c = compare(x.get(i), y.get(i), collation);
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(x.size(), y.size());
            }
            default:
                return 0;
        }
    }

    private static int compareCodePoints(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length()) {
            int x = a.codePointAt(i);
            int y = b.codePointAt(i);
            if (x != y) {
                return Integer.compare(x, y);
            }
            i += Character.charCount(x);
        }
        return Integer.compare(a.length(), b.length());
    }
}
