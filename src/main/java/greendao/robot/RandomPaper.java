/*
 * Holds one random paper as a bean that RandomPaperDao stores column for column; its questions
 * appear only as one text of PaperQuestion indexes, and nothing in this class or its DAO splits or
 * checks that text.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A random paper: the local indexes of its stored questions, comma separated.
 */
public class RandomPaper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Here the key is id, not index as in the question and answer beans; null until the DAO writes
     * back the row id.
     */
    private Long id;
    private String title;
    /**
     * Kept apart from questionIndexes; nothing here checks that it matches the number of listed
     * indexes.
     */
    private Integer count;
    private Long createTime;
    /**
     * Stored and read back as a single TEXT value, unchanged.
     */
    private String questionIndexes;

    public RandomPaper() {
    }

    public RandomPaper(Long id, String title, Integer count, Long createTime, String questionIndexes) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.createTime = createTime;
        this.questionIndexes = questionIndexes;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getQuestionIndexes() {
        return questionIndexes;
    }

    public void setQuestionIndexes(String questionIndexes) {
        this.questionIndexes = questionIndexes;
    }

}
