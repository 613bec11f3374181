/*
 * Builds a device report from this player's identity, screen, volume, network, time, CPU, memory
 * and version data, and sends it to the web server. doWork gets its managers from ManagerProvider,
 * fills a DeviceReqVO and its Extension, and makes sure a registration code is present. It then
 * registers the device with a synchronous POST if it is not yet registered, or updates it with a
 * synchronous PUT. An exception at any step ends the attempt with false. The outcome is passed to
 * ActionBase.result on both paths and returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.constant.enums.DeviceCategory;
import cn.renleno.www.constant.enums.OnlineState;
import cn.renleno.www.constant.enums.OperatingEnvironment;
import cn.renleno.www.models.base.vo.device.DeviceReqVO;
import cn.renleno.www.models.base.vo.device.Extension;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.helper.base.ReceiverIpcHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.command.VolumeService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.validate.SoftValidate;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ReportPlayerInformationAction extends ActionBase {

    /**
     * Class simple name, used as the prefix of every output and log line written by this action.
     */
    private String tag = this.getClass().getSimpleName();

    /**
     * Returns true only when the register POST or the update PUT reports success; any exception
     * thrown before that leaves it false.
     */
    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            ConfigurationManager config = (ConfigurationManager) ManagerProvider
                    .getManager(2);

            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
                    .getManager(1);

            application.getPlayerWindow();
            Context ctx = application.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider
                    .getManager(8);

            SoftValidate validate = SoftValidate.instance();

            // When the system config asks for Wi-Fi to be off at startup, it is switched off
            // through the receiver IPC helper before any device data is collected.
            if (SystemConfigUtil.isWifiAutoOffWhenSwStart()) {
                ReceiverIpcHelper.changeWifiOnoffState(false); // 盒子配置工具，wifi默认关闭
            }

            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(ctx);

            // The device id is used three ways: as the request code, as the query parameter when a
            // registration code is fetched, and as the input to validate.getCode for the machine
            // code.
            String code = SystemService.getDeviceId(ctx);

            //后台上报硬件信息
            DeviceReqVO deviceReqVO = new DeviceReqVO();
            deviceReqVO.setCode(code);
            // A null MAC makes toUpperCase throw. The catch below logs it and the action returns
            // false.
            String mac = SystemService.getMAC(ctx).toUpperCase();
            deviceReqVO.setMac(mac);
            deviceReqVO.setMasterServer(config.getServerIp());
            deviceReqVO.setMasterPort(config.getWebPort());
            deviceReqVO.setOperatingEnvironment(OperatingEnvironment.Android.getValue());
            deviceReqVO.setScreenState(SystemService.getScreenState(ctx)); //屏幕状态
            // Maps the server connection flag to the ONLINE or OFFLINE enum value.
            int onlineState = serverManager.isOnline() ? OnlineState.ONLINE.getValue() : OnlineState.OFFLINE.getValue();
            deviceReqVO.setState(onlineState);
            deviceReqVO.setVolume(VolumeService.getVolume(application.getContext()));
            // Index 0 of the returned array is taken as the width and index 1 as the height.
            int[] screenResolution = deviceInfoHelper.getWindowResolution2();
            deviceReqVO.setMediaResolutionWidth(screenResolution[0]);
            deviceReqVO.setMediaResolutionHeight(screenResolution[1]);

            String localIp = DataProvider.getInstance().getLocalIpAddress(); // 获取Ip

            String name;
            // The registered flag decides two things: whether category, send permission and name
            // are filled in, and whether the request goes to the register or the update endpoint.
            boolean isRegistered = config.isRegistered(ctx);
            if (!isRegistered) {
                // 第一次注册前端发布信息
                deviceReqVO.setCategory(DeviceCategory.cloudPublishInfo.getValue());//设备种类（默认将未注册的设备标识云端发布）
                deviceReqVO.setAllowSendProgram(true);//是否允许发送节目

                name = config.getPlayerLocalName().trim();
                if (TextUtils.isEmpty(name)) {
                    name = localIp + " " + mac;
                }
                deviceReqVO.setName(name);
                deviceReqVO.setVolume(VolumeService.getVolume(application.getContext())); //音量
            }

            Extension extension = new Extension();
            extension.setLanIp(localIp); // 盒子内网IP
            extension.setWanIp(deviceInfoHelper.getNetIp()); // 盒子外网IP

            String time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date());
            extension.setTerminalSystemTime(time); // 终端系统时间，yyyy-MM-dd HH:mm:ss格式

            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            // The load is scaled by 100 and formatted with exactly two decimals, so a load of
            // 0.1234 becomes "12.34", which gets a "%" suffix below.
            String usage = decimalFormat.format(DeviceInfoHelper.cpuLoad() * 100);
            String memInfo = deviceInfoHelper.getMemInfo();

            String cpuTotalValue = usage + "%"; // CPU占用率
            // Concatenating with "" stores the text "null" if getMemInfo returns null.
            extension.setMemory(memInfo + ""); // 内存
            extension.setCpu(cpuTotalValue);

            extension.setTerminalVersion(ctx.getString(R.string.version)); //当前终端的版本号
            // The machine code is derived from the device id, not the MAC.
            extension.setMachineCode(validate.getCode(code)); //终端的机器码
            extension.setFirmwareVersion(DeviceInfoHelper.getFirmwareVersion()); // 固件版本
            // Reads the version name of the installed receiver app by its package name.
            extension.setReceiverVersion(SystemService.getAppVersionName(ctx, "cn.renleno.receiver"));

            String signature = validate.getSignature(ctx);
            // Only an empty signature triggers the request; "".equals(null) is false, so a null
            // signature skips it.
            if ("".equals(signature)) {
                // 没有注册码时向后台获取
                String url = config.getWebUrl() + "/app-api/media/device-register/get-registration-code";
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                url = OkHttpHelper.dealGetUrl(url, params);
                // The callback saves the returned code through setSignature only when it is not
                // null.
                OkHttpHelper.getInstance().get(url, new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(Request request, Response response, String signature, String msg, String code) {
                        if (signature != null) {
                            validate.setSignature(signature, ctx);
                        }
                    }
                });
            }
            // The stored code is read again here, so a code saved by the callback above is
            // included if the callback has already run.
            extension.setRegistrationCode(validate.getSignature(ctx));//注册码
            deviceReqVO.setExtension(extension);

            if (!isRegistered) {
                // 第一次,同步注册
                String url = config.getWebUrl() + "/app-api/media/device/register";
                // syncPost's boolean becomes the result. On success the response body is stored
                // both as the secret key and as the secret key map.
                result = OkHttpHelper.getInstance().syncPost(url, deviceReqVO, new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(Request request, Response response, String s, String msg, String code) {
                        config.setSecretKey(ctx, s);
                        config.setSecretKeyMap(ctx, s);
                        SystemService.getDeviceId(ctx);
                    }
                });
                // Only a successful registration sets the registered flag, so after a failure the
                // next run tries to register again rather than update.
                if (result) {
                    config.setRegistered(ctx, true);
                }
            } else {
                String url = config.getWebUrl() + "/app-api/media/device/update";
                // The update's response body is only printed. The boolean from syncPut is the
                // result.
                result = OkHttpHelper.getInstance().syncPut(url, deviceReqVO, new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(Request request, Response response, String s, String msg, String code) {
                        System.out.println(s);
                    }
                });
            }

            super.output(tag + ":report player " + result);
        } catch (Exception e) {
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
            Log.e(tag, e.toString());
        }
        // Reached after both success and exception, so the observer hears about every outcome,
        // including failures.
        super.result(this, result);
        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    /**
     * No precondition: prepare always allows doWork to run.
     */
    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
