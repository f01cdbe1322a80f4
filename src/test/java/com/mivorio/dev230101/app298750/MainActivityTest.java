/*
 * Runs MainActivity through Robolectric lifecycles to check four things: the tile grid, its column
 * count with auto columns on and off, release of the adapter on destroy, and the settings tile's
 * path to the auto_columns checkbox.
 */
package com.mivorio.dev230101.app298750;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static RecyclerView grid(ActivityController<MainActivity> controller) {
    // Idles the main looper first, so pending layout and fragment work finish before the grid is
    // inspected.
    shadowOf(getMainLooper()).idle();
    return controller.get().findViewById(R.id.grid);
  }

  @Test
  public void startShowsThreeTilesInColumnGrid() {
    RecyclerView grid = grid(Robolectric.buildActivity(MainActivity.class).setup());
    assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
    assertEquals(3, grid.getChildCount());
    // The third tile is settings, which matches the TILES order and the default-locale string.
    assertEquals("Settings", ((TextView) grid.getChildAt(2)).getText().toString());
  }

  /**
   * At 800dp wide, the automatic column count must exceed the two columns used when auto columns
   * are off.
   */
  @Test
  @Config(qualifiers = "w800dp")
  public void wideGridFitsColumnsUntilAutoColumnsIsTurnedOff() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    RecyclerView grid = grid(controller);
    int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    assertTrue(columns > 2);

    // Attached again at the same width, the grid keeps its column count.
    ViewGroup parent = (ViewGroup) grid.getParent();
    parent.removeView(grid);
    parent.addView(grid);
    assertEquals(columns, ((GridLayoutManager) grid(controller).getLayoutManager()).getSpanCount());

    // commit writes synchronously, so the value is in place before the restart below.
    PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
        .putBoolean("auto_columns", false).commit();
    // The restart runs onStart again, which builds a new layout manager that must now read the
    // turned-off setting.
    controller.pause().stop().restart().start().resume();
    assertEquals(2, ((GridLayoutManager) grid(controller).getLayoutManager()).getSpanCount());
  }

  @Test
  public void gridReleasesAdapterWhenScreenIsDestroyed() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    RecyclerView grid = grid(controller);
    controller.pause().stop().destroy();
    // After destroy the grid must hold no adapter, so it keeps no reference to the activity's tile
    // adapter.
    assertNull(grid.getAdapter());
  }

  @Test
  public void settingsTileOpensCheckboxThatWrapsAndTurnsAutoColumnsOff() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // Tile 2 is settings. Its click starts SettingsActivity, and the test captures that intent
    // instead of launching it.
    grid(main).getChildAt(2).performClick();
    Intent next = shadowOf(main.get()).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    // Idling lets the fragment transaction commit and the preference list lay out its rows.
    shadowOf(getMainLooper()).idle();
    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
        settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    View row = fragment.getListView().getChildAt(0);
    TextView title = row.findViewById(android.R.id.title);
    assertEquals(settings.getString(R.string.auto_columns_title), title.getText().toString());
    // The title must wrap to several lines instead of being cut to one.
    assertFalse(title.isSingleLine());

    // The flag starts true from the preference default, and one click on the row turns it off.
    assertTrue(ColumnSettings.isAutoColumns(settings));
    row.performClick();
    assertFalse(ColumnSettings.isAutoColumns(settings));
  }
}
