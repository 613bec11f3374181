/*
 * Pre-fetches TTS audio for single words in the background and keeps the cache directories under
 * the work directory bounded. The lazily created singleton makes tts, tts/pre and tts/static, then
 * prunes the pre and static directories. addText and addStaticText split text into words and build
 * a DownloadTask for each one. addTask skips words already cached and queues the rest, and
 * startExecutor drains the queue on one thread, running tasks one after another. Successful
 * downloads can trigger pruning of the pre directory down to its newest 20 entries, and
 * importStaticText unpacks audio into the static directory and checks its .tmp files.
 */
package cn.renleno.www.player.utils.tts.download;

import cn.renleno.www.player.components.component.hospital.CallSettings;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.utils.tts.TtsSpeaker;
import cn.renleno.www.player.web.util.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class PreDownloadTaskManager implements DownloadTaskListener {
    private ExecutorService executor;
    private final BlockingQueue<DownloadTask> taskQueue  = new LinkedBlockingQueue<>();
    /**
     * Volatile so addTask sees the reset made at the end of the drain loop, which runs outside the
     * instance lock.
     */
    private volatile boolean isRunning = false;
    private static PreDownloadTaskManager instance ;

    final String ttsDir;
    final String preTtsDir;
    /**
     * Read directly by DownloadTask.run when it looks for cached audio.
     */
    final String staticTtsDir;

    private static final int PRE_TTS_REMAIN_COUNT = 20;
    private static final int STATIC_TTS_REMAIN_COUNT = 200;

    /**
     * Counts successes since the last prune; because it starts above PRE_TTS_REMAIN_COUNT, the
     * constructor's deleteIfNeed prunes at once.
     */
    private int count = 30;

    private static final Semaphore semaphore = new Semaphore(1);

    private static final String[] LEGAL_TTS_AUDIO_FILES =new String[] {
    };

    private PreDownloadTaskManager() {
        executor = Executors.newSingleThreadExecutor();
        ttsDir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tts";
        File ttsDirFile = new File(ttsDir);
        if (!ttsDirFile.exists()) {
            ttsDirFile.mkdirs();
        }

        preTtsDir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tts/pre";
        File preDirFile = new File(preTtsDir);
        if (!preDirFile.exists()) {
            preDirFile.mkdirs();
        }
        staticTtsDir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tts/static";
        File staticDirFile = new File(staticTtsDir);
        if (!staticDirFile.exists()) {
            staticDirFile.mkdirs();
        }
        deleteIfNeed();
        deleteStaticIfNeed();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PreDownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new PreDownloadTaskManager();
        }
        return instance;
    }

    public void addText(String text){
        try {
            if(!QueueCallUtilFactory.getInstance().isTtsFileType()) return ;

            System.out.println("tts predownload text: "+text);

            text = NameUtil.dealString(null, text);

            if(CallSettings.isChineseNumberCall) text=PatternUtil.StringToDigitalConversion(text);

            String[] words = TtsSpeaker.textToWords(text);
            for (String word : words) {
                // Without a task previously added to a DownloadTaskManager there are no params to
                // copy, so no words are queued.
                if(DownloadTaskManager.lastDownloadTask==null) {
                    break;
                }
                Map<String, String> lastTaskParams = DownloadTaskManager.lastDownloadTask.params;
                String language = lastTaskParams.get("language");
                String speed = lastTaskParams.get("speed");

                // Copies the template params so that replacing the text does not change the last
                // task.
                Map<String, String> params = new HashMap<String, String>(DownloadTaskManager.lastDownloadTask.params);
                String encodeText = "";
                // A failed encode leaves the text parameter empty.
                try {
                    encodeText = URLEncoder.encode(word, "UTF-8");
                } catch (Exception e) {
                    // do nothing
                }

                params.put("text", encodeText);
                String md5;
                // A default-voice key is the MD5 of the word alone; otherwise language and speed
                // are prefixed, so the same word at two speeds gets two different files.
                if (DownloadTaskManager.lastDownloadTask.isDefault) {
                    md5 = StringUtil.getMd5(word);
                } else {
                    md5 = StringUtil.getMd5(StringUtil.notNull(language) + StringUtil.notNull(speed) + word);
                }
                DownloadTask task = new DownloadTask(word, params, preTtsDir, md5, DownloadTaskManager.lastDownloadTask.isDefault);
                task.setDownloadTaskListener(this);
                addTask(task);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addStaticText(String text) {
        try {
            if (!QueueCallUtilFactory.getInstance().isTtsFileType()) return;

            System.out.println("tts predownload static text: " + text);

            String[] words = TtsSpeaker.textToWords(text);
            for (String word : words) {
                // Fixed request parameters; the key is the MD5 of the word alone, as for a
                // default-voice task.
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", "1");
                params.put("sid", "14");
                params.put("speed", "50");
                params.put("format", "1");
                String encodeText = "";
                try {
                    encodeText = URLEncoder.encode(word, "UTF-8");
                } catch (Exception e) {
                    // do nothing
                }
                params.put("text", encodeText);

                String md5 = StringUtil.getMd5(word);

                // addTask replaces this directory with preTtsDir before queueing.
                DownloadTask task = new DownloadTask(word, params, staticTtsDir, md5, true);
                task.setDownloadTaskListener(this);
                addTask(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks entries matching .mp3 into the static directory, then checks the .tmp files there.
     * An IOException is only printed and the method still returns true.
     */
    public boolean importStaticText(String zipPath) {
        try {
            ZipUtils.upZipSelectedFile(new File(zipPath), staticTtsDir, ".mp3", true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkAudioFiles();

        return true;
    }

    /**
     * Skips words already present in ttsDir or preTtsDir; the static directory is checked later,
     * in DownloadTask.run.
     */
    private synchronized void addTask(DownloadTask task){
        String ttsFilePath= TtsSpeaker.checkFileExist(ttsDir, task.md5);
        if(StringUtil.isEmpty(ttsFilePath))
            ttsFilePath= TtsSpeaker.checkFileExist(preTtsDir, task.md5);

        if(StringUtil.isNotEmpty(ttsFilePath)){
            return;
        }
        task.dir=preTtsDir;
        taskQueue .add(task);
        // Starts a drain loop only when none is active; otherwise the running loop picks up the
        // new task.
        if (!isRunning) {
            startExecutor ();
        }
    }

    private synchronized void startExecutor(){
        if (!isRunning) {
            isRunning = true;
            // Tasks run inline on this single thread, so their synchronous HTTP calls and retries
            // proceed one word at a time.
            executor.execute(() -> {
                try {
                    while (!taskQueue .isEmpty()) {
                        DownloadTask task = taskQueue.poll();
                        task.run(); // 执行下载任务
                    }
                } finally {
                    isRunning = false; // 重置标志位，允许下次再次调用 startExecutor()
                }
            });
        }
    }

    public void shutdown () {
        executor.shutdown();
    }

    /**
     * Pre-download failures are neither retried nor reported here.
     */
    @Override
    public void onTaskFailed(DownloadTask task, String msg, int code, Exception ex) {
    }

    @Override
    public void onTaskSuccess(DownloadTask task) {
        // Attempts a prune once more than 20 successes have built up since the last prune; count
        // returns to 0 only when deleteIfNeed actually deletes files.
        if (++count>PRE_TTS_REMAIN_COUNT) {
            try {
                semaphore.tryAcquire();
                deleteIfNeed();
            }finally {
                semaphore.release();
            }
        }
    }

    /**
     * Keeps the newest PRE_TTS_REMAIN_COUNT entries by modification time. With 25 entries, the
     * list is sorted oldest first and the 5 oldest are removed, though any directories among them
     * count toward the total and are left in place.
     */
    private void deleteIfNeed() {
        if (count <= PRE_TTS_REMAIN_COUNT) {
            return;
        }
        File preDirFile = new File(preTtsDir);
        File[] files = preDirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return true;
            }
        });
        if (files.length > PRE_TTS_REMAIN_COUNT) {
            // Arrays.asList is a view of the array, so sorting the list reorders files as well.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, (o1, o2) -> {
                return Long.compare(o1.lastModified(), o2.lastModified());
            });

            for (int i = 0; i < files.length - PRE_TTS_REMAIN_COUNT; ++i) {
                try {
                    if (fileList.get(i).isFile()) {
                        fileList.get(i).delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            count =0;
        }
    }

    /**
     * Applies the same pruning to the static directory with a limit of 200; it runs only from the
     * constructor and does not use the success counter.
     */
    private void deleteStaticIfNeed() {
        File staticDirFile = new File(staticTtsDir);
        File[] files = staticDirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return true;
            }
        });
        if (files.length > STATIC_TTS_REMAIN_COUNT) {
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, (o1, o2) -> {
                return Long.compare(o1.lastModified(), o2.lastModified());
            });

            for (int i = 0; i < files.length - STATIC_TTS_REMAIN_COUNT; ++i) {
                try {
                    if (fileList.get(i).isFile()) {
                        fileList.get(i).delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Public rename helper wrapped in the same tryAcquire/release pair that onTaskSuccess uses
     * around pruning.
     */
    public void renameFile(File src ,File dest){
        try {
            semaphore.tryAcquire();
            src.renameTo(dest);
        }finally {
            semaphore.release();
        }
    }

    /**
     * Examines only .tmp files. Each file's MD5 is compared, ignoring case, with
     * LEGAL_TTS_AUDIO_FILES. A match is renamed without its suffix, so a.mp3.tmp becomes a.mp3. A
     * file with an empty or unlisted MD5 is collected and deleted after the scan.
     */
    private void checkAudioFiles() {
        File staticDirFile = new File(staticTtsDir);
        File[] files = staticDirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".tmp");
            }
        });

        // 找出不满足要求的文件
        List<File> illegalFiles = new ArrayList<>();
        for (File file : files) {
            String fileMD5 = FileUtil.getFileMD5(file);
            if(StringUtil.isEmpty(fileMD5) || !StringUtil.containsIgnoreCase(LEGAL_TTS_AUDIO_FILES, fileMD5)) {
                illegalFiles.add(file);
            } else {
                String fileName = file.getName();
                if (fileName.endsWith(".tmp")) {
                    String newName = fileName.substring(0, fileName.length() - 4);
                    File newFile = new File(file.getParent(), newName);
                    file.renameTo(newFile);
                }
            }
        }

        // 删除不满足要求的语音文件
        for (File file : illegalFiles) {
            if(file.exists()){
                file.delete();
            }
        }
    }
}
