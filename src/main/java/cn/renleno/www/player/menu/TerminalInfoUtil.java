/*
 * Static helpers collect device status as display text: storage, memory and CPU load, network
 * type, traffic and addresses, screen size, uptime and playback state. Many read Android system
 * services or Linux /proc files and turn raw counts into strings with Formatter. The only state
 * kept between calls is an info.properties file under external storage, which getInfoProperties
 * reads into a Bundle and setInfoProperties rewrites from one. getNetIp calls getNetworkStatu
 * first and skips its network request when nothing is connected.
 */
package cn.renleno.www.player.menu;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.playercomponents.components.util.State;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

public class TerminalInfoUtil {

	// 获取播放状态描述
	public static String getStateString(Context context,
			String PlayerProgramInfo) {
		// PlayerProgramInfo must not be null. It is matched against the State names, and any other
		// text yields the no-program message.
		if (PlayerProgramInfo.equals(State.PLAYING.toString())) {
			return context.getString(R.string.info_play);
		} else if (PlayerProgramInfo.equals(State.PAUSED.toString())) {
			return context.getString(R.string.info_pause);
		} else if (PlayerProgramInfo.equals(State.STOPED.toString())) {
			return context.getString(R.string.info_stop);
		} else {
			return context.getString(R.string.info_not_program);
		}

	}
	// ********************系统信息*************************
	/**
	 * 获取SDCard容量
	 * @param context
	 * @return
	 */
	public static String getSDCardMemory(Context context) {
		long[] sdCardInfo = new long[2];
		StringBuffer sb = new StringBuffer();
		ConfigurationManager manager = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);
		// getMount supplies the path that StatFs measures; the same path is echoed in parentheses
		// at the end of the result.
		String state = manager.getMount();
		StatFs sf = new StatFs(state);
		/** 获得Sdcard上每个block的SIZE **/
		long bSize = sf.getBlockSize();
		/** 获得Sdcard上block的总数 **/
		long bCount = sf.getBlockCount();
		long availBlocks = sf.getAvailableBlocks();
		// Sizes are block size times block count in long: 4096-byte blocks times 1,000,000 blocks
		// gives 4,096,000,000 bytes, more than an int can hold.
		sdCardInfo[0] = bSize * bCount;
		/** 计算 SDCard剩余大小大小 **/
		sdCardInfo[1] = bSize * availBlocks;

