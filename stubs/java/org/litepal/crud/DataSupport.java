// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.tablemanager.Connector;

/**
 * Base class of the stored models. It has no public getters or setters, so JSON parsers see only the subclass's
 * properties. Conditions are LitePal-style: {@code conditions[0]} is the WHERE text with "?", the rest its
 * arguments; none, or an empty text, means all rows.
 */
public abstract class DataSupport {
    /** Row id of a saved or loaded object; 0 while it is new. */
    transient long baseObjId;

    public DataSupport() {
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** Writes {@code values} (keys are field names) to the matching rows; returns how many. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = Connector.getDatabase();
        ModelInfo m = ModelInfo.of(modelClass).ensure(db);
        return db.update("\"" + m.table + "\"", values, ModelInfo.where(conditions), ModelInfo.args(conditions));
    }

    /** Deletes the matching rows; returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Connector.getDatabase();
        ModelInfo m = ModelInfo.of(modelClass).ensure(db);
        return db.delete("\"" + m.table + "\"", ModelInfo.where(conditions), ModelInfo.args(conditions));
    }

    /**
     * A new object is inserted with all its non-null fields and takes the new row id (also into a declared id
     * field); a saved or loaded one updates its row by id with all its non-null fields. False when it failed.
     */
    public boolean save() {
        // Only the object's own columns are written, and a field that holds another model is
        // skipped, so no association is stored, unlike LitePal's save, which also writes
        // association keys.
        try {
            SQLiteDatabase db = Connector.getDatabase();
            ModelInfo m = ModelInfo.of(getClass()).ensure(db);
            ContentValues values = m.values(this, null);
            if (baseObjId > 0) {
                if (values.size() > 0) {
                    db.update("\"" + m.table + "\"", values, "id = ?", new String[] {String.valueOf(baseObjId)});
                }
            } else {
                m.setId(this, db.insertOrThrow("\"" + m.table + "\"", "id", values));
            }
            return true;
        } catch (Exception e) {
            Log.e("LitePal", "save failed: " + getClass().getName(), e);
            return false;
        }
    }

    /**
     * Updates the matching rows with only the fields whose value differs from that of a freshly constructed
     * instance (so 0, false and null are not written), never the id. Returns how many rows matched.
     */
    public int updateAll(String... conditions) {
        SQLiteDatabase db = Connector.getDatabase();
        ModelInfo m = ModelInfo.of(getClass()).ensure(db);
        ContentValues values = m.values(this, m.newInstance());
        if (values.size() == 0) {
            return 0;
        }
        return db.update("\"" + m.table + "\"", values, ModelInfo.where(conditions), ModelInfo.args(conditions));
    }
}
