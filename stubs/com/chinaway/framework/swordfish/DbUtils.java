// Stand-in for the swordfish framework's ORM: a small xUtils-2-style layer over android.database.sqlite.
package com.chinaway.framework.swordfish;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.chinaway.framework.swordfish.db.annotation.Foreign;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.table.DbModel;
import com.chinaway.framework.swordfish.db.table.TableInfo;
import com.chinaway.framework.swordfish.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entities are stored by reflection (see TableInfo). A table is created on the first save; reading
 * an entity table that does not exist yet gives null. Values in WHERE clauses are bound parameters.
 */
public class DbUtils {

    private static final Map<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

    private final Context mContext;
    private final SQLiteDatabase mDb;
    private final Set<String> mTables = new HashSet<String>();
    private boolean mAllowTransaction;

    private DbUtils(Context context, String dbName) {
        mContext = context;
        mDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** One instance per database name and application. */
    public static synchronized DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils db = sInstances.get(dbName);
        if (db == null || db.mContext != app || !db.mDb.isOpen()) {
            db = new DbUtils(app, dbName);
            sInstances.put(dbName, db);
        }
        return db;
    }

    /** With true, saveOrUpdateAll stores the whole list in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        mAllowTransaction = allowTransaction;
        return this;
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            save(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        boolean transaction = mAllowTransaction;
        try {
            if (transaction) {
                mDb.beginTransaction();
            }
            for (Object entity : entities) {
                save(entity);
            }
            if (transaction) {
                mDb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (transaction) {
                mDb.endTransaction();
            }
        }
    }

    public synchronized void deleteById(Class<?> entityType, Object id) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        try {
            if (tableExists(table)) {
                mDb.execSQL("DELETE FROM \"" + table.name + "\" WHERE \"" + idColumn(table) + "\" = ?",
                        new Object[]{TableInfo.toDb(id)});
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        try {
            if (tableExists(table)) {
                mDb.execSQL("DELETE FROM \"" + table.name + "\"");
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Deletes each entity by its id. */
    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            TableInfo table = TableInfo.get(entity.getClass());
            try {
                deleteById(entity.getClass(), table.columnValue(entity, table.id));
            } catch (IllegalAccessException | RuntimeException e) {
                throw new DbException(e);
            }
        }
    }

    public synchronized <T> T findById(Class<T> entityType, Object id) throws DbException {
        return findFirst(Selector.from(entityType).where(idColumn(TableInfo.get(entityType)), "=", id));
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = TableInfo.get(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        Map<String, Object> foreigns = new HashMap<String, Object>();
        Cursor c = null;
        try {
            c = mDb.rawQuery(selector.toString(), selector.getArgs());
            while (c.moveToNext()) {
                list.add((T) read(table, selector.getEntityType(), c, foreigns));
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public synchronized DbModel findDbModelFirst(Selector selector) throws DbException {
        List<DbModel> list = findDbModelAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rows of a column query; empty when the table does not exist yet. */
    public synchronized List<DbModel> findDbModelAll(Selector selector) throws DbException {
        List<DbModel> list = new ArrayList<DbModel>();
        if (!tableExists(TableInfo.get(selector.getEntityType()))) {
            return list;
        }
        Cursor c = null;
        try {
            c = mDb.rawQuery(selector.toString(), selector.getArgs());
            while (c.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    model.add(c.getColumnName(i), c.getString(i));
                }
                list.add(model);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Inserts or replaces by id; a generated id is written back into the entity. */
    private void save(Object entity) throws Exception {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExists(table);
        Object id = table.id == null ? null : table.id.get(entity);
        boolean generate = table.autoIncrement && (id == null || ((Number) id).longValue() == 0);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            if (generate && column.getValue() == table.id) {
                continue;
            }
            names.append(names.length() > 0 ? "," : "").append('"').append(column.getKey()).append('"');
            marks.append(marks.length() > 0 ? ",?" : "?");
            values.add(table.columnValue(entity, column.getValue()));
        }
        SQLiteStatement statement = mDb.compileStatement((generate ? "INSERT" : "INSERT OR REPLACE")
                + " INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")");
        try {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value == null) {
                    statement.bindNull(i + 1);
                } else if (value instanceof Float || value instanceof Double) {
                    statement.bindDouble(i + 1, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    statement.bindLong(i + 1, ((Number) value).longValue());
                } else {
                    statement.bindString(i + 1, value.toString());
                }
            }
            long rowId = statement.executeInsert();
            if (generate) {
                table.setId(entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    /** Builds an entity from the current row; a @Foreign field is loaded from its own table. */
    private Object read(TableInfo table, Class<?> type, Cursor c, Map<String, Object> foreigns) throws Exception {
        Constructor<?> constructor;
        try {
            constructor = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new DbException(type.getName() + " needs a no-argument constructor");
        }
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (int i = 0; i < c.getColumnCount(); i++) {
            Field f = table.columns.get(c.getColumnName(i));
            if (f == null || c.isNull(i)) {
                continue;
            }
            Foreign foreign = f.getAnnotation(Foreign.class);
            if (foreign == null) {
                f.set(entity, TableInfo.read(c, i, f.getType()));
                continue;
            }
            String key = f.getType().getName() + ':' + c.getString(i);
            if (!foreigns.containsKey(key)) {
                foreigns.put(key, findFirst(Selector.from(f.getType()).where(foreign.foreign(), "=", c.getString(i))));
            }
            f.set(entity, foreigns.get(key));
        }
        return entity;
    }

    private void createTableIfNotExists(TableInfo table) {
        if (tableExists(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            sql.append('"').append(column.getKey()).append("\" ").append(table.sqlType(column.getValue()));
            if (column.getValue() == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        mDb.execSQL(sql.toString());
        mTables.add(table.name);
    }

    private boolean tableExists(TableInfo table) {
        if (mTables.contains(table.name)) {
            return true;
        }
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.name});
        try {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                mTables.add(table.name);
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    private static String idColumn(TableInfo table) throws DbException {
        if (table.id == null) {
            throw new DbException(table.name + " has no id column");
        }
        return table.idColumn;
    }
}
