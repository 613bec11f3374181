/*
 * Queue listener that reports text-to-speech progress over IPC. Before an item is spoken it
 * publishes PUBLIC_TTS_START_SPEAK, and afterwards PUBLIC_TTS_COMPLETE_SPEAK, each carrying the
 * item's CallModel through BundleKit. tranString supplies the text that is spoken.
 */
package cn.renleno.www.player.helper;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.bean.CallModel;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.player.providers.IAidlCommonImpl;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;

public class TTSUtil implements OnQueueListener<CallContent<CallModel>> {

    @Override
    public void onBefore(CallContent<CallModel> obj, boolean isRepeat) {
        // Uses an empty CallModel when the item or its payload is null, so a start message is
        // published in every case.
        CallModel callModel = obj != null && obj.getObj() != null ? obj.getObj() : new CallModel();
        IAidlCommonImpl.publishMsg(Action.PUBLIC_TTS_START_SPEAK.toString(), BundleKit.setValue(callModel));
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<CallModel>> currentCall,
                        QueueCallVoicer.CallData<CallContent<CallModel>> nextCall) {
        // Only the finished call is reported; nextCall is not read.
        CallModel callModel = (currentCall != null && currentCall.content != null && currentCall.content.getObj() != null) ?
                currentCall.content.getObj() : new CallModel();
        IAidlCommonImpl.publishMsg(Action.PUBLIC_TTS_COMPLETE_SPEAK.toString(), BundleKit.setValue(callModel));
    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(CallContent<CallModel> obj, boolean isRepeat) {
        return obj != null ? obj.getContent() : "";
    }
}
