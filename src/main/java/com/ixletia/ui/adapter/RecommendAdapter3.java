/*
 * Shows recommendation entries whose payload is a JSON string and chooses each row's type from the
 * item's type text: "uniqueCategory" gives 10, "book" gives 11 and "article" gives 12. Anything
 * else, including a null list, item or type, gives -1 and an EmptyViewHolder. onBindViewHolder
 * parses the item's content with the shared Gson instance into the class that row expects. It
 * passes the result, or null when parsing fails, to the holder together with a flag that is true
 * only for the last row. All three holders share the one KeyValueListener.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.RecommendItem;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.viewholder.ArticleViewHolder4;
import com.ixletia.ui.viewholder.BookViewHolder3;
import com.ixletia.ui.viewholder.ColumnViewHolder;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 为我推荐对应样式
 *
 */

public class RecommendAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    ArrayList<RecommendItem> items;
    KeyValueListener listener;

    public RecommendAdapter3() {
    }

    public void setClickListener(KeyValueListener listener){
        this.listener = listener;
    }

    public void setItems(ArrayList<RecommendItem> value){
        this.items = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case 10:
                return new ColumnViewHolder(parent,listener);
            case 11:
                return new BookViewHolder3(parent, listener);
            case 12:
                return new ArticleViewHolder4(parent,listener);
        }
        return new EmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ColumnViewHolder){
            ArrayList<RecommendTopic> topic;
            try{
                // The content is expected to be a JSON array of topics; a JsonSyntaxException is
                // caught and treated as no topics, so the row still binds.
                topic = VolleyManager.sGson.fromJson(items.get(position).getContent(),
                        new TypeToken<ArrayList<RecommendTopic>>(){}.getType());
            }catch (JsonSyntaxException e){
                topic = null;
                e.printStackTrace();
            }
            // Empty and unparseable content both bind null, so the holder must cope with a missing
            // topic; the flag is true only at the final position, e.g. position 4 when there are 5
            // items.
            if (topic == null || topic.size() == 0){
                ((ColumnViewHolder)holder).bind(null, position == getItemCount() - 1);
            }else{
                // Each parsed topic is normalised before binding. An empty companyId gets a
                // default value, categoryType "basic" sets type to "category", "basic_link" copies
                // into type, and any other categoryType leaves type as parsed. Only the first
                // topic is shown, and these edits touch freshly parsed objects, so they are redone
                // on every bind.
                for (RecommendTopic recommendTopic : topic) {
                    if (recommendTopic != null) {
                        if (TextUtils.isEmpty(recommendTopic.companyId)) {
                            recommendTopic.companyId = "rmcbs";
                        }
                        if ("basic".equals(recommendTopic.categoryType)) {
                            recommendTopic.type = "category";
                        } else if ("basic_link".equals(recommendTopic.categoryType)) {
                            recommendTopic.type = "basic_link";
                        }
                    }
                }
                ((ColumnViewHolder)holder).bind(topic.get(0), position == getItemCount() - 1);
            }
        }else if(holder instanceof BookViewHolder3){
            BookObj book;
            try{
                // As with the other two row types, a parse failure is swallowed and the holder
                // receives null instead of a book.
                book = VolleyManager.sGson.fromJson(items.get(position).getContent(), BookObj.class);
            }catch (JsonSyntaxException e){
                book = null;
                e.printStackTrace();
            }
            ((BookViewHolder3)holder).bind(book, position == getItemCount() - 1);
        }else if(holder instanceof ArticleViewHolder4){
            ArticleObj article;
            try{
                article = VolleyManager.sGson.fromJson(items.get(position).getContent(), ArticleObj.class);
            }catch (JsonSyntaxException e){
                article = null;
                e.printStackTrace();
            }
            ((ArticleViewHolder4)holder).bind(article, position == getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(items != null && items.get(position) != null &&
                !TextUtils.isEmpty(items.get(position).getType())){
            switch (items.get(position).getType()){
                case "book":
                    return 11;
                case "article":
                    return 12;
                case "uniqueCategory":
                    return 10;
            }
        }
        // -1 matches no case in onCreateViewHolder, so such rows get an EmptyViewHolder and
        // onBindViewHolder leaves them alone.
        return -1;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
