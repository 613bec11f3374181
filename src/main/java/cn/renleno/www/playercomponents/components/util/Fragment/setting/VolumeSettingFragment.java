/*
 * Settings page with two seek bars, one for the media stream volume and one for the voice-call
 * volume. onActivityCreated reads the current volumes and maxima into the bars. When a drag is
 * released, the change is applied: the media bar goes through setVolume and the call bar through
 * Utils.setVolumeCall, each given the last applied level and the new one. lastVolume and
 * lastVolumeCall hold those last levels and are updated after each apply. onResume refreshes the
 * call bar from the system.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.setting;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;

/**
 * Class Name: VolumeSettingFragment
 * Description: 音量设置页面
 */
public class VolumeSettingFragment  extends Fragment{
    /**
     * Single shared page instance. It is created only on the first getInstance call, while element
     * is null.
     */
    private static VolumeSettingFragment volumeSettingFragment;
    private static Element element;
    private View mRootView;
    private SeekBar volumeSeekBar;
    private SeekBar volumeSeekBarCall;
    /**
     * Last media level applied by this page. setVolume uses it as the base when counting steps.
     */
    private int lastVolume;
    /**
     * Last call level applied or read, passed as the old level to Utils.setVolumeCall.
     */
    private int lastVolumeCall;
    private AudioManager mAudioManager;

    /**
     * 获取本对象的实例
     * @return 本页面实例
     */
    public static VolumeSettingFragment getInstance(Element element) {
        if (VolumeSettingFragment.element == null) {
            VolumeSettingFragment.element = element;
            volumeSettingFragment = new VolumeSettingFragment();
        }
        return volumeSettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.volume_layout,container,false);
        initView();
        return mRootView;
    }

    /**
     * view 控件绑定
     */
    private void initView(){
        volumeSeekBar = (SeekBar) mRootView.findViewById(R.id.id_seekbar);
        volumeSeekBarCall = (SeekBar) mRootView.findViewById(R.id.id_seekbar_call);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The call bar's maximum comes from the data provider rather than from the AudioManager
        // stream maximum.
        int maxCall = DataProviderUtil.getInstance().getDataProvider().getMaxLimitationVomule();
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        volumeSeekBar.setMax(max);
        volumeSeekBar.setProgress(lastVolume);
        volumeSeekBarCall.setMax(maxCall);
        volumeSeekBarCall.setProgress(lastVolumeCall);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 第二个参数progress代表滑块的进度，第三个参数fromUser为true代表用户拖动，为false代表程序设置。
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑块开始拖动的回调
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑块停止拖动的回调
                setVolume(lastVolume, seekBar.getProgress());
                // Updated only after setVolume, because setVolume needs the old level to compute
                // the difference.
                lastVolume = seekBar.getProgress();
            }
        });

        volumeSeekBarCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 第二个参数progress代表滑块的进度，第三个参数fromUser为true代表用户拖动，为false代表程序设置。
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑块开始拖动的回调
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑块停止拖动的回调
                Utils.setVolumeCall(mAudioManager,lastVolumeCall, seekBar.getProgress());
                // Same order as the media bar: the old level is passed first, then replaced by the
                // new progress.
                lastVolumeCall = seekBar.getProgress();
            }
        });
    }

    /**
     * Moves the media stream one step per unit of difference instead of setting the level
     * directly, playing the feedback sound on each step. For example, going from 5 to 2 gives
     * compare = -3, so ADJUST_LOWER runs three times. Equal values do nothing.
     */
    public void setVolume(int lastVolume, int currentVolume) {
        int compare = currentVolume - lastVolume;
        int dif = Math.abs(compare);
        if (compare < 0) {
            for (int i = 0; i < dif; i++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (compare > 0) {
            for (int i = 0; i < dif; i++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the call volume each time the page resumes, so changes made elsewhere show on
        // the bar and the next change starts from that level. mAudioManager is already set,
        // because onActivityCreated runs before onResume.
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        volumeSeekBarCall.setProgress(lastVolumeCall);
    }
}
