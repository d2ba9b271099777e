/*
 * Pairs one book's detail with one chapter entry for a chapter-choosing view. BookDetail carries
 * the book URL, title, author, publisher and publish time as strings. Chapters carries a chapter
 * number and title plus four independent flags. The outer class only holds one instance of each;
 * it is not Serializable and does not check either for null.
 */
package com.ixletia.bean;

public class ChooseChaptersBean {

    private BookDetail bookDetail;

    /**
     * Every field is a string, the publish time included, so no format is enforced here.
     */
    public static class BookDetail {
        private String bookUrl;

        private String titleName;
        private String author;
        private String publisher;
        private String publishTime;

        public String getBookUrl() {
            return bookUrl;
        }

        public void setBookUrl(String bookUrl) {
            this.bookUrl = bookUrl;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }
    }

    /**
     * Describes a single chapter. Nothing here ties the four flags together; for example,
     * chooseState can be true while canChoose is false.
     */
    public static class Chapters {
        private String chapterNumber;
        private String titleName;
        private boolean chooseState;
        /**
         * The setters for isSuperChapter and isShowChooesIcon drop the "is" prefix
         * (setSuperChapter, setShowChooesIcon), so reflection-based tools see the properties as
         * superChapter and showChooesIcon.
         */
        private boolean isSuperChapter;
        private boolean isShowChooesIcon;
        private boolean canChoose;

        public boolean isSuperChapter() {
            return isSuperChapter;
        }

        public boolean isShowChooesIcon() {
            return isShowChooesIcon;
        }

        public void setShowChooesIcon(boolean showChooesIcon) {
            isShowChooesIcon = showChooesIcon;
        }

        public void setSuperChapter(boolean superChapter) {
            isSuperChapter = superChapter;
        }

        public boolean isCanChoose() {
            return canChoose;
        }

        public void setCanChoose(boolean canChoose) {
            this.canChoose = canChoose;
        }

        public String getChapterNumber() {
            return chapterNumber;
        }

        public void setChapterNumber(String chapterNumber) {
            this.chapterNumber = chapterNumber;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public boolean isChooseState() {
            return chooseState;
        }

        public void setChooseState(boolean chooseState) {
            this.chooseState = chooseState;
        }
    }


    /**
     * Holds a single Chapters object, not a list, and is declared after the nested classes.
     */
    private Chapters chapters;


    public BookDetail getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
    }

    public Chapters getChapters() {
        return chapters;
    }

    public void setChapters(Chapters chapters) {
        this.chapters = chapters;
    }
}
