/*
 * Declares a program holder with start and stop, a long home time getter and setter, and calls to
 * add, remove and list ProgramSendModel entries, get the current task and attach an IPlayerWindow.
 */
package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.models.base.db.ProgramSendModel;

import java.util.ArrayList;

public interface IPlayerHolder {
    void start();
    void stop();
    long getHomeTime();
    void setHomeTime(long homeTime);
    void addProgram(ProgramSendModel sendModel);
    void addTvPlayedInsert(String _programCode);
    ProgramSendModel getCurrentTask();
    void removeProgram(ProgramSendModel sendModel);
    /**
     * Returns the concrete ArrayList rather than List, which ties every implementation to that
     * type.
     */
    ArrayList<ProgramSendModel> getAllList();
    void removeInterCutProgram();
    void setPlayer(IPlayerWindow player);
}
