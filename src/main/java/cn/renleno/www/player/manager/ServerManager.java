/*
 * Holds the player's view of its server: it builds the web base URL from the configuration
 * manager's server IP and web port, and derives the data-page URL from that base. It keeps two
 * readiness events that callers can wait on until the address is known. setServerReadyState drives
 * both events, while setWebReadyState drives only the web one. It also stores the online state,
 * the web and FTP download pages and the download-server preference, and it reads the FTP port,
 * user name and password back out of the stored FTP page string.
 */
package cn.renleno.www.player.manager;

import android.content.Context;

import cn.renleno.www.constant.enums.OnlineState;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.StringUtils;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.preferences.tool.SharedPreferencesHelper;
import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.validate.SoftValidate;

public class ServerManager extends Manager {
    /**
     * Starts unsignalled. Once signalled, the web address counts as usable; getWebDataPageUrl and
     * waitWebReady wait on this event.
     */
    private ManualResetEvent webAddressReadyEvent = new ManualResetEvent(false);
    /**
     * setServerReadyState(true) signals this together with the web event; only waitServerReady
     * waits on this one.
     */
    private ManualResetEvent serverReadyEvent = new ManualResetEvent(false);
    private OnlineState onlineState = OnlineState.OFFLINE;

    /**
     * Cached base URL, where empty means not built yet. setWebPort empties it so the next
     * getWebUrl rebuilds it with the new port.
     */
    private String webUrl = "";
    public String getWebUrl() {
        if (StringUtil.isEmpty(webUrl)) {
            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            webUrl = "http://" + config.getServerIp() + ":" + config.getWebPort();
        }

        return webUrl;
    }

