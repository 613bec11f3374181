/*
 * Remote client for player update tasks. It looks up a device's unfinished task by MAC address and
 * marks or resets a task by id. For the finished and error states it only builds the GET URL, and
 * the caller sends that request itself.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.db.PlayerUpdateTaskModel;
import cn.renleno.www.player.global.base.BaseRemoteService;

public class PlayerUpdateTaskService extends BaseRemoteService {
    
    public PlayerUpdateTaskService(String baseUrl) {
        super(baseUrl);
    }

    public PlayerUpdateTaskModel GetUnfinishedTaskByMac(String mac) {
        return super.requestObject(PlayerUpdateTaskModel.class, "PlayerUpdateTaskService", "GetUnfinishedTaskByMac",mac);
    }
    
    public int SetTaskUnkown(String taskID){
        Integer result = super.requestObject(int.class, "PlayerUpdateTaskService", "SetTaskUnkown",taskID);
        // A null reply is mapped to 0, and ResetTask below does the same.
        if (result != null) {
            return result.intValue();
        } else {
            return 0;
        }
    }
    
    /**
     * The URL is built but not sent; the remote method name in it is SetTaskFinished, without the
     * _Url suffix.
     */
    public String SetTaskFinished_Url(String taskId){
        return super.GenerateGetRequestUrl("PlayerUpdateTaskService", "SetTaskFinished",taskId);
    }
    
    public String SetTaskError_Url(String taskId){
        return super.GenerateGetRequestUrl("PlayerUpdateTaskService", "SetTaskError",taskId);
    }
    
    public int ResetTask(String taskId){
        Integer result = super.requestObject(int.class, "PlayerUpdateTaskService", "ResetTask",taskId);
        if (result != null) {
            return result.intValue();
        } else {
            return 0;
        }
    }
}
