/*
 * Holds one question as a bean that PaperQuestionDao stores through its five persisted fields,
 * plus two in-memory fields: the answers list, filled by code outside this class, and a correct
 * flag. isAnswered derives the answered state from the choose flags of those answers.
 */
package greendao.robot;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a paper; index is its local row id, id the server's.
 */
public class PaperQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until PaperQuestionDao writes back the SQLite row id after insert.
     */
    private Long index;
    private String id;
    private String paperId;
    private String title;
    private Integer type;

    /** Not stored; the DAO leaves it out. */
    private List<PaperAnswer> answers;
    /**
     * Not stored either; only set and read through setCorrect and isCorrect, false by default.
     */
    private boolean correct;

    public PaperQuestion() {
    }

    public PaperQuestion(Long index, String id, String paperId, String title, Integer type) {
        this.index = index;
        this.id = id;
        this.paperId = paperId;
        this.title = title;
        this.type = type;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<PaperAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PaperAnswer> answers) {
        this.answers = answers;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    /** Answered once one of its answers is chosen. */
    public boolean isAnswered() {
        // A null list, an empty list or null entries count as not answered; e.g. three answers
        // with only the second chosen returns true when the loop reaches the second.
        if (answers != null) {
            for (PaperAnswer answer : answers) {
                if (answer != null && answer.isChoose()) {
                    return true;
                }
            }
        }
        return false;
    }

}