    public String getServerIp() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return config.getServerIp();
    }

    public int getServerPort() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return config.getServerPort();
    }

    /**
     * 服务器http地址（http://ip:port）
     */
    public String getHttpHost() {
        return getWebUrl();
    }

    /**
     * 服务器http地址，不等待地址就绪
     */
    public String getHttpHostNotWait() {
        return getWebUrl();
    }

    /**
     * 数据页地址（http://ip:port/sw.aspx），不等待地址就绪
     */
    public String getWebDataPageUrlNotWait() {
        return getHttpHostNotWait() + "/sw.aspx";
    }

    /**
     * 等待web地址就绪后返回数据页地址
     */
    public String getWebDataPageUrl() throws InterruptedException {
        return getWebDataPageUrl(0);
    }

    /**
     * 等待web地址就绪后返回数据页地址
     * @param millisecondsTimeout	超时时间(毫秒),0-表示一直等
     * @return 超时仍未就绪时为null
     */
    public String getWebDataPageUrl(int millisecondsTimeout) throws InterruptedException {
        // When waitWebReady returns false, the caller gets null instead of a URL.
        if (!waitWebReady(millisecondsTimeout)) {
            return null;
        }
        return getWebDataPageUrlNotWait();
    }

    /**
     * 文件下载页地址：与数据页是同一个页面（responderId=downloadFile）
     */
    public String getWebDataDownloadPageUrl() throws InterruptedException {
        return getWebDataPageUrlNotWait();
    }

    /**
     * 软件注册可能已过期：设备码和MAC码都未注册，且试用期已过（与 ValidateRoutine 同一检查）
     */
    public boolean isRegistrationExpiredPossible() {
        ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        Context context = application.getContext();
        // Without a context the registration cannot be checked, so the answer is false.
        if (context == null) {
            return false;
        }
        SoftValidate validate = SoftValidate.instance();
        // Registration under either the device-ID code or the MAC code is enough. Only when
        // neither is registered does the trial-expiry check decide the result.
        if (validate.isRegistered(context, validate.getCode(SystemService.getDeviceId(context)))
                || validate.isRegistered(context, validate.getCode(SystemService.getMAC(context)))) {
            return false;
        }
        return validate.isExpired(context);
    }

    public boolean isOnline() {
        return onlineState == OnlineState.ONLINE;
    }

    /**
     * 设置web地址就绪状态:true表示地址已经获得并应用,默认:false
     * @param state true or false
     */
    public void setWebReadyState(boolean state) throws InterruptedException {
        if (state) {
            webAddressReadyEvent.set();
        } else {
            webAddressReadyEvent.reset();
        }
    }

    /**
     * 等待web地址就绪
     * @param millisecondsTimeout	超时时间(毫秒),0-表示一直等
     * @return	true表示地址已经就绪
     * @throws InterruptedException
     */
    public boolean waitWebReady(int millisecondsTimeout) throws InterruptedException {
        // A zero or a negative timeout takes the untimed wait, so a negative value never reaches
        // the timed overload.
        if (millisecondsTimeout <= 0) {
            return webAddressReadyEvent.waitOne();
        }
        return webAddressReadyEvent.waitOne(millisecondsTimeout);
    }

    /**
     * 设置服务器地址就绪状态:true表示地址已经获得并应用,默认:false
     *
     * @param state true or false
     */
    public void setServerReadyState(boolean state) throws InterruptedException {
        // Setting server readiness also sets web readiness, and resetting it also resets web
        // readiness, so waiters on either event are released or held together. setWebReadyState
        // can still change the web event on its own.
        if (state) {
            serverReadyEvent.set();
            setWebReadyState(true);
        } else {
            serverReadyEvent.reset();
            setWebReadyState(false);
        }
    }

    /**
     * 等待服务器就绪
     * @param millisecondsTimeout	超时时间(毫秒),0-表示一直等
     * @return	true表示地址已经就绪
     * @throws InterruptedException
     */
    public boolean waitServerReady(int millisecondsTimeout) throws InterruptedException {
        if (millisecondsTimeout <= 0) {
            return serverReadyEvent.waitOne();
        }
        return serverReadyEvent.waitOne(millisecondsTimeout);
    }

    public synchronized void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }
    public OnlineState getOnlineState() {
        return onlineState;
    }

    /**
     * 旧版web信息(WebInformationAction)：web端口存入设置；数据页、下载页、FTP下载页保存在内存；
     * 下载服务器存入 player/downloadServer(EvaluatorHelper.getDownloadServer 读同一个键)
     */
    private String webDataPage;
    private String webDataDownloadPage;
    private String ftpDataDownloadPage;

    public void setWebPort(int port) {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setWebPort(port);
        // Emptying the cached URL makes the next getWebUrl rebuild it with the port just stored.
        webUrl = "";
    }

    public void setWebDataPage(String page) {
        webDataPage = page;
    }

    public void setWebDataDownloadPage(String page) {
        webDataDownloadPage = page;
    }

    public String getWebDataDownloadPage() {
        return webDataDownloadPage;
    }

    public void setDownloadServer(String server) {
        // The value is persisted under the key downloadServer in the configuration's preferences
        // file rather than held in a field, so it outlives this object.
        SharedPreferencesHelper.putString(ConfigurationManager.PREFERENCES_NAME, "downloadServer", server);
    }

    public void setFtpDataDownloadPage(String page) {
        ftpDataDownloadPage = page;
    }

    /**
     * FTP下载页(ftp://host...?port=&username=&password=)；端口、用户名、密码从中取出
     */
    public String getFtpDataDownloadPageUrl() {
        return ftpDataDownloadPage;
    }

    public int getFtpPort() {
        // Integer.parseInt throws NumberFormatException when the text taken from the stored FTP
        // page is not a decimal integer.
        return Integer.parseInt(StringUtils.getFtpPort(ftpDataDownloadPage));
    }

    public String getFtpUserName() {
        return StringUtils.getFtpUserName(ftpDataDownloadPage);
    }

    public String getFtpPassword() {
        return StringUtils.getFtpPassword(ftpDataDownloadPage);
    }
}
