/*
 * Taps the market tiles on MainActivity under different device makers. Each test checks the
 * address that was started and the lines logged under the Analytics tag. tap reports the started
 * intent's data, or null when nothing was started.
 */
package com.mivorio.dev230101.app298750;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
  /**
   * The app's own package, which the details links point at.
   */
  private static final String APP = "com.mivorio.dev230101.app298750";

  private MainActivity main;

  @Before
  public void setUp() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(getMainLooper()).idle();
  }

  /** Taps a tile and returns the address that it started, or null. */
  private String tap(int tile) {
    ((RecyclerView) main.findViewById(R.id.grid)).getChildAt(tile).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    // null means the tap started no activity, as when a toast is shown instead.
    return started == null ? null : started.getDataString();
  }

  private static List<String> logged() {
    List<String> messages = new ArrayList<>();
    // Reads Robolectric's captured log for the tag that Analytics writes to.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void appTileOpensGooglePlayAndRecordsAnalytics() {
    assertEquals("market://details?id=" + APP, tap(0));
    // The order is fixed: the staged link and store entries come before the event, so commit must
    // run before trackEvent.
    assertEquals(Arrays.asList("link: Market market://details?id=" + APP,
        "store: Market Google Play", "event: Market"), logged());
  }

  @Test
  public void amazonOpensAppstoreForDetailsAndToastsForDeveloperPage() {
    // A lowercase maker name still matches, because isAmazon ignores case.
    ShadowBuild.setManufacturer("amazon");
    assertEquals("amzn://apps/android?p=" + APP, tap(0));

    // Clears the log so that only the developer tap's entries are checked.
    ShadowLog.clear();
    assertNull(tap(1));
    assertEquals(main.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    assertEquals(Collections.singletonList("event: Market"), logged());
  }

  @Test
  public void samsungOpensSamsungAppsForDetailsAndNothingForDeveloperPage() {
    ShadowBuild.setManufacturer("Samsung");
    assertEquals("samsungapps://ProductDetail/" + APP, tap(0));
    assertNull(tap(1));
  }

  @Test
  public void googlePlayFallsBackToWebAddressWhenNoStoreAppIsThere() {
    String web = "http://play.google.com/store/apps/" + main.getString(R.string.Market233494_sublink);
    // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
    // that nothing resolves. Only the web address is registered, so the store address fails and
    // openUri falls back to the web address.
    shadowOf(main.getApplication()).checkActivities(true);
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
    assertEquals(web, tap(1));
  }
}
