/*
 * Declares the two calls that pass model data onward: either a single object or a list of
 * self-service models.
 */
package cn.renleno.www.playercomponents.listeners;

import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;

import java.util.List;

public interface IModelDispatcher {
    void dispatchModelData(Object obj);

    void dispatchModelDataList(List<ReturnSelfModel> selfModels);

}
