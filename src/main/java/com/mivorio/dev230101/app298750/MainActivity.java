/*
 * Shows a grid of three text tiles, and a click on a tile routes by position to one of two
 * market-link classes or to the settings screen. The grid's layout manager and adapter are rebuilt
 * in every onStart. openTile maps the clicked position to its action.
 */
package com.mivorio.dev230101.app298750;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The home screen: a grid of tiles, one per store link and one for the settings screen.
 */
public class MainActivity extends AppCompatActivity {
  /**
   * Order matters: openTile's switch treats index 0 and 1 as the two market tiles and any other
   * index as settings. Adding or reordering tiles needs matching cases.
   */
  private static final int[] TILES = {R.string.tile_app, R.string.tile_developer, R.string.settings};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
  }

  // Set here, so a changed column setting shows on coming back from the settings screen.
  @Override
  protected void onStart() {
    super.onStart();
    RecyclerView grid = findViewById(R.id.grid);
    // 2 is the column count MainActivityTest expects when auto columns are off.
    grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
    grid.setAdapter(new TileAdapter());
  }

  void openTile(int position) {
    switch (position) {
      case 0:
        new Market233493().runIntent(this);
        break;
      case 1:
        new Market233494().runIntent(this);
        break;
      default:
        startActivity(new Intent(this, SettingsActivity.class));
    }
  }

  private class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(android.R.layout.simple_list_item_1, parent, false);
      return new RecyclerView.ViewHolder(view) {
      };
    }

    /**
     * The root view of simple_list_item_1 is a TextView, which the cast below relies on.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      ((TextView) holder.itemView).setText(TILES[position]);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time rather than captured at bind time, so it stays
          // right if items shift.
          openTile(holder.getAdapterPosition());
        }
      });
    }

    @Override
    public int getItemCount() {
      return TILES.length;
    }
  }
}
