/*
 * Shows a settings panel with a volume tab, a synchronization tab, a proxy-hosting tab and an
 * optional other-settings tab, each backed by a ViewStub that is inflated the first time its tab
 * is shown. onCreateView inflates the volume stub and finds its seek bars, then onActivityCreated
 * reads AudioManager levels and wires listeners, so the two must run in that order. onClick is the
 * single dispatcher for the tab buttons and for controls inside inflated stubs, and it uses
 * lastTag to skip re-clicks of the current tab. Proxy and handset settings are read and saved
 * through the data provider singleton, while sync actions go through the element's data provider.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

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
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomTimePicker;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.ProxyTime;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingFragment extends Fragment implements View.OnClickListener{
    private long lastTime = 0;
    /**
     * Shared by every instance and set only when newInstance creates the singleton. It is used to
     * locate the ProgramPlayer and to send sync requests, and when it is null both are skipped.
     */
    private static Element element;
    /**
     * Process-wide single instance returned by newInstance.
     */
    private static SettingFragment settingFragment;
    private View mRootView;
    private TextView volumeSetButton,synchronizationButton,proxySettingButton,otherSettingButton;
    private ViewStub volumeLayout,synchronizationLayout,proxySettingLayout,otherSettingLayout;
    private SeekBar volumeSeekBar, volumeSeekBarCall; //声音调节条
    private Button popButton;
    private AudioManager mAudioManager;   //声音管理
    /**
     * Last levels applied to the music and call streams. The seek bar listeners compute each
     * adjustment against these, so they must track what was actually set.
     */
    private int lastVolume,lastVolumeCall;  //调节之前的声音大小
    private CustomTimePicker tpStart, tpEnd; //时间选择
    private TextView tvProxyDevice; //托管主机
    private CheckBox cbEnableProxy; //是否启用托管
    private Button btnSaveProxy; //保存托管

    /**
     * Creates the fragment only on the first call. Later calls return the same instance and ignore
     * their argument, so element stays the one passed first.
     */
    public static SettingFragment newInstance(Element element1)
    {
        if (settingFragment == null)
        {
            element = element1;
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }

    private ProgramPlayer programPlayer = null;
    //同步信息
    private Button synchronizationBt,synchronizationIpBt;
    /**
     * Order matters: index 1 is the option saved as true in the handset config, and index 0 is
     * saved as false.
     */
    private final String[] handsetOptions = {"默认","倒置"};

    private Spinner handsetSpinner;
    /**
     * Id of the tab button last selected. 0 means none, so the first click on any tab, including
     * the volume tab already shown, runs that tab's setup.
     */
    private int lastTag = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.set_up, container, false);
        // The singleton can have onCreateView called again with a new root view. Clearing these
        // markers forces each init method to look up its views in the new root instead of keeping
        // references into the old one.
        volumeSeekBar = null;
        tpStart = null;
        synchronizationBt = null;
        handsetSpinner = null;
        lastTag = 0;
        volumeSetButton = (TextView) mRootView.findViewById(R.id.id_set);
        synchronizationButton = (TextView) mRootView.findViewById(R.id.id_synchronization);
        proxySettingButton = (TextView)mRootView.findViewById(R.id.tv_proxy_setting);
        otherSettingButton = (TextView)mRootView.findViewById(R.id.tv_other_setting) ;

        volumeLayout = (ViewStub)mRootView.findViewById(R.id.id_volume);
        synchronizationLayout = (ViewStub) mRootView.findViewById(R.id.id_synchronization_info);
        proxySettingLayout = (ViewStub) mRootView.findViewById(R.id.id_proxy_setting);
        otherSettingLayout = (ViewStub) mRootView.findViewById(R.id.id_other_setting);

        // The other-settings tab is offered only when the data provider reports this condition for
        // the activity. Otherwise its button is gone and cannot be clicked.
        if(DataProviderUtil.getInstance().getDataProvider().isDiNeiKe(getActivity())){
            otherSettingButton.setVisibility(View.VISIBLE);
        }else{
            otherSettingButton.setVisibility(View.GONE);
        }

        // Making a ViewStub visible inflates its layout, so the seek bars exist only after this
        // line and initVolumeSetLayout must follow it.
        volumeLayout.setVisibility(View.VISIBLE);
        initVolumeSetLayout();
        return mRootView;
    }
    /**
     * Row chosen in the host dialog, reset to -1 each time the dialog opens.
     */
    int yourChoice;
    /**
     * Lists the hosts behind a leading none entry, so dialog row i maps to playerInfos index i -
     * 1. For example, with two hosts, picking row 2 selects playerInfos.get(1). Only the confirm
     * button applies the choice: none clears the tag, and a host stores its device id as the tag
     * that the save button later reads.
     */
    private void showSingleChoiceDialog(final List<PlayerInfo> playerInfos){
        String[] items = new String[playerInfos.size()+1];
        items[0] = "无";
        for(int i=0;i<playerInfos.size();i++){
            items[i+1] = playerInfos.get(i).getDeviceDesc2();
        }
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog =
                new CustomAlertDialog.Builder(getActivity());
        singleChoiceDialog.setTitle("选择托管主机");
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 means confirm was pressed without tapping any row.
                        if(yourChoice != -1){
                            if(yourChoice == 0){
                                tvProxyDevice.setText("点击选择...");
                                tvProxyDevice.setTextColor(Color.GRAY);
                                // A null tag is what the save handler treats as no host chosen.
                                tvProxyDevice.setTag(null);
                            }else{
                                PlayerInfo playerInfo = playerInfos.get(yourChoice - 1);
                                tvProxyDevice.setText(playerInfo.getDeviceDesc2());
                                tvProxyDevice.setTag(playerInfo.getDeviceId());
                            }
                        }else{
                            Toast.makeText(getActivity(), "没有选择任何主机", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        singleChoiceDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the maximum and current levels of the music and call streams, so each seek bar
        // starts at the device's real volume.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int maxCall = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        // These seek bars are non-null only because onCreateView already inflated the volume stub
        // and ran initVolumeSetLayout.
        volumeSeekBar.setMax(max);
        volumeSeekBar.setProgress(lastVolume);

        volumeSeekBarCall.setMax(maxCall);
        volumeSeekBarCall.setProgress(lastVolumeCall);

        // Without an element no ProgramPlayer is looked up, and programPlayer stays null.
        if(element!=null) {
            programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getView());
        }

        volumeSetButton.setOnClickListener(this);
        synchronizationButton.setOnClickListener(this);
        proxySettingButton.setOnClickListener(this);
        otherSettingButton.setOnClickListener(this);

        // Volume is applied only when the user releases the thumb, not on every progress change.
        // lastVolume is updated afterwards so the next drag is measured from the new level.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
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
                // The call stream goes through the shared Utils helper with the same
                // previous/current pair, then records the new level.
                Utils.setVolumeCall(mAudioManager, lastVolumeCall, seekBar.getProgress());
                lastVolumeCall = seekBar.getProgress();
            }
        });

    }

    /**
     * Moves the music stream from lastVolume to currentVolume by one AudioManager step per unit of
     * difference, playing the feedback sound on each step. From 3 to 7 the difference is 4, so
     * ADJUST_RAISE is sent four times. From 7 to 3, ADJUST_LOWER is sent four times. Equal values
     * leave keyCode at 0 and send nothing.
     */
    public void setVolume(int lastVolume, int currentVolume) {
        int keyCode = 0;
        int dif = Math.abs(currentVolume - lastVolume);
        if (currentVolume - lastVolume < 0)
            keyCode = AudioManager.ADJUST_LOWER; // 降低音量
        else if (currentVolume - lastVolume > 0)
            keyCode = AudioManager.ADJUST_RAISE; // 增加音量
        if (keyCode != 0) {
            for (int i = 0; i < dif; i++)
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode, AudioManager.FLAG_PLAY_SOUND);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only the call stream is re-read on resume, so its seek bar reflects changes made while
        // the fragment was in the background. The music seek bar keeps lastVolume.
        lastVolumeCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        volumeSeekBarCall.setProgress(lastVolumeCall);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons are matched by reference. The later branches match by id because those views
        // live inside stubs and are registered by the init methods.
        if(v==volumeSetButton) {
            if(lastTag != v.getId()) {
                // After inflation, setVisibility on a ViewStub is forwarded to its inflated view,
                // so these calls show one panel and hide the rest. A stub not yet inflated simply
                // stays absent.
                volumeLayout.setVisibility(View.VISIBLE);
                synchronizationLayout.setVisibility(View.GONE);
                proxySettingLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);

                volumeSetButton.setBackgroundColor(Color.parseColor("#4876FF"));
                synchronizationButton.setBackgroundColor(0);
                proxySettingButton.setBackgroundColor(0);
                otherSettingButton.setBackgroundColor(0);

                volumeSetButton.setTextColor(Color.WHITE);
                synchronizationButton.setTextColor(Color.WHITE);

                lastTag = v.getId();
            }
        }else if(v== synchronizationButton){
            if(lastTag != v.getId()) {
                // The stub is made visible before initSynchronizationInfo so its buttons exist
                // when they are looked up.
                synchronizationLayout.setVisibility(View.VISIBLE);
                initSynchronizationInfo();
                volumeLayout.setVisibility(View.GONE);
                proxySettingLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);

                volumeSetButton.setBackgroundColor(0);
                proxySettingButton.setBackgroundColor(0);
                otherSettingButton.setBackgroundColor(0);
                synchronizationButton.setBackgroundColor(Color.parseColor("#4876FF"));

                volumeSetButton.setTextColor(Color.WHITE);
                synchronizationButton.setTextColor(Color.WHITE);

                lastTag = v.getId();
            }
        }else if(v== proxySettingButton){
            if(lastTag != v.getId()) {
                // Inflating first lets initProxySettingLayout find the pickers. Then the stored
                // ProxyTime, if there is one, fills the pickers, the checkbox and the host label.
                proxySettingLayout.setVisibility(View.VISIBLE);
                initProxySettingLayout();

                ProxyTime proxyTime = DataProviderUtil.getInstance().getDataProvider().getProxyTime();
                if(proxyTime != null){
                    tpStart.setCurrentHour(proxyTime.timeOnHour);
                    tpStart.setCurrentMinute(proxyTime.timeOnMin);

                    tpEnd.setCurrentHour(proxyTime.timeOffHour);
                    tpEnd.setCurrentMinute(proxyTime.timeOffMin);

                    cbEnableProxy.setChecked(proxyTime.isEnable);
                    // Only the first proxy device is shown. A null list, an empty list, a blank id
                    // or an id not found in the database each leave the label as it was.
                    if(proxyTime.getProxyDevices()!=null && proxyTime.getProxyDevices().size() >0 && !TextUtils.isEmpty(proxyTime.getProxyDevices().get(0)) ) {
                        PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(proxyTime.getProxyDevices().get(0));
                        if (playerInfo != null) {
                            tvProxyDevice.setTextColor(Color.BLACK);
                            tvProxyDevice.setText(playerInfo.getDeviceDesc2());
                            tvProxyDevice.setTag(playerInfo.getDeviceId());
                        }
                    }
                }

                proxySettingLayout.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.GONE);
                otherSettingLayout.setVisibility(View.GONE);
                synchronizationLayout.setVisibility(View.GONE);

                volumeSetButton.setBackgroundColor(0);
                synchronizationButton.setBackgroundColor(0);
                otherSettingButton.setBackgroundColor(0);
                proxySettingButton.setBackgroundColor(Color.parseColor("#4876FF"));
                lastTag = v.getId();
            }
        }else if(v== otherSettingButton){
            if(lastTag != v.getId()) {
                otherSettingLayout.setVisibility(View.VISIBLE);
                initOtherSettingsLayout();
                proxySettingLayout.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                synchronizationLayout.setVisibility(View.GONE);

                volumeSetButton.setBackgroundColor(0);
                synchronizationButton.setBackgroundColor(0);
                proxySettingButton.setBackgroundColor(0);
                otherSettingButton.setBackgroundColor(Color.parseColor("#4876FF"));

                lastTag = v.getId();
            }
        }else if(v.getId() == R.id.id_synchronization_info_bt){
            // Sync actions do nothing when no element was given to newInstance.
            if(element!=null) {
                element.getDataProvider().synchronizationInfo();
            }
        }else if(v.getId() == R.id.id_synchronization_ip){
            if(element!=null) {
                element.getDataProvider().synchronizationIp();
            }
        }else if(v.getId() == R.id.tv_proxy_device){
            // A null query result becomes an empty list, so the dialog still opens with just the
            // none entry.
            List<PlayerInfo> playerInfos = PlayerInfoDbUtil.getInstance().selectAllHostDevices();
            if(playerInfos == null){
                playerInfos = new ArrayList<>();
            }
            showSingleChoiceDialog(playerInfos);
        }else if(v.getId() == R.id.btn_save_proxy){
            // Enabling requires a host. Enabled with no tag is rejected with a toast, while
            // disabled with no tag saves a ProxyTime whose device is null.
            boolean enable = cbEnableProxy.isChecked();
            String proxyDevice = null;
            if(tvProxyDevice.getTag() != null){
                proxyDevice = tvProxyDevice.getTag().toString();
            }
            if(TextUtils.isEmpty(proxyDevice) && enable){
                Toast.makeText(getActivity(), "设置失败,请选择托管主机!", Toast.LENGTH_SHORT).show();
            }else{
                // Start and end are taken as hour and minute straight from the pickers and passed
                // unchanged into the saved ProxyTime.
                int mStartHour = tpStart.getCurrentHour();
                int mStartMin = tpStart.getCurrentMinute();
                int mEndHour = tpEnd.getCurrentHour();
                int mEndMin = tpEnd.getCurrentMinute();
                ProxyTime proxyTime = new ProxyTime(proxyDevice,enable,mStartHour,mStartMin,mEndHour,mEndMin);
                DataProviderUtil.getInstance().getDataProvider().saveProxyTime(proxyTime);
                Toast.makeText(getActivity(), "设置成功!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the volume views once per root view, with the null check on volumeSeekBar keeping
     * it from repeating.
     */
    private void initVolumeSetLayout(){
        if(volumeSeekBar ==null){
            volumeSeekBar = (SeekBar) mRootView.findViewById(R.id.id_seekbar);
            popButton = (Button) mRootView.findViewById(R.id.id_pop);
            volumeSeekBarCall = (SeekBar) mRootView.findViewById(R.id.id_seekbar_call);
        }
    }

    /**
     * Each picker's time-changed listener calls setSpinnerInputView on that same picker. The host
     * label and the save button route their clicks back to onClick, which dispatches them by id.
     */
    private void initProxySettingLayout(){
        if(tpStart ==null){
            tpStart = (CustomTimePicker)mRootView.findViewById(R.id.tp_start);
            tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    tpStart.setSpinnerInputView();
                }
            });
            tpEnd = (CustomTimePicker)mRootView.findViewById(R.id.tp_end);
            tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    tpEnd.setSpinnerInputView();
                }
            });
            tvProxyDevice = (TextView) mRootView.findViewById(R.id.tv_proxy_device);
            tvProxyDevice.setOnClickListener(this);
            cbEnableProxy = (CheckBox) mRootView.findViewById(R.id.cb_enable_proxy);
            btnSaveProxy = (Button) mRootView.findViewById(R.id.btn_save_proxy);
            btnSaveProxy.setOnClickListener(this);
        }
    }

    /**
     * Registers this fragment as the click listener for both sync buttons, which onClick
     * dispatches by id to the element's data provider.
     */
    private void initSynchronizationInfo(){
        if(synchronizationBt==null){
            synchronizationBt = (Button) mRootView.findViewById(R.id.id_synchronization_info_bt);
            synchronizationIpBt = (Button) mRootView.findViewById(R.id.id_synchronization_ip);
            synchronizationBt.setOnClickListener(this);
            synchronizationIpBt.setOnClickListener(this);
        }
    }

    /**
     * Builds the two-option handset spinner once per root view. The stored flag picks the starting
     * row: true selects index 1 and false selects index 0.
     */
    private void initOtherSettingsLayout(){
        if(handsetSpinner == null){
            handsetSpinner = (Spinner) mRootView.findViewById(R.id.handset_spinner);
            final List<String> handsetOptionList = Arrays.asList(handsetOptions);
            final ArrayAdapter<String> patternAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_simple_text, handsetOptionList);
            patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            boolean reverse = DataProviderUtil.getInstance().getDataProvider().getHandsetSignalConfig();
            handsetSpinner.setAdapter(patternAdapter);
            handsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item = patternAdapter.getItem(position);
                    // Position 1 is the only row whose text equals the second option, so it saves
                    // true and any other position saves false.
                    if(handsetOptions[1].equals(handsetOptions[position])){
                        DataProviderUtil.getInstance().getDataProvider().saveHandsetSignalConfig(true);
                    }else {
                        DataProviderUtil.getInstance().getDataProvider().saveHandsetSignalConfig(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if(reverse){
                handsetSpinner.setSelection(1);
            }else {
                handsetSpinner.setSelection(0);
            }
        }
    }
}
