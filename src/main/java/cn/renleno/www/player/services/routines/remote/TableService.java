/*
 * Remote service for data-table lookups, bound to the URL given at construction.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.table.SWDataTableModel;

/**
 * 数据表相关的web服务请求
 * 
 */
public class TableService extends BaseRemoteService {
	public TableService(String url) {
		super(url);
	}
	
	public SWDataTableModel FindBySrc(String src) {
		return null;
	}
}
