/*
 * Declares a holder of ProgramSendModel tasks. It covers adding and removing tasks, the current
 * task and the full list, start and stop, a player window set through setPlayer, interrupting
 * programs, and a long home time with a getter and setter.
 */
package cn.renleno.www.player.global.interfaceclass;

import cn.renleno.www.models.base.db.ProgramSendModel;

import java.util.ArrayList;

public interface IPlayerHolder {
    public void start();
    public void stop();

    public void addProgram(ProgramSendModel programSendModel);

    public ProgramSendModel getCurrentTask();
    public ArrayList<ProgramSendModel> getAllList();
    public void setPlayer(IPlayerWindow window);

    public void addTvPlayedInsert(String tvId);
    public void removeProgram(ProgramSendModel programSendModel);

    public void removeInterCutProgram();

    public long getHomeTime();

    public void setHomeTime(long homeTime);
}
