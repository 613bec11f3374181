/*
 * Builds the "more" settings tab. After the layout is inflated, initView labels each button from
 * the current state and wires it to a device or app action: power, clearing, rotation, USB power,
 * password, TV mode, Android settings, permissions or a speech test. Several toggles store their
 * state in the button's own text: the handler reads the label to decide which way to switch and
 * then rewrites it. onKeyDown moves focus by hand between the buttons on D-pad keys, and the first
 * key press only places focus on the exit button. The permission button opens a warning dialog
 * whose confirm opens this app's system detail page, and onRequestPermissionsResult reopens that
 * dialog when a request tagged with PERMISSION_REQUEST_CODE is denied.
 */
package cn.renleno.www.player.activity.base.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.menu.PlayerAboutMenu;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.base.ReceiverIpcHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.PermissionManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.impl.ClearResourceAction;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.ScreenRotateUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.Objects;

import org.apache.commons.lang3.RandomUtils;

public class SettingMoreFragment extends BaseSettingFragment {

    /**
     * Stays false until the first key press; until then onKeyDown ignores which key was pressed
     * and only moves focus onto the exit button.
     */
    private boolean isFirstComeIn = false;
    /**
     * These are assigned in getMore, which has to run before onKeyDown reads their focus state.
     */
    Button usbOnOff, tvMode, passwordisopen, about, shutdownBt, rebootBt, clearProgramBt, clearResourceBt, screenRotate, androidSetting, androidEthernetSetting, requestPermissionBt, exit, testTTS;
    private ConfigurationManager config;
    /**
     * This lookup runs when the fragment instance is constructed, so ManagerProvider must already
     * hold the permission manager at that point.
     */
    PermissionManager permissionManager = (PermissionManager) ManagerProvider.getManager(ManagerProvider.PERMISSION_MANAGER);
    /**
     * onRequestPermissionsResult matches this code to tell the answer to requestPermission's
     * request apart from other results delivered to this fragment.
     */
    private final static int PERMISSION_REQUEST_CODE = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getMore reads config for the password and TV mode buttons, so this lookup has to happen
        // before initView is called.
        config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int getLayoutId() {
        return R.layout.setting_tab_more;
    }

    @Override
    public void initView(View view) {
        getMore(view);

    }