		// Result reads avail:X/total:Y(path), with X and Y in Formatter's readable units.
		return sb.append("avail:" + Formatter.formatFileSize(context, sdCardInfo[1])).append("/")
				.append("total:" + Formatter.formatFileSize(context, sdCardInfo[0])).append("(")
				.append(state).append(")").toString();
	}

	/**
	 * 获取运存的可用大小和总大小
	 * 
	 */
	public static String getMemInfo(Context context) {

		String sysString = "/proc/meminfo";
		StringBuffer sb = new StringBuffer();
		FileReader localFileReader;
		long totalMenory = 0;
		// If the file can't be read, the error is logged, total stays 0 and available memory is
		// still reported.
		try {
			localFileReader = new FileReader(sysString);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);

			// Only the first line is read. Splitting on whitespace turns MemTotal: 2048000 kB into
			// tokens with the count at index 1. Times 1024L makes the product long, so 2048000
			// becomes 2,097,152,000 bytes without overflowing int.
			String[] arrayOfString = localBufferedReader.readLine().split(
					"\\s+");
			// 获取运存信息
			totalMenory = Integer.valueOf(arrayOfString[1]) * 1024L;
			// 关闭流
			localBufferedReader.close();
		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		// 系统当前可用运存
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Available memory comes from ActivityManager, not from the file, so the two figures come
		// from different sources.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		return sb.append("avail:" +Formatter.formatFileSize(context, info.availMem)).append("/")
				.append("total:" + Formatter.formatFileSize(context, 
						totalMenory)).toString();
	}

	/**
	 * 获取系统CPU信息
	 * 计算CPU信息 /proc/stat 各个字段解释
	 * cpu 94005 7354 0 117019 0 34826 16 380 0 0
	 * User 从系统启动开始累计到当前时刻，处于用户态的运行时间（时钟周期数），但不包含 nice值为负进程
	 * Nice（优先值） 从系统启动开始累计到当前时刻，nice值为负的进程所占用的CPU时间（时钟周期数）
	 * System 从系统启动开始累计到当前时刻，处于核心态的运行时间（时钟周期数）
	 * idle（除IO等待时间以外的其他等待时间） 从系统启动开始累计到当前时刻，除IO等待时间以外的其它等待时间（时钟周期数）
	 * Iowait 5 从系统启动开始累计到当前时刻，IO等待时间（时钟周期数）
	 * Irg 从系统启动开始累计到当前时刻，硬中断时间（时钟周期数）
	 * Softirq 6 从系统启动开始累计到当前时刻，软中断时间（时钟周期数）
	 * Stealstolen 7 这是时间花在其他的操作系统的虚拟环境在一个虚拟的CPU运行时,而管理程序
	 */
		public static float getCUPState() {
			// Milliseconds between the two samples; the value is cast to long for sleep.
			float cpuWaitTime = 360;//计算查找的间隔时间
			long beforeCpuTotalTime= 0; //第一次计算的总CPU时间
			long beforeFreeCpuTime = 0;//第一次计算的CPU空闲时间

	        try { 
	            // Takes two samples of the aggregate cpu line and returns busy time over busy plus
	            // idle time for that interval, as a fraction and not a percentage.
	            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r"); 
	            //根据空格来分割
	            String[] toks =reader.readLine().split(" ");
	            //其他类型的CPU时间都不处都不处理
	            beforeFreeCpuTime= Long.parseLong(toks[5]);
	            // The aggregate line begins with cpu and two spaces, so splitting on one space
	            // leaves an empty token at index 1. Indices 2, 3, 4, 6, 7 and 8 are summed as busy
	            // time and index 5 is taken as idle.
	            beforeCpuTotalTime=
	            		//user mod
	            		Long.parseLong(toks[2])
	                    //nice mod
	                    +Long.parseLong(toks[3])
	                    //system mod
	                    +Long.parseLong(toks[4])
	                    //Irg
	                    +Long.parseLong(toks[6])
	                    //SoftIrg
	                    +Long.parseLong(toks[7])
	                    //StealStolen
	                    +Long.parseLong(toks[8]);
	            //系统睡觉了
	            try {
	                // The calling thread is blocked for about 360 ms.
	                Thread.sleep((long) cpuWaitTime);
	            } catch (Exception e) {
	            	PlayerLogWriter.getLogWriter().log(e);;
	            } 
	            //指针置位首部
	            reader.seek(0);
	            // After the seek to 0, this rereads the first line, and the proc file yields fresh
	            // counters on each read.
	            String afterReadCpuInfo=reader.readLine();
	            reader.close();
	            //根据空格来分割
	            toks =afterReadCpuInfo.split(" ");
	            //从系统启动开始累计到当前时刻，除IO等待时间以外的其它等待时间
	            long afterFreeCpuTime=Long.parseLong(toks[5]);
	            // Uses the same token indices as the first sample, so the two totals can be
	            // compared.
	            long afterCpuTotalTime=
	            			//user mod
	            		Long.parseLong(toks[2])
	                    //nice mod
	                    +Long.parseLong(toks[3])
	                    //system mod
	                    +Long.parseLong(toks[4])
	                    //Irg
	                    +Long.parseLong(toks[6])
	                    //SoftIrg
	                    +Long.parseLong(toks[7])
	                    //StealStolen
	                	+Long.parseLong(toks[8]);
	            // 做除法的时候，总时间和起始时间要先转换成float，要不然有可能时间不正确。
	            float s=(float) Math.abs(afterCpuTotalTime - beforeCpuTotalTime)/Math.
	            		abs((afterCpuTotalTime+afterFreeCpuTime) - 
	            				(beforeCpuTotalTime+beforeFreeCpuTime));
	            // Example: busy going from 1000 to 1036 and idle from 5000 to 5100 gives 36 /
	            // (6136 - 6000) = 36 / 136, about 0.26.
	            return s;

	        } catch (IOException ex) { 
	        	PlayerLogWriter.getLogWriter().log(ex);
	        } 

	        // Reached when the file can't be read; this zero can't be told apart from an idle CPU.
	        return 0.0f; 
	    } 
		// ********************系统信息*************************
		// ********************网络信息*************************
		/**
		 * 获取网络流量信息
		 * @param context
		 * @return
		 */
		public static String getNetworkFlow(Context context){
			// Received and sent byte totals since boot across all interfaces, each after its label
			// from the string resources.
			return context.getString(R.string.info_received)+Formatter.formatFileSize(context, 
					TrafficStats.getTotalRxBytes())+"/"
					+context.getString(R.string.info_sended)+Formatter.formatFileSize
					(context, TrafficStats.getTotalTxBytes());
		}
		/**
		 * 更新网络连接标记
		 * @param context
		 */
		public static String updateConnectedFlags(Context context) {
			//存储网络连接方式
			StringBuilder sb = new StringBuilder();
			//用于检测网络连接
			ConnectivityManager connMgr = (ConnectivityManager) 
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 检查是否正常连接
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			//若正常连接，进行下一步类型的判断，没有连接则根据开始的初始化显示连接失败
			if (networkInfo != null && networkInfo.isConnected()) {
				// Only the active network is inspected; any type other than the four listed gives
				// Unknown.
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					sb.append("wifi");
					break;
				case ConnectivityManager.TYPE_MOBILE:
					sb.append("mobile");
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					sb.append("ethernet");
					break;
				 case ConnectivityManager.TYPE_BLUETOOTH:
	                    sb.append("bluetooth");
	                    break;
				default:
					sb.append("Unknown");
					break;
				}
			}else{
				sb.append("Network not connected");
			}
			return sb.toString();
		}
		// ********************网络信息*************************
		// ******************* 显示器信息************************
		/**
		 * 获取窗口分辩率
		 * @param context
		 * @return
		 */
		@SuppressWarnings("deprecation")
		public static String getWindowResolution(Context context){
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display =wm.getDefaultDisplay();
			display.getMetrics(dm);
			// Width then height in pixels of the default display, for example 1920x1080.
			return dm.widthPixels+"x"+dm.heightPixels;
		}
		
		@SuppressWarnings("deprecation")
		public static DisplayMetrics getDisplayMetrics(Context context){
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display =wm.getDefaultDisplay();
			display.getMetrics(dm);
			// Returns the whole metrics object, including density, for callers that need more than
			// the resolution string.
			return dm;
		}
		// ******************* 显示器信息************************
		// ******************* 设备信息************************
		/**
		 * 获取本地IP地址
		 * @return
		 */
		public static String getLocalIpAddress() {  
		    try {  
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
		            NetworkInterface intf = en.nextElement(); 
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
		                InetAddress inetAddress = enumIpAddr.nextElement();  
		                if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {  
		                   
		                    return inetAddress.getHostAddress().toString();  
		                }  
		            }  
		        }  
		    } catch (SocketException ex) {  
		        ex.printStackTrace();  
		    }  
		    return "0.0.0.0";  
		} 
		
		//获取ip
		public static String getNetIp(Context context){
			boolean netState = getNetworkStatu(context);
			if(netState==false)return "0.0.0.0";
			   HttpURLConnection con = null;
			   InputStream in = null;
			   String ipv4 = "0.0.0.0";
			   try {
				URL httpurl = new URL("http://ipecho.net/plain");
				URLConnection urlcon = httpurl.openConnection();
				con =(HttpURLConnection)urlcon;
				// The 2 s connect and 3 s read timeouts bound how long this blocking call holds
				// the caller's thread.
				con.setConnectTimeout(2000);
				con.setReadTimeout(3000);
				con.setRequestMethod("GET");
				con.setDoInput(true);
				if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
					   in = con.getInputStream();
					   BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
					   StringBuilder strber = new StringBuilder();
					   String line = null;
					   // Lines are joined with no separator, so line breaks in the body are
					   // dropped.
					   while((line=reader.readLine())!=null){
					    strber.append(line);
					   }
					   ipv4= strber.toString();
					  }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				 // Stream and connection are released on every path, including after an exception.
				 try{
					 if(in!=null)in.close();
					 if(con!=null)con.disconnect();
				 }catch(Exception e){
				  e.printStackTrace();
				 }
			}
			
			return ipv4;
		}

		// ******************* 设备信息************************
		// ******************* 运行信息************************
		//检查网络链接
		public static boolean getNetworkStatu(Context context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// Unlike updateConnectedFlags, this scans every network, so any one in CONNECTED
				// state counts even if it is not the active one.
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
				for (int i = 0; i < networkInfos.length; i++) {
					NetworkInfo.State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 播放器运行时间
		 */
		public static String getPlayerSystemRunTime() {
			// 开机时间(毫秒)
			long ms = SystemClock.elapsedRealtime();
			// Time since boot, with days folded into hours: 90,061,000 ms is 90,061 s, which is 1
			// day, 1 h, 1 min and 1 s, and prints as 25:01:01.
			long s = ms / 1000;
			long days = s / (60 * 60 * 24);
			long hours = (s % (60 * 60 * 24)) / (60 * 60);
			long minutes = (s % (60 * 60)) / 60;
			long seconds = s % 60;
			String Hour = String.valueOf(hours+days*24);
			String Min = String.valueOf(minutes);
			String Sec = String.valueOf(seconds);
			// Each part is padded to two digits; 100 hours or more print in full.
			if(hours+days*24<10){
				Hour = "0"+(hours+days*24);
			}
			if(minutes<10){
				Min = "0"+minutes;
			}
			if(seconds<10){
				Sec = "0"+seconds;
			}
			return Hour+":"+Min+":"+Sec;
		}

		// ******************* 运行信息************************
		/**
		 * 读取属性信息到Bundle
		 * @return
		 */
		public static Bundle getInfoProperties(){
			Bundle data = new Bundle();
			Properties pro = new Properties();
			FileInputStream fip = null;
			// Returns null when external storage is not mounted.
			if(Environment.getExternalStorageState().equals
					(Environment.MEDIA_MOUNTED)){
				try {
					File dir = new File(Environment.getExternalStorageDirectory().getPath()+
							"/southwingplayer/properties");
					if(!dir.isDirectory()){
						// mkdirs also creates any missing parent directories.
						dir.mkdirs();
					}
					// An empty file is created on first use, so the first call returns an empty
					// Bundle rather than null.
					File file = new File(dir,"info.properties");
					if(!file.exists()){
						file.createNewFile();
					}
					fip = new FileInputStream(file);
					pro.load(fip);
					// Each key and value is copied as a string, so the Bundle keeps the data after
					// the Properties are cleared in finally.
					for(Object key:pro.keySet()){
						data.putString((String) key, 
								pro.getProperty((String) key));
					}
					// The return is inside try, so any exception skips it and ends at the null
					// return after finally.
					return data;
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if(fip!=null)fip.close();
						if(pro!=null)pro.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		/**
		 * 设置属性值
		 * @param data
		 */
		public static void setInfoProperties(Bundle data){
			Properties pro = new Properties();
			FileOutputStream fos = null;
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getPath()+
						"/southwingplayer/properties");
				if(!dir.isDirectory()){
					dir.mkdirs();
				}
				File file = new File(dir,"info.properties");
				if(!file.exists()){
					file.createNewFile();
				}
				// Opening this stream truncates the file, so after store it holds only the keys in
				// data, and entries missing from data are dropped.
				fos = new FileOutputStream(file);
				for(String key:data.keySet()){
					pro.setProperty(key, data.getString(key));
				}
				// store writes the comment line and a timestamp line before the key=value pairs.
				pro.store(fos, "Update properties");
			} catch (Exception e) {
				// Errors are only printed; the caller gets no sign that the write failed.
				e.printStackTrace();
			}finally{
				try {
					if(fos!=null)fos.close();
					if(pro!=null)pro.clear();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
}
