/*
 * Declares a class with no fields or methods.
 */
package cn.renleno.www.constant;

public class NetConstant {
}
