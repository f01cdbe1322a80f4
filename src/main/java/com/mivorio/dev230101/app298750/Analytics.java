/*
 * Collects event strings in two static lists. trackLink and trackStore stage entries in pending,
 * commit moves them to queue, trackEvent appends straight to queue, and flush logs the queue in
 * order and then empties it. Staged entries reach the log only after a commit followed by a flush.
 */
package com.mivorio.dev230101.app298750;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own event recorder. No analytics service is reachable here, so the Android log
 * (tag "Analytics") is its sink.
 */
public class Analytics {
  private static final String TAG = "Analytics";

  private static final List<String> pending = new ArrayList<>();
  private static final List<String> queue = new ArrayList<>();

  public static void trackLink(String category, String link, String label) {
    pending.add(entry("link", category, link, label));
  }

  public static void trackStore(String category, String store, String label) {
    pending.add(entry("store", category, store, label));
  }

  /** Moves the pending batch to the outgoing queue. */
  public static void commit() {
    queue.addAll(pending);
    pending.clear();
  }

  public static void trackEvent(String name) {
    queue.add("event: " + name);
  }

  /** Writes each queued entry to the log in order, and empties the queue. */
  public static void flush() {
    for (String entry : queue) {
      Log.i(TAG, entry);
    }
    queue.clear();
  }

  private static String entry(String type, String category, String value, String label) {
    return type + ": " + category + " " + value + (label != null ? " " + label : "");
  }
}
