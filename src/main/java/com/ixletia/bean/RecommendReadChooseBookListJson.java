/*
 * A response built on BaseResponse listing book categories. Each category is a DataBean with an
 * id, a name and its BooksBean list, and each book also carries its own category text. No field
 * has a setter.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

/**
 * The book categories to pick a recommend-read book from, each with its books.
 */
public class RecommendReadChooseBookListJson extends BaseResponse implements Serializable {
    /**
     * Null until filled, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One category; books may be null or empty.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String name;
        /**
         * Nested in the category object, so the same book can appear under several categories as
         * separate objects.
         */
        private List<BooksBean> books;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        /**
         * One book that can be chosen. Its category text is held apart from the enclosing
         * DataBean's id and name, and nothing here ties the two together.
         */
        public static class BooksBean implements Serializable {
            private String id;
            private String name;
            private String author;
            private String publisher;
            /**
             * Text; nothing here parses it into a date.
             */
            private String publishTime;
            private String coverImage;
            private String category;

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

            public String getCategory() {
                return category;
            }
        }
    }
}
