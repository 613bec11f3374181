/*
 * Resolves integer type codes 1 to 19 to Manager instances. getManager switches on the code and
 * hands the matching class's fully qualified name to Manager.getInstance, which performs the
 * actual lookup. Each public constant is a distinct code with exactly one case. Adding a manager
 * needs both a new constant and a matching case, because a code without a case yields null.
 */
package cn.renleno.www.player.global;

import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.manager.HardwardInfoManager;
import cn.renleno.www.player.manager.InsertProgramManager;
import cn.renleno.www.player.manager.LocalAdvertisementManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.manager.PermissionManager;
import cn.renleno.www.player.manager.PlayStatusManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.manager.ResourcesManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.manager.hospital.PlayerIpInfoManager;

/**
 * 管理类的提供类，统一提供、生成、获取管理类对应Singleton。
 */
public class ManagerProvider {
	/**
	 * 应用程序的信号状态获取和相关操作管理类
	 */
	public final static int APPMANAGER = 1;
	/**
	 * 配置管理类
	 */
	public final static int CONFIGMANAGER = 2;
	/**
	 * 下载进度管理类
	 */
	public final static int DOWNLOADMANAGER = 3;
	/**
	 * 本地资源管理类
	 */
	public final static int LOCALPRMMANAGER = 4;
	/**
	 * 日志写入业务管理类
	 */
	public final static int LOGMANAGER = 5;
	/**
	 * 电源管理类
	 */
	public final static int POWERTIMEMANAGER = 6;
	/**
	 * 流程管理类
	 */
	public final static int ROUTINEMANAGER = 7;
	/**
	 * 服务器连接管理类
	 */
	public final static int SERVERMANAGER = 8;
	/**
	 * 本地广告播放控制类
	 */
	public final static int LOCALADMANAGER = 9;
	/**
	 * 节目显示管理类
	 */

	public final static int FRAGMENTMANAGER = 10;
	/**
	 * 显示具体状态管理类
	 */
	public final static int PLAYSTATUSMANAGER = 11;
	/**
	 * 硬件信息管理类
	 */
	public final static int HARDWARDINFOMANAGER = 12;
	/**
	 * 资源文件管理类
	 */
	public final static int RESOURCESMANAGER = 13;
	/**
	 * 远程日志管理器
	 */
	public final static int REMOTELOGMANAGER = 14;
	/**
	 * 缓存服务器管理类
	 */
	public final static int CACHESERVERMANAGER = 15;

	/**
	 * Type code 16, resolved by getManager to PlayerIpInfoManager.
	 */
	public final static int PLAYERIPINFOMANAGER = 16;

	/**
	 * Type code 17, resolved by getManager to SingleTVManager.
	 */
	public final static int SINGLE_TV_MANAGER = 17;

	/**
	 * Type code 18, resolved by getManager to InsertProgramManager.
	 */
	public final static int INSERT_MANAGER = 18;

	/**
	 * Type code 19, resolved by getManager to PermissionManager; this is the highest code defined
	 * here.
	 */
	public final static int PERMISSION_MANAGER = 19;

	/**
	 * Maps a type constant to the Manager looked up by that class's name. Any code without a case
	 * returns null, so callers must check. Calls are serialized on the ManagerProvider class.
	 */
	public synchronized static Manager getManager(int type) {
		Manager manager = null;
		switch (type) {
		case APPMANAGER:
			manager = Manager
					.getInstance(ApplicationStateManager.class.getName());
			break;
		case CONFIGMANAGER:
			manager = Manager
					.getInstance(ConfigurationManager.class.getName());
			break;
		case DOWNLOADMANAGER:
			manager = Manager
					.getInstance(DownloadManager.class.getName());
			break;
		case LOCALPRMMANAGER:
			manager = Manager
					.getInstance(LocalProgramManager.class.getName());
			break;
		case LOGMANAGER:
			manager = Manager.getInstance(LogManager.class
					.getName());
			break;
		case POWERTIMEMANAGER:
			manager = Manager
					.getInstance(PowerTimeManager.class.getName());
			break;
		case ROUTINEMANAGER:
			manager = Manager
					.getInstance(RoutineManager.class.getName());
			break;
		case SERVERMANAGER:
			manager = Manager
					.getInstance(ServerManager.class.getName());
			break;
		case LOCALADMANAGER:
			manager = Manager
					.getInstance(LocalAdvertisementManager.class.getName());
			break;
		case FRAGMENTMANAGER:
			manager = Manager
					.getInstance(FragmentManager.class.getName());
			break;
		case PLAYSTATUSMANAGER:
			manager = Manager
					.getInstance(PlayStatusManager.class.getName());
			break;
		case HARDWARDINFOMANAGER:
			manager = Manager
					.getInstance(HardwardInfoManager.class.getName());
			break;
		case RESOURCESMANAGER:
			manager = Manager
					.getInstance(ResourcesManager.class.getName());
			break;
		case REMOTELOGMANAGER:
			manager = Manager
					.getInstance(RemoteLogManager.class.getName());
			break;
		case CACHESERVERMANAGER:
			manager = Manager
					.getInstance(CacheServerManager.class.getName());
			break;
		// PlayerIpInfoManager is the only class imported from the manager.hospital subpackage, so
		// its key includes that extra package segment.
		case PLAYERIPINFOMANAGER:
			manager = Manager
					.getInstance(PlayerIpInfoManager.class.getName());
			break;
		case SINGLE_TV_MANAGER:
			manager = Manager
					.getInstance(SingleTVManager.class.getName());
			break;
		case INSERT_MANAGER:
			manager = Manager
					.getInstance(InsertProgramManager.class.getName());
			break;
		case PERMISSION_MANAGER:
			manager = Manager.getInstance(PermissionManager.class.getName());
			break;
		}

		return manager;
	}

}
