/*
 * Shows a settings panel with four tabs: media and call volume, data synchronization, proxy host
 * scheduling, and a handset signal option. Each tab is backed by a ViewStub that is inflated the
 * first time the tab is opened. onCreateView inflates the root and prepares the volume tab.
 * onActivityCreated must run after it, because it loads AudioManager stream volumes into the seek
 * bars found there and wires the tab clicks. onClick switches tabs, guarded by lastTag, and also
 * handles the inner buttons that the lazy init methods register; proxy settings are read from and
 * saved through DataProvider, with candidate hosts loaded from PlayerInfoDbHelper.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.widget.view.CustomTimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置项
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and shared by every caller of newInstance; only the value passed on the first call is
     * kept, because later calls return the existing instance without storing their argument.
     */
    private static Element element = null;
    private View mRootView;
    private SeekBar volumeSeekBar;//音量设置
    private SeekBar volumeSeekBarCall;//呼叫音量设置
    private TextView volumeSetButton;
    private long lastTime = 0;
    private Button popButton;
    private TextView synchronizationButton;
    private TextView proxySettingButton;
    private TextView otherSettingButton;
    private CustomTimePicker tpStart;
    private CustomTimePicker tpEnd;
    private ProgramPlayer programPlayer;
    /**
     * Last music-stream volume applied; setVolume steps from this value to the new seek position,
     * so it must match the stream's real level for the step count to be right.
     */
    private int lastVolume;
    /**
     * Last voice-call volume handed on; onResume overwrites it with the value read from
     * AudioManager.
     */
    private int lastVolumeCall;
    private TextView tvProxyDevice;
    private CheckBox cbEnableProxy;
    private Button btnSaveProxy;
    /**
     * Index picked in the host dialog: -1 means nothing picked, 0 is the "无" entry, and n is host
     * n-1 of the list shown.
     */
    int yourChoice;
    private static SettingFragment settingFragment = null;
    private AudioManager mAudioManager;
    private Button synchronizationBt;
    private Button synchronizationIpBt;
    private Spinner handsetSpinner;
    /**
     * Position 0 leaves the handset signal as is and position 1 marks it reversed;
     * initOtherSettingsLayout decides by comparing against index 1.
     */
    private final String[] handsetOptions = {"默认", "倒置"};
    /**
     * View id of the tab currently shown; 0 matches no tab, so the first click on any tab always
     * switches.
     */
    private int lastTag = 0;

    /**
     * The first call stores e and creates the fragment; every later call returns that same object
     * and ignores its argument.
     */
    public static SettingFragment newInstance(Element e) {
        if (settingFragment == null) {
            element = e;
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.set_up, container, false);
        // The lazily found views are cleared so each init method searches this new root again
        // instead of keeping views from an earlier inflation; lastTag is reset for the same
        // reason.
        volumeSeekBar = null;
        tpStart = null;
        synchronizationBt = null;
        handsetSpinner = null;
        lastTag = 0;
        volumeSetButton = (TextView) mRootView.findViewById(R.id.id_set);
        synchronizationButton = (TextView) mRootView.findViewById(R.id.id_synchronization);
        proxySettingButton = (TextView) mRootView.findViewById(R.id.tv_proxy_setting);
        otherSettingButton = (TextView) mRootView.findViewById(R.id.tv_other_setting);
        volumeLayout = (ViewStub) mRootView.findViewById(R.id.id_volume);
        synchronizationLayout = (ViewStub) mRootView.findViewById(R.id.id_synchronization_info);
        proxySettingLayout = (ViewStub) mRootView.findViewById(R.id.id_proxy_setting);
        otherSettingLayout = (ViewStub) mRootView.findViewById(R.id.id_other_setting);

        // The other-settings tab is offered only when BaseBoard.isDiNeiKe() returns true;
        // otherwise its button is gone and initOtherSettingsLayout is never reached.
        if (BaseBoard.isDiNeiKe()) {
            otherSettingButton.setVisibility(View.VISIBLE);
        } else {
            otherSettingButton.setVisibility(View.GONE);
        }

        // Making a ViewStub visible inflates its layout, so the seek bars exist only after this
        // line; initVolumeSetLayout must come after it.
        volumeLayout.setVisibility(View.VISIBLE);
        initVolumeSetLayout();

        return mRootView;
    }

    // 选择托管主机对话框
    private void showSingleChoiceDialog(List<PlayerInfo> playerInfos) {
        // One slot more than the host list: slot 0 is "无" and host i sits at slot i+1, e.g. three
        // hosts give four items.
        String[] items = new String[playerInfos.size() + 1];
        items[0] = "无";
        for (int i = 0; i < playerInfos.size(); i++) {
            items[i + 1] = playerInfos.get(i).getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfos.get(i).getCode()));
        }
        // Reset before each showing so a pick from an earlier dialog is not applied when the user
        // confirms without choosing.
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog = new CustomAlertDialog.Builder(getActivity());
        singleChoiceDialog.setTitle("选择托管主机");
        // 第二个参数是默认选项，-1 表示不选中任何项
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (yourChoice != -1) {
                            // Choosing "无" clears the tag, so a later save with the proxy enabled
                            // is refused for lack of a host.
                            if (yourChoice == 0) {
                                tvProxyDevice.setText("点击选择...");
                                tvProxyDevice.setTextColor(Color.GRAY);
                                tvProxyDevice.setTag(null);
                            } else {
                                // Dialog slot yourChoice maps back to list index yourChoice - 1;
                                // the device id stored as the tag is what the save button reads.
                                PlayerInfo playerInfo = playerInfos.get(yourChoice - 1);
                                tvProxyDevice.setText(playerInfo.getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfo.getCode())));
                                tvProxyDevice.setTag(playerInfo.getDeviceId());
                            }
                        } else {
                            // Confirming with no row picked keeps the earlier label and tag and
                            // only shows a toast.
                            Toast.makeText(getActivity(), "没有选择任何主机", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        singleChoiceDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having found both seek bars; each bar's max is the stream's max,
        // so progress is the stream's volume index.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int mediacurrnMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int mediacurrnCallMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        volumeSeekBar.setMax(mediacurrnMax);
        volumeSeekBar.setProgress(lastVolume);
        volumeSeekBarCall.setMax(mediacurrnCallMax);
        volumeSeekBarCall.setProgress(lastVolumeCall);

        // The ProgramPlayer is looked up from the element's view only when an element was passed
        // to newInstance; otherwise programPlayer stays null.
        if (element != null) {
            programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getView());
        }
        volumeSetButton.setOnClickListener(this);
        synchronizationButton.setOnClickListener(this);
        proxySettingButton.setOnClickListener(this);
        otherSettingButton.setOnClickListener(this);
        //设置音量设置值的监听
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume is applied only when the drag ends, from the last applied value to the bar's
            // position, and that position then becomes the new baseline.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolume(lastVolume, seekBar.getProgress());
                lastVolume = seekBar.getProgress();
            }
        });

        volumeSeekBarCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Call volume is handed to TerminalInfoUtil with the old and new values, and the
                // baseline is updated the same way as for music.
                TerminalInfoUtil.setVolumeCall(mAudioManager, lastVolumeCall, seekBar.getProgress());
                lastVolumeCall = seekBar.getProgress();
            }
        });
    }

    /**
     * 设置音量
     *
     * @param oldVolume 未调节前音量
     * @param newVolume 调节后音量
     */
    public void setVolume(int oldVolume, int newVolume) {

        // Moves the music stream one step per unit of difference, each step with FLAG_PLAY_SOUND:
        // from 3 to 7 gives four ADJUST_RAISE calls, from 7 to 3 four ADJUST_LOWER calls, and
        // equal values make no call.
        int distVolume = newVolume - oldVolume;

        distVolume = Math.abs(distVolume);
        if ((newVolume - oldVolume) < 0) {
            for (int i = 0; i < distVolume; i++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
            }
        } else {
            if ((newVolume - oldVolume) > 0) {
                for (int i = 0; i < distVolume; i++) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        }
    }

    //重新读取通话音量并同步到seekbar
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so mAudioManager is already set; the call volume is
        // re-read here so the baseline and seek bar follow changes made while the fragment was
        // paused.
        int ringCallCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        lastVolumeCall = ringCallCurrent;
        volumeSeekBarCall.setProgress(ringCallCurrent);
    }


    @Override
    public void onClick(View v) {
        // Tab branches run only when the clicked tab differs from lastTag, so clicking the shown
        // tab again does nothing. Each branch shows its own stub, hides the other three and
        // highlights its button in #4876FF.
        if (v == volumeSetButton) {
            if (lastTag != v.getId()) {
                volumeLayout.setVisibility(View.VISIBLE);
                synchronizationLayout.setVisibility(View.GONE);
                proxySettingLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);
                volumeSetButton.setBackgroundColor(Color.parseColor("#4876FF"));
                synchronizationButton.setBackgroundColor(Color.TRANSPARENT);
                proxySettingButton.setBackgroundColor(Color.TRANSPARENT);
                otherSettingButton.setBackgroundColor(Color.TRANSPARENT);
                volumeSetButton.setTextColor(Color.WHITE);
                synchronizationButton.setTextColor(Color.WHITE);
                lastTag = v.getId();
            }
        } else if (v == synchronizationButton) {
            if (lastTag != v.getId()) {
                synchronizationLayout.setVisibility(View.VISIBLE);
                // The stub has just been made visible, so the two sync buttons can now be found
                // and registered.
                initSynchronizationInfo();
                volumeLayout.setVisibility(View.GONE);
                proxySettingLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);
                volumeSetButton.setBackgroundColor(Color.TRANSPARENT);
                proxySettingButton.setBackgroundColor(Color.TRANSPARENT);
                otherSettingButton.setBackgroundColor(Color.TRANSPARENT);
                synchronizationButton.setBackgroundColor(Color.parseColor("#4876FF"));
                volumeSetButton.setTextColor(Color.WHITE);
                synchronizationButton.setTextColor(Color.WHITE);
                lastTag = v.getId();
            }
        } else if (v == proxySettingButton) {//托管控制
            if (lastTag != v.getId()) {

                proxySettingLayout.setVisibility(View.VISIBLE);
                // The proxy views exist only after the stub above is inflated, and tpStart, tpEnd,
                // cbEnableProxy and tvProxyDevice are used right after this call.
                initProxySettingLayout();

                // Saved proxy settings, when present, fill both time pickers and the enable box;
                // when absent, the widgets keep their current values.
                ProxyTime proxyTime = DataProvider.getInstance().getProxyTime();
                if (proxyTime != null) {
                    tpStart.setCurrentHour(proxyTime.timeOnHour);
                    tpStart.setCurrentMinute(proxyTime.timeOnMin);
                    tpEnd.setCurrentHour(proxyTime.timeOffHour);
                    tpEnd.setCurrentMinute(proxyTime.timeOffMin);
                    cbEnableProxy.setChecked(proxyTime.isEnable);
                    if (proxyTime.getProxyDevices() != null && proxyTime.getProxyDevices().size() > 0) {

                        // Only the first stored proxy device is shown; its id is looked up in the
                        // local database, and when no row matches, the label and tag stay
                        // unchanged.
                        if (!TextUtils.isEmpty(proxyTime.getProxyDevices().get(0))) {
                            PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(proxyTime.getProxyDevices().get(0));
                            if (playerInfo != null) {
                                tvProxyDevice.setTextColor(Color.BLACK);
                                tvProxyDevice.setText(playerInfo.getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfo.getCode())));
                                tvProxyDevice.setTag(playerInfo.getDeviceId());
                            }
                        }
                    }
                }
                // Shown again here although the line after the null check already did so; the
                // other three stubs are then hidden.
                proxySettingLayout.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);
                synchronizationLayout.setVisibility(View.GONE);
                volumeSetButton.setBackgroundColor(Color.TRANSPARENT);
                synchronizationButton.setBackgroundColor(Color.TRANSPARENT);
                otherSettingButton.setBackgroundColor(Color.TRANSPARENT);
                proxySettingButton.setBackgroundColor(Color.parseColor("#4876FF"));

                lastTag = v.getId();
            }
        } else if (v == otherSettingButton) {
            if (lastTag != v.getId()) {
                otherSettingLayout.setVisibility(View.VISIBLE);
                initOtherSettingsLayout();
                proxySettingLayout.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                synchronizationLayout.setVisibility(View.GONE);
                volumeSetButton.setBackgroundColor(Color.TRANSPARENT);
                synchronizationButton.setBackgroundColor(Color.TRANSPARENT);
                proxySettingButton.setBackgroundColor(Color.TRANSPARENT);
                otherSettingButton.setBackgroundColor(Color.parseColor("#4876FF"));
                lastTag = v.getId();
            }
        } else if (v.getId() == R.id.id_synchronization_info_bt) {
            if (element != null) {
                element.getDataProvider().synchronizationInfo();
            }
        } else if (v.getId() == R.id.id_synchronization_ip) {
            if (element != null) {
                element.getDataProvider().synchronizationIp();
            }
        } else if (v.getId() == R.id.tv_proxy_device) {
            // 从本地库查找所有主机
            List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
            // A null result from the database becomes an empty list, so the dialog still opens,
            // offering only "无".
            if (playerInfos == null) {
                playerInfos = new ArrayList<>();
            }
            showSingleChoiceDialog(playerInfos);
        } else if (v.getId() == R.id.btn_save_proxy) {//保存托管

            // The device id comes from tvProxyDevice's tag, set by the dialog or by the proxy tab
            // restore; enabling needs a host, but with the box unchecked a missing host is saved
            // as null.
            boolean enable = cbEnableProxy.isChecked();
            String proxyDevice = tvProxyDevice.getTag() != null ? tvProxyDevice.getTag().toString() : null;
            if (TextUtils.isEmpty(proxyDevice) && enable) {
                Toast.makeText(getActivity(), "设置失败,请选择托管主机!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Hours and minutes are read from the pickers as they stand and saved in one ProxyTime
            // with the device and enable flag.
            int mStartHour = tpStart.getCurrentHour();
            int mStartMin = tpStart.getCurrentMinute();
            int mEndHour = tpEnd.getCurrentHour();
            int mEndMin = tpEnd.getCurrentMinute();
            ProxyTime proxyTime = new ProxyTime(proxyDevice, enable, mStartHour, mStartMin, mEndHour, mEndMin);
            DataProvider.getInstance().saveProxyTime(proxyTime);
            Toast.makeText(getActivity(), "设置成功!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each stub inflates on its first setVisibility(VISIBLE); later visibility calls on the same
     * reference are passed to the inflated layout.
     */
    private ViewStub volumeLayout;//音量设置的布局
    private ViewStub synchronizationLayout;//同步信息的布局
    private ViewStub proxySettingLayout;//托管设置的布局
    private ViewStub otherSettingLayout;//其他设置的布局

    //设置音量设置布局
    private void initVolumeSetLayout() {
        // volumeSeekBar marks that the volume views were already found in the current root;
        // onCreateView nulls it so a new root is searched.
        if (volumeSeekBar == null) {
            volumeSeekBar = (SeekBar) mRootView.findViewById(R.id.id_seekbar);
            popButton = (Button) mRootView.findViewById(R.id.id_pop);
            volumeSeekBarCall = (SeekBar) mRootView.findViewById(R.id.id_seekbar_call);
        }
    }

    /**
     * 初始化托管控制页面
     */
    private void initProxySettingLayout() {
        // tpStart marks that the proxy views were already found; the listeners and click handlers
        // below are therefore attached once per root.
        if (tpStart == null) {
            tpStart = (CustomTimePicker) mRootView.findViewById(R.id.tp_start);
            tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Each time change calls setSpinnerInputView on the picker that fired.
                    tpStart.setSpinnerInputView();
                }
            });

            tpEnd = (CustomTimePicker) mRootView.findViewById(R.id.tp_end);
            tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    tpEnd.setSpinnerInputView();
                }
            });
            // tvProxyDevice and btnSaveProxy route to onClick through their ids, tv_proxy_device
            // and btn_save_proxy.
            tvProxyDevice = mRootView.findViewById(R.id.tv_proxy_device);
            tvProxyDevice.setOnClickListener(this);

            cbEnableProxy = mRootView.findViewById(R.id.cb_enable_proxy);

            btnSaveProxy = mRootView.findViewById(R.id.btn_save_proxy);
            btnSaveProxy.setOnClickListener(this);
        }
    }

    private void initSynchronizationInfo() {
        // synchronizationBt marks that the sync buttons were already found and registered in the
        // current root.
        if (synchronizationBt == null) {
            synchronizationBt = (Button) mRootView.findViewById(R.id.id_synchronization_info_bt);
            synchronizationIpBt = (Button) mRootView.findViewById(R.id.id_synchronization_ip);
            synchronizationBt.setOnClickListener(this);
            synchronizationIpBt.setOnClickListener(this);
        }
    }

    private void initOtherSettingsLayout() {
        // handsetSpinner marks that the spinner was already set up in the current root.
        if (handsetSpinner == null) {
            handsetSpinner = (Spinner) mRootView.findViewById(R.id.handset_spinner);
            final List<String> handsetOptionList = Arrays.asList(handsetOptions);

            final ArrayAdapter<String> patternAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_simple_text, handsetOptionList);
            // The closed spinner uses spinner_simple_text and the open list the platform's
            // dropdown item layout.
            patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // 上次是否进行了按键信号倒置
            boolean reverse = DataProvider.getInstance().getHandsetSignalConfig();
            // The saved reversal flag is read before the listener is attached; the selection below
            // restores it, and any callback that selection causes saves the same value back.
            handsetSpinner.setAdapter(patternAdapter);
            handsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is decided by position and written at once on every selection:
                    // entry 1 saves true and entry 0 saves false.
                    String item = patternAdapter.getItem(position);
                    // 选中“倒置”时保存信号倒置配置，否则保存默认
                    if (handsetOptions[1].equals(handsetOptions[position])) {
                        DataProvider.getInstance().saveHandsetSignalConfig(true);
                    } else {
                        DataProvider.getInstance().saveHandsetSignalConfig(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A saved true selects "倒置" and a saved false selects "默认".
            if (reverse) {
                handsetSpinner.setSelection(1);
            } else {
                handsetSpinner.setSelection(0);
            }
        }
    }
}
