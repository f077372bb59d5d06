/*
 * A Volley request for a text body that may arrive gzip-compressed. It sends Accept-Encoding: gzip
 * and checks the first two body bytes to decide whether to unzip. It reads the whole stream into
 * memory, decodes it with the charset from the response headers, and passes the string to the
 * listener. Read failures become a ParseError.
 */
package home.solo.launcher.free.sdk.network.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A text request that asks for gzip; a gzip body is unzipped, any other body is read as it is.
 */
public class GZipRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public GZipRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // This map is the request's whole header set, and singletonMap makes it immutable.
        return Collections.singletonMap("Accept-Encoding", "gzip");
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        try {
            // The body is inspected for the magic bytes rather than trusting a Content-Encoding
            // header, so an uncompressed reply still decodes.
            InputStream in = new ByteArrayInputStream(data);
            // A gzip stream starts with the magic bytes 1f 8b.
            if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            // parseCharset falls back to Volley's default charset when the headers name none.
            // Cache headers are taken from the same response.
            return Response.success(out.toString(HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A corrupt gzip body lands here and goes to the error listener instead of
            // deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
