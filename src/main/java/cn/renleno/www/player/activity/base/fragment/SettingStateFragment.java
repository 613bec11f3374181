/*
 * Builds the status tab of a settings screen, showing device identity, network, licence, hardware
 * and scheduled power times, plus a live clock. onCreate registers a broadcast receiver for time
 * changes. initView then fills every label once, from configuration, server state, system queries
 * and DeviceInfoHelper. Two labels change later: the WAN IP label is set when an asynchronous HTTP
 * request succeeds, and the clock label is rewritten on each minute tick by the receiver through
 * the shared curSystemTimeTv field. D-pad up and down keys scroll the tab through onKeyDown.
 */
package cn.renleno.www.player.activity.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.constant.enums.OnlineState;
import cn.renleno.www.models.base.dutytime.PowerScreenTimeModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.HttpSecurityManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.validate.SoftValidate;

import java.text.DecimalFormat;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

public class SettingStateFragment extends BaseSettingFragment {
    /**
     * Created in registerTimeTick and kept so unregisterTimeTick can remove the same instance in
     * onDestroy.
     */
    private TimeChangeReceiver mTimeChangeReceiver;
    /**
     * Shared with TimeChangeReceiver; it stays null until getState runs, which happens after
     * onCreate has already registered the receiver.
     */
    private TextView curSystemTimeTv;
    /**
     * Scrolled by onKeyDown; it must be assigned in initView before any key reaches that method.
     */
    private ScrollView scrollView;

    /**
     * Registration happens here, before the view exists, so the receiver has to tolerate a null
     * clock label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTimeTick();
    }

    /**
     * Unregisters before super.onDestroy, while getActivity still returns the activity that
     * registered the receiver.
     */
    @Override
    public void onDestroy() {
        unregisterTimeTick();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_tab_state;
    }

    /**
     * The scroll view is made unfocusable in both focus modes, so it never takes focus itself; up
     * and down keys move it through onKeyDown and arrowScroll instead.
     */
    @Override
    public void initView(View tabView) {
        scrollView = (ScrollView) tabView.findViewById(R.id.sv_state);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        getState(tabView);
    }

