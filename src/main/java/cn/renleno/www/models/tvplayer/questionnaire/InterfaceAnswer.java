/*
 * Pairs a questionnaire id with a list of chosen option ids. The list's accessors are named
 * getOptionId and setOptionId, although the field is optionIdList.
 */
package cn.renleno.www.models.tvplayer.questionnaire;

import java.util.List;

public class InterfaceAnswer {

    private String questionnaireId;

    private List<String> optionIdList;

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
