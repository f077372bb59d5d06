package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

public class ResUtils {

  /**
   * Looks the resource up by name in the app's own package; 0 when there is none.
   */
  public static int getResId(Context context, String type, String name) {
    // The type is a resource type name such as "id" or "string", as the tests pass it.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
