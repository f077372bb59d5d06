/*
 * Runs one shared ad-item fetcher: init builds the instance once, and building it queues a GET for
 * a page of items and registers a receiver for added packages. Callers then ask for one item or
 * the whole list, and the answer depends on mRequestState. Each public entry point installs its
 * own set of static listeners, and the on... helpers deliver only to those that are set. Loading
 * and error notices are throttled by flags, and exit tears everything down so that init can start
 * afresh.
 */
package home.solo.launcher.free.sdk.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import home.solo.launcher.free.sdk.network.util.DeviceUtils;
import home.solo.launcher.free.sdk.network.util.GZipRequest;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;
import home.solo.launcher.free.sdk.network.util.YeahMobiUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class SoloRequest {

    private static Object lock = new Object();
    private static SoloErrorListener errorListener;
    /**
     * Set by init before the constructor runs, because the constructor passes them to the URL
     * builder.
     */
    private static long sourceId, channelId;
    private static boolean errorAllowed = true, receiverRegistered = false;
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_LOADING = 2;
    public static final int REQUEST_ERROR = 3;
    /**
     * Starts at REQUEST_LOADING; the error listener sets REQUEST_ERROR, and the request methods
     * reset it to REQUEST_LOADING before they retry.
     */
    public static int mRequestState = REQUEST_LOADING;
    public static boolean IS_GOOGLE_PLAT_INSTALL = false;

    public static String client_source;

    private static SoloListener successListener;
    private static SoloLoadingListener loadingListener;
    private static SoloPickItemCallBack pickItemListener;
    private static SoloPickItemListCallBack pickItemListListener;
    public static SoloRequest mSoloRequest;
    /**
     * Package-private so the message handler can reopen loadingAllowed; pickingActive gates
     * openDefaultAppstore.
     */
    static boolean loadingAllowed = true, pickingActive = false;
    /**
     * Index of the next item handed out from NetworkUtils.mNativeList.
     */
    public static int requestTime = 0;

    static Context appContext;
    static String countryCode;
    ArrayList<SoloPicksItem> pickItems, cachedItems;
    /**
     * Bound to the looper of the thread that first loads this class, so the delayed message 1 is
     * handled on that thread.
     */
    private static Handler handler = new SoloMessageHandler(Looper.myLooper());
    private static RequestQueue requestQueue;
    private ADInstallReceive installReceiver;
    private static int page = 1, pageSize = 10, versionCode = 113;
    private static String requestUrl;

    private SoloRequest() {
    }

    /**
     * appContext must be set before requestData creates the queue, and the URL must be built
     * before requestData reads it.
     */
    private SoloRequest(Context context, String source) {
        appContext = context;
        client_source = source;
        IS_GOOGLE_PLAT_INSTALL = DeviceUtils.isApkInstalled(appContext, "com.android.vending");

        pickItems = new ArrayList<SoloPicksItem>();
        cachedItems = new ArrayList<SoloPicksItem>();
        pickingActive = false;

        countryCode = DeviceUtils.getCountryISOCode(appContext);
        // The query carries page, size, the country code as campaign, the category and the version
        // code, and the builder then appends its own parameters.
        requestUrl = "http://cooperation.app-sdk.example:17209/apps?page=" + page + "&size=" + pageSize
                + "&campaign=" + countryCode + "&category=apps&version_code=" + versionCode;
        YeahMobiUrlBuilder urlBuilder = new YeahMobiUrlBuilder(appContext, sourceId, channelId);
        requestUrl += urlBuilder.buildUrlString();

        NetworkUtils.init(context);
        requestData();

        IntentFilter packagefilter = new IntentFilter();
        packagefilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packagefilter.addDataScheme("package");
        if (installReceiver == null) {
            installReceiver = new ADInstallReceive();
        }
        appContext.registerReceiver(installReceiver, packagefilter);
        receiverRegistered = true;
    }

    private void requestData() {
        // A missing or empty URL queues nothing, so no callback fires and the state stays as it
        // is.
        if (requestUrl != null && !requestUrl.equals("")) {
            addToRequestQueue(new GZipRequest(Request.Method.GET, requestUrl, new TrackResponseListener(this),
                    new SoloErrorResponseListener(this)));
        }
    }

    private void cancelRequests() {
        getRequestQueue().cancelAll("REQUEST");
    }

    /**
     * Created lazily from appContext, so it must not run before the constructor has set the
     * context.
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    /**
     * Arguments after the first call are ignored, and the existing instance is returned until exit
     * clears it.
     */
    public static SoloRequest init(Context context, String source, int srcId, int chanId) {
        synchronized (lock) {
            if (mSoloRequest == null) {
                sourceId = srcId;
                channelId = chanId;
                mSoloRequest = new SoloRequest(context, source);
            }
            return mSoloRequest;
        }
    }

    public void addToRequestQueue(Request request) {
        request.setTag("REQUEST");
        getRequestQueue().add(request);
    }

    /**
     * The receiverRegistered check keeps the receiver from being unregistered twice; nulling
     * mSoloRequest lets the next init build a new instance and send a new request.
     */
    public void exit() {
        NetworkUtils.exit();
        cancelRequests();
        if (installReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            appContext.unregisterReceiver(installReceiver);
        }
        pickingActive = false;
        if (pickItems != null) {
            pickItems.clear();
            pickItems = null;
        }
        if (cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }
        mSoloRequest = null;
    }

    public void getSoloPickItem(SoloPickItemCallBack listener, SoloLoadingListener loadListener,
            SoloErrorListener errListener) {
        // Without a client source set by init, nothing is delivered and no listener fires.
        if (client_source == null || client_source.equals("")) {
            return;
        }
        errorAllowed = true;
        pickingActive = true;
        // Replaces any pending message 1, so loadingAllowed turns true one second after the latest
        // call, and a second loading notice within that second is suppressed.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        loadingListener = loadListener;
        successListener = null;
        errorListener = errListener;
        pickItemListener = listener;
        pickItemListListener = null;
        // Success opens an app link at once, loading only notifies, and error goes back to loading
        // and sends the request again.
        switch (mRequestState) {
        case REQUEST_SUCCESS:
            NetworkUtils.openAppLink(appContext, true);
            NetworkUtils.loadNextAppLink(appContext, false);
            break;
        case REQUEST_LOADING:
            onLoading();
            break;
        case REQUEST_ERROR:
            mRequestState = REQUEST_LOADING;
            cancelRequests();
            requestData();
            break;
        }
    }

    /**
     * errorAllowed is not re-armed here, so onError reaches the error listener only if no earlier
     * notice has used it up.
     */
    public void getSolopickItemList(SoloPickItemListCallBack listener, SoloLoadingListener loadListener,
            SoloListener sucListener, SoloErrorListener errListener) {
        if (client_source == null || client_source.equals("")) {
            return;
        }

        loadingListener = loadListener;
        successListener = sucListener;
        errorListener = errListener;
        pickItemListener = null;
        pickItemListListener = listener;
        switch (mRequestState) {
        case REQUEST_SUCCESS:
            onPickItemListCallBack();
            break;
        case REQUEST_LOADING:
            onLoading();
            break;
        case REQUEST_ERROR:
            mRequestState = REQUEST_LOADING;
            onError();
            cancelRequests();
            requestData();
            break;
        }
    }

    /**
     * Clears every listener except success, so any later loading, error or item callbacks do
     * nothing.
     */
    public void goToGooglePlay(SoloListener listener) {
        loadingListener = null;
        successListener = listener;
        errorListener = null;
        pickItemListener = null;
        pickItemListListener = null;
        NetworkUtils.openAppStore(appContext);
    }

    public void gotoGooglePlay(SoloPicksItem item, SoloLoadingListener loadListener, SoloListener sucListener,
            SoloErrorListener errListener) {
        successListener = sucListener;
        loadingListener = loadListener;
        errorListener = errListener;
        pickItemListener = null;
        pickItemListListener = null;
        NetworkUtils.openAppstore(appContext, item);
    }

    public void onError() {
        if (errorListener != null && errorAllowed) {
            errorAllowed = false;
            errorListener.onError();
        }
    }

    public void onGetPickItemCallBack(SoloPicksItem pickItem) {
        if (pickItemListener != null) {
            pickItemListener.pickItemCallBack(pickItem);
        }
    }

    /**
     * Fires at most once per window, because only the handler's message 1 sets loadingAllowed back
     * to true.
     */
    public void onLoading() {
        if (loadingListener != null && loadingAllowed) {
            loadingAllowed = false;
            loadingListener.onLoading();
        }
    }

    /**
     * Prefers the fetched pickItems, falls back to NetworkUtils.mNativeList, and reports an error
     * when both are null or empty.
     */
    public void onPickItemListCallBack() {
        if (pickItems != null && pickItems.size() > 0) {
            onPickItemListCallBack(pickItems);
        } else if (NetworkUtils.mNativeList != null && NetworkUtils.mNativeList.size() > 0) {
            onPickItemListCallBack(NetworkUtils.mNativeList);
        } else {
            onError();
        }
    }

    /**
     * onSuccess follows only when a list listener exists, so without one neither callback fires.
     */
    public void onPickItemListCallBack(List<SoloPicksItem> itemList) {
        if (pickItemListListener != null) {
            pickItemListListener.pickItemListCallBack(itemList);
            onSuccess();
        }
    }

    public void onSuccess() {
        if (successListener != null) {
            successListener.onSuccess();
        }
    }

    /**
     * Acts only after getSoloPickItem has set pickingActive, and hands out mNativeList items in
     * turn: with three items and requestTime 2, item 2 is delivered and the index wraps from 3 to
     * 0. If the list is missing or shorter than requestTime, it reports an error instead.
     */
    public void openDefaultAppstore() {
        if (pickingActive) {
            if (NetworkUtils.mNativeList != null && NetworkUtils.mNativeList.size() > requestTime) {
                onGetPickItemCallBack(NetworkUtils.mNativeList.get(requestTime));
                requestTime++;
                if (requestTime >= NetworkUtils.mNativeList.size()) {
                    requestTime = 0;
                }
            } else {
                onError();
            }
        }
    }
}
