/*
 * Turns raw SOS button clicks into delayed call events and immediate cancel events. Each stitch
 * code gets its own SosClickModel, created on its first click and kept in a static map. The result
 * of that model's resolveClickEvent decides whether a call is scheduled, a cancel is sent, or
 * nothing happens. Results travel as Handler messages whose what is the stitch code, so each
 * code's pending message is replaced on its own. The handler forwards them to SosEventManager with
 * the context stored by the latest getInstance call.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.renleno.www.models.avc.sos.SosClickModel;
import cn.renleno.www.player.manager.SosEventManager;

import java.util.concurrent.ConcurrentHashMap;

public class SosClickDetector {

    private final static String TAG = SosClickDetector.class.getSimpleName();

    private static SosClickDetector sosClickDetector = null;

    private static ConcurrentHashMap<Integer, SosClickModel> clickList = new ConcurrentHashMap<>();

    private final  int CALL = 1;
    private final  int CANCEL_CALL = 2;

    private static Context contexts;
    public static synchronized SosClickDetector getInstance(Context context) {
        synchronized (SosClickDetector.class) {
            // Overwritten on every call, so the handler uses the context from the most recent
            // caller, not the first one.
            contexts = context;
            if (sosClickDetector == null) {
                sosClickDetector = new SosClickDetector();
            }
        }
        return sosClickDetector;
    }

    public void onSosClickEvent(int stitchCode) {
        synchronized (SosClickDetector.class) {
            if (!clickList.containsKey(stitchCode)) {
                SosClickModel sosClickModel = new SosClickModel();
                sosClickModel.setStitchCode(stitchCode);
                clickList.put(stitchCode, sosClickModel);
            }

            SosClickModel sosClickModel = clickList.get(stitchCode);
            if (sosClickModel != null) {
                int result = sosClickModel.resolveClickEvent();
                if (result != 0) {
                    if (result == CALL) {
                        handler.removeMessages(stitchCode);
                        Message message = new Message();
                        message.what = stitchCode;
                        message.obj = CALL;
                        // The call is held back for 750 ms. Another result for the same code
                        // inside that window removes it, so a cancel arriving then reaches
                        // SosEventManager without the call before it.
                        handler.sendMessageDelayed(message, 750);
                    } else if (result == CANCEL_CALL) {
                        handler.removeMessages(stitchCode);
                        Message message = new Message();
                        message.what = stitchCode;
                        message.obj = CANCEL_CALL;
                        handler.sendMessage(message);
                    }

                    Log.i(TAG, "result = " + result);
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * first calls getInstance. msg.obj carries the boxed result and is unboxed below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int messageType = (int) msg.obj;
            switch (messageType) {
                case CALL:
                    SosEventManager.getInstance(contexts).onSosButtonEvent(contexts, msg.what, false);
                    break;
                case CANCEL_CALL:
                    SosEventManager.getInstance(contexts).onSosButtonEvent(contexts, msg.what, true);
                    break;
            }
        }
    };
}
