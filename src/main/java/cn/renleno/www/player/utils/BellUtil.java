/*
 * Copies a bundled bell sound from the app assets to a bell folder on external storage and plays
 * it with a static AudioTrack. getInstance hands out one shared instance and stores the latest
 * Context, which readDataFromAssets later uses to open the asset. saveBell starts the copy on a
 * background AsyncTask, and playBell reads the file that copy writes, so the copy must have
 * finished at least once before playback can work. playBell and stopBell are synchronized on the
 * instance and share the single track field.
 */
package cn.renleno.www.player.utils;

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

/**
 * 铃声工具类
 */
public class BellUtil {
    private static BellUtil bellUtil;
    /**
     * Static and replaced by every getInstance call, so the asset copy uses whichever Context was
     * passed last.
     */
    private static Context mContext;
    /**
     * Static gate that lets saveBell check and copy at most once per process; it is cleared after
     * the first call whether or not a copy was started.
     */
    private static boolean isStart = true;
    //铃声集合
    String[] fileName = {"ding1.wav"};
    private byte[] buffer = null;
    private AudioTrack at = null;
    private int pcmlen = 0;
    /**
     * Ends with a slash; playBell appends bellName and ".wav", which gives the same path
     * readDataFromAssets writes to.
     */
    private String file = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell/";

    private String bellName = "ding1";
    //异步保存铃声;
    public class FileAsyncTask extends AsyncTask<String,Object,Object>{
        @Override
        protected Object doInBackground(String... strings) {
            String[] fileNames = strings;
            // Runs on the task's worker thread and copies one name after another; a failed copy
            // returns false, which is ignored, and the loop moves on.
            for (String fileName : fileNames){
                //保存并写入数据
                readDataFromAssets(fileName);
            }
            return null;
        }
    }
    public static BellUtil getInstance(Context context){
        // The Context is replaced even when the instance already exists.
        mContext = context;
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from each creating one.
        if (bellUtil == null ){
            synchronized (BellUtil.class){
                if (bellUtil == null){
                    bellUtil = new BellUtil();
                }
            }
        }
        return bellUtil;
    }
    //保存铃声文件
    public void saveBell() {
        // The class lock makes reading and clearing isStart one step, so two callers at once
        // cannot both start a copy.
        synchronized (BellUtil.class){
            if (isStart){
                boolean isExist = isFileIsExists();
                // Copies only when the file is missing; execute passes the whole fileName array as
                // the task's varargs.
                if (!isExist){
                    //保存文件;
                    new FileAsyncTask().execute(fileName);
                }
            }
            isStart = false;
        }
    }
    //从assets目录中复制文件内容到指定目录中
    private boolean readDataFromAssets(String fileName){
        boolean result = false;
        //创建读取输入流
        InputStream fis = null;
        //创建保存的输出流
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // No trailing slash here; new File(ROOT_DIR, fileName) adds the separator.
        String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell";
        try {
            //读取assets下面的文件夹
            fis = mContext.getAssets().open(fileName);
            //创建文件
            File file = new File(ROOT_DIR,fileName);

            //判断文件的父类是否存在，若不存在则创建
            File fileParen = file.getParentFile();
            // Creates the bell folder on first use; the mkdirs result is not checked, so a failure
            // shows up as an IOException from createNewFile or the stream.
            if (!fileParen.exists()){
                fileParen.mkdirs();
            }
            //判断输出文件是否存在，若存在则删除
            if (file.exists()){
                // Any earlier copy is deleted first, so the asset always replaces it in full.
                file.delete();
            }
            //创建文件
            file.createNewFile();
            //获取文件输出流
            fos = new FileOutputStream(file);
            //利用BufferedOutputStream
            bos = new BufferedOutputStream(fos);
            //读取文件
            byte[] bytes = new byte[1024]; //1K数据为单位
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
            // 1024 bytes.
            while((len = fis.read(bytes))>0){
                bos.write(bytes,0,len);
            }

            fis.close();
            bos.close();
            fos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Runs on both paths, releasing whatever was opened when an IOException cut the copy
            // short.
            try {
                //关闭输入输出流
                if (fis!=null){
                    fis.close();
                }
                if (bos!=null){
                    bos.close();
                }
                if (fos!=null){
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  result;
    }
    //判断对应的文件是否存在，存在则返回true 表示不需要再去创建相关内容了。
    private boolean isFileIsExists() {
        boolean isExist = false;
        // Each pass overwrites isExist, so the result is that of the last name checked; with the
        // single entry in fileName it tells whether that one file exists.
        if (fileName.length != 0){
            for (int i =0 ; i<fileName.length;i++){
                String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bell/"+fileName[i];
                try {
                    File f = new File(ROOT_DIR);
                    isExist = f.exists();
                }catch (Exception e){
                    isExist = false;
                }
            }
        }
        return isExist;
    }
    //播放声音信息
    public synchronized void  playBell(){
        try
        {
            // A previous track is stopped and released before a new one is built, so a repeated
            // call restarts the bell instead of playing two at once.
            if (at != null)
            {
                at.stop();
                at.release();
                at = null;
            }
            // Resolves to the bell folder plus ding1.wav, where the asset copy lands.
            FileInputStream fis = new FileInputStream(file+bellName+".wav");
            // Up to 2 MB is taken in a single read call; only the pcmlen bytes after offset 44 are
            // played.
            buffer = new byte[2 * 1024 * 1024];
            fis.read(buffer);
            // Builds pcmlen from bytes 40 to 43 as a little-endian value, starting from the high
            // byte; & 0xff keeps each byte unsigned. Bytes 0x10, 0x27, 0x00, 0x00 give
            // ((0*256+0)*256+39)*256+16 = 10000.
            pcmlen = 0;
            pcmlen += buffer[40 + 3] & 0xff;
            pcmlen *= 256;
            pcmlen += buffer[40 + 2] & 0xff;
            pcmlen *= 256;
            pcmlen += buffer[40 + 1] & 0xff;
            pcmlen *= 256;
            pcmlen += buffer[40 + 0] & 0xff;             //读数据长度
            int channal = (int) buffer[22 + 1];
            channal *= 256;
            channal += buffer[22];
            int bitrate = (int) buffer[34 + 1];
            bitrate *= 256;
            bitrate += buffer[34];
            // Only a channal value of exactly 2 picks stereo; any other value plays mono.
            int channelConfig = channal == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            // Static mode with a buffer of exactly pcmlen bytes; the sample rate and the 16-bit
            // encoding are fixed here, not read from the file.
            at = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, channelConfig, AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STATIC);
            // In static mode the data must be written before play; it starts at byte 44, just past
            // the bytes read above.
            at.write(buffer, 44, pcmlen);
            at.play();
            fis.close();
        }
        catch (Exception e)
        {
            // Failures such as a missing file are only printed; no sound plays and the caller gets
            // no exception.
            e.printStackTrace();
        }
    }
    public synchronized void stopBell(){
        // Does nothing when no track exists; clearing the field lets playBell start again from
        // scratch.
        if (at != null){
            at.stop();
            at.release();
            at = null;
        }
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private BellUtil(){
    }
}
