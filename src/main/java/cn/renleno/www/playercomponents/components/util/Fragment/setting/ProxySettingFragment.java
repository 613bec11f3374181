/*
 * Settings page for a proxy period, made of a start and end time of day, an enable checkbox and
 * one host device picked from the database. initProxyTime loads the stored ProxyTime into these
 * views. Tapping the device label opens a single-choice dialog of host devices. The save button
 * builds a new ProxyTime from the views and stores it through the data provider. The device
 * label's tag holds the chosen device id and is the state shared between loading, the dialog and
 * saving; a null tag means no device.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.setting;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomTimePicker;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: ProxySettingFragment
 * Description: 代理设置页面
 */
public class ProxySettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Single shared page instance. It is created only on the first getInstance call, while element
     * is null, and later calls return it unchanged.
     */
    private static ProxySettingFragment proxySettingFragment;
    private static Element element;
    private View mRootView;
    private CustomTimePicker tpStart;
    private CustomTimePicker tpEnd;
    private TextView tvProxyDevice;
    private CheckBox cbEnableProxy;
    private Button btnSaveProxy;
    /**
     * Index picked in the device dialog, reset to -1 each time the dialog opens. Index 0 is the
     * "none" entry, and index n maps to playerInfos.get(n - 1).
     */
    int yourChoice;

    /**
     * 获取本对象的实例
     *
     * @return 本页面实例
     */
    public static ProxySettingFragment getInstance(Element element) {
        if (ProxySettingFragment.element == null) {
            ProxySettingFragment.element = element;
            proxySettingFragment = new ProxySettingFragment();
        }
        return proxySettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.proxy_setting_layout, container, false);
        initView();
        return mRootView;
    }

    /**
     * view 控件绑定
     */
    private void initView() {
        tpStart = (CustomTimePicker) mRootView.findViewById(R.id.tp_start);
        tpEnd = (CustomTimePicker) mRootView.findViewById(R.id.tp_end);
        tvProxyDevice = (TextView) mRootView.findViewById(R.id.tv_proxy_device);
        cbEnableProxy = (CheckBox) mRootView.findViewById(R.id.cb_enable_proxy);
        btnSaveProxy = (Button) mRootView.findViewById(R.id.btn_save_proxy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvProxyDevice.setOnClickListener(this);
        btnSaveProxy.setOnClickListener(this);
        // Each time a picker's time changes, that picker's setSpinnerInputView is called again.
        tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                tpStart.setSpinnerInputView();
            }
        });

        tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                tpEnd.setSpinnerInputView();
            }
        });

        // Runs after initView has bound the pickers, checkbox and label in onCreateView, because
        // it writes into all of them.
        initProxyTime();
    }

    /**
     * 初始化代理时间
     */
    private void initProxyTime() {
        ProxyTime proxyTime = DataProviderUtil.getInstance().getDataProvider().getProxyTime();

        // With no stored ProxyTime, every view keeps its layout default and the tag stays null.
        if (proxyTime != null) {
            tpStart.setCurrentHour(proxyTime.timeOnHour);
            tpStart.setCurrentMinute(proxyTime.timeOnMin);
            tpEnd.setCurrentHour(proxyTime.timeOffHour);
            tpEnd.setCurrentMinute(proxyTime.timeOffMin);
            cbEnableProxy.setChecked(proxyTime.isEnable);

            // Only the first device in the stored list is shown. A null list, an empty list or a
            // blank first id leaves the label and tag untouched.
            if (proxyTime.getProxyDevices() != null && proxyTime.getProxyDevices().size() > 0
                    && !TextUtils.isEmpty(proxyTime.getProxyDevices().get(0))) {
                PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(proxyTime.getProxyDevices().get(0));
                // If the stored id is no longer found in the database, the tag stays unset, so the
                // next save stores no device.
                if (playerInfo != null) {
                    tvProxyDevice.setTextColor(Color.BLACK);
                    tvProxyDevice.setText(playerInfo.getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfo.getCode())));
                    // The tag, not the displayed text, is what onClick reads as the device id when
                    // saving.
                    tvProxyDevice.setTag(playerInfo.getDeviceId());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_proxy_device) {
            List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
            // A null result becomes an empty list, so the dialog still opens and shows only the
            // "none" entry.
            if (playerInfos == null) {
                playerInfos = new ArrayList<>();
            }
            showSingleChoiceDialog(playerInfos);
        } else if (v.getId() == R.id.btn_save_proxy) {
            boolean enable = cbEnableProxy.isChecked();
            String proxyDevice = null;
            if (tvProxyDevice.getTag() != null) {
                proxyDevice = tvProxyDevice.getTag().toString();
            }

            // Enabling requires a chosen device. A disabled proxy is saved even with a null device
            // id.
            if (TextUtils.isEmpty(proxyDevice) && enable) {
                Toast.makeText(getActivity(), "设置失败,请选择托管主机!", Toast.LENGTH_SHORT).show();
            } else {
                int mStartHour = tpStart.getCurrentHour();
                int mStartMin = tpStart.getCurrentMinute();
                int mEndHour = tpEnd.getCurrentHour();
                int mEndMin = tpEnd.getCurrentMinute();
                // Builds the record from the four picker values, the checkbox state and the tag's
                // device id.
                ProxyTime proxyTime = new ProxyTime(proxyDevice, enable, mStartHour, mStartMin, mEndHour, mEndMin);
                DataProviderUtil.getInstance().getDataProvider().saveProxyTime(proxyTime);
                Toast.makeText(getActivity(), "设置成功!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 通过AlertDialog的特定方法来实现单选对话框
     *
     * @param playerInfos 主机设备列表
     */
    private void showSingleChoiceDialog(final List<PlayerInfo> playerInfos) {
        // One slot more than the device count, for the leading "none" entry. For example, two
        // hosts give three items, and choosing item 2 selects playerInfos.get(1).
        String[] items = new String[playerInfos.size() + 1];
        items[0] = "无";
        int i = 0;
        while (i < playerInfos.size()) {
            items[i + 1] = playerInfos.get(i).getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfos.get(i).getCode()));
            i++;
        }

        // Reset so that confirming without tapping any item can be detected as -1.
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog = new CustomAlertDialog.Builder(getActivity());
        singleChoiceDialog.setTitle("选择托管主机");
        // -1 means no item is preselected, even when a device is already chosen.
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming without a tap shows a toast and leaves the label and tag as
                        // they were.
                        if (yourChoice != -1) {
                            if (yourChoice == 0) {
                                // Choosing "none" restores the grey placeholder and clears the
                                // tag, so a later save stores no device.
                                tvProxyDevice.setText("点击选择...");
                                tvProxyDevice.setTextColor(Color.GRAY);
                                tvProxyDevice.setTag(null);
                            } else {
                                PlayerInfo playerInfo = playerInfos.get(yourChoice - 1);
                                tvProxyDevice.setText(playerInfo.getDeviceDesc2(PlayerCode.getPlayerTypeName(playerInfo.getCode())));
                                tvProxyDevice.setTag(playerInfo.getDeviceId());
                            }
                        } else {
                            Toast.makeText(getActivity(), "没有选择任何主机", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        singleChoiceDialog.show();
    }
}
