/*
 * Holds one row of an online talk list, where pageType (one of the int constants) picks the row
 * kind and the remaining fields carry the asked text and the common and answer question lists.
 */
package com.ixletia.bean;

import java.util.List;

public class OnLineTalkBean {

    /**
     * Fixed by the constructor; with no setter, a row's kind cannot change after it is built.
     */
    private int pageType;
    public static final int HEADER = 111;
    public static final int USER_TALK = 222;
    public static final int ANSWER_TALK = 333;  //答案列表
    public static final int NO_ANSWER_TALK = 444;  //群里暂无回复对话
    public static final int UN_SOLVE_TALK = 555;  //暂无解决对话
    public static final int ANSWER_TALK_YES = 666;  //已解决黄色对话
    public static final int ANSWER_TALK_NO = 777;  //未解决绿色

    /**
     * Stays 0 until setAnswerListSolveType is called, and the setter stores any int without
     * checking it against 0 to 2.
     */
    private int answerListSolveType = 0;  // 0:未查询 1：未解决 2：已解决

    private String userAskContent;
    /**
     * commonList and answerList share the DataBean element type from OnlineTalkCommonQuestionBean,
     * and both are null until set.
     */
    private List<OnlineTalkCommonQuestionBean.DataBean> commonList;
    private List<OnlineTalkCommonQuestionBean.DataBean> answerList;

    public OnLineTalkBean(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public int getAnswerListSolveType() {
        return answerListSolveType;
    }

    public void setAnswerListSolveType(int answerListSolveType) {
        this.answerListSolveType = answerListSolveType;
    }

    public String getUserAskContent() {
        return userAskContent;
    }

    public void setUserAskContent(String userAskContent) {
        this.userAskContent = userAskContent;
    }

    public List<OnlineTalkCommonQuestionBean.DataBean> getCommonList() {
        return commonList;
    }

    public void setCommonList(List<OnlineTalkCommonQuestionBean.DataBean> commonList) {
        this.commonList = commonList;
    }

    public List<OnlineTalkCommonQuestionBean.DataBean> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<OnlineTalkCommonQuestionBean.DataBean> answerList) {
        this.answerList = answerList;
    }
}
