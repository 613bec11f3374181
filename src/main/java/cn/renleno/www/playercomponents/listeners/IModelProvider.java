/*
 * Declares one call that returns model data as an untyped Object.
 */
package cn.renleno.www.playercomponents.listeners;

public interface IModelProvider {
    Object getModelData();
}
