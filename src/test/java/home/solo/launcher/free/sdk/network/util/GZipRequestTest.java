/*
 * Checks that GZipRequest turns a response body into a string, unzipping gzip data, passing plain
 * text through and reporting a broken gzip stream as a ParseError.
 */
package home.solo.launcher.free.sdk.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GZipRequestTest {
    private final GZipRequest request = new GZipRequest(Request.Method.GET, "http://localhost/", null, null);

    @Test
    public void readsGzipAndPlainBodies() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("{\"apps\":[]}".getBytes("UTF-8"));
        }
        // Built from bytes alone, a NetworkResponse has no headers, so gzip must be told apart
        // from plain text by the body.
        assertEquals("{\"apps\":[]}", request.parseNetworkResponse(new NetworkResponse(zipped.toByteArray())).result);
        assertEquals("plain", request.parseNetworkResponse(new NetworkResponse("plain".getBytes("UTF-8"))).result);

        Response<String> broken = request.parseNetworkResponse(
                new NetworkResponse(new byte[] { (byte) 0x1f, (byte) 0x8b, 1, 2, 3 }));
        assertTrue(broken.error instanceof ParseError);
    }
}
