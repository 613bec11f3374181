/*
 * Runs the startup screen: it walks a list of candidate work directories, trying about once a
 * second to initialize the configuration manager on the current one, and moves to the player
 * screen once that succeeds. Background threads sleep, and on success check the database, and then
 * post messages; the handler, on the main thread, reads and updates the shared index and tryTimes,
 * which the spinner listener also changes. Message 0 runs one attempt, and a success starts remote
 * logging and the worker setup in initwork, then a thread checks the database tables and posts
 * message 1, which opens PlayerActivity and finishes this screen. The destroyed flag keeps
 * messages that arrive after onDestroy from touching the views.
 */
package cn.renleno.www.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.CheckDatabase;
import cn.renleno.www.player.services.db.TVVideoLogDb;
import cn.renleno.www.player.services.db.VideoPlayCurPositionDb;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.TVVideoLog;
import cn.renleno.www.playercomponents.util.VideoLog;
import cn.renleno.www.serialization.util.SerializationLogWriter;
import cn.renleno.www.serialprot.util.SerialportLogWriter;
import cn.renleno.www.validate.util.ValidateLogWriter;

import java.util.ArrayList;
import java.util.Map;

/**
 * app欢迎界面
 * <p>
 * 依次尝试用户可能的工作目录, 配置文件初始化成功后转到主界面.
 */
public class WelcomeActivity2 extends Activity
{
    
    private final static int MAX_TRY_TIMES = 16; //每个工作目录最多尝试16次, 之后换下一个目录.
    
    String tag = WelcomeActivity2.class.getSimpleName();
    
    TextView textView;
    
    ProgressBar progressBar;
    
    Spinner spinner;
    
    /**
     * Candidate directories from SystemService; each map is read for its "path", which is passed
     * to initialize and shown, and its "name", which is shown in the spinner.
     */
    ArrayList<Map<String, String>> workDirectory;
    
    /**
     * Count of attempts since the last reset; it is raised at the start of every message 0 and
     * cleared only by a spinner selection or by the wrap back to the first directory.
     */
    private int tryTimes = 0;
    
    /**
     * Position in workDirectory of the directory being tried; a spinner selection can change it
     * between attempts.
     */
    private int index = 0;
    
    /**
     * Set in onDestroy; threads that are still sleeping can post after that, and this check drops
     * their messages.
     */
    private boolean destroyed = false;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the main thread and may touch the views.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (destroyed)
            {
                return;
            }
            
