// Stand-in for the swordfish ORM's WhereBuilder: a WHERE clause built from raw SQL and bound conditions.
package com.chinaway.framework.swordfish.db.sqlite;

import com.chinaway.framework.swordfish.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** Appends raw SQL after a space, so b().expr("") reads " ". */
    public WhereBuilder expr(String sql) {
        mSql.append(' ').append(sql);
        return this;
    }

    /** Appends "column op ?" with the value bound; a null value reads IS NULL / IS NOT NULL. */
    public WhereBuilder expr(String column, String op, Object value) {
        mSql.append(' ').append(column);
        if (value == null) {
            mSql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            mSql.append(' ').append(op).append(" ?");
            mArgs.add(String.valueOf(TableInfo.toDb(value)));
        }
        return this;
    }

    /** Values bound to the ?s, in order. */
    public String[] getArgs() {
        return mArgs.toArray(new String[mArgs.size()]);
    }

    @Override
    public String toString() {
        return mSql.toString();
    }
}
