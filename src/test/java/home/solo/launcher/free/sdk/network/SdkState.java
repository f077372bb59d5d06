package home.solo.launcher.free.sdk.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import home.solo.launcher.free.sdk.network.util.NetworkUtils;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The SDK keeps its state in statics, which outlive a Robolectric test; tests start it anew. */
public class SdkState {

    public static void reset() {
        if (SoloRequest.mSoloRequest != null) {
            // exit runs before the fields are overwritten, so it acts on the state the test left
            // behind.
            SoloRequest.mSoloRequest.exit();
        }
        SoloRequest.mRequestState = SoloRequest.REQUEST_LOADING;
        SoloRequest.requestTime = 0;
        SoloRequest.loadingAllowed = true;
        // errorAllowed is not reachable from here, so it is set through reflection.
        ReflectionHelpers.setStaticField(SoloRequest.class, "errorAllowed", true);
        NetworkUtils.mNativeList = new ArrayList<SoloPicksItem>();
        // A request whose delivery the test's looper never ran would hold back the same url for good.
        RequestQueue queue = ReflectionHelpers.getStaticField(SoloRequest.class, "requestQueue");
        if (queue != null) {
            queue.stop();
            ReflectionHelpers.setStaticField(SoloRequest.class, "requestQueue", null);
        }
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each idle, so a condition that already holds never
        // sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
