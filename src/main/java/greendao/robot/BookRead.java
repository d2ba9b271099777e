package greendao.robot;

import java.io.Serializable;

/**
 * Reading record of a book, kept as the record string under the book id.
 */
public class BookRead implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String record;

    public BookRead() {
    }

    public BookRead(String id) {
        this.id = id;
    }

    public BookRead(String id, String record) {
        this.id = id;
        this.record = record;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

}
