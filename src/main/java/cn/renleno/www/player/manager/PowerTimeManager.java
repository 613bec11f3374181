/*
 * Keeps several named lists of duty-time strings in the private "swplay" SharedPreferences file
 * and schedules an on-screen power-off warning. Each load method reads its string set once, wraps
 * it in a DutyTimeGroup and caches it in a field. Later loads return that cached object until the
 * matching save method replaces it. Saves write the group's strings back as a set, so duplicates
 * collapse and the stored order is not kept. showPowerOffTip replaces any pending warning with a
 * new single-thread scheduled task that shows the message through the application's player window.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PowerTimeManager extends Manager {
    /**
     * Preferences handle, created lazily by getShareP and then reused by every load and save.
     */
    SharedPreferences sp;
    /**
     * Cache for the "timeDuration" set; null until loadDutyTime or saveDutyTime runs.
     */
    DutyTimeGroup powerresult;
    DutyTimeGroup maxVolumes;
    DutyTimeGroup usetDuty;
    DutyTimeGroup screenresult;

    /**
     * A missing key gives an empty list rather than null, so callers always receive a usable
     * group. Element order follows the set's iteration order, not the order in which the strings
     * were saved.
     */
    public DutyTimeGroup loadDutyTime() {
        if (powerresult == null) {
            Set<String> hdnStringSet = getShareP().getStringSet("timeDuration", null);
            if (hdnStringSet != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(hdnStringSet);
                powerresult = new DutyTimeGroup();
                powerresult.setList(list);
            } else {
                powerresult = new DutyTimeGroup();
                powerresult.setList(new ArrayList<String>());

            }
        }
        return powerresult;
    }

    public DutyTimeGroup loadUsetDutyTime() {
        if (usetDuty == null) {
            Set<String> hdnStringSet = getShareP().getStringSet("setTimeDuration", null);
            if (hdnStringSet != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(hdnStringSet);
                usetDuty = new DutyTimeGroup();
                usetDuty.setList(list);
            } else {
                usetDuty = new DutyTimeGroup();
                usetDuty.setList(new ArrayList<String>());
            }
        }
        return usetDuty;
    }

    public DutyTimeGroup loadScreenDutyTime() {
        if (screenresult == null) {
            Set<String> hdnStringSet = getShareP().getStringSet("screenTimeDuration", null);
            if (hdnStringSet != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(hdnStringSet);
                screenresult = new DutyTimeGroup();
                screenresult.setList(list);
            } else {
                screenresult = new DutyTimeGroup();
                screenresult.setList(new ArrayList<String>());

            }
        }
        return screenresult;
    }

    /**
     * Synchronized so concurrent first calls build only one handle. It needs the application-state
     * manager to be registered and to return a context.
     */
    private synchronized SharedPreferences getShareP() {
        if (sp == null) {
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            sp = applicationStateManager.getContext().getSharedPreferences("swplay", Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * Updates the cache before writing, so later loads return the caller's object itself. commit()
     * writes synchronously on the calling thread.
     */
    public void saveDutyTime(DutyTimeGroup mgDutyTime) {
        powerresult = mgDutyTime;
        SharedPreferences.Editor edit = getShareP().edit();
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(mgDutyTime.getStringList());
        edit.putStringSet("timeDuration", hashSet);
        edit.commit();
    }

    /**
     * Writes "restartTimeDuration" without touching any cached field in this class.
     */
    public void savePowerRestartDutyTime(DutyTimeGroup mgDutyTime) {
        SharedPreferences.Editor edit = getShareP().edit();
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(mgDutyTime.getStringList());
        edit.putStringSet("restartTimeDuration", hashSet);
        edit.commit();
    }

    public void saveUsetDutyTime(DutyTimeGroup mgDutyTime) {
        usetDuty = mgDutyTime;
        SharedPreferences.Editor edit = getShareP().edit();
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(mgDutyTime.getStringList());
        edit.putStringSet("setTimeDuration", hashSet);
        edit.commit();
    }


    /**
     * 最大音量
     */
    public DutyTimeGroup loadMaxVolumes() {
        if (maxVolumes == null) {
            Set<String> hdnStringSet = getShareP().getStringSet("maxVolumes", null);
            if (hdnStringSet != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(hdnStringSet);
                maxVolumes = new DutyTimeGroup();
                maxVolumes.setList(list);
            } else {
                maxVolumes = new DutyTimeGroup();
                maxVolumes.setList(new ArrayList<String>());

            }
        }
        return maxVolumes;
    }

    /**
     * 最大音量
     */
    public void saveMaxVolumes(DutyTimeGroup mgDutyTime) {
        maxVolumes = mgDutyTime;
        SharedPreferences.Editor edit = getShareP().edit();
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(mgDutyTime.getStringList());
        edit.putStringSet("maxVolumes", hashSet);
        edit.commit();
    }

    public void saveScreenTime(DutyTimeGroup mgDutyTime) {
        screenresult = mgDutyTime;
        SharedPreferences.Editor edit = getShareP().edit();
        Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(mgDutyTime.getStringList());
        edit.putStringSet("screenTimeDuration", hashSet);
        edit.commit();
    }

    private TimerTask off_timer;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * The argument is a count of minutes as text. Text that does not parse, and values of zero or
     * less, leave mminutes at 0 or below, so nothing is cancelled or scheduled.
     */
    public void showPowerOffTip(String time) {
        int mminutes = 0;
        try {
            mminutes = Integer.parseInt(time);
            cn.renleno.www.player.global.PlayerLogWriter.getLogWriter().log("========================"+time);
        } catch (Exception e) {

        }
        if (mminutes > 0) {

            if (off_timer != null) {
                off_timer.cancel();
                off_timer = null;
            }

            // shutdownNow discards the queued delayed task, so an earlier warning cannot fire
            // after it has been replaced.
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }

            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
            }

            // Clears a warning that is already on screen before counting down again. A failure
            // here is logged and does not stop the scheduling.
            try {
                ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                IPlayerWindow window = applicationStateManager.getPlayerWindow();
                if (window != null) {
                    window.cancelMessage(R.string.powerofftip);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // The warning fires one minute early. For example, "10" becomes 9 minutes (540000 ms),
            // while "1" stays at 60000 ms.
            if (mminutes > 1) {
                mminutes = mminutes - 1;
            }

            // The product is computed in int before it widens to long, so minutes must stay below
            // 35792 for the delay to remain positive.
            long millis = mminutes * 60 * 1000;
            // A TimerTask is used only as a Runnable here; it runs on the executor's single
            // thread, not on a Timer.
            off_timer = new TimerTask() {
                @Override
                public void run() {
                    System.out.println("hello world");
                    try {

                        ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                        IPlayerWindow window = applicationStateManager.getPlayerWindow();
                        if (window != null) {
                            window.showMessage(R.string.powerofftip);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            };
            if (scheduledExecutorService != null) {
                scheduledExecutorService.schedule(off_timer, millis, TimeUnit.MILLISECONDS);
            }
        }

    }

}
