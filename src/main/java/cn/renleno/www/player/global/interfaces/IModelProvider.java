/*
 * Declares one method that returns model data as an untyped Object, matching the shape
 * IModelDispatcher accepts.
 */
package cn.renleno.www.player.global.interfaces;

public interface IModelProvider {
    Object getModelData();
}
