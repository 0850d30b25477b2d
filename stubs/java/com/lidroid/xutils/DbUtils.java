// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils): a small ORM over android SQLite. A class's
// table comes from @Table (else its simple name) and its fields (each non-static, non-transient String,
// int or long field is a column named by @Column or the field; @Foreign fields hold another entity by
// its id; the int @Id field is the autoincrementing key). Values always go in as SQL parameters.
// Reading a table that does not exist yet gives an empty list / null.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final String DB_NAME = "xutils.db";
    /** Open databases by path, with the number of DbUtils using each and the tables known to exist in each. */
    private static final Map<String, SQLiteDatabase> sOpen = new HashMap<>();
    private static final Map<String, Integer> sUsers = new HashMap<>();
    private static final Map<String, Set<String>> sKnown = new HashMap<>();
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final String mPath;
    private final SQLiteDatabase mDb;
    private final Set<String> mKnown;
    private boolean mClosed;

    private DbUtils(String path, SQLiteDatabase db, Set<String> known) {
        mPath = path;
        mDb = db;
        mKnown = known;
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
                sKnown.put(path, ConcurrentHashMap.<String>newKeySet());
            }
            sUsers.put(path, sUsers.get(path) + 1);
            return new DbUtils(path, db, sKnown.get(path));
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
        // An absent table gives an empty list here; the library's findAll returns null in that
        // case.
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
        } catch (DbException | RuntimeException e) {
            mKnown.clear(); // a table created in the rolled-back transaction is gone again
            throw e;
        } finally {
            mDb.endTransaction();
        }
    }

    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo t = table(entity.getClass());
        createIfMissing(t);
        ContentValues cv = values(t, entity, null);
        int key = id(t, entity);
        if (key != 0) {
            cv.put(t.idColumn, key);
        }
        try {
            long row = mDb.insertWithOnConflict(t.name, null, cv,
                    replace && key != 0 ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
            if (row == -1) {
                throw new DbException("insert into " + t.name + " failed");
            }
            if (key == 0) {
                t.id.setInt(entity, (int) row);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Writes the given columns of the row with the entity's key. */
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
        String name = table(type).name;
        mKnown.remove(name);
        exec("DROP TABLE IF EXISTS \"" + name + "\"");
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
            // Without @Table the name is the simple class name, and an empty name() is used as
            // given; the library falls back to the full class name with dots turned into
            // underscores.
            t.name = a != null ? a.name() : type.getSimpleName();
            t.afterCreate = a != null ? a.execAfterTableCreated() : "";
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
                    // Only a field marked @Id becomes the key; the library falls back to a field
                    // named id or _id when none is marked.
                    if (id != null) {
                        t.id = f;
                        t.idColumn = name;
                    } else if (fk != null || sqlType(f.getType()) != null) {
                        t.fields.add(f);
                        t.columns.add(name);
                    }
                }
            }
            sTables.put(type, t);
            return t;
        }
    }

    /**
     * Only String, int and long map to columns here, and fields of other types are left out of the
     * table, whereas the library also stores types such as boolean, double and Date.
     */
    private static String sqlType(Class<?> k) {
        return k == String.class ? "TEXT" : k == int.class || k == long.class ? "INTEGER" : null;
    }

    private boolean exists(TableInfo t) {
        if (mKnown.contains(t.name)) {
            return true;
        }
        Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {t.name});
        try {
            if (!c.moveToFirst()) {
                return false;
            }
        } finally {
            c.close();
        }
        mKnown.add(t.name);
        return true;
    }

    private void createIfMissing(TableInfo t) throws DbException {
        if (exists(t)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(t.name).append("\" (\"")
                .append(t.idColumn).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            // a foreign column holds the other entity's int id
            String type = f.getAnnotation(Foreign.class) != null ? "INTEGER" : sqlType(f.getType());
            sql.append(", \"").append(t.columns.get(i)).append("\" ").append(type);
        }
        exec(sql.append(')').toString());
        if (t.afterCreate.length() > 0) {
            exec(t.afterCreate);
        }
        mKnown.add(t.name);
    }

    // ---- values ----

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The entity's key, 0 when it has none yet. */
    private static int id(TableInfo t, Object entity) throws DbException {
        // Reads the key as an int, so an @Id field of type long or String, which the library
        // accepts, gives a ClassCastException here.
        return (Integer) get(t.id, entity);
    }

    private static int key(TableInfo t, Object entity) throws DbException {
        int key = id(t, entity);
        if (key == 0) {
            throw new DbException(entity.getClass().getSimpleName() + " has no key value");
        }
        return key;
    }

    private static ContentValues values(TableInfo t, Object entity, String[] only) throws DbException {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < t.fields.size(); i++) {
            String col = t.columns.get(i);
            if (only != null && !named(only, col)) {
                continue;
            }
            Field f = t.fields.get(i);
            Object v = get(f, entity);
            if (v != null && f.getAnnotation(Foreign.class) != null) {
                // Stores the other entity's id whatever foreign() names, while reading matches
                // foreign() against that value; the library stores the value of the column that
                // foreign() names.
                v = id(table(f.getType()), v);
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
        } else {
            cv.put(col, ((Number) v).longValue());
        }
    }

    private <T> T read(TableInfo t, Class<T> type, Cursor c) throws DbException {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            set(t.id, entity, c, c.getColumnIndex(t.idColumn));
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
        f.set(entity, k == String.class ? c.getString(idx) : k == int.class ? (Object) c.getInt(idx) : (Object) c.getLong(idx));
    }
}
