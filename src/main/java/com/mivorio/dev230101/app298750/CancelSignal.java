/*
 * Polled by AudioCacheMap: load checks it between keys, and save checks it only before starting.
 */
package com.mivorio.dev230101.app298750;

/**
 * Asks a running load or save to stop early.
 */
public interface CancelSignal {
  void cancel();

  boolean isCancelled();
}
