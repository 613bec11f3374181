/*
 * Plays a queue of CallData items one after another. Each item is either spoken through TtsSpeaker
 * or shown for a set time without speech. startSpeak peeks the head and plays it, and the head
 * stays queued until a SPEAK_DONE message polls it, runs onAfter and starts the next item.
 * SPEAK_DONE comes from the TtsSpeaker callbacks or from timerTask on a single-thread scheduler,
 * and all queue advancing runs on the handler's thread. A static single-permit semaphore lets only
 * one instance speak at a time, and the holder keeps it until its queue empties or it shuts down.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsQueueEngine<T> implements QueueCallVoicer<T>,ITtsListener{

	private final String tag = getClass().getSimpleName();
	private static final String XunFeiPackageName = "com.iflytek.vflynote";
	private static final int SPEAK_DONE = 1;
	private static final int WAIT_DONE = 2;
	private static final Semaphore semaphore = new Semaphore(1);

	private Context mContext;
	OnQueueListener<T>  onQueueListener;
	LinkedList<CallData<T>> voices = new LinkedList<CallData<T>>();
	public long showTime;
	public long callTime;
	private final AtomicBoolean isStartSpeak = new AtomicBoolean(false);
	private final AtomicBoolean isHasSemaphore = new AtomicBoolean(false);


	private boolean isInstallXunFei = false;
	private boolean isTTSOk=false;
	/**
	 * Default speed; setSpeakSpeed clamps new values to 1..100, so 150 becomes 100 and 0 becomes
	 * 1.
	 */
	private int speakSpeed = 50;
	/**
	 * Values 0 and 1 let call items be spoken; any other value shows items for showTime without
	 * speech.
	 */
	private int speakType = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SPEAK_DONE) {
				// Removes the item just played; the peeked next item is only passed to onAfter.
				CallData<T> current = poll();
                CallData<T> next = peek();
                if(onQueueListener!=null&&current!=null) {
                    if(current.origin&&current.isCall){
                        onQueueListener.onAfter(current,next);
                    }
                }
				PlayerLogWriter.getLogWriter().log("QueueCallUtil:speak:SPEAKDONE");
				isStartSpeak.set(false);
				startSpeak();
			} else if (msg.what == WAIT_DONE) {
				PlayerLogWriter.getLogWriter().log("QueueCallUtil:speak:WAITDONE");
				isStartSpeak.set(false);
				startSpeak();
			}
		}
	};

	// 计时器任务
	private final TimerTask timerTask = new TimerTask() {
		public void run() {
			// Runs on the scheduler thread and only posts SPEAK_DONE, so the queue still advances
			// on the handler's thread.
			handler.sendEmptyMessage(SPEAK_DONE);
		}
	};

	/**
	 * localtts
	 */
	public TtsQueueEngine(Context context,long interval_1,long interval_2){
		this.mContext = context;
		this.showTime = interval_1;
		this.callTime = interval_2;
		isInstallXunFei  = PackageUtil.checkApplication(context,XunFeiPackageName);
        isTTSOk = true;
	}
	
	private void play(CallData<T> cd) {
		T content=cd.content;
		boolean iscall = cd.isCall;
		//获取文本信息
		String mWords = "";
		// The listener is looked up for each item by keyQueueListener, which replaces any listener
		// set earlier with setOnQueueListener.
		onQueueListener = QueueCallUtilFactory.getInstance().getOnQueueListener(cd.keyQueueListener);
		if(onQueueListener!=null) {
			try {
				if(cd.origin) onQueueListener.onBefore(content,iscall);
				// 字符串
				mWords = onQueueListener.tranString(content);
				// When the listener gives no text for a String item, the item itself is spoken.
				if(StringUtil.isEmpty(mWords)&&content instanceof String){
					mWords = (String) content;
				}
			} catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
				// A listener that throws ends this item at once: SPEAK_DONE polls it without
				// speaking.
				handler.sendEmptyMessage(SPEAK_DONE);
				return;
			}
		}else if(content instanceof String){
			mWords = (String) content;
		}
		//tts合成文本信息
		if (mWords != null&&mWords.trim().length()>0) {
			//语音引擎播放
			if (iscall&&isTTSOk&&(speakType==0||speakType==1)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(Calendar.getInstance().getTimeInMillis()));
				mWords=NameUtil.dealString(null,mWords);
				System.out.println("==========>"+mWords);
				try {
                    PlayerLogWriter.getLogWriter().log("QueueCallUtil=speak:" + mWords);
					String language = VoicerConfig.getLanguageCode(cd.language);
					// This engine is passed as the ITtsListener; its onSpeakSuccess and
					// onSpeakError post SPEAK_DONE to advance the queue.
					TtsSpeaker.getInstance().speak(mWords,language,speakSpeed,this,onQueueListener);
				} catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
					handler.sendEmptyMessage(SPEAK_DONE);
				}
			} else {
				if(scheduledThreadPool==null){
					scheduledThreadPool =  Executors.newSingleThreadScheduledExecutor();
					scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
				}else{
					scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
				}

			}
		} else {
			// Items with blank text are skipped after 1 ms through the same timer path.
			if(scheduledThreadPool==null){
				scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
				//没有文字等待1毫秒，迫使异步线程运行
				scheduledThreadPool.schedule(timerTask, 1,TimeUnit.MILLISECONDS);
			}else{
				scheduledThreadPool.schedule(timerTask, 1,TimeUnit.MILLISECONDS);
			}
		}
	}
	
	@Override
	public void shutdown(){
		// Clears the queue, returns the permit so other instances can speak, and discards pending
		// SPEAK_DONE and WAIT_DONE messages.
		voices.clear();
		releaseSemaphore();
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	private synchronized void releaseSemaphore(){
		// compareAndSet makes sure a held permit is released only once, even when both shutdown
		// and the empty-queue path call this.
		if(isHasSemaphore.compareAndSet(true,false))
			semaphore.release();
	}

	final Object object = new Object();

	@Override
	public void add(CallData<T> voice , int times) {
		synchronized (object) {
			if(voice==null)
				return;
			List<VoicerConfig> voicerConfigList = new ArrayList<>();
			// Builds one VoicerConfig from the fixed string and times; the list overload then
			// queues getCount() clones of the item.
			voicerConfigList.add(new VoicerConfig("xiaoyan",times));
			add(voice,voicerConfigList);
		}
	}

	@Override
	public void add(CallData<T> voice,List<VoicerConfig> voicerConfigList) {
		synchronized (object) {
			if(voice==null||voicerConfigList==null)
				return;
			for (VoicerConfig voicerConfig:voicerConfigList) {
				if (voicerConfig!=null) {
					int times = voicerConfig.getCount();
					for (int i = 0; i < times; i++) {
						// Each copy is a clone that carries its config's language. Configs with
						// counts 2 and 1 give three entries, and a count of zero or less gives
						// none.
						CallData<T> voiceClone = (CallData<T>) voice.clone();
						voiceClone.language = voicerConfig.getLanguage();
						voices.add(voiceClone);
					}
				}
			}
		}
	}

	@Override
	public void addFirst(CallData<T> voice) {
		synchronized (object) {
			if(voice==null)
				return;
			for (int i = 0; i < 1; i++) {
				// While the head is playing it must stay at index 0, because SPEAK_DONE polls
				// index 0. So the new item goes right behind it; otherwise it goes to the front.
				if (isHeadPlaying() && !voices.isEmpty()) {
					voices.add(1, voice);
				} else {
					voices.addFirst(voice);
				}
			}
		}
	}

	@Override
	public void remove(CallData<T> voice) {
		synchronized (object) {
			if (voice == null)
				return;
			Iterator<CallData<T>> iterator = voices.iterator();
			// Skips the playing head so that SPEAK_DONE still removes the item that was actually
			// played.
			boolean skipHead = isHeadPlaying();
			while (iterator.hasNext()) {
				CallData<T> v = iterator.next();
				if (skipHead) {
					skipHead = false;
					continue;
				}
				// Removes every matching entry except the playing head.
				if (v.equals(voice)) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void removeVoiceByTag(String key) {
		synchronized (object) {
			if (key == null)
				return;
			Iterator<CallData<T>> iterator = voices.iterator();
			boolean skipHead = isHeadPlaying();
			while (iterator.hasNext()) {
				CallData<T> v = iterator.next();
				if (skipHead) {
					skipHead = false;
					continue;
				}
				if (key.equals(v.keyQueueListener)) {
					iterator.remove();
				}
			}
		}
	}

	private boolean isHeadPlaying() {
		// True only when this instance holds the permit and has an item in play. While it waits on
		// the semaphore, isStartSpeak is set but no head is playing yet.
		return isStartSpeak.get() && isHasSemaphore.get();
	}

	private CallData<T> poll() {
		synchronized (object) {
			int len = voices.size();
			CallData<T> item = null;
			if (len > 0) {
				item = voices.poll();
			}
			return item;
		}
	}

	private CallData<T> peek() {
		synchronized (object) {
			int len = voices.size();
			CallData<T> item = null;
			if (len > 0) {
				item = voices.peek();
			}
			return item;
		}
	}

	ScheduledExecutorService scheduledThreadPool;

	@Override
	public synchronized void startSpeak() {
		System.out.println("startspeak");
		if (isStartSpeak.getAndSet(true))
			return;
		if(!isHasSemaphore.get()){
			//尝试获取信号量，如果获取不成功，启动延迟发送
			if(!semaphore.tryAcquire()){
				// Leaves isStartSpeak set so that further calls return early. WAIT_DONE clears it
				// after 1000 ms and retries.
				handler.sendEmptyMessageDelayed(WAIT_DONE,1000);
				return;
			}
		}
		isHasSemaphore.set(true);
		CallData<T> cd = peek();
		// Empty queue: return the permit, clear the flag and tell the factory that everything is
		// done.
		if (cd == null) {
			releaseSemaphore();
			isStartSpeak.set(false);
			QueueCallUtilFactory.getInstance().onAllDone();
			return;
		}
		play(cd);
	}

	@Override
	public boolean isSpeaking() {
		// Also true while waiting for the semaphore and during the pause after an item, until
		// SPEAK_DONE is handled.
		return isStartSpeak.get();
	}

	public OnQueueListener<T> getOnQueueListener() {
		return onQueueListener;
	}

	@Override
	public void setOnQueueListener(OnQueueListener<T> onQueueListener) {
		this.onQueueListener = onQueueListener;
	}

	@Override
	public void setSpeakType(int speakType) {
		this.speakType = speakType;
	}

	@Override
	public void setSpeakSpeed(int speakSpeed) {
		this.speakSpeed = Math.max(Math.min(speakSpeed,100),1);
	}

    @Override
    public void onSpeakError(String reason) {
		System.out.println("onerror");
        handler.sendEmptyMessage(SPEAK_DONE);
    }

    @Override
    public void onSpeakSuccess() {
		System.out.println("ondone");
        // Waits callTime ms after a successful utterance before the next item; an error advances
        // with no delay.
        handler.sendEmptyMessageDelayed(SPEAK_DONE,callTime);
    }

	@Override
    public void showErrorMessage(String reason) {
		// Hospital terminals show a toast on the handler thread and call playerTtsFailMp3; other
		// terminals only log the reason.
		if(PlayerCode.isHospitalTerminal()){
			handler.post(()->{
				ToastUtil.showToast(mContext,reason);
			});
			TtsSpeaker.getInstance().playerTtsFailMp3();
		}else{
            ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag,reason);
		}
    }
}
