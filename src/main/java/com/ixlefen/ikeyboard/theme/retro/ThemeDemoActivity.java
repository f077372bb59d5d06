/*
 * Shows a theme demo screen that checks whether a target keyboard app is installed and sends the
 * user to that app, to its store page, or to a publisher search. The keyboard package name starts
 * as manifest meta-data and may be replaced by a remote config value fetched on a background
 * thread, which then posts to the handler so the installed and download views are refreshed on the
 * UI thread. A second background fetch decides whether to show a promotional dialog, whose text,
 * image URL and package name are stored in fields before the handler opens it. Analytics events
 * and session calls go through MobclickAgent, and a SoloRequest created in onCreate backs the gift
 * menu item and is released in onDestroy.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ikeyboard.theme.retro.utils.BitmapUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.PackageUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import home.solo.launcher.free.sdk.network.SoloErrorListener;
import home.solo.launcher.free.sdk.network.SoloListener;
import home.solo.launcher.free.sdk.network.SoloPickItemCallBack;
import home.solo.launcher.free.sdk.network.SoloRequest;
import home.solo.launcher.free.sdk.network.util.SoloPicksItem;

public class ThemeDemoActivity extends Activity {

  private static final String DEVELOPER_NAME = "Sample Skins Co";

  private static final String DEVELOPER_NAME2 = "Example Skin Makers";

  private Button mDown;

  private View mInstlled;

  private Button mMore ;

  private Button mEnable;

  /**
   * Keyboard package name shared by all instances of the activity; onCreate writes it from
   * meta-data, the config thread may overwrite it, and the install check, store link and launch
   * intent all read it.
   */
  private static String SIQI_IME_PCKNAME;

  /**
   * Message codes for myHandler: DIALOG opens the promotional dialog and PACKAGE re-runs the
   * installed check.
   */
  private static final int DIALOG = 0;

  private static final int PACKAGE = 1;

  /**
   * url, packageNameForDialog and dialogText are written by getMoreDialog's thread before it posts
   * DIALOG, so openDialog finds them filled.
   */
  private String url;

  private String packageNameForDialog;

  private String dialogText;

  protected ImageLoader mImageLoader;

  private static final String FROMTHIRD = "from_third";

  private SoloRequest soloRequest;

  /**
   * Created as a field during activity construction, so it is bound to the main looper; background
   * threads post here instead of touching views themselves.
   */
  Handler myHandler = new Handler() {
                      @Override
                      public void handleMessage(Message msg) {
                        if (msg.what == PACKAGE) {
                          refresh();
                          Log.v("yy", "get message " + SIQI_IME_PCKNAME);
                        } else if (msg.what == DIALOG) {
                          openDialog();
                        }
                      }
                    };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MobclickAgent.updateOnlineConfig(this);
    // Layouts, ids, strings and menus are looked up by name at runtime through ResUtils rather
    // than through generated R constants.
    setContentView(ResUtils.getResId(this, "layout", "activity_theme_domo"));


    mDown = (Button) findViewById(ResUtils.getResId(this, "id", "down_btn"));
    // Each of the three buttons passes its own view id to popupDialog, which picks the action from
    // that id.
    mDown.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupDialog(
            ResUtils.getResId(ThemeDemoActivity.this, "string", "downloadtext"), ResUtils.getResId(
                ThemeDemoActivity.this, "id", "down_btn"));
      }
    });

    mInstlled = findViewById(ResUtils.getResId(this, "id", "installed"));

    mMore = (Button) findViewById(ResUtils.getResId(this, "id", "more"));
    mMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupDialog(
            ResUtils.getResId(ThemeDemoActivity.this, "string", "get_moretext"), ResUtils.getResId(
                ThemeDemoActivity.this, "id", "more"));
      }
    });

    mEnable = (Button) findViewById(ResUtils.getResId(this, "id", "enable"));
    mEnable.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupDialog(ResUtils.getResId(ThemeDemoActivity.this, "string", "enabletext"), ResUtils
            .getResId(ThemeDemoActivity.this, "id", "enable"));
      }
    });

    // Must be set before onResume and before getConfigParams, which read it; a later non-empty
    // remote value replaces it.
    SIQI_IME_PCKNAME = getMetaData(this, "IME_PKGNAME");

    getConfigParams();
    mImageLoader = ImageLoader.getInstance();
    // ImageLoader is a singleton, so it is initialised only once, and this has to happen before
    // getMoreDialog because openDialog displays its image through it.
    if (!ImageLoader.getInstance().isInited())
      BitmapUtils.InitImageLoader(this);
    getMoreDialog();

    soloRequest = SoloRequest.init(this, getPackageName(), 641, 570);
  }
 //++  Solo Presents Feature
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(ResUtils.getResId(this,"menu","action_menu"), menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Only the gift item is handled here, and the return value always comes from super. The chain
    // picks an item, then opens Google Play and logs a success event, while errors are ignored.
    if (id == ResUtils.getResId(this, "id", "gift")) {
      MobclickAgent.onEvent(this, "clickSolo");
      soloRequest.getSoloPickItem(new SoloPickItemCallBack() {
        @Override
        public void pickItemCallBack(SoloPicksItem pickedItem) {
          soloRequest.goToGooglePlay(new SoloListener() {
            @Override
            public void onSuccess() {
              eventSuccess();
            }
          });
        }
      }, null, new SoloErrorListener() {
        @Override
        public void onError() {
        }
      });
    }
    return super.onOptionsItemSelected(item);
  }

  public void toast(String str) {
    Toast.makeText(this, "ssdsfsdf " + str, Toast.LENGTH_SHORT).show();
  }

  public void eventSuccess() {
    MobclickAgent.onEvent(this, "clickSoloSuccess");
  }
  //++  Solo Presents Feature

  public void getMoreDialog() {
    new Thread("getConfigParamsForDialog") {
      @Override
      public void run() {
        // getValue never returns null, so this comparison cannot throw; any value other than
        // exactly "true" skips the dialog.
        if (getValue("IsMorePackageOpen").equals("true")) {
          url = getValue("ImageUrl");
          Log.v("yy", "url " + url);
          packageNameForDialog = getValue("MorePackageName");
          dialogText = getValue("MoreAppText");
          // Only show the dialog once its contents are loaded
          Message message = new Message();
          message.what = DIALOG;
          myHandler.sendMessage(message);
        }
      }
    }.start();
  }

  /**
   * Asks the analytics online config up to five times and stops at the first non-empty value. For
   * example, if all five calls return null, the result is the empty string, so callers never
   * receive null.
   */
  public String getValue(String key) {
    String value = null;
    for (int i = 0; i < 5; i++) {
      value = MobclickAgent.getConfigParams(this, key);
      if (value != null && value.length() > 0)
        break;
    }
    if (value == null) {
      value = "";
    }
    return value;
  }

  public void getConfigParams() {
    new Thread("getConfigParams") {
      @Override
      public void run() {
        String s = getValue("KeyboardPackageName");

        // Only a non-empty remote name replaces the manifest value and triggers a refresh;
        // otherwise the meta-data name stays in use.
        if (s != null && s.length() > 0) {
          SIQI_IME_PCKNAME = s;
          Log.v("yy", "SIQI_IME_PCKNAME " + SIQI_IME_PCKNAME);
          Message message = new Message();
          message.what = PACKAGE;
          myHandler.sendMessage(message);
        }

      }
    }.start();
  }

  public void openDialog() {
    // The DIALOG message can arrive after the activity has started finishing or while it is being
    // recreated, and showing a Dialog then would attach it to a window that is going away.
    if (isFinishing() || isChangingConfigurations())
      return;
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(ResUtils.getResId(this, "layout", "more_app_layout"));
    TextView text = (TextView) dialog.findViewById(ResUtils
        .getResId(this, "id", "more_app_text"));
    text.setText(dialogText);
    ImageView image = (ImageView) dialog.findViewById(ResUtils.getResId(
        this, "id", "more_app_im"));
    mImageLoader.displayImage(url, image);
    ImageButton btn_down = (ImageButton) dialog.findViewById(ResUtils
        .getResId(this, "id", "more_app_btn_download"));
    ImageButton btn_cancel = (ImageButton) dialog.findViewById(ResUtils
        .getResId(this, "id", "more_app_btn_cancel"));
    btn_down.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // packageNameForDialog is read at click time, so the link uses whatever value the config
        // thread stored.
        String uriPath = "market://details?id=" + packageNameForDialog;
        startGooglePlay(uriPath);
      }
    });
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Re-checked on every resume, so returning from the store after installing shows the installed
    // view and hides the download button.
    if (PackageUtils.checkPackageInstalled(this, SIQI_IME_PCKNAME)) {
      mInstlled.setVisibility(View.VISIBLE);
      mDown.setVisibility(View.GONE);
    } else {
      mInstlled.setVisibility(View.GONE);
      mDown.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Same visibility toggle as onResume; the handler calls it after a remote package name arrives.
   */
  public void refresh() {
    if (PackageUtils.checkPackageInstalled(this, SIQI_IME_PCKNAME)) {
      mInstlled.setVisibility(View.VISIBLE);
      mDown.setVisibility(View.GONE);
    } else {
      mInstlled.setVisibility(View.GONE);
      mDown.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (soloRequest != null)
      soloRequest.exit();
  }

  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    if (mImageLoader != null) {
      // Frees the image memory held by the loader while the screen is not in front.
      mImageLoader.clearMemoryCache();
    }
  }

  private void downloadKeyboard() {
    MobclickAgent.onEvent(this, "Download Keyboard");
    // A market details URI for the keyboard package, opened on its store page.
    String uriPath = "market://details?id=" + SIQI_IME_PCKNAME;
    startGooglePlay(uriPath);
  }

  private void moreTheme() {
    MobclickAgent.onEvent(this, "More Themes");
    // A store search by the publisher name held in DEVELOPER_NAME2.
    String uriPath = "market://search?q=pub:" + DEVELOPER_NAME2;
    startGooglePlay(uriPath);
  }

  private void startKeyboard() {
    MobclickAgent.onEvent(this, "Enable Theme");
    Intent intent = new Intent();
    intent.setAction("android.intent.action.MAIN");
    // Starts a fixed activity inside the keyboard package by explicit class name, with CLEAR_TOP
    // and NEW_TASK flags and the from_third extra set to true.
    intent.setClassName(SIQI_IME_PCKNAME,
        "com.qisi.ikeyboarduirestruct.NavigationActivity");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(FROMTHIRD, true);
    startActivity(intent);
  }

  /**
   * Falls back in three steps: the Play Store app, then any app that handles VIEW for the URI, and
   * finally a no_market toast if neither can start.
   */
  private void startGooglePlay(String uriPath) {
    try {
      Intent playIntent = new Intent();
      playIntent.setAction("android.intent.action.VIEW");
      playIntent.setData(Uri.parse(uriPath));
      playIntent.setPackage("com.android.vending");
      playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.startActivity(playIntent);
    } catch (Exception e) {
      try {
        Intent viewIntent = new Intent();
        viewIntent.setAction("android.intent.action.VIEW");
        viewIntent.setData(Uri.parse(uriPath));
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(viewIntent);
      } catch (Exception e2) {
        Toast.makeText(
            this,
            this.getResources().getString(
                ResUtils.getResId(this, "string", "no_market")),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Dispatches on the clicked view's id; for example, a tap on the "more" button matches the
   * second branch and runs moreTheme, and an id matching none of the three branches does nothing.
   */
  private void popupDialog(final int textID, final int id) {

    if (id == ResUtils.getResId(this, "id", "down_btn")) {
      downloadKeyboard();
    } else if (id == ResUtils.getResId(this, "id", "more")) {
      moreTheme();
    } else if (id == ResUtils.getResId(this, "id", "enable")) {
      startKeyboard();
    }

  }

  /**
   * Reads an entry from this app's own manifest meta-data and returns null if the package lookup
   * throws NameNotFoundException.
   */
  private String getMetaData(Context context, String metaKey) {
    ApplicationInfo info;
    String value = null;
    try {
      info = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      // toString is used because meta-data values can be stored as types other than String, such
      // as numbers.
      value = info.metaData.get(metaKey).toString();
    } catch (PackageManager.NameNotFoundException e) {}
    return value;
  }
}
