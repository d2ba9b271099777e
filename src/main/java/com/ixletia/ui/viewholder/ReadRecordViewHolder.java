/*
 * Shows one reading-history entry, a book or an article, with title, author, publisher, read date,
 * a type label and a cover. In select mode a checkbox is shown, its changes are written to the
 * bound MaterialObj's select flag and reported by id through SelectChangeListener, and row taps
 * are turned off. In normal mode the select flag is reset and a row tap passes the material to
 * SelectListener. bind sizes the cover and picks the label and format strings by whether the
 * material is a BookObj or an ArticleObj.
 */
package com.ixletia.ui.viewholder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.widget.FrescoImageLoader;

public class ReadRecordViewHolder extends BaseViewHolder implements View.OnClickListener {
    private CheckBox checkBox;
    private SelectChangeListener selectListener;
    private TextView updateTimeView, nameView, authorView, publishTimeView, publisherView;
    TextView labelView;
    private SimpleDraweeView coverView;
    private MaterialObj material;
    SelectListener listener;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Stored by bind, but the checkbox and click wiring are what actually change with the mode.
     */
    boolean selectMode = false;

    public ReadRecordViewHolder(ViewGroup parent, SelectListener listener, SelectChangeListener l) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_book, parent, false));
        this.listener = listener;
        setSelectListener(l);
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
        updateTimeView = (TextView) itemView.findViewById(R.id.tv_updatetime);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        authorView = (TextView) itemView.findViewById(R.id.tv_author);
        publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
        publishTimeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
        labelView = (TextView) itemView.findViewById(R.id.iv_label);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview);
        // The listener reads the material field at the time it fires, so it always works on the
        // item bound most recently, not on the one that was bound when the holder was created.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    material.setSelect(true);
                } else {
                    material.setSelect(false);
                }
                if (selectListener != null) {
                    selectListener.onSelected(material.getId());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onSelect(material);
        }
    }

    /**
     * The material must not be null; every branch reads from it with no null check.
     */
    public void bind(MaterialObj material, boolean selectMode) {
        // The material is stored before setChecked, because setChecked can fire the checkbox
        // listener and that listener must update the new item, not the previous one.
        this.material = material;
        this.selectMode = selectMode;
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(material.isSelect());
            // In select mode the row itself is not clickable; only the checkbox takes input.
            itemView.setOnClickListener(null);
        } else {
            checkBox.setVisibility(View.GONE);
            // Leaving select mode clears the selection, so items do not stay selected the next
            // time select mode starts.
            material.setSelect(false);
            itemView.setOnClickListener(this);
        }
        nameView.setText(TextUtils.isEmpty(material.getRunningTitle()) ? material.getName() : material.getRunningTitle());
        if (!TextUtils.isEmpty(material.getAuthor())) {
            authorView.setText(getString(R.string.main_page_read_record_format_author, material.getAuthor()));
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setText("");
            authorView.setVisibility(View.GONE);
        }
        // A new formatter is built on each bind; the read time is treated as epoch milliseconds,
        // which is what Date expects.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A read time of 0 clears the date text.
        if (material.getReadTime() != 0) {
            updateTimeView.setText(format.format(new Date(material.getReadTime())));
        } else {
            updateTimeView.setText("");
        }
        Resources resources = labelView.getContext().getResources();
        // Anything that is not a BookObj gets the blue background and the second label text,
        // including materials that are neither books nor articles.
        labelView.setBackground(resources.getDrawable(material instanceof BookObj ? R.drawable.bg_read_history_red : R.drawable.bg_read_history_blue));
        labelView.setText(material instanceof BookObj ? "图书" : "文章");
        // Only BookObj and ArticleObj are filled in further; for any other type the publisher,
        // publish time and cover keep the values from the previous bind.
        if (material instanceof BookObj) {

            if (!TextUtils.isEmpty(material.getPublisher())) {
                publisherView.setText(getString(R.string.main_page_read_record_format_publisher_book, material.getPublisher()));
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setText("");
                publisherView.setVisibility(View.GONE);
            }


            // The cast requires the cover's parent to be a RelativeLayout; otherwise it throws
            // ClassCastException.
            layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            // Books get a taller, narrower cover than articles (y300 by x213 against y285 by
            // x315), and the size is set on every bind because holders are recycled between types.
            layoutParams.height = itemView.getResources().getDimensionPixelOffset(R.dimen.y300);
            layoutParams.width = itemView.getResources().getDimensionPixelOffset(R.dimen.x213);
            coverView.setLayoutParams(layoutParams);

            // A book cover is always loaded and shown, even with no image address.
            FrescoImageLoader.loadImage(material.getCoverImage(), coverView);
            coverView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(material.getPublishTime())) {
                publishTimeView.setText(getString(R.string.main_page_read_record_format_publish_time_book, material.getPublishTime()));
                publishTimeView.setVisibility(View.VISIBLE);
            } else {
                publishTimeView.setText("");
                publishTimeView.setVisibility(View.GONE);
            }
        } else if (material instanceof ArticleObj) {
            if (!TextUtils.isEmpty(material.getPublisher())) {
                publisherView.setText(getString(R.string.main_page_read_record_format_publisher_article, material.getPublisher()));
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setText("");
                publisherView.setVisibility(View.GONE);
            }

            layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.height = itemView.getResources().getDimensionPixelOffset(R.dimen.y285);
            layoutParams.width = itemView.getResources().getDimensionPixelOffset(R.dimen.x315);
            coverView.setLayoutParams(layoutParams);

            // An article with no cover image hides the image view, so the text can use the space.
            if (!TextUtils.isEmpty(material.getCoverImage())) {
                FrescoImageLoader.loadImage(material.getCoverImage(), coverView);
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(material.getPublishTime())) {
                publishTimeView.setText(getString(R.string.main_page_read_record_format_publish_time_article, material.getPublishTime()));
                publishTimeView.setVisibility(View.VISIBLE);
            } else {
                publishTimeView.setText("");
                publishTimeView.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectListener(SelectChangeListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Callback that receives the id of a material whose checkbox changed; it is called for both
     * checking and unchecking.
     */
    public interface SelectChangeListener {
        void onSelected(String id);
    }
}
