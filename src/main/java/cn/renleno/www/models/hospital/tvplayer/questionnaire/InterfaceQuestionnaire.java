/*
 * Mutable wrapper holding a single Questionnaire, which can be read and replaced.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

public class InterfaceQuestionnaire {
    private Questionnaire questionnaire;

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }
}
