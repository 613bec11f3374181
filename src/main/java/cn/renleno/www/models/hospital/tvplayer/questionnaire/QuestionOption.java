/*
 * Mutable option of a question: its id and display text, each with a getter and a setter.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

public class QuestionOption {
    private String option;
    private String id;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
