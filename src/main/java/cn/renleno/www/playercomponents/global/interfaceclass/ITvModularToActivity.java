/*
 * Single-method callback that passes a text string toward an activity.
 */
package cn.renleno.www.playercomponents.global.interfaceclass;

public interface ITvModularToActivity {
    void tvModularToActivity(String text);
}
