/*
 * Mutable wrapper holding a list of Questionnaire entries; the list is stored and returned as
 * given.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class InterfaceQuestionnaires {
    private List<Questionnaire> questionnaireList;

    public List<Questionnaire> getQuestionnaireList() {
        return questionnaireList;
    }

    public void setQuestionnaireList(List<Questionnaire> questionnaireList) {
        this.questionnaireList = questionnaireList;
    }
}
