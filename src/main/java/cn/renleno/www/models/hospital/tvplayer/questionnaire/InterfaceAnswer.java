/*
 * Carries a list of option id strings and a questionnaire id; the list is read and written through
 * getOptionId and setOptionId, which store and return the same reference.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class InterfaceAnswer {
    private List<String> optionIdList;

    private String questionnaireId; //问卷试卷ID

    public List<String> getOptionId() {
        return optionIdList;
    }

    public void setOptionId(List<String> optionId) {
        this.optionIdList = optionId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }
}
