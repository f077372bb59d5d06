/*
 * Keeps the fetched offer list and a cursor into it, and opens Play Store pages for offers.
 * loadNextAppLink advances the cursor round-robin and can open the page at once. openAppLink and
 * openAppstore open a page and, if it opened, record the click through ADInstallDao, where
 * ADInstallReceive later finds its posturl. Every launch goes through start, which reports a
 * missing handler to SoloRequest's error listener. All state is static, so init resets the cursor
 * for a new session.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import home.solo.launcher.free.sdk.network.SoloRequest;
import home.solo.launcher.free.sdk.network.db.ADInstallDB;
import home.solo.launcher.free.sdk.network.db.ADInstallDao;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {
    /**
     * The offers of the last successful fetch, kept for the whole process.
     */
    public static List<SoloPicksItem> mNativeList = new ArrayList<SoloPicksItem>();
    /**
     * -1 means nothing has been loaded, so the first loadNextAppLink lands on index 0.
     */
    private static int linkIndex = -1;
    private static SoloPicksItem appLink;

    public static void init(Context context) {
        linkIndex = -1;
        appLink = null;
    }

    /**
     * linkIndex is kept, so without init the next load continues after the last offer shown.
     */
    public static void exit() {
        appLink = null;
    }

    /**
     * Loads the offer after the loaded one, the first after the last.
     */
    public static void loadNextAppLink(Context context, boolean open) {
        // With nothing fetched, appLink stays as it was.
        if (mNativeList.isEmpty()) {
            return;
        }
        // With three offers the index runs -1, 0, 1, 2, 0, so the fourth load wraps to the first.
        // The modulo also keeps the index in range if the list is replaced by a shorter one.
        linkIndex = (linkIndex + 1) % mNativeList.size();
        appLink = mNativeList.get(linkIndex);
        if (open) {
            openAppLink(context, true);
        }
    }

    public static void openAppLink(Context context, boolean record) {
        // Order matters here: no page opens without a loaded offer, and the click is stored only
        // when the page opened and record is true.
        if (appLink != null && openStorePage(context, appLink.getAppPackage()) && record) {
            recordClick(context, appLink);
        }
    }

    public static void openAppstore(Context context, SoloPicksItem item) {
        if (openStorePage(context, item.getAppPackage())) {
            recordClick(context, item);
            SoloRequest.mSoloRequest.onSuccess();
        }
    }

    public static void openAppStore(Context context) {
        // Opens the main activity of any app-market app through a selector, with no specific
        // offer.
        if (start(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET))) {
            SoloRequest.mSoloRequest.onSuccess();
        }
    }

    private static boolean openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (SoloRequest.IS_GOOGLE_PLAT_INSTALL) {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return start(context, intent);
    }

    /**
     * Tells the SDK's error listener when nothing can open the intent.
     */
    private static boolean start(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            SoloRequest.mSoloRequest.onError();
            return false;
        }
    }

    /**
     * Keeps one row a package, with its latest click.
     */
    private static void recordClick(Context context, SoloPicksItem item) {
        ContentValues values = new ContentValues();
        values.put(ADInstallDB.APP_PACKAGE, item.getAppPackage());
        // Stored as a string of epoch milliseconds.
        values.put("clickTime", String.valueOf(System.currentTimeMillis()));
        values.put("posturl", item.getPosturl());
        values.put("company", item.getCompany());
        ADInstallDao dao = ADInstallDao.getInstance(context);
        int rowId = -1;
        Cursor c = dao.query(item.getAppPackage());
        if (c != null) {
            if (c.moveToFirst()) {
                rowId = c.getInt(c.getColumnIndex(ADInstallDB.APP_ID));
            }
            c.close();
        }
        // With no existing row, rowId stays -1 and the first click inserts. Later clicks overwrite
        // that row, refreshing clickTime, posturl and company.
        if (rowId < 0) {
            dao.insert(values);
        } else {
            dao.update(values, rowId);
        }
    }
}