    /**
     * 更多设置
     *
     * @param view the parent layout view
     */
    private void getMore(View view) {
        shutdownBt = view.findViewById(R.id.more_shutdown);
        rebootBt = view.findViewById(R.id.more_reboot);
        clearProgramBt = view.findViewById(R.id.more_clear_program);
        clearResourceBt = view.findViewById(R.id.more_clear_resource);
        screenRotate = view.findViewById(R.id.more_screen_rotate);
        tvMode = view.findViewById(R.id.more_tv_mode);
        usbOnOff = view.findViewById(R.id.more_usbOnOff);
        about = view.findViewById(R.id.more_about);
        testTTS = view.findViewById(R.id.more_tts);
        passwordisopen = view.findViewById(R.id.more_passwordisopen);
        exit = view.findViewById(R.id.more_exit);
        requestPermissionBt = view.findViewById(R.id.more_request_permission);
        TextView permissionIcon = view.findViewById(R.id.more_permission_icon);
        TextView permissionTips = view.findViewById(R.id.more_permission_tips);
        // The check runs only here, so the icon and tip show the permission state at the time the
        // view was built.
        if (permissionManager.isAllPermissionsGranted(getActivity())) {
            permissionIcon.setBackground(getResources().getDrawable(R.drawable.icon_confirm));
            permissionTips.setText("所需权限已授权");
        } else {
            permissionIcon.setBackground(getResources().getDrawable(R.drawable.icon_warn));
            permissionTips.setText("部分权限未授权");
        }
        //shutdown
        shutdownBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemService.shutdown(getActivity());
            }
        });

        //reboot
        rebootBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemService.reboot(getActivity());
            }
        });
        clearProgramBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer passed to ClearResourceAction selects what it clears; this handler
                // and the resource handler below differ only in that value and their toast text.
                ActionBase actionBase = new ClearResourceAction(204);
                try {
                    // doWork runs inside the click handler; a false result shows nothing, and an
                    // InterruptedException is only printed.
                    if (actionBase.doWork()) {
                        ToastUtil.showToast(getActivity(), "清空节目成功");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        clearResourceBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBase actionBase = new ClearResourceAction(205);
                try {
                    if (actionBase.doWork()) {
                        ToastUtil.showToast(getActivity(), "清理资源成功");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        //screen rotate
        screenRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenRotateUtil.rotate(getActivity());
            }
        });
        //password isopen
        if (config.getIsSetPassword()) {
            passwordisopen.setText(getResources().getString(R.string.passwordclose));
        } else {
            passwordisopen.setText(getResources().getString(R.string.passwordopen));
        }
        passwordisopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction is decided from the button text rather than from config, so the
                // label and setIsSetPassword must change together.
                if (passwordisopen.getText().equals(getResources().getString(R.string.passwordopen))) {
                    Toast.makeText(getActivity(), "密码为：" + getResources().getString(R.string.clientpassword), Toast.LENGTH_SHORT).show();
                    config.setIsSetPassword(true);
                    config.setPassword("246580");
                    passwordisopen.setText(getResources().getString(R.string.passwordclose));
                } else {
                    // Turning protection off also stores an empty password.
                    config.setIsSetPassword(false);
                    config.setPassword("");
                    passwordisopen.setText(getResources().getString(R.string.passwordopen));
                }
            }
        });
        // The label reflects the USB power state read over IPC when the view is built; later taps
        // trust the label instead of reading the state again.
        usbOnOff.setText(ResourceUtil.getString(ReceiverIpcHelper.getUsbPowerState() ? R.string.usbon : R.string.usboff));
        usbOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label says on, the handler switches power off, and otherwise on; each
                // branch updates the label before the IPC call and then confirms with a toast.
                if (TextUtils.equals(ResourceUtil.getString(R.string.usbon), usbOnOff.getText().toString())) {
                    usbOnOff.setText(ResourceUtil.getString(R.string.usboff));
                    ReceiverIpcHelper.setUsbPower(false);
                    ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.has_close_usb_power));
                } else {
                    usbOnOff.setText(ResourceUtil.getString(R.string.usbon));
                    ReceiverIpcHelper.setUsbPower(true);
                    ToastUtil.showToast(getActivity(), ResourceUtil.getString(R.string.has_open_usb_power));
                }
            }
        });
        //tv mode
        if (SingleTVManager.isSingleTv()) {
            tvMode.setText(getResources().getString(R.string.tv_mode_single_version));
        } else {
            tvMode.setText(getResources().getString(R.string.tv_mode_network_edition));
        }
        tvMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the label reads network edition, so a tap stores single version true
                // and relabels the button; the next tap reverses both.
                if (tvMode.getText().equals(getResources().getString(R.string.tv_mode_network_edition))) {
                    config.setSingleVersion(true);
                    tvMode.setText(getResources().getString(R.string.tv_mode_single_version));
                } else {
                    config.setSingleVersion(false);
                    tvMode.setText(getResources().getString(R.string.tv_mode_network_edition));
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.change_tv_mode), Toast.LENGTH_SHORT).show();
            }
        });
        //关于播放器
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerAboutMenu.build(getActivity());
            }
        });

        //退出播放器
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherApplication.getInstance().exit();
            }
        });
        //android 设置
        androidSetting = view.findViewById(R.id.more_androidSetting);
        androidSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the system Settings home screen.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        //wired network connections
        androidEthernetSetting = view.findViewById(R.id.more_androidEthernetSetting);
        androidEthernetSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The Ethernet settings action is not a public SDK constant, so on devices
                    // without a matching activity startActivity throws; the exception is caught
                    // and a toast reports that some devices cannot do this.
                    Intent intent2 = new Intent("android.settings.ETHERNET_SETTINGS");
                    startActivity(intent2);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "部分设备无法支持该操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //request permission
        requestPermissionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler goes straight to the warning dialog, whose confirm opens the app's
                // detail page, where the user grants permissions by hand.
                showWaringDialog();
            }
        });

        //测试文字转语音
        testTTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RandomUtils.nextInt(0, 100) returns 0 to 99, because the upper bound is
                // exclusive; appending it makes repeated tests speak different text, e.g. the test
                // phrase followed by 42.
                int ran = RandomUtils.nextInt(0, 100);
                QueueCallUtilFactory.getInstance()
                        .addAndStartSpeak("文字转语音测试" + ran);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first key press is consumed only to bring focus into this tab: the root view takes
        // focus, then the exit button.
        if (!isFirstComeIn) {
            isFirstComeIn = true;
            Objects.requireNonNull(getView()).requestFocus();
            exit.requestFocus();
            return true;
        }
        // Each direction maps the focused button to a fixed neighbour; a focused button with no
        // entry keeps focus, and the key is still consumed because the branch returns true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 焦点上移
                if (clearProgramBt.isFocused()) {
                    exit.requestFocus();
                } else if (clearResourceBt.isFocused()) {
                    shutdownBt.requestFocus();
                } else if (androidSetting.isFocused()) {
                    clearProgramBt.requestFocus();
                } else if (androidEthernetSetting.isFocused()) {
                    clearResourceBt.requestFocus();
                } else if (screenRotate.isFocused()) {
                    androidSetting.requestFocus();
                } else if (usbOnOff.isFocused()) {
                    androidEthernetSetting.requestFocus();
                } else if (tvMode.isFocused()) {
                    androidEthernetSetting.requestFocus();
                } else if (passwordisopen.isFocused()) {
                    screenRotate.requestFocus();
                } else if (about.isFocused()) {
                    usbOnOff.requestFocus();
                } else if (requestPermissionBt.isFocused()) {
                    about.requestFocus();
                }

                return true;
            // Down follows two columns: exit → clear program → Android settings → rotate →
            // password → permission, and shutdown or reboot → clear resource → Ethernet → USB or
            // TV mode → about → permission.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 焦点下移
                if (exit.isFocused()) {
                    clearProgramBt.requestFocus();
                } else if (shutdownBt.isFocused()) {
                    clearResourceBt.requestFocus();
                } else if (rebootBt.isFocused()) {
                    clearResourceBt.requestFocus();
                } else if (clearProgramBt.isFocused()) {
                    androidSetting.requestFocus();
                } else if (clearResourceBt.isFocused()) {
                    androidEthernetSetting.requestFocus();
                } else if (androidSetting.isFocused()) {
                    screenRotate.requestFocus();
                } else if (androidEthernetSetting.isFocused()) {
                    usbOnOff.requestFocus();
                } else if (screenRotate.isFocused()) {
                    passwordisopen.requestFocus();
                } else if (usbOnOff.isFocused()) {
                    about.requestFocus();
                } else if (tvMode.isFocused()) {
                    about.requestFocus();
                } else if (passwordisopen.isFocused()) {
                    requestPermissionBt.requestFocus();
                } else if (about.isFocused()) {
                    requestPermissionBt.requestFocus();
                }

                return true;
            // Left and right walk one linear chain in layout order, exit, shutdown, reboot, clear
            // program, clear resource, Android settings, Ethernet, rotate, USB, TV mode, password,
            // about, permission, with no wrap at either end.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 焦点左移
                if (shutdownBt.isFocused()) {
                    exit.requestFocus();
                } else if (rebootBt.isFocused()) {
                    shutdownBt.requestFocus();
                } else if (clearProgramBt.isFocused()) {
                    rebootBt.requestFocus();
                } else if (clearResourceBt.isFocused()) {
                    clearProgramBt.requestFocus();
                } else if (androidSetting.isFocused()) {
                    clearResourceBt.requestFocus();
                } else if (androidEthernetSetting.isFocused()) {
                    androidSetting.requestFocus();
                } else if (screenRotate.isFocused()) {
                    androidEthernetSetting.requestFocus();
                } else if (usbOnOff.isFocused()) {
                    screenRotate.requestFocus();
                } else if (tvMode.isFocused()) {
                    usbOnOff.requestFocus();
                } else if (passwordisopen.isFocused()) {
                    tvMode.requestFocus();
                } else if (about.isFocused()) {
                    passwordisopen.requestFocus();
                } else if (requestPermissionBt.isFocused()) {
                    about.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 焦点右移
                if (exit.isFocused()) {
                    shutdownBt.requestFocus();
                } else if (shutdownBt.isFocused()) {
                    rebootBt.requestFocus();
                } else if (rebootBt.isFocused()) {
                    clearProgramBt.requestFocus();
                } else if (clearProgramBt.isFocused()) {
                    clearResourceBt.requestFocus();
                } else if (clearResourceBt.isFocused()) {
                    androidSetting.requestFocus();
                } else if (androidSetting.isFocused()) {
                    androidEthernetSetting.requestFocus();
                } else if (androidEthernetSetting.isFocused()) {
                    screenRotate.requestFocus();
                } else if (screenRotate.isFocused()) {
                    usbOnOff.requestFocus();
                } else if (usbOnOff.isFocused()) {
                    tvMode.requestFocus();
                } else if (tvMode.isFocused()) {
                    passwordisopen.requestFocus();
                } else if (passwordisopen.isFocused()) {
                    about.requestFocus();
                } else if (about.isFocused()) {
                    requestPermissionBt.requestFocus();
                }
                return true;
        }
        // Keys other than the four D-pad directions return false, leaving them to the caller.
        return false;
    }

    /**
     * code to require permission for current app.
     */
    private void requestPermission() {
        // Only READ_EXTERNAL_STORAGE is requested, and only when it is not already granted; the
        // answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as denied and reopens the warning dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("TAG", "onRequestPermissionsResult granted");
            } else {
                Log.i("TAG", "onRequestPermissionsResult denied");
                showWaringDialog();
            }
        }
    }

    private void showWaringDialog() {
        SweetAlertUtil.getInstance()
                .showWarningDialog(getActivity(),
                        " 即将跳转到设置->应用->权限管理->打开权限，请确保所需权限打开，以保证程序正常运行。",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The settings page is started before the dialog is cancelled.
                                getAppDetailSettingIntent();
                                sweetAlertDialog.cancel();
                            }
                        });
    }

    /**
     * 跳转到权限设置界面
     */
    private void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts builds "package:" plus this app's package name, which tells the app
        // details screen which app to show.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }
}
