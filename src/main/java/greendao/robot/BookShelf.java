/*
 * Holds one row of the BOOK_SHELF table as filled by BookShelfDao, plus a selection flag kept only
 * in memory. The eleven stored fields follow the table's column order. The full constructor's
 * parameters follow the same order, which BookShelfDao.readEntity relies on. With the no-argument
 * constructor the primitive fields start at 0 and select at false.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A book on the user's shelf: its details, local file path and reading progress.
 */
public class BookShelf implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String image;
    private String path;
    /**
     * Primitive, so never null. It maps to a NOT NULL column and is always written, as 0 when
     * never set.
     */
    private int progress;
    private long time;
    private String publisher;
    private String author;
    /**
     * Publish time is held as text, not a number, and stored in a TEXT column.
     */
    private String publishtime;
    /**
     * Unlike time, a Long that may be null, stored as SQL NULL in the nullable UPDATETIME column.
     */
    private Long updatetime;
    /**
     * Primitive like progress and time, so it maps to a NOT NULL column and reads back as 0 when
     * never set.
     */
    private int lastDaysCount;

    /** Not stored; the DAO leaves it out. */
    private boolean select;

    public BookShelf() {
    }

    /**
     * Parameter order must match the argument order in BookShelfDao.readEntity, which passes
     * columns 0 to 10 by position. Swapping two String parameters would still compile but would
     * mix up fields.
     */
    public BookShelf(String id, String name, String image, String path, int progress, long time, String publisher, String author, String publishtime, Long updatetime, int lastDaysCount) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.path = path;
        this.progress = progress;
        this.time = time;
        this.publisher = publisher;
        this.author = author;
        this.publishtime = publishtime;
        this.updatetime = updatetime;
        this.lastDaysCount = lastDaysCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public int getLastDaysCount() {
        return lastDaysCount;
    }

    public void setLastDaysCount(int lastDaysCount) {
        this.lastDaysCount = lastDaysCount;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
