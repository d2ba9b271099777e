/*
 * Serializable holder for one reading-log row, with a nullable Long key and five nullable fields.
 * ReadRecordLogDao builds it from cursor rows and binds its getters into statements, both in
 * constructor-argument order.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * One reading session of a user: what was read, from start to end.
 */
public class ReadRecordLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is inserted. ReadRecordLogDao then writes the SQLite row id back here, so
     * a null id marks an entity that has not been stored yet.
     */
    private Long id;
    private String user;
    private Integer type;
    private String file;
    private Long start;
    private Long end;

    public ReadRecordLog() {
    }

    /**
     * The argument order matches the cursor offsets 0 to 5 used by ReadRecordLogDao.readEntity.
     */
    public ReadRecordLog(Long id, String user, Integer type, String file, Long start, Long end) {
        this.id = id;
        this.user = user;
        this.type = type;
        this.file = file;
        this.start = start;
        this.end = end;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

}
