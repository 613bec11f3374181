/*
 * Adds a countdownType string to the shared call fields; it is stored as given, with no check or
 * default, and stays null until set.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

public class CountdownParameterModel extends ParameterModel {

    private String countdownType;

    public String getCountdownType() {
        return countdownType;
    }

    public void setCountdownType(String countdownType) {
        this.countdownType = countdownType;
    }
}
