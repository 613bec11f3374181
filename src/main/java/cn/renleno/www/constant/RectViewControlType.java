/*
 * Two distinct int codes, one to start and one to stop an animation.
 */
package cn.renleno.www.constant;

public class RectViewControlType {
    public static final int START_ANIMATION = 1;
    public static final int STOP_ANIMATION = 2;
}
