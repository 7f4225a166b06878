// Stand-in for LitePal's bean base class (org.litepal.crud): save() inserts the bean as a row of its
// class's table, or updates its row when the bean was saved or found before.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    /** The row id; 0 until saved. Set by LitePal's find through reflection. */
    private long baseObjId;

    public boolean save() {
        Class<?> type = getClass();
        SQLiteDatabase db = LitePal.tableFor(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(type)) {
                Object value = field.get(this);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        String table = LitePal.tableName(type);
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }
}
