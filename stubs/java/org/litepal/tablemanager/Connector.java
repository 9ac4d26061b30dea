// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.litepal.crud.ModelInfo;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the one shared writable database that every operation uses. It is opened on first use with the name and
 * version from assets/litepal.xml, and a table is made (or given its missing columns) for each mapped model class.
 */
public final class Connector {
    private static volatile SQLiteDatabase database;
    private static volatile Context openedFor;
    private static SQLiteOpenHelper helper;

    private Connector() {
    }

    /** The shared writable database; callers may wrap operations in its transactions, from any thread. */
    public static SQLiteDatabase getDatabase() {
        Context ctx = LitePal.getContext();
        if (ctx == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = database;
        if (db != null && openedFor == ctx && db.isOpen()) {
            return db;
        }
        synchronized (Connector.class) {
            if (database == null || openedFor != ctx || !database.isOpen()) {
                open(ctx);
            }
            return database;
        }
    }

    private static void open(Context ctx) {
        try {
            if (helper != null) helper.close(); // opened for an earlier context
        } catch (RuntimeException alreadyClosed) {
            // its owner closed it
        }
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = ctx.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(p.getName())) {
                    name = p.getAttributeValue(null, "value").trim();
                } else if ("version".equals(p.getName())) {
                    version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(p.getName())) {
                    classes.add(p.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            Log.w("LitePal", "assets/litepal.xml not read; tables are made on first use", e);
        }
        if (!name.endsWith(".db")) {
            name += ".db";
        }
        helper = new SQLiteOpenHelper(ctx, name, null, version) {
            @Override public void onCreate(SQLiteDatabase db) { }
            @Override public void onUpgrade(SQLiteDatabase db, int from, int to) { }
            @Override public void onDowngrade(SQLiteDatabase db, int from, int to) { }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String c : classes) {
            Class<?> type;
            try {
                type = Class.forName(c, false, ctx.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                Log.w("LitePal", "mapped class not loaded, skipped: " + c);
                continue;
            }
            if (DataSupport.class.isAssignableFrom(type)) {
                ModelInfo.createTable(db, type);
            }
        }
        openedFor = ctx;
        database = db;
    }
}
