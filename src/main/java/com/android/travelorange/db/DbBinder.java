/*
 * Binds entity values into greenDAO statements and reads nullable columns back, turning SQL NULL
 * into Java null in both directions.
 */
package com.android.travelorange.db;

import android.database.Cursor;

import org.greenrobot.greendao.database.DatabaseStatement;

/** Binds and reads the nullable column values of the DAOs. */
final class DbBinder {
    private DbBinder() {
    }

    static void bind(DatabaseStatement stmt, int index, Object value) {
        // A null or a value of any other type binds nothing, so callers must clear bindings first.
        // A Boolean binds as 1 or 0, and every Number, Integer included, binds as a long.
        if (value instanceof String) stmt.bindString(index, (String) value);
        else if (value instanceof Boolean) stmt.bindLong(index, (Boolean) value ? 1 : 0);
        else if (value instanceof Number) stmt.bindLong(index, ((Number) value).longValue());
    }

    static Long readLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Integer readInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    static Boolean readBoolean(Cursor cursor, int index) {
        // Any non-zero stored value reads as true; for example, 2 gives true and 0 gives false.
        return cursor.isNull(index) ? null : cursor.getShort(index) != 0;
    }

    static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
