/*
 * Edits an LED display's name, address and port. All three are validated before being saved to
 * ConfigurationManager and reported through the REPORT_LED_INFO handler. onActivityCreated fills
 * the fields from the stored values. The save button is the only click source, so onClick checks
 * no view id.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.renleno.www.common.network.NetworkHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;

public class SettingLEDFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private EditText ledName;
    private EditText ledAddress;
    private EditText ledPort;
    private ConfigurationManager config;
    /**
     * The context and config set here are lost if the system recreates the fragment, which is why
     * onActivityCreated looks them up again.
     */
    public static SettingLEDFragment newInstance(Context context){
        SettingLEDFragment newFragment = new SettingLEDFragment();
        newFragment.context = context;
        newFragment.config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return newFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ledSettingView = inflater.inflate(R.layout.fragment_setting_led, container, false);
        ledName = (EditText) ledSettingView.findViewById(R.id.setting_led_name);
        ledAddress = (EditText) ledSettingView.findViewById(R.id.setting_led_address);
        ledPort = (EditText) ledSettingView.findViewById(R.id.setting_led_port);
        ledSettingView.findViewById(R.id.setting_led_save).setOnClickListener(this);
        return ledSettingView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        if (config == null) {
            config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        }
        ledName.setText(config.getLedName());
        ledAddress.setText(config.getLedAddress());
        // The stored port is an int, formatted as decimal text for the field.
        ledPort.setText(String.format("%d", config.getLedPort()));
    }

    @Override
    public void onClick(View v) {
        String name = ledName.getText().toString();
        String address = ledAddress.getText().toString();
        String portText = ledPort.getText().toString();
        
        int port;
        // Checks run in the order name, address, port; the first failure shows a toast and returns
        // before anything is saved. An address passes if NetworkHelper accepts it as either an IP
        // or a domain.
        if(TextUtils.isEmpty(name)) {
            //无名led不允许配置，先提示
            Toast.makeText(context, R.string.emptyPlayerName, Toast.LENGTH_SHORT).show();
            return;
        } else if(!NetworkHelper.isIp(address) && !NetworkHelper.isDomain(address)) {
            //无效的IP或域名地址，提示
            Toast.makeText(context, R.string.invalidaddress, Toast.LENGTH_LONG).show();
            return;
        } else {
            //判断端口号是否有效
            try {
                port = Integer.parseInt(portText);
                // Only 1 through 65535 is accepted. Values like 0 or 70000 are rejected, and so is
                // text like "80a" that parseInt throws on.
                if(port<=0 || port>65535) {
                    Toast.makeText(context, R.string.invalidport, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch(NumberFormatException e) {
                //端口号不是一个有效的整数
                Toast.makeText(context, R.string.invalidport, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }
            //可以接受的设置了，我们设置
            config.setLedName(name);
            // The report is triggered only after all three values are written.
            config.setLedAddress(address);
            config.setLedPort(port);
            ActionManager.instance().getHandler(ActionManager.REPORT_LED_INFO).handle(true, null);
            //提示设置成功
            Toast.makeText(context, getString(R.string.config_setting_success), Toast.LENGTH_SHORT).show();
        }
    }

}
