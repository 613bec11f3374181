/*
 * A data holder with setters only. It has no getters, so its values are read back only by code
 * that reaches the fields directly. Until they are set, registered is false, serverPort is 0, and
 * every String and list is null. Both lists hold ApkInfoModel entries: one for installed apps, one
 * for loaded plugins.
 */
package cn.renleno.www.player.web.model;

import java.util.List;

/**
 * Player information shown by the web console.
 */
public class PlayerModel {
    private String deviceId;

    private String playerName;

    private String localIp;

    private String networkIp;

    private String mac;

    private boolean registered;

    private String firmwareVersion;

    private String playState;

    private String serverIp;

    private int serverPort;

    private List<ApkInfoModel> apkInfoList;

    private List<ApkInfoModel> pluginInfoList;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setNetworkIp(String networkIp) {
        this.networkIp = networkIp;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Stores the caller's list reference as given. Later changes to that list show up in this
     * model.
     */
    public void setApkInfoList(List<ApkInfoModel> apkInfoList) {
        this.apkInfoList = apkInfoList;
    }

    public void setPluginInfoList(List<ApkInfoModel> pluginInfoList) {
        this.pluginInfoList = pluginInfoList;
    }
}
