/*
 * Gives every player window call an empty or fixed-value body, so a subclass overrides only the
 * calls it handles and the rest quietly do nothing. Void methods have empty bodies. The few
 * methods that return values give neutral defaults: an empty screenshot array, a null state, and
 * false from both boolean checks. The class stores no fields, so the calls share no state and need
 * no particular order. Because it is abstract, it is only used through a subclass.
 */
package cn.renleno.www.player.widget.adapter;

import android.os.Bundle;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.player.components.component.hospital.Attention;
import cn.renleno.www.player.components.component.hospital.TellerInfo;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.model.hospital.RemindBean;

import java.net.InetAddress;
import java.util.Date;

/**
 * 利用适配器模式对播放界面的对外接口进行封装
 *
 */
public abstract class SimplePlayerWindowAdapter implements IPlayerWindow{

	/**设置显示素材*/
	public void setProgram(ElementData pd, String programType, int mainLayerCount, Date mainLayerDuration, String programId) {}

	/**停止播放*/
	public void stopProgram() {}
	
	/**设置显示文本素材*/
	public void setTextProgram(ElementData pd) {}

	/**停止播放文本素材*/
	public void stopTextProgram() {}
	
	/**开始播放*/
	public void play() {}

	/**暂停播放*/
	public void pause() {}

	/**停止播放*/
	public void stop() {}

	/**重置播放器*/
	public void reset() {}

	/**退出播放器*/
	public void exit() {}

	/**修改数据*/
	public void changeData(String xml){}
	
	/**获得截图*/
	public byte[] getScreenshot(){
		// Returns an empty array rather than null, so a caller reading the length gets zero when
		// no subclass captures the screen.
		return new byte[0];
	}

	/**显示过期内容*/
	public void showExpired(){}

	/**
	 * Does nothing unless overridden, as do showActivity and cancelMessage.
	 */
	public void showMessage(final int messageId) {}

	public void showActivity(String actName) {}

	/** 取消提示信息 */
	public void cancelMessage(final int messageId) {}
	
	/** 修改动作数据 */
	public void changeData(ActionData actionData){}
	
	/** 修改医院排队消息数据 */
	public void changeData(QueueDataModel queueDataModel){}
	
	/** 修改报警消息数据 */
	public void changeData(AlarmMessageBean alarmMessageBean){}
	
	/** 取消修改医院排队消息数据监听*/
	public void cancelChangeData(boolean bln){}
	
	/** 取得窗口播放状态*/
	public void getProgramPlayStatus(ProgramPlayStatusModel programPlayStatusModel){}
	
	/** 更新评价器服务ip与端口 */
	public void updataCurrentServer(String ip, int port) {}
	
	/** 更新评价器在线状态 */
	public void updataOnlineStatus(boolean online) {}
	
	/**播放器状态*/
	public State getState(){
		// Null by default, so code calling this on a subclass that does not override it must
		// handle a missing state.
		return null;
	}
	
	/**TV播放器显示关闭提示框*/
	public void tvPlayerTimeToShowShutdownPrompt(){}
	
	/**TV播放器设置时间*/
	public void tvPlayerSetShutdownTime(){}
	
	/**TV播放器播放结束*/
	public void tvPlayerOnComplete(String type){}
	
	/**医院坐席评价器对象*/
	public void changeTeller(EvaluateModel evaluateModel){};
	
	/**医院坐席Login回调对象*/
	public void setTellerCallback(TellerView.ITellerLoginCallBack tellerLoginCallBack,InetAddress ip,int port,String tellerNo){}
	
	/**医院坐席Info回调对象*/
	public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack tellerInfoCallBack,InetAddress ip,int port,String tellerInfo){}
	
	/**关注*/
	public void closeAttentionEvaluate(){}
	
	/**
	 * Stores nothing, so a callback passed here is dropped unless a subclass keeps it; the teller
	 * callback setters behave the same way.
	 */
	public void setAttentionCallBack(Attention.IAttentionCallBack attentionCallBack){}
	
	/**
	 * The closing calls are also empty, so calling them when nothing is open has no effect.
	 */
	public void closeAttention(){}
	
	/** 暂停播放视频或音频*/
	public void pauseVideo(){}
	
	/** 重新播放视频或音频*/
	public void resumeVideo(){}
	
	/** 设置缴费文字*/
	public void changeCollectFeesText(EvaluateModel evaluateModel){}
	
	/** 关闭缴费文字*/
	public void closeCollectFeesText(){}
	
	/**
	 * Both recording calls ignore their model unless overridden.
	 */
	public void startSoundRecording(EvaluateModel evaluateModel){};
	
	public void stopSoundRecording(EvaluateModel evaluateModel){}
	
	/**
	 * The string and bundle are not read here; a subclass decides what to do with them.
	 */
	public void tvModularToActivity(String str, Bundle bundle){}
	/** 展示 操作设置 菜单 对话框**/
	public void showPlayerMenuDialog(){}
	/**
	 * 检查插件
	 */
	public boolean checkPlugins(){return false;}
	
	/**
	 * Like checkPlugins, returns false unless overridden.
	 */
	public boolean isServiceIdle(){return false;}

	public void refreshPlayerInfo() { }
	
	public void setToast(String pkg){}
	
	public void setUpgrade(String type){}

	public void showCall(CallWinModel callWinModel) {}

	public void hideCall() {}

	public void backToHome() {}

	/** 修改叫号队列数据 */
	public void changeData(QueueModel[] queues){}

	/** 修改实时数据 */
	public void changeData(RealDataModel realData){}

	/** 床头屏消息提醒 */
	public void FoGangMessageRemind(RemindBean remindBean){}

	/** 串口设备数据：刷卡签到、测温、门禁、电话 */
	public void signed(String icId){}

	public void Signed1(String icIdTimeList){}

	public void temperature(String data){}

	public void updateOpenState(String studentId, int openState){}

	public void TelephoneMedian(TelephoneEnum state, String median){}

	public void defaultCallMediaPlayer(boolean hksOn){}

	public void defaultCallMediaStop(){}

	/** 隔空投屏窗口记录 */
	public void changeThroughScreenData(String data){}

	/** 人脸识别的观看数据 */
	public void sentData(String type, String programId, String itemType, String itemSrc, int gender, int age, String uid){}
}
