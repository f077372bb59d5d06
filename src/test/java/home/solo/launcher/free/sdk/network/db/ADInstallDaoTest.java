/*
 * Checks the click-record DAO on a Robolectric app database: inserts, % pattern queries, update by
 * id, the latest record, and when an open cursor counts its rows.
 */
package home.solo.launcher.free.sdk.network.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADInstallDaoTest {

    private static ContentValues click(String packageName, String posturl) {
        ContentValues values = new ContentValues();
        values.put(ADInstallDB.APP_PACKAGE, packageName);
        values.put("posturl", posturl);
        return values;
    }

    /**
     * Reads the first row's column and closes the cursor, using up each cursor passed in; an empty
     * cursor fails at getString, as moveToFirst's result goes unchecked.
     */
    private static String column(Cursor c, String name) {
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(name));
        c.close();
        return value;
    }

    @Test
    public void storesUpdatesAndFindsClicks() {
        ADInstallDao dao = ADInstallDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insert(click("com.example.dao.first", "http://a"));
        dao.insert(click("com.example.dao.second", "http://b"));

        Cursor pattern = dao.query("com.example.dao.%");
        assertEquals(2, pattern.getCount());
        pattern.close();
        int firstId = Integer.parseInt(column(dao.query("com.example.dao.first"), ADInstallDB.APP_ID));

        dao.update(click("com.example.dao.first", "http://c"), firstId);
        assertEquals("http://c", column(dao.query("com.example.dao.first"), "posturl"));
        // Updating the first row does not make it the latest; the second insert stays latest.
        assertEquals("com.example.dao.second", column(dao.queryTheLatestRecord(), ADInstallDB.APP_PACKAGE));

        Cursor open = dao.query("com.example.dao.%");
        dao.insert(click("com.example.dao.third", "http://d"));
        // Three, not two: the count is taken at the first getCount, after the third insert.
        assertEquals(3, open.getCount());
        open.close();
    }
}
