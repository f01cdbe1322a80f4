/*
 * Opens the store page named by the Market233493_sublink string resource, in whichever store
 * MarketHelper reports for the device, and records analytics. The Amazon and Samsung branches
 * derive their links from the sublink through MarketHelper. The Google Play branch builds an
 * app-store URI and a web fallback from the sublink, and the Market event is tracked and flushed
 * on every branch.
 */
package com.mivorio.dev230101.app298750;

import android.content.Context;
import android.widget.Toast;

public class Market233493 {
  public void runIntent(Context context) {
    String sublink = context.getApplicationContext().getResources().getString(R.string.Market233493_sublink);

    if (MarketHelper.isAmazon()) {
      String ASIN = MarketHelper.getAsin(sublink);
      // An empty ASIN means no Amazon link can be built, so the user sees a toast and no link
      // analytics are recorded.
      if (ASIN.length() <= 0) {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      } else {
        String uri = "amzn://apps/" + ASIN;
        String httpUri = "http://www.amazon.com/gp/mas/dl/" + ASIN;

        MarketHelper.openUri(context, uri, httpUri);

        Analytics.trackLink("Market", uri, null);
        Analytics.trackStore("Market", "Amazon", null);
        Analytics.commit();
      }
    } else if (MarketHelper.isSamsung()) {
      String samsungAppsUri = MarketHelper.getSamsungAppsUri(context, sublink);

      // A null or empty Samsung URI is skipped without a message; only the Market event below is
      // still recorded.
      if ((samsungAppsUri != null) && !samsungAppsUri.equals("")) {
        MarketHelper.openUri(context, samsungAppsUri, samsungAppsUri);

        Analytics.trackLink("Market", samsungAppsUri, null);
        Analytics.trackStore("Market", "Samsung Apps", null);
        Analytics.commit();
      }
    } else { // Google play
      String uri = "market://" + sublink;
      String httpUri = "http://play.google.com/store/";

      // The web fallback path depends on the sublink's form: details? and developer? links go
      // under the apps path, dev? links go under the same path over HTTPS, and anything else goes
      // directly under the store root.
      if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
        httpUri = "http://play.google.com/store/apps/";
      } else if (sublink.startsWith("dev?")) {
        httpUri = "https://play.google.com/store/apps/";
      }

      httpUri = httpUri + sublink;

      MarketHelper.openUri(context, uri, httpUri);

      Analytics.trackLink("Market", uri, null);
      Analytics.trackStore("Market", "Google Play", null);
      Analytics.commit();
    }

    Analytics.trackEvent("Market");
    Analytics.flush();
  }
}
