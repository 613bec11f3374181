/*
 * Declares an empty class with no fields, constructors or methods.
 */
package cn.renleno.www.playercomponents.components.util;

public class AwardListRecyclerAdapter {
}
