package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed survey question with its choices and the answer picked.
 */
public class Query {
    private String question;
    private List<String> choices;
    private String ans;

    /**
     * choices separate the options with ';', e.g. "有;没有;记不清".
     */
    public Query(String question, String choices) {
        this.question = question;
        this.choices = new ArrayList<>(Arrays.asList(choices.split(";")));
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public List<String> getChoices() {
        return choices;
    }

    public String getQuestion() {
        return question;
    }
}
