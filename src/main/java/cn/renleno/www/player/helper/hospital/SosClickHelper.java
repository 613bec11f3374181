/*
 * Turns raw SOS button presses into single-press and double-press events, one stream per stitch
 * code. Each press goes through onSosClickEvent, which keeps one SosClickModel per code in a
 * shared static map and asks it to classify the press. A result of 1 is delayed by 750 ms so that
 * a following double press can replace it. The Handler then forwards the outcome to
 * SosEventManager, using the context from the latest getInstance call.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.renleno.www.models.hospital.avc.sos.SosClickModel;
import cn.renleno.www.player.manager.hospital.SosEventManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * sos按键单击/双击事件分析模块
 */
public class SosClickHelper {

    private static final String TAG = SosClickHelper.class.getSimpleName();

    private final int CALL = 1;// 表示单击
    private final int CANCEL_CALL = 2;//表示双击

    private static SosClickHelper sosClickHelper;
    /**
     * Static, so the click history for each code outlives any instance; entries are only added,
     * never removed.
     */
    private static ConcurrentHashMap<Integer, SosClickModel> clickList = new ConcurrentHashMap<>();
    /**
     * Overwritten on every getInstance call; the handler reads it when a message fires, so events
     * use the newest context, not the one current at press time.
     */
    private static Context contexts;

    private Handler handler;

    public SosClickHelper() {
        // The no-argument Handler constructor binds to the looper of the thread that first builds
        // the singleton, and messages are delivered on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj carries CALL or CANCEL_CALL and msg.what carries the stitch code;
                // SosEventManager gets false for a single press and true for a double press.
                int type = (int) msg.obj;
                if (type == CALL) {
                    // 呼叫（单击）
                    SosEventManager.getInstance(contexts).onSosButtonEvent(contexts, msg.what, false);
                } else if (type == CANCEL_CALL) {
                    // 取消呼叫（双击）
                    SosEventManager.getInstance(contexts).onSosButtonEvent(contexts, msg.what, true);
                }
            }
        };
    }

    public static SosClickHelper getInstance(Context context) {
        synchronized (SosClickHelper.class) {
            synchronized (SosClickHelper.class) {
                contexts = context;
                if (sosClickHelper == null) {
                    sosClickHelper = new SosClickHelper();
                }
            }
            return sosClickHelper;
        }
    }

    public void onSosClickEvent(int stitchCode) {
        synchronized (SosClickHelper.class) {
            if (!clickList.containsKey(stitchCode)) {
                SosClickModel sosClickModel = new SosClickModel();
                sosClickModel.setStitchCode(stitchCode);

                clickList.put(stitchCode, sosClickModel);
            }

            SosClickModel sosClickModel = clickList.get(stitchCode);
            if (sosClickModel != null) {
                int result = sosClickModel.resolveClickEvent();
                if (result == 0) {
                    return;
                } else if (result == 1) {
                    // Removing by what = stitchCode touches only this button's pending message.
                    // Example: a press at 0 ms gives 1 and schedules CALL for 750 ms; if the next
                    // press returns 2 at 300 ms, the pending CALL is dropped and CANCEL_CALL goes
                    // out at once.
                    handler.removeMessages(stitchCode);

                    // 延时发送，以便区分单击与双击
                    Message message = new Message();
                    message.what = stitchCode;
                    message.obj = CALL;
                    handler.sendMessageDelayed(message, 750);
                } else if (result == 2) {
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
