/*
 * Callback that receives the whole list of picked items once they are available.
 */
package home.solo.launcher.free.sdk.network;

import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

import java.util.List;

public interface SoloPickItemListCallBack {
    public void pickItemListCallBack(List<SoloPicksItem> data);
}
