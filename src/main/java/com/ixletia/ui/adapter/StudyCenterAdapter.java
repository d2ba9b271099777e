/*
 * Renders a mixed study feed in which each StudyCenter entry carries a type string and a payload
 * object. getItemViewType maps the string to a code, onCreateViewHolder maps the code to a book,
 * article, video, image or empty holder, and onBindViewHolder casts the payload to the class that
 * holder expects before binding. A payload of the wrong class reaches the book, article and video
 * holders as null and leaves an image holder unbound.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.StudyCenter;
import com.ixletia.bean.VideoContent;
import com.ixletia.ui.listener.KeyObjectListener;
import com.ixletia.ui.viewholder.ArticleViewHolder3;
import com.ixletia.ui.viewholder.BookViewHolder;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.VideoViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

import java.util.ArrayList;

public class StudyCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StudyCenter> studyCenters;
    KeyObjectListener listener;

    public void setStudyCenters(ArrayList<StudyCenter> studyCenters) {
        this.studyCenters = studyCenters;
    }

    public void setListener(KeyObjectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty or null list gives -1, the code that onCreateViewHolder turns into an
        // EmptyViewHolder.
        if (studyCenters == null || studyCenters.size() == 0) {
            return -1;
        }

        String type = studyCenters.get(position).getType();
        // Any type other than the four listed strings also maps to -1, so an unknown entry is
        // shown with the empty holder rather than failing.
        switch (type) {
            case "book":
                return 11;
            case "article":
                return 12;
            case "video":
                return 13;
            case "shownImage":
                return 14;
            default:
                return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 11:
                return new BookViewHolder(parent, listener);
            case 12:
                return new ArticleViewHolder3(parent, listener);
            case 13:
                return new VideoViewHolder(parent, listener);
            case 14:
                return new ImageViewHolder(parent);
            // Covers -1 and any other code not listed above.
            default:
                return new EmptyViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < studyCenters.size()) {
            if (holder instanceof BookViewHolder) {//书籍
                // Stays null unless the payload is a MaterialObj, and the holder is then bound
                // with null; the second argument is true only for the last row, so in a five-entry
                // list only position 4 passes true.
                MaterialObj book = null;
                if (studyCenters != null && studyCenters.size() > position && studyCenters.get(position).getObject() != null && (studyCenters.get(position).getObject() instanceof MaterialObj)) {
                    book = (MaterialObj) studyCenters.get(position).getObject();
                }

                ((BookViewHolder) holder).bind(book, position == getItemCount() - 1);
            } else if (holder instanceof ArticleViewHolder3) {//文章
                MaterialObj article = null;
                if (studyCenters != null && studyCenters.size() > position && studyCenters.get(position).getObject() != null && (studyCenters.get(position).getObject() instanceof MaterialObj)) {
                    article = (MaterialObj) studyCenters.get(position).getObject();
                }
                ((ArticleViewHolder3) holder).bind(article, position == getItemCount() - 1);
            } else if (holder instanceof VideoViewHolder) {//视频
                // Video rows need a VideoContent payload rather than a MaterialObj.
                VideoContent video = null;
                if (studyCenters != null && studyCenters.size() > position && studyCenters.get(position).getObject() != null && (studyCenters.get(position).getObject() instanceof VideoContent)) {
                    video = (VideoContent) studyCenters.get(position).getObject();
                }
                ((VideoViewHolder) holder).bind(video, position == getItemCount() - 1);
            } else if (holder instanceof ImageViewHolder) {//图片
                // Unlike the other branches, a missing or mismatched payload skips bind entirely,
                // leaving whatever the recycled holder last showed.
                if (studyCenters != null && studyCenters.size() > position && studyCenters.get(position).getObject() != null && (studyCenters.get(position).getObject() instanceof MaterialObj)) {
                    MaterialObj image = (MaterialObj) studyCenters.get(position).getObject();
                    ((ImageViewHolder) holder).bind(image);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return studyCenters == null ? 0 : studyCenters.size();
    }


    /**
     * Declared as an inner class, so each instance holds a reference to its adapter; it is created
     * only for the shownImage type.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        SimpleDraweeView coverView;

        public ImageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_study_data_image, parent, false));
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.item_iv);
        }

        public void bind(MaterialObj image) {
            if (image != null) {
                // Hides the whole row when there is no cover image, and shows it again on
                // rebinding to an item that has one, which matters because holders are recycled.
                itemView.setVisibility(TextUtils.isEmpty(image.getCoverImage()) ? View.GONE : View.VISIBLE);
                FrescoImageLoader.loadImage(image.getCoverImage(), coverView);
            }
        }
    }
}
