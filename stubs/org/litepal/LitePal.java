// Stand-in for the LitePal ORM (org.litepal): where(..).order(..).find(..) and deleteAll on a real SQLite
// database (android.database.sqlite), one table per bean class made from its fields, values bound as parameters.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> madeTables = new HashSet<>();

    /** Binds the store to the application's database "litepal.db"; opened on first use. */
    public static synchronized void initialize(Context ctx) {
        if (database != null) {
            // Unlike LitePal, whose initialize only keeps the context, calling this again closes
            // the open database and forgets the made tables, so the next use reopens the database
            // and re-checks each table.
            database.close();
        }
        database = null;
        madeTables.clear();
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the rows of the bean's table that match the clause (conditions[0]) with its bound values. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return tableFor(modelClass).delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    public static class FluentQuery {
        private final String[] conditions;
        private String orderBy;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public FluentQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = tableFor(modelClass).query(tableName(modelClass), null,
                    clause(conditions), args(conditions), null, null, orderBy)) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                Field idField = LitePalSupport.class.getDeclaredField("baseObjId");
                idField.setAccessible(true);
                while (cursor.moveToNext()) {
                    T bean = constructor.newInstance();
                    idField.setLong(bean, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    for (Field field : fields) {
                        read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, bean);
                    }
                    result.add(bean);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + modelClass.getName(), e);
            }
            return result;
        }
    }

    /** The stand-in's own: opens the database and makes the table of the bean class when missing. */
    public static synchronized SQLiteDatabase tableFor(Class<?> modelClass) {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        String table = tableName(modelClass);
        // Each table is created once and never altered, so a field added after the table exists
        // gets no column, and find then throws from getColumnIndexOrThrow. LitePal instead
        // upgrades its tables when the configured version rises.
        if (madeTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                    .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                Class<?> type = field.getType();
                sql.append(", \"").append(field.getName()).append("\" ")
                        .append(type == String.class ? "TEXT"
                                : type == float.class || type == double.class || type == Float.class || type == Double.class ? "REAL"
                                : "INTEGER");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /** The stand-in's own: the table of a bean class. */
    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The stand-in's own: the stored fields (String, numbers, boolean) of the bean class and its superclasses. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || !isStored(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Fields of other types, such as char or Date, are left out here, though LitePal itself stores
     * them.
     */
    private static boolean isStored(Class<?> type) {
        return type == String.class || type.isPrimitive() && type != char.class && type != void.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Float.class || type == Double.class;
    }

    private static void read(Cursor cursor, int index, Field field, Object bean) throws IllegalAccessException {
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(bean, cursor.getString(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        } else if (type == int.class || type == Integer.class) {
            field.set(bean, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(bean, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(bean, (byte) cursor.getInt(index));
        } else if (type == float.class || type == Float.class) {
            field.set(bean, cursor.getFloat(index));
        } else {
            field.set(bean, cursor.getDouble(index));
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
