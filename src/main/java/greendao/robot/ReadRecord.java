/*
 * Holds one read record as a bean with a caller-chosen text id and nine nullable fields, all of
 * which ReadRecordDao writes to and reads from the READ_RECORD table.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A book (type 0) or material (type 1) the user read, with the time of the last read.
 */
public class ReadRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key supplied by the caller and never generated; the ID column is NOT NULL, so it has to be
     * set before the record is stored.
     */
    private String id;
    /**
     * Nullable Integer; neither this class nor its DAO rejects values other than 0 and 1.
     */
    private Integer type;
    private String name;
    private String author;
    private String publisher;
    /**
     * Kept as text, unlike updatetime, so its format is whatever the caller stores.
     */
    private String publishtime;
    private String file;
    private String image;
    /**
     * Stored as INTEGER and read back with getLong, so the full long range round-trips.
     */
    private Long updatetime;
    private String runningTitle;

    public ReadRecord() {
    }

    /**
     * Sets only the key, leaving every other field null, which the DAO then stores as NULL.
     */
    public ReadRecord(String id) {
        this.id = id;
    }

    public ReadRecord(String id, Integer type, String name, String author, String publisher, String publishtime, String file, String image, Long updatetime, String runningTitle) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.author = author;
        this.publisher = publisher;
        this.publishtime = publishtime;
        this.file = file;
        this.image = image;
        this.updatetime = updatetime;
        this.runningTitle = runningTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public String getRunningTitle() {
        return runningTitle;
    }

    public void setRunningTitle(String runningTitle) {
        this.runningTitle = runningTitle;
    }

}
