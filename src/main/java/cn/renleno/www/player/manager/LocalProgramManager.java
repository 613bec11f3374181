/*
 * Keeps the player's programs as serialized files under the work directory and keeps the live
 * player holder in step with them. Programs are stored by type ("text", "normal", "reserved"),
 * read back by scanning those folders, and deleted once expired, once they are reserved programs
 * beyond the newest three, or once their time span is covered by continuous programs. A separate
 * default program is cached in memory and persisted under "list/default". Resource files that no
 * kept program references are found by comparing every path under "resource" with the files each
 * program's element data collects, and are then deleted with their ".hash" and ".rsid" companions.
 */
package cn.renleno.www.player.manager;

import android.text.TextUtils;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.helper.base.ProgramHelper;
import cn.renleno.www.player.utils.CollectionUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LocalProgramManager extends Manager {

    /**
     * The reserved program currently pushed into the holder, or null; it is set only when the
     * holder exists and accepts a new reserved program.
     */
    ProgramSendModel reservedProgram;
    /**
     * Lazily loaded cache of the default program; clear() drops it so the next getDefaultProgram()
     * reads it from disk again.
     */
    ProgramSendModel defaultProgram;

    /**
     * Returns 1 when a reserved file was found and the holder step did not throw, and 0 when
     * nothing was found or an exception was logged. The found model is turned into a one-off
     * "normal" program with priority 5 that plays from now for its own length.
     */
    public synchronized int addReservedProgram(String name) {

        ProgramSendModel psm = null;
        // An empty or null name picks the most recently modified reserved file; otherwise the
        // exact name is looked up, falling back to a file called "default".
        if (TextUtils.isEmpty(name)) {
            psm = findModelByNewestTime();
        } else {
            psm = findModelByName(name);
        }
        if (psm != null) {
            psm.setPriority(5);
            Calendar bg = Calendar.getInstance();
            Calendar end = (Calendar) bg.clone();
            // Example: len 30 at 10:00:00 gives an end time of 10:00:30.
            end.add(Calendar.SECOND, psm.getLen());
            psm.setBeginTime(bg.getTime());
            psm.setEndTime(end.getTime());
            psm.setType("normal");

            try {
                ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                IPlayerHolder holder = manager.getPlayerHolder();
                // An equal model is not pushed again, so repeated calls for the same program do
                // not stack in the holder. When the holder is null, 1 is still returned but
                // reservedProgram is left unchanged.
                if (holder != null && !psm.equals(this.reservedProgram)) {
                    if (this.reservedProgram != null) {
                        holder.removeProgram(this.reservedProgram);
                    }
                    holder.addProgram(psm);
                    this.reservedProgram = psm;
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returns true only when the reserved program being dropped is the task the holder is playing
     * right now. The field is cleared whether or not a holder exists.
     */
    public synchronized boolean removeCurrentReservedProgram() {
        boolean result = false;
        if (this.reservedProgram != null) {
            ApplicationStateManager appmanager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            IPlayerHolder holder = appmanager.getPlayerHolder();
            ProgramSendModel currentTask = holder != null ? holder.getCurrentTask() : null;
            if (this.reservedProgram != null && this.reservedProgram.equals(currentTask)) {
                result = true;
            }

            if (holder != null) {
                holder.removeProgram(this.reservedProgram);
            }
            this.reservedProgram = null;
        }
        return result;
    }

    /**
     * The file is written before the holder is touched, so a program is on disk even when
     * ProgramHelper rejects it for the holder. Exceptions propagate to the caller.
     */
    public synchronized void add(ProgramSendModel programSend) throws Exception {
        serializeProgram(programSend);

        ApplicationStateManager appmanager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        IPlayerHolder holder = appmanager.getPlayerHolder();

        if (holder != null && ProgramHelper.shouldAddToHolder(programSend)) {
            holder.addProgram(programSend);
        }
    }

    /**
     * Presence is judged only by the file name that ProgramHelper derives from the model, not by
     * its content.
     */
    public boolean isExist(ProgramSendModel programSend) {
        File programfile = new File(ProgramHelper.getSerializeFilenamebyModel(programSend, getWorkDirectory()));
        return programfile.exists();
    }

    /**
     * Deletes only the stored file; the holder is left alone, so callers that need playback to
     * stop must remove the program from the holder themselves.
     */
    public synchronized void removeProgram(final ProgramSendModel programSendModel) {
        if (programSendModel == null) {
            return;
        }
        File programfile = new File(ProgramHelper.getSerializeFilenamebyModel(programSendModel, getWorkDirectory()));
        if (programfile.exists()) {
            programfile.delete();
        }
    }


    /**
     * id must be non-null. Every stored program, reserved ones included, is scanned, and if
     * several share the id the last one in the scan order wins. It is removed from the holder
     * first and then from disk.
     */
    public synchronized void removeProgramById(String id) {
        List<ProgramSendModel> remove = new ArrayList<>();
        List<ProgramSendModel> list = getAllList();
        ProgramSendModel target =null;
        for (ProgramSendModel programSendModel : list) {
            if (id.equals(programSendModel.getId())) {
                target=programSendModel;
            }
        }
        if(target!=null){
            ApplicationStateManager appmanager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            IPlayerHolder holder = appmanager.getPlayerHolder();
            if (holder != null) {
                holder.removeProgram(target);
            }
            removeProgram(target);
        }
    }

    /**
     * Removes everything below the directory depth-first but keeps the directory itself; a missing
     * or read-only directory is a no-op.
     */
    private void clearDirectory(File file) {
        if (!file.exists() || !file.canWrite()) {
            return;
        }
        File[] list_file = file.listFiles();
        for (int i = 0; i < list_file.length; i++) {
            File file_tmp = list_file[i];
            if (file_tmp.exists() && file.canWrite() && file_tmp.isDirectory()) {
                clearDirectory(file_tmp);
            }
            if (file_tmp.exists() && file.canWrite()) {
                file_tmp.delete();
            }
        }
    }

    /**
     * Returns false only when clearing throws; a missing "list" folder still counts as success.
     */
    public boolean clearListDirectory() {
        boolean isTrue;
        String file_path = getWorkDirectory() + "/list";
        try {
            File file = new File(file_path);
            clearDirectory(file);
            isTrue = true;
        } catch (Exception e) {
            isTrue = false;
            PlayerLogWriter.getLogWriter().log(e);
        }
        return isTrue;
    }

    /**
     * Deletes unreferenced resources except those in keptFiles and everything inside the given
     * directories. Paths are matched as exact strings, so the work directory path must read the
     * same way here as in the absolute paths listAllFiles produces.
     */
    public void removeExpired(final List<String> keptFiles, List<String> directories) {

        List<String> expiredFiles = getExpiredFiles();
        // A map is used as a set so each removal is a constant-time key lookup.
        HashMap<String, String> map = new HashMap<>();
        for (String file : expiredFiles) {
            map.put(file, "");
        }
        for (String dir : directories) {
            File dirFile = new File(getWorkDirectory() + "/resource" + dir);
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File dirFileitem : files) {
                    String ft = dirFileitem.getPath();
                    map.remove(ft);
                }
            }
        }
        for (String file : keptFiles) {
            String ft = getWorkDirectory() + "/resource" + file;
            if (map.containsKey(ft)) {
                map.remove(ft);
            } else if (map.containsKey(ft + ".tmp")) {
                map.remove(ft + ".tmp");
                map.remove(ft + ".tmp" + ".hash");
                map.remove(ft + ".rsid");
            }
        }
        for (String file : map.keySet()) {
            File f = new File(file);
            // Non-empty directories are skipped so that a folder holding files is never removed
            // wholesale.
            if (f.isDirectory() && f.listFiles().length > 0) {
                continue;
            }
            if (f.exists()) {
                f.delete();
            }
            // Companion files are not listed by listAllFiles, so they are deleted here next to
            // their main file.
            f = new File(file + ".hash");
            if (f.exists()) {
                f.delete();
            }
            f = new File(file + ".rsid");
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * 返回本地尚未保存的新任务；同时删除过期节目、多余的预约节目（保留最新3个），
     * 以及时间段被连续节目覆盖的节目
     */
    public ArrayList<ProgramSendModel> filterAndRemoveLocalOld(ProgramSendModel[] set) {


        Calendar todayZeroTime = DateUtil.getTodayZeroTime();

        ArrayList<ProgramSendModel> list = new ArrayList<>();

        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        IPlayerHolder holder = asm.getPlayerHolder();
        List<ProgramSendModel> curList = getAllList();

        for (ProgramSendModel psm : set) {
            if (!curList.contains(psm)) {
                list.add(psm);
            }
        }

        List<ProgramSendModel> removeExpiredPrograms = removeExpiredPrograms();
        for (ProgramSendModel programSendModel : removeExpiredPrograms) {
            curList.remove(programSendModel);
        }

        // Reserved programs take no part in the coverage check below.
        curList = CollectionUtil.filter(curList, t -> !StringUtil.equals(t.getType(),"reserved"));

        ProgramHelper.sort(curList);

        List<ProgramSendModel.DateSpan> dateSpans = new ArrayList<>();

        List<ProgramSendModel> removeList = new ArrayList<>();
        for (ProgramSendModel p : curList) {

            // Both ends are clamped to today's midnight. Example: a program from 20:00 yesterday
            // to 08:00 today gets the span 00:00 to 08:00 today, and one that ended yesterday
            // collapses to a zero-length span at midnight.
            long beginTime = Math.max(p.getBeginTime().getTime(), todayZeroTime.getTimeInMillis());
            long endTime = Math.max(p.getEndTime().getTime(), todayZeroTime.getTimeInMillis());
            ProgramSendModel.DateSpan span = new ProgramSendModel.DateSpan(beginTime, endTime);

            boolean isWithin = false;


            // The program is dropped when an accumulated span of continuous programs already
            // covers it; because the list is sorted first, the processing order decides which
            // program wins.
            for (ProgramSendModel.DateSpan dateSpan : dateSpans) {

                if (dateSpan.isWithin(span)) {
                    isWithin = true;
                    removeList.add(p);
                    break;
                }

            }

            // 不连续节目 不要删
            if (isWithin == false && p.isContinuousProgram()) {
                // Merging right away keeps dateSpans as a set of disjoint blocks, so later
                // programs can be tested against the combined coverage.
                dateSpans.add(span);
                joinDateSpan(dateSpans);
            }
        }

        for (ProgramSendModel programSendModel : removeList) {
            removeProgram(programSendModel);

        }

        return list;
    }

    /**
     * Merges spans pairwise until no pair joins; a true result from tryJoin is taken to mean that
     * span i now covers span j, so j is dropped and the scan restarts from the beginning.
     */
    private void joinDateSpan(List<ProgramSendModel.DateSpan> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).tryJoin(list.get(j))) {
                    list.remove(j);
                    joinDateSpan(list);
                    return;
                }
            }
        }
    }

    /**
     * Returns null when nothing has been saved as default yet. A loaded value stays cached until
     * clear() is called.
     */
    public ProgramSendModel getDefaultProgram() {
        if (defaultProgram == null) {
            String defaultPath = getWorkDirectory() + "/list/default";
            File defaultFile = new File(defaultPath);
            if (defaultFile.exists())
                defaultProgram = SerializeUtil.deserialize(defaultPath, ProgramSendModel.class);
        }
        return defaultProgram;
    }

    public void clear() {
        defaultProgram = null;
    }

    /**
     * Returns null when the same program is already the default, and otherwise returns the
     * previous default, which may itself be null. The argument must be non-null, because it is
     * cloned so that the caller's object is not modified.
     */
    public ProgramSendModel setDefaultProgram(ProgramSendModel defaultProgram) {

        if (this.defaultProgram != null && this.defaultProgram.equals(defaultProgram)) {
            return null;
        }
        ProgramSendModel oldDefault = this.defaultProgram;
        this.defaultProgram = defaultProgram.clone();

        UUID uuid = UUID.randomUUID();
        this.defaultProgram.setId("0");


        // The clone is stored with id "0", priority -1 and a validity window from early 1970 to
        // 130 years later, which in effect keeps it always valid.
        this.defaultProgram.setPriority(-1);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(0);
        now.set(1970, 1, 1);
        this.defaultProgram.setBeginTime(now.getTime());
        now.add(Calendar.YEAR, 130);
        this.defaultProgram.setEndTime(now.getTime());

        String defaultPath = getWorkDirectory() + "/list/default";
        // Saved to disk before returning, so the in-memory and on-disk defaults agree.
        SerializeUtil.serialize(defaultPath, this.defaultProgram);
        return oldDefault;
    }

    /**
     * The widest possible date range, so every stored text, normal and reserved program is
     * returned.
     */
    private synchronized List<ProgramSendModel> getAllList() {
        Date min = new Date(Long.MIN_VALUE);
        Date max = new Date(Long.MAX_VALUE);
        return getDurationList(min, max,true);
    }

    public synchronized List<ProgramSendModel> getAllListWithDefault() {
        Date min = new Date(Long.MIN_VALUE);
        Date max = new Date(Long.MAX_VALUE);
        // The default program, when one exists, is appended last.
        List<ProgramSendModel> list = getDurationList(min, max,true);
        ProgramSendModel psm = getDefaultProgram();
        if (psm != null) {
            list.add(psm);
        }
        return list;
    }

    public synchronized List<ProgramSendModel> getAllListWithoutReserved() {
        Date min = new Date(Long.MIN_VALUE);
        Date max = new Date(Long.MAX_VALUE);
        return getDurationList(min, max,false);
    }


    /**
     * The result is ordered by type: text, then normal, then reserved when requested.
     */
    private List<ProgramSendModel> getDurationList(Date dateA, Date dateB,boolean withReserved) {
        List<ProgramSendModel> list = new ArrayList<>();
        list.addAll(getDrationListbyType(dateA, dateB, "text"));
        list.addAll(getDrationListbyType(dateA, dateB, "normal"));
        if(withReserved){
            list.addAll(getDrationListbyType(dateA, dateB, "reserved"));
        }
        return list;
    }

    private List<ProgramSendModel> getDrationListbyType(Date dateA, Date dateB, String type) {
        List<ProgramSendModel> list = new ArrayList<>();
        String Dir = ProgramHelper.getSerializePathbyType(type, getWorkDirectory());
        File Dirfile = new File(Dir);
        if (Dirfile.exists()) {
            // Only files that ProgramHelper's filter accepts for this range and type are read; a
            // missing folder or no match gives an empty list.
            String[] files = Dirfile.list(ProgramHelper.getDrationFilenameFilter(dateA, dateB, type));
            if (files == null || files.length == 0) {
                return list;
            }
            for (String fileName : files) {
                ProgramSendModel psm = SerializeUtil.deserialize(ProgramHelper.getSerializeFilenamebyType(fileName, type, getWorkDirectory()), ProgramSendModel.class);
                // Files that fail to deserialize are skipped rather than failing the whole
                // listing.
                if (psm != null) {
                    list.add(psm);
                }
            }
        }
        return list;
    }


    private void serializeProgram(ProgramSendModel programSend) {
        SerializeUtil.serialize(ProgramHelper.getSerializeFilenamebyModel(programSend, getWorkDirectory()), programSend);
    }

    /**
     * An exact name match wins; otherwise a file named "default" in any letter case triggers
     * loading the file literally named "default".
     */
    private ProgramSendModel findModelByName(String name) {
        String reservedlDir = ProgramHelper.getSerializePathbyType("reserved", getWorkDirectory());
        File reservedlDirfile = new File(reservedlDir);
        if (reservedlDirfile.exists()) {
            String[] files = reservedlDirfile.list();
            if (files == null || files.length == 0) {
                return null;
            }
            for (String fileName : files) {
                if (fileName.equals(name)) {
                    return SerializeUtil.deserialize(ProgramHelper.getSerializeFilenamebyType(name, "reserved", getWorkDirectory()), ProgramSendModel.class);
                }
            }
            for (String s : files) {
                if (s.equalsIgnoreCase("default")) {
                    return SerializeUtil.deserialize(ProgramHelper.getSerializeFilenamebyType("default", "reserved", getWorkDirectory()), ProgramSendModel.class);
                }
            }
        }
        return null;
    }

    private ProgramSendModel findModelByNewestTime() {
        String reservedlDir = ProgramHelper.getSerializePathbyType("reserved", getWorkDirectory());
        File reservedlDirfile = new File(reservedlDir);
        if (reservedlDirfile.exists()) {
            File[] files = reservedlDirfile.listFiles();

            // Sorted newest first by modification time, so index 0 is the most recently written
            // reserved file.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long lhsfiletime = lhs.lastModified();
                    long rhsfiletime = rhs.lastModified();
                    return lhsfiletime - rhsfiletime > 0 ? -1 : 1;
                }
            });

            if (files == null || files.length == 0) {
                return null;
            }
            String name = files[0].getName();
            return SerializeUtil.deserialize(ProgramHelper.getSerializeFilenamebyType(name, "reserved", getWorkDirectory()), ProgramSendModel.class);
        }
        return null;
    }


    /**
     * Returns the reserved programs beyond the three newest without deleting them; the caller
     * deletes them. Example: five files give the two oldest, at indices 3 and 4.
     */
    private List<ProgramSendModel> removeOldReservedProgram() {
        List<ProgramSendModel> list = new ArrayList<>();
        try {
            String reservedlDir = ProgramHelper.getSerializePathbyType("reserved", getWorkDirectory());
            File reservedlDirfile = new File(reservedlDir);
            if (reservedlDirfile.exists()) {
                File[] files = reservedlDirfile.listFiles();
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long lhsfiletime = lhs.lastModified();
                        long rhsfiletime = rhs.lastModified();
                        return lhsfiletime - rhsfiletime > 0 ? -1 : 1;
                    }
                });
                // Three or fewer files means nothing is surplus.
                if (files != null && files.length > 3) {
                    for (int i = 3; i < files.length; i++) {
                        String name = files[i].getName();
                        ProgramSendModel psm = SerializeUtil.deserialize(ProgramHelper.getSerializeFilenamebyType(name, "reserved", getWorkDirectory()), ProgramSendModel.class);
                        // A null result from deserialize is still added to the list.
                        list.add(psm);
                    }
                }
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return list;
    }


    /**
     * Read from ConfigurationManager on every call, so a change of work directory takes effect at
     * once.
     */
    public synchronized String getWorkDirectory() {
        ConfigurationManager configurationmanager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationmanager.getWorkDirectory();
    }

    /**
     * Direct file references are added as they are. For a referenced directory, each immediate
     * entry inside it is added, one level deep only. Duplicates are skipped.
     */
    private void filesAddtoList(String resourceDir, List<String> fs, List<String> ds, List<String> keptList) {
        for (String f : fs) {
            String ft = resourceDir + f;
            if (!keptList.contains(ft)) {
                keptList.add(ft);
            }
        }
        for (String dir : ds) {
            String[] dirFiles = new File(resourceDir + dir).list();
            if (dirFiles != null) {
                for (String file : dirFiles) {
                    String ft = resourceDir + dir + "/" + file;
                    if (!keptList.contains(ft)) {
                        keptList.add(ft);
                    }
                }
            }
        }
    }

    /**
     * Collects absolute paths recursively, adding each directory after its contents.
     */
    private void listAllFiles(List<String> cache, File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;

        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                int length = name.length();
                // Example: "a.mp4.hash" is skipped because its last five characters are ".hash"; a
                // name that is exactly ".hash" has length 5 and is kept.
                if (length > 5 && (name.substring(length - 5, length).toLowerCase().equals(".hash") || name.substring(length - 5, length).toLowerCase().equals(".rsid")))
                    continue;
                else {
                    cache.add(file.getAbsolutePath());
                }

            } else if (file.isDirectory()) {
                listAllFiles(cache, file);
                cache.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Collects non-reserved programs whose date range falls before now, together with surplus
     * reserved programs, and deletes their files. On an exception it logs and returns an empty
     * list, even if some files were already deleted.
     */
    private synchronized List<ProgramSendModel> removeExpiredPrograms() {
        List<ProgramSendModel> list;

        try {
            list = getDurationList(new Date(Long.MIN_VALUE), new Date(),false);
            List<ProgramSendModel> reservedList = removeOldReservedProgram();
            list.addAll(reservedList);
            for (ProgramSendModel programSendModel : list) {
                removeProgram(programSendModel);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Expired programs are purged first, so their resources are no longer counted as referenced
     * and show up as removable.
     */
    private synchronized List<String> getExpiredFiles() {
        List<String> removeList;
        try {
            removeExpiredPrograms();

            String resourceDir = getWorkDirectory() + "/resource";

            List<String> keptList = new ArrayList<>();
            List<ProgramSendModel> keptProgramList = getAllListWithDefault();

            for (ProgramSendModel programSendModel : keptProgramList) {
                // Each remaining program, the default included, lists the files and directories it
                // needs, and these form the kept set.
                ElementData data = ElementDataHelper.parse(programSendModel.getProgram().getJson());
                List<String> fs = new ArrayList<>();
                List<String> ds = new ArrayList<>();
                ElementDataHelper.collectFiles(fs, ds, data);
                filesAddtoList(resourceDir, fs, ds, keptList);
            }

            List<String> allFiles = new ArrayList<>();
            listAllFiles(allFiles, new File(resourceDir));

            removeList = new ArrayList<>();
            // Any path not in the kept set, directories included, is reported as expired; on an
            // exception an empty list is returned so nothing gets deleted.
            for (String f : allFiles) {
                if (!keptList.contains(f)) {
                    removeList.add(f);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            removeList = new ArrayList<>();
        }
        return removeList;
    }
}
