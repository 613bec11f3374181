/*
 * Static helpers for program send records: they map a type ("normal", "reserved", "text") to a
 * storage folder and file name under the work directory, filter stored file names by the time span
 * they encode, order programs for play, and classify reserved and default programs. Normal and
 * text file names encode the begin time, end time and id separated by dashes, which the filename
 * filter parses back. Types other than these three give null paths.
 */
package cn.renleno.www.player.global.util;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProgramHelper {

    /**
     * Only type "reserved" is excluded; any other type, including null, returns true.
     */
    public static boolean shouldAddToHolder(ProgramSendModel programSend) {
        boolean shouldAddToHolder = true;

        String type = programSend.getType();
        if ("reserved".equals(type)) {
            shouldAddToHolder = false;
        }
        return shouldAddToHolder;
    }

    public static String getSerializePathbyModel(ProgramSendModel model, String workDirectory) {
        String type = model.getType();
        return getSerializePathbyType(type, workDirectory);
    }

    /**
     * type must be non-null because equals is called on it; an unrecognised type returns null.
     */
    public static String getSerializePathbyType(String type, String workDirectory) {
        String Path = null;
        if (type.equals("normal"))//定期
        {
            Path = workDirectory + "/list/date";
        } else if (type.equals("reserved"))//预存
        {
            Path = workDirectory + "/list/name";
        } else if (type.equals("text"))//字幕
        {
            Path = workDirectory + "/list/text";
        }
        return Path;
    }

    /**
     * Normal and text names are begin time and end time as yyyyMMddHHmmss, then the id, joined by
     * "-"; reserved programs use their name. For an unrecognised type both the name and the
     * returned path are null.
     */
    public static String getSerializeFilenamebyModel(ProgramSendModel model, String workDirectory) {
        String type = model.getType();
        String name = null;
        if (type.equals("normal"))//定期
        {
            name = DateUtil.getDateFormat("yyyyMMddHHmmss", model.getBeginTime()) + "-" + DateUtil.getDateFormat("yyyyMMddHHmmss", model.getEndTime()) + "-" + model.getId();
        } else if (type.equals("reserved"))//预存
        {
            name = model.getName();
        } else if (type.equals("text"))//字幕
        {
            name = DateUtil.getDateFormat("yyyyMMddHHmmss", model.getBeginTime()) + "-" + DateUtil.getDateFormat("yyyyMMddHHmmss", model.getEndTime()) + "-" + model.getId();
        }
        return getSerializeFilenamebyType(name, type, workDirectory);
    }

    public static String getSerializeFilenamebyType(String name, String type, String workDirectory) {
        String Filename = null;
        if (type.equals("normal"))//定期
        {
            Filename = workDirectory + "/list/date/" + name;
        } else if (type.equals("reserved"))//预存
        {
            Filename = workDirectory + "/list/name/" + name;
        } else if (type.equals("text"))//字幕
        {
            Filename = workDirectory + "/list/text/" + name;
        }
        return Filename;
    }

    /**
     * Normal and text files are accepted when the first two dash-separated parts parse as
     * yyyyMMddHHmmss and DateUtil.withinDrationZone accepts them against dateA and dateB. Reserved
     * accepts every file, and other types reject all. A name with no dash throws an index
     * exception at dradate[1], which the catch logs and rejects. Only the first two parts are
     * read, so dashes inside the id do no harm.
     */
    public static FilenameFilter getDrationFilenameFilter(Date dateA, Date dateB, String type) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean IsListDradate = false;
                if (type.equals("normal"))//定期
                {
                    String dradate[] = filename.split("-");
                    Date dateArray[] = new Date[2];
                    try {
                        dateArray[0] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[0]);
                        dateArray[1] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[1]);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        return IsListDradate;
                    }
                    // Guards against parseDate returning null instead of throwing; such a file is
                    // rejected.
                    if (dateArray[0] != null && dateArray[1] != null) {
                        IsListDradate = DateUtil.withinDrationZone(dateA, dateB, dateArray[0], dateArray[1]);
                    }
                } else if (type.equals("reserved"))//预存
                {
                    IsListDradate = true;
                } else if (type.equals("text"))//字幕
                {
                    String dradate[] = filename.split("-");
                    Date dateArray[] = new Date[2];

                    try {
                        dateArray[0] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[0]);
                        dateArray[1] = DateUtil.parseDate("yyyyMMddHHmmss", dradate[1]);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        return IsListDradate;
                    }
                    if (dateArray[0] != null && dateArray[1] != null) {
                        IsListDradate = DateUtil.withinDrationZone(dateA, dateB, dateArray[0], dateArray[1]);
                    }
                }
                return IsListDradate;
            }
        };
    }

    /**
     * 对节目清单进行排序
     */
    public static void sort(List<ProgramSendModel> list) {

        // Order: programs already started come first, then higher priority, then higher order.
        // Next, for code "WM_9" with both at priority 1, the earlier send time comes first.
        // Then a later check time comes first, and the id ascending breaks the
        // last tie.
        Collections.sort(list, new Comparator<ProgramSendModel>() {
            @Override
            public int compare(ProgramSendModel model1, ProgramSendModel model2) {
                int compareDartion = 0;
                Calendar o1bg, o2bg;
                // Taken anew on every comparison, so a program whose begin time passes during a
                // long sort can be classed differently by later comparisons.
                Calendar now = Calendar.getInstance();
                o1bg = (Calendar) now.clone();
                o1bg.setTime(model1.getBeginTime());
                o2bg = (Calendar) now.clone();
                o2bg.setTime(model2.getBeginTime());
                // Before is strict, so a begin time equal to now counts as not started. If model1
                // has started and model2 has not, 0 - 1 = -1 puts model1 first.
                compareDartion = (o1bg.before(now) ? 0 : 1) - (o2bg.before(now) ? 0 : 1);
                if (compareDartion == 0)//已开始的在前 未开始的在后
                {
                    // Priority 5 against 3 gives 3 - 5 = -2, which places the higher-priority
                    // model1 first.
                    int comparePriority = model2.getPriority() - model1.getPriority();
                    if (comparePriority != 0)//优先级 越高的在前
                    {
                        compareDartion = comparePriority;
                    } else {
                        int compareOrder = model2.getOrder() - model1.getOrder();
                        if (compareOrder != 0)//排序 越大的在前
                        {
                            compareDartion = compareOrder;
                        } else {
                            // Looks up ConfigurationManager on every tie, so the manager must be
                            // registered before sorting reaches this branch.
                            if ("WM_9".equals(((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getCode())) {
                                if (1 == model1.getPriority()) {
                                    if(model2.getPriority() == model1.getPriority()){
                                        Calendar m1bgSendTime;
                                        Calendar m2bgSendTime;
                                        m1bgSendTime = (Calendar) now.clone();
                                        m1bgSendTime.setTime(model1.getSendTime());
                                        m2bgSendTime = (Calendar) now.clone();
                                        m2bgSendTime.setTime(model2.getSendTime());
                                        // An equal send time gives 0 and falls through to the
                                        // check-time comparison. Otherwise the earlier comes first.
                                        compareDartion = m1bgSendTime.compareTo(m2bgSendTime);
                                        if (compareDartion != 0) {
                                            return compareDartion;
                                        }
                                    }
                                }
                            }
                            // Reversed arguments order check times descending; both check times
                            // and ids must be non-null.
                            int compareSendDate = model2.getCheckTime().compareTo(model1.getCheckTime());
                            if (compareSendDate != 0)//下载时间越大 越靠前
                            {
                                compareDartion = compareSendDate;
                            } else {
                                compareDartion = model1.getId().compareTo(model2.getId());
                            }
                        }
                    }
                }
                return compareDartion;
            }
        });

    }

    /**
     * 是否为默认节目
     */
    public static boolean asDefaultProgram(ProgramSendModel programSend) {
        // Priority 0 marks a default program; every other value, negative included, returns false.
        if (programSend.getPriority() == 0) {
            return true;
        }
        return false;
    }
}
