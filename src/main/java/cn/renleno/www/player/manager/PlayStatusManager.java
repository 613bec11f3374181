/*
 * Reports what the player is showing, based on the first program in the ApplicationStateManager's
 * player holder. The status method copies that program's name, type, id and time range into a
 * ProgramPlayStatusModel, hands the model to the player window, and returns it as Gson JSON. The
 * id method returns only that first program's id.
 */
package cn.renleno.www.player.manager;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PlayStatusManager extends Manager {
    private  ApplicationStateManager asm = null;
    private Gson gson;

    public PlayStatusManager(){
        // The application manager is looked up once, here, so it must already be registered with
        // ManagerProvider when this manager is constructed.
        asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        gson = GSONHelper.getInstance();
    }

    /**
     * 获得设备当前的播放状态
     * @return String 第一个节目的播放状态model的JSON，没有节目时为空字符串
     */
    public String getProgramPlayStatusModel(){
        IPlayerHolder playerHolder = asm.getPlayerHolder();
        IPlayerWindow playerWindowInterface = asm.getPlayerWindow();
        ArrayList<ProgramSendModel> programSendModels = playerHolder.getAllList();
        ProgramSendModel programSendModel = null;
        // The loop with break takes only the first element; an empty list leaves programSendModel
        // null.
        for (ProgramSendModel sendModel : programSendModels) {
            programSendModel = sendModel;
            break;
        }
        if (programSendModel == null) {
            return "";
        }
        ProgramPlayStatusModel programPlayStatusModel = new ProgramPlayStatusModel();
        programPlayStatusModel.setName(programSendModel.getName());
        programPlayStatusModel.setProgramType(programSendModel.getType());
        programPlayStatusModel.setId(programSendModel.getId());
        programPlayStatusModel.setBeginTime(programSendModel.getBeginTime());
        programPlayStatusModel.setEndTime(programSendModel.getEndTime());
        // The window receives the model before serialization, so any fields the window sets are
        // included in the JSON.
        playerWindowInterface.getProgramPlayStatus(programPlayStatusModel);
        return gson.toJson(programPlayStatusModel);
    }

    /**
     * 当前播放节目的id：与 getProgramPlayStatusModel 同一个(第一个)节目，没有节目时为空字符串
     */
    public String getProgramPlayId() {
        for (ProgramSendModel sendModel : asm.getPlayerHolder().getAllList()) {
            return sendModel.getId();
        }
        return "";
    }
}
