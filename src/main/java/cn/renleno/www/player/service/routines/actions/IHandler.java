/*
 * Handles one command, given a force flag and data item ids.
 */
package cn.renleno.www.player.service.routines.actions;

public interface IHandler {
    void handle(boolean force, String dataItemIds);
}
