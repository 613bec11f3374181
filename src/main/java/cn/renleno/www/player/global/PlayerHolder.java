/*
 * Keeps the program list for one playback window and drives it from a background thread that polls
 * every three seconds. The constructor builds a TaskListManager over the LocalProgramManager.
 * start launches PlayerTaskThread, which reloads that list from storage once per day or after
 * twenty empty polls, asks it for the best program and text item, and pushes changes into the
 * IPlayerWindow. stop clears the window, both lists and the stored programs before ending the
 * thread, and a later start creates a new thread. The current program is shared between the thread
 * and the synchronized removeInterCutProgram.
 */
package cn.renleno.www.player.global;

import android.util.Log;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.player.applicaton.CrashExceptionModel;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.helper.base.ProgramHelper;
import cn.renleno.www.player.helper.hospital.FaultReportHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bradarex.apprtc.CallState;

/**
 * 播放状态控制器
 * 维护播放列表，停止播放修改，以及程序失效处理
 */
public class PlayerHolder implements IPlayerHolder{
	//任务列表
	private TaskListManager manager;
	//当前播放节目
	private  ProgramSendModel currentTask;
	//当前播放文字节目
	private  ProgramSendModel currentText;
	/**
	 * Defaults to construction time; setHomeTime can replace it once.
	 */
	private  long homeTime = System.currentTimeMillis();
    /**
     * Static, so only the first setHomeTime call across all PlayerHolder instances takes effect;
     * later calls on any instance are ignored.
     */
    private  static boolean isSetHomeTime = false;
	public final static long HOME_TIME = 0;
	//播放线程
	private PlayerTaskThread thread;
	//播放窗口
	private IPlayerWindow player;
	//上次设置文字节目的播放窗口
	private IPlayerWindow outPlayer;
	//节目管理器
	private LocalProgramManager localProgramManager;

