/*
 * Serializable holder for one red-dot row, keyed by a String id that must be set before RedDotDao
 * inserts it. The read flag is a primitive, so it starts as false and can never be null.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * Red-dot state of an item (a task, exam, practice, contest, news or notice) at its update time.
 */
public class RedDot implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    /**
     * Kept as text, so sorting or comparing by this field compares strings rather than times.
     */
    private String updateTime;
    private boolean read;

    public RedDot() {
    }

    public RedDot(String id, String type, String updateTime, boolean read) {
        this.id = id;
        this.type = type;
        this.updateTime = updateTime;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
