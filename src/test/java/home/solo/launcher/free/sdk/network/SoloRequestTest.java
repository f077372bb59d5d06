/*
 * Robolectric tests of the SoloRequest SDK against a local OffersServer. They cover callback
 * order, refetch after an error, unparsable bodies, picks with nothing to offer, store pages with
 * click storage, and install postbacks. Each listener appends a word to events, so one toString
 * comparison checks both which callbacks ran and in what order. SdkState.reset clears the static
 * request state, queue and offer list between tests.
 */
package home.solo.launcher.free.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import home.solo.launcher.free.sdk.network.db.ADInstallDao;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

import java.util.ArrayList;
import java.util.List;

import offers.OffersServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoloRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private List<SoloPicksItem> list;
    private OffersServer server;

    /**
     * Each listener only records its name, and listCallBack also keeps the delivered list for size
     * and content checks.
     */
    private final SoloLoadingListener loading = () -> events.add("loading");
    private final SoloListener success = () -> events.add("success");
    private final SoloErrorListener error = () -> events.add("error");
    private final SoloPickItemListCallBack listCallBack = data -> {
        list = data;
        events.add("list");
    };

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        SdkState.reset();
    }

    private static SoloRequest init() {
        // Every test builds the SDK on the application context with the same arguments.
        return SoloRequest.init(RuntimeEnvironment.getApplication(), "test", 641, 570);
    }

    @Test
    public void listComesAfterOneLoadingThenSuccess() throws Exception {
        server = new OffersServer();
        SoloRequest request = init();
        request.getSolopickItemList(listCallBack, loading, success, error);
        // A second call while the first fetch is still loading adds no second loading event and no
        // second list, as the expected order shows.
        request.getSolopickItemList(listCallBack, loading, success, error);
        SdkState.waitFor(() -> list != null);
        assertEquals(3, list.size());
        assertEquals("com.example.offers.puzzle", list.get(0).getAppPackage());
        assertEquals("[loading, list, success]", events.toString());
    }

    @Test
    public void listErrorFetchesAgain() throws Exception {
        // No server is running yet, so this first fetch fails.
        SoloRequest request = init();
        request.getSolopickItemList(listCallBack, loading, success, error);
        SdkState.waitFor(() -> events.contains("error"));
        server = new OffersServer();
        request.getSolopickItemList(listCallBack, loading, success, error);
        SdkState.waitFor(() -> list != null);
        // The second call fetches anew rather than replaying the earlier error.
        assertEquals("[loading, error, list, success]", events.toString());
    }

    @Test
    public void unreadableOffersAreAFailedFetch() {
        SoloRequest request = init();
        request.getSolopickItemList(listCallBack, loading, success, error);
        // Feeding a non-JSON body straight into the listener exercises the parse-error path
        // without any network.
        new TrackResponseListener(request).onResponse("<html>busy</html>");
        assertEquals(SoloRequest.REQUEST_ERROR, SoloRequest.mRequestState);
        // The error reaches the listener given to getSolopickItemList, and the list callback never
        // runs.
        assertEquals("[loading, error]", events.toString());
    }

    @Test
    public void pickWithNothingFetchedOrKeptTellsTheErrorListener() throws Exception {
        SoloRequest request = init();
        // init alone starts a fetch, which fails because no server is running.
        SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_ERROR);
        request.getSoloPickItem(item -> events.add("picked"), loading, error);
        SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_ERROR);
        // Only error is recorded: neither loading nor picked runs when the refetch fails too and
        // no offers are kept.
        assertEquals("[error]", events.toString());
    }

    @Test
    public void gotoGooglePlayOpensTheOfferAndStoresTheClick() {
        SoloRequest request = init();
        SoloPicksItem item = new SoloPicksItem("com.example.offers.chess", "", "Example Chess");
        request.gotoGooglePlay(item, loading, success, error);
        Intent page = shadowOf(app).getNextStartedActivity();
        // Without the Play Store package installed, the page is the https link with no package
        // pin.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.offers.chess",
                page.getDataString());
        // NEW_TASK is set because the application context starts the activity.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("[success]", events.toString());
        assertEquals(1, clicks("com.example.offers.chess"));

        // From here nothing resolves, so start reports error, returns false, and no click row is
        // written.
        shadowOf(app).checkActivities(true);
        request.gotoGooglePlay(new SoloPicksItem("com.example.offers.golf", "", ""), loading, success, error);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[success, error]", events.toString());
        assertEquals(0, clicks("com.example.offers.golf"));
    }

    private int clicks(String packageName) {
        Cursor c = ADInstallDao.getInstance(app).query(packageName);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void installOfAClickedOfferIsReported() throws Exception {
        server = new OffersServer();
        SoloRequest request = init();
        // The postback points at the local server, which records the path and query of each
        // request it receives.
        String posturl = "http://cooperation.app-sdk.example:17209/postback?offer=7";
        request.gotoGooglePlay(new SoloPicksItem("com.example.offers.chess", posturl, "Example Chess"),
                null, null, null);
        // An added package with no stored click must send nothing.
        app.sendBroadcast(added("com.example.offers.unclicked"));
        app.sendBroadcast(added("com.example.offers.chess"));
        SdkState.waitFor(() -> !server.postbacks.isEmpty());
        // The extra wait gives any unwanted second postback time to arrive before the list is
        // compared.
        Thread.sleep(200);
        assertEquals("[/postback?offer=7]", server.postbacks.toString());
    }

    private static Intent added(String packageName) {
        // ACTION_PACKAGE_ADDED with package: data, which ADInstallReceive reads through
        // getSchemeSpecificPart.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
    }
}
