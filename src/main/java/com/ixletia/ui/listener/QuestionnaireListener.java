/*
 * Single callback that hands over one Questionnaire object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.Questionnaire;

public interface QuestionnaireListener {
    public void onQuestionnaire(Questionnaire obj);
}
