// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

/** A query built in any order from where / order / limit, run by {@link #find(Class)}. */
public class ClusterQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    ClusterQuery() {
    }

    /** {@code conditions[0]} is the WHERE text with "?", the rest its arguments; replaces earlier conditions. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** For example "refreshTime desc". */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    /** The matching rows, each built with the no-argument constructor and keeping its row id; never null. */
    @SuppressWarnings("unchecked")
    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        ModelInfo m = ModelInfo.of(modelClass).ensure(db);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query("\"" + m.table + "\"", null, ModelInfo.where(conditions),
                ModelInfo.args(conditions), null, null, orderBy, limit)) {
            int[] idx = m.indexes(c);
            while (c.moveToNext()) {
                Object row = m.newInstance();
                m.fill(row, c, idx);
                list.add((T) row);
            }
        }
        return list;
    }
}
