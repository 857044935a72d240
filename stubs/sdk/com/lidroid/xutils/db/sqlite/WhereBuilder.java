/**
 * Stand-in for xUtils 2 (not served by any registry): conditions "column op value" joined by AND. The SQL it gives (for DbUtils) names a column of the
 * entity and an allowed operator and holds the value as a "?" parameter, never in the text.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WhereBuilder {

    private static final List<String> OPERATORS =
            Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE");

    private final String column;
    private final String op;
    private final Object value;
    private WhereBuilder and;

    private WhereBuilder(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (and == null) and = b(columnName, op, value);
        else and.and(columnName, op, value);
        return this;
    }

    /** For DbUtils: the conditions over these columns, joined by AND; their parameters are added to args. */
    public String toSql(Set<String> columns, List<String> args) throws DbException {
        String sql = condition(columns, args);
        return and == null ? sql : sql + " AND " + and.toSql(columns, args);
    }

    private String condition(Set<String> columns, List<String> args) throws DbException {
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.ROOT);
        String name = quote(columns, column);
        if (!OPERATORS.contains(operator)) throw new DbException("operator not allowed: " + op);
        if (value == null) {
            if (operator.equals("=")) return name + " IS NULL";
            if (operator.equals("!=") || operator.equals("<>")) return name + " IS NOT NULL";
            throw new DbException("null value with " + op);
        }
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return name + " " + operator + " ?";
    }

    static String quote(Set<String> columns, String column) throws DbException {
        if (!columns.contains(column)) throw new DbException("no such column: " + column);
        return "\"" + column + "\"";
    }
}
