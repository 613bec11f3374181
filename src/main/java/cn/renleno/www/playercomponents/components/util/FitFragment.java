/*
 * Settings panel with two tabs, volume and synchronization, toggled by two header labels that swap
 * visibility and colours. The two seek bars set the music and voice-call stream volumes by
 * stepping AudioManager up or down from the last value the fragment recorded. A double tap on the
 * pop button asks the enclosing ProgramPlayer to open its popup, and the sync buttons forward to
 * the Element's data provider. setElement must be called before onActivityCreated, which reads the
 * element to find that player.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.global.Element;

public class FitFragment extends Fragment {

    private View view;
    private TextView setButton;
    private TextView synchronizationButton;
    private LinearLayout volumeLayout;
    private LinearLayout synchronizationLayout;
    private SeekBar volumeSeekBar;
    private Button popButton;
    private ProgramPlayer programPlayer;
    /**
     * Time of the previous pop button click, used for double-tap detection; starts at 0 so a first
     * click never counts.
     */
    private long lastTime=0;
    private Button synchronizationBt;
    private Button synchronizationIpBt;
    private Element element;
    private AudioManager mAudioManager;
    /**
     * Last music volume applied through the seek bar; setVolume steps relative to this, not to a
     * value re-read from AudioManager.
     */
    private int lastVolume;//音量大小
    private SeekBar volumeSeekBarCall;
    private int lastVolumeCall;//通话音量大小


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.set_up,null);
        setButton = (TextView)view.findViewById(R.id.id_set);
        synchronizationButton = (TextView)view.findViewById(R.id.id_synchronization);
        volumeLayout = (LinearLayout) view.findViewById(R.id.id_volume);
        synchronizationLayout = (LinearLayout)view.findViewById(R.id.id_synchronization_info);
        volumeSeekBar = (SeekBar)volumeLayout.findViewById(R.id.id_seekbar);
        popButton = (Button)volumeLayout.findViewById(R.id.id_pop);
        volumeSeekBarCall = (SeekBar)volumeLayout.findViewById(R.id.id_seekbar_call);
        synchronizationBt = (Button)synchronizationLayout.findViewById(R.id.id_synchronization_info_bt);
        synchronizationIpBt = (Button)synchronizationLayout.findViewById(R.id.id_synchronization_ip);
        return view;
    }

    public void setElement(Element element) {
        this.element = element;
    }
    /**
     * Climbs the parent chain recursively until a parent is a ProgramPlayer; there is no other
     * stop, so an ancestor must be one.
     */
    private ViewGroup findProgramPlayerByView(View view) {
        ViewGroup vg = null;
        ViewParent vp = view.getParent();
        if (vp instanceof ProgramPlayer) {
            vg = (ViewGroup) vp;
        } else {
            vg = findProgramPlayerByView((View) vp);
        }
        return vg;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Each seek bar's range is set to its stream's maximum and its position to the current
        // volume, so one bar step equals one volume step.
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量
        final int maxCall = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//最大音量
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//当前音量
        volumeSeekBar.setMax(max);
        volumeSeekBar.setProgress(lastVolume);
        volumeSeekBarCall.setMax(maxCall);
        volumeSeekBarCall.setProgress(lastVolumeCall);
        // Uses the element set through setElement, so that call must come first or this throws.
        programPlayer=(ProgramPlayer) findProgramPlayerByView(element.getParent().getView());
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               volumeLayout.setVisibility(View.VISIBLE);
               synchronizationLayout.setVisibility(View.GONE);
                // The selected tab gets the blue background and white text, the other a
                // transparent background and blue text.
                setButton.setBackgroundColor(Color.parseColor("#4876FF"));
                synchronizationButton.setBackgroundColor(Color.TRANSPARENT);
                setButton.setTextColor(Color.WHITE);
                synchronizationButton.setTextColor(Color.BLUE);

            }
        });

        synchronizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronizationLayout.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.GONE);

                setButton.setBackgroundColor(Color.TRANSPARENT);
                synchronizationButton.setBackgroundColor(Color.parseColor("#4876FF"));
                setButton.setTextColor(Color.BLUE);
                synchronizationButton.setTextColor(Color.WHITE);
            }
        });


        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolume(lastVolume,seekBar.getProgress());
                lastVolume = seekBar.getProgress();
            }
        });

        volumeSeekBarCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolumeCall(lastVolumeCall,seekBar.getProgress());
                lastVolumeCall = seekBar.getProgress();
            }
        });

        popButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Two clicks less than 1000 ms apart open the popup, e.g. clicks at t and t+600;
              // lastTime is updated on every click, so a third quick click opens it again.
              long time= System.currentTimeMillis();
              if(time-lastTime<1000){
                  if(programPlayer!=null) {
                      programPlayer.popupWindow();
                  }
               }
              lastTime=time;

            }
        });

        synchronizationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                element.getDataProvider().synchronizationInfo();
            }
        });

        synchronizationIpBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                element.getDataProvider().synchronizationIp();

            }
        });

    }

    /**
     * Converts an absolute target into relative steps: from 5 to 8 the difference is 3, giving
     * three ADJUST_RAISE calls; equal values do nothing. FLAG_PLAY_SOUND plays feedback on each
     * step.
     */
    public void setVolume(int lastVolume,int currentVolume){

        int compare = currentVolume-lastVolume;
        int dif = Math.abs(compare);
        if(compare<0){
            for(int i=0;i<dif;i++){
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND);

            }
        }else if(compare>0){
            for(int i=0;i<dif;i++){
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);

            }

        }

    }

    /**
     * Same stepping as setVolume but for STREAM_VOICE_CALL; each step first puts the audio mode
     * into MODE_IN_COMMUNICATION, and that mode stays set afterwards.
     */
    public void setVolumeCall(int lastVolume,int currentVolume){

        int compare = currentVolume-lastVolume;
        int dif = Math.abs(compare);

        if(compare<0){
            for(int i=0;i<dif;i++){
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND);

            }
        }else if(compare>0){
            for(int i=0;i<dif;i++){
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);

            }

        }

    }
}
