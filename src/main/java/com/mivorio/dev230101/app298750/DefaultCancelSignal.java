/*
 * A one-way flag: nothing resets it after cancel, so a cancelled instance stays cancelled.
 */
package com.mivorio.dev230101.app298750;

public class DefaultCancelSignal implements CancelSignal {
  // Volatile because cancel comes from the main thread while the worker thread reads.
  private volatile boolean cancelled;

  @Override
  public void cancel() {
    cancelled = true;
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }
}
