/*
 * Lists the terminals stored in the local device table and runs one-way broadcasts to the checked
 * ones: live speech, stored audio files or programs, and a text broadcast whose configuration
 * dialog yields one audio item. Every start path sends an SW_SPEECH_CALL description through
 * UdpChannelClient to the selected terminals, sets CallState to calling, switches the screen to
 * the selected-terminal list and, 5 s later, posts a start message whose handler creates and
 * starts a SpeechClient. Terminal replies come in through setBroadCastState and change the per-row
 * connection state. Stopping sends SW_SPEECH_DONE, frees the client and later posts
 * STOP_BROADCAST, which restores the idle screen. The fragment instance is kept in a static field
 * by newInstance until onDestroy clears it.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.ExtensionOfSickbed.BroadcastModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio.AudioBean;
import cn.renleno.www.playercomponents.components.MedicalHost;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.Fragment.broadcast.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.playercomponents.components.util.dialog.BroadcastAudioDialogFragment;
import cn.renleno.www.playercomponents.components.util.dialog.TextBroadcastConfigDialog;
import cn.renleno.www.playercomponents.components.util.view.LoadingView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.global.GlobalVar;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.rtc.UdpChannelClient;
import cn.renleno.www.playercomponents.rtc.model.RtcMsgModel;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.util.BeanUtils;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renleno.mutilspeaker.SpeechClient;
import com.renleno.mutilspeaker.bean.BroadcastArgument;
import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.AppRTCAudioManager;
import org.bradarex.apprtc.CallState;

public class BroadCastFragment extends Fragment{
    private View view;
    private CheckBox allHostCheckBox,allRoomCheckBox,allBedCheckBox;
    private RecyclerView recyclerView,selectRecycle;
    private Chronometer chronometer;
    private Button startSpeakButton, stopSpeakButton, startAudioButton, toggleAudioButton, startTextBroadcastButton;
    private TextView tvToggleSpeaker;
    private CardView startSpeakCardView, closeSpeakCardView, startAudioCardView, toggleAudioCardView, startTextBroadcastCardView;
    private LinearLayout llayoutStartBroadcast, llayoutStopBroadcast;
    private CheckBox mCbLocalPlay;
    private SeekBar seekbarVolume;
    /**
     * Elapsed chronometer time in milliseconds, captured when an audio broadcast is paused and
     * used on resume to rebase the chronometer so the count continues from the same point.
     */
    private long mCurrentChronometerTime;
    private static final String TAG = BroadCastFragment.class.getSimpleName();
    /**
     * Single shared instance handed out by newInstance; onDestroy sets it back to null so the next
     * newInstance call builds a new fragment.
     */
    private static BroadCastFragment broadcastFragment;
    /**
     * Host element, set only when newInstance actually creates the instance; the audio button uses
     * it to locate the ProgramPlayer, and the schedule-update callback checks whether its view is
     * a MedicalHost.
     */
    private static Element element;
    private static IDataProvider iDataProvider;
    private Button allButton,selectButton;
    private LinearLayout allLayout,selectLayout;
    /**
     * Every terminal loaded from the device table, wrapped as BroadcastModel and shown by the main
     * adapter. initSelectData puts these same model objects into selectData, so checked and
     * connect-state changes made through one list are seen through the other.
     */
    private List<BroadcastModel> listDta=new ArrayList<>();
    /**
     * Recipients of the current session, rebuilt from the checked rows at each start. The volume,
     * stop and destroy messages reuse this list, so during a session it names the terminals that
     * received the call.
     */
    private List<PlayerInfo> selectPlayerInfo=new ArrayList<>();
    /**
     * Checked rows shown by the selection adapter with their connection state and order number;
     * rebuilt by initSelectData.
     */
    private List<BroadcastModel> selectData=new ArrayList<>();
    private UniversalRecyclerAdapter<BroadcastModel> adapter,selectAdapter;
    /**
     * Values of Message.what for this fragment's handler. CONNECTED, CONNECTED_QUIT and
     * CONNECTED_BUSY are not used as what values; they travel in arg1 of an UP_STATE message.
     */
    private static final int UPDATA=1;
    private static final int UP_SINGLE_DATA=2;
    private static final int UP_STATE=3;
    private static final int CONNECTED=4;
    private static final int CONNECTED_QUIT=5;
    private static final int SOUND_ANIM1 = 6;
    private static final int SOUND_ANIM = 9;
    private static final int REFRESH = 10;
    private static final int START_SPECK_BROADCAST = 11;
    private static final int START_AUDIO_BROADCAST = 12;
    private static final int STOP_BROADCAST = 13;
    private static final int PREPARE_TEXT_BROADCAST = 14;
    private static final int START_TEXT_BROADCAST = 15;
    private static final int CONNECTED_BUSY = 13;
    /**
     * Bundle key for the repeat count of an audio or text broadcast; every reader falls back to 1
     * when the key is absent.
     */
    private static final String BUNDLE_KEY_PLAY_COUNT = "playCount";
    private SwipeRefreshLayout refreshLayout;
    private TextView selectCountText,connectCountText;
    private LoadingView loadingView;
    private FrameLayout imageLayout;
    private LinearLayout timeLayout;
    private TextView promptTv;
    private ImageView soundImage1;
    private SpeechClient speechClient;
    /**
     * Description of the current session: created at each start with a fresh random UUID, then
     * serialized to JSON for the call, volume-change and done messages. onDestroy sets it to null.
     */
    private volatile RtcSpeechModel rtcSpeechModel;
    private AudioManager audioManager;
    /**
     * True from the moment stopBroad schedules its delayed reset until resetBroadcastState runs;
     * it makes repeated stop requests return early and tells onDestroy and onHiddenChanged that a
     * reset is still pending.
     */
    private boolean isStopping;
    private LinearLayout llayoutAudioControl;
    private TextView tvProgramName;
    private TextView tvAudioName;
    /**
     * Broadcast schedule waiting to be played; setCurrentBroadcastSchedule stores it and
     * checkCacheBroadcastSchedule consumes it and sets it back to null.
     */
    private ProgramAudioBean mProgramAudioBean;
    /**
     * Open audio selection dialog, cleared by its dismiss callback so onDestroy only dismisses a
     * dialog that is still showing.
     */
    private BroadcastAudioDialogFragment broadcastAudioDialogFragment;
    /**
     * Built with a callback and no looper, so it runs on the looper of the thread that constructs
     * the fragment; list, view and client changes from clicks, timers and remote replies are
     * funnelled through it. Returning false also lets Handler run its own handleMessage, which
     * does nothing for a plain Handler.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA:
                    // Sent by setHostIsChecked after a group of rows changed their checked flag;
                    // the whole main list is rebound.
                    adapter.changeData(listDta);
                    break;
                case UP_SINGLE_DATA:
                    // obj carries the new checked value and arg1 the adapter position recorded
                    // when the row was bound; only that one row is redrawn.
                    Boolean isSelect=(boolean)msg.obj;
                    int position=Integer.valueOf(msg.arg1);
                    BroadcastModel model=listDta.get(position);
                    model.setChecked(isSelect);
                    adapter.notifyItemChanged(position);
                    break;
                case UP_STATE:
                    // A terminal reply: obj is the session model sent by the terminal, matched to
                    // rows by device id, and arg1 is one of the CONNECTED codes chosen in
                    // setBroadCastState. An arg1 matching none of them changes no row.
                    RtcSpeechModel model1=(RtcSpeechModel)msg.obj;
                    int state=Integer.valueOf(msg.arg1);
                    BroadcastModel model2;
                    int count1=0;
                    int position1=-1;
                    // While the full list is showing, only the model state is updated and no row
                    // is redrawn, because the main rows do not display the connection state; the
                    // values appear later through selectData, which holds the same objects.
                    if(allLayout.getVisibility()==View.VISIBLE){
                        for(int i=0;i<listDta.size();i++){
                            model2=listDta.get(i);
                            if(model2.getDeviceId().equals(model1.getDeviceId())){
                                if (state == CONNECTED) {
                                    model2.setConnectState(1);
                                } else if (state == CONNECTED_QUIT) {
                                    model2.setConnectState(2);
                                }else if (state == CONNECTED_BUSY) {
                                    model2.setConnectState(3);
                                }
                            }
                        }
                    }else{
                        // In selection mode the matching row is updated and, in the same pass,
                        // rows whose state is 1 are counted for the connected-devices label.
                        for(int i=0;i<selectData.size();i++){
                            model2=selectData.get(i);
                            if(model2.getDeviceId().equals(model1.getDeviceId())){
                                if (state == CONNECTED) {
                                    model2.setConnectState(1);
                                    position1=i;
                                } else if (state == CONNECTED_QUIT) {
                                    model2.setConnectState(2);
                                    position1=i;
                                }else if (state == CONNECTED_BUSY) {
                                    model2.setConnectState(3);
                                    position1=i;
                                }
                            }
                            // The count reads row i after its update, so a reply is counted at
                            // once. Example: three selected rows, two already at state 1, the
                            // third answers with CONNECTED, so the loop ends with count1 = 3.
                            if(selectData.get(i).getConnectState()==1){
                                count1++;
                            }
                        }
                        // position1 keeps the last matching row, or -1 when no device id matched;
                        // only that row is redrawn.
                        if(position1!=-1){
                            selectAdapter.notifyItemChanged(position1);
                        }
                        connectCountText.setText("连接设备:"+count1+"");
                    }
                    break;
                // SOUND_ANIM and SOUND_ANIM1 post each other every 500 ms, so the note image
                // blinks until both messages are removed by pause, stop, hide or destroy.
                case SOUND_ANIM1:
                    soundImage1.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM, 500);
                    break;
                case SOUND_ANIM:
                    soundImage1.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM1, 500);
                    break;
                case REFRESH:
                    refreshLayout.setRefreshing(false);
                    adapter.changeData(listDta);
                    break;
                case START_SPECK_BROADCAST:
                    // Runs 5 s after the start button, unless a stop removed the message first. A
                    // client that already exists is left as it is. With no recipients the client
                    // is created but neither started nor timed.
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        speechClient = new SpeechClient((RtcSpeechModel) msg.obj, SpeechClient.WorkMode.SPEAK);

                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        if (selectPlayerInfo.size() != 0) {
                            speechClient.start();
                            // The chronometer counts up from zero using the plain "%s" format.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();

                            handler.removeMessages(SOUND_ANIM);
                            handler.removeMessages(SOUND_ANIM1);
                            // The blink loop starts 800 ms later; removing both blink messages
                            // first keeps a single loop running.
                            handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                        }
                    }
                    break;
                case START_AUDIO_BROADCAST:
                    Log.e(TAG, "START_AUDIO_BROADCAST speechClient " + speechClient);
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        Bundle bundle = msg.getData();
                        // Reads the audio list that broadcastAudio put in the bundle; if it is
                        // missing, a one-item placeholder list is used so the client still gets an
                        // argument.
                        List<AudioBean> audioBeans = BundleKit.getValue(bundle, Arrays.asList(new AudioBean("unknowAudio", "")));
                        int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                        // The mode value 2 given to BroadcastArgument is the same value
                        // broadcastAudio stores as the session's broadcast mode.
                        speechClient = new SpeechClient((RtcSpeechModel) msg.obj
                                , SpeechClient.WorkMode.SPEAK
                                , new BroadcastArgument(2, audioBeans, playCount, new OnAudioBroadcastCallback() {
                            @Override
                            public void decodeStart(int repeatIndex, int audioIndex, AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient decodeStart duration " + audioIndex + ", " + MediaDecoder.getDuration(audioBean.getAudioPath()));
                                // View changes from decoder callbacks are posted to the handler so
                                // they run on its thread.
                                handler.post(() -> {
                                    tvAudioName.setText(audioBean.getAudioName());
                                });
                            }

                            @Override
                            public void decodeEnd(int repeatIndex, int audioIndex, AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient index decodeEnd " + audioIndex + ", " + audioBean);
                                // Fires only after the last audio of the last repeat. Example:
                                // playCount 2 and three audios end the broadcast when repeatIndex
                                // is 1 and audioIndex is 2.
                                if (repeatIndex == playCount - 1 && audioIndex == audioBeans.size() - 1) {
                                    handler.post(() -> {
                                        chronometer.stop();
                                        // performClick goes through the stop button's listener, so
                                        // stopBroad runs and the connected-devices label is reset
                                        // as for a manual stop.
                                        stopSpeakButton.performClick();
                                    });
                                }
                            }

                            @Override
                            public void decodeFail(int repeatIndex, int audioIndex, AudioBean audioBean, String errMsg) {
                                Log.e(TAG, "SpeechClient decodeFail errMsg " + errMsg);
                                handler.post(() -> {
                                    ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), getString(R.string.audio_decode_fail_and_check_broken));
                                });
                            }
                        }));
                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        // Audio broadcasts can be paused, so the toggle card is shown with its
                        // pause label.
                        toggleAudioCardView.setVisibility(View.VISIBLE);
                        toggleAudioButton.setText("暂停广播");
                        if (selectPlayerInfo.size() != 0) {
                            // Local playback is turned off at each start so the checkbox and the
                            // client agree.
                            mCbLocalPlay.setChecked(false);
                            speechClient.setLocalPlay(false);
                            speechClient.start();
                            // The total is the client's total duration times the repeat count.
                            // Example: 90 000 ms of audio and playCount 2 give 180 000, and the
                            // chronometer shows the elapsed time, a slash, then that total
                            // formatted by formatMs.
                            int totalDuration = speechClient.getTotalDuration() * playCount;
                            Log.e(TAG, "totalDuration " + totalDuration);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.setFormat("%s/" + TimeFormatUtil.formatMs(totalDuration));
                            // When the total is zero or negative the chronometer is left stopped,
                            // showing its starting value.
                            if (totalDuration > 0) {
                                chronometer.start();
                            }
                            tvProgramName.setVisibility(View.VISIBLE);
                            llayoutAudioControl.setVisibility(View.VISIBLE);

                            handler.removeMessages(SOUND_ANIM);
                            handler.removeMessages(SOUND_ANIM1);
                            handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                        }
                    }
                    break;
                case STOP_BROADCAST:
                    resetBroadcastState();
                    break;
                // Sent from the text dialog's callback; a null audio item is ignored, otherwise
                // broadcastTextAudio runs the recipient checks and the call.
                case PREPARE_TEXT_BROADCAST: {
                    Bundle bundle = msg.getData();
                    AudioBean audioBean = BundleKit.getValue(bundle, (AudioBean) null);
                    if (audioBean != null) {
                        int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                        broadcastTextAudio(audioBean, playCount);
                    }
                    break;
                }
                case START_TEXT_BROADCAST: {
                    Log.e(TAG, "START_TEXT_BROADCAST speechClient " + speechClient);
                    // Same sequence as the audio case, except that the single audio item comes
                    // from the bundle, the mode value is 3, matching broadcastTextAudio, and the
                    // program name line is not shown.
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        Bundle bundle = msg.getData();
                        List<AudioBean> audioBeans = new ArrayList<>();
                        AudioBean audioBean = BundleKit.getValue(bundle, new AudioBean("unknowAudio", ""));
                        audioBeans.add(audioBean);
                        int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                        speechClient = new SpeechClient((RtcSpeechModel) msg.obj
                                , SpeechClient.WorkMode.SPEAK
                                , new BroadcastArgument(3, audioBeans, playCount, new OnAudioBroadcastCallback() {
                            @Override
                            public void decodeStart(int repeatIndex, int audioIndex, AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient decodeStart duration " + audioIndex + ", " + MediaDecoder.getDuration(audioBean.getAudioPath()));
                                handler.post(() -> {
                                    tvAudioName.setText(audioBean.getAudioName());
                                });
                            }

                            @Override
                            public void decodeEnd(int repeatIndex, int audioIndex, AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient index decodeEnd " + audioIndex + ", " + audioBean);
                                // A text broadcast waits 3000 ms after the last repeat finishes
                                // decoding before the stop is clicked.
                                if (repeatIndex == playCount - 1 && audioIndex == audioBeans.size() - 1) {
                                    handler.postDelayed(() -> {
                                        chronometer.stop();
                                        stopSpeakButton.performClick();
                                    }, 3000L);
                                }
                            }

                            @Override
                            public void decodeFail(int repeatIndex, int audioIndex, AudioBean audioBean, String errMsg) {
                                Log.e(TAG, "SpeechClient decodeFail errMsg " + errMsg);
                                handler.post(() -> {
                                    ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), getString(R.string.audio_decode_fail));
                                });
                            }
                        }));
                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        toggleAudioCardView.setVisibility(View.VISIBLE);
                        toggleAudioButton.setText("暂停广播");
                        if (selectPlayerInfo.size() != 0) {
                            mCbLocalPlay.setChecked(false);
                            speechClient.setLocalPlay(false);
                            speechClient.start();
                            int totalDuration = speechClient.getTotalDuration() * playCount;
                            Log.e(TAG, "totalDuration " + totalDuration);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.setFormat("%s/" + TimeFormatUtil.formatMs(totalDuration));
                            if (totalDuration > 0) {
                                chronometer.start();
                            }
                            llayoutAudioControl.setVisibility(View.VISIBLE);

                            handler.removeMessages(SOUND_ANIM);
                            handler.removeMessages(SOUND_ANIM1);
                            handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false hands the message on to Handler's own handleMessage.
            return false;
        }
    });
    /**
     * Holds a timestamp value; it starts at zero.
     */
    private long lastTime = 0;

    public BroadCastFragment(){

    }

    /**
     * Returns the existing instance whatever element is passed; the element and its data provider
     * are taken only when the instance is created, and a null element leaves the provider unset.
     */
    public static BroadCastFragment newInstance(Element element){
        if(broadcastFragment==null){
            if(element != null){
                iDataProvider = element.getDataProvider();
            }

            BroadCastFragment.element = element;
            broadcastFragment=new BroadCastFragment();
        }
        return broadcastFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and the local-play and speaker controls; the remaining listeners are
        // attached in onActivityCreated.
        view=inflater.inflate(R.layout.broadcast_layout,container,false);
        allHostCheckBox=(CheckBox)view.findViewById(R.id.id_all_host);
        allRoomCheckBox=(CheckBox)view.findViewById(R.id.id_all_room);
        allBedCheckBox=(CheckBox)view.findViewById(R.id.id_all_bed);
        recyclerView=(RecyclerView)view.findViewById(R.id.id_recycleview);
        chronometer = view.findViewById(R.id.id_Chronometer);
        // Plain elapsed-time format; the audio and text paths change it to an elapsed/total form
        // and stopBroad restores "%s".
        chronometer.setFormat("%s");
        llayoutStartBroadcast = (LinearLayout) view.findViewById(R.id.llayout_start_broadcast);
        startSpeakCardView = view.findViewById(R.id.id_start_speak_card);
        startSpeakButton = (Button) view.findViewById(R.id.id_start_speak_broadcast);
        startAudioCardView = view.findViewById(R.id.id_start_audio_card);
        startAudioButton = (Button) view.findViewById(R.id.id_start_audio_broadcast);
        startTextBroadcastCardView = view.findViewById(R.id.id_start_text_broadcast_card);
        startTextBroadcastButton = (Button) view.findViewById(R.id.id_start_text_broadcast);
        llayoutStopBroadcast = (LinearLayout) view.findViewById(R.id.llayout_stop_broadcast);
        closeSpeakCardView = view.findViewById(R.id.id_close_speak_card);
        stopSpeakButton = (Button) view.findViewById(R.id.id_close_speak_broadcast);
        toggleAudioCardView = view.findViewById(R.id.id_toggle_audio_card);
        toggleAudioButton = (Button) view.findViewById(R.id.id_toggle_audio_broadcast);
        tvToggleSpeaker = (TextView) view.findViewById(R.id.tv_toggle_speaker);
        seekbarVolume = (SeekBar) view.findViewById(R.id.id_seekbar_volume);

        //选择播放
        allButton=(Button)view.findViewById(R.id.id_all_button);
        selectButton=(Button)view.findViewById(R.id.id_select_button);
        allLayout=(LinearLayout)view.findViewById(R.id.id_all_layout);
        selectRecycle=(RecyclerView)view.findViewById(R.id.id_select_recycle);
        selectLayout=(LinearLayout)view.findViewById(R.id.id_select_layout);
        selectCountText=(TextView)view.findViewById(R.id.id_select_count);
        connectCountText=(TextView)view.findViewById(R.id.id_connect_count);

        //音符动画1
        soundImage1 = (ImageView) view.findViewById(R.id.id_sound1);

        //刷新
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);

        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        imageLayout=(FrameLayout)view.findViewById(R.id.image_layout);
        timeLayout=(LinearLayout)view.findViewById(R.id.time_layout);
        promptTv=(TextView)view.findViewById(R.id.prompt_tv);
        tvProgramName = view.findViewById(R.id.tv_program_name);
        llayoutAudioControl = view.findViewById(R.id.llayout_audio_control);
        tvAudioName = view.findViewById(R.id.tv_audio_name);
        mCbLocalPlay = view.findViewById(R.id.cb_local_play);
        mCbLocalPlay.setChecked(false);
        // Checking the box forwards the choice to a running client; with no client the choice is
        // not applied, and each audio or text start turns the box off again.
        mCbLocalPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (speechClient != null) {
                speechClient.setLocalPlay(isChecked);
            }
        });
        tvToggleSpeaker.setOnClickListener(v -> {
            toggleSpeaker();
        });
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Volume range 0 to 100, starting at full volume. It is set before the listener is
        // attached, so no message is sent here.
        seekbarVolume.setMax(100);
        seekbarVolume.setProgress(100);
        seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged " + progress);
                // Every progress change while a client exists sends a new SW_SPEECH_CALL to the
                // same recipients with the same session id and the new volume; a drag therefore
                // sends one message per step.
                if (speechClient != null) {
                    if (rtcSpeechModel != null) {
                        rtcSpeechModel.setVolume(progress);
                        Log.e(TAG, "onProgressChanged rtcSpeechModel getVolume " + rtcSpeechModel.getVolume());

                        UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL, GSONHelper.getInstance().toJson(rtcSpeechModel));
                        RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null, 1);
                        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //选择播放
        allButton.setSelected(true);
        // The tabs switch between the full list and the selection list only while the speech state
        // is idle; the select tab gives no message when refused.
        allButton.setOnClickListener((v)->{
            if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
                if (allLayout.getVisibility() != View.VISIBLE) {
                    allButton.setSelected(true);
                    selectButton.setSelected(false);
                    allButton.setTextColor(Color.BLUE);
                    selectButton.setTextColor(Color.WHITE);
                    allLayout.setVisibility(View.VISIBLE);
                    selectLayout.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), "广播中不允许切换!", Toast.LENGTH_SHORT).show();
            }
        });
        selectButton.setOnClickListener((v)->{
            if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
                if (selectLayout.getVisibility() != View.VISIBLE) {
                    allButton.setSelected(false);
                    selectButton.setSelected(true);
                    allButton.setTextColor(Color.WHITE);
                    selectButton.setTextColor(Color.BLUE);
                    allLayout.setVisibility(View.GONE);
                    selectLayout.setVisibility(View.VISIBLE);
                    // Opening the selection tab rebuilds selectData from the current checks.
                    initSelectData();
                }
            }
        });

        // Each group checkbox checks or unchecks every row whose code matches it; see
        // setHostIsChecked for the WM_1 case.
        allBedCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)->{

            if (isChecked) {
                setHostIsChecked(true, "WM_8");
            } else {
                setHostIsChecked(false, "WM_8");
            }
        });

        allHostCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)->{
            if (isChecked) {
                setHostIsChecked(true, "WM_1");
            } else {
                setHostIsChecked(false, "WM_1");
            }
        });

        allRoomCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)->{
            if (isChecked) {
                setHostIsChecked(true, "WM_7");
            } else {
                setHostIsChecked(false, "WM_7");
            }
        });
        startSpeakButton.setOnClickListener(v->{
            // A broadcast is refused while CallState reports a call that is not idle and
            // isSpeechState is true.
            if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
                showToast("请挂断电话再进行广播!");
                return;
            }
            if (!prepareSelectedPlayerInfo()) {
                return;
            }
            timeLayout.setVisibility(View.INVISIBLE);
            promptTv.setVisibility(View.VISIBLE);
            promptTv.setText("正在初始化广播资源...");
            imageLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // The state becomes calling before any client exists; the START_SPECK_BROADCAST
            // handler moves it to speaking.
            CallState.setCurrentSpeechState(CallState.SPEECH_STATE_CALLING);
            if (speechClient == null) {
                PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                // Each start makes a new session id from a random UUID, with the local player info
                // and the current slider volume.
                rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
                rtcSpeechModel.setVolume(seekbarVolume.getProgress());
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL, GSONHelper.getInstance().toJson(rtcSpeechModel));
                RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null,1);

                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                llayoutStartBroadcast.setVisibility(View.GONE);
                llayoutStopBroadcast.setVisibility(View.VISIBLE);

                closeSpeakCardView.setVisibility(View.VISIBLE);

                toggleAudioCardView.setVisibility(View.GONE);

                tvToggleSpeaker.setVisibility(View.VISIBLE);
                //广播中隐藏选择，默认选中单选播放
                if (selectLayout.getVisibility() != View.VISIBLE) {
                    allButton.setSelected(false);
                    selectButton.setSelected(true);
                    allButton.setTextColor(Color.WHITE);
                    selectButton.setTextColor(Color.BLUE);
                    allLayout.setVisibility(View.GONE);
                    selectLayout.setVisibility(View.VISIBLE);
                    initSelectData();
                }
                // Applies the stored speakerphone preference before the speech starts.
                setSpeakerphoneOn(GlobalVar.sIsSpeakerphoneOn);
                Message message = new Message();
                message.what = START_SPECK_BROADCAST;
                message.obj = rtcSpeechModel;
                // The client starts 5 s after the call is sent; answers arriving during that wait
                // are applied through setBroadCastState. A stop inside the wait removes this
                // message.
                handler.sendMessageDelayed(message, 5000);
            }
        });

        startAudioButton.setOnClickListener(v -> {
            if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
                showToast("请挂断电话再进行广播!");
                return;
            }
            if (!prepareSelectedPlayerInfo()) {
                return;
            }

            // The audio sources come from the BroadcastAudio element of the ProgramPlayer that
            // contains this element's view; without either, a toast is shown and nothing is sent.
            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getView());
            if (programPlayer == null) {
                Toast.makeText(DataProviderUtil.getInstance().getAppContext(), "programPlayer == null", Toast.LENGTH_SHORT).show();
                return;
            }
            BroadcastAudio broadcastAudio1 = Utils.findBroadcastAudioByElement(programPlayer.getElement());
            if (broadcastAudio1 != null) {

                List<AudioBean> audioBeans = broadcastAudio1.getAudioDatas();
                broadcastAudioDialogFragment = new BroadcastAudioDialogFragment();
                broadcastAudioDialogFragment.setOnDialogEventListener(new BroadcastAudioDialogFragment.OnDialogEventListener() {
                    @Override
                    public void broadcastAudio(AudioBean audioBean) {
                        List<AudioBean> audioBeans = new ArrayList<>();
                        audioBeans.add(audioBean);

                        BroadCastFragment.this.broadcastAudio(audioBeans, 1);
                    }

                    @Override
                    public void broadcastAudioProgram(ProgramAudioBean programAudioBean) {
                        List<AudioBean> audioBeans = new ArrayList<>();
                        List<ProgramAudioBean.ChildBean> childBeans = programAudioBean.getChildBeans();
                        for (int i = 0; i < childBeans.size(); i++) {
                            audioBeans.add(new AudioBean(childBeans.get(i).getAudioName(), childBeans.get(i).getAudioPath()));
                        }
                        tvProgramName.setText("正在广播播表:" + programAudioBean.getProgramName());
                        BroadCastFragment.this.broadcastAudio(audioBeans, 1);
                    }

                    @Override
                    public void updateBroadcastAudioSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans) {
                        Element element1 = element;
                        if (element1.getView() instanceof MedicalHost) {
                            MedicalHost medicalHost = (MedicalHost) element1.getView();
                            medicalHost.refreshBroadcastSchedule();
                        }
                    }

                    @Override
                    public void dismiss() {
                        // Clearing the reference here keeps onDestroy from dismissing a dialog
                        // that is already closed.
                        broadcastAudioDialogFragment = null;
                    }
                });
                broadcastAudioDialogFragment.show(getChildFragmentManager(), audioBeans, BroadcastAudioDialogFragment.class.getName());
            } else {
                Toast.makeText(DataProviderUtil.getInstance().getAppContext(), R.string.tip_no_found_audio_brocast_element, Toast.LENGTH_SHORT).show();
            }
        });

        startTextBroadcastButton.setOnClickListener(v -> {
            // The call-state check is not done here; broadcastTextAudio makes it when the
            // PREPARE_TEXT_BROADCAST message is handled, and it rebuilds the recipient list again.
            if (!prepareSelectedPlayerInfo()) {
                return;
            }
            TextBroadcastConfigDialog dialog = new TextBroadcastConfigDialog(getActivity(), audioBean -> {
                if (audioBean != null) {
                    // The dialog result is passed through the handler with a repeat count of 1
                    // instead of calling broadcastTextAudio directly.
                    Message message = new Message();
                    message.what = PREPARE_TEXT_BROADCAST;
                    Bundle data = BundleKit.setValue(audioBean);
                    BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, 1, data);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            });
            dialog.show();
        });

        stopSpeakButton.setOnClickListener(v->{
            // Uses the default 8000 ms reset delay, then zeroes the connected-devices label.
            stopBroad();
            connectCountText.setText("连接设备:"+0);
        });

        toggleAudioButton.setOnClickListener(v -> {
            if (speechClient != null) {
                // The label and chronometer follow the client's pause flag after the toggle.
                speechClient.toggle();

                toggleAudioButton.setText(speechClient.isPause() ? "继续广播" : "暂停广播");
                if (chronometer != null) {
                    if (speechClient.isPause()) {
                        // Example: pausing 42 s after the base stores 42 000; on resume the base
                        // is set 42 000 ms before the current time, so the display continues at
                        // 00:42 however long the pause lasted.
                        mCurrentChronometerTime = SystemClock.elapsedRealtime() - chronometer.getBase();

                        chronometer.stop();
                        soundImage1.setVisibility(View.GONE);
                        handler.removeMessages(SOUND_ANIM);
                        handler.removeMessages(SOUND_ANIM1);
                    } else {
                        chronometer.setBase(SystemClock.elapsedRealtime() - mCurrentChronometerTime);
                        chronometer.start();

                        handler.removeMessages(SOUND_ANIM);
                        handler.removeMessages(SOUND_ANIM1);
                        // The blink loop restarts 800 ms after a resume.
                        handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                    }
                }
            }
        });

        initRecycleView();

        checkCacheBroadcastSchedule();
    }

    public void showToast(String str){
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String str){
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds selectPlayerInfo from the checked rows (BroadcastModel instances are stored as
     * PlayerInfo); with none checked it shows a toast and returns false, which the start buttons
     * treat as a stop.
     */
    private boolean prepareSelectedPlayerInfo() {
        if(selectPlayerInfo.size()!=0){
            selectPlayerInfo.clear();
        }

        for(BroadcastModel model:listDta){
            if(model.isChecked()){
                selectPlayerInfo.add(model);
            }
        }
        if(selectPlayerInfo.isEmpty()){
            showToast("请选择需要进行广播的终端!");
            return false;
        }
        return true;
    }

    /**
     * Fills selectData with the checked rows in list order, sets the selected count to its size
     * and the connected count to rows whose state is 1.
     */
    public void initSelectData(){
        if(selectData.size()!=0){
            selectData.clear();
        }
        int count=0;
        for(BroadcastModel model:listDta){
            if(model.isChecked()){
                selectData.add(model);
                if(model.getConnectState()==1){
                    count++;
                }
            }
        }
        selectAdapter.changeData(selectData);
        selectCountText.setText("选中设备:"+selectData.size());
        connectCountText.setText("连接设备:"+count);
    }

    /**
     * Starts an audio broadcast of the given list repeated playCount times. The checks run in
     * order: call state, empty audio list, then no checked terminal; each failure shows a toast
     * and returns before anything is sent.
     */
    public void broadcastAudio(List<AudioBean> audioBeans, int playCount) {
        if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
            showToast("请挂断电话再进行广播!");
            return;
        }

        if (audioBeans.size() == 0) {
            showToast("该广播计划未选择音频!");
            return;
        }

        if(selectPlayerInfo.size()!=0){
            selectPlayerInfo.clear();
        }

        for(BroadcastModel model:listDta){
            if(model.isChecked()){
                selectPlayerInfo.add(model);
            }
        }
        if(selectPlayerInfo.isEmpty()){
            showToast("请选择需要进行广播的终端!");
            return;
        }
        timeLayout.setVisibility(View.INVISIBLE);
        promptTv.setVisibility(View.VISIBLE);
        promptTv.setText("正在初始化广播资源...");
        imageLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        // As with live speech, the state is calling until the START_AUDIO_BROADCAST handler sets
        // it to speaking.
        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_CALLING);
        Log.e(TAG, "broadcastAudio speechClient " + speechClient);
        if (speechClient == null) {
            PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
            rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
            // Broadcast mode 2 is sent to the terminals and matches the value the handler later
            // gives to BroadcastArgument.
            rtcSpeechModel.setBroadcastMode(2);
            rtcSpeechModel.setVolume(seekbarVolume.getProgress());
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL, GSONHelper.getInstance().toJson(rtcSpeechModel));
            RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null,  1);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

            llayoutStartBroadcast.setVisibility(View.GONE);
            llayoutStopBroadcast.setVisibility(View.VISIBLE);
            closeSpeakCardView.setVisibility(View.VISIBLE);
            toggleAudioCardView.setVisibility(View.GONE);
            //广播中隐藏选择，默认选中单选播放
            allButton.setSelected(false);
            selectButton.setSelected(true);
            allButton.setTextColor(Color.WHITE);
            selectButton.setTextColor(Color.BLUE);
            allLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
            initSelectData();
            Message message = new Message();
            message.what = START_AUDIO_BROADCAST;
            message.obj = rtcSpeechModel;
            // The audio list and repeat count travel in the message bundle; the session model goes
            // in obj.
            Bundle data = BundleKit.setValue(audioBeans);
            BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, playCount, data);
            message.setData(data);
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * Text-broadcast counterpart of broadcastAudio for one audio item; it differs in mode 3, the
     * fixed audio format sent to the terminals, a long toast for an empty selection and the
     * START_TEXT_BROADCAST message.
     */
    public void broadcastTextAudio(AudioBean audioBean, int playCount) {
        if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
            showToast("请挂断电话再进行广播!");
            return;
        }

        if (selectPlayerInfo.size() != 0) {
            selectPlayerInfo.clear();
        }

        for(BroadcastModel model:listDta){
            if(model.isChecked()){
                selectPlayerInfo.add(model);
            }
        }
        if(selectPlayerInfo.isEmpty()){
            showLongToast("请选择需要进行广播的终端!");
            return;
        }
        timeLayout.setVisibility(View.INVISIBLE);
        promptTv.setVisibility(View.VISIBLE);
        promptTv.setText("正在初始化广播资源...");
        imageLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_CALLING);
        Log.e(TAG, "broadcastAudio speechClient " + speechClient);
        if (speechClient == null) {
            PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
            rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
            rtcSpeechModel.setBroadcastMode(3);
            // The terminals are told 16 000 Hz, one mono input channel and a bit rate of 16 * 1024
            // * 2 = 32 768.
            rtcSpeechModel.setSampleRate(16000);     //采样率
            rtcSpeechModel.setBitRate(16 * 1024 * 2);    //比特率
            rtcSpeechModel.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);    //输入单声道
            rtcSpeechModel.setChannelCount(1);       //声道数
            rtcSpeechModel.setVolume(seekbarVolume.getProgress());
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL, GSONHelper.getInstance().toJson(rtcSpeechModel));
            RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null, 1);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

            llayoutStartBroadcast.setVisibility(View.GONE);
            llayoutStopBroadcast.setVisibility(View.VISIBLE);
            closeSpeakCardView.setVisibility(View.VISIBLE);
            toggleAudioCardView.setVisibility(View.GONE);
            //广播中隐藏选择，默认选中单选播放
            allButton.setSelected(false);
            selectButton.setSelected(true);
            allButton.setTextColor(Color.WHITE);
            selectButton.setTextColor(Color.BLUE);
            allLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
            initSelectData();
            Message message = new Message();
            message.what = START_TEXT_BROADCAST;
            message.obj = rtcSpeechModel;
            Bundle data = BundleKit.setValue(audioBean);
            BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, playCount, data);
            message.setData(data);
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * Ends the current broadcast. It returns at once while a stop is pending or the speech state
     * is idle, so a second stop request or a click with nothing running does nothing.
     */
    public void stopBroad(long resetDelayMills) {
        if (isStopping) {
            return;
        }
        if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
            return;
        }
        // The chronometer is reset to 00:00 in the plain format.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setFormat("%s");
        chronometer.setText("00:00");
        chronometer.stop();
        // Removing pending start messages means a stop during the 5 s wait prevents the client
        // from ever being created.
        handler.removeMessages(START_SPECK_BROADCAST);
        handler.removeMessages(START_AUDIO_BROADCAST);
        handler.removeMessages(START_TEXT_BROADCAST);
        // With no recipients there is no terminal to tell, so the state goes straight back to
        // idle, with no done message and no delayed reset.
        if (selectPlayerInfo.size() == 0) {
            CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
            return;
        }
        timeLayout.setVisibility(View.INVISIBLE);
        promptTv.setVisibility(View.VISIBLE);
        promptTv.setText("正在释放广播资源...");
        imageLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        handler.removeMessages(SOUND_ANIM);
        handler.removeMessages(SOUND_ANIM1);
        soundImage1.setVisibility(View.GONE);

        tvProgramName.setVisibility(View.GONE);
        llayoutAudioControl.setVisibility(View.GONE);
        tvAudioName.setText("");
        tvToggleSpeaker.setVisibility(View.GONE);
        toggleAudioCardView.setVisibility(View.GONE);
        // Terminals get SW_SPEECH_DONE with the same session description used for the call.
        if (rtcSpeechModel != null) {
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE, GSONHelper.getInstance().toJson(rtcSpeechModel));
            RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null, 1);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
        }
        if (speechClient != null) {
            // The client is freed and set to null, so the next start path can create a new one.
            speechClient.free();
            speechClient = null;
        }
        // The idle screen comes back only after resetDelayMills; isStopping stays true until then
        // and blocks further stops.
        handler.sendEmptyMessageDelayed(STOP_BROADCAST, resetDelayMills);
        isStopping = true;
    }

    public void stopBroad() {
        // Default stop with an 8000 ms reset delay, used by the stop button and the end of audio
        // and text broadcasts.
        stopBroad(8000);
    }

    /**
     * Runs from STOP_BROADCAST, from onHiddenChanged when a stop is pending, and shows the start
     * panel again.
     */
    private void resetBroadcastState() {
        timeLayout.setVisibility(View.VISIBLE);
        promptTv.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.Stop();
        // selectData holds the same objects as listDta, so both loops set the same connect state
        // to 0; the selection list is then redrawn as not connected.
        for (int i = 0; i < selectData.size(); i++) {
            BroadcastModel model = selectData.get(i);
            model.setConnectState(0);
        }

        for (int i = 0; i < listDta.size(); i++) {
            BroadcastModel model = listDta.get(i);
            model.setConnectState(0);
        }
        selectAdapter.changeData(selectData);
        llayoutStartBroadcast.setVisibility(View.VISIBLE);
        llayoutStopBroadcast.setVisibility(View.GONE);
        // Going back to idle and clearing isStopping allows the next start and the next stop.
        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
        isStopping = false;
    }

    /**
     * Sets the checked flag of every row whose code equals code; the WM_1 group also covers rows
     * with code WM_2. The list is redrawn through UPDATA.
     */
    public void setHostIsChecked(boolean value,String code){
        for(int j = 0; j < listDta.size(); j++){
            BroadcastModel model=listDta.get(j);
            if(code.equals("WM_1")){
                if(model.getCode().equals("WM_1")||model.getCode().equals("WM_2")){
                    model.setChecked(value);
                }
            }else{
                if(model.getCode().equals(code)) {
                    model.setChecked(value);
                }
            }
        }
        handler.sendEmptyMessage(UPDATA);
    }

    /**
     * Reloads the terminal list from the device table while keeping checks. The checked rows are
     * collected first, the list is cleared, and each new model is checked when contains finds an
     * equal earlier row, which depends on the equals of these model classes.
     */
    public void getAllPlayerInfos(){
        List<PlayerInfo> selectPlayerInfos=new ArrayList<>();
        for(int i=0;i<listDta.size();i++){
            BroadcastModel model=listDta.get(i);
            if(model.isChecked()){
                selectPlayerInfos.add(model);
            }
        }
        List<PlayerInfo> playerInfos=PlayerInfoDbUtil.getInstance().selectAllDevices();
        if(listDta.size()!=0){
            listDta.clear();
        }

        // When the table returns null or nothing, the list stays empty.
        if(playerInfos==null||playerInfos.size()==0){
            return;
        }
        for(int i=0;i<playerInfos.size();i++){
            PlayerInfo playerInfo=playerInfos.get(i);
            BroadcastModel model=new BroadcastModel();
            // Copies the PlayerInfo fields into a new BroadcastModel with BeanUtils.fatherToChild.
            BeanUtils.fatherToChild(playerInfo,model);
            model.setChecked(selectPlayerInfos.contains(model));
            listDta.add(model);
        }
    }

    /**
     * Loads the terminals, then builds the main list with its pull-to-refresh and the selection
     * list.
     */
    public void initRecycleView(){
        getAllPlayerInfos();
        refreshLayout.setColorSchemeColors(Color.BLUE,Color.YELLOW,Color.BLACK,Color.GREEN,Color.CYAN,Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the models at once and redraws them 2000 ms later through
                // REFRESH, which also stops the spinner; while a broadcast is active the pull is
                // cancelled without reloading.
                if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
                    getAllPlayerInfos();
                    handler.sendEmptyMessageDelayed(REFRESH, 2000);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Main list row: striped background, a label chosen by the terminal code, and a checkbox
        // that reflects the model's checked flag.
        adapter=new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item,getActivity(),listDta) {
            @Override
            public void setContent(ViewHolder viewHolder, BroadcastModel data, int position) {
                CheckBox checkBox=(CheckBox)viewHolder.getItemView().findViewById(R.id.id_checkbox);
                TextView orderText=(TextView)viewHolder.getItemView().findViewById(R.id.id_state);
                orderText.setVisibility(View.GONE);
                LinearLayout linearLayout=(LinearLayout)viewHolder.getItemView().findViewById(R.id.id_back_layout);
                // Even positions get a translucent grey background, odd positions white.
                if(position%2==0){
                    linearLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                }else{
                    linearLayout.setBackgroundColor(Color.WHITE);
                }
                if ("WM_8".equals(data.getCode())) { // 床位编码, 对床位名字进行处理
                    checkBox.setText(Utils.dealBedName(data.getBed()));
                } else if ("WM_7".equals(data.getCode())) { // 房间编码, 对房间名字进行处理
                    checkBox.setText(Utils.dealRoomName(data.getRoom()));
                }
                else if (PlayerCode.isRtcHostTerminal(data.getCode())) {
                    checkBox.setText(data.getName());
                }

                if(data.isChecked()){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
                // The click does not change the model directly; it sends UP_SINGLE_DATA with the
                // inverse of the current flag and the position captured at bind time, and the
                // handler applies it.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message message=new Message();
                        message.what=UP_SINGLE_DATA;
                        if(data.isChecked()){
                            message.obj=false;
                        }else{
                            message.obj=true;
                        }
                        message.arg1=position;
                        handler.sendMessage(message);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        selectRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Selection list row: numbered from 1, striped, labelled like the main list, showing the
        // connection state, with no checkbox box.
        selectAdapter=new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item,getActivity(),selectData) {
            @Override
            public void setContent(ViewHolder viewHolder, BroadcastModel data, int position) {
                CheckBox checkBox=(CheckBox)viewHolder.getItemView().findViewById(R.id.id_checkbox);
                TextView stateText=(TextView)viewHolder.getItemView().findViewById(R.id.id_state);
                TextView orderText=(TextView)viewHolder.getItemView().findViewById(R.id.id_order);
                LinearLayout linearLayout=(LinearLayout)viewHolder.getItemView().findViewById(R.id.id_back_layout);
                orderText.setVisibility(View.VISIBLE);
                orderText.setText(""+(position+1));
                // Stripes alternate, and the order number cell uses a different colour pair for
                // even and odd rows.
                if(position%2==0){
                    linearLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                    orderText.setBackgroundColor(Color.parseColor("#00B2EE"));
                }else{
                    linearLayout.setBackgroundColor(Color.WHITE);
                    orderText.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                }

                if ("WM_8".equals(data.getCode())) { // 床位编码, 对床位名字进行处理
                    checkBox.setText(Utils.dealBedName(data.getBed()));
                } else if ("WM_7".equals(data.getCode())) { // 房间编码, 对房间名字进行处理
                    checkBox.setText(Utils.dealRoomName(data.getRoom()));
                }
                else if (PlayerCode.isRtcHostTerminal(data.getCode())) {
                    checkBox.setText(data.getName());
                }

                // Connect state 1 shows the connected label in green; 2 (terminal left), 3
                // (terminal busy) and 0 (not connected) show red labels; the values come from
                // UP_STATE and resetBroadcastState.
                if(data.getConnectState()==1){
                    stateText.setText("已连接");
                    stateText.setTextColor(Color.parseColor("#499c54"));
                }else if(data.getConnectState()==2){
                    stateText.setText("对方退出");
                    stateText.setTextColor(Color.RED);
                }else if(data.getConnectState()==3){
                    stateText.setText("对方正忙");
                    stateText.setTextColor(Color.RED);
                }else if(data.getConnectState()==0){
                    stateText.setText("未连接");
                    stateText.setTextColor(Color.RED);
                }
                // A transparent ColorDrawable replaces the checkbox button so only the label shows
                // in this list.
                checkBox.setButtonDrawable(new ColorDrawable(0));
            }
        };
        selectRecycle.setAdapter(selectAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A broadcast this fragment is starting or running ends with it: its terminals are told
        // and the speech state returns to idle. A stop already under way resets through its
        // pending STOP_BROADCAST.
        int speechState = CallState.getCurrentSpeechState();
        if (!isStopping && (speechState == CallState.SPEECH_STATE_CALLING || speechState == CallState.SPEECH_STATE_SPEAKING)) {
            if (rtcSpeechModel != null && selectPlayerInfo.size() != 0) {
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE, GSONHelper.getInstance().toJson(rtcSpeechModel));
                UdpChannelClient.getInstance().addSendRtcMsg(new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null, 1));
            }
            CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
        }
        // Clearing the static instance and session lets the next newInstance build a fresh
        // fragment.
        broadcastFragment=null;
        rtcSpeechModel=null;
        // Pending start messages are removed so no client is created for a destroyed fragment; the
        // blink loop is stopped too.
        handler.removeMessages(START_SPECK_BROADCAST);
        handler.removeMessages(START_AUDIO_BROADCAST);
        handler.removeMessages(START_TEXT_BROADCAST);
        handler.removeMessages(SOUND_ANIM);
        handler.removeMessages(SOUND_ANIM1);
        // An audio selection dialog that is still open is closed with the fragment.
        if (broadcastAudioDialogFragment != null) {
            broadcastAudioDialogFragment.dismiss();
        }
        // A client still running after the done message is freed here.
        if (speechClient != null) {
            speechClient.free();
            speechClient = null;
        }
    }

    /**
     * Turns a terminal reply into an UP_STATE message: answer maps to CONNECTED, quit to
     * CONNECTED_QUIT and busy to CONNECTED_BUSY. The list update runs on the handler's thread.
     */
    public void setBroadCastState(SessionDescriptionType sessionDescriptionType, RtcSpeechModel rtcSpeechModel){
        Message message=new Message();
        message.what=UP_STATE;
        message.obj=rtcSpeechModel;
        if (SessionDescriptionType.SW_SPEECH_ANSWER.equals(sessionDescriptionType)) { // 广播进入
            message.arg1 = CONNECTED;
        } else if (SessionDescriptionType.SW_SPEECH_QUIT.equals(sessionDescriptionType)) { // 广播退出
            message.arg1 = CONNECTED_QUIT;
        }else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(sessionDescriptionType)) { // 对方正忙
            message.arg1 = CONNECTED_BUSY;
        }
        // Any other type leaves arg1 at 0, which matches no state branch; in selection mode the
        // handler then only recounts the connected rows.
        handler.sendMessage(message);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible runs any schedule that arrived while hidden.
        if (!hidden) {
            Log.e(TAG, "onHiddenChanged hidden " + hidden);
            checkCacheBroadcastSchedule();
        } else {
            if (handler != null) {
                // Hiding drops every pending message and callback. That includes a queued start,
                // the blink loop and a delayed STOP_BROADCAST reset; a pending stop is completed
                // at once.
                handler.removeCallbacksAndMessages(null);
            }
            if (isStopping) {
                resetBroadcastState();
            }
        }
    }

    /**
     * Compares the current speakerphone state with the requested value after
     * isPartTerminalSpeakerphoneRevert adjusts it, and toggles when they differ. Example: on =
     * true, the adjustment returns true and the speakerphone is off, so toggleSpeaker turns it on.
     */
    public void setSpeakerphoneOn(boolean on) {
        Log.i(TAG, "audioManager.setSpeakerphoneOn(on) = " + on);
        audioManager = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));
        boolean partTerminalSpeakerphoneRevert = isPartTerminalSpeakerphoneRevert(on);
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        if (isSpeakerphoneOn != partTerminalSpeakerphoneRevert) {
            toggleSpeaker();
        }
    }
    /**
     * 打开/关闭扬声器
     */
    public void toggleSpeaker() {
        // Flips the AudioManager speakerphone, then uses the new state, adjusted by
        // isPartTerminalSpeakerphoneRevert, to pick the icon, the toast and the amplifier mode
        // passed to Utils.initAmplify.
        audioManager = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));
        boolean on = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(!on);
        // on now holds the state just set, the inverse of the value read before.
        on = on ? false : true;

        Log.i(TAG, "audioManager.toggleSpeaker ");
        on = isPartTerminalSpeakerphoneRevert(on);
        if (on) {
            if (tvToggleSpeaker != null) {
                tvToggleSpeaker.setBackgroundResource(R.drawable.speaker_y);
            }
            ToastUtils.showToast(getActivity(),"扬声模式");
            Utils.initAmplify(getActivity(), "wm_loudspeaker_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 扬声模式");
        } else {
            if (tvToggleSpeaker != null) {
                tvToggleSpeaker.setBackgroundResource(R.drawable.speaker_n);
            }
            ToastUtils.showToast(getActivity(),"话筒模式");
            Utils.initAmplify(getActivity(), "wm_headset_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 话筒模式");
        }
    }

    /**
     * 是否部分终端扬声器反转
     */
    private boolean isPartTerminalSpeakerphoneRevert(boolean on) {
        // Delegates to AppRTCAudioManager with this fragment's activity.
        return AppRTCAudioManager.isPartTerminalSpeakerphoneRevert(getActivity(), on);
    }

    /**
     * 设置当前广播的播表
     *
     * @param programAudioBean 广播播表
     */
    public void setCurrentBroadcastSchedule(ProgramAudioBean programAudioBean) {
        // Stores the schedule and starts it at once only while the fragment is shown and visible;
        // otherwise it waits for onHiddenChanged(false) or for onActivityCreated, both of which
        // call checkCacheBroadcastSchedule.
        mProgramAudioBean = programAudioBean;

        Log.e(TAG, "!isHidden() isVisible() isResumed() " + (!isHidden()) + "," + isVisible() + ", " + isResumed());

        if (!isHidden() && isVisible()) {
            checkCacheBroadcastSchedule();
        }
    }

    // 检查是否有广播播表计划需要广播, 若有则立即广播
    private void checkCacheBroadcastSchedule() {
        Log.e(TAG, "checkCacheBroadcastSchedule mProgramAudioBean " + mProgramAudioBean);
        // Runs only with a stored schedule, a built adapter, which means the views exist, and a
        // call state that is idle or not a speech state.
        if (mProgramAudioBean != null && adapter != null && (CallState.isIdleCallState() || !CallState.isSpeechState())) {
            // 先取消前一次广播选择的
            for (int i = 0; i < listDta.size(); i++) {
                // Every row is unchecked first so only the schedule's terminals remain checked.
                BroadcastModel model = listDta.get(i);
                model.setChecked(false);
            }

            // 设置当前广播选中的终端
            SQLiteManager sqLiteManager = SQLiteManager.getInstance();
            // onCreate is invoked on the readable database before the selected-terminal table is
            // queried by program uuid.
            sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
            Cursor cursor = sqLiteManager.queryData("broadcast_selected_terminal"
                    , null
                    , "program_uuid=?"
                    , new String [] {mProgramAudioBean.getUuid()}
                    , null
                    , null
                    , null
                    , null);
            if (cursor != null) {
                // Each stored device id checks every row with that device id; ids with no matching
                // row are skipped.
                while (cursor.moveToNext()) {
                    String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                    for (int i = 0; i < listDta.size(); i++) {
                        BroadcastModel model = listDta.get(i);
                        if (TextUtils.equals(model.getDeviceId(), deviceId)) {
                            model.setChecked(true);
                        }
                    }
                }
            }
            // 更新检查的列表
            adapter.changeData(listDta);

            // 转换对象为音频播放实体对象
            List<AudioBean> audioBeans = new ArrayList<>();
            // The schedule's children become AudioBeans in their stored order.
            List<ProgramAudioBean.ChildBean> childBeans = mProgramAudioBean.getChildBeans();
            for (int i = 0; i < childBeans.size(); i++) {
                audioBeans.add(new AudioBean(childBeans.get(i).getAudioName(), childBeans.get(i).getAudioPath()));
            }

            // 广播播表信息
            tvProgramName.setText("正在广播播表:" + mProgramAudioBean.getProgramName());
            // broadcastAudio applies its own checks and repeats the list getPlayCount times.
            broadcastAudio(audioBeans, mProgramAudioBean.getPlayCount());

            // The schedule is cleared whatever broadcastAudio decided, so a refused schedule is
            // not tried again.
            mProgramAudioBean = null;
        }
    }
}
