/*
 * Drives AudioCacheUpdater from the test and checks the map file it writes and the local
 * broadcasts it sends. Each test starts from a service created in setUp, plus a receiver that
 * collects BROADCAST_SAVED and BROADCAST_ERROR intents in order of arrival.
 */
package com.mivorio.dev230101.app298750;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest {
  private static final String FILE = "audio_cache.json";

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Intent> broadcasts = new ArrayList<>();
  private AudioCacheUpdater service;

  @Before
  public void setUp() {
    IntentFilter filter = new IntentFilter(AudioCacheUpdater.BROADCAST_SAVED);
    filter.addAction(AudioCacheUpdater.BROADCAST_ERROR);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        broadcasts.add(intent);
      }
    }, filter);
    // The service is created but never started, so the tests call onHandleIntent or onStartCommand
    // themselves.
    service = Robolectric.buildService(AudioCacheUpdater.class).create().get();
  }

  private void setDownloaded(String key, String path) {
    service.onHandleIntent(new Intent(context, AudioCacheUpdater.class)
        .setAction(AudioCacheUpdater.ACTION_SET_DOWNLOADED)
        .putExtra(AudioCacheUpdater.EXTRA_AUDIO_CACHE_FILENAME, FILE)
        .putExtra(AudioCacheUpdater.EXTRA_KEY, key)
        .putExtra(AudioCacheUpdater.EXTRA_PATH, path));
    // LocalBroadcastManager delivers through the main looper, so idling it is what moves each
    // broadcast into the list.
    shadowOf(getMainLooper()).idle();
  }

  private File file() {
    return new File(context.getFilesDir(), FILE);
  }

  @Test
  public void setDownloadedAddsKeyToMapFileAndBroadcastsSaved() throws Exception {
    setDownloaded("first", "/first.mp3");
    setDownloaded("second", "/second.mp3");

    // The file is read straight from the app's files directory, the same place openFileOutput
    // writes.
    JSONObject map = new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    assertEquals("/first.mp3", map.getJSONObject("first").getString("path"));
    JSONObject second = map.getJSONObject("second");
    assertEquals("/second.mp3", second.getString("path"));
    assertTrue(second.getBoolean("completed"));
    assertEquals("DOWNLOADED", second.getString("state"));

    // Exactly one broadcast per call is expected. The second one, at index 1, must carry the key
    // it saved.
    assertEquals(2, broadcasts.size());
    assertEquals(AudioCacheUpdater.BROADCAST_SAVED, broadcasts.get(1).getAction());
    assertEquals("second", broadcasts.get(1).getStringExtra(AudioCacheUpdater.EXTRA_KEY));
  }

  @Test
  public void emptyPathOrUnreadableFileBroadcastsErrorAndLeavesFile() throws IOException {
    // The first pass writes a valid map and sends an empty path. The second pass writes content
    // that is no JSON map and sends a proper path. Both passes must leave the file byte for byte
    // unchanged and broadcast an error.
    for (String content : new String[] {"{\"first\":{\"path\":\"/first.mp3\"}}", "not a map"}) {
      Files.write(file().toPath(), content.getBytes(StandardCharsets.UTF_8));
      setDownloaded("second", content.startsWith("{") ? "" : "/second.mp3");
      assertEquals(content, new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    }
    assertEquals(2, broadcasts.size());
    for (Intent broadcast : broadcasts) {
      assertEquals(AudioCacheUpdater.BROADCAST_ERROR, broadcast.getAction());
    }
  }

  @Test
  public void cancelStopsServiceAndLeavesForeground() {
    // Holds the worker thread, so only onStartCommand can stop the service.
    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).pause();
    // Flags 0 and start id 1 are passed directly. The test then requires that the cancel action
    // alone calls stopSelf and stopForeground.
    service.onStartCommand(new Intent(context, AudioCacheUpdater.class)
        .setAction(AudioCacheUpdater.ACTION_CANCEL), 0, 1);
    ShadowService shadow = shadowOf(service);
    assertTrue(shadow.isStoppedBySelf());
    assertTrue(shadow.isForegroundStopped());
  }
}
