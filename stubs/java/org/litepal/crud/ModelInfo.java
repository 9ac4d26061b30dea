// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How one model class maps to its table (internal to this stand-in): table = simple class name, one column per
 * non-static, non-transient field of a stored type (declared up to DataSupport), "id" = INTEGER PRIMARY KEY.
 */
public final class ModelInfo {
    private static final ConcurrentHashMap<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final String table;
    final List<Field> fields = new ArrayList<>();
    Field idField;
    private final Constructor<?> constructor;
    private volatile SQLiteDatabase createdIn;

    private ModelInfo(Class<?> type) {
        table = type.getSimpleName();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                String key = f.getName().toLowerCase(Locale.ROOT);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || !seen.add(key)) {
                    continue;
                }
                f.setAccessible(true);
                if (key.equals("id")) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                        idField = f;
                    }
                } else {
                    fields.add(f);
                }
            }
        }
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /** Makes the table of a model class in {@code db}, or adds the columns it lacks. */
    public static void createTable(SQLiteDatabase db, Class<?> type) {
        of(type).ensure(db);
    }

    static ModelInfo of(Class<?> type) {
        ModelInfo m = CACHE.get(type);
        if (m == null) {
            CACHE.putIfAbsent(type, new ModelInfo(type));
            m = CACHE.get(type);
        }
        return m;
    }

    /** No lock is held here: another thread's open transaction may keep this waiting for the connection. */
    ModelInfo ensure(SQLiteDatabase db) {
        if (createdIn == db) {
            return this;
        }
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        // A class's table is made here on its first use, whereas LitePal makes the tables listed
        // in litepal.xml when the database is created.
        if (have.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table
                    + "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields) {
                sql.append(", ").append(columnDef(f));
            }
            db.execSQL(sql.append(')').toString());
        } else {
            // A column is added as soon as a class gains a field, whereas LitePal changes existing
            // tables only when the version in litepal.xml is raised.
            for (Field f : fields) {
                if (!have.contains(f.getName().toLowerCase(Locale.ROOT))) {
                    try {
                        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + columnDef(f));
                    } catch (SQLException e) {
                        // added meanwhile by another thread
                    }
                }
            }
        }
        if (!db.inTransaction()) {
            createdIn = db; // made inside a transaction, it is checked again: that one may roll back
        }
        return this;
    }

    private static String columnDef(Field f) {
        String def = "\"" + f.getName() + "\" " + sqlType(f.getType());
        Column col = f.getAnnotation(Column.class);
        if (col != null && !col.defaultValue().isEmpty()) {
            def += " DEFAULT '" + col.defaultValue().replace("'", "''") + "'";
        }
        return def;
    }

    private static String sqlType(Class<?> t) {
        // A java.util.Date field gets no column here and is never stored, unlike LitePal, which
        // keeps Date fields.
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    Object newInstance() {
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + constructor.getDeclaringClass().getName(), e);
        }
    }

    /** The non-null field values of {@code obj}; with {@code defaults}, only those that differ from its values. */
    ContentValues values(Object obj, Object defaults) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(obj);
                if (v == null || (defaults != null && Objects.equals(v, f.get(defaults)))) {
                    continue;
                }
                String k = f.getName();
                if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
                else if (v instanceof String) cv.put(k, (String) v);
                else if (v instanceof Integer) cv.put(k, (Integer) v);
                else if (v instanceof Long) cv.put(k, (Long) v);
                else if (v instanceof Float) cv.put(k, (Float) v);
                else cv.put(k, (Double) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /** Column index of each field in {@code c} (-1 when absent), and of "id" last. */
    int[] indexes(Cursor c) {
        int[] idx = new int[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            idx[i] = c.getColumnIndex(fields.get(i).getName());
        }
        idx[fields.size()] = c.getColumnIndex("id");
        return idx;
    }

    /** Fills {@code obj} from the current row of {@code c}; a NULL leaves a primitive field as constructed. */
    void fill(Object obj, Cursor c, int[] idx) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                int col = idx[i];
                if (col < 0) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (c.isNull(col)) {
                    if (!t.isPrimitive()) f.set(obj, null);
                } else if (t == String.class) f.set(obj, c.getString(col));
                else if (t == int.class || t == Integer.class) f.set(obj, c.getInt(col));
                else if (t == long.class || t == Long.class) f.set(obj, c.getLong(col));
                else if (t == boolean.class || t == Boolean.class) f.set(obj, c.getLong(col) != 0);
                else if (t == float.class || t == Float.class) f.set(obj, c.getFloat(col));
                else f.set(obj, c.getDouble(col));
            }
            int col = idx[fields.size()];
            if (col >= 0) {
                setId(obj, c.getLong(col));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Remembers the row id in the object, and in its declared {@code id} field if any. */
    void setId(Object obj, long id) throws IllegalAccessException {
        if (obj instanceof DataSupport) {
            ((DataSupport) obj).baseObjId = id;
        }
        if (idField != null) {
            Class<?> t = idField.getType();
            idField.set(obj, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    /** The WHERE text of LitePal-style conditions ({@code conditions[0]}, with "?"), or null for all rows. */
    static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty() ? null : conditions[0];
    }

    /** The bind arguments of LitePal-style conditions (all but the first), or null. */
    static String[] args(String[] conditions) {
        if (where(conditions) == null || conditions.length < 2) {
            return null;
        }
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }
}
