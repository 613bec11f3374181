/*
 * Tracks the download progress of each program the player receives and saves it as JSON through
 * DownLoadManagerPreferences. Programs sit in an ordered list of DownloadProgram objects. Each one
 * holds one map per file, keyed by its path, with progress, size, state code, message and original
 * name. Callers add a program first, then its files, then update progress, state, message or name
 * by file path. Those per-file setters walk every program, so a path held by two programs changes
 * in both. initDownloadManager replays the same call sequence from the saved JSON, and
 * setDownloadProgress with isWriteFile set writes toJson back.
 */
package cn.renleno.www.player.manager;

import android.text.TextUtils;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.preferences.DownLoadManagerPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager extends Manager {
    private static final String tag = DownloadManager.class.getSimpleName();

    /**
     * Insertion order is kept and becomes the order of the saved JSON array. The list object is
     * also the monitor for every synchronized block here; addProgram, addFile,
     * setDownloadProgramStateCode and the read methods do not take it.
     */
    private ArrayList<DownloadProgram> programlist = new ArrayList<>();

    /**
     * Fetched once when the manager is built; only its context is used, to reach the preferences
     * store.
     */
    private ApplicationStateManager am = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

    public static final String TYPE_PROGRAM = "program"; // 节目
    public static final String TYPE_ADVERTISE = "advertisement"; // 广告
    public static final String TYPE_WEIXIN = "weixin"; // 微信

    private static final String SIZE_KEY = "size";
    private static final String CURRENTTIME_KEY = "currentTime";
    private static final String STARTTIME_KEY = "startTime";
    private static final String FILEPATH_KEY = "filepath";
    private static final String PROGRESS_KEY = "progress";
    private static final String FILES_KEY = "files";
    private static final String PROGRAMNAME_KEY = "programName";
    private static final String STATECODE_KEY = "statecode";
    private static final String TYPE_KEY = "type";
    private static final String STATEMSG_KEY = "statemsg";
    private static final String ORIGINAL_NAME = "originalName";

    /**
     * 10 MiB, i.e. 10,485,760 bytes; isOutOfSpace wants strictly more usable space than this.
     */
    public static final long LEFTSPACE = 1024 * 1024 * 10;

    /**
     * An empty saved string leaves the current list as it is. Otherwise the list is cleared and
     * rebuilt, and any exception part way is logged, leaving only the programs and files read
     * before it.
     */
    public void initDownloadManager() {
        String json = DownLoadManagerPreferences.loadDownloadState(am.getContext());
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray downloadarray = new JSONArray(json);
            // Runs only after the top-level array has parsed, so malformed saved text keeps the
            // existing list.
            clear();
            for (int i = 0; i < downloadarray.length(); i++) {
                JSONObject downloadprogram = (JSONObject) downloadarray.get(i);
                String programname = (String) downloadprogram.get(PROGRAMNAME_KEY);
                String type = (String) downloadprogram.get(TYPE_KEY);
                int statecode = downloadprogram.getInt(STATECODE_KEY);
                JSONArray filearrays = downloadprogram.getJSONArray(FILES_KEY);
                // addProgram drops the first stored program of the same type. If the saved array
                // holds two programs of one type, only the later one survives with its files.
                addProgram(programname, type);
                // Restores the program's own state code, which addProgram reset to 2.
                setDownloadProgramStateCode(programname, type, statecode);
                for (int j = 0; j < filearrays.length(); j++) {
                    JSONObject file = (JSONObject) filearrays.get(j);
                    String filename = file.getString(FILEPATH_KEY);
                    String progress = file.getString(PROGRESS_KEY);
                    String size = file.getString(SIZE_KEY);
                    // originalName falls back to null, the same as a file whose name was never
                    // set.
                    String originalName = file.optString(ORIGINAL_NAME, null);
                    // A file saved without a state code comes back as 2, which isNoWaitProgram
                    // counts as still waiting.
                    int file_state_code = 2;
                    try {
                        file_state_code = file.getInt(STATECODE_KEY);
                    } catch (Exception e) {
                    }
                    // Same fallback idea as the state code: a missing message gets a fixed
                    // default.
                    String stateMsg = "download waitting";
                    try {
                        stateMsg = file.getString(STATEMSG_KEY);
                    } catch (Exception e) {
                    }
                    addFile(programname, filename);
                    // isnormal is true so the saved progress is restored, and the "2" variant does
                    // not save, so a restore never rewrites the stored state. A value that is not
                    // a number throws here and ends the restore through the outer catch.
                    setDownloadProgress2(filename, Float.parseFloat(progress), Long.parseLong(size), true);
                    setDownloadState(filename, file_state_code);
                    setDownloadMsg(filename, stateMsg);
                    setFileName(filename, originalName);
                }
            }
        } catch (Exception e) {
            // Restore failures are only logged; the manager keeps whatever was rebuilt.
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 移除第一个同类型的下载节目，再添加新的下载节目
     */
    public void addProgram(String downloadlistname, String type) {
        // At most one entry is removed: the first whose type matches, whatever its name. The new
        // entry is then appended with a fresh start time, state 2 and no files. Example:
        // [A/program, B/advertisement] plus addProgram("C", "program") gives [B/advertisement,
        // C/program]. type must not be null.
        DownloadProgram programtemp = null;
        boolean needAdd = true;
        for (DownloadProgram program : programlist) {
            if (!type.equals(program.getType())) {
                continue;
            }
            // Both branches keep the same program and leave the loop; a name match changes nothing
            // about what is removed.
            if (downloadlistname.equals(program.getProgramName())) {
                programtemp = program;
                break;
            }
            programtemp = program;
            break;
        }
        if (programtemp != null) {
            programlist.remove(programtemp);
        }
        if (needAdd) {
            // Re-adding an existing name still creates an empty entry, so the earlier files of
            // that program are gone.
            DownloadProgram dp = new DownloadProgram(downloadlistname, type);
            programlist.add(dp);
        }
    }

    /**
     * 设置下载节目的状态码
     */
    public void setDownloadProgramStateCode(String downloadlistname, String type, int statecode) {
        // Updates every entry that matches both name and type; an unknown pair changes nothing.
        for (DownloadProgram program : programlist) {
            String name = program.getProgramName();
            if (name.equals(downloadlistname) && type.equals(program.getType())) {
                program.setStatecode(statecode);
            }
        }
    }

    /**
     * 节目中没有状态为 404 的文件
     */
    public boolean isFullProgram(String downloadlistname, String type) {
        // Checks only the first entry with this name and type. It also returns true when no entry
        // matches or the entry has no files.
        for (DownloadProgram program : programlist) {
            String name = program.getProgramName();
            if (name.equals(downloadlistname) && type.equals(program.getType())) {
                List<Map<String, Object>> list = program.getDownloadlist();
                for (Map<String, Object> map : list) {
                    String filename = (String) map.get(FILEPATH_KEY);
                    // A file that never got a state reads as 1 here, so it never counts as 404.
                    int state = program.getFileState(filename);
                    if (state == 404) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * 节目中没有等待下载的文件
     */
    public boolean isNoWaitProgram(String downloadlistname, String type) {
        // Same walk as isFullProgram but looking for state 2. A file added through addFile has no
        // state yet and reads as 1, so it is not waiting until setDownloadState gives it 2.
        for (DownloadProgram program : programlist) {
            String name = program.getProgramName();
            if (name.equals(downloadlistname) && type.equals(program.getType())) {
                List<Map<String, Object>> list = program.getDownloadlist();
                for (Map<String, Object> map : list) {
                    String filename = (String) map.get(FILEPATH_KEY);
                    int state = program.getFileState(filename);
                    if (state == 2) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * True when the work directory is empty, missing, not writable, or has 10 MiB or less usable
     * space. Example: exactly 10,485,760 bytes usable counts as out of space; one byte more does
     * not.
     */
    public boolean isOutOfSpace() {
        String path = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return !(file.canWrite() && file.getUsableSpace() > LEFTSPACE);
    }

    /**
     * Matches by name alone and ignores type. If several entries share the name, the last one in
     * the list gets the file, and an unknown name is ignored.
     */
    public void addFile(String downloadlistname, String filename) {
        DownloadProgram dp = null;
        for (DownloadProgram dp_temp : programlist) {
            if (dp_temp.getProgramName().equals(downloadlistname)) {
                dp = dp_temp;
            }
        }
        if (dp != null) {
            dp.addDownloadFile(filename);
        }
    }

    /**
     * Applies to every program that holds this path, not just one.
     */
    public void setFileName(String filename, String originalName) {
        synchronized (programlist) {
            for (DownloadProgram dm : programlist) {
                dm.setFileName(filename, originalName);
            }
        }
    }

    public void clear() {
        synchronized (programlist) {
            programlist.clear();
        }
    }

    /**
     * Keeps only programs whose name equals the name of some ProgramSendModel; types are not
     * compared. An empty array removes every program.
     */
    public void clear(ProgramSendModel[] programSet) {
        synchronized (programlist) {
            ArrayList<DownloadProgram> deleteprogram = new ArrayList<>();
            for (DownloadProgram downloadProgram : programlist) {
                boolean isdelete = true;
                String p_name = downloadProgram.getProgramName();
                for (ProgramSendModel programSendModel : programSet) {
                    String name = programSendModel.getName();
                    if (p_name.equals(name)) {
                        isdelete = false;
                        break;
                    }
                }
                if (isdelete) {
                    deleteprogram.add(downloadProgram);
                }
            }
            // Removal happens after the scan because removing while iterating the same ArrayList
            // throws ConcurrentModificationException.
            for (DownloadProgram deldownloadProgram : deleteprogram) {
                programlist.remove(deldownloadProgram);
            }
        }
    }

    /**
     * 设置文件下载的进度 文件保存名字 文件大小
     */
    public void setDownloadProgress(String filename, float progress, long size, boolean isnormal, boolean isWriteFile) {
        // With isnormal false only the size changes and the stored progress stays. With
        // isWriteFile the whole list is serialized and saved while the lock is still held.
        synchronized (programlist) {
            for (DownloadProgram dm : programlist) {
                dm.setFileProgress(filename, progress, size, isnormal);
            }
            if (isWriteFile) {
                DownLoadManagerPreferences.saveDownloadState(am.getContext(), toJson());
            }
        }
    }

    /**
     * Same update as setDownloadProgress but never saves; initDownloadManager uses it while
     * restoring.
     */
    public void setDownloadProgress2(String filename, float progress, long size, boolean isnormal) {
        synchronized (programlist) {
            for (DownloadProgram dm : programlist) {
                dm.setFileProgress(filename, progress, size, isnormal);
            }
        }
    }

    /**
     * 设置文件下载状态 文件保存名字 状态代码
     *
     * @param filename
     * @param statecode 由此状态代码判断各种下载相关的状态
     */
    public void setDownloadState(String filename, int statecode) {
        // The state code goes to every matching file in every program. isFullProgram checks it for
        // 404 and isNoWaitProgram for 2.
        synchronized (programlist) {
            for (DownloadProgram dm : programlist) {
                dm.setFileState(filename, statecode);
            }
        }
    }

    public void setDownloadMsg(String filename, String msg) {
        synchronized (programlist) {
            for (DownloadProgram dm : programlist) {
                dm.setFileDownloadMsg(filename, msg);
            }
        }
    }

    /**
     * Returns the field itself, which is also the lock used by the synchronized methods.
     */
    public ArrayList<DownloadProgram> getDowloadProgramlist() {
        return programlist;
    }

    /**
     * An empty list gives "", which initDownloadManager reads as nothing saved. Otherwise each
     * program's JSON text is joined with commas inside brackets, e.g. two programs give
     * "[{...},{...}]".
     */
    public String toJson() {
        String json = "";
        try {
            if (programlist.size() > 0) {
                StringBuilder builder = new StringBuilder("[");
                for (int i = 0; i < programlist.size(); i++) {
                    builder.append(programlist.get(i).toJson());
                    if (i < programlist.size() - 1) {
                        builder.append(",");
                    }
                }
                builder.append("]");
                json = builder.toString();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return json;
    }

    /**
     * 下载节目对象
     *
     */
    public class DownloadProgram {
        /**
         * Set when the entry is created and saved as startTime; initDownloadManager does not read
         * it back, so a restored entry gets a new time.
         */
        private Date startTime = new Date();
        private String programName;
        private String type;
        /**
         * 2 is the starting state for a new entry.
         */
        private int statecode = 2;

        public int getStatecode() {
            return statecode;
        }

        public void setStatecode(int statecode) {
            this.statecode = statecode;
        }

        /**
         * Every map has a path, a Float progress and a Long size from addDownloadFile. State code,
         * message and original name appear only once their setters have run.
         */
        private List<Map<String, Object>> downloadlist = new ArrayList<Map<String, Object>>();

        public DownloadProgram(String programname, String type) {
            this.type = type;
            setProgramName(programname);
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by program name alone, with type ignored. ArrayList.remove in
            // DownloadManager depends on this.
            if (o instanceof DownloadProgram) {
                DownloadProgram program = (DownloadProgram) o;
                if (getProgramName().equals(program.getProgramName())) {
                    return true;
                }
            }
            return false;
        }

        public String getType() {
            return type;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public String getProgramName() {
            return programName;
        }

        /**
         * Every map has a path key, so the equals call never sees null. Updates every map with
         * this path.
         */
        public void setFileProgress(String filename, float progress, long size, boolean isnormal) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    if (isnormal) {
                        map.put(PROGRESS_KEY, progress);
                    }
                    map.put(SIZE_KEY, size);
                }
            }
        }

        /**
         * Returns the state of the first map with this path that has one, or 1 when none does. The
         * cast works because setFileState stores an autoboxed int.
         */
        public int getFileState(String filename) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    Object objstatecode = map.get(STATECODE_KEY);
                    if (objstatecode != null) {
                        return (Integer) objstatecode;
                    }
                }
            }
            return 1;
        }

        /**
         * Gives null both for an unknown path and for a file whose original name was never set.
         */
        public String getFileName(String filename) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    return (String) map.get(ORIGINAL_NAME);
                }
            }
            return null;
        }

        public void setFileState(String filename, int statecode) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    map.put(STATECODE_KEY, statecode);
                }
            }
        }

        public void setFileDownloadMsg(String filename, String downloadMsg) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    map.put(STATEMSG_KEY, downloadMsg);
                }
            }
        }

        /**
         * A path already present is ignored, so repeat calls never duplicate a file. New files
         * start at progress 0.0f and size 0L.
         */
        public void addDownloadFile(String filePath) {
            if (!isContains(filePath)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(FILEPATH_KEY, filePath);
                map.put(PROGRESS_KEY, 0.0f);
                map.put(SIZE_KEY, 0L);
                downloadlist.add(map);
            }
        }

        private boolean isContains(String filePath) {
            for (Map map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filePath)) {
                    return true;
                }
            }
            return false;
        }

        public List<Map<String, Object>> getDownloadlist() {
            return downloadlist;
        }

        /**
         * Every key present in a file map is copied, so unset fields are simply absent. On any
         * exception the error is logged and "" is returned.
         */
        public String toJson() {
            String json = "";
            try {
                JSONObject js = new JSONObject();
                js.put(PROGRAMNAME_KEY, programName);
                js.put(STARTTIME_KEY, startTime.getTime());
                // Taken at serialization time, so it records when the state was written.
                js.put(CURRENTTIME_KEY, new Date().getTime());
                js.put(TYPE_KEY, type);
                js.put(STATECODE_KEY, statecode);
                JSONArray array = new JSONArray();
                for (Map<String, Object> map : downloadlist) {
                    JSONObject jo = new JSONObject();
                    for (String key : map.keySet()) {
                        jo.put(key, map.get(key));
                    }
                    array.put(jo);
                }
                js.put(FILES_KEY, array);
                json = js.toString();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            return json;
        }

        /**
         * Overwrites the original name of every map with this path; a null name is stored as
         * given.
         */
        public void setFileName(String filename, String originalName) {
            for (Map<String, Object> map : downloadlist) {
                if (map.get(FILEPATH_KEY).equals(filename)) {
                    map.put(ORIGINAL_NAME, originalName);
                }
            }
        }
    }

}
