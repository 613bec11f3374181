/*
 * Holds the preference key names for an evaluation feature, static getters and setters over them,
 * and helpers that build HTTP addresses from a stored download server. Callers pass their own
 * SharedPreferences or Editor, except for getDownloadServer, which opens the "player" file itself.
 * Every setter commits on its own call, so writing several fields costs one synchronous write
 * each.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class EvaluatorHelper {
    /**
     * These key strings are the names stored on disk; changing one leaves values saved under the
     * old name unread.
     */
    public static final String CODE_KEY = "code";
    public static final String PREFERENCES_NAME = "evaluate";
    public static final String STAR_KEY = "star";
    public static final String NAME_KEY = "name";
    public static final String JOB_KEY = "job";
    /**
     * Public static mutable state shared across the process; nothing here sets or clears it.
     */
    public static List<String> nurseDevices;
    public static String nurseUuid;
    public static String backUpUuid;
    /**
     * The key text differs from the constant's name. Keep it as it stands, or group ids that are
     * already stored will no longer be found.
     */
    private static final String GROUPID_KEY = "gounpId";
    private static final String IS_LOGIN = "login";
    private static final String CONTENT_URI = "content://cn.renleno.provider.SWProvider";
    private static final String DOWNLOAD_SERVER = "downloadServer";
    private static final String PASS_KEY = "password";
    private static final String PHOTO_KEY = "photo";

    public static String getDownloadServer(Context context) {
        // Reads from the "player" file, not the file named by PREFERENCES_NAME, and falls back to
        // a built-in host and port when the key is unset.
        SharedPreferences mPreferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        return mPreferences.getString(DOWNLOAD_SERVER, "192.168.1.1:6101");
    }
    public static String getDownloadServerWebUri(Context context) {
        // Wraps the stored host:port in an http URL with the sw.aspx path; no escaping is applied.
        return String.format("http://%s/sw.aspx", getDownloadServer(context));
    }
    public static String getDownloadServerUri(Context context) {
        return String.format("http://%s", getDownloadServer(context));
    }
    /**
     * Each getter returns false, an empty string or 0 when its key is missing.
     */
    public static boolean getIsLogin(SharedPreferences mPreferences) {
        return mPreferences.getBoolean(IS_LOGIN, false);
    }
    public static String getName(SharedPreferences mPreferences) {
        return mPreferences.getString(NAME_KEY, "");
    }
    public static String getJob(SharedPreferences mPreferences) {
        return mPreferences.getString(JOB_KEY, "");
    }
    public static String getCode(SharedPreferences mPreferences) {
        return mPreferences.getString(CODE_KEY, "");
    }
    public static String getPass(SharedPreferences mPreferences) {
        return mPreferences.getString(PASS_KEY, "");
    }
    public static int getStar(SharedPreferences mPreferences) {
        return mPreferences.getInt(STAR_KEY, 0);
    }
    public static String getGroupId(SharedPreferences mPreferences) {
        return mPreferences.getString(GROUPID_KEY, "");
    }
    public static String getPhoto(SharedPreferences mPreferences) {
        return mPreferences.getString(PHOTO_KEY, "");
    }

    public static void setLogin(SharedPreferences.Editor mEditor, boolean isLogin) {
        // commit blocks until the value is written, so calling these setters on the main thread
        // performs disk I/O there.
        mEditor.putBoolean(IS_LOGIN, isLogin).commit();
    }
    public static void setName(SharedPreferences.Editor mEditor, String name) {
        mEditor.putString(NAME_KEY, name).commit();
    }
    public static void setJob(SharedPreferences.Editor mEditor, String job) {
        mEditor.putString(JOB_KEY, job).commit();
    }
    public static void setCode(SharedPreferences.Editor mEditor, String code) {
        mEditor.putString(CODE_KEY, code).commit();
    }
    public static void setPass(SharedPreferences.Editor mEditor, String pass) {
        mEditor.putString(PASS_KEY, pass).commit();
    }
    public static void setStar(SharedPreferences.Editor mEditor, int star) {
        mEditor.putInt(STAR_KEY, star).commit();
    }
    public static void setGroupId(SharedPreferences.Editor mEditor, String win) {
        mEditor.putString(GROUPID_KEY, win).commit();
    }
    public static void setPhoto(SharedPreferences.Editor mEditor, String photo) {
        mEditor.putString(PHOTO_KEY, photo).commit();
    }

}
