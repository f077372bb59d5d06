/*
 * Drives one run of ThemeDemoActivity under Robolectric with native graphics, so the window can be
 * drawn to real pixels. Online parameters are written before launch, so the activity's first read
 * sees them. The run then waits for the offers fetch to leave REQUEST_LOADING, in either
 * direction, and prints the offer count and each button's visibility. Finally the window is drawn,
 * and the server is stopped in finally even when a step throws.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import home.solo.launcher.free.sdk.network.SdkState;
import home.solo.launcher.free.sdk.network.SoloRequest;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;

import java.io.FileOutputStream;

import offers.OffersServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the home screen would, with the offers stand-in running, and saves what it
 * shows to target/screen.png. Online parameters come from -Donline.NAME=VALUE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeDemoLauncher {

  @Test
  public void launch() throws Exception {
    SharedPreferences.Editor online = RuntimeEnvironment.getApplication()
        .getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit();
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.startsWith("online.")) {
        // Strips the prefix, so -Donline.IsMorePackageOpen=true stores IsMorePackageOpen with the
        // value true.
        online.putString(name.substring("online.".length()), System.getProperty(name));
      }
    }
    online.commit();
    OffersServer server = new OffersServer();
    try {
      Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setClassName(RuntimeEnvironment.getApplication(), ThemeDemoActivity.class.getName());
      ThemeDemoActivity activity = Robolectric.buildActivity(ThemeDemoActivity.class, launch)
          .setup().get();
      // Success and error both end the wait, so a failed fetch still yields output, with zero
      // offers.
      SdkState.waitFor(() -> SoloRequest.mRequestState != SoloRequest.REQUEST_LOADING);
      System.out.println("offers fetched: " + NetworkUtils.mNativeList.size());
      for (String name : new String[] {"down_btn", "enable", "more"}) {
        View button = activity.findViewById(activity.getResources().getIdentifier(name, "id",
            activity.getPackageName()));
        // isShown also requires every ancestor to be visible, not only the view itself.
        System.out.println(name + (button.isShown() ? " shows" : " is hidden"));
      }
      View root = activity.getWindow().getDecorView();
      // Sized to the decor view's current width and height. For PNG, the quality value 100 is
      // ignored because the format is lossless.
      Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(screen));
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: target/screen.png");
    } finally {
      server.stop();
    }
  }
}
