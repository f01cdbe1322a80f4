/*
 * A grid layout manager that, when ColumnSettings has auto columns on, raises the column count so
 * that column widths come closest to a target width for the current RecyclerView width. On attach
 * it keeps a weak reference to the view and recalculates. If the view has no width yet, a one-shot
 * global layout listener waits for the first layout and recalculates then.
 */
package com.mivorio.dev230101.app298750;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Weak, so the manager keeps no detached view alive; once it is empty, calculateSpanCount
   * returns the base count unchanged.
   */
  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
  protected int spanCount;

  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
    this.spanCount = spanCount;
  }

  protected final int calculateSpanCount(int spanCount) {
    RecyclerView recyclerView = recyclerViewRef.get();
    if (recyclerView == null) {
      return spanCount;
    }

    if (recyclerView.getWidth() == 0) {
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
          new GlobalLayoutListener(recyclerView));

      return spanCount;
    } else {
      Context context = recyclerView.getContext();
      if (ColumnSettings.isAutoColumns(context)) {
        int screenWidth = recyclerView.getWidth();
        // The target grid width is split across the base count; e.g. a target of 1200 with base 3
        // gives 400, and on a 1080 px view the loop tries 3 (width 360, delta 40) and then 4
        // (width 270, delta 130, above the last delta, so it stops) and returns 3.
        int targetColumnWidth = ColumnSettings.getTargetGridWidth(context) / spanCount;
        int lastDelta = Integer.MAX_VALUE;
        int bestDelta = Integer.MAX_VALUE;
        int bestColumnCount = spanCount;
        // Tries at most nine counts, from the base upward, so it never gives fewer columns than
        // the base; widths only shrink as the count grows, so once the delta rises the rest are no
        // better.
        for (int i = 0; i < 9; i++) {
          int columnCount = spanCount + i;
          int columnWidth = (screenWidth / columnCount);
          int delta = Math.abs(columnWidth - targetColumnWidth);
          if (delta < bestDelta) {
            bestDelta = delta;
            bestColumnCount = columnCount;
          } else if (delta > lastDelta) {
            // delta is growing in error so stop here
            // as we've already found the match
            break;
          }
          lastDelta = delta;
        }

        return bestColumnCount;
      } else {
        // no columns are being automatic calculated
        return spanCount;
      }
    }
  }

  @Override
  public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);

    recyclerViewRef = new WeakReference<>(view);
    setSpanCount(calculateSpanCount(spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);

    recyclerViewRef = new WeakReference<>(null);
  }

  @Override
  public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    // Leaves the field at the constructor's count, so each recalculation starts from it again.
  }

  /**
   * Removes itself before recalculating, so it runs once per registration, then applies the result
   * through the view's own layout manager.
   */
  protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public GlobalLayoutListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override
    public final void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        //noinspection deprecation
        recyclerView.getViewTreeObserver()
            .removeGlobalOnLayoutListener(this);
      } else {
        recyclerView.getViewTreeObserver()
            .removeOnGlobalLayoutListener(this);
      }

      ((GridLayoutManager)this.recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(spanCount));
    }
  }
}
