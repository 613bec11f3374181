/*
 * Fetches the programs published for this device from the web server and hands them to the
 * download routine. doWork builds a GET URL with a days=1 parameter. The response callback
 * converts each returned item into a ProgramSendModel and stores the array in programSet. Once the
 * call returns, doWork reads programSet and, when it is set, passes the models to RoutineManager's
 * download routine. The outcome is reported through super.result and also returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.vo.program.AppProgramPublishListByCode01RespVO;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class SynchronizeProgramAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();
    /**
     * Only the response callback fills this. It stays null when no list arrived, and the check
     * after the request uses that to tell the two cases apart.
     */
    private ProgramSendModel[] programSet = null;

    @Override
    public boolean doWork() throws InterruptedException {

        boolean result = false;
        try {
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);

            String url = configurationManager.getWebUrl() + "/app-api/media/program-publish/list-by-code01";

            HashMap<String,String> params = new HashMap<>();
            params.put("days", "1");
            String c_url = OkHttpHelper.dealGetUrl(url, params);
            // The check below reads programSet as soon as syncGet returns, so it depends on
            // onSuccess having already run by then.
            result = OkHttpHelper.getInstance().syncGet(c_url, null, new SimpleCallBack<List<AppProgramPublishListByCode01RespVO>>() {

                @Override
                public void onSuccess(Request request, Response response, List<AppProgramPublishListByCode01RespVO> appProgramPublishList, String msg, String md5) {
                    if (appProgramPublishList!=null) {
                        int length = appProgramPublishList.size();
                        // Builds one model per item, in the same order. An empty list gives a
                        // zero-length array, which still counts as success below; for example,
                        // three items give an array of length 3.
                        programSet = new ProgramSendModel[length];
                        for (int i = 0; i< length; i++){
                            AppProgramPublishListByCode01RespVO appProgramPublishListByCode01RespVO = appProgramPublishList.get(i);
                            programSet[i] = ProgramSendModel.toProgramSendModel(appProgramPublishListByCode01RespVO);
                        }

                    }

                }
            });
            // When no list arrived, result keeps whatever value syncGet returned.
            if (programSet != null) {
                super.output(tag + ":programSet length " + programSet.length);
                RoutineManager rm = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                rm.getDownloadRoutine().addPrograms(programSet);
                result = true;
            } else {
                super.output(tag + ":programSet==null; url=" + url);
            }
            super.output(tag + ":sync program " + result);
        } catch (Exception e) {
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Runs on both the success path and the exception path, since the catch block only logs.
        super.result(this, result);

        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
