/*
 * Robolectric tests of ThemeDemoActivity. They cover the download/installed toggle, the store
 * intents from download, more and enable, online parameters read from MobclickAgent's
 * online-config preferences, the more-app dialog, the gift menu's offer rotation and click
 * storage, and the install receiver's lifecycle. Helpers start the screen from a launcher intent,
 * join the getConfigParams threads and drain the main looper so asynchronous work has landed
 * before any assertion. Offers come from a local OffersServer. SdkState.reset clears the SDK's
 * statics after each test.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import home.solo.launcher.free.sdk.network.ADInstallReceive;
import home.solo.launcher.free.sdk.network.SdkState;
import home.solo.launcher.free.sdk.network.SoloRequest;
import home.solo.launcher.free.sdk.network.db.ADInstallDao;

import offers.OffersServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeDemoActivityTest {
  /**
   * The keyboard package the activity uses when no online parameter names another. Each test
   * installs it or leaves it absent.
   */
  private static final String KEYBOARD = "com.example.ikeyboard";

  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<ThemeDemoActivity> controller;
  private OffersServer server;

  /**
   * Runs after each test and also mid-test to restart the screen; controller and server may each
   * be null.
   */
  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
    if (server != null) {
      server.stop();
    }
    SdkState.reset();
  }

  /** Starts the screen from its launcher intent and lets the online-config threads finish. */
  private ThemeDemoActivity start() throws InterruptedException {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, ThemeDemoActivity.class.getName());
    // setup drives the activity through create, start, postCreate, resume and visible.
    controller = Robolectric.buildActivity(ThemeDemoActivity.class, launch).setup();
    return settle();
  }

  private ThemeDemoActivity settle() throws InterruptedException {
    // Online-config fetches run on threads whose names start with getConfigParams. Joining them
    // before idling means their posted results are already queued.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().startsWith("getConfigParams")) {
        thread.join();
      }
    }
    // Idling runs whatever those threads posted back to the main thread.
    shadowOf(getMainLooper()).idle();
    return controller.get();
  }

  private void online(String name, String value) {
    // commit, not apply, so the value is written before the activity reads it.
    app.getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit().putString(name, value).commit();
  }

  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    // Makes PackageManager return info for the package, which is what DeviceUtils.isApkInstalled
    // checks.
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  private static View view(ThemeDemoActivity activity, String name) {
    // Ids are resolved by name, so an unknown name gives 0 and findViewById returns null.
    return activity.findViewById(ResUtils.getResId(activity, "id", name));
  }

  private static Intent click(ThemeDemoActivity activity, String name) {
    view(activity, name).performClick();
    // Pops the next started intent, or null when the click started nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  private static Intent tapGift(ThemeDemoActivity activity) {
    shadowOf(activity).clickMenuItem(ResUtils.getResId(activity, "id", "gift"));
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * A store intent here is the exact data string pinned to the Play Store package.
   */
  private static void assertStorePage(String uri, Intent intent) {
    assertEquals(uri, intent.getDataString());
    assertEquals("com.android.vending", intent.getPackage());
  }

  @Test
  public void downloadShowsUntilTheKeyboardIsInstalled() throws Exception {
    ThemeDemoActivity activity = start();
    assertEquals(View.VISIBLE, view(activity, "down_btn").getVisibility());
    assertEquals(View.GONE, view(activity, "installed").getVisibility());

    install(KEYBOARD);
    // Pausing and resuming makes the activity check the install state again.
    controller.pause().resume();
    assertEquals(View.GONE, view(activity, "down_btn").getVisibility());
    assertEquals(View.VISIBLE, view(activity, "installed").getVisibility());
  }

  @Test
  public void downloadOpensTheStoreElseAnyViewerElseAToast() throws Exception {
    ThemeDemoActivity activity = start();
    String page = "market://details?id=" + KEYBOARD;
    assertStorePage(page, click(activity, "down_btn"));

    // From here startActivity throws when nothing resolves the intent. With no store, both the
    // pinned and the unpinned attempt fail and a toast shows.
    shadowOf(app).checkActivities(true);
    assertNull(click(activity, "down_btn"));
    assertEquals(app.getString(ResUtils.getResId(app, "string", "no_market")),
        ShadowToast.getTextOfLatestToast());

    // Resolves only the unpinned view intent, so the pinned store intent still fails and the retry
    // without a package succeeds.
    ResolveInfo viewer = new ResolveInfo();
    viewer.activityInfo = new ActivityInfo();
    viewer.activityInfo.packageName = "com.example.viewer";
    viewer.activityInfo.name = "com.example.viewer.View";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse(page)), viewer);
    Intent any = click(activity, "down_btn");
    assertEquals(page, any.getDataString());
    assertNull(any.getPackage());
  }

  @Test
  public void moreThemesSearchesThePublisher() throws Exception {
    assertStorePage("market://search?q=pub:Example Skin Makers", click(start(), "more"));
  }

  @Test
  public void enableStartsTheKeyboard() throws Exception {
    install(KEYBOARD);
    Intent intent = click(start(), "enable");
    assertEquals(KEYBOARD, intent.getComponent().getPackageName());
    assertEquals("com.qisi.ikeyboarduirestruct.NavigationActivity",
        intent.getComponent().getClassName());
    assertEquals(Intent.ACTION_MAIN, intent.getAction());
    // The flags must equal CLEAR_TOP | NEW_TASK exactly, with no others set.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    assertTrue(intent.getBooleanExtra("from_third", false));
  }

  @Test
  public void onlineKeyboardPackageReplacesTheManifests() throws Exception {
    // Written before start, so the activity's first read of online parameters picks it up.
    online("KeyboardPackageName", "com.example.otherkeyboard");
    install("com.example.otherkeyboard");
    ThemeDemoActivity activity = start();
    assertEquals(View.VISIBLE, view(activity, "installed").getVisibility());
    assertEquals("com.example.otherkeyboard",
        click(activity, "enable").getComponent().getPackageName());
  }

  @Test
  public void moreAppDialogOpensOnlyWhenSwitchedOn() throws Exception {
    online("IsMorePackageOpen", "true");
    online("MoreAppText", "Try our notes app");
    online("ImageUrl", "http://cooperation.app-sdk.example:17209/notes.png");
    online("MorePackageName", "com.example.notes");
    ThemeDemoActivity activity = start();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Try our notes app",
        ((TextView) dialog.findViewById(ResUtils.getResId(activity, "id", "more_app_text"))).getText());
    assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) dialog.findViewById(
        ResUtils.getResId(activity, "id", "more_app_im"))).startsWith("http://cooperation.app-sdk.example:17209/notes.png"));

    dialog.findViewById(ResUtils.getResId(activity, "id", "more_app_btn_download")).performClick();
    assertStorePage("market://details?id=com.example.notes",
        shadowOf(activity).getNextStartedActivity());
    dialog.findViewById(ResUtils.getResId(activity, "id", "more_app_btn_cancel")).performClick();
    assertFalse(dialog.isShowing());

    // Restarts the screen, and ShadowDialog.reset forgets the dialog shown above.
    tearDown();
    ShadowDialog.reset();
    // Only the exact lowercase "true" switches the dialog on, so "TRUE" leaves it off.
    online("IsMorePackageOpen", "TRUE");
    start();
    assertNull(ShadowDialog.getLatestDialog());

    tearDown();
    online("IsMorePackageOpen", "true");
    // The screen is created and finished before the config threads return. No dialog may then
    // appear for a finishing activity.
    controller = Robolectric.buildActivity(ThemeDemoActivity.class).create();
    controller.get().finish();
    settle();
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void giftOpensTheOffersInTurnAndStoresTheClick() throws Exception {
    install("com.android.vending");
    server = new OffersServer();
    ThemeDemoActivity activity = start();
    SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_SUCCESS);

    // Three offers rotate, so the fourth tap wraps back to the first.
    String[] expected = {"puzzle", "weather", "notes", "puzzle"};
    for (String offer : expected) {
      assertStorePage("market://details?id=com.example.offers." + offer, tapGift(activity));
    }
    // Puzzle was tapped twice, yet one row exists, because clicks are stored one row per package.
    Cursor click = ADInstallDao.getInstance(activity).query("com.example.offers.puzzle");
    assertEquals(1, click.getCount());
    click.moveToFirst();
    assertEquals("Example Games", click.getString(click.getColumnIndex("company")));
    assertTrue(click.getString(click.getColumnIndex("posturl")).endsWith("offer=1&package=com.example.offers.puzzle"));
    click.close();
  }

  @Test
  public void giftFetchesAgainAfterAFailedFetch() throws Exception {
    install("com.android.vending");
    ThemeDemoActivity activity = start();
    // No server is running yet, so the first fetch fails and the server starts only afterwards.
    SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_ERROR);
    server = new OffersServer();
    // The tap starts nothing at once. It triggers a new fetch, and the first offer's page opens
    // once that fetch arrives.
    assertNull(tapGift(activity));
    SdkState.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertStorePage("market://details?id=com.example.offers.puzzle",
        shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void giftFallsBackToKeptOffersWhenTheFetchFailsAgain() throws Exception {
    server = new OffersServer();
    start();
    SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_SUCCESS);
    // The first screen's fetch fills the kept offer list. Destroying that screen and stopping the
    // server makes the second screen's fetch fail.
    controller.pause().stop().destroy();
    server.stop();
    server = null;
    ThemeDemoActivity activity = start();
    SdkState.waitFor(() -> SoloRequest.mRequestState == SoloRequest.REQUEST_ERROR);
    tapGift(activity);
    // Waits for the clickSoloSuccess event logged under MobclickAgent. It then expects the started
    // intent to be the app-market selector, not a specific offer page.
    SdkState.waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
        .anyMatch(log -> log.msg.equals("onEvent clickSoloSuccess")));
    assertTrue(shadowOf(activity).getNextStartedActivity().getSelector()
        .hasCategory(Intent.CATEGORY_APP_MARKET));
  }

  @Test
  public void destroyingTheScreenDropsTheInstallReceiver() throws Exception {
    start();
    // The activity registers ADInstallReceive while alive, and destroy must unregister it.
    assertTrue(hasInstallReceiver());
    controller.pause().stop().destroy();
    // Cleared so tearDown does not destroy the activity a second time.
    controller = null;
    assertFalse(hasInstallReceiver());
  }

  private boolean hasInstallReceiver() {
    // Matches by type, because the activity creates the receiver instance itself.
    return shadowOf(app).getRegisteredReceivers().stream()
        .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof ADInstallReceive);
  }
}
