/*
 * Serializable holder for one answered contest question, keyed by a String id that the caller
 * supplies. ContestAnswerDao reads and writes its five fields, and the class has no logic beyond
 * getters and setters.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * Answer ids chosen for one question of a contest and the time used on it.
 */
public class ContestAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String contestId;
    private String questionId;
    private String answerIds;
    private Long timeUsed;

    public ContestAnswer() {
    }

    /**
     * Key-only constructor; the other fields stay null and map to NULL columns if the object is
     * stored as it is.
     */
    public ContestAnswer(String id) {
        this.id = id;
    }

    /**
     * The argument order matches the CONTEST_ANSWER columns, and ContestAnswerDao.readEntity
     * relies on this when it passes cursor values by position.
     */
    public ContestAnswer(String id, String contestId, String questionId, String answerIds, Long timeUsed) {
        this.id = id;
        this.contestId = contestId;
        this.questionId = questionId;
        this.answerIds = answerIds;
        this.timeUsed = timeUsed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContestId() {
        return contestId;
    }

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerIds() {
        return answerIds;
    }

    public void setAnswerIds(String answerIds) {
        this.answerIds = answerIds;
    }

    public Long getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(Long timeUsed) {
        this.timeUsed = timeUsed;
    }

}
