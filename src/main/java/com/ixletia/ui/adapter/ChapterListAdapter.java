/*
 * Shows a book's chapter list in a RecyclerView with three row kinds: a book header at position 0,
 * super chapter rows and sub chapter rows. getItemViewType picks the kind from the position and
 * isSuperChapter, createChapterViewHolder builds the matching inner holder, and
 * bindChapterViewHolder dispatches on the holder's class. Chapter rows show a select icon whose
 * image depends on selectMode and on each chapter's choose state, and a tap on it reports the row
 * position to the ChapterSelectListener. The adapter itself never changes a choose state.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.ChooseChaptersBean;
import com.ixletia.ui.viewholder.BaseViewHolder;
import ui.widget.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

@SuppressWarnings("ALL")
public class ChapterListAdapter extends RecyclerView.Adapter {

  /**
   * Entry 0 is read only for its book detail; every later entry is read only for its chapter.
   */
  private List<ChooseChaptersBean> chapters;
  /**
   * Fixed at construction; it only selects which image an unchosen chapter shows.
   */
  private boolean selectMode;

  public ChapterListAdapter(List<ChooseChaptersBean> chapters, boolean selectMode) {
    this.chapters = chapters;
    this.selectMode = selectMode;
  }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapterViewHolder((BaseViewHolder) holder, position);
    }

  public BaseViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
    // The view types come from getItemViewType: 0 header, 1 super chapter, anything else sub
    // chapter.
    switch (viewType) {
      case 0:
        return new ChapterHeaderViewHolder(parent);
      case 1:
        return new SuperChapterViewHolder(parent);
      default:
        return new SubChapterViewHolder(parent);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 is always the header, whatever that entry holds, so a sub chapter row can never
    // sit at position 0.
    if (position == 0) {
      return 0;
    } else {
      // For later rows the entry's chapter decides: a super chapter gets type 1, any other chapter
      // type 2.
      if (chapters.get(position).getChapters().isSuperChapter()) {
        return 1;
      } else {
        return 2;
      }
    }
  }

  /**
   * Dispatch is on the holder's class, which createChapterViewHolder already matched to the view
   * type for this position.
   */
  public void bindChapterViewHolder(BaseViewHolder holder, final int position) {
    if (holder instanceof ChapterHeaderViewHolder) {
      ((ChapterHeaderViewHolder) holder).bindHeader(chapters.get(position).getBookDetail());
    } else if (holder instanceof SuperChapterViewHolder) {
      ((SuperChapterViewHolder) holder).bindSuperChapter(chapters.get(position).getChapters(), position);
    } else if (holder instanceof SubChapterViewHolder) {
      ((SubChapterViewHolder) holder).bindSubChapter(chapters.get(position).getChapters(), position);
    }
  }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

  /**
   * Read when the icon is tapped, not when the row is bound, so a listener set after binding still
   * receives taps.
   */
  private ChapterListAdapter.ChapterSelectListener listener;

  public interface ChapterSelectListener {
    void onChapterSelect(int position);
  }

  public void setOnChapterSelectListener(ChapterSelectListener listener) {
    this.listener = listener;
  }

  public class ChapterHeaderViewHolder extends BaseViewHolder {

    private SimpleDraweeView coverImage;
    public TextView name;
    public TextView author;
    public TextView publishTime;
    public TextView publisher;

    public ChapterHeaderViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_chapters_header, parent, false));
      name = (TextView) itemView.findViewById(R.id.tv_name);
      author = (TextView) itemView.findViewById(R.id.tv_author);
      publishTime = (TextView) itemView.findViewById(R.id.tv_publishtime);
      publisher = (TextView) itemView.findViewById(R.id.tv_publisher);
      coverImage = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_book);

    }

    /**
     * A missing book detail hides the whole header row rather than showing empty fields.
     */
    public void bindHeader(ChooseChaptersBean.BookDetail book) {
      if (book == null) {
        itemView.setVisibility(View.GONE);
        return;
      }
      itemView.setVisibility(View.VISIBLE);
      name.setText(TextUtils.isEmpty(book.getTitleName()) ? "" : book.getTitleName());
      name.setVisibility(View.VISIBLE);
      // Author, publisher and publish time each follow the same rule: an empty value clears the
      // text and removes the view, otherwise the value is put into its format string and shown.
      if (!TextUtils.isEmpty(book.getAuthor())) {
        author.setText(getString(R.string.main__book_material_format_author,
                book.getAuthor()));
        author.setVisibility(View.VISIBLE);
      } else {
        author.setText("");
        author.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(book.getPublisher())) {
        publisher.setText(getString(R.string.main_material_format_publisher_book,
                book.getPublisher()));
        publisher.setVisibility(View.VISIBLE);
      } else {
        publisher.setText("");
        publisher.setVisibility(View.GONE);
      }
      FrescoImageLoader.loadImage(book.getBookUrl(), coverImage);
      coverImage.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(book.getPublishTime())) {
        publishTime.setText(getString(R.string.main_material_format_publish_time_book, book.getPublishTime()));
        publishTime.setVisibility(View.VISIBLE);
      } else {
        publishTime.setText("");
        publishTime.setVisibility(View.GONE);
      }
    }
  }

  public class SuperChapterViewHolder extends BaseViewHolder {

    public TextView content;
    private ImageView selectIcon;

    public SuperChapterViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_chapters_super, parent, false));
      content = (TextView) itemView.findViewById(R.id.item_content);
      selectIcon = (ImageView) itemView.findViewById(R.id.item_select_state);
    }

    public void bindSuperChapter(final ChooseChaptersBean.Chapters chapters, final int position) {
      if (chapters == null) {
        return;
      }
      content.setText(chapters.getTitleName());
      // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not the
      // icon shows.
      selectIcon.setVisibility(chapters.isShowChooesIcon() ? View.VISIBLE : View.INVISIBLE);
      // A chosen chapter shows chapter_select in both modes; an unchosen one shows
      // chapter_unselect in select mode and chapter_cant_select otherwise.
      if (selectMode) {
        selectIcon.setImageResource(!chapters.isChooseState() ? R.drawable.chapter_unselect : R.drawable.chapter_select);
      } else {
        selectIcon.setImageResource(!chapters.isChooseState() ? R.drawable.chapter_cant_select : R.drawable.chapter_select);
      }
      // Chosen chapters get the recommend_read_red text color, all others black_txt.
      content.setTextColor(chapters.isChooseState() ? itemView.getResources().getColor(R.color.recommend_read_red) : itemView.getResources().getColor(R.color.black_txt));
      // The position is captured at bind time; the listener gets the adapter position of the
      // tapped row.
      selectIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onChapterSelect(position);
          }
        }
      });
    }
  }

  public class SubChapterViewHolder extends BaseViewHolder {

    public TextView content;
    private ImageView selectIcon;
    private Space spaceView;

    /**
     * Private, but the enclosing adapter can still call it because the class is nested inside it.
     */
    private SubChapterViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_chapters_sub, parent, false));
      spaceView = (Space) itemView.findViewById(R.id.space);
      content = (TextView) itemView.findViewById(R.id.item_content);
      selectIcon = (ImageView) itemView.findViewById(R.id.item_select_state);
    }

    public void bindSubChapter(final ChooseChaptersBean.Chapters chapters, final int position) {
      if (chapters == null) {
        return;
      }
      // No spacing directly below a super chapter
      spaceView.setVisibility(ChapterListAdapter.this.chapters.get(position - 1).getChapters().isSuperChapter() ? View.GONE : View.VISIBLE);
      // The previous row exists because a sub chapter is never at position 0, so reading position
      // - 1 stays in range.
      content.setText(chapters.getTitleName());
      selectIcon.setVisibility(View.VISIBLE);
      if (selectMode) {
        selectIcon.setImageResource(!chapters.isChooseState() ? R.drawable.chapter_unselect : R.drawable.chapter_select);
      } else {
        selectIcon.setImageResource(!chapters.isChooseState() ? R.drawable.chapter_cant_select : R.drawable.chapter_select);
      }
      content.setTextColor(chapters.isChooseState() ? itemView.getResources().getColor(R.color.recommend_read_red) : itemView.getResources().getColor(R.color.black_txt));
      selectIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onChapterSelect(position);
          }
        }
      });
    }


  }
}
