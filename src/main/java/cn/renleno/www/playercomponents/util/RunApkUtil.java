/*
 * Runs one shell command through the first usable su or sh binary and returns the command's
 * standard output as a string. execSuCmd tries the fixed list of binaries in order and hands each
 * one to execCmd. execCmd starts the binary, checks for early error output, writes the command and
 * then exit, and drains stdout. Any failure in execCmd is logged and rethrown, so execSuCmd moves
 * on to the next binary, and null comes back when every binary fails.
 */
package cn.renleno.www.playercomponents.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

public class RunApkUtil {

    /**
     * Tried in this order, so both su paths come before the plain shells.
     */
    private static final String[] cmds = {"/system/bin/su", "/system/xbin/su", "/system/bin/sh", "/system/xbin/sh"};

    /**
     * Synchronized on the class, so concurrent callers run their commands one at a time.
     */
    public static synchronized String execSuCmd(String cmd) {
        String result = null;
        for (String cmdHead : cmds) {
            try {
                // Returns on the first binary that finishes without an exception; one that is
                // missing or reports errors falls through to the next.
                return execCmd(cmdHead, cmd);
            } catch (Exception e) {
                Log.e("execSuCmd", e.toString());
            }
        }

        return result;
    }

    private static String execCmd(String cmdHead, String cmd) throws Exception {
        String result;
        Log.i("tag", cmd);

        Process process = null;
        DataOutputStream dos = null;
        DataInputStream dis = null, error = null;

        try {
            File sufile = new File(cmdHead);
            if (!sufile.exists())
                throw new Exception("\"" + cmdHead + "\"  Command does not exist!");

            try {
                process = Runtime.getRuntime().exec(cmdHead);
            } catch (Exception ignored) {}

            if (process == null)
                throw new Exception("Null Process Object");

            error = new DataInputStream(process.getErrorStream());
            // available() counts only bytes already written, so this catches error text only if
            // the binary has produced it by now; an empty stderr at this moment passes.
            byte[] bytes = new byte[error.available()];
            error.read(bytes);
            String str = new String(bytes);
            if (str.length() > 0)
                throw new Exception(str);

            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();

            // Second check after the command is sent, with the same limit: only error text already
            // waiting is seen.
            bytes = new byte[error.available()];
            error.read(bytes);
            str = new String(bytes);
            if (str.length() > 0)
                throw new Exception(str);

            // Sending exit makes the shell close its output after the command, which lets the read
            // loop below reach end of stream.
            dos.writeBytes("exit\n");
            dos.flush();

            // stdout is read to its end before waitFor(), so a command that writes more than the
            // pipe holds does not block on a full pipe.
            dis = new DataInputStream(process.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bytes = new byte[4096];
            int n;
            while ((n = dis.read(bytes)) != -1)
                out.write(bytes, 0, n);
            process.waitFor();
            result = new String(out.toByteArray());

        } catch (Exception e) {
            Log.e("execCmd", e.toString());

            throw e;
        } finally {
            try {
                if (process != null) {
                    try {
                        // exitValue() throws IllegalThreadStateException while the process still
                        // runs; that is swallowed, and destroy() ends the process either way.
                        process.exitValue();
                    } catch (IllegalThreadStateException ignored) {}
                    process.destroy();
                }

                if (error != null)
                    error.close();

                if (dos != null)
                    dos.close();

                if (dis != null)
                    dis.close();

            } catch (Exception e) {
                Log.e("execCmd", e.toString());

                throw e;
            }
        }

        return result;
    }

}
