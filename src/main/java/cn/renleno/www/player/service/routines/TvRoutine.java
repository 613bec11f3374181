/*
 * Keeps a player's TV power in step with settings from the server by running two threads that
 * share one SharedPreferences file. TvThread downloads the device's TV info and open/close
 * schedule whenever the static isGetInfo flag is set, writes them into the "tvInfo" preferences,
 * and may switch the TV on once after its first fetch. TimeThread rereads those preferences every
 * ten seconds and calls openTV or closeTV when the current moment falls just after today's
 * scheduled time on an enabled weekday. start must run before stop, because it assigns the context
 * and preferences that both threads read.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.tv.TvInfoModel;
import cn.renleno.www.models.tv.TvInfoSecondModel;
import cn.renleno.www.models.tv.TvTimeCloseScheduleModel;
import cn.renleno.www.models.tv.TvTimeModel;
import cn.renleno.www.models.tv.TvTimeOpenScheduleModel;
import cn.renleno.www.models.tv.TvTimeSecondModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.TvManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TvRoutine implements IRoutine {
  private String tag = TvRoutine.class.getSimpleName();
  private Context context;
  private SharedPreferences preferences;
  private TvThread tvThread;
  private TimeThread timeThread;
  /**
   * Starts true so the first TvThread pass fetches; setting it to true again makes TvThread
   * refetch on its next one-second pass, after which TvThread clears it.
   */
  public static boolean isGetInfo = true;
  private ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
  private ServerManager server = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
  private TvManager tm = (TvManager) ManagerProvider.getManager(ManagerProvider.CACHESERVERMANAGER);
  private static final String PREFERENCES_NAME = "tvInfo";

  @Override
  public void start() {
    context = application.getContext();
    // Assigned before the threads are built because the TimeThread constructor reads these
    // preferences at once.
    preferences = context.getSharedPreferences(PREFERENCES_NAME,
        Context.MODE_PRIVATE);
    tvThread = new TvThread();
    tvThread.start();
    // The TimeThread constructor sleeps one second and loads preferences on the calling thread, so
    // start blocks for at least that long.
    timeThread = new TimeThread();
    timeThread.start();
  }

  /**
   * Only TimeThread is joined; TvThread is interrupted and its reference dropped without waiting
   * for it to end.
   */
  @Override
  public void stop() {
    tvThread.requestStop();
    tvThread = null;
    timeThread.requestStop();
    try {
      timeThread.join();
    } catch (InterruptedException e) {
      PlayerLogWriter.getLogWriter().log(e);
    }
    timeThread = null;
  }

  public void output(String message) {
    Log.d(tag, message);

    LogManager lm = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
    lm.log(tag, message);
  }

  private class TvThread extends Thread {
    private boolean autoOpenTV,autoCloseTV;
    private String deviceId;
    private boolean isAutoOpenTV = false;

    public TvThread() {
      super("TvThread");
      deviceId = SystemService.getDeviceId(context);
    }

    public synchronized void requestStop() {
      interrupt();
    }

    @Override
    public void run() {
      // Ends only when the one-second sleep below is interrupted.
      while (true) {
        if (isGetInfo == true) {
          try {
            getTvInfo();
            getTvTime();
            // Obtains the same "tvInfo" preferences again after both fetches have committed.
            preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
          } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            output(e.toString());
          }
          isGetInfo = false;
        }
        // Runs once per thread lifetime, right after the first fetch attempt; if that fetch threw,
        // autoOpenTV is still false and no open is sent.
        if(!isAutoOpenTV){
          try {
            if (autoOpenTV == true) {
              Thread.sleep(15 * 1000);
              // openTV is issued three times in a row.
              tm.openTV();
              tm.openTV();
              tm.openTV();
            }
          } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            output(e.toString());
          }
          isAutoOpenTV = true;
        }
        try {
          Thread.sleep(1 * 1000);
        }catch (InterruptedException ex) {
          // interrupted by requestStop()
          return;
        }
      }
    }

    /**
     * Fetches the TV record for this device and replaces the stored name and open/change/close
     * values. An empty name clears the whole preferences file, including the schedule keys written
     * by getTvTime.
     */
    private void getTvInfo() throws InterruptedException {
      PlayerService playerService = new PlayerService(server.getWebDataPageUrl());
      String WebDataPageUrl = server.getWebDataPageUrl() + "?responderid=RDA&action=ListRDAByPlayerID&playerid=";

      TvInfoModel tvInfo = playerService.TvInfoFindByDeviceId(WebDataPageUrl, deviceId);
      SharedPreferences.Editor edit = preferences.edit();
      TvInfoSecondModel second = tvInfo.getSecond();
      if (TextUtils.isEmpty(second.getName())) {
        edit.clear();
        edit.commit();
      } else {
        edit.putString("name", second.getName());
        edit.putString("openTV", second.getOpenTV());
        edit.putString("changeTV", second.getChangeTV());
        edit.putString("closeTV", second.getCloseTV());
        edit.commit();
      }

    }

    /**
     * Fetches the schedule for this device and stores the auto flags, the hour and minute values
     * as strings, the enable flags and each schedule's toString form. An empty device ID clears
     * every key in the file; otherwise autoOpenTV is also kept in the field that run checks.
     */
    private void getTvTime() throws InterruptedException {
      PlayerService playerService = new PlayerService(server.getWebDataPageUrl());
      String WebDataPageUrl = server.getWebDataPageUrl() + "?responderid=RDA&action=getrdaplayerbyplayerid&playerid=";

      TvTimeModel tvTime = playerService.TvTiimeFindByDeviceId(WebDataPageUrl, deviceId);
      TvTimeSecondModel tvTimeSecond = tvTime.getSecond();

      SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = preferences.edit();

      if (TextUtils.isEmpty(tvTimeSecond.getDeviceID())) {
        edit.clear();
        edit.commit();
      } else {
        autoOpenTV = tvTimeSecond.getAutoOpenTV();
        autoCloseTV = tvTimeSecond.getAutoCloseTV();
        TvTimeOpenScheduleModel openSchedule = tvTimeSecond.getOpenTVSchedule();
        TvTimeCloseScheduleModel closeSchedule = tvTimeSecond.getCloseTVSchedule();
        edit.putBoolean("autoOpenTV", autoOpenTV);
        edit.putBoolean("autoCloseTV", autoCloseTV);
        edit.putString("openTVTime1", openSchedule.getTime1() + "");
        edit.putString("openTVTime2", openSchedule.getTime2() + "");
        edit.putString("closeTVTime1", closeSchedule.getTime1() + "");
        edit.putString("closeTVTime2", closeSchedule.getTime2() + "");
        edit.putBoolean("openTVScheduleEnable", openSchedule.getEnabled());
        edit.putBoolean("closeTVScheduleEnable", closeSchedule.getEnabled());
        edit.putString("openTVSchedule",openSchedule.toString());
        edit.putString("closeTVSchedule",closeSchedule.toString());
        edit.commit();
      }
    }
  }

  private class TimeThread extends Thread {
    private SimpleDateFormat sdf;
    /**
     * interval is both the sleep between checks and the width of the firing window; today starts
     * at -1 so the first pass always recomputes the times.
     */
    private int interval = 10000,today = -1;
    private volatile boolean stopRequested = false;
    private String openTVTime2, closeTVTime1, closeTVTime2;
    private String[] openTVScheduleStr, closeTVScheduleStr;
    private boolean openTVScheduleEnable, closeTVScheduleEnable;
    private Calendar now;
    private long openTVTimeLong,closeTVTimeLong;
    private String openTVTime1, openTVTimeStr, closeTVTimeStr;
    private int weekDay,isToday;

    public TimeThread() {
      super("TimeThread");
      sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      initTvData();
    }

    /**
     * Reloads every schedule setting from preferences and recomputes today's open and close
     * instants, so changes stored by TvThread take effect within one interval. Missing times
     * default to "0" and missing schedules to an empty string.
     */
    private void initTvData() {
      openTVTime1 = preferences.getString("openTVTime1", "0");
      openTVTime2 = preferences.getString("openTVTime2", "0");
      closeTVTime1 = preferences.getString("closeTVTime1", "0");
      closeTVTime2 = preferences.getString("closeTVTime2", "0");
      // Each schedule string is split on commas; run needs exactly seven entries, entry j being
      // "true" for weekday j+1.
      openTVScheduleStr = preferences.getString("openTVSchedule", "").split(",");
      closeTVScheduleStr = preferences.getString("closeTVSchedule", "").split(",");
      openTVScheduleEnable = preferences.getBoolean("openTVScheduleEnable", false);
      closeTVScheduleEnable  = preferences.getBoolean("closeTVScheduleEnable", false);
      now = Calendar.getInstance();
      initTime(now);
    }

    /**
     * Maps DAY_OF_WEEK, where Sunday is 1 in every locale, so that Monday is 1 and Sunday is 7.
     */
    private void initTime(Calendar now) {
      weekDay = now.get(Calendar.DAY_OF_WEEK);
      weekDay = weekDay - 1;
      if(weekDay == 0){
        weekDay = 7;
      }

      // Hours and minutes below 10 get a leading zero, so an hour of 7 and a minute of 5 become
      // "07" and "05".
      openTVTime1 = less10add0(openTVTime1);
      openTVTime2 = less10add0(openTVTime2);
      closeTVTime1 = less10add0(closeTVTime1);
      closeTVTime2 = less10add0(closeTVTime2);
      // Builds today's date plus the scheduled time, such as year-month-day "07:05:00"; MONTH is
      // zero-based, hence the +1.
      openTVTimeStr = now.get(Calendar.YEAR) + "-"
          + (now.get(Calendar.MONTH) + 1) + "-"
          + now.get(Calendar.DAY_OF_MONTH) + " " + openTVTime1 + ":"
          + openTVTime2 + ":00";
      closeTVTimeStr = now.get(Calendar.YEAR) + "-"
          + (now.get(Calendar.MONTH) + 1) + "-"
          + now.get(Calendar.DAY_OF_MONTH) + " " + closeTVTime1 + ":"
          + closeTVTime2 + ":00";
      try {
        Date date = sdf.parse(openTVTimeStr);
        openTVTimeLong = date.getTime();
        date = sdf.parse(closeTVTimeStr);
        closeTVTimeLong = date.getTime();
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    
    /**
     * Prefixes "0" to any value whose integer is below 10, so "5" becomes "05" and "12" stays
     * "12"; a non-numeric string makes parseInt throw NumberFormatException.
     */
    public String less10add0(String less){
      int i = Integer.parseInt(less);
      String end = less;
      if (i < 10) {
        end = "0" + less;
      }
      return end;
    }

    /**
     * Setting the flag before the interrupt makes the loop exit even when the interrupt lands
     * outside a sleep and is only logged.
     */
    public synchronized void requestStop() {
      this.stopRequested = true;
      interrupt();
    }

    @Override
    public void run() {
      while (!this.stopRequested) {
        initTvData();

        // With both schedules disabled there is nothing to check, so the pass only waits one
        // interval.
        if ((openTVScheduleEnable == false)
            && (closeTVScheduleEnable == false)) {
          try {
            Thread.sleep(interval);
            continue;
          } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            continue;
          }
        }
        if(openTVTime1.equals("0") && openTVTime2.equals("0")
            && closeTVTime1.equals("0") && closeTVTime2.equals("0")){
          try {
            Thread.sleep(interval);
            continue;
          } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            continue;
          }
        }
        // Schedules that do not split into seven day entries are skipped, since the index j is
        // mapped directly to a weekday.
        if ((openTVScheduleStr.length != 7)
            || (closeTVScheduleStr.length != 7)) {
          try {
            Thread.sleep(interval);
          } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
          }
          continue;
        }
        Calendar theTime = Calendar.getInstance();
        isToday = theTime.get(Calendar.DAY_OF_YEAR);
        long nowTime = System.currentTimeMillis();
        
        if(today != isToday){
          //到第二天则重新取时间值
          now = Calendar.getInstance();
          initTime(now);
          today = isToday;
        }

        if (openTVScheduleEnable == true) {
          for (int j = 0; j < openTVScheduleStr.length; j++) {
            if ((openTVScheduleStr[j].equals("true")) && (weekDay == j + 1)) {
              // Fires when now is 0 to 9999 ms past today's open time: for an open time of
              // 08:00:00, a check at 08:00:04 gives 4000 and opens, while one at 08:00:14 gives
              // 14000 and does nothing.
              long l =  nowTime - openTVTimeLong;
              if ((l >= 0) && (l < interval)) {
                tm.openTV();
                tm.openTV();
                tm.openTV();
              }
            }
          }
        }
        // Uses the same window rule as the open schedule, measured from today's close instant.
        if (closeTVScheduleEnable == true) {
          for (int j = 0; j < closeTVScheduleStr.length; j++) {
            if ((closeTVScheduleStr[j].equals("true")) && (weekDay == j + 1)) {
              long l = nowTime - closeTVTimeLong;
              if ((l >= 0) && (l < interval)) {
                // closeTV is issued three times in a row.
                tm.closeTV();
                tm.closeTV();
                tm.closeTV();
              }
            }
          }
        }
        try {
          Thread.sleep(interval);
          continue;
        }catch (InterruptedException e) {
          PlayerLogWriter.getLogWriter().log(e);
          continue;
        }
      }
    }
  }
}
