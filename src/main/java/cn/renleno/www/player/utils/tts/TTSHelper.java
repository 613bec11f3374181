/*
 * Speaks queued strings one at a time through Android's TextToSpeech, using the engine package in
 * XunFeiPackageName when it is installed. Callers add strings and then call startSpeak. Each
 * finished or failed utterance posts SPEAKDONE after the constructor's interval, and the handler
 * calls startSpeak again, so the chain runs until the queue is empty. The is_startspeak flag
 * allows only one utterance in flight.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.player.utils.PackageUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地tts
 */
@Deprecated
public class TTSHelper {

	private Context mContext;

	private static final String XunFeiPackageName = "com.iflytek.vflynote";
	private TextToSpeech tts;
	private static int SPEAKDONE = 1;
	Queue<String> voices = new LinkedList<String>();
	String mContent;
	private boolean isInstallXunFei = true;

	private AtomicBoolean is_startspeak = new AtomicBoolean(false);
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the helper, and
	 * startSpeak reruns on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SPEAKDONE) {
				startSpeak();
			}
		}
	};
	
	/**
	 * 初始化
	 * @param context Context
	 * @param mInterval mInterval
	 */
	public TTSHelper(Context context,long mInterval){
		this.mContext = context;
		isInstallXunFei = PackageUtil.checkApplication(context, XunFeiPackageName);
		// 进行语音合成
		if (tts == null) {
			// A null engine name makes TextToSpeech use the system default engine when the package
			// is missing. The language is set only after the asynchronous init succeeds.
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// 转换成中文
						tts.setLanguage(Locale.CHINA);
					} else {
						Toast.makeText(mContext, "初始化tts引擎不成功！",
								Toast.LENGTH_LONG).show();
					}
				}
			}, !isInstallXunFei?null:XunFeiPackageName);
			if (tts != null) {
				UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
					@Override
					public void onStart(String utteranceId) {
					}

					@Override
					public void onError(String utteranceId) {
						// An error advances the queue the same way completion does, so a failed
						// string is skipped, not retried.
						is_startspeak.set(false);
						handler.sendEmptyMessageDelayed(
								SPEAKDONE, mInterval);
					}

					@Override
					public void onDone(String utteranceId) {
						is_startspeak.set(false);
						handler.sendEmptyMessageDelayed(SPEAKDONE,
								mInterval);
					}
				};
				setOnUtteranceProgressListener(utteranceListener);
			}
		}
		
	}
	private void play(String content) {
		if (tts != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					String.valueOf(Calendar.getInstance().getTimeInMillis()));
			// QUEUE_FLUSH drops anything the engine still holds. The utterance id is set so that
			// the progress listener gets callbacks for this utterance.
			tts.speak(content, TextToSpeech.QUEUE_FLUSH, map);
		}
	}
	
	public void shutdown(){
		if (tts != null) {
			voices.clear();
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}
	
	private void setOnUtteranceProgressListener(
			UtteranceProgressListener utteranceProgressListener) {
		if (tts != null) {
			tts.setOnUtteranceProgressListener(utteranceProgressListener);
		}
	}

	public synchronized void add(String voice,int times){
		for (int i = 0; i < times; i++) {
			voices.add(voice);
		}
	}

	private synchronized String get() {
		int len = voices.size();
		String item = null;
		if (len > 0) {
			item = voices.poll();
		}
		return item;
	}

	public void setSpeechRate(float speechRate){
		tts.setSpeechRate(speechRate);
	}

	/**
	 * Returns at once if an utterance is in flight. A null or empty item clears the flag and ends
	 * the chain, so a queued empty string stops playback until startSpeak is called again.
	 */
	public synchronized void startSpeak(){
		if (is_startspeak.getAndSet(true))
			return;
		String item = get();
		if (TextUtils.isEmpty(item)) {
			is_startspeak.set(false);
			return;
		}
		mContent = item;
		play(mContent);
	}

}
