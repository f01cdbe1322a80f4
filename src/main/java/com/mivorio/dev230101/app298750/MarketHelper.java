/*
 * Picks store addresses by device maker and opens them with a web fallback.
 */
package com.mivorio.dev230101.app298750;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class MarketHelper {
  private static final String DETAILS = "details?id=";

  public static boolean isAmazon() {
    // Case is ignored, so "amazon" and "Amazon" both match.
    return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public static boolean isSamsung() {
    return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
  }

  /** The Amazon Appstore path for a details sublink; "" for one it can't map. */
  public static String getAsin(String sublink) {
    return sublink.startsWith(DETAILS) ? "android?p=" + sublink.substring(DETAILS.length()) : "";
  }

  /** The Samsung Apps address for a details sublink; "" for one it can't map. */
  public static String getSamsungAppsUri(Context context, String sublink) {
    return sublink.startsWith(DETAILS)
        ? "samsungapps://ProductDetail/" + sublink.substring(DETAILS.length()) : "";
  }

  /** Opens uri, or httpUri when no activity handles uri. */
  public static void openUri(Context context, String uri, String httpUri) {
    try {
      // Only ActivityNotFoundException triggers the fallback. If httpUri also has no handler, the
      // second exception propagates.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    } catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpUri)));
    }
  }
}
