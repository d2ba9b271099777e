/*
 * A summary card in the post list. It shows the first text and first image found in the article's
 * content parts, the author details, date, reply count and like state. It wires three click
 * targets to ArticleListener: the reply area, the whole card and the like area.
 */
package com.ixletia.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.Content;
import com.ixletia.ui.adapter.ArticleAdapter2.ArticleListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.widget.FrescoCircleView;

public class FormViewHolder extends RecyclerView.ViewHolder{
    TextView contentText;
    FrescoCircleView userPhoto;
    TextView authorName;
    TextView authorPosText,timeText;
    TextView praiseText,replyText;
    ImageView image;
    LinearLayout replyLayout,praiseLayout;

    ArticleListener listener;

    public FormViewHolder(ViewGroup parent, ArticleListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form, parent, false));
        this.listener = listener;
        contentText = itemView.findViewById(R.id.tv_form_content);
        userPhoto = itemView.findViewById(R.id.iv_form_user_photo);
        authorName = itemView.findViewById(R.id.tv_form_author);
        authorPosText = itemView.findViewById(R.id.tv_form_author_pos);
        timeText = itemView.findViewById(R.id.tv_form_time);
        praiseText = itemView.findViewById(R.id.tv_form_praise);
        replyText = itemView.findViewById(R.id.tv_form_reply);
        image = itemView.findViewById(R.id.iv_form);
        replyLayout = itemView.findViewById(R.id.ll_from_reply);
        praiseLayout = itemView.findViewById(R.id.ll_from_praise);
    }

    /**
     * Assumes getContent() and getAuthor() are non-null; only a null article is checked.
     */
    public void bindForm(final ArticleBean article)
    {
        if(article==null)
            return;

        if(article.getContent().size()>0)
        {
            String text="";
            // Takes the text of the first content part whose text is non-empty. If no part has
            // text, the box shows "" but stays visible.
            for(Content content:article.getContent()){
                if(!TextUtils.isEmpty(content.getText())){
                    text=content.getText() ;
                    break;
                }
            }
            contentText.setText(text);
            contentText.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            // The image is hidden first, then shown from the first part whose imgs array has a
            // non-empty first entry. Only index 0 of each part is checked.
            for(Content content:article.getContent()){
                if(content.getImgs()!=null && content.getImgs().length>0){
                    if(!TextUtils.isEmpty(content.getImgs()[0])){
                        Glide.with(itemView.getContext()).load(content.getImgs()[0]).into(image);
                        image.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
        else
        {
            image.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        }

        // With no author image, the default photo is set, so a recycled card never keeps the
        // previous author's picture.
        if(!TextUtils.isEmpty(article.getAuthor().getImage()))
            userPhoto.loadImage(article.getAuthor().getImage(),null);
        else
            userPhoto.setImageResource(R.drawable.icon_from_default_photo);

        if(!TextUtils.isEmpty(article.getAuthor().getName()))
            authorName.setText(article.getAuthor().getName());
        else
            authorName.setText("");
        if(!TextUtils.isEmpty(article.getAuthor().getGroupName()))
            authorPosText.setText(article.getAuthor().getGroupName());
        else
            authorPosText.setText("");


        // Epoch milliseconds formatted as yyyy-MM-dd in the default time zone. A non-positive
        // value makes the date INVISIBLE, which keeps its space.
        if(article.getCreateTime()>0)
        {
            SimpleDateFormat simple=new SimpleDateFormat("yyyy-MM-dd");
            timeText.setText(simple.format(new Date(article.getCreateTime())));
            timeText.setVisibility(View.VISIBLE);
        }else {
            timeText.setVisibility(View.INVISIBLE);
        }

        // Counts of zero or below show as "0"; for example -1 shows 0, not -1. The label and count
        // are separated by two carriage-return characters.
        if(article.getCommentCount()>0)
        replyText.setText("回帖\r\r"+article.getCommentCount());
        else
            replyText.setText("回帖\r\r"+"0");

        Drawable drawableLeft = itemView.getContext().getResources().getDrawable(
                R.drawable.icon_from_praise);
        Drawable unpraiseDrawable = itemView.getContext().getResources().getDrawable(
                R.drawable.icon_from_unpraise);

        // setCompoundDrawables uses each drawable's bounds, so bounds must be set. Both icons get
        // the liked icon's minimum size, so switching state keeps the same footprint.
        drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
        unpraiseDrawable.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());

        // Label, colour and icon all change together with the liked state.
        if(article.isSelfPraising())
        {
            praiseText.setText("已赞");
            praiseText.setTextColor(itemView.getContext().getResources().getColor(R.color.online_talk_common_text));
            praiseText.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            praiseText.setText("点赞");
            praiseText.setTextColor(itemView.getContext().getResources().getColor(R.color.new_login_text_bottom));
            praiseText.setCompoundDrawables(unpraiseDrawable, null, null, null);
        }

        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onTextClick(article.getId());
            }
        });

        // A tap anywhere on the card that no child click area takes reports the article id as a
        // tag click.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(listener!=null)
                    listener.onTagClick(article.getId());
            }
        });

        // The like area reports the holder's adapter position at tap time, not the article id.
        // That position can be RecyclerView.NO_POSITION while the adapter is being updated.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onItemClick(getAdapterPosition());
            }
        });
    }
}
