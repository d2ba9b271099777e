/*
 * Carries one answer option between PaperAnswerDao, which fills and reads its five stored fields,
 * and in-memory code that marks picks with setChoose; PaperQuestion.isAnswered reads those marks.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * An answer option of a stored question, tied to it by questionIndex.
 */
public class PaperAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local primary key; null until PaperAnswerDao writes the SQLite row id back after insert.
     */
    private Long index;
    private String id;
    private String answer;
    /**
     * Nullable: the DAO stores true as 1 and false as 0, and null stays NULL.
     */
    private Boolean isRight;
    /**
     * No foreign key in the table checks this value, so an answer can point at a question that
     * does not exist.
     */
    private Long questionIndex;

    /** Not stored; the DAO leaves it out. */
    private boolean choose;

    public PaperAnswer() {
    }

    public PaperAnswer(Long index, String id, String answer, Boolean isRight, Long questionIndex) {
        this.index = index;
        this.id = id;
        this.answer = answer;
        this.isRight = isRight;
        this.questionIndex = questionIndex;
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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Boolean getIsRight() {
        return isRight;
    }

    public void setIsRight(Boolean isRight) {
        this.isRight = isRight;
    }

    public Long getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(Long questionIndex) {
        this.questionIndex = questionIndex;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

}
