/*
 * Mutable questionnaire with an id, a name, opening and closing words and its list of questions,
 * each with a getter and a setter.
 */
package cn.renleno.www.models.hospital.tvplayer.questionnaire;

import java.util.List;

public class Questionnaire {
    private String endWord;
    private String id;
    /**
     * An InterfaceQuestionnaire itself holds a Questionnaire, so the two types can refer to each
     * other, and code that follows both links without a stop can loop.
     */
    private InterfaceQuestionnaire interfaceQuestionnaire;
    private String name;
    /**
     * Stored and returned as given, so callers share the same list with this object.
     */
    private List<Question> questionList;
    private String startWord;

    public String getEndWord() {
        return endWord;
    }

    public void setEndWord(String endWord) {
        this.endWord = endWord;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InterfaceQuestionnaire getInterfaceQuestionnaire() {
        return interfaceQuestionnaire;
    }

    public void setInterfaceQuestionnaire(InterfaceQuestionnaire interfaceQuestionnaire) {
        this.interfaceQuestionnaire = interfaceQuestionnaire;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public String getStartWord() {
        return startWord;
    }

    public void setStartWord(String startWord) {
        this.startWord = startWord;
    }
}
