/*
 * A response built on BaseResponse holding a list of DataBean rows. Each row has a publish time,
 * an ArticleBean and a BooksBean, and either of the two may be null. isItem is public with no
 * accessor, so code reads and writes it directly. defImg is the only field with a setter, so a
 * caller can assign a default image after loading.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class TopicArticleBean extends BaseResponse implements Serializable {
    /**
     * Null until filled, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * An article of a topic, with the book it may carry. isItem is the row's view type.
     */
    public static class DataBean implements Serializable {
        /**
         * An int that starts at 0 unless something assigns it.
         */
        public int isItem;
        /**
         * The row's publish time, held apart from article.publishTime; nothing here makes them
         * agree.
         */
        private String publishTime;
        private ArticleBean article;
        /**
         * May be null for rows that carry no book.
         */
        private BooksBean books;

        public String getPublishTime() {
            return publishTime;
        }

        public ArticleBean getArticle() {
            return article;
        }

        public BooksBean getBooks() {
            return books;
        }

        public static class ArticleBean implements Serializable {
            private String id;
            private String name;
            private String runningTitle;
            private String author;
            private String publisher;
            private String publishTime;
            private String coverImage;
            /**
             * Starts at 0 until setDefImg is called.
             */
            private int defImg;
            /**
             * content, file and staticUrl are separate text fields; nothing here makes one from
             * another.
             */
            private String content;
            private String file;
            private String staticUrl;
            /**
             * Starts at 0 when absent.
             */
            private int lastDaysCount;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRunningTitle() {
                return runningTitle;
            }

            public String getAuthor() {
                return author;
            }

            public String getPublisher() {
                return publisher;
            }

            public String getPublishTime() {
                return publishTime;
            }

            public String getCoverImage() {
                return coverImage;
            }

            public int getDefImg() {
                return defImg;
            }

            public void setDefImg(int defImg) {
                this.defImg = defImg;
            }

            public String getContent() {
                return content;
            }

            public String getFile() {
                return file;
            }

            public String getStaticUrl() {
                return staticUrl;
            }

            public int getLastDaysCount() {
                return lastDaysCount;
            }
        }

        public static class BooksBean implements Serializable {
            private String id;
            private String name;
            private String author;
            private String publisher;
            private String publishTime;
            private String coverImage;
            private String file;
            /**
             * An int that starts at 0; no unit is set here.
             */
            private int size;
            /**
             * A digest kept as text; nothing here computes or checks it.
             */
            private String md5;
            /**
             * Held apart from the article's lastDaysCount in the same row.
             */
            private int lastDaysCount;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAuthor() {
                return author;
            }

            public String getPublisher() {
                return publisher;
            }

            public String getPublishTime() {
                return publishTime;
            }

            public String getCoverImage() {
                return coverImage;
            }

            public String getFile() {
                return file;
            }

            public int getSize() {
                return size;
            }

            public String getMd5() {
                return md5;
            }

            public int getLastDaysCount() {
                return lastDaysCount;
            }
        }
    }
}
