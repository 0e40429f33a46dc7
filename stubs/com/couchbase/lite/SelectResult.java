// A small replacement for Couchbase Lite's SelectResult class, written for this project (not the
// real library).
package com.couchbase.lite;

/** One column of a query result, named by as(), else by its expression. */
public class SelectResult {
    final Expression expression;
    final String alias;

    private SelectResult(Expression expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression, null);
    }

    public static SelectResult property(String name) {
        return expression(Expression.property(name));
    }

    /** The whole document; with from(alias) the column is named by the alias. */
    public static SelectResult all() {
        return new SelectResult(Expression.all(), null);
    }

    public SelectResult from(String alias) {
        return new SelectResult(expression.from(alias), this.alias);
    }

    public SelectResult as(String alias) {
        return new SelectResult(expression, alias);
    }

    /** The column name; "$1", "$2"... (by position) when nothing else names it. */
    String name(int index) {
        String name = alias != null ? alias : expression.columnName();
        return name != null ? name : "$" + (index + 1);
    }
}
