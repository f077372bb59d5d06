/*
 * Shares one database helper for the adinstall table and wraps inserts, updates and queries in try
 * blocks that swallow every exception. Queries return the raw Cursor, or null if the query throws,
 * so callers must check for null and close the cursor.
 */
package home.solo.launcher.free.sdk.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ADInstallDao {
    private ADInstallDB dbHelper;
    private static Object lock = new Object();
    private static ADInstallDao instance;

    private ADInstallDao(Context context) {
        dbHelper = new ADInstallDB(context);
    }

    /**
     * The first caller's context builds the helper, and contexts passed later are ignored.
     */
    public static ADInstallDao getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ADInstallDao(context);
            }
            return instance;
        }
    }

    /**
     * Failures, including constraint violations, are swallowed; the database stays open, as the
     * shared helper's cursors read from it.
     */
    public void insert(ContentValues value) {
        try {
            dbHelper.getWritableDatabase().insertOrThrow(ADInstallDB.TABLE_NAME, null, value);
        } catch (Exception e) {
        }
    }

    public void update(ContentValues value, int rowId) {
        try {
            // rowId is an int written straight into the where clause, so it matches one appId.
            dbHelper.getWritableDatabase().update(ADInstallDB.TABLE_NAME, value,
                    ADInstallDB.APP_ID + " = " + rowId, null);
        } catch (Exception e) {
        }
    }

    public void delete() {
    }

    public Cursor queryTheLatestRecord() {
        Cursor c = null;
        try {
            // Sorting by appId descending with limit 0,1 yields only the most recently inserted
            // row, or an empty cursor when the table is empty.
            c = dbHelper.getWritableDatabase().rawQuery(
                    "select * from " + ADInstallDB.TABLE_NAME + " order by " + ADInstallDB.APP_ID + " desc limit 0,1",
                    null);
        } catch (Exception e) {
        }
        return c;
    }

    public Cursor query(String selection) {
        Cursor c = null;
        try {
            // selection is bound as a LIKE pattern on appPackage, so any % or _ in it act as
            // wildcards.
            c = dbHelper.getWritableDatabase().query(ADInstallDB.TABLE_NAME, null,
                    ADInstallDB.APP_PACKAGE + " like ?", new String[] { selection }, null, null, null);
        } catch (Exception e) {
        }
        return c;
    }
}
