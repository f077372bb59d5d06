/*
 * Callback fired when an item request fails and an error notice is allowed.
 */
package home.solo.launcher.free.sdk.network;

public interface SoloErrorListener {
    public void onError();
}
