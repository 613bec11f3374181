/*
 * Holds one crash report record: player version, crash count, a program MD5 string and optional
 * exception text, filled by constructors or setters.
 */
package cn.renleno.www.player.applicaton;

public class CrashExceptionModel {

    private int crashCount;

    private String programMd5;

    private String playerVersion;

    private String exceptionInfo;

    /**
     * Leaves the count at 0 and every string null, so the fields must be filled through the
     * setters.
     */
    public CrashExceptionModel () {}

    /**
     * With this constructor the exception text stays null.
     */
    public CrashExceptionModel(String playerVersion, int crashCount, String programMd5) {
        this.playerVersion = playerVersion;
        this.crashCount = crashCount;
        this.programMd5 = programMd5;
    }

    /**
     * Delegates the first three fields to the shorter constructor, then sets the exception text.
     */
    public CrashExceptionModel(String playerVersion, int crashCount, String programMd5, String exceptionInfo) {
        this(playerVersion, crashCount, programMd5);
        this.exceptionInfo = exceptionInfo;
    }

    public int getCrashCount() {
        return crashCount;
    }

    public void setCrashCount(int crashCount) {
        this.crashCount = crashCount;
    }

    public String getProgramMd5() {
        return programMd5;
    }

    public void setProgramMd5(String programMd5) {
        this.programMd5 = programMd5;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }
}
