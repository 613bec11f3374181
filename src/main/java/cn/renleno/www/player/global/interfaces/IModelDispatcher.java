/*
 * Declares one method that accepts model data as an untyped Object.
 */
package cn.renleno.www.player.global.interfaces;

public interface IModelDispatcher {
    void dispatchModelData(Object modelData);
}
