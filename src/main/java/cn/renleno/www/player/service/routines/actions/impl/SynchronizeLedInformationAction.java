/*
 * Builds an LED description from the configured LED name, address and port, and registers it with
 * the LED service at the server's web data page URL. prepare waits up to 5000 ms for the server;
 * doWork then builds the model through getLedInfo and takes Register's return value as its result.
 * Any exception is caught and written through output, which leaves the result false. When prepare
 * or doWork fails, the action is discarded rather than kept.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.text.TextUtils;

import cn.renleno.www.models.led.LEDAttributeModel;
import cn.renleno.www.models.led.LedModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.LEDService;

import java.util.ArrayList;

public class SynchronizeLedInformationAction extends ActionBase {

    /**
     * Full class name, put in front of every output line.
     */
    private String tag = this.getClass().getName();
	   
    private int index = 0;
    /**
     * Sent as the "localport" attribute, so the registered value is "9999".
     */
    private int localport = 9999;
    private String host = "";
    private int remoteport = 6666;
    private int address = 0;
    private int notifymode = 2;
    private int wmhandle = 0;
    private int wmmessage = 0;

    @Override
	public boolean doWork() throws InterruptedException {
        // Stays false on the exception path, since the catch does not set it.
        boolean result = false;
        try {
            ServerManager m_serverManager = (ServerManager)ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            ConfigurationManager m_config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager m_appState = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String ledname = m_config.getLedName();
            String ledaddress = m_config.getLedAddress();
            int ledport = m_config.getLedPort();
            // Null when the LED name or address is empty; then nothing is registered and the
            // action fails.
            LedModel ledmodel = this.getLedInfo(ledname, ledaddress, ledport);
            if(ledmodel != null){
                LEDService ledservice = new LEDService(m_serverManager.getWebDataPageUrl());
                boolean isregister = ledservice.Register(ledmodel);
                super.output(tag + ":ReportLedInformation Register=" + isregister);
                // This status line only says that a model was built; success itself is decided by
                // Register below.
                super.output(tag + ":ReportLedInformation status=" + true);
                result = isregister;
            }
            else{
                super.output(tag + ":ReportLedInformation status=" + false);
                result = false;
            }
        }
        catch(Exception e){
            super.output("Exception in " + tag + ":" + e.toString());
        }
        // Called after the try, so the exception path also reports false; ActionBase.result has
        // the same signature as the IResultObserver.result that the handler registers.
        super.result(this, result);
        return result;
    }

    @Override
	public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
	public boolean prepare() throws InterruptedException {
        // True if the server became ready within 5 * 1000 = 5000 ms.
        return ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).waitServerReady(5 * 1000);
    }

    @Override
	public boolean discardWhenPrepareFailed() {
        return true;
    }

    /**
     * Returns null unless both ledname and ledaddress are non-empty (TextUtils.isEmpty counts null
     * as empty); otherwise a model with the name, this device's id and twelve name/value
     * attributes in a fixed order, all values as text.
     */
    private LedModel getLedInfo(String ledname, String ledaddress, int port)
    {
        LedModel ledmodel = null;
        if (!TextUtils.isEmpty(ledname) && !TextUtils.isEmpty(ledaddress)) {

            ConfigurationManager m_config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager m_appState = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            ledmodel = new LedModel();
            ledmodel.setName(ledname);
            // The device id ties the registration to this player.
            String deviceid = SystemService.getDeviceId(m_appState.getContext());
            ledmodel.setDeviceId(deviceid);
            ArrayList<LEDAttributeModel> attmodels = new ArrayList<LEDAttributeModel>();
            ledmodel.setAttributes(attmodels);

            LEDAttributeModel ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("ip");
            // Apart from remoteport, this is the only attribute taken from configuration; the
            // others are fixed text or fields.
            ledattrmodel.setValue(ledaddress);
            attmodels.add(ledattrmodel);

            //默认网络模式下，led显示屏可配置参数
            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("width");
            ledattrmodel.setValue("32");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("height");
            ledattrmodel.setValue("60");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("address");
            ledattrmodel.setValue("2");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("baudrate");
            ledattrmodel.setValue("9600");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("channelingno");
            ledattrmodel.setValue("1");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("localport");
            // From the localport field, giving "9999".
            ledattrmodel.setValue(String.valueOf(localport));
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("model");
            ledattrmodel.setValue("shizhan_vs");
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("remoteport");
            // Taken from the port argument, which is the configured LED port, and not from the
            // remoteport field.
            ledattrmodel.setValue(String.valueOf(port));
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("bright");
            // String.valueOf(10) gives "10"; every attribute value is sent as a string.
            ledattrmodel.setValue(String.valueOf(10));
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("speed");
            ledattrmodel.setValue(String.valueOf(5));
            attmodels.add(ledattrmodel);

            ledattrmodel = new LEDAttributeModel();
            ledattrmodel.setName("communicatemode");
            ledattrmodel.setValue("network");
            attmodels.add(ledattrmodel);
        }
        return ledmodel;
    }
}
