/*
 * Maps program send models to their storage location and orders them for playback. Each of the
 * types "normal", "reserved" and "text" has its own folder under the work directory. "normal" and
 * "text" files are named by their begin and end instants plus the id, so the filter can read the
 * window back from the name. "reserved" files are named by the model name and always pass the
 * filter. Unknown types give null paths and are rejected by the filter, and sort ranks models
 * through a fixed chain of tie-breakers.
 */
package cn.renleno.www.player.helper.base;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.DateUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProgramHelper
{
    /**
     * Only the "reserved" type returns false; any other value, null included, returns true.
     */
    public static boolean shouldAddToHolder(ProgramSendModel programSend) {
        boolean shouldAddToHolder = true;
        String type = programSend.getType();
        if ("reserved".equals(type)) {
            shouldAddToHolder = false;
        }
        return shouldAddToHolder;
    }
    public static String getSerializePathbyModel(ProgramSendModel model, String workDirectory)
    {
        String type = model.getType();
        return getSerializePathbyType(type,workDirectory);
    }

    /**
     * The type must be non-null because equals is called on it; an unrecognized type returns null.
     */
    public static String getSerializePathbyType(String type, String workDirectory)
    {
        String Path = null;
        if (type.equals("normal"))
        {
            Path = workDirectory + "/list/date";
        }
        else if (type.equals("reserved"))
        {
            Path = workDirectory + "/list/name";
        }
        else if (type.equals("text")){
            Path = workDirectory + "/list/text";
        }

        return Path;
    }

    public static String getSerializeFilenamebyModel(ProgramSendModel model, String workDirectory)
    {
        String type = model.getType();
        String name = null;
        // The days come from the model's begin and end dates, with the time of day replaced by the
        // span from getMaxTimeSpan, so begin, end and that span must all be set. E.g. a span of
        // 08:30:00 to 17:00:00 gives "<begin day>083000-<end day>170000-<id>".
        ProgramSendModel.TimeSpan timeSpanMax = model.getMaxTimeSpan();
        // 文件名格式：开始时间-结束时间-id（时间为yyyyMMddHHmmss）
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTime(model.getBeginTime());
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(model.getEndTime());
        // HOUR_OF_DAY is Calendar's 24-hour field, so the span hour is used as given.
        beginTime.set(Calendar.HOUR_OF_DAY, timeSpanMax.timeStartHour);
        beginTime.set(Calendar.MINUTE, timeSpanMax.timeStartMin);
        beginTime.set(Calendar.SECOND, timeSpanMax.timeStartSecond);
        beginTime.set(Calendar.MILLISECOND, 0);
        endTime.set(Calendar.HOUR_OF_DAY, timeSpanMax.timeEndHour);
        endTime.set(Calendar.MINUTE, timeSpanMax.timeEndMin);
        endTime.set(Calendar.SECOND, timeSpanMax.timeEndSecond);
        // The end instant is the last millisecond of its second, though the name keeps only whole
        // seconds.
        endTime.set(Calendar.MILLISECOND, 999);
        if (type.equals("normal"))
        {

            name = DateUtil.getDateFormat("yyyyMMddHHmmss", beginTime.getTime()) + "-"+DateUtil.getDateFormat("yyyyMMddHHmmss", endTime.getTime()) + "-" + model.getId();
        }
        else if (type.equals("reserved"))
        {
            // Reserved files use the model name, so two models with the same name map to one file.
            name = model.getName();
        }
        else if (type.equals("text"))
        {
            name = DateUtil.getDateFormat("yyyyMMddHHmmss", beginTime.getTime()) + "-"+DateUtil.getDateFormat("yyyyMMddHHmmss", endTime.getTime()) + "-" + model.getId();
        }

        // An unknown type leaves the name null and the whole path null.
        return getSerializeFilenamebyType(name, type, workDirectory);
    }


    public static String getSerializeFilenamebyType(String name, String type, String workDirectory)
    {
        String Filename = null;
        if (type.equals("normal"))
        {
            Filename =  workDirectory + "/list/date/" + name;
        }
        else if (type.equals("reserved"))
        {
            Filename = workDirectory + "/list/name/" + name;
        }
        else if (type.equals("text"))
        {
            Filename =  workDirectory + "/list/text/" + name;
        }
        return  Filename;
    }

    /**
     * Builds a filter for listing one type's folder. For "normal" and "text" it splits the name on
     * '-', parses the first two parts as yyyyMMddHHmmss and passes them with dateA and dateB to
     * DateUtil.withinDrationZone.
     */
    public static FilenameFilter getDrationFilenameFilter(final Date dateA, final Date dateB, final String type)
    {
        return new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                if (type.equals("normal"))
                {
                    // Only the first two parts are read, so an id containing '-' still works; a
                    // name with no '-' throws inside the try and is rejected.
                    String[] dradate = filename.split("-");
                    Date[] dateArray = {null, null};
                    try
                    {
                        dateArray[0] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[0]);
                        dateArray[1] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[1]);
                    }
                    catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                        return false;
                    }

                    if (dateArray[0] == null || dateArray[1] == null)
                    {
                        return false;
                    }

                    return DateUtil.withinDrationZone(dateA, dateB, dateArray[0], dateArray[1]);
                }
                else if (type.equals("reserved"))
                {
                    return true;
                }
                else if (type.equals("text"))
                {
                    String[] dradate = filename.split("-");
                    Date[] dateArray = {null, null};
                    try
                    {
                        dateArray[0] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[0]);
                        dateArray[1] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[1]);
                    }
                    catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                        return false;
                    }
                    if (dateArray[0] == null || dateArray[1] == null)
                    {
                        return false;
                    }

                    return DateUtil.withinDrationZone(dateA, dateB, dateArray[0], dateArray[1]);
                }

                // Any other type rejects every file.
                return false;
            }
        };
    }
    /**排序依据：是否已开始、priority、order、sendTime、checkTime、id*/
    public static void sort(List<ProgramSendModel> list) {
        // Directions of the chain: started before not started; priority, order, checkTime and id
        // descending; sendTime, where used, ascending.
        Collections.sort(list, new Comparator<ProgramSendModel>() {
            @Override
            public int compare(ProgramSendModel m1, ProgramSendModel m2) {
                Calendar now = Calendar.getInstance();

                Calendar m1bg = (Calendar) now.clone();
                m1bg.setTime(m1.getBeginTime());
                Calendar m2bg = (Calendar) now.clone();
                m2bg.setTime(m2.getBeginTime());

                // A begin time equal to now counts as not started. E.g. m1 started and m2 not
                // gives 0 - 1 = -1, so m1 sorts first.
                int compareDartion = (!m1bg.before(now) ? 1 : 0) - (!m2bg.before(now) ? 1 : 0);
                if (compareDartion != 0) {
                    return compareDartion;
                }
                // E.g. m1 at priority 5 and m2 at 3 gives 3 - 5 = -2, putting m1 first.
                int comparePriority = m2.getPriority() - m1.getPriority();
                if (comparePriority != 0) {
                    return comparePriority;
                }
                int compareOrder = m2.getOrder() - m1.getOrder();
                if (compareOrder != 0) {
                    return compareOrder;
                }

                // The send-time step applies only when the configuration manager's code equals
                // that literal and both priorities are 1; the earlier send time ranks first.
                if ("6-109".equals(((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getCode())
                && 1 == m1.getPriority() && m2.getPriority() == m1.getPriority()) {

                    Calendar m1bgSendTime = (Calendar) now.clone();
                    m1bgSendTime.setTime(m1.getSendTime());
                    Calendar m2bgSendTime = (Calendar) now.clone();
                    m2bgSendTime.setTime(m2.getSendTime());

                    int compareDartionSendTime = m1bgSendTime.compareTo(m2bgSendTime);
                    if (compareDartionSendTime != 0) {
                        return compareDartionSendTime;
                    }
                }


                // Both check times must be non-null.
                int compareSendDate = m2.getCheckTime().compareTo(m1.getCheckTime());
                if (compareSendDate != 0) {
                    return compareSendDate;
                }
                int id0 = 0, id1 = 0;
                // If m2's id fails to parse, both stay 0 and the string comparison decides; if
                // only m1's fails, id1 stays 0 and m2's parsed value is compared against it.
                try {
                    id0 = Integer.parseInt(m2.getId());
                    id1 = Integer.parseInt(m1.getId());
                } catch (Exception e) {
                }
                if (id0 - id1 != 0) {
                    return id0 - id1;
                }
                // Equal numeric ids, or ids that could not be parsed, fall back to reverse string
                // order.
                return m2.getId().compareTo(m1.getId());
            }
        });
    }
    /**
     * Priority 0 marks a program usable as the default.
     */
    public static boolean asDefaultProgram(ProgramSendModel program) {
        boolean result = false;
        if (program.getPriority() == 0) {
            result = true;
        }
        return result;
    }
}
