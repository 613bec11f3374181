/*
 * Keeps one shared instance of each table descriptor, built by reflection from its class name and
 * given the application context. Subclasses supply the SQL that DBOpenHelper and CheckDatabase
 * run.
 */
package cn.renleno.www.player.services.db.core;

import android.content.Context;

import cn.renleno.www.player.global.DataProvider;

import java.util.HashMap;

public abstract class BaseTable {
	
	private static HashMap<String, BaseTable> map = new HashMap<String, BaseTable>();

	protected Context context;

	protected BaseTable() {}

	/**
	 * A failed lookup or construction returns null and is not cached, so a later call tries again;
	 * the class lock guards the plain HashMap.
	 */
	public synchronized static BaseTable getInstance(String classname) {
		BaseTable singleton = map.get(classname);
		if (singleton != null) {
			return singleton;
		} else {
			try {
				singleton = (BaseTable) Class.forName(classname).newInstance();
				singleton.context = DataProvider.getInstance().getAppContext();
			} catch (Exception e) {
				return null;
			}
			
			map.put(classname, singleton);
			return singleton;
		}
	}

	public abstract String getSelectAllFields();

	public abstract String getTableCreateSql();

	public abstract String getTableDropSql();
	
	public abstract String getTableName();

	public abstract void init();
}
