// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils): a small ORM over android SQLite. A class's
// table comes from @Table and its fields (each non-static, non-transient field of a plain type is a
// column named by @Column or the field; @Foreign fields hold another entity by its key; the @Id field,
// else a field named "id", is the key, autoincrementing when it is an int or long). Values always go
// in as SQL parameters. Reading a table that does not exist yet gives an empty list / null.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String DB_NAME = "xutils.db";
    /** Open databases by path, with the number of DbUtils using each. */
    private static final Map<String, SQLiteDatabase> sOpen = new HashMap<>();
    private static final Map<String, Integer> sUsers = new HashMap<>();
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final String mPath;
    private final SQLiteDatabase mDb;
    private boolean mClosed;

    private DbUtils(String path, SQLiteDatabase db) {
        mPath = path;
        mDb = db;
    }

    public static DbUtils create(Context context) {
        File file = context.getApplicationContext().getDatabasePath(DB_NAME);
        String path = file.getAbsolutePath();
        synchronized (sOpen) {
            SQLiteDatabase db = sOpen.get(path);
            if (db == null || !db.isOpen()) {
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                sOpen.put(path, db);
                sUsers.put(path, 0);
            }
            sUsers.put(path, sUsers.get(path) + 1);
            return new DbUtils(path, db);
        }
    }

    /** Gives up this handle; the database closes when its last handle does. */
    public void close() {
        synchronized (sOpen) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            int n = sUsers.get(mPath) - 1;
            sUsers.put(mPath, n);
            if (n <= 0 && sOpen.get(mPath) == mDb) {
                sOpen.remove(mPath);
                mDb.close();
            }
        }
    }

    // ---- queries ----

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, false);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhere(), false);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector.getEntityType(), selector.getWhere(), true);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    private <T> ArrayList<T> query(Class<T> type, WhereBuilder where, boolean first) throws DbException {
        TableInfo t = table(type);
        ArrayList<T> result = new ArrayList<>();
        if (!exists(t)) {
            return result;
        }
        String sql = "SELECT * FROM \"" + t.name + "\"" + (where == null ? "" : " WHERE " + where)
                + (first ? " LIMIT 1" : "");
        Cursor c = null;
        try {
            c = mDb.rawQuery(sql, where == null ? null : where.getArgs());
            while (c.moveToNext()) {
                result.add(read(t, type, c));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    // ---- writes ----

    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, false);
    }

    /** Replaces the row with the entity's key when it has one, else inserts. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, true);
    }

    private void inTransaction(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        mDb.beginTransaction();
        try {
            for (Object e : entities) {
                insert(e, replace);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo t = table(entity.getClass());
        createIfMissing(t);
        ContentValues cv = values(t, entity, null);
        boolean hasKey = t.id != null && !isUnset(get(t.id, entity));
        if (hasKey) {
            put(cv, t.idColumn, get(t.id, entity));
        }
        try {
            long row = mDb.insertWithOnConflict(t.name, null, cv,
                    replace && hasKey ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
            if (row == -1) {
                throw new DbException("insert into " + t.name + " failed");
            }
            if (t.id != null && !hasKey) {
                Class<?> k = t.id.getType();
                t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) row : (Object) row);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Writes the given columns (all when none are named) of the row with the entity's key. */
    public void update(Object entity, String... columns) throws DbException {
        TableInfo t = table(entity.getClass());
        Object key = key(t, entity);
        if (!exists(t)) {
            return;
        }
        try {
            mDb.update(t.name, values(t, entity, columns), "\"" + t.idColumn + "\" = ?",
                    new String[] {String.valueOf(key)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        Object key = key(t, entity);
        if (exists(t)) {
            delete(t, "\"" + t.idColumn + "\" = ?", new String[] {String.valueOf(key)});
        }
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        TableInfo t = table(type);
        if (exists(t)) {
            delete(t, where == null ? null : where.toString(), where == null ? null : where.getArgs());
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        mDb.beginTransaction();
        try {
            for (Object e : entities) {
                delete(e);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    public void dropTable(Class<?> type) throws DbException {
        exec("DROP TABLE IF EXISTS \"" + table(type).name + "\"");
    }

    private void delete(TableInfo t, String where, String[] args) throws DbException {
        try {
            mDb.delete(t.name, where, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        try {
            mDb.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- tables ----

    private static class TableInfo {
        String name;
        String afterCreate;
        Field id;
        String idColumn;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
    }

    private static TableInfo table(Class<?> type) throws DbException {
        synchronized (sTables) {
            TableInfo t = sTables.get(type);
            if (t != null) {
                return t;
            }
            t = new TableInfo();
            Table a = type.getAnnotation(Table.class);
            t.name = a != null && a.name().length() > 0 ? a.name() : type.getSimpleName();
            t.afterCreate = a != null ? a.execAfterTableCreated() : "";
            Field named = null;
            String namedColumn = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                        continue;
                    }
                    Column col = f.getAnnotation(Column.class);
                    Foreign fk = f.getAnnotation(Foreign.class);
                    Id id = f.getAnnotation(Id.class);
                    String name = f.getName();
                    if (col != null && col.column().length() > 0) {
                        name = col.column();
                    } else if (fk != null && fk.column().length() > 0) {
                        name = fk.column();
                    } else if (id != null && id.column().length() > 0) {
                        name = id.column();
                    }
                    f.setAccessible(true);
                    if (id != null) {
                        t.id = f;
                        t.idColumn = name;
                    } else if (named == null && f.getName().equals("id") && sqlType(f.getType()) != null) {
                        named = f;
                        namedColumn = name;
                    } else if (fk != null || sqlType(f.getType()) != null) {
                        t.fields.add(f);
                        t.columns.add(name);
                    }
                }
            }
            if (t.id == null && named != null) {
                t.id = named;
                t.idColumn = namedColumn;
            } else if (named != null) {
                t.fields.add(named);
                t.columns.add(namedColumn);
            }
            sTables.put(type, t);
            return t;
        }
    }

    private static String sqlType(Class<?> k) {
        if (k == String.class) {
            return "TEXT";
        }
        if (k == int.class || k == Integer.class || k == long.class || k == Long.class || k == short.class
                || k == Short.class || k == byte.class || k == Byte.class || k == boolean.class
                || k == Boolean.class) {
            return "INTEGER";
        }
        if (k == float.class || k == Float.class || k == double.class || k == Double.class) {
            return "REAL";
        }
        return k == byte[].class ? "BLOB" : null;
    }

    private boolean exists(TableInfo t) {
        Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {t.name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void createIfMissing(TableInfo t) throws DbException {
        if (exists(t)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(t.name).append("\" (");
        String sep = "";
        if (t.id != null) {
            String type = sqlType(t.id.getType());
            sql.append('"').append(t.idColumn).append("\" ").append(type).append(" PRIMARY KEY")
                    .append("INTEGER".equals(type) ? " AUTOINCREMENT" : "");
            sep = ", ";
        }
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            String type = f.getAnnotation(Foreign.class) != null ? foreignType(f) : sqlType(f.getType());
            sql.append(sep).append('"').append(t.columns.get(i)).append("\" ").append(type);
            sep = ", ";
        }
        exec(sql.append(')').toString());
        if (t.afterCreate.length() > 0) {
            exec(t.afterCreate);
        }
    }

    private static Field foreignTarget(Field f) throws DbException {
        TableInfo other = table(f.getType());
        String col = f.getAnnotation(Foreign.class).foreign();
        if (other.id != null && other.idColumn.equalsIgnoreCase(col)) {
            return other.id;
        }
        for (int i = 0; i < other.columns.size(); i++) {
            if (other.columns.get(i).equalsIgnoreCase(col)) {
                return other.fields.get(i);
            }
        }
        throw new DbException("no column " + col + " in " + other.name);
    }

    private static String foreignType(Field f) throws DbException {
        String type = sqlType(foreignTarget(f).getType());
        return type == null ? "" : type;
    }

    // ---- values ----

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private static Object key(TableInfo t, Object entity) throws DbException {
        Object key = t.id == null ? null : get(t.id, entity);
        if (isUnset(key)) {
            throw new DbException(entity.getClass().getSimpleName() + " has no key value");
        }
        return key;
    }

    private static ContentValues values(TableInfo t, Object entity, String[] only) throws DbException {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < t.fields.size(); i++) {
            String col = t.columns.get(i);
            if (only != null && only.length > 0 && !named(only, col)) {
                continue;
            }
            Field f = t.fields.get(i);
            Object v = get(f, entity);
            if (v != null && f.getAnnotation(Foreign.class) != null) {
                v = get(foreignTarget(f), v);
            }
            put(cv, col, v);
        }
        return cv;
    }

    private static boolean named(String[] names, String col) {
        for (String n : names) {
            if (n.equalsIgnoreCase(col)) {
                return true;
            }
        }
        return false;
    }

    private static void put(ContentValues cv, String col, Object v) {
        if (v == null) {
            cv.putNull(col);
        } else if (v instanceof String) {
            cv.put(col, (String) v);
        } else if (v instanceof Boolean) {
            cv.put(col, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            cv.put(col, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            cv.put(col, ((Number) v).longValue());
        } else if (v instanceof byte[]) {
            cv.put(col, (byte[]) v);
        }
    }

    private <T> T read(TableInfo t, Class<T> type, Cursor c) throws DbException {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            if (t.id != null) {
                set(t.id, entity, c, c.getColumnIndex(t.idColumn));
            }
            for (int i = 0; i < t.fields.size(); i++) {
                Field f = t.fields.get(i);
                int idx = c.getColumnIndex(t.columns.get(i));
                if (idx < 0 || c.isNull(idx)) {
                    continue;
                }
                if (f.getAnnotation(Foreign.class) != null) {
                    f.set(entity, findFirst(Selector.from(f.getType())
                            .where(f.getAnnotation(Foreign.class).foreign(), "=", c.getString(idx))));
                } else {
                    set(f, entity, c, idx);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, Cursor c, int idx) throws IllegalAccessException {
        if (idx < 0 || c.isNull(idx)) {
            return;
        }
        Class<?> k = f.getType();
        Object v;
        if (k == String.class) {
            v = c.getString(idx);
        } else if (k == int.class || k == Integer.class) {
            v = c.getInt(idx);
        } else if (k == long.class || k == Long.class) {
            v = c.getLong(idx);
        } else if (k == short.class || k == Short.class) {
            v = c.getShort(idx);
        } else if (k == byte.class || k == Byte.class) {
            v = (byte) c.getInt(idx);
        } else if (k == boolean.class || k == Boolean.class) {
            v = c.getInt(idx) != 0;
        } else if (k == float.class || k == Float.class) {
            v = c.getFloat(idx);
        } else if (k == double.class || k == Double.class) {
            v = c.getDouble(idx);
        } else {
            v = c.getBlob(idx);
        }
        f.set(entity, v);
    }
}
