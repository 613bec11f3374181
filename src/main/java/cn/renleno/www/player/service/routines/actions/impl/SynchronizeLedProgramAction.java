/*
 * Builds the same kind of LED description from the configured name, address and port, and
 * registers it with the LED service at the server's web data page URL. prepare waits up to 5000 ms
 * for the server; doWork builds the model through getLedInfo and calls Register only when a model
 * exists. The result is true whenever no exception is thrown, whatever Register returns and even
 * when no model could be built. When prepare or doWork fails, the action is discarded.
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

public class SynchronizeLedProgramAction extends ActionBase {

    /**
     * Full class name, put in front of each output line.
     */
    private String tag = this.getClass().getName();
	   
    private int index = 0;
    /**
     * Sent as the "localport" attribute, value "9999".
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
        // Stays false only if an exception skips the assignment below.
        boolean result = false;
        try {
            ServerManager serverManager = (ServerManager)ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager appStateManager = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String ledname = config.getLedName();
            String ledaddress = config.getLedAddress();
            int ledport = config.getLedPort();
            // Null when the LED name or address is empty; this is logged as status=false but does
            // not fail the action.
            LedModel ledmodel = this.getLedInfo(ledname, ledaddress, ledport);
            if(ledmodel != null){
                LEDService ledService = new LEDService(serverManager.getWebDataPageUrl());
                // Register's outcome is only logged and does not feed result.
                boolean isregister = ledService.Register(ledmodel);
                super.output(tag + ":ReportLedInformation Register=" + isregister);
                super.output(tag + ":ReportLedInformation status=" + true);
            }
            else{
                super.output(tag + ":ReportLedInformation status=" + false);
            }
            // Reached on both branches, so the observer sees a failure only after an exception.
            result = true;
        }
        catch(Exception e){
            super.output("Exception in " + tag + ":" + e.toString());
        }
        // Reported outside the try so the exception path also reaches the observer; the signature
        // matches IResultObserver.result, which the handler registers.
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
     * Returns null unless both ledname and ledaddress are non-empty (TextUtils.isEmpty treats null
     * as empty); otherwise a model with the name, this device's id and twelve string attributes in
     * a fixed order.
     */
    private LedModel getLedInfo(String ledname, String ledaddress, int port)
    {
        LedModel ledmodel = null;
        if (!TextUtils.isEmpty(ledname) && !TextUtils.isEmpty(ledaddress)) {

            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager appStateManager = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            ledmodel = new LedModel();
            ledmodel.setName(ledname);
            // The device id ties the registration to this player.
            String deviceid = SystemService.getDeviceId(appStateManager.getContext());
            ledmodel.setDeviceId(deviceid);
            ArrayList<LEDAttributeModel> attmodels = new ArrayList<LEDAttributeModel>();
            ledmodel.setAttributes(attmodels);

            LEDAttributeModel ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("ip");
            // The LED address comes from configuration; most other values are fixed text.
            ledAttributeModel.setValue(ledaddress);
            attmodels.add(ledAttributeModel);

            //默认网络模式下，led显示屏可配置参数
            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("width");
            ledAttributeModel.setValue("32");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("height");
            ledAttributeModel.setValue("60");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("address");
            ledAttributeModel.setValue("2");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("baudrate");
            ledAttributeModel.setValue("9600");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("channelingno");
            ledAttributeModel.setValue("1");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("localport");
            // From the localport field, giving "9999".
            ledAttributeModel.setValue(String.valueOf(localport));
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("model");
            ledAttributeModel.setValue("shizhan_vs");
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("remoteport");
            // From the port argument, which is the configured LED port, not from the remoteport
            // field.
            ledAttributeModel.setValue(String.valueOf(port));
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("bright");
            // String.valueOf(10) is "10"; every attribute value is text.
            ledAttributeModel.setValue(String.valueOf(10));
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("speed");
            ledAttributeModel.setValue(String.valueOf(5));
            attmodels.add(ledAttributeModel);

            ledAttributeModel = new LEDAttributeModel();
            ledAttributeModel.setName("communicatemode");
            ledAttributeModel.setValue("network");
            attmodels.add(ledAttributeModel);
        }
        return ledmodel;
    }
}
