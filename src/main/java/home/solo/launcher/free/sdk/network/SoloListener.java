package home.solo.launcher.free.sdk.network;

/**
 * Fired after a list has been handed to the list callback.
 */
public interface SoloListener {

	/**
	 * Called on success
	 */
	public void onSuccess();

}
