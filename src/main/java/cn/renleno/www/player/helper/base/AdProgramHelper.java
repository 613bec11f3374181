/*
 * Picks one advertisement to show from an array. getSuitable keeps only models whose date range
 * holds now, and for timed ones also whose daily time window holds. It folds those pairwise
 * through compare so one winner survives. A timed model always beats an untimed one, and ties are
 * settled by play count, priority and check time. An empty array, or one with nothing enabled,
 * gives null.
 */
package cn.renleno.www.player.helper.base;

import cn.renleno.www.models.advertisement.AdvertisementModel;

import java.util.Calendar;
import java.util.Date;

public class AdProgramHelper {
    public static AdvertisementModel getSuitable(AdvertisementModel[] models) {
        AdvertisementModel model = null;
        for (AdvertisementModel item : models) {
            if (isEnable(item)) {
                if (model == null) {
                    model = item;
                } else {
                    model = compare(model, item);
                }
            }
        }
        return model;
    }

    private static AdvertisementModel compare(AdvertisementModel model, AdvertisementModel target) {
        if (model.isTiming()) {
            if (target.isTiming()) {
                return compareTiming(model, target);
            }
            return model;
        } else {
            if (target.isTiming()) {
                return target;
            }
            return compareNotTiming(model, target);
        }
    }

    private static  AdvertisementModel  compareTiming(AdvertisementModel current, AdvertisementModel target) {
        // Higher priority wins: priorities 3 and 5 give -2, so target wins. On equal priority,
        // target wins only if its check time is strictly later; otherwise the model already held
        // stays.
        var result = current.getPriority() - target.getPriority();
        if (result != 0) {
            return result > 0 ? current : target;
        }
        return target.getCheckTime().after(current.getCheckTime()) ? target : current;
    }

    private static  AdvertisementModel  compareNotTiming(AdvertisementModel current, AdvertisementModel target) {
        // Fewer times wins here: 4 against 2 gives 2, so target is kept.
        var result = current.getTimes() - target.getTimes();
        if (result != 0) {
            return result > 0 ? target : current;
        }
        result = current.getPriority() - target.getPriority();
        if (result != 0) {
            return result > 0 ? current : target;
        }
        return target.getCheckTime().after(current.getCheckTime()) ? target : current;
    }

    public static boolean isEnable(AdvertisementModel model) {
        boolean enable = false;
        Date now =new java.util.Date();
        if (model.isTiming())
        {
            // Both date bounds are inclusive; a timed model must also pass checkTime.
            if ((now.compareTo(model.getBeginDate()) >= 0) && (now.compareTo(model.getEndDate()) <= 0) && checkTime(model)) {
                enable = true;
            }
        } else {
            if ((now.compareTo(model.getBeginDate()) >= 0) && (now.compareTo(model.getEndDate()) <= 0)) {
                enable = true;
            }
        }
        return enable;
    }

    private static boolean checkTime(AdvertisementModel model) {
        boolean result = false;
        Calendar now = Calendar.getInstance();
        Calendar modeltime = Calendar.getInstance();
        modeltime.setTime(model.getBeginTime());
        // Times are compared as seconds since midnight, with getLength added as seconds, and both
        // ends are inclusive. A begin time of 08:30:00 is 30600 and a length of 600 gives 31200,
        // so 08:35:00 (30900) passes. Only the time of day of getBeginTime counts, not its date.
        var nowtime=now.get(Calendar.HOUR_OF_DAY)*60*60+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND);
        var begintime=modeltime.get(Calendar.HOUR_OF_DAY)*60*60+modeltime.get(Calendar.MINUTE)*60+modeltime.get(Calendar.SECOND);
        var endtime=begintime+model.getLength();
        if (nowtime >= begintime && nowtime <= endtime)
        {
            result = true;
        }
        return result;
    }
}
