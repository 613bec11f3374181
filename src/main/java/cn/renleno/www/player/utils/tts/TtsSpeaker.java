package cn.renleno.www.player.utils.tts;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.download.DownloadListener;
import cn.renleno.www.player.utils.tts.download.DownloadTask;
import cn.renleno.www.player.utils.tts.download.DownloadTaskManager;

/**
 * Speaks a call text with the server's speech files: the text is cut into words, each word is
 * one audio file named by its MD5 (found in the static, tts or pre folder, else fetched from the
 * server), and the files are played one after another.
 */
public class TtsSpeaker {

    /** The default voice: its files are keyed by the word alone. */
    private static final String DEFAULT_LANGUAGE = "1";
    private static final int DEFAULT_SPEED = 50;
    /** Marks where a text is cut besides punctuation: the caller puts it before a name. */
    private static final String WORD_SEPARATOR = "&#";
    private static final String PUNCTUATION = "[，。！？；、,.!?;:：\\s]+";

    private static TtsSpeaker instance;

    private MediaPlayer mediaPlayer;

    private TtsSpeaker() {
    }

    public static synchronized TtsSpeaker getInstance() {
        if (instance == null) {
            instance = new TtsSpeaker();
        }
        return instance;
    }

    /**
     * The words a text is spoken in: cut at "&#" and at punctuation and spaces, empty pieces
     * dropped. "请A001&#张三,到3诊室" gives "请A001", "张三", "到3诊室".
     */
    public static String[] textToWords(String text) {
        List<String> words = new ArrayList<String>();
        if (text == null) {
            return new String[0];
        }
        for (String part : text.split(WORD_SEPARATOR)) {
            for (String word : part.split(PUNCTUATION)) {
                if (word.length() > 0) {
                    words.add(word);
                }
            }
        }
        return words.toArray(new String[0]);
    }

    /**
     * Path of the finished audio file dir/md5.* ("" when there is none). Unfinished downloads
     * (".tmp") do not count.
     */
    public static String checkFileExist(String dir, String md5) {
        if (dir == null || StringUtil.isEmpty(md5)) {
            return "";
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return "";
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.startsWith(md5 + ".") && !name.endsWith(".tmp")) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Fetches the missing word files, then plays all of them in order. The engine hears
     * onSpeakSuccess at the end, or showErrorMessage and onSpeakError when a file cannot be had
     * or played.
     */
    public <T> void speak(String text, String language, int speed, final TtsQueueEngine<T> engine, OnQueueListener<T> listener) {
        final String[] words = textToWords(text);
        if (words.length == 0) {
            engine.onSpeakSuccess();
            return;
        }
        boolean isDefault = (StringUtil.isEmpty(language) || DEFAULT_LANGUAGE.equals(language)) && speed == DEFAULT_SPEED;
        String ttsDir = getTtsDir();
        final List<String> md5s = new ArrayList<String>();
        DownloadTaskManager manager = new DownloadTaskManager(text);
        for (String word : words) {
            String md5 = isDefault ? StringUtil.getMd5(word)
                    : StringUtil.getMd5(StringUtil.notNull(language) + speed + word);
            md5s.add(md5);
            if (StringUtil.isEmpty(findFile(md5))) {
                manager.addDownloadTask(new DownloadTask(word, buildParams(word, language, speed, isDefault), ttsDir, md5, isDefault));
            }
        }
        manager.setListener(new DownloadListener() {
            @Override
            public void onTaskFailed(DownloadTask task, String msg, String text, int code, Exception ex) {
                engine.showErrorMessage(msg);
                engine.onSpeakError(msg);
            }

            @Override
            public void onAllTaskSuccess(int count) {
                List<String> paths = new ArrayList<String>();
                for (String md5 : md5s) {
                    String path = findFile(md5);
                    if (StringUtil.isEmpty(path)) {
                        engine.onSpeakError("tts file missing: " + md5);
                        return;
                    }
                    paths.add(path);
                }
                playFiles(paths, 0, engine);
            }
        });
        manager.executeAll();
    }

    /**
     * Plays the bundled alert sound that tells the speech service failed.
     */
    public void playerTtsFailMp3() {
        try {
            AssetFileDescriptor afd = LauncherApplication.getAppContext().getAssets().openFd("ding1.wav");
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private synchronized void playFiles(final List<String> paths, final int index, final ITtsListener engine) {
        releasePlayer();
        if (index >= paths.size()) {
            engine.onSpeakSuccess();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(paths.get(index));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playFiles(paths, index + 1, engine);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releasePlayer();
                    engine.onSpeakError("tts play error " + what + "/" + extra);
                    return true;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            releasePlayer();
            engine.onSpeakError(e.getMessage());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static Map<String, String> buildParams(String word, String language, int speed, boolean isDefault) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("language", StringUtil.isEmpty(language) ? DEFAULT_LANGUAGE : language);
        params.put("speed", String.valueOf(speed));
        params.put("format", "1");
        if (isDefault) {
            params.put("sid", "14");
        }
        try {
            params.put("text", URLEncoder.encode(word, "UTF-8"));
        } catch (Exception e) {
            params.put("text", "");
        }
        return params;
    }

    /** The word file in the static, tts or pre folder, "" when none holds it. */
    private static String findFile(String md5) {
        String ttsDir = getTtsDir();
        String path = checkFileExist(ttsDir + "/static", md5);
        if (StringUtil.isEmpty(path)) {
            path = checkFileExist(ttsDir, md5);
        }
        if (StringUtil.isEmpty(path)) {
            path = checkFileExist(ttsDir + "/pre", md5);
        }
        return path;
    }

    private static String getTtsDir() {
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tts";
    }
}
