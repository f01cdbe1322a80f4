/*
 * Reads the two inputs that decide the grid's columns: the auto_columns flag from the default
 * shared preferences, and the target_grid_width dimension in pixels.
 */
package com.mivorio.dev230101.app298750;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

public class ColumnSettings {
  /** The "auto_columns" setting of the settings screen, on until the user turns it off. */
  public static boolean isAutoColumns(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_columns", true);
  }

  /** The width in pixels that the given count of columns should fill. */
  public static int getTargetGridWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.target_grid_width);
  }
}
