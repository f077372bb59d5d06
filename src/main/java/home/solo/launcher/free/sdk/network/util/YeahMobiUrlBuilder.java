package home.solo.launcher.free.sdk.network.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query parameters that name the caller to the offers server.
 */
public class YeahMobiUrlBuilder {
    private final Context context;
    private final long sourceId, channelId;

    public YeahMobiUrlBuilder(Context context, long sourceId, long channelId) {
        this.context = context;
        this.sourceId = sourceId;
        this.channelId = channelId;
    }

    /**
     * Each parameter as "&name=value", to be appended to a url that has a query already.
     */
    public String buildUrlString() {
        return param("source_id", String.valueOf(sourceId)) + param("channel_id", String.valueOf(channelId))
                + param("package", context.getPackageName());
    }

    private static String param(String name, String value) {
        try {
            // Values are URL-encoded, so a package name can't break the query.
            return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this branch can't be reached.
            throw new AssertionError(e);
        }
    }
}
