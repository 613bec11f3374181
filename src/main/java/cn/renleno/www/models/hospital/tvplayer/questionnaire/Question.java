/*
 * Mutable survey question with id, text, option list, option type, a haveTo number, and the answer
 * given both as the list ans and as free text answerContent; every field has a getter and a
 * setter.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class Question {
    /**
     * Answers picked, kept apart from the option list; null until set.
     */
    private List<String> ans;
    private String answerContent;
    /**
     * Integer flag that is 0 unless set; its values are not defined in this class.
     */
    private int haveTo;
    private String id;
    /**
     * Integer type code that is 0 unless set; its values are not defined in this class.
     */
    private int optionType;
    private String question;
    private List<QuestionOption> questionOptionList;

    public List<String> getAns() {
        return ans;
    }

    public void setAns(List<String> ans) {
        this.ans = ans;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public int getHaveTo() {
        return haveTo;
    }

    public void setHaveTo(int haveTo) {
        this.haveTo = haveTo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }
}
