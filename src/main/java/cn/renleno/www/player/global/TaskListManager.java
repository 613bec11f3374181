/*
 * Holds pending programs in two lists, "text" entries in textList and all others in taskList, and
 * picks the next one to show for each kind. Selection drops interstitial entries (priority 1) that
 * were already played today or marked not suitable, keeps those within their time window, sorts
 * the rest with ProgramHelper and takes the first. That pick is then checked again: expired or
 * disqualified entries are removed from these lists and from LocalProgramManager, and selection
 * recurses until an entry passes or none is left. The played-today map is persisted through
 * ConfigurationManager, and the extra interstitial rules apply only when the configured code
 * equals "6-109".
 */
package cn.renleno.www.player.global;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.helper.base.ProgramHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class TaskListManager {

    /**
     * Receives removals of expired or disqualified programs, so they leave local storage as well
     * as these lists.
     */
    private LocalProgramManager localProgramManager;
    public ArrayList<ProgramSendModel> taskList = new ArrayList<ProgramSendModel>();
    public ArrayList<ProgramSendModel> textList = new ArrayList<ProgramSendModel>();
    public LinkedHashMap<String, Long> alreadyPlayProgram = new LinkedHashMap<>();//记录今天已播放过的节目，key->id,value->播放时间
    public ArrayList<String> notSuitableProgram = new ArrayList<>();//记录当前不满足播放倒计时插播的节目列表

    public TaskListManager(LocalProgramManager localProgramManager){
        this.localProgramManager = localProgramManager;
    }


    public synchronized void clearLists() {
        taskList.clear();
        textList.clear();
    }

    /**
     * Only one priority -1 entry is accepted, checked against taskList alone, so a second one is
     * ignored. The entry goes to textList when its type is "text" and to taskList for any other
     * type, including null.
     */
    public synchronized void addProgram(ProgramSendModel programSend) {
        if(programSend.getPriority() == -1){
            for (ProgramSendModel p: taskList
                 ) {
               if(p.getPriority() == -1){
                   return;
               }
            }
        }
        String type = programSend.getType();
        if ("text".equals(type)) {
            textList.add(programSend);
        } else {
            taskList.add(programSend);
        }
    }

    public ProgramSendModel getSuitableText() {
        return getSuitable("text");
    }

    public ProgramSendModel getSuitableTask() {
        return getSuitable("normal");
    }

    //重设当天已播放节目记录
    public void resetAlreadyPlayTask(LinkedHashMap<String, Long> alreadyPlayProgram){
        // Copies entries into the existing map rather than replacing it; a null argument leaves
        // the current records as they are.
        if(alreadyPlayProgram != null && this.alreadyPlayProgram != null) {
            this.alreadyPlayProgram.clear();
            this.alreadyPlayProgram.putAll(alreadyPlayProgram);
        }
    }

    //清除当天已播放节目记录
    public void clearAlreadyPlayTask(){
        if(alreadyPlayProgram != null) {
            alreadyPlayProgram.clear();
        }
    }

    //清除不合法的节目列表
    public void clearNotSuitableTask(){
        if(notSuitableProgram != null) {
            notSuitableProgram.clear();
        }
    }

    //添加今天已播放的节目
    public void addAlreadyPlayTask(String program){
        // Records a program id with the current time in milliseconds and persists the whole map,
        // but only the first time that id is seen and only when the configured code is "6-109".
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String code = configurationManager.getCode();
        if (alreadyPlayProgram != null && !alreadyPlayProgram.containsKey(program) && "6-109".equals(code)) {
            alreadyPlayProgram.put(program, new Date().getTime());
            configurationManager.setTodayAlreadyPlayProgram(alreadyPlayProgram);
        }
    }

    //移除中插节目
    public synchronized void removeInterCutProgram(ProgramSendModel programSend) {
        if (programSend == null) {
            return;
        }
        String type = programSend.getType();
        // Only non-text entries with priority 1 are removed; text entries and other priorities
        // stay in place.
        if (!type.equals("text")) {
            if(programSend.getPriority() == 1){
                taskList.remove(programSend);
            }
        }
    }

    public synchronized void removeProgram(ProgramSendModel programSend) {
        String type = programSend.getType();
        if (type.equals("text")) {
            textList.remove(programSend);
        } else {
            taskList.remove(programSend);
        }
    }

    /**
     * Each removal below is followed by a recursive call on the same type, so the next candidate
     * is examined. A task that is skipped without being removed is first added to
     * notSuitableProgram, which getDiffList then excludes, so the recursion moves on to another
     * entry.
     */
    private synchronized ProgramSendModel getSuitable(String type) {

        //预处理
        if (isEmpty(type)) {
            return null;
        }

        Date now = new Date();
        ProgramSendModel task = getFirstTask(type);

        if (task == null) {
            return null;
        }
        // A text pick whose begin time is still in the future yields null rather than trying later
        // text entries.
        if ("text".equalsIgnoreCase(task.getType()) && (task.getBeginTime().after(now))) {
            return null;
        }

        String code = null;
        IPlayerHolder holder = null;
        try {
            // Any failure fetching the managers leaves code and holder null, which turns off every
            // "6-109" rule below.
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            code = configurationManager.getCode();
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            holder = applicationStateManager.getPlayerHolder();
        } catch (Exception e) {
        }
        try {
            //今天已播放过的插播节目，直接移除
            if ("6-109".equals(code) && task.getPriority() == 1) {
                // An interstitial already played today is dropped from this list but kept in local
                // storage, and the next candidate is tried.
                if (alreadyPlayProgram.containsKey(task.getId())) {
                    removeProgram(task);
                    return getSuitable(type);
                }
            }
            //插播的普通节目须包含倒计时插播功能
            if ("6-109".equals(code) && task.getPriority() == 1 && task.getType().equalsIgnoreCase("normal")) {
                //当前正在播的节目，直接播
                if (holder != null && task.equals(holder.getCurrentTask())) {
                    // The entry currently on screen is returned before the countdown checks.
                    return task;
                }
                //判断节目中是否包含了倒计时插播功能
                if (task.getProgram().getJson() != null && task.getProgram().getJson().toLowerCase().contains(ElementType.TVCOUNTDOWNINSERTION.toString())) {
                    //暂不满足播放条件时，记入不合适列表并跳到下一个task
                    if (holder != null && System.currentTimeMillis() - holder.getHomeTime() < 0) {
                        if (!notSuitableProgram.contains(task.getId())) {
                            notSuitableProgram.add(task.getId());
                        }
                        return getSuitableTask();
                    }
                } else {
                    // A normal interstitial whose lowercased JSON lacks the countdown element name
                    // is removed from both these lists and local storage.
                    removeProgram(task);
                    localProgramManager.removeProgram(task);
                    return getSuitable(type);
                }
            }
        } catch (Exception e) {
        }

        //检查是否已过结束时间
        if (task.getEndTime().before(now)) {
            // Past its end time, the entry is removed everywhere and the next candidate is tried;
            // exceptions from the checks above are swallowed, so this check still runs.
            removeProgram(task);
            localProgramManager.removeProgram(task);
            return getSuitable(type);
        }

        return task;
    }

    private boolean isEmpty(String type) {
        // Any type other than "text" is checked against taskList.
        int size = type.equals("text") ? textList.size() : taskList.size();
        return size == 0;
    }

    private ProgramSendModel getFirstTask(String type) {

        ProgramSendModel task = null;
        List<ProgramSendModel> tmpTextList;
        List<ProgramSendModel> tmpTaskList;

        if (type.equals("text")) {
            // Candidates exclude interstitials whose id was played today or is not suitable, and
            // keep only entries within their time window. After the pick, every entry whose id is
            // in the played-today map is removed from the live list, whatever its priority; the
            // returned reference is taken before this removal.
            tmpTextList = getDiffList(textList, alreadyPlayProgram.keySet(),notSuitableProgram);
            tmpTextList = CollectionUtil.filter(tmpTextList, t -> t.isWithinNow());
            ProgramHelper.sort(tmpTextList);
            task = tmpTextList.size() > 0 ? tmpTextList.get(0) : null;
            List<ProgramSendModel> deleDiffList = getDeleDiffList(textList,alreadyPlayProgram.keySet());
            textList.removeAll(deleDiffList);
        } else {
            tmpTaskList = getDiffList(taskList,alreadyPlayProgram.keySet(),notSuitableProgram);
            tmpTaskList = CollectionUtil.filter(tmpTaskList, t -> t.isWithinNow());
            ProgramHelper.sort(tmpTaskList);
            task = tmpTaskList.size() > 0 ? tmpTaskList.get(0) : null;
            List<ProgramSendModel> deleDiffList = getDeleDiffList(taskList,alreadyPlayProgram.keySet());
            taskList.removeAll(deleDiffList);
        }

        return task;
    }


    //list1-list2
    private List<ProgramSendModel> getDiffList(List<ProgramSendModel> list,Set<String> notInto, List<String> notSuitableList){

        // Returns the given list itself, not a copy, when it is null or both exclusion collections
        // are null.
        if (list == null || (notSuitableList == null && notInto == null)) {
            return list;
        }

        List<String> minusList = new ArrayList<String>();
        if(notSuitableList != null) {
            minusList.addAll(notSuitableList);
        }
        if(notInto != null) {
            Iterator<String> itL = notInto.iterator();
            while (itL.hasNext()) {
                String l = itL.next();
                minusList.add(l);
            }
        }

        List<ProgramSendModel> diffList = new ArrayList<ProgramSendModel>();
        for (ProgramSendModel programSend: list){
            // 1. 如果该节目是插播，才跳过
            // 2. 非插播的，直接追加上去播放
            if (minusList.contains(programSend.getId()) && programSend.getPriority() == 1){
                continue;
            }
            diffList.add(programSend);
        }

        return diffList;
    }

    //list中id包含在notInto里的节目
    private List<ProgramSendModel> getDeleDiffList(List<ProgramSendModel> list,Set<String> notInto){

        // Unlike getDiffList, matching ignores priority, so any entry whose id is in the set is
        // selected for removal; with a null set the whole list is returned.
        if (list == null || notInto == null) {
            return list;
        }

        List<String> minusList = new ArrayList<String>();
        if(notInto != null) {
            Iterator<String> itL = notInto.iterator();
            while (itL.hasNext()) {
                String l = itL.next();
                minusList.add(l);
            }
        }

        List<ProgramSendModel> diffList = new ArrayList<ProgramSendModel>();
        for (ProgramSendModel programSend: list){
            if (minusList.contains(programSend.getId())){
                diffList.add(programSend);
            }
        }

        return diffList;
    }
}
