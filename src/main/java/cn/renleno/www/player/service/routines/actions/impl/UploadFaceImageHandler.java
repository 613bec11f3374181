/*
 * Queues an UploadFaceImageAction for the given file path when handle is called with imediately
 * true, and registers itself as that action's result observer. lastTime is set to the request time
 * on each immediate call. When a result of false arrives, it is set to
 * DateUtil.getRandomDate(INTERVAL).
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

/**
 * 更新人脸数据
 */

public class UploadFaceImageHandler extends HandlerBase implements IResultObserver {
    /**
     * Declared volatile because both handle and the result callback write it. It starts at the
     * epoch.
     */
    private  volatile Date lastTime=new Date(0);
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private final static int INTERVAL=30*60*1000;

    /**
     * create a action handler with specific action pool
     *
     * @param actionPool
     */
    public UploadFaceImageHandler(IActionPool actionPool) {
        super(actionPool);

    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now=new Date();
        Date before=new Date(now.getTime()-30*60*1000);
        // Calls with imediately false change nothing and queue nothing.
        if (imediately) {
            lastTime=now;
            // data is the path of the image file to upload.
            ActionBase action = new UploadFaceImageAction(data);
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        // Only a failed result moves lastTime; a successful one leaves it at the request time.
        if(!result){
            lastTime= DateUtil.getRandomDate(INTERVAL);
        }
    }
}
