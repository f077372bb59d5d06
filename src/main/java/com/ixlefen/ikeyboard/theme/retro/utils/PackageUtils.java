/*
 * Answers whether an app with the given package name is installed by handing the question to
 * DeviceUtils.isApkInstalled.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import home.solo.launcher.free.sdk.network.util.DeviceUtils;

public class PackageUtils {

  public static boolean checkPackageInstalled(Context context, String packageName) {
    return DeviceUtils.isApkInstalled(context, packageName);
  }
}
