/*
 * Prunes the advertisement resource directory under the configured work directory so it keeps only
 * files that some advertisement list, or a caller-supplied path, still uses. Lists are read by
 * deserializing the ".ad" files in the list directory. Every resource file not referenced there is
 * a candidate; removeExpired spares in-use and in-download files, then deletes the rest with their
 * ".hash" and ".rsid" companions. clearListDirectory empties the list directory itself. The work
 * directory is fetched from the configuration manager on every call.
 */
package cn.renleno.www.player.manager;

import android.util.Log;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.SerializeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 本地广告资源维护管理器
 */
public class LocalAdvertisementManager extends Manager {
	/**
	 * 未实现，始终返回 null
	 * @param programSet 节目列表集合
	 * @return null
	 */
	public ArrayList<AdvertisementListModel> filterAndRemoveLocalOld(AdvertisementListModel[] programSet) {



		return null;
	}

	/**
	 * 从本地资源中清除过期资源
	 *
	 */
	public void removeExpired( List<String> pathlists) {
		//获取目前状态过期资源路径列表
		List<String> expireds = getExpiredFiles();

		// A map used as a set of absolute paths still to delete.
		HashMap<String, String> set = new HashMap<String, String>();

		//将过期文件加入待删除列表
		for(String e : expireds) set.put(e, "");
		for(String path : pathlists){
			// The path is appended directly, so "/a.mp4" gives ".../advertisement/resource/a.mp4";
			// paths need a leading slash.
			String ft = getWorkDirectory() + "/advertisement/resource" + path;
			//仍在使用的文件从待删除列表中移除
			if(set.containsKey(ft))
				set.remove(ft);
			//如果为当前正在接收的节目文件
			else if(set.containsKey(ft + ".tmp")){
				// A ".tmp" entry means the file is still downloading, so it and its sidecar files
				// are kept.
				set.remove(ft + ".tmp");
				set.remove(ft + ".tmp.hash");
				set.remove(ft + ".rsid");
			}
		}

		//删除当前列表中所有过期文件
		Iterator<String> it = set.keySet().iterator();
		while(it.hasNext()){
			String f = it.next();
			// Each candidate takes its ".hash" and ".rsid" companions with it, since listAllFiles
			// never lists those.
			File file = new File(f);
			if(file.exists())
				file.delete();

			file = new File(f + ".hash");
			if(file.exists())
				file.delete();

			file = new File(f + ".rsid");
			if(file.exists())
				file.delete();
		}
	}

	private void clearDirectory(File file){


		// Depth-first: a subdirectory is emptied before it is deleted; the starting directory
		// itself stays.
		if(file.exists() && file.canWrite()){

			File[] list_file = file.listFiles();

			for(int i = 0;i < list_file.length;i++){

				File file_tmp = list_file[i];

				if(file_tmp.exists() && file.canWrite() && file_tmp.isDirectory())
					clearDirectory(file_tmp);

				if(file_tmp.exists() && file.canWrite()){
					file_tmp.delete();
				}
			}

		}
	}

	public boolean clearListDirectory() {

		String file_path = getWorkDirectory() + "/advertisement/list";


		boolean isTrue = false;
		try {


			File file = new File(file_path);

			clearDirectory(file);
			// True means no exception was thrown, not that every file was deleted.
			isTrue = true;

		} catch (Exception e) {
			Log.e("LocalAdvertisementManager.clearListDirectory", e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return isTrue;
	}
	/**
	 * 获取资源目录中不被任何广告列表引用的资源文件
	 * @return 过期资源路径列表
	 */
	private synchronized List<String> getExpiredFiles() {
		try{
			String resourceDir = getWorkDirectory() + "/advertisement/resource";
			List<String> keptList = new ArrayList<String>();

			// A file counts as expired when its absolute path equals no path recorded in any
			// list's models.
			List<AdvertisementListModel> keptProgramList = getAllList();

			//获得所有广告列表引用的资源路径
			for(AdvertisementListModel adlistmodel : keptProgramList)
				for(AdvertisementModel admodel : adlistmodel.getLists())
					if(!keptList.contains(admodel.getPath())) keptList.add(admodel.getPath());

			//获得当前所有广告文件列表
			List<String> allFiles = new ArrayList<String>();
			listAllFiles(allFiles, new File(resourceDir));

			//删除所有不在需要保留列表中的所有资源
			List<String> removeList = new ArrayList<String>();
			for(String f : allFiles)
				if(!keptList.contains(f)) removeList.add(f);

			return removeList;
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
			// On any failure, an empty list means removeExpired deletes nothing.
			return new ArrayList<String>();
		}
	}

	private void listAllFiles(List<String> cache, File dir){
		File []files = dir.listFiles();
		for(File file : files){
			if(file.isFile()){
				String name = file.getName();
				int length = name.length();
				// Names of five characters or fewer are always kept, so "x.hash" is skipped but
				// ".hash" is listed.
				if(length <= 5 || (!name.substring(length - 5, length).toLowerCase().equals(".hash") && !name.substring(length - 5, length).toLowerCase().equals(".rsid")))
					cache.add(file.getAbsolutePath());
			}else if(file.isDirectory()){
				listAllFiles(cache, file);
			}
		}
	}

	private List<AdvertisementListModel> getAllList() {
		//获取Advertisement 配置文件列表
		String adPath = getWorkDirectory() + "/advertisement/list";

		//创建文件过滤器
		File adDir= new File(adPath);
		File[] files = adDir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String filename) {
				// The match is case-sensitive, and a file that deserializes to null is skipped
				// below.
				return filename.endsWith(".ad");
			}
		});

		// 解析配置文件
		ArrayList<AdvertisementListModel> modellist = new ArrayList<AdvertisementListModel>();
		for (File file : files) {
			AdvertisementListModel model = SerializeUtil.deserialize(file.getPath(),AdvertisementListModel.class);
			if (model != null) {
				modellist.add(model);
			}
		}

		return modellist;
	}

	/**
	 * <p>获取节目下载工作目录</p>
	 *
	 * @return 节目下载工作目录
	 */
	private synchronized String getWorkDirectory() {
		return ((ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
	}
}
