// Stand-in for the swordfish ORM's DbModel: one result row of a column query, by column name.
package com.chinaway.framework.swordfish.db.table;

import java.util.HashMap;
import java.util.Map;

public class DbModel {

    private final Map<String, String> mValues = new HashMap<String, String>();

    public void add(String column, String value) {
        mValues.put(column, value);
    }

    public String getString(String column) {
        return mValues.get(column);
    }

    public int getInt(String column) {
        String value = mValues.get(column);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }
}
