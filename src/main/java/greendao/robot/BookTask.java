/*
 * Plain value holder for one row of the BOOK_TASK table, read and written by BookTaskDao. The
 * five-argument constructor takes fields in column order, which BookTaskDao.readEntity depends on.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * Chapters of a book in a task, and whether new chapters still need a tip.
 */
public class BookTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String bookId;
    private String missionId;
    private String chapters;
    /**
     * Three states: null is stored as SQL NULL, true as 1 and false as 0 in the TIPS column.
     */
    private Boolean tips;

    public BookTask() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public BookTask(String id) {
        this.id = id;
    }

    public BookTask(String id, String bookId, String missionId, String chapters, Boolean tips) {
        this.id = id;
        this.bookId = bookId;
        this.missionId = missionId;
        this.chapters = chapters;
        this.tips = tips;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }

    public Boolean getTips() {
        return tips;
    }

    public void setTips(Boolean tips) {
        this.tips = tips;
    }

}
