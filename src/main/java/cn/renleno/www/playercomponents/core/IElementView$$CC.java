/*
 * Supplies an empty static initDataFromWebJs that takes the IElementView as _this.
 */
package cn.renleno.www.playercomponents.core;

/**
 * CC: Compatibility Class.
 */
public abstract class IElementView$$CC {
    public static void initDataFromWebJs(IElementView _this) {

    }
}
