/*
 * Callback that receives a single picked item when one is handed out.
 */
package home.solo.launcher.free.sdk.network;

import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

public interface SoloPickItemCallBack {
	public void pickItemCallBack(SoloPicksItem item);
}
