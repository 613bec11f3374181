/*
 * Base class for one kind of call screen, which a subclass supplies by filling the protected
 * widget fields and setting up its views. The constructor stores the call context, works out
 * whether this terminal placed the call, inflates the given layout resource, looks up the record
 * label, runs the subclass's initView and only then adds the inflated root to this frame. The base
 * methods check those widget fields for null, so a layout without a given widget is tolerated.
 * Back-bar and call-list queries go to the owning BaseCallFragment and return false when there is
 * none.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.global.util.TerminalInfoUtil;

import org.bradarex.apprtc.BaseCallFragment;

/**
 * func:通话页面的，基类，每一个通话类型，都需要一个子类来完成个性化的界面
 */

public abstract class BaseCallFrameLayout extends FrameLayout implements View.OnClickListener {

    protected View rootView;
    protected Context context;
    protected String code;
    protected Button hangUpButton;
    protected Button answerButon;
    protected Chronometer chronometer;
    protected Button btn_known;

    /**
     * Holds one of the three CHRONOMETER_STATE_* constants; startChronometer acts only while the
     * value is still CHRONOMETER_STATE_INIT.
     */
    protected int chronometerState = CHRONOMETER_STATE_INIT;//0:初始状态 1：计时初始 2：结束状态

    public static final int CHRONOMETER_STATE_INIT = 0;
    public static final int CHRONOMETER_STATE_MIDDLE = 1;
    public static final int CHRONOMETER_STATE_DONE = 2;

    protected TextView btnToggleSpeaker;//切换扬声器
    protected TextView btnForwardCall;//呼叫转移到
    protected SeekBar voiceSeekBar;//通话音量skeekbar
    protected View recordLabelView;//通话录音标识


    /*是否是本地终端发出呼叫*/
    protected boolean isLocalCall;
    protected RtcCallModel currentRtcCallModel;//当前通话信息

    protected BaseCallFragment baseCallFragment;//当前主页面

    public BaseCallFrameLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int resourceId) {
        super(context);
        this.context = context;
        this.code = code;
        this.baseCallFragment = baseCallFragment;
        this.currentRtcCallModel = currentRtcCallModel;
        // A null call model counts as a call that did not start on this terminal.
        this.isLocalCall = (currentRtcCallModel != null && currentRtcCallModel.isLocalCall());

        // With no parent given, the layout_* attributes of the resource's root element are not
        // applied; the root is attached below with addView.
        rootView = LayoutInflater.from(context).inflate(resourceId, null);

        recordLabelView = rootView.findViewById(R.id.record_label);

        // initView runs inside this super constructor, before any subclass field initializers run,
        // so a subclass field that initView assigns must not have an explicit initializer or it
        // will be overwritten afterwards.
        initView();
        addView(rootView);
    }

    protected abstract void initView();

    public abstract void onIceConnected(PlayerInfo playerInfo);


    public Chronometer getChronometer() {
        return chronometer;
    }


    public View getRecordLabelView() {
        return recordLabelView;
    }


    public TextView getBtnToggleSpeaker() {
        return btnToggleSpeaker;
    }


    /*勿删*/
    public void startChronometer() {
        if (chronometer != null && chronometerState == CHRONOMETER_STATE_INIT) {
            // The state goes straight to DONE, so every later call returns early and the timer is
            // never restarted by this method.
            chronometerState = CHRONOMETER_STATE_DONE;
            // Setting the base to the current elapsed realtime makes the display count from zero
            // at this moment.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();


        }
    }

    /*通话暂停时需要设置*/
    public void stopChronometer() {

    }

    /**
     * Obtained in setCallVoice and kept so the seek bar listener can reuse it.
     */
    private AudioManager mAudioManager;

    /**
     * Volume level last applied to the voice-call stream; it is passed as the previous level on
     * the next change.
     */
    private int lastVolumeCall;

    public void setCallVoice() {


        // Does nothing unless the subclass bound a seek bar before calling this.
        if (voiceSeekBar != null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            // The bar spans 0 to the stream's maximum, so with a maximum of 5 and a current level
            // of 3 the thumb starts at 3 of 5.
            voiceSeekBar.setMax(maxVolume);
            voiceSeekBar.setProgress(lastVolumeCall);
            voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The volume changes only when the finger is released, not on each progress
                    // step; the old and the new level are both handed over, and the stored level
                    // is then moved forward.
                    TerminalInfoUtil.setVolumeCall(mAudioManager, lastVolumeCall, seekBar.getProgress());
                    lastVolumeCall = seekBar.getProgress();
                }
            });
        }
    }


    /**
     * Hides the answer button and shows hang-up once a call is answered, tolerating layouts that
     * lack either button.
     */
    public void setStateByAnswer() {
        if (answerButon != null) {
            answerButon.setVisibility(View.GONE);
        }

        if (hangUpButton != null)
            hangUpButton.setVisibility(View.VISIBLE);
    }

    public void setStateByHangup() {

    }


    /**
     * Fires btn_known's click listener from code, so it goes through the same path as a tap; it
     * does nothing in layouts that never bind btn_known.
     */
    public void clickBtnKnow() {
        if (btn_known != null)
            btn_known.callOnClick();
    }


    public void setBackBarGone() {
        if (baseCallFragment != null)
            baseCallFragment.setBackBarGone();
    }

    public void setBackBarVisible() {
        if (baseCallFragment != null)
            baseCallFragment.setBackBarVisible();
    }

    /**
     * Returns false when no fragment is attached.
     */
    public boolean isBackBarVisible() {
        if (baseCallFragment != null) {
            return baseCallFragment.isBackBarVisible();
        }

        return false;

    }


    /**
     * 发现当呼叫信息改变，需要判断上一通通话是否是列表最后一条记录
     *
     * @param currentRtcCallModel
     * @return
     */
    public boolean isEmptyCallList(RtcCallModel currentRtcCallModel) {
        // The fragment decides; without a fragment the list is reported as not empty.
        if (baseCallFragment != null)
            return baseCallFragment.isEmptyCallList(currentRtcCallModel);
        return false;
    }
}
