/*
 * Runs queued requests on a worker thread that mark one audio cache entry as downloaded. It loads
 * a cache map from the named file, records the key's path, completed flag and DOWNLOADED state,
 * then saves the map back. The outcome goes out as a local broadcast (saved, error or cancelled)
 * that carries the request's extras. onStartCommand runs on the main thread for each delivered
 * intent before its queued onHandleIntent call, so it can raise the foreground notification first
 * and can act on a cancel at once. The volatile cancelSignal field is how the main thread reaches
 * the step that is running.
 */
package com.mivorio.dev230101.app298750;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheUpdater extends IntentService {
  /**
   * Channel id shared by the channel built in onCreate and the notification built in
   * onStartCommand.
   */
  private static String audioChannelId = "audio_cache";
  /**
   * The same id is passed to startForeground, and stopForeground(true) removes that notification
   * again.
   */
  private static int notificationId = R.id.audio_cache_save_notification;

  /**
   * Request actions for the start intent; onHandleIntent does work only for SET_DOWNLOADED, and
   * CANCEL is acted on in onStartCommand.
   */
  public static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev230101.app298750.AudioCacheUpdater.action.SET_DOWNLOADED";
  public static final String ACTION_CANCEL = "com.mivorio.dev230101.app298750.AudioCacheUpdater.action.CANCEL";
  /**
   * Result actions are sent through LocalBroadcastManager, so only receivers in this process get
   * them; each copies the request's extras so a receiver can match the key.
   */
  public static final String BROADCAST_SAVED = "com.mivorio.dev230101.app298750.AudioCacheUpdater.broadcast.SAVED";
  public static final String BROADCAST_ERROR = "com.mivorio.dev230101.app298750.AudioCacheUpdater.broadcast.ERROR";
  public static final String BROADCAST_CANCELLED = "com.mivorio.dev230101.app298750.AudioCacheUpdater.broadcast.CANCELLED";

  /**
   * A SET_DOWNLOADED request reaches the cache map only when all three extras are non-null and
   * non-empty; otherwise an error broadcast is sent.
   */
  public static final String EXTRA_KEY = "com.mivorio.dev230101.app298750.extra.KEY";
  public static final String EXTRA_PATH = "com.mivorio.dev230101.app298750.extra.PATH";
  public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev230101.app298750.extra.AUDIO_CACHE_FILENAME";

  /**
   * Records that startForeground was called, so each cleanup path calls stopForeground only when
   * needed; it is written from both the main and the worker thread.
   */
  private boolean foregroundActive;
  /**
   * Holds the signal of the load or save step that is running, or null between steps; volatile
   * because the main thread reads it while the worker thread replaces it.
   */
  private volatile CancelSignal cancelSignal;
  /**
   * Set in onCreate; all three broadcasts depend on it.
   */
  private LocalBroadcastManager broadcastManager;

  public AudioCacheUpdater() {
    super("AudioCacheUpdater");
  }

  /**
   * Sends the cancelled result with the request's extras, so the listener learns which key's
   * update stopped.
   */
  private void broadcastCancelled(Intent requestIntent) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_CANCELLED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    if (requestIntent != null) {
      intent.putExtras(requestIntent.getExtras());
    }
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sends the error result; it is used for bad extras, a failed load and a failed save alike.
   */
  private void broadcastError(Intent requestIntent) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    if (requestIntent != null) {
      intent.putExtras(requestIntent.getExtras());
    }
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist only from Android O, and onStartCommand checks the same version
    // before it builds a notification on this channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(
          audioChannelId,
          getString(R.string.audio_manager_notification_channel),
          NotificationManager.IMPORTANCE_LOW);
      // Low importance, hidden on the lock screen and with no badge, lights or vibration, so the
      // short saving notice stays quiet.
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      notificationChannel.setShowBadge(false);
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);

      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  @Override
  public void onDestroy() {
    // Cancelling here lets a step still running on the worker thread see the signal and stop
    // early.
    if (cancelSignal != null) {
      cancelSignal.cancel();
      cancelSignal = null;
    }

    if (foregroundActive) {
      stopForeground(true);
      foregroundActive = false;
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The label lets each saved, cancelled or failed-load path jump straight to the foreground
    // cleanup below, past the error broadcast at the end of the nested checks.
    handling:
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_SET_DOWNLOADED.equals(action)) {
        final String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        if (cacheFilename != null && cacheFilename.length() > 0) {
          final String key = intent.getStringExtra(EXTRA_KEY);
          if (key != null && key.length() > 0) {
            final String path = intent.getStringExtra(EXTRA_PATH);
            if (path != null && path.length() > 0) {

              // Load the cache map, record the path and downloaded state for the key,
              // then write the cache map back out.
              AudioCacheMap cacheMap = new AudioCacheMap();

              // A new signal is created for each step, so a cancel from onStartCommand reaches
              // whichever step is running. The step keeps its own reference, since onDestroy may
              // cancel and clear the field meanwhile.
              CancelSignal signal = cancelSignal = new DefaultCancelSignal();
              try {
                cacheMap.load(this, cacheFilename, signal);
                if (signal.isCancelled()) {
                  broadcastCancelled(intent);
                  cancelSignal = null;

                  break handling;
                }
                cancelSignal = null;
              } catch (FileNotFoundException e) {
                // a missing file is not an error here
              } catch (IOException e) {
                e.printStackTrace();

                broadcastError(intent);
                cancelSignal = null;

                break handling;
              }

              // Reached after a load that finished without cancellation, or that found no file; a
              // missing file does not stop the entry from being written.
              cacheMap.setPath(key, path);

              // The three setters together mark the entry finished, and the save below writes them
              // all at once.
              cacheMap.setCompleted(key, true);
              cacheMap.setState(key, CacheItem.State.DOWNLOADED);

              if (cacheFilename != null && cacheFilename.length() > 0) {
                // A fresh signal for the save step, so the save starts uncancelled.
                signal = cancelSignal = new DefaultCancelSignal();
                try {
                  cacheMap.save(this, cacheFilename, signal);
                  if (signal.isCancelled()) {
                    broadcastCancelled(intent);

                    break handling;
                  }

                  cancelSignal = null;

                  Intent savedIntent = new Intent();
                  savedIntent.setAction(BROADCAST_SAVED);
                  savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  if (intent != null) {
                    savedIntent.putExtras(intent.getExtras());
                  }

                  broadcastManager.sendBroadcast(savedIntent);

                  break handling;
                } catch (IOException e) {
                  // A failed save falls out of the nested checks to the error broadcast below.
                  e.printStackTrace();
                }
              }
            }
          }
        }

        // Reached when any extra is missing or empty, or when the save threw.
        broadcastError(intent);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }

    // Each path out of the block above ends here, so the foreground notification is removed once
    // the request is done.
    if (foregroundActive) {
      stopForeground(true);
      foregroundActive = false;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On Android O and later, every delivered intent, cancel included, first puts the service
        // in the foreground with the saving notification.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), audioChannelId)
            .setContentTitle(getString(R.string.audio_notification_saving))
            .setContentText("")
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setSmallIcon(R.drawable.ic_save_white_24dp).setShowWhen(false).build();
        foregroundActive = true;
        startForeground(notificationId, notification);
      }

      final String action = intent.getAction();
      // A cancel is handled here, on the main thread, because a queued cancel would reach
      // onHandleIntent only after the requests ahead of it. Cancelling the signal lets the running
      // load or save stop.
      if (action != null && action.equals(ACTION_CANCEL)) {
        if (cancelSignal != null) {
          cancelSignal.cancel();
        }
        stopForeground(true);
        foregroundActive = false;
        stopSelf();
      }
    }

    // The superclass still queues the intent, a cancel too, for onHandleIntent, which ignores
    // ACTION_CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
}
