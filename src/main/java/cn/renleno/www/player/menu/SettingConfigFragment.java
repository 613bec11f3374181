/*
 * Shows the player's configuration page and saves each change as soon as it is made. onCreate
 * reads the music-stream volume range and gets the shared ConfigurationManager. onCreateView binds
 * the widgets, and onActivityCreated loads the stored values into them before registering this
 * fragment as their listener. Seek-bar releases, check-box toggles, radio-group choices and the
 * save button then arrive through the four listener interfaces. These handlers update
 * ConfigurationManager, step the audio volume, or send an android.intent.action.MENU_SETTING
 * broadcast for brightness and rotation.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.util.Utils;

public class SettingConfigFragment extends Fragment implements
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
        android.widget.RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private Context context;
    private SeekBar volume;
    /**
     * Volume index last applied to STREAM_MUSIC. setVolume measures each drag against it, so it
     * has to be updated after every adjustment.
     */
    private int lastVolume;
    /**
     * Largest music-stream volume index. It becomes the seek bar's max, so one bar unit equals one
     * volume step.
     */
    private int max;
    private AudioManager mAudioManager;
    private ConfigurationManager config;
    private SeekBar brightness;
    private RadioGroup rotation;
    private CheckBox wifi;
    private CheckBox videoResume;
    private CheckBox playerPassword;
    private CheckBox progress;
    private CheckBox faceEnable;
    private CheckBox facePreview;
    private RadioGroup resolution;
    private EditText resetTime;
    private EditText rate;
    private Button saveRate;
    private RadioGroup evaluate;
    private RadioGroup progressDismiss;
    private RadioGroup menuDismiss;

    /**
     * The context is stored on the instance and used by later lifecycle callbacks. When the system
     * recreates the fragment without it, the activity is used instead.
     */
    public static SettingConfigFragment newInstance(Context context) {
        SettingConfigFragment newFragment = new SettingConfigFragment();
        newFragment.context = context;
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }

        // The volume range and the current volume are read only once, here. The seek bar therefore
        // starts from the volume at creation time.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_config, container, false);
        volume = (SeekBar) view.findViewById(R.id.setting_config_volume);
        evaluate = (RadioGroup) view.findViewById(R.id.setting_config_evaluate);
        brightness = (SeekBar) view.findViewById(R.id.setting_config_brightness);
        rotation = (RadioGroup) view.findViewById(R.id.setting_config_rotate);
        wifi = (CheckBox) view.findViewById(R.id.setting_config_wifi);
        videoResume = (CheckBox) view.findViewById(R.id.setting_config_videoresume);
        playerPassword = (CheckBox) view.findViewById(R.id.setting_config_playerpassword);
        progress = (CheckBox) view.findViewById(R.id.setting_config_videoprogress);
        progressDismiss = (RadioGroup) view.findViewById(R.id.setting_config_progressdismiss);
        menuDismiss = (RadioGroup) view.findViewById(R.id.setting_config_menudismiss);
        faceEnable = (CheckBox) view.findViewById(R.id.setting_config_face_enable);
        facePreview = (CheckBox) view.findViewById(R.id.setting_config_facepreview);
        resolution = (RadioGroup) view.findViewById(R.id.setting_config_resolution);
        rate = (EditText) view.findViewById(R.id.setting_config_facerate);
        resetTime= (EditText) view.findViewById(R.id.setting_config_faceresettime);
        saveRate = (Button) view.findViewById(R.id.setting_config_facerate_save);

        // The face settings, the video-progress box and the progress-dismiss group are GONE unless
        // Utils.isA83TVersion is true. They are still bound and still loaded in onActivityCreated.
        int visible = Utils.isA83TVersion(context) ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.fragment_setting_config_facecfg_tv).setVisibility(visible);
        view.findViewById(R.id.fragment_setting_config_facecfg).setVisibility(visible);
        view.findViewById(R.id.setting_config_videoprogress).setVisibility(visible);
        view.findViewById(R.id.setting_config_progressdismiss_tv).setVisibility(visible);
        view.findViewById(R.id.setting_config_progressdismiss).setVisibility(visible);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each widget gets its stored value before its listener is set, so the programmatic check
        // and setChecked calls don't run the handlers and write the same values back.
        volume.setMax(max);
        volume.setProgress(lastVolume);
        volume.setOnSeekBarChangeListener(this);
        // The net button stands for a TV-module flag of true and the serial button for false, the
        // same mapping onCheckedChanged(RadioGroup, int) uses when saving.
        if(config.isTvModule()) {
            evaluate.check(R.id.setting_config_evaluate_net);
        } else {
            evaluate.check(R.id.setting_config_evaluate_serial);
        }
        evaluate.setOnCheckedChangeListener(this);

        // Brightness comes from calling the brightness method on the content provider at that
        // authority. The integer under result in the returned Bundle goes straight into the seek
        // bar.
        brightness.setProgress(context.getContentResolver().call(
                Uri.parse("content://cn.renleno.provider.SWProvider"), "brightness",
                null, null).getInt("result"));
        brightness.setOnSeekBarChangeListener(this);
        // The stored rotation is a radio-button view id, because onCheckedChanged saves checkedId.
        // It is passed to check() as is, and the value 5 leaves no button selected.
        int rRotate = config.getRotation();
        if (rRotate == 5) {
            rotation.clearCheck();
        } else {
            rotation.check(rRotate);
        }
        rotation.setOnCheckedChangeListener(this);
        wifi.setChecked(config.isFouceWiFi());
        wifi.setOnCheckedChangeListener(this);
        videoResume.setChecked(config.isVideoResume());
        videoResume.setOnCheckedChangeListener(this);
        playerPassword.setChecked(config.getIsSetPassword());
        playerPassword.setOnCheckedChangeListener(this);
        progress.setChecked(config.getIsShowVideoProgress());
        progress.setOnCheckedChangeListener(this);
        progressDismiss.check(config.getProgressDismissSelected());
        progressDismiss.setOnCheckedChangeListener(this);
        menuDismiss.check(config.getMenuDismissSelected());
        menuDismiss.setOnCheckedChangeListener(this);

        faceEnable.setChecked(config.isEnableFace());
        faceEnable.setOnCheckedChangeListener(this);
        facePreview.setChecked(config.isFacePreview());
        facePreview.setOnCheckedChangeListener(this);
        // The resolution group gets no selection from the configuration here. Only a later user
        // choice reaches setFaceResolution.
        resolution.setOnCheckedChangeListener(this);
        int faceRate = config.getFaceRate();
        // The numbers become text by concatenation, and onClick parses them back when the save
        // button is pressed.
        rate.setText(faceRate + "");
        int faceResetTime = config.getFaceResetTime();
        resetTime.setText(faceResetTime + "");
        saveRate.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Changes apply only when the finger leaves a seek bar, not while dragging. A drag from 3 to 9
     * therefore makes one setVolume call covering six steps.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = null;
        switch (seekBar.getId()) {
            case R.id.setting_config_volume:
                setVolume(lastVolume, seekBar.getProgress());
                // Recording the new position keeps the next difference relative to what was
                // applied; after a move from 3 to 9, lastVolume becomes 9.
                lastVolume = seekBar.getProgress();
                break;
            case R.id.setting_config_brightness:
                // Brightness is not written here. The MENU_SETTING broadcast carries the bar value
                // under the brightness extra for a receiver to apply.
                intent = new Intent("android.intent.action.MENU_SETTING");
                intent.putExtra("brightness", seekBar.getProgress());
                context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Moves STREAM_MUSIC by the difference between two bar positions, one adjustStreamVolume step
     * at a time. A negative difference lowers the volume, a positive one raises it, and equal
     * values do nothing. For example, lastVolume 8 and currentVolume 5 give compare -3, which
     * makes three ADJUST_LOWER calls. Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume
     * panel appears with each step.
     */
    public void setVolume(int lastVolume, int currentVolume) {
        int compare = currentVolume - lastVolume;
        int dif = Math.abs(compare);
        if (compare < 0) {
            for (int i = 0; i < dif; ++i) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 1);
            }
        } else if (compare > 0) {
            for (int i = 0; i < dif; ++i) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 1);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_config_playerpassword:
                // Turning the password option on stores a fixed default password, and turning it
                // off clears it. Either way, player info is reported at once through the
                // REPORT_PLAYER_INFO handler.
                config.setIsSetPassword(isChecked);
                if(!isChecked){
                    config.setPassword("");
                }else{
                    config.setPassword("sw8888");
                }
                ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
                break;
            case R.id.setting_config_wifi:
                config.setFouceWiFi(isChecked);
                if (isChecked) {//如果强制使用WiFi，则在设置后立即进行WiFi操作
                    SystemService.refreshNetStatus(context, 1);
                }
                break;
            case R.id.setting_config_videoresume:
                config.setVideoResume(isChecked);
                break;
            case R.id.setting_config_videoprogress:
                config.setIsShowVideoProgress(isChecked);//用于控制是否显示屏蔽视频进度条
                break;
            case R.id.setting_config_face_enable:
                config.setEnableFace(isChecked);
                // Disabling face recognition also disables and unchecks the preview box. That
                // setChecked(false) runs this method again for facepreview, which saves the
                // preview setting as false.
                facePreview.setEnabled(isChecked);
                if (!isChecked) {
                    facePreview.setChecked(false);
                }
                break;
            case R.id.setting_config_facepreview:
                config.setFacePreview(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.setting_config_evaluate:
                switch(checkedId) {
                    case R.id.setting_config_evaluate_net:
                        config.setTvModule(true);
                        break;
                    case R.id.setting_config_evaluate_serial:
                        config.setTvModule(false);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.setting_config_rotate:
                // The intent is broadcast even when checkedId matches none of the four buttons; it
                // then carries no screenrotate extra. The checked id itself is what gets saved for
                // onActivityCreated to check again.
                Intent intent = new Intent("android.intent.action.MENU_SETTING");
                switch (checkedId) {
                    case R.id.setting_config_rotate_0:
                        intent.putExtra("screenrotate", 0);
                        break;
                    case R.id.setting_config_rotate_90:
                        intent.putExtra("screenrotate", 90);
                        break;
                    case R.id.setting_config_rotate_180:
                        intent.putExtra("screenrotate", 180);
                        break;
                    case R.id.setting_config_rotate_270:
                        intent.putExtra("screenrotate", 270);
                        break;
                    default:
                        break;
                }
                config.setRotation(checkedId);
                context.sendBroadcast(intent);
                break;
            case R.id.setting_config_menudismiss:
                switch(checkedId) {
                    case R.id.setting_config_menudismiss_3:
                        // Menu dismiss delays are in milliseconds: 180*1000 is three minutes,
                        // 300*1000 is five and 600*1000 is ten. The invalid option stores -1, and
                        // the button id is saved separately so the same button can be re-checked.
                        config.setMenuDelayDismissTime(180*1000);
                        break;
                    case R.id.setting_config_menudismiss_5:
                        config.setMenuDelayDismissTime(300*1000);
                        break;
                    case R.id.setting_config_menudismiss_10:
                        config.setMenuDelayDismissTime(600*1000);
                        break;
                    case R.id.setting_config_menudismiss_invalid:
                        config.setMenuDelayDismissTime(-1);
                        break;
                    default:
                        break;
                }
                config.setMenuDismissSelected(checkedId);
                break;
            case R.id.setting_config_progressdismiss:
                switch(checkedId) {
                    case R.id.setting_config_progressdismiss_3:
                        // Progress-bar delays are 3, 5 and 10 seconds in milliseconds. An
                        // unmatched id leaves the stored delay unchanged but still saves the id.
                        config.setProgressDelayDismissTime(3*1000);
                        break;
                    case R.id.setting_config_progressdismiss_5:
                        config.setProgressDelayDismissTime(5*1000);
                        break;
                    case R.id.setting_config_progressdismiss_10:
                        config.setProgressDelayDismissTime(10*1000);
                        break;
                }
                config.setProgressDismissSelected(checkedId);
                break;
            case R.id.setting_config_resolution:
                switch(checkedId) {
                // Stores a width of 1280 or 640; any other id changes nothing.
                case R.id.setting_config_resolution_1280:
                    config.setFaceResolution(1280);
                    break;
                case R.id.setting_config_resolution_640:
                    config.setFaceResolution(640);
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty rate shows a toast and stops before anything is stored. A non-empty rate is stored
     * before the reset time is checked, so an empty reset time keeps the new rate and the old
     * reset time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_config_facerate_save:
                String rateStr = rate.getText().toString().trim();
                if (TextUtils.isEmpty(rateStr)) {
                    Toast.makeText(getActivity(), "识别速率不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Text that is not an integer falls back to 15 with no message; "abc", for
                    // example, is stored as 15. Zero and negative numbers are stored as typed. The
                    // reset time below uses the same fallback.
                    int rate = 15;
                    try {
                        rate = Integer.parseInt(rateStr);
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                    config.setFaceRate(rate);
                    String resetTimeStr = resetTime.getText().toString().trim();
                    if (TextUtils.isEmpty(resetTimeStr)) {
                        Toast.makeText(getActivity(), "去重时间不能为空", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        int time = 15;
                        try {
                            time = Integer.parseInt(resetTimeStr);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                        config.setFaceResetTime(time);
                        // The toast says the values take effect after a restart; nothing here
                        // pushes them to a running component.
                        Toast.makeText(getActivity(), "保存成功，重启后生效", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
