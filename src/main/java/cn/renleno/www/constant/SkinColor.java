/*
 * Names the skin color themes as string keys. Every value is lowercase except KHAKI's "Khaki", so
 * any case-sensitive match must use that exact spelling. Several pairs, such as BLUE, BLUE_1 and
 * LIGHTBLUE, are separate keys.
 */
package cn.renleno.www.constant;

public class SkinColor {

	public static final String DEFAULT = "default";
	public static final String CUSTOM = "custom";
	public static final String BLUE = "blue";

	public static final String DEEP_BLUE = "deepblue";

	public static final String KHAKI = "Khaki";
	public static final String BLUE_1 = "blue_1";
	public static final String COPPER = "copper";
	public static final String GREEN = "green";
	public static final String RED_BROWN = "redbrown";
	public static final String BLACK = "black";
	public static final String BRICK_RED = "brickred";
	public static final String PURPLE = "purple";

	public static final String PINK = "pink";
	public static final String ORANGE = "orange";
	public static final String LIGHTBLUE = "lightblue";
	public static final String BROWN = "brown";
}
