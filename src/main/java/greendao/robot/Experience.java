/*
 * Serializable holder of four fields that ExperienceDao.readEntity fills by position and that its
 * bindValues reads through the getters.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A study experience (title, content, creation time).
 */
public class Experience implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private Long createTime;

    public Experience() {
    }

    /**
     * The argument order matches the EXPERIENCE columns; title and content are both Strings, so
     * swapping them here would compile and store each in the other's column.
     */
    public Experience(String id, String title, String content, Long createTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

}
