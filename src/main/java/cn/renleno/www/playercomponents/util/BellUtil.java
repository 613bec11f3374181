/*
 * Plays a short bell sound from a WAV file on external storage. saveBell copies the bundled asset
 * into the bell directory on a background AsyncTask. It does so at most once per process, and only
 * when the file is not already there. playBell reads the file, takes the PCM length and channel
 * count from fixed header offsets, and plays the data through a static-mode AudioTrack. Any
 * earlier track is stopped and released first; stopBell does the same release on its own. The
 * class is a lazily created singleton, and each getInstance call replaces the shared Context used
 * to open assets.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BellUtil {
    private  static BellUtil  bellUtil;
    /**
     * Static flag that lets saveBell attempt the copy only on its first call in the process.
     */
    private static boolean isStart = true;

    private static Context mContext;

    String[] fileName = { "ding1.wav"};
    private byte[] buffer = null;
    private AudioTrack at = null;
    private int pcmlen = 0;
    /**
     * Directory path with a trailing slash; playBell appends bellName and ".wav" to it.
     */
    private String file = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell/";

    private String bellName = "ding1";

    private BellUtil() {}

    public static BellUtil getInstance(Context c) {
        mContext = c;
        synchronized (BellUtil.class) {
            if (bellUtil == null)
                bellUtil = new BellUtil();
            return bellUtil;
        }
    }


    public void saveBell() {
        synchronized (BellUtil.class) {
            if (isStart) {
                boolean isExist = isFileIsExists();
                if (!isExist) {
                    FileAsyncTask fat = new FileAsyncTask();
                    fat.execute(fileName);
                }
            }
            // Cleared even when the file already existed, so later calls never copy again in this
            // process.
            isStart = false;
        }

    }

    public class FileAsyncTask extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(String... url) {

            // 有多少文件url.length这里就循环多少
            for (String name : url) {
                readDataFromAssets(name);
            }
            return null;

        }
    }

    /**
     * Replaces any existing file with a fresh copy of the asset, written in 1 KB chunks. Returns
     * true on success and false after printing any IOException.
     */
    private boolean readDataFromAssets(String name) {
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        String ROOT_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell";
        FileOutputStream fos= null;

        try {
            inputStream = mContext.getAssets().open(name);
            File file = new File(ROOT_DIR, name);
            File fileParen = file.getParentFile();
            if (!fileParen.exists()) {
                fileParen.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            int read;
            byte[] buff = new byte[1024];
            while ((read = inputStream.read(buff)) > 0) {
                bos.write(buff, 0, read);
            }
            inputStream.close();
            bos.close();
            fos.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the explicit closes on success as well, so streams may be closed twice
            // here.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (bos != null)
                    bos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 结果取决于列表中最后一个文件是否存在
    private boolean isFileIsExists() {
        boolean isExist = false;
        if (fileName.length!=0){

            for (int i=0;i<fileName.length;i++){
                String ROOT_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell/"+fileName[i];
                isExist = false;
                try
                {
                    File f = new File(ROOT_DIR);
                    isExist = f.exists();
                }
                catch (Exception e)
                {}
            }
        }
        return isExist;
    }

    public synchronized void playBell() {
        try
        {
            if(at!=null){
                at.stop();
                at.release();
                at = null;
            }
            FileInputStream fis = new FileInputStream(file + bellName + ".wav");
            // The file is read with a single read into a 2 MB buffer, so only files up to that
            // size fit.
            buffer = new byte[1024 * 1024 * 2];
            fis.read(buffer);
            pcmlen = 0;
            // Assembles the little-endian 32-bit data length at bytes 40 to 43 of the canonical
            // 44-byte WAV header, highest byte first. For example, bytes 10 27 00 00 (hex) give
            // 0x2710 = 10000 bytes.
            pcmlen = (pcmlen * 256) + (buffer[43] & 0xff);
            pcmlen = (pcmlen * 256) + (buffer[42] & 0xff);
            pcmlen = (pcmlen * 256) + (buffer[41] & 0xff);
            pcmlen = (pcmlen * 256) + (buffer[40] & 0xff);
            //解析声道、采样位数
            int channel = ((int)buffer[23]) * 256 + ((int)buffer[22]);
            int sampleBits = ((int)buffer[35]) * 256 + ((int)buffer[34]);
            //创建音频播放类
            at=new AudioTrack(AudioManager.STREAM_MUSIC, 44100, channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STATIC);
            //开始播放音频流
            at.write(buffer, 44, pcmlen);
            at.play();
            fis.close();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public synchronized void  stopBell(){
        if(at!=null){
            at.stop();
            at.release();
            at = null;
        }
    }
}