	/**
	 * 播放状态控制器
	 * @param activity 播放窗口
	 */
	public PlayerHolder(IPlayerWindow activity){
		this.player = activity;
		localProgramManager = (LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
		manager = new TaskListManager(localProgramManager);
	}
	@Override
	public void setPlayer(IPlayerWindow player){
		this.player=player;
	}
	@Override
	public long getHomeTime() {
		return homeTime;
	}
	@Override
	public void setHomeTime(long homeTime) {
        if(!isSetHomeTime) {
            isSetHomeTime = true;
            this.homeTime = homeTime;
        }
	}
	/**
	 * 更新节目列表
	 */
	private void updateTaskList(){
		 // Adds every stored non-reserved program and then the default program; the lists are not
		 // cleared first, so repeated refreshes depend on TaskListManager.addProgram for handling
		 // items already present.
		 List<ProgramSendModel> listPs = localProgramManager.getAllListWithoutReserved();
		 for(ProgramSendModel task : listPs){
			manager.addProgram(task);
		 }
		 ProgramSendModel defaultp = localProgramManager.getDefaultProgram();
		 if(defaultp!=null){
			manager.addProgram(defaultp);
		 }

	}

	@Override
	public ArrayList<ProgramSendModel> getAllList() {
		// A new list holding picture programs first and then text items, so callers can change it
		// without altering the manager's lists.
		ArrayList<ProgramSendModel> list = new ArrayList<ProgramSendModel>();
		list.addAll(manager.taskList);
		list.addAll(manager.textList);
		return list;
	}

	@Override
	public void addTvPlayedInsert(String id) {
		manager.addAlreadyPlayTask(id);
	}

	@Override
	public void addProgram(ProgramSendModel programSend) {
		manager.addProgram(programSend);
	}

	@Override
	public void removeProgram(ProgramSendModel programSend) {
		manager.removeProgram(programSend);
	}

	@Override
	public synchronized void removeInterCutProgram() {
		// Acts only when the program on screen has priority 1; it is removed from both the
		// schedule and local storage, and the thread picks a replacement on its next poll.
		if(manager != null && localProgramManager != null && currentTask != null && currentTask.getPriority() == 1){
			manager.removeInterCutProgram(currentTask);
			localProgramManager.removeProgram(currentTask);
		}
	}
	//播放开始机制
	@Override
	public void start(){
		if (thread == null) {
			thread = new PlayerTaskThread();
			thread.start();
		}
	}
	//播放终止机制
	@Override
	public void stop(){
		// The window is stopped before the lists and stored programs are cleared; setting thread
		// to null lets a later start launch a fresh thread.
		player.stop();
		currentTask = null;
		currentText = null;
		manager.clearLists();
		localProgramManager.clear();
		thread.requestStop();
		thread =null;
		System.gc();  
		System.runFinalization(); 
	}
	@Override
	public ProgramSendModel getCurrentTask() {
		return currentTask;
	}
	/**
	 * 播放任务线程
	 * 控制节目播放切换
	 */
	class PlayerTaskThread extends Thread{
		/**
		 * Volatile because requestStop runs on another thread while run reads the flag on each
		 * poll.
		 */
		private volatile boolean stopRequested = false;
		//尝试启动次数20次
		private static final int TRY_MAX_COUNT = 20;
		/**
		 * Counts down once for each poll with no playable program; at zero the list is reloaded
		 * and the count reset, so while nothing plays a reload is forced about every 60 seconds
		 * (20 polls × 3 s).
		 */
		private volatile int trycount = TRY_MAX_COUNT;
		public PlayerTaskThread(){
			super("PlayerTaskThread");
		}
		public  synchronized void requestStop() {
			stopRequested = true;
			// interrupt wakes the 3-second sleep so the loop leaves through the
			// InterruptedException branch instead of waiting out the pause.
			interrupt();
		}
		@Override
		public void run() {
			Date today = new Date(0);//确保首次循环即更新播放列表
			ConfigurationManager config;
            String code;
            try{
                 // Configuration and code are read once per thread; if this fails the error is
                 // logged and the thread ends without playing anything.
                 config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                 code = config.getCode();
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
                return;
            }

			try{
			while(true) {
				// 是否停止
				if (stopRequested == true) {
					return;
				}
				//跨日或重试次数用尽时更新播放列表
				boolean isToday = DateUtil.isToday(today);
				if (!isToday || trycount <= 0) {
					trycount = TRY_MAX_COUNT;
					if(!isToday){
						//电视终端每日重置已播放列表
						if(PlayerCode.isPlayerTV(code)) {
                            manager.resetAlreadyPlayTask(config.getTodayAlreadyPlayProgram());
						}
					}
				// 更新播放列表
					updateTaskList();
					today = new Date();
				}
					// Pruning runs on every poll, before both selections, not only after a reload.
					manager.clearNotSuitableTask();
				// 获取播放节目并播放
					ProgramSendModel suitableTask = manager.getSuitableTask();
				// 获取播放文字节目并播放
					ProgramSendModel suitableText = manager.getSuitableText();

			//判断节目节目是否变动（变动就会去更换播放节目）
				if (suitableTask != null) {
					player.cancelMessage(R.string.no_work_directory);
					player.cancelMessage(R.string.noprogram);
					player.getState();
					boolean isPlayer = true;
                    //当前无节目或节目变动时更新播放节目
                    if (isPlayer&&((currentTask == null) || (currentTask != suitableTask))) {
                        // Programs are compared by object identity first and by JSON text second,
                        // so a different object carrying the same JSON does not restart playback.
                        String oldJson = currentTask==null?"":currentTask.getProgram().getJson();
                        String json = suitableTask.getProgram().getJson();
                        //通话中或存在接收会话时不切换节目
                        boolean canSwitch = !PlayerCode.isRtcTerminal(code)
                                || (CallState.isIdleState() && UdpChannelClient.getInstance().isReceiveSessionEmpty());
                        // When canSwitch is false currentTask stays unchanged, so the switch is
                        // tried again on the next poll. On TV terminals two priority-1 programs
                        // are switched even when their JSON is identical.
                        if (canSwitch && (!json.equals(oldJson)
                            || (PlayerCode.isPlayerTV(code) && currentTask.getPriority() == 1 && suitableTask.getPriority() == 1))) {
						Log.e("swx", "json = " + json);
						currentTask = suitableTask;
						// For a program that qualifies as default, setDefaultProgram returns the
						// previous default; if the stored default changed, the old one leaves the
						// schedule and the new one is added.
						if(ProgramHelper.asDefaultProgram(currentTask)){
							ProgramSendModel oldProgram = localProgramManager.setDefaultProgram(suitableTask);
							ProgramSendModel newp = localProgramManager.getDefaultProgram();
							if(!newp.equals(oldProgram)){
								if(oldProgram!=null){
									manager.removeProgram(oldProgram);
								}
								manager.addProgram(newp);
							}
						}
                        final String programMd5 = StringUtil.getMd5(json);
                        // The global MD5 is set before the crash check, so the check compares the
                        // crash record with the program about to play.
                        LauncherApplication.curProgramMd5 = programMd5;
                         // timeoutDelta is 60 × 3000 = 180 000 ms, three minutes. A program is
                         // refused only if the app launched under three minutes ago and the crash
                         // record shows at least three crashes with the same program MD5 and
                         // player version; for example, 2 crashes or a launch 4 minutes ago still
                         // lets it play.
                         boolean isRightProgram = true; final int maxReas = 3;final int timeoutDelta = 60 * 3000;
                            CrashExceptionModel exception = config.getAppCrashException(null);
                            if(null != exception && System.currentTimeMillis() - LauncherApplication.launchTime < timeoutDelta
                                    && exception.getCrashCount() >= maxReas && null != LauncherApplication.curProgramMd5
                                    && LauncherApplication.curProgramMd5.equals(exception.getProgramMd5()) && null != LauncherApplication.playerVersion
                                    && LauncherApplication.playerVersion.equals(exception.getPlayerVersion())){
                                isRightProgram = false;
                            }
                            if(isRightProgram){
                                config.clearAppCrashException(null);//清除程序错误
                                player.cancelMessage(R.string.problemprogram);
                                player.setProgram(ElementDataHelper.parse(currentTask.getProgram().getJson()), currentTask.getId(), currentTask.getPriority(), currentTask.getEndTime(),currentTask.getProgram().getName());
                            }else {
                                //问题节目提示
                                player.showMessage(R.string.problemprogram);
                                player.stopProgram();
                                new FaultReportHelper().requestReportFault("fault_type_software_often_crash","");
                            }
                            String str = new String(currentTask.getProgram().getJson());
                            System.out.println(str);
                        }
                    }
					} else {
					// With nothing to play, the window shows why: no programs if the work
					// directory exists, otherwise a missing-directory message that is also logged;
					// each such poll uses one of the twenty tries.
					currentTask = null;

					File workDir = new File(localProgramManager.getWorkDirectory());
					if(workDir.exists()){
						player.showMessage(R.string.noprogram);
					}else{
						player.showMessage(R.string.no_work_directory);
						PlayerLogWriter.getLogWriter().log("-------无效工作目录(no work directory)-----");
					}
					player.stopProgram();
					trycount--;
				}
				if (suitableText != null) {
					// Text is pushed again when the selected item object changes, or on TV
					// terminals when the window differs from the one that last received text, as
					// after setPlayer swaps windows.
					if (currentText == null || currentText != suitableText || (PlayerCode.isPlayerTV(code) && player != outPlayer)) {
						String oldJson = "";
						if(currentText!=null){
							oldJson = currentText.getData();
						}
						
						String json = suitableText.getData();

						// currentText is updated even when the data is unchanged, so the identity
						// check passes on later polls without parsing again.
						currentText = suitableText;

						if (!json.equals(oldJson) || (PlayerCode.isPlayerTV(code) && player != outPlayer)) {
								player.setTextProgram(ElementDataHelper.parse(currentText.getData()));
								outPlayer = player;
							}
					}
				} else {
					currentText = null;
					player.stopTextProgram();
				}
				try {
					// An interrupted sleep ends the loop; any other exception inside the loop is
					// logged by the outer catch and also ends the thread.
					sleep(3000);
				} catch (InterruptedException e) {
					break;
				}

			}
			}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}
}
