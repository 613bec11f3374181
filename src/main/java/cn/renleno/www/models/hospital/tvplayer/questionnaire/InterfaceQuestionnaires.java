package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class InterfaceQuestionnaires {
    private List<T> questionnaireList;

    public List<T> getQuestionnaireList() {
        return questionnaireList;
    }

    public void setQuestionnaireList(List<T> questionnaireList) {
        this.questionnaireList = questionnaireList;
    }
}
