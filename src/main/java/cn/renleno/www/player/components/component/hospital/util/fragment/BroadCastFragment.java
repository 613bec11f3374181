/*
 * Runs a broadcast from this device to a chosen set of terminals, either as live speech, as audio
 * files or as a text broadcast set up in a dialog. The user checks terminals in the full list. A
 * start action copies the checked terminals into selectPlayerInfo, queues an SW_SPEECH_CALL
 * message for them through UdpChannelClient, and posts a delayed start message whose handler
 * builds and starts a SpeechClient. Replies passed in through setBroadCastState update each
 * terminal's connection state. stopBroad sends SW_SPEECH_DONE, frees the client and resets the
 * screen after a delay. The static CallState speech state (idle, calling, speaking) decides
 * whether lists may be switched and broadcasts started.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.ExtensionOfSickbed.BroadcastModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.MedicalHost;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.model.hospital.TerminalSelectBean;
import cn.renleno.www.player.services.db.BroadcastSelectedTerminalTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.utils.BeanUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.BroadcastAudioDialogFragment;
import cn.renleno.www.player.widget.dialog.TextBroadcastConfigDialog;
import cn.renleno.www.playercomponents.components.util.view.LoadingView;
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

/**
 * newInstance keeps a single instance in a static field, and onDestroy clears it. All UI changes
 * that come from timers, callbacks or remote replies pass through the handler field.
 */
public class BroadCastFragment extends Fragment {
    /**
     * Bundle key that carries the repeat count with START_AUDIO_BROADCAST, START_TEXT_BROADCAST
     * and PREPARE_TEXT_BROADCAST messages. Every reader falls back to 1 when the key is absent.
     */
    private static final String BUNDLE_KEY_PLAY_COUNT = "playCount";
    /**
     * Message codes read by the switch on what in the handler callback.
     */
    private final static int UPDATA = 1;
    private final static int UP_SINGLE_DATA = 2;
    private final static int UP_STATE = 3;
    /**
     * CONNECTED, CONNECTED_QUIT and CONNECTED_BUSY never appear as what. They travel only in arg1
     * of an UP_STATE message, to say which reply a terminal sent.
     */
    private final static int CONNECTED = 4;
    private final static int CONNECTED_QUIT = 5;
    /**
     * SOUND_ANIM1 and SOUND_ANIM drive the blinking sound icon. Each one re-posts the other 500 ms
     * later, so the loop runs until both are removed from the handler.
     */
    private final static int SOUND_ANIM1 = 6;
    private static final int SOUND_ANIM = 9;
    private final static int REFRESH = 10;
    private final static int START_SPECK_BROADCAST = 11;
    private final static int START_AUDIO_BROADCAST = 12;
    private final static int STOP_BROADCAST = 13;
    private final static int PREPARE_TEXT_BROADCAST = 14;
    private final static int START_TEXT_BROADCAST = 15;
    private final static int CONNECTED_BUSY = 13;
    private final static String TAG = BroadCastFragment.class.getSimpleName();
    private CheckBox allHostCheckBox, allRoomCheckBox, allBedCheckBox;
    /**
     * The one instance handed out by newInstance. onDestroy sets it back to null so that the next
     * call builds a fresh fragment.
     */
    private static BroadCastFragment broadcastFragment;
    private RecyclerView recyclerView;
    /**
     * Every known terminal as a BroadcastModel, each carrying its checked flag and connection
     * state. getAllPlayerInfos rebuilds it, the adapter shows it, and every start reads its
     * checked rows.
     */
    private List<BroadcastModel> listDta = new ArrayList<>();
    private UniversalRecyclerAdapter<BroadcastModel> adapter, selectAdapter;
    private Button startSpeakButton, stopSpeakButton;
    private Button startAudioButton;
    private Button startTextBroadcastButton;
    private View view;
    private Chronometer chronometer;
    private LinearLayout llayoutStartBroadcast;
    private LinearLayout llayoutStopBroadcast;
    private static IDataProvider iDataProvider;
    private Button toggleAudioButton;
    private TextView tvToggleSpeaker;
    private SeekBar seekbarVolume;
    private Button allButton, selectButton;
    private LinearLayout allLayout, selectLayout;
    /**
     * Targets of the current broadcast. It is refilled from the checked rows of listDta just
     * before a start, and then reused as the recipient list for volume updates and SW_SPEECH_DONE,
     * and for the empty check in stopBroad.
     */
    private List<PlayerInfo> selectPlayerInfo = new ArrayList<>();
    private RecyclerView selectRecycle;
    private TextView selectCountText, connectCountText;

    /**
     * The checked rows of listDta, shown in the select list with order numbers and connection
     * states. They are the same objects as in listDta, so a state set through one list is seen in
     * the other.
     */
    private List<BroadcastModel> selectData = new ArrayList<>();

    private ImageView soundImage1;

    private SwipeRefreshLayout refreshLayout;

    private CardView startSpeakCardView, closeSpeakCardView, startAudioCardView, startTextBroadcastCardView, toggleAudioCardView;

    /**
     * Session model of the broadcast, created with a fresh random UUID at each start. The same
     * object is sent as JSON in the call message, in volume updates and in the done message.
     */
    private volatile RtcSpeechModel rtcSpeechModel;

    /**
     * Non-null from the delayed start message until stopBroad or onDestroy frees it. The start
     * paths only create a session while it is null. The local-play box, the seek bar and the pause
     * button act on it only while it is present.
     */
    private SpeechClient speechClient;

    private LoadingView loadingView;
    private FrameLayout imageLayout;
    private LinearLayout timeLayout;
    private TextView promptTv;

    TextView tvProgramName;

    private LinearLayout llayoutAudioControl;

    private TextView tvAudioName;

    private CheckBox mCbLocalPlay;
    private AudioManager audioManager;
    BroadcastAudioDialogFragment broadcastAudioDialogFragment;
    /**
     * Static, so it holds the element passed to the first newInstance call only. Later calls
     * return the existing fragment without touching it.
     */
    static Element element;
    /**
     * Elapsed broadcast time in milliseconds, captured on pause. On resume it moves the
     * chronometer base so the count continues instead of restarting.
     */
    private long mCurrentChronometerTime;

