/*
 * Holds references to the player's background routines, one field per routine type, plus a shared
 * list of all routines. Every accessor is synchronized on the manager, so a reference set on one
 * thread is visible to getters on another.
 */
package cn.renleno.www.player.manager;

import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.service.routines.ActionRoutine;
import cn.renleno.www.player.service.routines.CommandRoutine;
import cn.renleno.www.player.service.routines.DownloadRoutine;
import cn.renleno.www.player.service.routines.RemoteDataRoutine;
import cn.renleno.www.player.service.routines.ValidateRoutine;
import cn.renleno.www.player.service.routines.WeiXinDownloadRoutine;

import java.util.ArrayList;
import java.util.List;

public class RoutineManager extends  Manager {

    ActionRoutine actionRoutine;
    CommandRoutine commandRoutine;
    DownloadRoutine downloadRoutine;
    ValidateRoutine validateRoutine;
    RemoteDataRoutine remoteDataRoutine;
    WeiXinDownloadRoutine weixinDownloadRoutine;

    /**
     * The list object never changes; getRoutines returns it directly rather than a copy, so
     * callers that change its contents do so outside this manager's lock.
     */
    List<IRoutine> routines = new ArrayList<>();

    public synchronized List<IRoutine> getRoutines(){
        return routines;
    }
    /**
     * Returns null until setActionRoutine has been called; each of the other routine getters
     * behaves the same way.
     */
    public synchronized ActionRoutine getActionRoutine() {
        return actionRoutine;
    }

    public synchronized void setActionRoutine(ActionRoutine actionRoutine) {
        this.actionRoutine = actionRoutine;
    }

    public synchronized CommandRoutine getCommandRoutine() {
        return commandRoutine;
    }

    public synchronized void setCommandRoutine(CommandRoutine commandRoutine) {
        this.commandRoutine = commandRoutine;
    }

    public synchronized DownloadRoutine getDownloadRoutine() {
        return downloadRoutine;
    }

    public synchronized void setDownloadRoutine(DownloadRoutine downloadRoutine) {
        this.downloadRoutine = downloadRoutine;
    }

    public synchronized ValidateRoutine getValidateRoutine() {
        return validateRoutine;
    }

    public synchronized void setValidateRoutine(ValidateRoutine validateRoutine) {
        this.validateRoutine = validateRoutine;
    }

    public synchronized RemoteDataRoutine getRemoteDataRoutine() {
        return remoteDataRoutine;
    }

    public synchronized void setRemoteDataRoutine(RemoteDataRoutine remoteDataRoutine) {
        this.remoteDataRoutine = remoteDataRoutine;
    }

    /**
     * The weixin download routine; null while the service does not start it.
     */
    public synchronized WeiXinDownloadRoutine getWeixindownloadroutine() {
        return weixinDownloadRoutine;
    }
}
