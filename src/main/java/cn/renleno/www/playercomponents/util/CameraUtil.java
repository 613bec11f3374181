/*
 * Declares an empty public class with no fields or methods.
 */
package cn.renleno.www.playercomponents.util;

public class CameraUtil {
}