            switch (msg.what)
            {
                case 0:
                    // Counted before the attempt, so the first attempt on a fresh count sees 1.
                    tryTimes++;
                    // 获取平台相关的挂载点
                    String curPath = workDirectory.get(index).get("path");
                    textView.setText(curPath);
                    ConfigurationManager manager = (ConfigurationManager) ManagerProvider
                            .getManager(ManagerProvider.CONFIGMANAGER);
                    boolean result = manager.initialize(getApplicationContext(), curPath);
                    
                    if (result) // 配置文件初始化成功
                    {
                        // 初始化远程日志
                        String remotedebug = manager.getRemoteDebug();
                        // enableServer or disableServer is chosen by isEnable, read after
                        // initServer has taken the remote debug setting from the configuration
                        // just loaded.
                        RemoteLogManager remotelog = (RemoteLogManager) ManagerProvider
                                .getManager(ManagerProvider.REMOTELOGMANAGER);
                        if (remotelog != null)
                        {
                            remotelog.initServer(remotedebug);
                            if (remotelog.isEnable())
                            {
                                remotelog.enableServer();
                            }
                            else
                            {
                                remotelog.disableServer();
                            }
                        }
                        
                        // 开始工作线程
                        initwork(getApplicationContext());
                        
                        // 最后才是更新页面显示
                        String mountPoint = manager.getMount();
                        textView.setText(mountPoint);
                        
                        progressBar.setProgress(100);
                        
                        // 在这里加个线程等待两秒钟, 界面友好一点.之后就可以退出启动页面.
                        Thread thread = new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    // The wait and the database check run off the main thread;
                                    // only the posted message 1 goes back to the handler.
                                    this.sleep(2000);
                                }
                                catch (Exception e)
                                {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                                
                                // 先检测数据库表, 需要修复的修复掉
                                try
                                {
                                    // The check runs even if the sleep threw, and a failure in it
                                    // is logged without stopping the switch to the player screen.
                                    CheckDatabase checkDatabase = new CheckDatabase();
                                    checkDatabase.checkDatabaseTable(getApplicationContext());
                                }
                                catch (Exception e)
                                {
                                    PlayerLogWriter.getLogWriter().log(e);
                                }
                                handler.sendEmptyMessage(1);
                            }
                        };
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();
                        
                    }
                    // 如果配置文件没初始化好, 每秒尝试一次.
                    else
                    {
                        if (tryTimes < MAX_TRY_TIMES)
                        {
                            // With 16 as the limit, tryTimes 4 gives 4*100/16 = 25, and tryTimes
                            // 15 gives 1500/16 = 93 by integer division.
                            int progress = tryTimes * 100 / MAX_TRY_TIMES;
                            progressBar.setProgress(progress);
                            tryOnce();
                            
                        }
                        else if (tryTimes >= MAX_TRY_TIMES
                                && index + 1 < workDirectory.size())
                        {
                            // tryTimes is not cleared here, so once it has reached 16 the next
                            // failed attempt raises it to 17 and this branch is taken again; each
                            // directory after the one where the count reached 16 gets a single
                            // attempt, unless a spinner selection clears the count.
                            index++;
                            textView.setText(workDirectory.get(index)
                                    .get("path"));
                            progressBar.setProgress(100);
                            tryOnce();
                        }
                        else
                        {
                            // Reached when no next directory is left, including a list with one
                            // entry. The search restarts from the first directory with the count
                            // cleared, so retries continue until initialize succeeds or the screen
                            // is destroyed.
                            index = 0;
                            tryTimes = 0;
                            tryOnce();
                            progressBar.setProgress(100);
                        }
                    }
                    
                    break;
                
                case 1:
                    // Message 1 is posted only by the thread started after a successful
                    // initialization.
                    Intent i = new Intent(WelcomeActivity2.this,
                            PlayerActivity.class);
                    startActivity(i);
                    finish();
                    break;
                
                default:
                    break;
            }
        };
    };
    
    /**
     * Waits one second on a new thread and then posts message 0, so attempts are spaced about a
     * second apart without blocking the main thread.
     */
    private void tryOnce()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    this.sleep(1000);
                }
                catch (Exception e)
                {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while retries run, and they can go on without limit.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 显示fullScreen界面
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置显示内容
        setContentView(R.layout.welcomelayout2);
        textView = (TextView) findViewById(R.id.curpath);
        progressBar = (ProgressBar) findViewById(R.id.pathbar);
        spinner = (Spinner) findViewById(R.id.spinner);
        
        // 获取用户可能的挂载点
        workDirectory = SystemService.getWorkDirectory(this);
        // With a null or empty list nothing is posted, so no attempt is made and the screen stays
        // as laid out.
        if (workDirectory != null && workDirectory.size() != 0)
        {
            String[] names = new String[workDirectory.size()];
            for (int i = 0; i < workDirectory.size(); i++)
            {
                // Spinner entries follow the list order, so a selected position maps straight to
                // an index in workDirectory.
                names[i] = workDirectory.get(i).get("name");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.lightbule_item, names);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // A selection changes which directory the next message 0 tries and gives it a
                    // count from zero; the attempt already waiting is not cancelled.
                    index = position;
                    tryTimes = 0;
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    
                }
            });
            // Starts the chain: each failed attempt schedules exactly one more through tryOnce,
            // and a success schedules none.
            tryOnce();
        }
        
    }
    
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        destroyed = true;
        // A null token removes every pending message and callback on this handler; threads still
        // asleep can post afterwards, which the destroyed check covers.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 在android平板下面, 为了获得更大的主界面显示区域, 必须把系统的状态栏隐藏掉.
     * <p>
     * 传入true为隐藏状态栏, 传入false为恢复状态栏
     * 
     * @param isHide
     */
    public void hideTabletStatusBar(boolean isHide)
    {
        // 隐藏状态栏，全屏
        if (isHide)
        {
            // Both branches read the current attributes, OR in one flag and write them back, so
            // flags set earlier on the window stay set; they differ only in which flag is added.
            getWindow()
                    .setFlags(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(winParams);
            
        }
        else
        // 显示状态栏，非全屏
        {
            getWindow()
                    .setFlags(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            win.setAttributes(winParams);
            
        }
    }
    
    /**
     * 初始化需要工作的工作线程
     * 
     * @param context
     */
    private void initwork(Context context)
    {
        
        // 初始化log线程
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        
        // initwork runs only after initialize has succeeded, so this setup follows the
        // configuration load; the local path is set before the log thread pool starts.
        logManager.setLocalPath();
        logManager.threadPoolStartManager();
        
        // 初始化log文件名
        PlayerLogWriter.getLogWriter().setFileName();
        
        ComponentLogWriter componentLogWriter = ComponentLogWriter.getLogWriter();
        // Each module's log writer gets the player writer through setILogWriter, so those modules
        // log through it, after its file name has been set above.
        componentLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());
        
        ModelsLogWriter modelsLogWriter = ModelsLogWriter.getLogWriter();
        modelsLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());
        
        SerializationLogWriter serializationLogWriter = SerializationLogWriter.getLogWriter();
        serializationLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());
        
        SerialportLogWriter serialportLogWriter = SerialportLogWriter.getLogWriter();
        serialportLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        ValidateLogWriter validateLogWriter = ValidateLogWriter.getLogWriter();
        validateLogWriter.setILogWriter(PlayerLogWriter.getLogWriter());

        //保存视频当前播放position
        VideoLog videoLog=VideoLog.getVideoLog();
        // Play positions and TV play logs are stored through database-backed objects built from
        // the context passed in, here the application context.
        videoLog.setIVideoLog(VideoPlayCurPositionDb.getVideoPlayCurPositionDb(context));

        //保存TV视频播放日志
        TVVideoLog tvvideoLog = TVVideoLog.getTVVideoLog();
        tvvideoLog.setiTVVideoLog(TVVideoLogDb.getTVVideoLogDb(context));
        
        CacheServerManager cacheServerManager = (CacheServerManager)ManagerProvider
                .getManager(ManagerProvider.CACHESERVERMANAGER);
        // Starts the cache server's receiver thread last, after logging and the video logs are
        // wired.
        cacheServerManager.startReceiverThread();
        
    }
    

}
