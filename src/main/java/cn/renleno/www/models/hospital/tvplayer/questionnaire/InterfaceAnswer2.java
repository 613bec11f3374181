/*
 * Write-only submission pairing a questionnaire id with its list of AnswerModel entries; there are
 * no getters.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class InterfaceAnswer2 {
    private List<AnswerModel> answerList;
    private String questionnaireId;

    public void setAnswerList(List<AnswerModel> answerList) {
        this.answerList = answerList;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }
}
