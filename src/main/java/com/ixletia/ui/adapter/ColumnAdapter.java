/*
 * Binds a list of Column beans to ColumnViewHolder2 rows in a RecyclerView. The framework
 * callbacks forward to createColumnViewHolder and bindColumnViewHolder. The SelectListener is
 * given to each holder when it is created, so set it before the list is shown.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.Column;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ColumnViewHolder2;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ColumnAdapter extends RecyclerView.Adapter {

    ArrayList<Column> columns;
    SelectListener listener;

  public void setColumns(ArrayList<Column> columns) {
    this.columns = columns;
  }

  public void setListener(SelectListener listener) {
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createColumnViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindColumnViewHolder((ColumnViewHolder2) holder, position);
  }

    public ColumnViewHolder2 createColumnViewHolder(ViewGroup parent, int viewType) {
    return new ColumnViewHolder2(parent, listener);
  }

    public void bindColumnViewHolder(final ColumnViewHolder2 holder, final int position) {
    // Positions past the end of the list are skipped, leaving the holder with whatever it was
    // showing before.
    if (position < columns.size()) {
      holder.bindColumn(columns.get(position));
    }
  }

  @Override
  public int getItemCount() {
    // A list that was never set counts as zero rows.
    if (columns == null) {
      return 0;
    }
    return columns.size();
  }

}
