// Stand-in for the swordfish ORM's Selector: a SELECT on an entity's table (columns, where, order, limit, offset).
package com.chinaway.framework.swordfish.db.sqlite;

import android.text.TextUtils;

import com.chinaway.framework.swordfish.db.table.TableInfo;

public class Selector {

    private final Class<?> mEntityType;
    private String mColumns = "*";
    private WhereBuilder mWhere;
    private final StringBuilder mOrderBy = new StringBuilder();
    private int mLimit = -1;
    private int mOffset;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Selects these columns (or expressions); the rows are then read with findDbModel*. */
    public Selector select(String... columns) {
        mColumns = TextUtils.join(",", columns);
        return this;
    }

    public Selector where(WhereBuilder where) {
        mWhere = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        mWhere = WhereBuilder.b().expr(column, op, value);
        return this;
    }

    public Selector orderBy(String columns) {
        return orderBy(columns, false);
    }

    public Selector orderBy(String columns, boolean desc) {
        mOrderBy.append(mOrderBy.length() > 0 ? "," : "").append(columns).append(desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Selector offset(int offset) {
        mOffset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    public String[] getArgs() {
        return mWhere == null ? null : mWhere.getArgs();
    }

    /** The SQL, clauses in SQL order whatever order they were given in. */
    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT ").append(mColumns)
                .append(" FROM \"").append(TableInfo.get(mEntityType).name).append('"');
        if (mWhere != null && mWhere.toString().trim().length() > 0) {
            sql.append(" WHERE").append(mWhere);
        }
        if (mOrderBy.length() > 0) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit >= 0 || mOffset > 0) {
            sql.append(" LIMIT ").append(mLimit).append(" OFFSET ").append(mOffset);
        }
        return sql.toString();
    }
}