    /**
     * Reads each status value once and writes it into its label. Only the WAN IP label, filled by
     * a callback, and the clock label, refreshed by the receiver, change after this call.
     */
    private void getState(final View view) {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(2);
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(8);
        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(getActivity());

        TextView tvpalyerName = (TextView) view.findViewById(R.id.state_player_name);
        TextView tvdeviceid = (TextView) view.findViewById(R.id.state_device_id);
        TextView tvplayerversion = (TextView) view.findViewById(R.id.state_player_version);
        TextView tvreceiverversion = (TextView) view.findViewById(R.id.state_receiver_version);
        tvpalyerName.setText(configurationManager.getPlayerLocalName());//配置的说明
        tvdeviceid.setText(SystemService.getDeviceId(getActivity()));//设备序列号
        tvplayerversion.setText(SystemService.getAppVersionName(getActivity(), "cn.renleno.www.player") + ".apk");//播放器版本
        tvreceiverversion.setText(SystemService.getAppVersionName(getActivity(), "cn.renleno.receiver") + ".apk");//receiver版本

        final TextView tvlanip = (TextView) view.findViewById(R.id.state_local_ip);
        final TextView tvWanIp = (TextView) view.findViewById(R.id.state_wan_ip);
        TextView tvmac = (TextView) view.findViewById(R.id.state_mac);
        TextView tvserver = (TextView) view.findViewById(R.id.state_server);
        TextView tvwebsocket = (TextView) view.findViewById(R.id.state_websocket);
        tvlanip.setText(configurationManager.getLocalIpAddress(true));//局域网IP
        tvmac.setText(SystemService.getMAC(getActivity()));
        tvserver.setText(configurationManager.getWebUrl());
        tvwebsocket.setText(configurationManager.getWsUrl(getActivity()));

        // 获取外网IP
        OkHttpHelper.getInstance().get("https://ipecho.net/plain", getActivity(), new SimpleCallBack<String>() {
            // Only the success path is overridden. The response text t is written into the WAN IP
            // label as it arrives.
            @Override
            public void onSuccess(Request request, Response response, String t, String releaseNotes, String md5) {
                tvWanIp.setText(t);
            }
        });


        TextView tvOnLineState = (TextView) view.findViewById(R.id.state_on_line_state);
        TextView tvsecrketkeyState = (TextView) view.findViewById(R.id.state_secret_key_state);
        TextView tvactivationState = (TextView) view.findViewById(R.id.state_activation_state);

        // Each helper below picks both the text and the colour: yellow for the good state and red
        // for every other state.
        setOnLineState(tvOnLineState);
        setSecretKeyState(tvsecrketkeyState);
        setActivationState(tvactivationState);

        TextView tvresolution = (TextView) view.findViewById(R.id.state_resolution);
        TextView tvcpuusage = (TextView) view.findViewById(R.id.state_cpu_usage);
        TextView tvstoragetotal = (TextView) view.findViewById(R.id.state_storage_total);
        TextView tvstoragefree = (TextView) view.findViewById(R.id.state_storage_free);

        tvresolution.setText(deviceInfoHelper.getWindowResolution());//屏幕分辨率
        DecimalFormat df = new DecimalFormat("0.00");
        // cpuLoad is scaled by 100 and shown with two decimals, so a load of 0.1234 is displayed
        // as 12.34%.
        tvcpuusage.setText(df.format(DeviceInfoHelper.cpuLoad() * 100) + "%");
        // Index 0 holds the total size text and index 1 holds the free size text, as the two
        // assignments below use them.
        String[] sdCardMemorys = deviceInfoHelper.getSDCardMemory2();
        tvstoragetotal.setText(sdCardMemorys[0]);
        tvstoragefree.setText(sdCardMemorys[1]);

        TextView tvPowerOffTime = (TextView) view.findViewById(R.id.state_power_off_time);
        TextView tvPowerOnTime = (TextView) view.findViewById(R.id.state_power_on_time);
        TextView tvPowerRestartTime = (TextView) view.findViewById(R.id.state_power_restart_time);
        PowerScreenTimeModel model = SystemService.getPowerScreenTime(getActivity());
        // Each power time is an epoch millisecond value. A value of zero or less shows "无" (none);
        // otherwise the label shows the date, two spaces, then the weekday name, for example
        // "2020-01-06 08:30  星期一".
        if (model.getPowerOffTime() > 0) {
            Date date = new Date(model.getPowerOffTime());
            String date_time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm",date);
            String chineseWeek = DateUtil.getWeekDay("chinese",date);
            tvPowerOffTime.setText(date_time + "  " + chineseWeek);
        } else {
            tvPowerOffTime.setText("无");
        }
        if (model.getPowerOnTime() > 0) {
            Date date = new Date(model.getPowerOnTime());
            String date_time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm",date);
            String chineseWeek = DateUtil.getWeekDay("chinese",date);
            tvPowerOnTime.setText(date_time + "  " + chineseWeek);
        } else {
            tvPowerOnTime.setText("无");
        }
        if (model.getPowerRestartTime() > 0) {
            Date date = new Date(model.getPowerRestartTime());
            String date_time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm",date);
            String chineseWeek = DateUtil.getWeekDay("chinese",date);
            tvPowerRestartTime.setText(date_time + "  " + chineseWeek);
        } else {
            tvPowerRestartTime.setText("无");
        }

        // Kept in a field so TimeChangeReceiver can rewrite it. This first value covers the time
        // until the next minute tick.
        curSystemTimeTv = (TextView) view.findViewById(R.id.state_cur_system_time);
        Date date = new Date();
        String date_time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm",date);
        String chineseWeek = DateUtil.getWeekDay("chinese",date);
        String curSystemTime = date_time + "  " + chineseWeek;
        curSystemTimeTv.setText(curSystemTime);
    }


