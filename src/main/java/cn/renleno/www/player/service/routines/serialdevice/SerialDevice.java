package cn.renleno.www.player.service.routines.serialdevice;

import java.io.IOException;
import java.nio.charset.Charset;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.serialprot.util.SerialPortUtils;

/**
 * A device on one serial port of the terminal (card reader, telephone module, thermometer, door
 * controller). IcControlRoutine makes one per port, opens it with doSomething and closes it with
 * stop.
 */
public abstract class SerialDevice {

    protected String tag = getClass().getSimpleName();

    protected ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);

    /**
     * Opens the port at path and starts reading it.
     */
    public abstract void doSomething(String path) throws IOException;

    /**
     * Stops reading and closes the port.
     */
    public abstract void stop();

    /**
     * The bytes as upper-case hex pairs split by spaces ("02 ED 40"); "" for null.
     */
    public String ByteArrToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return SerialPortUtils.ByteArrToHex(bytes);
    }

    /**
     * The bytes read as ASCII text (the telephone module answers in AT text); "" for null.
     */
    public String ByteArrToTxtStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    /**
     * Writes a line to the player's log under this device's tag.
     */
    public void output(String message) {
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        if (logManager != null) {
            logManager.log(tag, message);
        }
    }
}
