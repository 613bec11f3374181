/*
 * Adapts CallContent items for the speech queue. The item's content is the text to speak, and the
 * start and finish of each item are published as IPC messages that carry its CallModel.
 */
package cn.renleno.www.player.utils.tts;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.bean.CallModel;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.providers.IAidlCommonImpl;

public class TTSQueueListener implements OnQueueListener<CallContent<CallModel>> {

	@Override
	public String tranString(CallContent<CallModel> obj) {
		return obj!=null?obj.getContent():"";
	}

	@Override
	public void onBefore(CallContent<CallModel> obj,boolean isCall) {
		CallModel callModel;
		if (obj!=null&&obj.getObj() != null){
			callModel = obj.getObj();
		}else{
			// A missing item or model still publishes the event, with an empty CallModel.
			callModel = new CallModel();
		}
		IAidlCommonImpl.publishMsg(Action.PUBLIC_TTS_START_SPEAK.toString(), BundleKit.setValue(callModel));
	}

	@Override
	public void onAfter(CallData<CallContent<CallModel>> current,CallData<CallContent<CallModel>> next) {
		CallModel callModel;
		// Reports on the item that just finished; the next item is not used.
		if (current!=null&&current.content != null&&current.content.getObj() != null){
			callModel = current.content.getObj();
		}else{
			callModel = new CallModel();
		}
		IAidlCommonImpl.publishMsg(Action.PUBLIC_TTS_COMPLETE_SPEAK.toString(), BundleKit.setValue(callModel));

	}

	@Override
	public void onAllDone() {

	}

}
