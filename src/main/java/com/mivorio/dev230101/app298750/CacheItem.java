/*
 * Holds one key's path, completion flag and state, which AudioCacheMap sets directly.
 */
package com.mivorio.dev230101.app298750;

/**
 * One key's entry in the audio cache map.
 */
public class CacheItem {
  public enum State {
    DOWNLOADED
  }

  String path;
  boolean completed;
  State state;
}
