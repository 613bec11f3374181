/*
 * Chooses which advertisement program should play now. getSuitable keeps only programs whose date
 * range contains the current moment; timed programs must also be inside their daily time window.
 * It then folds the survivors pairwise through compare. A timed program always beats an untimed
 * one. Ties are broken by play count, then by priority, then by the later check time.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.models.advertisement.AdvertisementModel;

import java.util.Calendar;
import java.util.Date;

public class AdprogramHelper {

    /**
     * Returns null when no program is enabled or the array is empty. The winner of each comparison
     * is carried into the next one.
     */
    public static AdvertisementModel getSuitable(AdvertisementModel[] programArray){
        AdvertisementModel suit = null;
        for (AdvertisementModel program : programArray) {
          if (isEnable(program)){
              if (suit==null){
                  suit = program;
              }
              else {
                  suit = compare(suit,program);
              }
          }
        }
        return suit;
    }

    private static AdvertisementModel compare(AdvertisementModel programA,AdvertisementModel programB){
        if (programA.isTiming()){
            if (programB.isTiming()){
                // Between two timed programs, the higher priority wins. On equal priority, B wins
                // only if its check time is strictly after A's, so the one already held is kept on
                // an exact tie.
                return compareTiming(programA,programB);
            }
            else{
                return programA;
            }
        }
        else{
            if (programB.isTiming()){
                return programB;
            }
            else{
                // Between two untimed programs, the one played fewer times wins. For example,
                // times 5 against 3 gives 2 > 0, so B (3 plays) is kept. Priority and then check
                // time decide only when the counts are equal.
                return compareNotTiming(programA,programB);
            }
        }
    }

    private static AdvertisementModel compareTiming(AdvertisementModel programA,AdvertisementModel programB){
        int reslepriority = programA.getPriority() - programB.getPriority();
        if (reslepriority!=0){
            return reslepriority>0 ? programA : programB;
        }
        else {
            return  programB.getCheckTime().after(programA.getCheckTime()) ? programB : programA;
        }
    }

    private static AdvertisementModel compareNotTiming(AdvertisementModel programA,AdvertisementModel programB){
        long resltimes = programA.getTimes() - programB.getTimes();
        if (resltimes!=0){
            return resltimes>0 ? programB : programA;
        }
        else {
            int reslepriority = programA.getPriority() - programB.getPriority();
            if (reslepriority!=0){
                return reslepriority>0 ? programA : programB;
            }
            else{
                return programB.getCheckTime().after(programA.getCheckTime()) ? programB : programA;
            }
        }
    }

    public static boolean isEnable(AdvertisementModel program)
    {
        boolean isEnable = false;
        Date now = new Date();

        if (program.isTiming())
        {
            // Both date bounds are inclusive. Timed programs must also pass the daily window
            // check.
            if (now.compareTo(program.getBeginDate()) >= 0 && now.compareTo(program.getEndDate()) <= 0 && checkTime(program)) {
                isEnable = true;
            }
        }
        else
        {
            if (now.compareTo(program.getBeginDate()) >= 0 && now.compareTo(program.getEndDate()) <= 0)
            {
                isEnable = true;
            }
        }

        return isEnable;
    }

    private static boolean checkTime(AdvertisementModel program)
    {
        boolean isEnable = false;

        Calendar now = Calendar.getInstance();
        Calendar programTime = Calendar.getInstance();
        programTime.setTime(program.getBeginTime());

        // Times are reduced to seconds since midnight, so only the time of day matters. For
        // example, 08:30:00 becomes 30600.
        long nowtime = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        long begintime = programTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 + programTime.get(Calendar.MINUTE) * 60 + programTime.get(Calendar.SECOND);

        // The length is added as seconds. A begin of 30600 with a length of 600 gives a window of
        // 30600 to 31200 inclusive. Any part of the window past 86399 can never match, because
        // nowtime never exceeds that.
        long endtime = begintime + program.getLength();

        if (nowtime >= begintime && nowtime <= endtime)
        {
            isEnable = true;
        }
        return  isEnable;
    }
}
