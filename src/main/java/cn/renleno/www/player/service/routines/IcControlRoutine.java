/*
 * Opens a serial device object for each serial port found on the system and keeps them in a map
 * keyed by port path. start enumerates the ports and skips /dev/ttyGS0 to ttyGS3 and every
 * /dev/ttyUSB path. The type of each device is chosen from configuration: a port that matches the
 * configured telephone, temperature or door-control port gets that device type; otherwise every
 * remaining port gets a remote swing-card device when that option is on, or an IC card device when
 * it is off. The write and open-door helpers pass data to every mapped device of the matching
 * type, and stop shuts all devices down and empties the map.
 */
package cn.renleno.www.player.service.routines;

import android.text.TextUtils;

import android_serialport_api.SerialPortFinder;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.service.routines.serialdevice.DoorControlDevice;
import cn.renleno.www.player.service.routines.serialdevice.IcCardDevice;
import cn.renleno.www.player.service.routines.serialdevice.RemoteSwingCradDevice;
import cn.renleno.www.player.service.routines.serialdevice.SerialDevice;
import cn.renleno.www.player.service.routines.serialdevice.TelephoneDevice;
import cn.renleno.www.player.service.routines.serialdevice.TemperatureDevice;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.IOException;
import java.util.HashMap;

/**
 * 读取串口数据的服务路由
 */
public class IcControlRoutine implements IRoutine {

    /**
     * 串口路径与对应的串口设备
     */
    private HashMap<String, SerialDevice> serialDeviceMap = new HashMap<String, SerialDevice>();

    /**
     * Read on every controlDevice call, so configuration changes take effect the next time the
     * ports are scanned.
     */
    private ConfigurationManager config;

    public IcControlRoutine() {
        config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    }

    @Override
    public void start() {
        monitorAllDevicesPath();
    }

    @Override
    public void stop() {
        // Each device is stopped before the map is cleared; if one stop throws, the rest are
        // skipped and the map is not cleared.
        try {
            if (serialDeviceMap != null) {
                for (SerialDevice device : serialDeviceMap.values()) {
                    device.stop();
                }
                serialDeviceMap.clear();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * 监听所有串口设备
     */
    private void monitorAllDevicesPath() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        String[] entryValues = serialPortFinder.getAllDevicesPath();//获取所有串口设备
        // Clearing drops old entries without stopping them, so stop should run before a second
        // start.
        serialDeviceMap.clear();//清空串口
        for (String path : entryValues) {
            // An exception while opening one port is printed and the scan continues with the next
            // port.
            if (!path.equals("/dev/ttyGS3") && !path.equals("/dev/ttyGS2") && !path.equals("/dev/ttyGS1") && !path.equals("/dev/ttyGS0") && !path.contains("/dev/ttyUSB")) {
                try {
                    controlDevice(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据串口所连接的设备类型，创建对应的串口设备
     */
    public void controlDevice(String devicePath) throws IOException {
        if (!TextUtils.isEmpty(devicePath)) {
            SerialDevice serialDevice;
            String serialTelephone = isConnectSerialTelephone();
            String serialTemperature = isConnectSerialTemperature();
            String serialDoorControl = isConnectSerialDoorControl();
            // The checks run in order, so if two configured ports are the same path, telephone
            // wins over temperature and temperature over door control.
            if (!TextUtils.isEmpty(serialTelephone) && serialTelephone.equals(devicePath)) {
                serialDevice = new TelephoneDevice();
            } else if (!TextUtils.isEmpty(serialTemperature) && serialTemperature.equals(devicePath)) {
                serialDevice = new TemperatureDevice();
            } else if (!TextUtils.isEmpty(serialDoorControl) && serialDoorControl.equals(devicePath)) {
                serialDevice = new DoorControlDevice();
            } else if (isConnectSerialXinYu()) {
                serialDevice = new RemoteSwingCradDevice();
            } else {
                serialDevice = new IcCardDevice();
            }
            serialDevice.doSomething(devicePath);
            // The device is added to the map only after doSomething returns; if it throws, the
            // path is left unmapped.
            serialDeviceMap.put(devicePath, serialDevice);
        }
    }


    /**
     * 开门变量初始化
     */
    public void initOpenDoor(String studentId, String doorNumber, String quantity, String subgroup, Integer openTime) {
        // Forwards to every door-control device; if none is mapped, the call does nothing.
        if (serialDeviceMap != null) {
            for (SerialDevice device : serialDeviceMap.values()) {
                if (device instanceof DoorControlDevice) {
                    ((DoorControlDevice) device).initOpenDoor(studentId, doorNumber, quantity, subgroup, openTime);
                }
            }
        }
    }

    /**
     * 电话串口写数据
     */
    public void setTelephoneSerialPortWInstruct(String instruct) {
        // Sends the instruction to every mapped telephone device; with none mapped it is ignored.
        if (serialDeviceMap != null) {
            for (SerialDevice device : serialDeviceMap.values()) {
                if (device instanceof TelephoneDevice) {
                    ((TelephoneDevice) device).setWriteThreadInstruct(instruct);
                }
            }
        }

    }

    /**
     * 温度串口写数据
     */
    public void writeTempData(String data) {
        // Sends the data to every mapped temperature device; with none mapped it is ignored.
        if (serialDeviceMap != null) {
            for (SerialDevice device : serialDeviceMap.values()) {
                if (device instanceof TemperatureDevice) {
                    ((TemperatureDevice) device).setWriteThreadInstruct(data);
                }
            }
        }

    }

    /**
     * 判断串口是否连接电话设备
     */
    private String isConnectSerialTelephone() {
        // Returns null when the telephone port is disabled; otherwise "/dev/ttyS" plus the
        // configured port, e.g. port 3 gives /dev/ttyS3.
        String serialPortTelephone = null;
        if (config.getIsOpenTelephoneSerialPort()) {
            serialPortTelephone = "/dev/ttyS" + config.getTelephoneSerialPort();
        }
        return serialPortTelephone;
    }

    /**
     * 判断串口是否连接温度设备
     */
    private String isConnectSerialTemperature() {
        String serialPortTemperature = null;
        if (config.getIsOpenTemperatureDevice()) {
            serialPortTemperature = "/dev/ttyS" + config.getTemperatureDeviceSerialPort();
        }
        return serialPortTemperature;
    }

    /**
     * 判断串口是否连接门禁设备
     */
    private String isConnectSerialDoorControl() {
        String serialPortDoorControl = null;
        // Door control counts as enabled when a module id is configured, and the port comes from a
        // separate setting.
        if (!TextUtils.isEmpty(config.getDoorControlModuleId())) {
            serialPortDoorControl = "/dev/ttyS" + config.getDoorControlModuleIdSerialPort();
        }
        return serialPortDoorControl;
    }

    /**
     * 判断串口是否连接新御发卡器设备
     */
    private boolean isConnectSerialXinYu() {
        return config.getIsOpenRemoteSwingCard();
    }
}
