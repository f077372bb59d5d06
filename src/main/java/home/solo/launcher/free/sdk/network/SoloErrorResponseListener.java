/*
 * Volley error callback that marks the shared request state as failed, then offers the next
 * fallback item and the fallback item list to whichever listeners are set.
 */
package home.solo.launcher.free.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SoloErrorResponseListener implements Response.ErrorListener {

	private SoloRequest request;

	SoloErrorResponseListener(SoloRequest req) {
		request = req;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		SoloRequest.mRequestState = SoloRequest.REQUEST_ERROR;
		request.openDefaultAppstore();
		request.onPickItemListCallBack();
	}
}
