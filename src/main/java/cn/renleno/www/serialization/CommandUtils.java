package cn.renleno.www.serialization;

import cn.renleno.www.playercomponents.util.RunApkUtil;

/**
 * 以 root 权限执行 shell 命令.
 */
public class CommandUtils {
    /**
     * 可用来执行命令的程序, 依次尝试: 先 su, 都不可用时退回 sh. Callers start the first one that
     * exists and write their command to its standard input.
     */
    public static final String[] cmds = {"/system/bin/su", "/system/xbin/su", "/system/bin/sh", "/system/xbin/sh"};

    /**
     * @return the command's standard output, or null when no entry of cmds could run it
     */
    public static String execSuCmd(String cmd) {
        return RunApkUtil.execSuCmd(cmd);
    }
}
