/*
 * Registers the configured LED screen with the web service. doWork reads the LED name, address and
 * port from ConfigurationManager and builds a LedModel from them, the device id and a fixed set of
 * attributes. It then submits the model with LEDService.Register. A missing name or address, a
 * failed registration or any exception makes the result false, which is passed to the result
 * observer and returned.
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

public class ReportLedInformationAction extends ActionBase {
    private String  tag = this.getClass().getName();
    private int index = 0;
    /**
     * Of the fields only localport is read; getLedInfo sends it as the "localport" attribute.
     */
    private int localport = 9999;
    private String host = "";
    private int remoteport = 6666;
    private int address = 0;
    private int notifymode =2;
    private int wmhandle = 0;
    private int wmmessage = 0;

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // doWork is gated on the same server-ready wait as CalibrateTimeAction.
        return serverManager.waitServerReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean success = false;
        try {
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			ApplicationStateManager app = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String ledname = manager.getLedName();
            // These locals hide the same-named fields. The configured address and port are what
            // get reported.
            String host = manager.getLedAddress();
            int remoteport = manager.getLedPort();
            LedModel model = getLedInfo(ledname, host, remoteport);

            // A null model means the name or address was empty. That case fails without any
            // network call.
            if (model!=null) {
                // LEDService is built from the server's web data page URL, so the registration
                // goes to the same web host the server manager reports.
                LEDService ledService = new LEDService(serverManager.getWebDataPageUrl());
                success = ledService.Register(model);
                
                output(tag + ":ReportLedInformation Register=" + success);
                output(tag + ":ReportLedInformation status=true");
            }else{
                success = false;
                output(tag + ":ReportLedInformation status=" + success);
            }
        } catch(Exception e) {
            // Exceptions are only printed through output and not written to PlayerLogWriter,
            // unlike the other actions here. success stays false.
            super.output("Exception in "+ this.tag +":"+e.toString());
        }

        super.result(this, success);
        return success;
    }

    /**
     * Returns null when ledName or host is empty, otherwise a model named ledName for this device.
     * Only the name, ip and remote port vary; every other attribute is a constant.
     */
    private LedModel getLedInfo(String ledName,String host,int remoteport){
        if(TextUtils.isEmpty(ledName)||TextUtils.isEmpty(host)){
            return null;
        }
        ConfigurationManager manager1 = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ApplicationStateManager app = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        LedModel model = new LedModel();

        String name =ledName;
        model.setName(name);
        String deviceId = SystemService.getDeviceId(app.getContext());
        model.setDeviceId(deviceId);
        ArrayList<LEDAttributeModel> attributs = new ArrayList<LEDAttributeModel>();
        // The list is attached before it is filled. Each add below goes into the list the model
        // was given.
        model.setAttributes(attributs);

        LEDAttributeModel ip = new LEDAttributeModel();
        ip.setName("ip");
        ip.setValue(host);
        attributs.add(ip);

        LEDAttributeModel width = new LEDAttributeModel();
        width.setName("width");
        width.setValue("64");
        attributs.add(width);

        LEDAttributeModel height = new LEDAttributeModel();
        height.setName("height");
        height.setValue("32");
        attributs.add(height);

        LEDAttributeModel address = new LEDAttributeModel();
        address.setName("address");
        address.setValue("255");
        attributs.add(address);

        LEDAttributeModel baudrate = new LEDAttributeModel();
        baudrate.setName("baudrate");
        baudrate.setValue("9600");
        attributs.add(baudrate);

        LEDAttributeModel channelingno = new LEDAttributeModel();
        channelingno.setName("channelingno");
        channelingno.setValue("1");
        attributs.add(channelingno);

        LEDAttributeModel localport = new LEDAttributeModel();
        localport.setName("localport");
        // Uses the field value 9999, not a configured port.
        localport.setValue(String.valueOf(this.localport));
        attributs.add(localport);

        LEDAttributeModel modelAttribute = new LEDAttributeModel();
        modelAttribute.setName("model");
        modelAttribute.setValue("shizhan_vs");
        attributs.add(modelAttribute);

        LEDAttributeModel remotePort = new LEDAttributeModel();
        remotePort.setName("remoteport");
        // Unlike localport, this uses the parameter passed from the configuration.
        remotePort.setValue(String.valueOf(remoteport));
        attributs.add(remotePort);

        LEDAttributeModel bright = new LEDAttributeModel();
        bright.setName("bright");
        bright.setValue(String.valueOf(7));
        attributs.add(bright);

        LEDAttributeModel speed = new LEDAttributeModel();
        speed.setName("speed");
        speed.setValue(String.valueOf(5));
        attributs.add(speed);

        LEDAttributeModel communicatemode = new LEDAttributeModel();
        communicatemode.setName("communicatemode");
        communicatemode.setValue("network");
        attributs.add(communicatemode);

        return model;
    }
}
