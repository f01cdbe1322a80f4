/*
 * Keeps CacheItems by key in memory and moves them to and from one app-private JSON file. The
 * setters and load both go through item, which creates an entry on first use. load merges file
 * content into the current map, and save writes the whole map back. Both take a CancelSignal: load
 * checks it between keys, and save checks it once before starting.
 */
package com.mivorio.dev230101.app298750;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a key to its CacheItem, stored in an app-private file as a JSON object by key.
 */
public class AudioCacheMap {
  private final Map<String, CacheItem> items = new LinkedHashMap<>();

  /**
   * Creates and stores an empty item on first use, so every setter call or loaded key adds that
   * key. LinkedHashMap keeps keys in first-touch order, and save iterates in that order.
   */
  private CacheItem item(String key) {
    CacheItem item = items.get(key);
    if (item == null) {
      item = new CacheItem();
      items.put(key, item);
    }
    return item;
  }

  public void setPath(String key, String path) {
    item(key).path = path;
  }

  public void setCompleted(String key, boolean completed) {
    item(key).completed = completed;
  }

  public void setState(String key, CacheItem.State state) {
    item(key).state = state;
  }

  /**
   * A missing file throws FileNotFoundException; content that is no map throws IOException.
   * Stops early once the signal is cancelled.
   */
  public void load(Context context, String filename, CancelSignal cancelSignal) throws IOException {
    // The whole file is read into memory before parsing, and cancellation is not checked during
    // the read.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream in = context.openFileInput(filename);
    try {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, n);
      }
    } finally {
      in.close();
    }

    try {
      JSONObject json = new JSONObject(bytes.toString("UTF-8"));
      Iterator<String> keys = json.keys();
      // Merges into the existing map. Keys absent from the file keep their items, each loaded key
      // has all three fields overwritten, and a cancel between keys leaves the earlier keys
      // applied.
      while (keys.hasNext() && !cancelSignal.isCancelled()) {
        String key = keys.next();
        // A value that is not an object throws JSONException, and an unknown state name makes
        // valueOf throw IllegalArgumentException. Both become IOException below, after any earlier
        // keys were already applied.
        JSONObject entry = json.getJSONObject(key);
        CacheItem item = item(key);
        // A missing path reads as null, and a missing completed reads as false.
        item.path = entry.optString("path", null);
        item.completed = entry.optBoolean("completed");
        item.state = entry.has("state") ? CacheItem.State.valueOf(entry.getString("state")) : null;
      }
    } catch (JSONException | IllegalArgumentException e) {
      throw new IOException(e);
    }
  }

  /** Writes the whole map, unless the signal is already cancelled. */
  public void save(Context context, String filename, CancelSignal cancelSignal) throws IOException {
    if (cancelSignal.isCancelled()) {
      return;
    }

    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<String, CacheItem> e : items.entrySet()) {
        CacheItem item = e.getValue();
        JSONObject entry = new JSONObject();
        // JSONObject.put with a null value removes the name, so a null path or state is left out
        // of the file and load reads it back as null.
        entry.put("path", item.path);
        entry.put("completed", item.completed);
        entry.put("state", item.state == null ? null : item.state.name());
        json.put(e.getKey(), entry);
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }

    // The JSON is built before the file is opened, so a JSONException leaves the old file
    // untouched. Opening with MODE_PRIVATE replaces the previous content.
    OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
    try {
      out.write(json.toString().getBytes("UTF-8"));
    } finally {
      out.close();
    }
  }
}
