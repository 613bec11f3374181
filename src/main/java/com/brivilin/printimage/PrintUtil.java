/*
 * Runs a shell command through su and logs its output, and declares two native functions from the
 * printutil library, which the static block loads when the class initializes. Failures are sent to
 * the Android log and to the shared PrintImageLogWriter.
 */
package com.brivilin.printimage;

import android.util.Log;

import com.brivilin.printimage.util.PrintImageLogWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PrintUtil
{
	public static native int lplink();
	public static native String [] lpsupportlist();
    static {
        System.loadLibrary("printutil");
    }
	/**
	 * Synchronized on the class, so only one su command runs at a time.
	 */
	public static synchronized void execSuCmd(String cmd)
	{
		Process process=null;
		DataOutputStream dos=null;
		DataInputStream dis=null;
		try{
			 process=Runtime.getRuntime().exec("su");
			dos=new DataOutputStream(process.getOutputStream());
			dos.writeBytes(cmd+"\n");
			// The trailing exit ends the root shell, so the read loop reaches end of stream and
			// waitFor returns.
			dos.writeBytes("exit\n");
			dos.flush();
			dis = new DataInputStream(process.getInputStream());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte data[] = new byte[4096];
			int n;
			while ((n = dis.read(data)) != -1) {
				bos.write(data, 0, n);
			}
			int exitFlag=process.waitFor();
			String str = new String(bos.toByteArray());
			Log.i("tag",str+exitFlag);
		}catch(Exception e){
			Log.e("execSuCmd", e.toString());
			PrintImageLogWriter.getLogWriter().log(e);
		}finally{
			try{
				if (dos != null) {
					dos.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (process != null) {
					process.destroy();
				}
			}catch(Exception e){
				Log.e("execSuCmd", e.toString());
				PrintImageLogWriter.getLogWriter().log(e);
			}
		}	
	}
}
