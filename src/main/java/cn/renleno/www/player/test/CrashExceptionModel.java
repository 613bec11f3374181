/*
 * Holds one crash report as a mutable data holder: the player version, a crash count, the
 * programMd5 string and the exception text. All four can be set at once through the four-argument
 * constructor, or one by one through the setters.
 */
package cn.renleno.www.player.test;

public class CrashExceptionModel {
    private String playerVersion;
    private int crashCount;
    private String programMd5;
    private String exceptionInfo;

    /**
     * The no-argument constructor leaves every string null and crashCount at zero, so a model
     * built this way must be filled through the setters.
     */
    public CrashExceptionModel() {
    }

    public CrashExceptionModel(String playerVersion, int crashCount, String programMd5, String exceptionInfo) {
        this.playerVersion = playerVersion;
        this.crashCount = crashCount;
        this.programMd5 = programMd5;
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

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }
}