    /**
     * Every delayed start, state reply, refresh and stop passes through this handler, so list and
     * view changes happen on its looper thread. Returning false lets Handler fall through to its
     * own handleMessage, which does nothing for this plain Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                //更新全部列表
                case UPDATA:
                    adapter.changeData(listDta);
                    break;
                //更新全部列表的单个列表
                case UP_SINGLE_DATA:
                    // obj holds the new checked flag. arg1 holds the adapter position captured
                    // when the row was bound.
                    Boolean isSelect = (Boolean) message.obj;
                    int position = message.arg1;
                    listDta.get(position).setChecked(isSelect);
                    adapter.notifyItemChanged(position);
                    break;
                //更新链接状态
                case UP_STATE:
                    // arg1 carries CONNECTED, CONNECTED_QUIT or CONNECTED_BUSY, which map to
                    // connect states 1, 2 and 3. A reply of any other type leaves arg1 at 0 and
                    // changes no row.
                    RtcSpeechModel model = (RtcSpeechModel) message.obj;
                    int state = message.arg1;
                    int isSelectPosition = -1;
                    int count = 0;
                    //全部列表的更新
                    if (allLayout.getVisibility() == View.VISIBLE) {
                        for (int i = 0; i < listDta.size(); i++) {
                            BroadcastModel model1 = listDta.get(i);
                            if (model1.getDeviceId().equals(model.getDeviceId())) {
                                if (state == CONNECTED) {
                                    model1.setConnectState(1);
                                } else if (state == CONNECTED_QUIT) {
                                    model1.setConnectState(2);
                                } else if (state == CONNECTED_BUSY) {
                                    model1.setConnectState(3);
                                }
                            }
                        }
                    } else {
                        //选中列表的更新
                        for (int i = 0; i < selectData.size(); i++) {
                            BroadcastModel model1 = selectData.get(i);
                            if (model1.getDeviceId().equals(model.getDeviceId())) {
                                if (state == CONNECTED) {
                                    isSelectPosition = i;
                                    model1.setConnectState(1);
                                } else if (state == CONNECTED_QUIT) {
                                    isSelectPosition = i;
                                    model1.setConnectState(2);
                                } else if (state == CONNECTED_BUSY) {
                                    isSelectPosition = i;
                                    model1.setConnectState(3);
                                }
                            }
                            if (selectData.get(i).getConnectState() == 1) {
                                count++;
                            }
                        }
                        if (isSelectPosition != -1) {
                            selectAdapter.notifyItemChanged(isSelectPosition);
                        }
                        connectCountText.setText("连接设备:" + count);
                    }
                    break;
                //更新广播列表
                case REFRESH:
                    refreshLayout.setRefreshing(false);
                    adapter.changeData(listDta);
                    break;
                // 开始语音广播
                case START_SPECK_BROADCAST:
                    // Only the first delayed start builds a client. While one exists, a repeated
                    // start message is ignored.
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        speechClient = new SpeechClient(((RtcSpeechModel) message.obj), SpeechClient.WorkMode.SPEAK);
                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        // With no targets, the client is built but not started, and the timer and
                        // the sound icon stay idle.
                        if (selectPlayerInfo.size() != 0) {
                            speechClient.start();
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();
                            // Old blink messages are removed before the loop restarts, so two
                            // blink cycles never run side by side.
                            handler.removeMessages(SOUND_ANIM);
                            handler.removeMessages(SOUND_ANIM1);
                            handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                        }
                    }
                    break;
                case SOUND_ANIM1://隐藏声波图标，500毫秒后再显示
                    soundImage1.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM, 500);
                    break;
                case SOUND_ANIM://显示声波图标，500毫秒后再隐藏
                    soundImage1.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM1, 500);
                    break;
                // 开始音频广播
                case START_AUDIO_BROADCAST: {
                    Log.e(TAG, "START_AUDIO_BROADCAST speechClient " + speechClient);
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        Bundle bundle = message.getData();
                        // Reads the audio list stored with BundleKit.setValue. The fallback is a
                        // single placeholder entry with an empty path.
                        List<BroadcastAudio.AudioBean> audioBeans = BundleKit.getValue(bundle
                                , Arrays.asList(new BroadcastAudio.AudioBean("unknowAudio", "")));

                        int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                        // The decode callbacks do not touch views themselves. They post their UI
                        // work to the handler.
                        speechClient = new SpeechClient(((RtcSpeechModel) message.obj), SpeechClient.WorkMode.SPEAK, new BroadcastArgument(2, audioBeans, playCount, new OnAudioBroadcastCallback() {
                            @Override
                            public void decodeStart(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient decodeStart duration " + audioIndex + ", " + MediaDecoder.getDuration(audioBean.getAudioPath()));
                                handler.post(() -> tvAudioName.setText(audioBean.getAudioName()));
                            }

                            @Override
                            public void decodeEnd(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient index decodeEnd " + audioIndex + ", " + audioBean);
                                // Only the final decode of the final repeat ends the broadcast.
                                // Example: playCount 2 and three files give the last callback at
                                // repeatIndex 1, audioIndex 2. Clicking stopSpeakButton then runs
                                // the same stop path the user would.
                                if (repeatIndex == playCount - 1 && audioIndex == audioBeans.size() - 1) {
                                    handler.post(() -> {
                                        chronometer.stop();
                                        stopSpeakButton.performClick();
                                    });
                                }
                            }

                            @Override
                            public void decodeFail(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean, String errMsg) {
                                Log.e(TAG, "SpeechClient decodeFail errMsg " + errMsg);
                                handler.post(() -> ToastUtil.showToast(DataProvider.getInstance().getAppContext(), getString(R.string.audio_decode_fail_and_check_broken)));
                            }
                        }));
                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        toggleAudioCardView.setVisibility(View.VISIBLE);
                        toggleAudioButton.setText("暂停广播");
                        // Local playback always starts off. The explicit setLocalPlay covers the
                        // case where the box was already unchecked, because then setChecked does
                        // not fire the box's listener.
                        if (selectPlayerInfo.size() != 0) {
                            mCbLocalPlay.setChecked(false);
                            speechClient.setLocalPlay(mCbLocalPlay.isChecked());
                            speechClient.start();
                            // getTotalDuration covers one pass over the list, so it is scaled by
                            // the repeat count. Example: 90000 ms times 3 gives 270000 ms,
                            // formatted after the slash as the target time. A total of 0 leaves
                            // the chronometer stopped.
                            int totalDuration = speechClient.getTotalDuration() * playCount;
                            Log.e(TAG, "totalDuration " + totalDuration);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.setFormat("%s/" + TimeFormatUtil.formatMs(totalDuration));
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
                }
                // 文字广播配置
                case PREPARE_TEXT_BROADCAST: {
                    // Routing the dialog result through the handler means broadcastTextAudio, and
                    // the views it changes, run on the handler's thread.
                    Bundle textBroadcastConfigBundle = message.getData();
                    // A missing bean makes this message a no-op. The play count defaults to 1.
                    BroadcastAudio.AudioBean textAudioBean = BundleKit.getValue(textBroadcastConfigBundle, null);
                    int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, message.getData());
                    if (textAudioBean != null) {
                        broadcastTextAudio(textAudioBean, playCount);
                    }
                    break;
                }
                // 开始文字广播
                case START_TEXT_BROADCAST: {
                    Log.e(TAG, "START_TEXT_BROADCAST speechClient " + speechClient);
                    if (speechClient == null) {
                        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                        Bundle bundle = message.getData();
                        // A text broadcast always sends exactly one audio entry, built from the
                        // single bean in the bundle.
                        List<BroadcastAudio.AudioBean> audioBeans = new ArrayList<>();
                        BroadcastAudio.AudioBean audioBean = BundleKit.getValue(bundle
                                , new BroadcastAudio.AudioBean("unknowAudio", ""));
                        audioBeans.add(audioBean);
                        //获取文字广播的播报次数
                        int playCount = BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                        speechClient = new SpeechClient(((RtcSpeechModel) message.obj), SpeechClient.WorkMode.SPEAK, new BroadcastArgument(3, audioBeans, playCount, new OnAudioBroadcastCallback() {
                            @Override
                            public void decodeStart(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient decodeStart duration " + audioIndex + ", " + MediaDecoder.getDuration(audioBean.getAudioPath()));
                                handler.post(() -> tvAudioName.setText(audioBean.getAudioName()));
                            }

                            @Override
                            public void decodeEnd(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean) {
                                Log.e(TAG, "SpeechClient index decodeEnd " + audioIndex + ", " + audioBean);
                                if (repeatIndex == playCount - 1 && audioIndex == audioBeans.size() - 1) {
                                    // Unlike the audio path, the stop here waits 3000 ms after the
                                    // last decode finishes before it clicks stop.
                                    handler.postDelayed(() -> {
                                        chronometer.stop();
                                        stopSpeakButton.performClick();
                                    }, 3000L);
                                }
                            }

                            @Override
                            public void decodeFail(int repeatIndex, int audioIndex, BroadcastAudio.AudioBean audioBean, String errMsg) {
                                Log.e(TAG, "SpeechClient decodeFail errMsg " + errMsg);
                                handler.post(() -> ToastUtil.showToast(DataProvider.getInstance().getAppContext(), getString(R.string.audio_decode_fail)));
                            }
                        }));
                        timeLayout.setVisibility(View.VISIBLE);
                        promptTv.setVisibility(View.INVISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.Stop();
                        toggleAudioCardView.setVisibility(View.VISIBLE);
                        toggleAudioButton.setText("暂停广播");
                        // Same start sequence as the audio case, except that tvProgramName keeps
                        // its current visibility.
                        if (selectPlayerInfo.size() != 0) {
                            mCbLocalPlay.setChecked(false);
                            speechClient.setLocalPlay(mCbLocalPlay.isChecked());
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
                // Posted by stopBroad after its delay. It puts the screen and all connection
                // states back to idle.
                case STOP_BROADCAST:
                    resetBroadcastState();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the fragment only on the first call. While an instance exists, the same instance is
     * returned and the argument is ignored, even if a different element is passed.
     */
    public static BroadCastFragment newInstance(final Element element1) {
        if (broadcastFragment == null) {
            if (element1 != null) {
                iDataProvider = element1.getDataProvider();
            }
            element = element1;
            broadcastFragment = new BroadCastFragment();
        }
        return broadcastFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and wires the local-play box and the speaker toggle.
        // onActivityCreated sets the remaining listeners and relies on these fields already being
        // assigned.
        view = inflater.inflate(R.layout.broadcast_layout, container, false);
        allHostCheckBox = (CheckBox) view.findViewById(R.id.id_all_host);
        allRoomCheckBox = (CheckBox) view.findViewById(R.id.id_all_room);
        allBedCheckBox = (CheckBox) view.findViewById(R.id.id_all_bed);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycleview);
        chronometer = (Chronometer) view.findViewById(R.id.id_Chronometer);
        // Plain elapsed format while idle. Audio and text starts add a /total suffix, and
        // stopBroad sets the format back to this one.
        chronometer.setFormat("%s");
        llayoutStartBroadcast = (LinearLayout) view.findViewById(R.id.llayout_start_broadcast);
        startSpeakCardView = (CardView) view.findViewById(R.id.id_start_speak_card);
        startSpeakButton = (Button) view.findViewById(R.id.id_start_speak_broadcast);
        startAudioCardView = (CardView) view.findViewById(R.id.id_start_audio_card);
        startAudioButton = (Button) view.findViewById(R.id.id_start_audio_broadcast);
        startTextBroadcastCardView = (CardView) view.findViewById(R.id.id_start_text_broadcast_card);
        startTextBroadcastButton = (Button) view.findViewById(R.id.id_start_text_broadcast);
        llayoutStopBroadcast = (LinearLayout) view.findViewById(R.id.llayout_stop_broadcast);
        closeSpeakCardView = (CardView) view.findViewById(R.id.id_close_speak_card);
        stopSpeakButton = (Button) view.findViewById(R.id.id_close_speak_broadcast);
        toggleAudioCardView = (CardView) view.findViewById(R.id.id_toggle_audio_card);
        toggleAudioButton = (Button) view.findViewById(R.id.id_toggle_audio_broadcast);
        tvToggleSpeaker = (TextView) view.findViewById(R.id.tv_toggle_speaker);
        seekbarVolume = (SeekBar) view.findViewById(R.id.id_seekbar_volume);
        allButton = (Button) view.findViewById(R.id.id_all_button);
        selectButton = (Button) view.findViewById(R.id.id_select_button);
        allLayout = (LinearLayout) view.findViewById(R.id.id_all_layout);
        selectRecycle = (RecyclerView) view.findViewById(R.id.id_select_recycle);
        selectLayout = (LinearLayout) view.findViewById(R.id.id_select_layout);
        selectCountText = (TextView) view.findViewById(R.id.id_select_count);
        connectCountText = (TextView) view.findViewById(R.id.id_connect_count);
        soundImage1 = (ImageView) view.findViewById(R.id.id_sound1);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        imageLayout = (FrameLayout) view.findViewById(R.id.image_layout);
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        promptTv = (TextView) view.findViewById(R.id.prompt_tv);
        tvProgramName = (TextView) view.findViewById(R.id.tv_program_name);
        llayoutAudioControl = (LinearLayout) view.findViewById(R.id.llayout_audio_control);
        tvAudioName = (TextView) view.findViewById(R.id.tv_audio_name);
        mCbLocalPlay = (CheckBox) view.findViewById(R.id.cb_local_play);
        mCbLocalPlay.setChecked(false);
        // A change takes effect live only while a client exists. Otherwise the value is applied
        // when a start calls setLocalPlay.
        mCbLocalPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (speechClient != null) {
                speechClient.setLocalPlay(isChecked);
            }
        });
        tvToggleSpeaker.setOnClickListener(v -> toggleSpeaker());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Volume is a value from 0 to 100 and starts at full. Each start copies the current
        // progress into the new session model.
        seekbarVolume.setMax(100);
        seekbarVolume.setProgress(100);
        seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged " + progress);
                if (speechClient != null) {
                    if (rtcSpeechModel != null) {
                        rtcSpeechModel.setVolume(progress);
                        Log.e(TAG, "onProgressChanged rtcSpeechModel getVolume " + rtcSpeechModel.getVolume());
                        UdpSessionDescription udpSessionDescription = new UdpSessionDescription(
                                SessionDescriptionType.SW_SPEECH_CALL,
                                GSONHelper.getInstance().toJson(rtcSpeechModel)
                        );
                        RtcMsgModel rtcMsgModel = new RtcMsgModel(
                                udpSessionDescription,
                                selectPlayerInfo, null,
                                1
                        );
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
        allButton.setSelected(true);
        // Switching lists is allowed only while the speech state is idle. In that same case the
        // select button below stays silent, while this one shows a toast.
        allButton.setOnClickListener(view -> {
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
        selectButton.setOnClickListener(view -> {
            if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
                if (selectLayout.getVisibility() != View.VISIBLE) {
                    allButton.setSelected(false);
                    selectButton.setSelected(true);
                    allButton.setTextColor(Color.WHITE);
                    selectButton.setTextColor(Color.BLUE);
                    allLayout.setVisibility(View.GONE);
                    selectLayout.setVisibility(View.VISIBLE);
                    // Rebuilds selectData from the current checks each time the select list is
                    // opened.
                    initSelectData();
                }
            }
        });

        // Each of the three header boxes checks or unchecks every terminal of one code. When given
        // 6-101, setHostIsChecked also covers code 6-102.
        allBedCheckBox.setOnCheckedChangeListener((view, b) -> {
            if (b) {
                setHostIsChecked(true, "6-108");
            } else {
                setHostIsChecked(false, "6-108");
            }
        });

        allHostCheckBox.setOnCheckedChangeListener((view, b) -> {
            if (b) {
                setHostIsChecked(true, "6-101");
            } else {
                setHostIsChecked(false, "6-101");
            }
        });

        allRoomCheckBox.setOnCheckedChangeListener((view, b) -> {
            if (b) {
                setHostIsChecked(true, "6-107");
            } else {
                setHostIsChecked(false, "6-107");
            }
        });
        startSpeakButton.setOnClickListener(view -> {
            //进入广播实时通讯，如果当前正在通话，就不能广播
            if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
                showToast("请挂断电话再进行广播!");
            } else {
                if (!prepareSelectedPlayerInfo()) {
                    return;
                }

                timeLayout.setVisibility(View.INVISIBLE);
                promptTv.setVisibility(View.VISIBLE);
                promptTv.setText("正在初始化广播资源...");
                imageLayout.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();

                // CALLING blocks list switching, pull-to-refresh and cached schedules until
                // resetBroadcastState sets IDLE again.
                CallState.setCurrentSpeechState(CallState.SPEECH_STATE_CALLING);
                if (speechClient == null) {
                    PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                    // Each session gets a random UUID. The same object, with this id, is later
                    // reused for volume updates and SW_SPEECH_DONE.
                    rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
                    rtcSpeechModel.setVolume(seekbarVolume.getProgress());
                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL,
                            GSONHelper.getInstance().toJson(rtcSpeechModel));

                    RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo,
                            null, 1);
                    // The call is only queued here. START_SPECK_BROADCAST creates the speech
                    // client 5000 ms later, and stopBroad removes that message if the user stops
                    // first.
                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                    llayoutStartBroadcast.setVisibility(View.GONE);
                    llayoutStopBroadcast.setVisibility(View.VISIBLE);
                    closeSpeakCardView.setVisibility(View.VISIBLE);
                    toggleAudioCardView.setVisibility(View.GONE);
                    //切换至多选列表
                    tvToggleSpeaker.setVisibility(View.VISIBLE);
                    // Moves to the select list, where UP_STATE updates the row states and the
                    // connected count. Nothing changes if that list is already showing.
                    if (selectLayout.getVisibility() != View.VISIBLE) {
                        allButton.setSelected(false);
                        selectButton.setSelected(true);
                        allButton.setTextColor(Color.WHITE);
                        selectButton.setTextColor(Color.BLUE);
                        allLayout.setVisibility(View.GONE);
                        selectLayout.setVisibility(View.VISIBLE);
                        initSelectData();
                    }
                    // Aligns the speaker route with the stored global preference before the client
                    // starts.
                    setSpeakerphoneOn(GlobalVar.sIsSpeakerphoneOn);
                    Message message = new Message();
                    message.what = START_SPECK_BROADCAST;
                    message.obj = rtcSpeechModel;
                    handler.sendMessageDelayed(message, 5000);
                }
            }
        });

        startAudioButton.setOnClickListener(view -> {
            //进入广播实时通讯，如果当前正在通话，就不能广播
            if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
                showToast("请挂断电话再进行广播!");
            } else {
                if (!prepareSelectedPlayerInfo()) {
                    return;
                }

                // The audio list comes from the program player found through the static element's
                // view. A missing player or a missing audio element ends the click with a toast.
                ProgramPlayer programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getView());
                if (programPlayer == null) {
                    Toast.makeText(DataProvider.getInstance().getAppContext(), "programPlayer == null", Toast.LENGTH_SHORT).show();
                    return;
                }

                BroadcastAudio broadcastAudio = ElementHelper.findBroadcastAudioByElement(programPlayer.getElement());
                if (broadcastAudio != null) {
                    List<BroadcastAudio.AudioBean> audioBeans = broadcastAudio.getAudioDatas();
                    broadcastAudioDialogFragment = new BroadcastAudioDialogFragment();
                    // Both play choices go through broadcastAudio with a repeat count of 1. The
                    // program choice also sets the name label shown during playback.
                    broadcastAudioDialogFragment.setOnDialogEventListener(new BroadcastAudioDialogFragment.OnDialogEventListener() {
                        @Override
                        public void broadcastAudio(BroadcastAudio.AudioBean audioBean) {
                            List<BroadcastAudio.AudioBean> audioBeanList = new ArrayList<>();
                            audioBeanList.add(audioBean);
                            BroadCastFragment.this.broadcastAudio(audioBeanList, 1);
                        }

                        @Override
                        public void broadcastAudioProgram(ProgramAudioBean programAudioBean) {
                            List<BroadcastAudio.AudioBean> audioBeanList = new ArrayList<>();
                            List<ProgramAudioBean.ChildBean> childBeans = programAudioBean.getChildBeans();
                            for (int i = 0; i < childBeans.size(); i++) {
                                audioBeanList.add(new BroadcastAudio.AudioBean(childBeans.get(i).getAudioName(), childBeans.get(i).getAudioPath()));
                            }
                            tvProgramName.setText("正在广播播表:" + programAudioBean.getProgramName());
                            BroadCastFragment.this.broadcastAudio(audioBeanList, 1);
                        }

                        @Override
                        public void updateBroadcastAudioSchedule(
                                ProgramAudioBean programAudioBean,
                                List<BroadcastScheduleBean> broadcastScheduleBeans) {
                            // A schedule change in the dialog only asks the host view to reload
                            // its schedules. Nothing is broadcast here.
                            if (element.getView() instanceof MedicalHost) {
                                MedicalHost medicalHost = (MedicalHost) element.getView();
                                medicalHost.refreshBroadcastSchedule();
                            }
                        }

                        @Override
                        public void dismiss() {
                            // Clearing the field means onDestroy dismisses only a dialog that is
                            // still open.
                            broadcastAudioDialogFragment = null;
                        }
                    });
                    broadcastAudioDialogFragment.show(getChildFragmentManager(), audioBeans, BroadcastAudioDialogFragment.class.getName());
                } else {
                    Toast.makeText(DataProvider.getInstance().getAppContext(), R.string.tip_no_found_audio_brocast_element, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only checks that some terminal is checked. The call-state check happens later, in
        // broadcastTextAudio.
        startTextBroadcastButton.setOnClickListener(view -> {
            if (!prepareSelectedPlayerInfo()) {
                return;
            }
            TextBroadcastConfigDialog textBroadcastConfigDialog = new TextBroadcastConfigDialog(getActivity(),
                    audioBean -> {
                        if (audioBean != null) {
                            Message message = new Message();
                            message.what = PREPARE_TEXT_BROADCAST;
                            Bundle bundle = BundleKit.setValue(audioBean);
                            // Text broadcasts started from the dialog always play once.
                            BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    });
            textBroadcastConfigDialog.show();
        });

        // Stops with the default 8000 ms reset delay and sets the connected label to zero at once.
        stopSpeakButton.setOnClickListener(view -> {
            stopBroad();
            connectCountText.setText("连接设备:0");
        });
        toggleAudioButton.setOnClickListener(view -> {
            // toggle flips the client's pause state. The label and the timer then follow isPause.
            if (speechClient != null) {
                speechClient.toggle();
                toggleAudioButton.setText(speechClient.isPause() ? "继续广播" : "暂停广播");
                if (chronometer != null) {
                    if (speechClient.isPause()) {
                        // Example: base 10000 and now 40000 give 30000 ms. On resume at 70000 the
                        // base becomes 40000, so the display continues from 30 s.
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
                        handler.sendEmptyMessageDelayed(SOUND_ANIM, 800);
                    }
                }
            }
        });
        // The list and adapters must exist before checkCacheBroadcastSchedule, which runs a cached
        // schedule only when adapter is non-null.
        initRecycleView();
        checkCacheBroadcastSchedule();
    }

    public void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds selectPlayerInfo from the checked rows of listDta. It returns false and shows a
     * toast when no row is checked, and callers must then stop.
     */
    private boolean prepareSelectedPlayerInfo() {
        if (selectPlayerInfo.size() != 0) {
            selectPlayerInfo.clear();
        }
        for (BroadcastModel playerInfo : listDta) {
            if (playerInfo.isChecked()) {
                selectPlayerInfo.add(playerInfo);
            }
        }
        if (selectPlayerInfo.isEmpty()) {
            showToast("请选择需要进行广播的终端!");
            return false;
        }
        return true;
    }

    //初始化选择列表的数据
    public void initSelectData() {
        if (selectData.size() != 0) {
            selectData.clear();
        }
        int count = 0;
        for (BroadcastModel playerInfo : listDta) {
            if (playerInfo.isChecked()) {
                selectData.add(playerInfo);
                if (playerInfo.getConnectState() == 1) {
                    count++;
                }
            }
        }
        selectAdapter.changeData(selectData);//选中列表的刷新
        selectCountText.setText("选中设备:" + selectData.size());
        connectCountText.setText("连接设备:" + count);

    }

    /**
     * Starts an audio broadcast of the given files for playCount rounds. It is used by the audio
     * dialog and by cached schedules. An empty file list or no checked terminal ends with a toast
     * before any state changes.
     */
    public void broadcastAudio(List<BroadcastAudio.AudioBean> audioBeans, int playCount) {
        //进入广播实时通讯，如果当前正在通话，就不能广播
        if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
            showToast("请挂断电话再进行广播!");
        } else {
            if (audioBeans.size() == 0) {
                showToast("该广播计划未选择音频!");
                return;
            }
            if (selectPlayerInfo.size() != 0) {
                selectPlayerInfo.clear();
            }
            for (BroadcastModel playerInfo : listDta) {
                if (playerInfo.isChecked()) {
                    selectPlayerInfo.add(playerInfo);
                }
            }
            if (selectPlayerInfo.isEmpty()) {
                showToast("请选择需要进行广播的终端!");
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
                PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
                // The same mode value 2 is passed to the BroadcastArgument when
                // START_AUDIO_BROADCAST builds the client.
                rtcSpeechModel.setBroadcastMode(2);
                rtcSpeechModel.setVolume(seekbarVolume.getProgress());
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL,
                        GSONHelper.getInstance().toJson(rtcSpeechModel));

                RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo,
                        null, 1);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                llayoutStartBroadcast.setVisibility(View.GONE);
                llayoutStopBroadcast.setVisibility(View.VISIBLE);
                closeSpeakCardView.setVisibility(View.VISIBLE);
                toggleAudioCardView.setVisibility(View.GONE);
                //切换至多选列表
                allButton.setSelected(false);
                selectButton.setSelected(true);
                allButton.setTextColor(Color.WHITE);
                selectButton.setTextColor(Color.BLUE);
                allLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                initSelectData();

                // The files and the count travel in the message bundle. The client is built 5000
                // ms later unless stopBroad removes the message first.
                Message message = new Message();
                message.what = START_AUDIO_BROADCAST;
                message.obj = rtcSpeechModel;
                Bundle bundle = BundleKit.setValue(audioBeans);
                BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, playCount, bundle);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 5000);
            }
        }
    }

    /**
     * Like broadcastAudio, but for one text-derived audio bean and with a fixed audio format in
     * the session model. There is no empty-list check because exactly one bean is passed.
     */
    public void broadcastTextAudio(BroadcastAudio.AudioBean audioBean, int playCount) {
        //进入广播实时通讯，如果当前正在通话，就不能广播
        if (!CallState.isIdleCallState() && CallState.isSpeechState()) {
            showToast("请挂断电话再进行广播!");
        } else {
            if (selectPlayerInfo.size() != 0) {
                selectPlayerInfo.clear();
            }
            for (BroadcastModel playerInfo : listDta) {
                if (playerInfo.isChecked()) {
                    selectPlayerInfo.add(playerInfo);
                }
            }
            if (selectPlayerInfo.isEmpty()) {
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
                PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                rtcSpeechModel = new RtcSpeechModel(UUID.randomUUID().toString(), playerInfo);
                rtcSpeechModel.setBroadcastMode(3);
                // These format fields go out in the call JSON. The speech and audio starts do not
                // set them.
                rtcSpeechModel.setSampleRate(16000);
                rtcSpeechModel.setBitRate(32768);
                rtcSpeechModel.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
                rtcSpeechModel.setChannelCount(1);
                rtcSpeechModel.setVolume(seekbarVolume.getProgress());
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL,
                        GSONHelper.getInstance().toJson(rtcSpeechModel));

                RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo,
                        null, 1);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                llayoutStartBroadcast.setVisibility(View.GONE);
                llayoutStopBroadcast.setVisibility(View.VISIBLE);
                closeSpeakCardView.setVisibility(View.VISIBLE);
                toggleAudioCardView.setVisibility(View.GONE);
                //切换至多选列表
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
                Bundle bundle = BundleKit.setValue(audioBean);
                BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, playCount, bundle);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 5000);
            }
        }
    }

    /**
     * Set once stopBroad has sent its done message and queued STOP_BROADCAST, and cleared by
     * resetBroadcastState. It blocks repeated stops and tells onHiddenChanged and onDestroy that a
     * reset is still pending.
     */
    private boolean isStopping;

    /**
     * Stops any broadcast that is not idle. It removes pending starts, sends SW_SPEECH_DONE to the
     * targets, frees the client and queues STOP_BROADCAST after the given delay to restore the
     * screen. Calls made while a stop is pending do nothing.
     */
    public void stopBroad(long delaySendQuitDelayMills) {
        if (isStopping) return;
        if (CallState.getCurrentSpeechState() != CallState.SPEECH_STATE_IDLE) {
            //广播中时挂断
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setFormat("%s");
            chronometer.setText("00:00");
            chronometer.stop();
            handler.removeMessages(START_SPECK_BROADCAST);
            handler.removeMessages(START_AUDIO_BROADCAST);
            handler.removeMessages(START_TEXT_BROADCAST);
            // With no targets, no call message was sent by the shown start paths, so the state
            // goes straight to idle. The loading view and the buttons are left as they are.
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

            if (rtcSpeechModel != null) {
                UdpSessionDescription udpSessionDescription;
                udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE,
                        GSONHelper.getInstance().toJson(rtcSpeechModel));
                RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, selectPlayerInfo,
                        null, 1);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
            }
            if (speechClient != null) {
                speechClient.free();
                speechClient = null;
            }
            // The reset runs later through the handler. Hiding the fragment in the meantime
            // removes this message, so onHiddenChanged resets directly when isStopping is set.
            handler.sendEmptyMessageDelayed(STOP_BROADCAST, delaySendQuitDelayMills);
            isStopping = true;
        }
    }

    /**
     * Default stop, used by the stop button and by the end of audio and text playback, with an
     * 8000 ms delay before the screen resets.
     */
    public void stopBroad() {
        stopBroad(8000);
    }

    /**
     * Ends the stop begun by stopBroad. It returns every terminal to connect state 0, shows the
     * start buttons again, sets the speech state to idle and clears isStopping.
     */
    private void resetBroadcastState() {
        timeLayout.setVisibility(View.VISIBLE);
        promptTv.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.Stop();
        for (int i = 0; i < selectData.size(); i++) {
            BroadcastModel playerInfo = selectData.get(i);
            playerInfo.setConnectState(0);
        }

        for (int i = 0; i < listDta.size(); i++) {
            BroadcastModel listdata = listDta.get(i);
            listdata.setConnectState(0);
        }

        // Only the select list is redrawn, since the full list hides connection state.
        selectAdapter.changeData(selectData);//选中列表的刷新更
        llayoutStartBroadcast.setVisibility(View.VISIBLE);
        llayoutStopBroadcast.setVisibility(View.GONE);
        //退出广播后，将连接后的广播条目设置为0并，状态显示为未连接：
        CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
        isStopping = false;
    }

    //全部列表设置单个列表
    public void setHostIsChecked(boolean b, String code) {
        for (int i = 0; i < listDta.size(); i++) {
            BroadcastModel playerInfo = listDta.get(i);
            if (code.equals("6-101")) {
                if (playerInfo.getCode().equals("6-101") || playerInfo.getCode().equals("6-102")) {
                    playerInfo.setChecked(b);
                }
            } else {
                if (playerInfo.getCode().equals(code)) {
                    playerInfo.setChecked(b);
                }
            }
        }
        handler.sendEmptyMessage(UPDATA);
    }

    //获取所有数据
    public void getAllPlayerInfos() {
        List<PlayerInfo> selectPlayerInfos = new ArrayList<>();
        for (int i = 0; i < listDta.size(); i++) {
            BroadcastModel playerInfo = listDta.get(i);
            if (playerInfo.isChecked()) {
                selectPlayerInfos.add(playerInfo);
            }
        }

        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllDevices();
        if (listDta.size() != 0) {
            listDta.clear();
        }
        if (playerInfos != null && playerInfos.size() != 0) {
            for (int i = 0; i < playerInfos.size(); i++) {
                PlayerInfo playerInfo = playerInfos.get(i);
                BroadcastModel model = new BroadcastModel();
                BeanUtil.fatherToChild(playerInfo, model);
                // The rebuilt objects are new, so a match here depends on the models' equals, not
                // on identity.
                model.setChecked(selectPlayerInfos.contains(model));
                listDta.add(model);
            }
        }
    }

    //初始化列表
    public void initRecycleView() {
        getAllPlayerInfos();
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused during a broadcast. Otherwise the data reloads at once, and
                // the spinner ends with a redraw 2000 ms later through REFRESH.
                if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
                    getAllPlayerInfos();
                    handler.sendEmptyMessageDelayed(REFRESH, 2000);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        //全部列表，复选框
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item, getActivity(), listDta) {
            @Override
            public void setContent(ViewHolder holder, final BroadcastModel data, final int position) {
                CheckBox checkbox = (CheckBox) holder.getItemView().findViewById(R.id.id_checkbox);
                TextView textView = (TextView) holder.getItemView().findViewById(R.id.id_state);
                textView.setVisibility(View.GONE);
                LinearLayout backLayout = (LinearLayout) holder.getItemView().findViewById(R.id.id_back_layout);
                // Even rows get a light grey tint and odd rows white.
                if (position % 2 == 0) {
                    backLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                } else {
                    backLayout.setBackgroundColor(Color.WHITE);
                }
                // Labels by code: 6-108 from the bed field, 6-107 from the room field, and other
                // host terminals from the name. Any other code keeps whatever text the reused row
                // already had.
                if ("6-108".equals(data.getCode())) {
                    checkbox.setText(YhdjHelper.dealBedName(data.getBed()));
                } else if ("6-107".equals(data.getCode())) {
                    checkbox.setText(YhdjHelper.dealRoomName(data.getRoom()));
                } else if (PlayerCode.isRtcHostTerminal(data.getCode())) {
                    checkbox.setText(data.getName());
                }
                if (data.isChecked()) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                // The click does not change the model directly. It posts the negated flag with
                // this row's bound position, and UP_SINGLE_DATA applies it and redraws the row.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = new Message();
                        message.what = UP_SINGLE_DATA;
                        message.obj = !data.isChecked();
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

        //选中列表，显示序号、名称与连接状态
        selectRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectAdapter = new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item, getActivity(), selectData) {
            @Override
            public void setContent(ViewHolder holder, final BroadcastModel data, final int position) {
                CheckBox checkbox = (CheckBox) holder.getItemView().findViewById(R.id.id_checkbox);
                TextView textView = (TextView) holder.getItemView().findViewById(R.id.id_state);
                TextView order = (TextView) holder.getItemView().findViewById(R.id.id_order);
                LinearLayout backLayout = (LinearLayout) holder.getItemView().findViewById(R.id.id_back_layout);
                // Shows a 1-based order number, so position 0 displays 1.
                order.setVisibility(View.VISIBLE);
                order.setText("" + (position + 1));
                //选中的背景
                if (position % 2 == 0) {
                    backLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                    order.setBackgroundColor(Color.parseColor("#00B2EE"));
                } else {
                    backLayout.setBackgroundColor(Color.WHITE);
                    order.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                }
                //选然后设置的文本
                if ("6-108".equals(data.getCode())) {
                    checkbox.setText(YhdjHelper.dealBedName(data.getBed()));
                } else if ("6-107".equals(data.getCode())) {
                    checkbox.setText(YhdjHelper.dealRoomName(data.getRoom()));
                } else if (PlayerCode.isRtcHostTerminal(data.getCode())) {
                    checkbox.setText(data.getName());
                }
                //连接状态的设置
                if (data.getConnectState() == 1) {
                    textView.setText("已连接");
                    textView.setTextColor(Color.parseColor("#499c54"));
                } else if (data.getConnectState() == 2) {
                    textView.setText("对方退出");
                    textView.setTextColor(Color.RED);
                } else if (data.getConnectState() == 3) {
                    textView.setText("对方正忙");
                    textView.setTextColor(Color.RED);
                } else if (data.getConnectState() == 0) {
                    textView.setText("未连接");
                    textView.setTextColor(Color.RED);
                }
                // A transparent button drawable hides the check mark, so rows in this list show
                // only their labels.
                checkbox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE,
                        GSONHelper.getInstance().toJson(rtcSpeechModel));
                UdpChannelClient.getInstance().addSendRtcMsg(new RtcMsgModel(udpSessionDescription, selectPlayerInfo, null, 1));
            }
            CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
        }
        // Clearing the static instance makes newInstance build a new fragment next time. Pending
        // starts and blink messages are removed so that no delayed message reaches this fragment's
        // views.
        broadcastFragment = null;
        rtcSpeechModel = null;
        handler.removeMessages(START_SPECK_BROADCAST);
        handler.removeMessages(START_AUDIO_BROADCAST);
        handler.removeMessages(START_TEXT_BROADCAST);
        handler.removeMessages(SOUND_ANIM);
        handler.removeMessages(SOUND_ANIM1);
        if (broadcastAudioDialogFragment != null) {
            broadcastAudioDialogFragment.dismiss();
        }
        if (speechClient != null) {
            speechClient.free();
            speechClient = null;
        }
    }

    //设置通讯状态
    public void setBroadCastState(SessionDescriptionType type, RtcSpeechModel rtcSpeechModel) {
        Message message = new Message();
        message.what = UP_STATE;
        message.obj = rtcSpeechModel;
        if (SessionDescriptionType.SW_SPEECH_ANSWER.equals(type)) {
            //连接
            message.arg1 = CONNECTED;
        } else if (SessionDescriptionType.SW_SPEECH_QUIT.equals(type)) {
            //以退出
            message.arg1 = CONNECTED_QUIT;
        } else if (SessionDescriptionType.SW_SPEECH_BUSY.equals(type)) {
            //正忙
            message.arg1 = CONNECTED_BUSY;
        }
        handler.sendMessage(message);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible runs any schedule that arrived while the fragment was hidden. Hiding
        // removes every pending handler message, including delayed starts and stops; a pending
        // stop is completed at once.
        if (!hidden) {
            Log.e(TAG, "onHiddenChanged hidden " + hidden);
            checkCacheBroadcastSchedule();
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (isStopping) {
                resetBroadcastState();
            }
        }
    }

    /**
     * Reads the current route and toggles only when it differs from what
     * isPartTerminalSpeakerphoneRevert returns for the wanted setting. A route already in that
     * state is left alone.
     */
    public void setSpeakerphoneOn(boolean on) {
        Log.i(TAG, "audioManager.setSpeakerphoneOn(on) = " + on);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        boolean partTerminalSpeakerphoneRevert = isPartTerminalSpeakerphoneRevert(on);
        boolean isOnAlready = audioManager.isSpeakerphoneOn();
        if (isOnAlready == partTerminalSpeakerphoneRevert) {
            return;
        }
        toggleSpeaker();
    }

    /**
     * Flips the speaker route. The icon, toast and amplifier mode are then chosen from
     * isPartTerminalSpeakerphoneRevert of the new value, not from the raw value.
     */
    public void toggleSpeaker() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(!isSpeakerphoneOn);
        isSpeakerphoneOn = !isSpeakerphoneOn;
        Log.i(TAG, "audioManager.toggleSpeaker ");
        if (isPartTerminalSpeakerphoneRevert(isSpeakerphoneOn)) {
            if (tvToggleSpeaker != null) {
                tvToggleSpeaker.setBackgroundResource(R.drawable.speaker_y);
            }
            ToastUtil.showToast(getActivity(), "扬声模式");
            YhdjHelper.initAmplify(getActivity(), "wm_loudspeaker_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 扬声模式");
        } else {
            if (tvToggleSpeaker != null) {
                tvToggleSpeaker.setBackgroundResource(R.drawable.speaker_n);
            }
            ToastUtil.showToast(getActivity(), "话筒模式");
            YhdjHelper.initAmplify(getActivity(), "wm_headset_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 话筒模式");
        }
    }

    private boolean isPartTerminalSpeakerphoneRevert(boolean on) {
        return AppRTCAudioManager.isPartTerminalSpeakerphoneRevert(getActivity(), on);
    }

    /**
     * Schedule waiting to be broadcast, held until the fragment is visible and no call blocks it.
     * It is cleared once broadcastAudio has been called for it.
     */
    private ProgramAudioBean mProgramAudioBean;

    /**
     * Stores the schedule and runs it at once only when the fragment is shown. Otherwise
     * onHiddenChanged or onActivityCreated picks it up later.
     */
    public void setCurrentBroadcastSchedule(ProgramAudioBean programAudioBean) {
        mProgramAudioBean = programAudioBean;
        Log.e(TAG, "!isHidden() isVisible() isResumed() " + (!isHidden()) + "," + isVisible() + ", " + isResumed());
        if (!isHidden() && isVisible()) {
            checkCacheBroadcastSchedule();
        }
    }

    /**
     * Runs a cached schedule only when one exists, the adapter is built and no call blocks speech.
     * It replaces every check with the terminals stored for the schedule's uuid, then starts it
     * through broadcastAudio with the schedule's play count. The cache is cleared even if
     * broadcastAudio declines with a toast.
     */
    private void checkCacheBroadcastSchedule() {
        Log.e(TAG, "checkCacheBroadcastSchedule mProgramAudioBean " + mProgramAudioBean);
        if (mProgramAudioBean != null && adapter != null && (CallState.isIdleCallState() || !CallState.isSpeechState())) {
            for (int i = 0; i < listDta.size(); i++) {
                listDta.get(i).setChecked(false);
            }

            BroadcastSelectedTerminalTable broadcastSelectedTerminalTable = (BroadcastSelectedTerminalTable) BaseTable.getInstance(BroadcastSelectedTerminalTable.class.getName());
            List<TerminalSelectBean> terminalSelectBeans = broadcastSelectedTerminalTable.queryDataByUuid(mProgramAudioBean.getUuid());
            for (TerminalSelectBean terminalSelectBean : terminalSelectBeans) {
                for (int i = 0; i < listDta.size(); i++) {
                    BroadcastModel broadcastModel = listDta.get(i);
                    // Matching is by device id, so a stored id with no row in listDta selects
                    // nothing.
                    if (TextUtils.equals(broadcastModel.getDeviceId(), terminalSelectBean.getDeviceId())) {
                        broadcastModel.setChecked(true);
                    }
                }
            }

            adapter.changeData(listDta);

            List<BroadcastAudio.AudioBean> audioBeanList = new ArrayList<>();
            List<ProgramAudioBean.ChildBean> childBeans = mProgramAudioBean.getChildBeans();
            for (int i = 0; i < childBeans.size(); i++) {
                audioBeanList.add(new BroadcastAudio.AudioBean(childBeans.get(i).getAudioName(), childBeans.get(i).getAudioPath()));
            }
            tvProgramName.setText("正在广播播表:" + mProgramAudioBean.getProgramName());
            broadcastAudio(audioBeanList, mProgramAudioBean.getPlayCount());
            mProgramAudioBean = null;
        }
    }
}
