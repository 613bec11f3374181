/*
 * Keeps one instance per class name, built by reflection with the no-arg constructor on first
 * request. The lookup is synchronized, so concurrent callers share one instance; failures are
 * logged, return null and are not cached, so a later call tries again.
 */
package cn.renleno.www.player.global.base;

import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.util.HashMap;

public abstract class Manager
{
	protected Manager(){}
	
	private static HashMap<String, Manager> map = new HashMap<String, Manager>();

	public synchronized static Manager getInstance(String classname)
	{
		Manager singlton = map.get(classname);
		try
		{
			if (singlton == null)
			{
				singlton = (Manager) Class.forName(classname).newInstance();
				map.put(classname, singlton);
			}
		}
		catch (Exception e)
		{
			PlayerLogWriter.getLogWriter().log(e);
			singlton = null;
		}
		return singlton;
	}

}
