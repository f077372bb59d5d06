package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader is one shared instance for the whole process, so this configuration applies to
 * every later display call that passes no options of its own.
 */
public class BitmapUtils {

  /**
   * Images are kept in memory, so the activity clears that cache when it leaves the foreground.
   */
  public static void InitImageLoader(Context context) {
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .defaultDisplayImageOptions(options).build();
    ImageLoader.getInstance().init(config);
  }
}
