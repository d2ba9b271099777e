/*
 * Lists topic articles, each with an optional attached book, plus end rows, chosen by each item's
 * isItem value: 111 selects an article row and 222 an end row. An article row shows a title, a
 * plain-text summary stripped from the article's HTML and a publish time. When the item carries a
 * book file, the row also shows the book with a button whose text follows the download state.
 * Tapping the button opens a book whose file matches its MD5, pauses an active download, or starts
 * a FileDownloader task whose listener updates the button and saves the finished book to the
 * shelf.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.TopicArticleBean;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.a.analytics.Analytics;
import analytics.StatisticsHelper;
import ui.widget.FrescoImageLoader;
import utils.AppDirectories;
import utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.codeboy.android.aligntextview.AlignTextView;

public class TopicArticleAdapter extends RecyclerView.Adapter {
    private List<TopicArticleBean.DataBean> articles;

    private OnArticleClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Stores the list without notifying. A null list gives a count of zero.
     */
    public void setData(List<TopicArticleBean.DataBean> articles){
        this.articles = articles;
    }


    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Any value other than 111 and 222 also produces an article row.
        switch (viewType){
            case 111:
                return new ArticleViewHolder(parent);
            case 222:
                return new EndViewHolder(parent);
            default:
                return new ArticleViewHolder(parent);

        }
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        if(holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder)holder).bind(articles.get(position), position);
        }else if(holder instanceof EndViewHolder) {
            ((EndViewHolder) holder).bind();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // isItem is used directly as the view type, so it must be one of the values newViewHolder
        // handles, or the default applies.
        return articles.get(position).isItem;
    }


    @Override
    public int getItemCount() {
        if(articles == null) return 0;
        return articles.size();
    }

    public void setOnArticleClickListener(OnArticleClickListener listener){
        this.listener = listener;
    }

    public class ArticleViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView startReadView = (TextView) itemView.findViewById(R.id.start_read);
        LinearLayout articleLayout = (LinearLayout) itemView.findViewById(R.id.article_ll);
        LinearLayout bookLayout = (LinearLayout) itemView.findViewById(R.id.book_ll);
        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        AlignTextView contentView = (AlignTextView) itemView.findViewById(R.id.item_content);
        TextView timeView = (TextView) itemView.findViewById(R.id.item_time);
        SimpleDraweeView bookIconView = (SimpleDraweeView) itemView.findViewById(R.id.item_book_iv);
        TextView bookTitleView = (TextView) itemView.findViewById(R.id.book_title);

        /**
         * Created lazily by getBookShelfHelper and then reused by this holder.
         */
        BookShelfOpenHelper openHelper;

        /**
         * book and taskId describe the book this holder currently shows. They are reset when an
         * item has no book, and completed compares taskId with the finished task to tell whether
         * the task still belongs to this row.
         */
        private BookObj book;
        private int taskId;

        public ArticleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_left_list, parent, false));
            // Both texts start cleared, so a fresh row shows nothing until bind fills it.
            titleView.setText("");
            contentView.setText("");
        }


        public void bind(final TopicArticleBean.DataBean bean, final int position) {
            // Cleared first so that a recycled row never keeps the previous item's title or
            // summary.
            titleView.setText("");
            contentView.setText("");

            // Items without an article stop here, with the text cleared and the book and clicks reset.
            if (bean.getArticle() == null) {
                bookLayout.setVisibility(View.GONE);
                book = null;
                taskId = 0;
                articleLayout.setOnClickListener(null);
                return;
            }
            // A book is shown only when it exists and its file value is non-empty.
            if (bean.getBooks() != null && !TextUtils.isEmpty(bean.getBooks().getFile())) {
                book = new BookObj(bean.getBooks());
                taskId = book.taskID;
                bookLayout.setVisibility(View.VISIBLE);
                bookTitleView.setText(bean.getBooks().getName());
                FrescoImageLoader.loadImage(bean.getBooks().getCoverImage(), bookIconView);
                // The button reads as read when the book's file on disk passes isBookReady, and as
                // download otherwise.
                if (isBookReady(taskId)) {
                    startReadView.setText(getString(R.string.main_mission_book_status_read));
                } else {
                    startReadView.setText(getString(R.string.main_mission_book_status_download));
                }
            } else {
                bookLayout.setVisibility(View.GONE);
                book = null;
                taskId = 0;
            }
            if (bean.getArticle() != null) {
                // The running title is preferred, and the name is used when the running title is
                // empty.
                String title = TextUtils.isEmpty(bean.getArticle().getRunningTitle()) ? bean.getArticle().getName() : bean.getArticle().getRunningTitle();
                titleView.setText(title);
                if (!TextUtils.isEmpty(bean.getArticle().getContent())) {
                    contentView.setVisibility(View.VISIBLE);
                    String html = bean.getArticle().getContent();

                    Pattern p_script;
                    Matcher m_script;
                    Pattern p_style;
                    Matcher m_style;
                    Pattern p_html;
                    Matcher m_html;
                    // Script and style blocks are removed with their contents first, then every
                    // remaining tag. For example, "<p>A<script>x</script></p>" becomes "A".
                    // Stripping plain tags first would leave the script text in the summary.
                    String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式
                    String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式
                    String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
                    p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
                    m_script = p_script.matcher(html);
                    html = m_script.replaceAll(""); // 过滤script标签
                    p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
                    m_style = p_style.matcher(html);
                    html = m_style.replaceAll(""); // 过滤style标签
                    p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
                    m_html = p_html.matcher(html);
                    html = m_html.replaceAll(""); // 过滤html标签
                    // &amp; is replaced before &lt; and &gt;, so "&amp;lt;" ends up as "<".
                    // Newlines become spaces so the summary stays one line of flow.
                    html = html.replace("&mdash;", "-")
                            .replace("&ldquo;", "\"")
                            .replace("&rdquo;", "\"")
                            .replace("&nbsp;", " ")//半角空格
                            .replace("&rsquo;", "'")
                            .replace("&lsquo;", "'")
                            .replace("&middot;", ".")
                            .replace("&quot;", "\"")
                            .replace("&amp;", "&")
                            .replace("<strong>", "")
                            .replace("</strong>", "")
                            .replace("\n", " ")
                            .replace("&lt;", "<")
                            .replace("&gt;", ">")
                    ;
                    contentView.setText(html);
                } else {
                    contentView.setText("");
                }

                // The time view is hidden when the publish time is empty, but its text is still
                // set.
                timeView.setVisibility(!TextUtils.isEmpty(bean.getArticle().getPublishTime()) ? View.VISIBLE : View.GONE);
                timeView.setText(bean.getArticle().getPublishTime());
            }

            // Button taps go to this holder's onClick, which works from the book and taskId set
            // above.
            startReadView.setOnClickListener(this);
            // A new handler captures this bind's position for the article click.
            articleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleClick(position);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (book != null) {
                // FileDownloader reports the status for the stored taskId and the book's file
                // path, and the later checks branch on that value.
                final byte i = FileDownloader.getImpl().getStatus(taskId, AppDirectories.getInstance().getBookFilePath(book));
                // Here isBookReady receives the download status. A completed download whose file
                // MD5 differs from the book's is deleted, and the tap then falls through to
                // starting a new download.
                if (isBookReady(i)) {
                    // Records a statistics event for the book before handing it to the listener.
                    StatisticsHelper.getInstance().trackChannelShared(book.getId(), 100006);
                    if (listener != null) {
                        listener.onBookClick(book);
                    }
                    // The tapped button switches to the read label.
                    if (v instanceof TextView) {
                        setReadStatus((TextView) v);
                    }
                } else if (isInProgressStatus(i)) {
                    // While the task is pending, connected or in progress, a tap pauses it, and
                    // the paused callback then updates the button.
                    FileDownloader.getImpl().pause(taskId);
                } else {
                    // Any other status starts a new task on the book's file path. The value from
                    // task.getId() is stored in both book.taskID and taskId so later checks see it.
                    BaseDownloadTask task = FileDownloader.getImpl().create(book.getFile())
                            .setPath(AppDirectories.getInstance().getBookFilePath(book))
                            .setCallbackProgressTimes(100)
                            .setForceReDownload(false)
                            .setTag(book)
                            .setListener(downloadListener);
                    book.taskID = task.getId();
                    taskId = task.getId();
                    task.start();
                    // Reports a book_download event with the book's name and id, an empty special
                    // name and the current user's uid.
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("book_name", book.getName());
                    maps.put("book_iid", book.getId());
                    maps.put("special_name", "");
                    maps.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(), "book_download", maps);
                }
            }
        }

        private FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Skipped when the total size is not above zero, which avoids dividing by zero.
                // For example, 512 of 2048 bytes shows 25 together with the percent sign.
                if (totalBytes > 0) {
                    startReadView.setText(formatString(R.string.main_mission_book_status_downloading_format, (int) (soFarBytes / (float) totalBytes * 100) + "", "%"));
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Marks the book readable if this holder still shows it, and adds the downloaded book to the shelf.
                if (task.getId() == taskId) {
                    startReadView.setText(R.string.main_book_detail_status_read);
                }
                // The toast and the shelf insert happen even when this row now shows another book.
                showToast(getString(R.string.main_tips_download_book_complete));
                if (task.getTag() instanceof BookObj) {
                    getBookShelfHelper().insertOrReplace((BookObj) task.getTag());
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The button and a toast both show the pause message.
                startReadView.setText(getString(R.string.main_tips_download_book_pause));
                showToast(getString(R.string.main_tips_download_book_pause));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable throwable) {
                // An error shows the download-error label on the button and an error toast.
                startReadView.setText(R.string.main_book_detail_status_download_err);
                showToast(getString(R.string.main_tips_download_book_err));
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // warn is handled the same way as error.
                startReadView.setText(R.string.main_book_detail_status_download_err);
                showToast(getString(R.string.main_tips_download_book_err));
            }
        };

        private void showToast(String text) {
            if (itemView != null) {
                // Uses the item view's context, so a toast still appears when it is called from
                // download callbacks.
                CommonUtil.showToast(itemView.getContext(), text, 1000);
            }
        }

        private BookShelfOpenHelper getBookShelfHelper() {
            // Opened on first use only.
            if (openHelper == null) {
                openHelper = new BookShelfOpenHelper();
            }
            return openHelper;
        }

        public void setReadStatus(TextView textView) {
            textView.setText(R.string.main_mission_book_status_read);
        }

        /**
         * Ready means the file exists, is a regular file and its MD5 equals the book's non-empty
         * MD5. A missing file gets its parent directories created. A mismatching file is deleted
         * only when status is completed.
         */
        public boolean isBookReady(int taskId) {
            boolean isReady = false;
            if (book == null) {
                return false;
            }
            File file = new File(AppDirectories.getInstance().getBookFilePath(book));
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                if (file.isFile()) {
                    String md5 = EncryptFactory
                            .create(EncryptFactory.EncryptStyle.MD5)
                            .encrypt(file);
                    if (TextUtils.isEmpty(book.getMd5()) || !md5.equals(book.getMd5())) {
                        //当md5值有异常，及异常文件进行删除
                        if (isDeleteStatus(taskId)) {
                            file.delete();
                        }
                    } else {
                        isReady = true;
                    }
                }
            }
            return isReady;
        }

        /**
         * Only pending, connected and progress count as in progress.
         */
        public boolean isInProgressStatus(int status) {
            switch (status) {
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Only the completed status allows isBookReady to delete a mismatching file, so a file in
         * any other state is left on disk.
         */
        public boolean isDeleteStatus(int status) {
            switch (status) {
                case FileDownloadStatus.completed:
                    return true;
                default:
                    return false;
            }
        }
    }

    public class EndViewHolder extends BaseViewHolder {
        public EndViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_left_list_end, parent, false));
        }

        /**
         * The end row has nothing to bind.
         */
        public void bind() {

        }
    }

    /**
     * onArticleClick receives the position captured at bind time. onBookClick receives a book
     * whose file has just passed the MD5 check.
     */
    public interface OnArticleClickListener {
        void onArticleClick(int position);
        void onBookClick(BookObj book);
    }
}
