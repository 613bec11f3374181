/*
 * Singleton entry point for key events from external devices. It logs every event, then forwards
 * it to a new LangoKey handler only when BaseBoard reports a Lango351Board receiver; otherwise the
 * event is dropped.
 */
package cn.renleno.www.player.services.keycode;

import android.util.Log;
import android.view.KeyEvent;

import cn.renleno.www.player.services.board.Lango351Board;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class ExtDeviceKeyHandler implements IKeyHandler {
    private ExtDeviceKeyHandler(){

    }

    public static ExtDeviceKeyHandler getInstance(){
        return Holder.EXTERNAL_DEVICE_HELPER;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that happen once.
     */
    private static class Holder {
        private static final ExtDeviceKeyHandler EXTERNAL_DEVICE_HELPER = new  ExtDeviceKeyHandler();
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        Log.e("ExtDeviceKeyHandler","onKeyEvent keyCode " + keyCode + ", event " + event.getAction());
        if(BaseBoard.isBoardWithReceiver(Lango351Board.class)) {
            LangoKey.getKeyHandler().onKeyEvent(keyCode,event);
        }
    }
}
