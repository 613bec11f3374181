package cn.renleno.www.playercomponents.util;

import cn.renleno.www.playercomponents.core.IVideoLog;

import java.util.Map;

/**
 * 视频日志模块
 *
 */

public class VideoLog {
	
	/**
	 * Static, so setIVideoLog on any VideoLog instance changes it for every caller.
	 */
	private static IVideoLog iVideoLog=null;
	public static VideoLog videoLog=null;
	
	/**
	 * 得到日志管理实现接口
	 * @return
	 */
	public IVideoLog getIVideoLog() {
		return iVideoLog;
	}
    /**
	 * 设置日志实现类
	 * @param iVideoLog
	 */
	public void setIVideoLog(IVideoLog iVideoLog) {
		// Writes the shared static field, not a per-instance one.
		VideoLog.iVideoLog = iVideoLog;
	}
	/**
	 * 得到日志管理单例类
	 * @return
	 */
	public static VideoLog getVideoLog() {
		// Created on first request.
		if(videoLog==null){
			videoLog=new VideoLog();
		}
		return videoLog;
	}

	/**
	 * 获取播放记录
	 * @param elementid
	 * @return
	 */
	public Map<String, Object> select(String elementid){
		// With no implementation set, select returns null and every write method returns false.
		// Callers cannot tell this apart from a failed write.
		return iVideoLog==null?null:iVideoLog.select(elementid);
	}
	
	/**
	 * 设置播放状态
	 * @param itemid
	 * @param elementid
	 * @param currentposition
	 * @param curindex
	 * @return
	 */
	
	public boolean setstatus(String itemid,String elementid,int currentposition,int curindex){
		return iVideoLog==null?false:iVideoLog.setstatus(itemid,elementid, currentposition,curindex);
	}
	
	/**
	 * 更新播放记录
	 * @param itemid
	 * @param elementid
	 * @param currentposition
	 * @param curindex
	 * @return
	 */
	
	public boolean update(String itemid,String elementid,int currentposition,int curindex){
		return iVideoLog==null?false:iVideoLog.update(itemid, elementid,currentposition,curindex);
	}
	
	/**
	 * 删除所有日志纪录
	 * @return
	 */
	
	public boolean delete(){
		return iVideoLog==null?false:iVideoLog.delete();
	}
	
	/**
	 * 根据itemid删除日志记录
	 * @return
	 */
	
	public boolean delete(String itemid){
		return iVideoLog==null?false:iVideoLog.delete(itemid);
	}
}
