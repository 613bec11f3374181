/*
 * Decides whether downloading is allowed now by parsing the configured download-time string into
 * windows and checking the current time against each one. The answer is true when no string is
 * set, when parsing yields null, when any window contains the current time, or when anything
 * throws.
 */
package cn.renleno.www.player.manager;

import android.util.Log;

import cn.renleno.www.models.base.downloadtime.DownloadTimeModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;

public class DownTimeManager {
    private static final String tag=DownTimeManager.class.getSimpleName();
    public static boolean checkDownloadTime(){
        try {
            ConfigurationManager config= (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            String downloadtime=config.getDownloadTime();
            if(downloadtime==null)
                return true;
            ArrayList<DownloadTimeModel> downloadtimemodels= DateUtil.parseDownloadTimeModels(downloadtime);
            if(downloadtimemodels==null)
                return true;
            for(DownloadTimeModel downloadTimeModel:downloadtimemodels){
              boolean isdown=  DateUtil.withinZone(downloadTimeModel.getStartDownloadTime(),downloadTimeModel.getEndDownloadTime());
              if(isdown){
                  return true;
              }
            }
        }catch (Exception e){
            Log.e(tag,e.toString());
            PlayerLogWriter.getLogWriter().log(e);
            return true;
        }

        // Reached only when windows were parsed and none matched, including an empty list. For
        // example, two windows that both lie outside the current time give false.
        return false;
    }
}
