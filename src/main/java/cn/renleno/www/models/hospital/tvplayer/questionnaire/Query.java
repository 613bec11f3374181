package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class Query {
    private String ans;
    private List<Object> choices;
    private String question;

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public List<Object> getChoices() {
        return choices;
    }

    public String getQuestion() {
        return question;
    }
}