    /**
     * Compares the server's online state against the three known values. ONLINE is shown in
     * yellow; OFFLINE, NO_REGISTER and any other value are shown in red with their own text.
     */
    private void setOnLineState(TextView tvOnLineState) {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(8);
        if (serverManager.getOnlineState() == OnlineState.ONLINE) {
            tvOnLineState.setTextColor(Color.YELLOW);
            tvOnLineState.setText("在线");
        } else if(serverManager.getOnlineState() == OnlineState.OFFLINE){
            tvOnLineState.setTextColor(Color.RED);
            tvOnLineState.setText("离线");
        } else if(serverManager.getOnlineState() == OnlineState.NO_REGISTER){
            tvOnLineState.setTextColor(Color.RED);
            tvOnLineState.setText("未注册(重启软件进行重试)");
        } else {
            tvOnLineState.setTextColor(Color.RED);
            tvOnLineState.setText("未知");
        }
    }

    /**
     * isHttpSecurityOk returns a code. 0 shows normal in yellow, 1 shows missing in red, and any
     * other value shows unknown in red.
     */
    private void setSecretKeyState(TextView tvsecrketkeyState) {
        int curSecurityState = HttpSecurityManager.getInstance().isHttpSecurityOk();
        if(curSecurityState == 0) {
            tvsecrketkeyState.setTextColor(Color.YELLOW);
            tvsecrketkeyState.setText("正常");
        } else if(curSecurityState == 1){
            tvsecrketkeyState.setTextColor(Color.RED);
            tvsecrketkeyState.setText("缺失");
        } else {
            tvsecrketkeyState.setTextColor(Color.RED);
            tvsecrketkeyState.setText("未知");
        }
    }

    /**
     * The device counts as activated if either the code derived from the device ID or the code
     * derived from the MAC address is registered. Both codes are computed through
     * SoftValidate.getCode.
     */
    private void setActivationState(TextView tvactivationState) {
        SoftValidate softValidate = SoftValidate.instance();
        String deviceId = SystemService.getDeviceId(getActivity());
        String machineCodeDeviceId = softValidate.getCode(deviceId);

        String mac = SystemService.getMAC(getActivity());
        String machineCodeMac = softValidate.getCode(mac);

        boolean isRegistered = softValidate.isRegistered(getActivity(), machineCodeDeviceId) || softValidate.isRegistered(getActivity(), machineCodeMac);
        tvactivationState.setText(isRegistered ? "已激活" : "未激活");
        tvactivationState.setTextColor(isRegistered ? Color.YELLOW : Color.RED);
    }

    /**
     * Up and down are consumed and return true after scrolling. Every other key returns false, so
     * the caller can handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                scrollView.arrowScroll(View.FOCUS_UP);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                scrollView.arrowScroll(View.FOCUS_DOWN);
                return true;
        }
        return false;
    }


    /**
     * Runs on each broadcast that matches the filter built in registerTimeTick, and rewrites the
     * clock label in the same format getState uses.
     */
    private class TimeChangeReceiver extends BroadcastReceiver {
        public TimeChangeReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_TIME_TICK)) {
                // A tick can arrive between registration in onCreate and initView, and in that
                // window the label does not exist yet.
                if (curSystemTimeTv == null) {
                    return;
                }
                Date date = new Date();
                String date_time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm",date);
                String chineseWeek = DateUtil.getWeekDay("chinese",date);
                String curSystemTime = date_time + "  " + chineseWeek;
                curSystemTimeTv.setText(curSystemTime);
            }
            //Ignore another action: Intent.ACTION_TIMEZONE_CHANGED,Intent.ACTION_TIME_CHANGED.
        }
    }

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered in code, not to ones declared in
     * the manifest, which is why the receiver is registered at runtime here. The filter also takes
     * both time-change actions, which onReceive ignores.
     */
    public void registerTimeTick() {
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mTimeChangeReceiver = new TimeChangeReceiver();
        getActivity().registerReceiver(mTimeChangeReceiver, s_intentFilter);
    }

    /**
     * The null check covers the case where registerTimeTick never created a receiver.
     */
    public void unregisterTimeTick() {
        if (mTimeChangeReceiver != null) {
            getActivity().unregisterReceiver(mTimeChangeReceiver);
        }
    }
}
