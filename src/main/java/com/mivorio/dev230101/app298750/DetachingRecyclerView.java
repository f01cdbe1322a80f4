/*
 * A RecyclerView that gives up its adapter whenever it leaves its window, so a removed list keeps
 * no adapter alive.
 */
package com.mivorio.dev230101.app298750;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
  public DetachingRecyclerView(Context context) {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Releases the adapter when the view leaves the window.
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Passing true also removes and recycles the current item views during the swap.
    swapAdapter(null, true);
  }
}
