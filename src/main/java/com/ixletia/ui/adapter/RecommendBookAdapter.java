/*
 * Lists recommended books in a RecyclerView, one BookViewHolder per book. setBooks replaces the
 * list and appendBooks adds to it, and both refresh the whole view. Each row shows the book's
 * cover, name, author, publisher and publish time, and a tap on the row passes that book to the
 * BookClickListener if one is set.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.RecommendReadChooseBookListJson;
import com.ixletia.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

@SuppressWarnings("ALL")
public class RecommendBookAdapter extends RecyclerView.Adapter {

  /**
   * Starts as an empty list so getItemCount and appendBooks work before setBooks is ever called.
   */
  private List<RecommendReadChooseBookListJson.DataBean.BooksBean> books = new ArrayList<>();

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createBookViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindBookViewHolder((BookViewHolder) holder, position);
  }

  public void setBooks(List<RecommendReadChooseBookListJson.DataBean.BooksBean> bookList) {
    // The caller's list is kept, not copied, so later appendBooks calls add to that same list
    // object.
    this.books = bookList;
    this.notifyDataSetChanged();
  }

  public void appendBooks(List<RecommendReadChooseBookListJson.DataBean.BooksBean> bookList) {
    // Adds to the current list and refreshes every row, not only the new ones.
    this.books.addAll(bookList);
    this.notifyDataSetChanged();
  }

  public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
    return new BookViewHolder(parent);
  }

  public void bindBookViewHolder(final BookViewHolder holder, final int position) {
    RecommendReadChooseBookListJson.DataBean.BooksBean book = books.get(position);
    holder.bindBook(book);
  }

  @Override
  public int getItemCount() {
    return books.size();
  }

  public class BookViewHolder extends BaseViewHolder {
    private ImageView coverView;
    public TextView name;
    public TextView author;
    public TextView publishTime;
    public TextView publisher;
    public TextView columnName;
    public TextView userThisText;
    View lineItem;

    /**
     * The column name view is hidden here and never made visible in bindBook, so the category text
     * set there stays hidden.
     */
    public BookViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_read_choose_book, parent, false));
      userThisText = (TextView) itemView.findViewById(R.id.user_this);
      name = (TextView) itemView.findViewById(R.id.tv_name);
      author = (TextView) itemView.findViewById(R.id.tv_author);
      publishTime = (TextView) itemView.findViewById(R.id.tv_publishtime);
      publisher = (TextView) itemView.findViewById(R.id.tv_publisher);
      coverView = (ImageView) itemView.findViewById(R.id.draweeview_book);
      lineItem =  itemView.findViewById(R.id.line_item);
      columnName = (TextView) itemView.findViewById(R.id.item_column_name);
      columnName.setVisibility(View.GONE);
    }

    public void bindBook(final RecommendReadChooseBookListJson.DataBean.BooksBean book) {
      // A null book hides the row instead of showing blank fields.
      if (book == null) {
        itemView.setVisibility(View.GONE);
        return;
      }
      itemView.setVisibility(View.VISIBLE);
      // The listener field is read at tap time, so setting the listener after rows are bound still
      // works.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null)  {
            listener.onBookClick(book);
          }
        }
      });
      columnName.setText(book.getCategory());

      itemView.setVisibility(View.VISIBLE);
      name.setText(book.getName());
      name.setVisibility(View.VISIBLE);
      // Unlike the chapter header, empty author, publisher and publish time are not hidden; each
      // is always put into its format string.
      author.setText(getString(R.string.main__book_material_format_author,
              book.getAuthor()));
      publisher.setText(getString(R.string.main_material_format_publisher_book,
              book.getPublisher()));

      // Shows default_topic while loading, then center-crops the cover and rounds all four corners
      // with radius 5 and margin 0, fading the image in.
      Glide.with(itemView.getContext()).load(book.getCoverImage()).placeholder(R.drawable.default_topic)
              .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(itemView.getContext()),
                      new RoundedCornersTransformation(itemView.getContext(), 5, 0, RoundedCornersTransformation.CornerType.ALL))
              .crossFade().into(coverView);
      coverView.setVisibility(View.VISIBLE);
      publishTime.setText(getString(R.string.main_material_format_publish_time_book, book.getPublishTime()));
    }
  }

  /**
   * Called with the book whose row was tapped.
   */
  public interface BookClickListener {
    void onBookClick(RecommendReadChooseBookListJson.DataBean.BooksBean books);
  }

  private BookClickListener listener;

  public void setOnBookClickListener(BookClickListener listener) {
    this.listener = listener;
  }
}
