/*
 * Stores one answer row per contest question and rebuilds contest-wide views from those rows.
 * insertOrReplaceWith turns the chosen PaperAnswer ids into a JSON array string and saves it under
 * a key made of contest id plus question id. queryByContestId is the shared lookup that
 * getQuestionIdsBy, getUsedTime, getAnswers and deleteByInTx build on. They list answered question
 * ids, sum the time spent, emit a question/answers JSON array, or clear the contest.
 */
package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.db.BaseDao;

import greendao.robot.ContestAnswer;
import greendao.robot.ContestAnswerDao;
import greendao.robot.DaoSession;
import greendao.robot.PaperAnswer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestAnswerOpenHelper extends BaseDao<ContestAnswer, String, ContestAnswerDao> {

    @Override
    protected ContestAnswerDao assignDao(DaoSession daoSession) {
        return daoSession.getContestAnswerDao();
    }

    public List<ContestAnswer> queryByContestId(String contestId) {
        return mDao.queryBuilder().where(ContestAnswerDao.Properties.ContestId.eq(contestId)).build().list();
    }

    /**
     * Skips rows with no question id; returns an empty list when the contest has no rows.
     */
    public ArrayList<String> getQuestionIdsBy(String contestId) {
        List<ContestAnswer> contestAnswers = queryByContestId(contestId);
        if (contestAnswers == null) {
            return null;
        }
        ArrayList<String> questionIds = new ArrayList<>();
        for (ContestAnswer contestAnswer : contestAnswers) {
            if (contestAnswer == null || TextUtils.isEmpty(contestAnswer.getQuestionId())) {
                continue;
            }
            questionIds.add(contestAnswer.getQuestionId());
        }
        return questionIds;
    }

    /**
     * Adds up timeUsed across rows and ignores nulls; rows with 30, null and 45 give 75, in
     * whatever unit callers passed to insertOrReplaceWith.
     */
    public long getUsedTime(String contestId) {
        List<ContestAnswer> contestAnswerList = queryByContestId(contestId);
        if (contestAnswerList == null) {
            return 0;
        }
        long usedTime = 0;
        for (ContestAnswer contestAnswer : contestAnswerList) {
            if (contestAnswer == null || contestAnswer.getTimeUsed() == null) {
                continue;
            }
            usedTime = usedTime + contestAnswer.getTimeUsed();
        }
        return usedTime;
    }

    /**
     * paperAnswers must not be null, since the loop iterates it directly; only entries with
     * isChoose true contribute their id, so choosing ids 3 and 7 stores the string [3,7].
     */
    public long insertOrReplaceWith(String contestId, String questionId, long usedTime, List<PaperAnswer> paperAnswers) {
        JSONArray answerArray = new JSONArray();
        for (PaperAnswer paperAnswer : paperAnswers) {
            if (paperAnswer == null || !paperAnswer.isChoose()) {
                continue;
            }
            answerArray.put(paperAnswer.getId());
        }
        // The key is a plain concatenation, so saving the same contest and question again replaces
        // the earlier answer instead of adding a row.
        ContestAnswer contestAnswer = new ContestAnswer(contestId + questionId);
        contestAnswer.setContestId(contestId);
        contestAnswer.setQuestionId(questionId);
        contestAnswer.setAnswerIds(answerArray.toString());
        contestAnswer.setTimeUsed(usedTime);
        return mDao.insertOrReplace(contestAnswer);
    }

    /**
     * Each row becomes an object such as {"question":"q1","answers":[3,7]}; an empty array is
     * returned when the contest has no rows.
     */
    public JSONArray getAnswers(String contestId) {
        JSONArray questionAnswerJsonArray = new JSONArray();
        List<ContestAnswer> contestAnswerList = queryByContestId(contestId);
        if (contestAnswerList == null) {
            return questionAnswerJsonArray;
        }
        for (ContestAnswer contestAnswer : contestAnswerList) {
            if (contestAnswer == null || contestAnswer.getQuestionId() == null ||
                    contestAnswer.getAnswerIds() == null) {
                continue;
            }
            try {
                // A stored answer string that cannot be parsed is printed and that question is
                // left out, while the other questions are still returned.
                JSONArray answerList = new JSONArray(contestAnswer.getAnswerIds());
                JSONObject questionAnswerJson = new JSONObject();
                questionAnswerJson.put("question", contestAnswer.getQuestionId());
                questionAnswerJson.put("answers", answerList);
                questionAnswerJsonArray.put(questionAnswerJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return questionAnswerJsonArray;
    }

    /**
     * Removes every answer of the contest in one transaction and does nothing when there are none.
     */
    public void deleteByInTx(String examContest) {
        List<ContestAnswer> deleteList = queryByContestId(examContest);
        if (deleteList == null || deleteList.isEmpty()) {
            return;
        }
        mDao.deleteInTx(deleteList);
    }
}
