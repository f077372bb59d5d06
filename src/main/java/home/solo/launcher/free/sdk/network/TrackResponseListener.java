package home.solo.launcher.free.sdk.network;

import com.android.volley.ParseError;
import com.android.volley.Response;

import home.solo.launcher.free.sdk.network.util.NetworkUtils;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the offers server's JSON reply into SoloPicksItem objects for the owning SoloRequest. On
 * success the list goes into both the request's pickItems and NetworkUtils.mNativeList, and the
 * state becomes REQUEST_SUCCESS. The next offer is then loaded, and the list callback runs last.
 * On a parse failure, control passes to SoloErrorResponseListener instead.
 */
final class TrackResponseListener implements Response.Listener<String> {

	private SoloRequest request;

	TrackResponseListener(SoloRequest req) {
		request = req;
	}

	/**
	 * The body is {"apps":[{"package":..., "posturl":..., "company":...}, ...]}; one that can't be
	 * parsed is handled as a failed request.
	 */
	@Override
	public final void onResponse(String response) {
		// Items are gathered locally first, so a failure partway through leaves the shared lists
		// untouched.
		ArrayList<SoloPicksItem> items = new ArrayList<SoloPicksItem>();
		try {
			JSONArray apps = new JSONObject(response).getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// package is required, while a missing posturl or company becomes an empty string
				// through optString.
				items.add(new SoloPicksItem(app.getString("package"), app.optString("posturl"),
						app.optString("company")));
			}
		} catch (JSONException e) {
			new SoloErrorResponseListener(request).onErrorResponse(new ParseError(e));
			return;
		}
		request.pickItems.addAll(items);
		NetworkUtils.mNativeList = items;
		SoloRequest.mRequestState = SoloRequest.REQUEST_SUCCESS;
		NetworkUtils.loadNextAppLink(SoloRequest.appContext, SoloRequest.pickingActive);
		request.onPickItemListCallBack();
	}
}
