/*
 * Server settings tab: initView fills the player name, server address and web port fields from
 * ConfigurationManager and wires the Save and Reboot buttons. Save checks the fields in order and
 * stops at the first failure with a toast. It writes the address and port only when either one
 * changed, restarting the command routine and showing Reboot. The name is saved on every Save, and
 * ActionManager handlers then push a changed name and send an immediate player-info report.
 * onKeyDown moves focus between the fields and buttons on D-pad keys and puts the cursor at the
 * end of each text field it enters.
 */
package cn.renleno.www.player.activity.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.service.routines.actions.impl.InitWorkHandler;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.NetworkUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.util.Objects;

public class SettingServerFragment extends BaseSettingFragment {
    /**
     * Stays false until the first key press, which only places focus and the cursor in the server
     * address field.
     */
    private boolean isFirstComeIn = false;

    /**
     * 设备名称
     */
    EditText mPlayerNameEt;
    /**
     * 服务器IP
     */
    EditText mServerIpEt;
    /**
     * WEB网页端口
     */
    EditText mServerWebPortEt;
    /**
     * 保存
     */
    Button mServerSaveBt;
    /**
     * 重启
     */
    Button mServerRebootBt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_tab_server;
    }

    @Override
    public void initView(View view) {
        // The address field is looked up here, before getSettingInfo, which fills it without
        // looking it up again.
        mServerIpEt = view.findViewById(R.id.server_server_ip);
        getSettingInfo(view);
    }


    /**
     * 获取设置信息
     *
     * @param view parent layout view
     */
    private void getSettingInfo(View view) {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        mPlayerNameEt = view.findViewById(R.id.server_player_name);
        mPlayerNameEt.setText(configurationManager.getPlayerLocalName());
        mServerIpEt.setText(configurationManager.getServerIp());
        mServerWebPortEt = view.findViewById(R.id.server_server_web_port);
        // Concatenating with "" turns the int port into text for the EditText.
        mServerWebPortEt.setText("" + configurationManager.getWebPort());
        mServerSaveBt = view.findViewById(R.id.server_save);
        mServerRebootBt = view.findViewById(R.id.server_reboot);
        mServerSaveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playerName = mPlayerNameEt.getText().toString();
                if (TextUtils.isEmpty(playerName)) {
                    Toast.makeText(getActivity(), R.string.emptyPlayerName, Toast.LENGTH_LONG).show();
                    return;
                }
                String serverIp = mServerIpEt.getText().toString();
                // The address is rejected only when it is neither an IP nor a domain name.
                if (!NetworkUtil.isIp(serverIp) && !NetworkUtil.isDomain(serverIp)) {
                    Toast.makeText(getActivity(), R.string.invalidaddress, Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: "8080" passes; "0" or "70000" fail the range check, and an empty or
                // non-numeric field fails through the logged parse exception.
                boolean validPort = true;
                try {
                    int port = Integer.parseInt(mServerWebPortEt.getText().toString());
                    validPort = port > 0 && port <= 65535;
                } catch (Exception e) {
                    validPort = false;
                    PlayerLogWriter.getLogWriter().log(e);
                }
                if (!validPort) {
                    Toast.makeText(getActivity(), R.string.invalidport, Toast.LENGTH_LONG).show();
                    return;
                }
                // The text is parsed again here; this cannot throw, because the same text has just
                // passed the check.
                int port = Integer.parseInt(mServerWebPortEt.getText().toString());
                // Changing only the name skips this block, so the command routine is not restarted
                // and Reboot is not revealed.
                if (!StringUtil.equals(configurationManager.getServerIp(), serverIp) || configurationManager.getWebPort() != port) {
                    configurationManager.setServerIp(serverIp);
                    configurationManager.setWebPort(port);
                    mServerRebootBt.setVisibility(View.VISIBLE);
                    RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                    // initDone is cleared before the command routine restarts, so the restarted
                    // routine starts with it false.
                    InitWorkHandler.initDone = false;
                    routineManager.getCommandRoutine().restart();
                }
                configurationManager.setPlayerLocalName(playerName, getActivity());
                // The new name is compared with the remote name rather than the old local one, so
                // the update handler fires whenever the two differ.
                if (!configurationManager.getPlayerRemoteName().equals(playerName)) {
                    //播放器名称变更推送
                    ActionManager.instance().getHandler(ActionManager.UPDATE_PLAYER_NAME).handle(true, null);
                }
                //立即发送心跳
                ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
            }
        });
        mServerRebootBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemService.reboot(getActivity());
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isFirstComeIn) {
            isFirstComeIn = true;
            Objects.requireNonNull(getView()).requestFocus();
            mServerIpEt.requestFocus();
            // Each field that gains focus gets its cursor moved to the end of its text, so typing
            // appends.
            mServerIpEt.setSelection(mServerIpEt.getText().length());
            return true;
        }
        // Order is name, address, port, then Save and Reboot side by side: up from either button
        // returns to port, down from port lands on Save, and left or right only swaps between the
        // two buttons.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 焦点上移
                if (mServerSaveBt.isFocused() || mServerRebootBt.isFocused()) {
                    mServerWebPortEt.requestFocus();
                    mServerWebPortEt.setSelection(mServerWebPortEt.getText().length());
                } else if (mServerWebPortEt.isFocused()) {
                    mServerIpEt.requestFocus();
                    mServerIpEt.setSelection(mServerIpEt.getText().length());
                } else if (mServerIpEt.isFocused()) {
                    mPlayerNameEt.requestFocus();
                    mPlayerNameEt.setSelection(mPlayerNameEt.getText().length());
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 焦点下移
                if (mPlayerNameEt.isFocused()) {
                    mServerIpEt.requestFocus();
                    mServerIpEt.setSelection(mServerIpEt.getText().length());
                } else if (mServerIpEt.isFocused()) {
                    mServerWebPortEt.requestFocus();
                    mServerWebPortEt.setSelection(mServerWebPortEt.getText().length());
                } else if (mServerWebPortEt.isFocused()) {
                    mServerSaveBt.requestFocus();
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 焦点左移
                if (mServerRebootBt.isFocused()) {
                    mServerSaveBt.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 焦点右移
                if (mServerSaveBt.isFocused()) {
                    mServerRebootBt.requestFocus();
                }
                return true;
        }
        return false;
    }

}
