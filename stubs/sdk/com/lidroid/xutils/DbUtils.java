/**
 * Stand-in for xUtils 2 (not served by any registry): entities kept in the Android SQLite database "xUtils.db". Each entity class has a table
 * (its full name with "_" for ".") made on first use, with a column per field of type String,
 * int, long, short, boolean, float, double (or their boxes) or byte[]. A field "id" is the key:
 * an int or long one is numbered by the database and set on the entity when it is saved with 0;
 * saveOrUpdate replaces the row of an entity whose key is set. Values always go in as
 * parameters; column names only from the entity's fields.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> DATABASES = new HashMap<>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        File file = context.getApplicationContext().getDatabasePath("xUtils.db");
        DbUtils dbUtils = DATABASES.get(file.getPath());
        if (dbUtils == null) {
            file.getParentFile().mkdirs();
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            DATABASES.put(file.getPath(), dbUtils);
        }
        return dbUtils;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * An entity type with no table yet gets its table made here and gives an empty list, where
     * xUtils returns null without making the table.
     */
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> found = query(selector, true);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        db.beginTransaction();
        try {
            for (Object entity : entities) insert(entity, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        insert(entity, table.id != null && !isUnset(get(table.id, entity)));
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + quote(table(entityType).name), new ArrayList<String>());
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Table table = table(entityType);
        List<String> args = new ArrayList<>();
        String sql = "DELETE FROM " + quote(table.name);
        if (where != null) sql += " WHERE " + where.toSql(table.names, args);
        execute(sql, args);
    }

    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        Table table = table(selector.getEntityType());
        List<String> args = new ArrayList<>();
        String sql = selector.toSql(table.name, table.names, args, first);
        List<T> found = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) found.add(this.<T>read(table, cursor));
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return found;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table table = table(entity.getClass());
        boolean numbered = table.autoId && isUnset(get(table.id, entity));
        List<Field> fields = new ArrayList<>();
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (Field field : table.columns) {
            if (numbered && field == table.id) continue;
            names.append(fields.isEmpty() ? "" : ", ").append(quote(field.getName()));
            marks.append(fields.isEmpty() ? "" : ", ").append('?');
            fields.add(field);
        }
        String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + quote(table.name)
                + (fields.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < fields.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, get(fields.get(i), entity));
            }
            long rowId = statement.executeInsert();
            if (rowId == -1) throw new DbException("not saved: " + entity);
            // Here each save of an entity whose key is 0 or null sets the new key on the entity,
            // which in xUtils only saveBindingId does, not save.
            if (numbered) setNumber(table.id, entity, rowId);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void execute(String sql, List<String> args) throws DbException {
        try {
            db.execSQL(sql, args.toArray());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Table table(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table != null) return table;
        table = new Table(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (Field field : table.columns) {
            String sqlType = sqlType(field.getType());
            sql.append(field == table.columns.get(0) ? "" : ", ").append(quote(field.getName())).append(' ').append(sqlType);
            if (field == table.id) sql.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        if (table.columns.isEmpty()) throw new DbException("no columns in " + type.getName());
        execute(sql.append(')').toString(), new ArrayList<String>());
        tables.put(type, table);
        return table;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Table table, Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = table.type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : table.columns) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> t = field.getType();
                Object value;
                if (t == String.class) value = cursor.getString(i);
                else if (t == int.class || t == Integer.class) value = cursor.getInt(i);
                else if (t == long.class || t == Long.class) value = cursor.getLong(i);
                else if (t == short.class || t == Short.class) value = cursor.getShort(i);
                else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(i) != 0;
                else if (t == float.class || t == Float.class) value = cursor.getFloat(i);
                else if (t == double.class || t == Double.class) value = cursor.getDouble(i);
                else value = cursor.getBlob(i);
                field.set(entity, value);
            }
            return (T) entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field == null ? null : field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setNumber(Field field, Object entity, long number) throws DbException {
        try {
            Class<?> t = field.getType();
            field.set(entity, t == int.class || t == Integer.class ? (Object) (int) number : (Object) number);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(Object key) {
        return key == null || key instanceof Number && ((Number) key).longValue() == 0;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** An entity class's table: its name, its columns and its key. */
    private static final class Table {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<>();
        final Set<String> names = new LinkedHashSet<>();
        Field id;
        boolean autoId;

        Table(Class<?> type) {
            this.type = type;
            name = type.getName().replace('.', '_').replace('$', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields of any other type, such as Date, get no column here, unlike xUtils,
                    // which converts more types; its annotations are not read either.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || sqlType(field.getType()) == null || !names.add(field.getName())) continue;
                    field.setAccessible(true);
                    columns.add(field);
                    // Only a field named "id" becomes the key here, while xUtils also takes a
                    // field marked @Id or one named "_id".
                    if (field.getName().equals("id")) {
                        id = field;
                        autoId = sqlType(field.getType()).equals("INTEGER") && field.getType() != boolean.class
                                && field.getType() != Boolean.class;
                    }
                }
            }
        }
    }
}
