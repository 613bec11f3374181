/*
 * Write-only answer to one question: the question id, the chosen option ids and free text; it has
 * setters but no getters.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class AnswerModel {
    private String answerContent;
    private List<String> optionIds;
    private String questionId;

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setOptionIds(List<String> optionIds) {
        this.optionIds = optionIds;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
