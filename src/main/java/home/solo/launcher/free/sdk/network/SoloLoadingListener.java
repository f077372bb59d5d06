package home.solo.launcher.free.sdk.network;

/**
 * Fired at most once per second of handler throttling, via loadingAllowed.
 */
public interface SoloLoadingListener {

	/**
	 * Called when the loading is started
	 */
	public void onLoading();

}
