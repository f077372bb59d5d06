/*
 * Creates and opens the solo_sdk.db database at version 1, whose single adinstall table holds an
 * auto-increment appId plus text columns for package, click time, post URL and company.
 */
package home.solo.launcher.free.sdk.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ADInstallDB extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "adinstall";
    public static final String APP_ID = "appId";
    public static final String APP_PACKAGE = "appPackage";
    public static final String SQL_CREATE_TABLE_ADINSTALL = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME + "("
            + APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + APP_PACKAGE + " TEXT NULL," + "clickTime" + " TEXT NULL,"
            + "posturl" + " TEXT NULL," + "company" + " TEXT NULL" + ");";

    public ADInstallDB(Context context) {
        super(context, "solo_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_ADINSTALL);
    }

    /**
     * Empty, and with the version fixed at 1 it is never called; a version bump would leave the
     * existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
