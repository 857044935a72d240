/**
 * Stand-in for xUtils 2 (not served by any registry): a query of one entity type, with an optional condition, order and limit. The SQL it
 * gives (for DbUtils) takes column names only from the entity and values only as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Set;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        return where(where == null ? WhereBuilder.b(columnName, op, value) : where.and(columnName, op, value));
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** For DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** For DbUtils: the SELECT from this table (at most one row when first); parameters go to args. */
    public String toSql(String table, Set<String> columns, List<String> args, boolean first) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        if (where != null) sql.append(" WHERE ").append(where.toSql(columns, args));
        if (orderBy != null) sql.append(" ORDER BY ").append(WhereBuilder.quote(columns, orderBy)).append(desc ? " DESC" : "");
        int max = first ? 1 : limit;
        if (max >= 0) sql.append(" LIMIT ").append(max);
        return sql.toString();
    }
}
