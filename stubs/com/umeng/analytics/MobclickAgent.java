package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics and online-config service, which no served version offers with
 * these calls. Events only go to the log, and the online parameters are read from the app's own
 * preferences file "mobclick_online_config", where the service would have stored them.
 */
public class MobclickAgent {

  private static final String TAG = "MobclickAgent";

  public static final String ONLINE_CONFIG = "mobclick_online_config";

  /**
   * The service would refresh the stored online parameters here; the stand-in keeps them as they
   * are.
   */
  public static void updateOnlineConfig(Context context) {
    Log.i(TAG, "updateOnlineConfig");
  }

  public static String getConfigParams(Context context, String key) {
    return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
  }

  public static void onEvent(Context context, String eventId) {
    Log.i(TAG, "onEvent " + eventId);
  }

  public static void onResume(Context context) {
    Log.i(TAG, "onResume " + context.getClass().getSimpleName());
  }

  public static void onPause(Context context) {
    Log.i(TAG, "onPause " + context.getClass().getSimpleName());
  }
}
