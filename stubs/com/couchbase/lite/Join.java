// A small replacement for Couchbase Lite's Join class, written for this project (not the real
// library).
package com.couchbase.lite;

/** An inner join, or a left join that keeps the row (without this source) when nothing matches. */
public class Join {
    final DataSource source;
    final boolean left;
    final Expression on;

    private Join(DataSource source, boolean left, Expression on) {
        this.source = source;
        this.left = left;
        this.on = on;
    }

    public static Join join(DataSource source) {
        return new Join(source, false, null);
    }

    public static Join leftJoin(DataSource source) {
        return new Join(source, true, null);
    }

    public Join on(Expression condition) {
        return new Join(source, left, condition);
    }
}
