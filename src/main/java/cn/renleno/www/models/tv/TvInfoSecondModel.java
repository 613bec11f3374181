/*
 * A named TV entry with three string values for open, close and change, kept as raw text and
 * read-only here.
 */
package cn.renleno.www.models.tv;

public class TvInfoSecondModel {
    private String changeTV;
    private String closeTV;
    private String name;
    private String openTV;

    public String getChangeTV() {
        return changeTV;
    }

    public String getCloseTV() {
        return closeTV;
    }

    public String getName() {
        return name;
    }

    public String getOpenTV() {
        return openTV;
    }
}
