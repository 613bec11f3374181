/*
 * Reads framed card reports from a serial port at 115200 baud and routes them two ways. ReadServer
 * cuts each read at the first 5A byte, restores escaped bytes and checks the command in bytes 6
 * and 7. Reports with command 0007 and a qualifying prefix queue a 4-byte card id in a shared
 * IcIdTimeListDemo, while 0006 reports starting 0E or 0F are signed to the player window at once.
 * ConsumeSerialServer calls the demo in a loop, merging queued ids into a deduplicated batch and
 * sending it as JSON once the configured upload interval has passed. The demo, its lists and
 * config are static, so every instance of the device shares one batch.
 */
package cn.renleno.www.player.service.routines.serialdevice;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import cn.renleno.www.models.icxontrol.IcIdTime;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteSwingCradDevice extends SerialDevice{

	private ReadServer readServer;
	/**
	 * Read once when the class loads; the static demo below is built from it, so the manager must
	 * be available by then.
	 */
	private static ConfigurationManager config = (ConfigurationManager) ManagerProvider
			.getManager(ManagerProvider.CONFIGMANAGER);
	private static final IcIdTimeListDemo icIdTimeListDemo = new IcIdTimeListDemo(config);
	private ConsumeSerialServer consumeThread;

	@Override
	public void doSomething(String devicePath2) throws IOException {
			File ff = new File(devicePath2);
			SerialPort sp = new SerialPort(ff, 115200, 0);

			ReadServer readServer = new ReadServer(sp);
			this.readServer = readServer;
			readServer.start();
			readServer.setDevicePath(devicePath2);
			
			// The consumer starts after the reader; both share the static demo, whose synchronized
			// blocks guard the pending list.
			ConsumeSerialServer consumeThread = new ConsumeSerialServer(icIdTimeListDemo);
			this.consumeThread = consumeThread;
			consumeThread.start();
	}

	@Override
	public void stop() {
		if (readServer != null) {
			readServer.stopThread();
			readServer = null;
		}
		if (consumeThread != null) {
			// Stops the loop only; the static demo and any unsent batch in it remain for the next
			// doSomething.
			consumeThread.stopThread();
			consumeThread = null;
		}
	}

	public class ReadServer extends Thread {
		private boolean isRun = true;
		private SerialPort sp = null;
		@SuppressWarnings("unused")
		private String devicePath;

		ReadServer(SerialPort sp) {
			this.sp = sp;
		}

		public void setDevicePath(String path) {
			devicePath = path;
		}

		void stopThread() {
			isRun = false;
			if (sp != null) {
				sp.close();
				sp = null;
			}
		}

		@Override
		public void run() {
			InputStream is = null;
			byte[] b;
			int count = 0;
			while (isRun) {
				try {

					is = sp.getInputStream();

					b = new byte[512];
					int size = is.read(b);
					byte[] midarr = null;
					if (size > 0) {
						midarr = new byte[size];
						for (int i = 0; i < size; i++) {
							midarr[i] = b[i];
						}
					}

					// The parsing below splits this string on single spaces and treats each token
					// as one byte.
					String mid = ByteArrToHex(midarr);
					if (!TextUtils.isEmpty(mid)) {
						try {
							String str = null;
							String[] arr = null;
							// 去掉帧尾并还原转义字节
							mid = mid.split("5A")[0];
							mid = mid.replaceAll("FD 00", "A5");
							mid = mid.replaceAll("FD 01", "5A");
							mid = mid.replaceAll("FD 02", "FD");
							arr = mid.split(" ");
							// At least 15 tokens are needed because indexes up to 14 are read.
							if (arr.length >= 15) {
								// Bytes 6 and 7 form the command; bytes 8 to 14 are a 7-byte
								// payload whose bytes 10 to 13 are taken as the card id.
								if ("0007".equals(arr[6] + arr[7])) {
									str = arr[8] + arr[9] + arr[10] + arr[11]
											+ arr[12] + arr[13] + arr[14];
									// Example: tokens 8 to 14 of 01 02 AA BB CC DD 03 give a
									// payload starting 01, so id AABBCCDD is queued; a payload
									// starting 0B, 0C, 0E or 0F is dropped for this command.
									if (!str.startsWith("0B")
											&& !str.startsWith("0C")
											&& !str.startsWith("0E")
											&& !str.startsWith("0F")) {
										str = arr[10] + arr[11] + arr[12] + arr[13];
										icIdTimeListDemo.setAddicIdTimeList(str);

									}
								} else if ("0006".equals(arr[6] + arr[7])) {
									str = arr[8] + arr[9] + arr[10] + arr[11]
											+ arr[12] + arr[13] + arr[14];
									// Here only payloads starting 0E or 0F are accepted, and they
									// bypass the batch, going straight to signed.
									if (str.startsWith("0E")
											|| str.startsWith("0F")) {
										str = arr[10] + arr[11] + arr[12] + arr[13];
										Log.d("IcControlRoutine1", "card4= " + str);

										output(str);
										ApplicationStateManager appManager = (ApplicationStateManager) ManagerProvider
												.getManager(ManagerProvider.APPMANAGER);
										IPlayerWindow window = appManager
												.getPlayerWindow();
										window.signed(str);
									}
								}
							}

						} catch (Exception e) {
							// A failure while parsing is logged and drops only this read; the loop
							// goes on.
							ComponentLogWriter.getLogWriter().log(e);
						}
					}

					try {
						Thread.sleep(50);
						count++;
						if (count > 10) {
							count = 0;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					// Failures outside parsing are shown and logged, and the loop keeps running
					// while isRun is true.
					output(e.toString());
					e.printStackTrace();
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}

	/**
	 * Calls getAddicIdTimeList back to back with no pause; each call merges pending ids and may
	 * upload the batch.
	 */
	public class ConsumeSerialServer extends Thread{
		private boolean isRun = true;
		private IcIdTimeListDemo icIdTimeListDemo;
		
		
		public ConsumeSerialServer(IcIdTimeListDemo icIdTimeListDemo) {
			super();
			this.icIdTimeListDemo = icIdTimeListDemo;
		}




		public void stopThread(){
			isRun = false;			
			icIdTimeListDemo = null;		
		}
		
		
		
		
		@Override
		public void run(){	
			
			while (isRun) {
			try {
				icIdTimeListDemo.getAddicIdTimeList();				
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		}			
		}
	}
	
	/**
	 * 
	 * Function: 内存缓存:icIdTimeList 作用：一段时间内的所有id集合 ； startTime作用：第一次获取id时刻
	 *           endTime作用：每次获取id时的时刻 icIdTimeListNew 作用：将icIdTimeList中的元素添加新的去重元素
	 * */
	private static class IcIdTimeListDemo {
		/**
		 * Pending list, filled by setAddicIdTimeList on the reader thread and drained by
		 * getAddicIdTimeList on the consumer thread.
		 */
		private static CopyOnWriteArrayList<IcIdTime> icIdTimeList = null;
		
		/**
		 * Batch of distinct ids awaiting upload; it is kept across passes until it is sent.
		 */
		private static CopyOnWriteArrayList<IcIdTime> icIdTimeListNew = null;
		private static SimpleDateFormat simpleDateFormat = null;
		private String startTime = null;
		private String endTime = null;
		/**
		 * startTimeM marks when the current upload window began and stays 0 until the first
		 * getAddicIdTimeList call.
		 */
		private long startTimeM = 0;
		private long endTimeM = 0;
		private long startTimeB = 0;
		private long endTimeB = 0;
		private ConfigurationManager config = null;
		private ApplicationStateManager appManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		private IPlayerWindow window = appManager.getPlayerWindow();

		private IcIdTimeListDemo(ConfigurationManager config) {

			// The static lists and formatter are assigned here; only one instance is built,
			// through the static final field.
			icIdTimeList = new CopyOnWriteArrayList<IcIdTime>();

			icIdTimeListNew = new CopyOnWriteArrayList<IcIdTime>();

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			this.config = config;
		}

		public void setAddicIdTimeList(String str) {
			synchronized (this) {
				long timeStamp1 = System.currentTimeMillis();
				endTime = simpleDateFormat.format(new Date(timeStamp1));

				if (startTime == null) {
					startTime = endTime;
				}

				IcIdTime icIdtime = new IcIdTime();

				icIdtime.setIcId(str);
				icIdtime.setStartTime(startTime);
				icIdtime.setEndTime(endTime);
				icIdTimeList.add(icIdtime);

				// Resetting startTime here means the null check above always takes its branch, so
				// each entry gets equal start and end times, the moment of the read.
				startTime = null;
			}
		}

		public void getAddicIdTimeList() {
			
			synchronized (this) {
				if (icIdTimeList != null && icIdTimeList.size() != 0) {
					// When the merged list already has entries, every pending id is merged
					// before the clear() below. When it is empty, every pending entry is
					// copied, duplicates included.
					if (icIdTimeListNew != null&& icIdTimeListNew.size() != 0) {
						// Each pending id is compared, trimmed and ignoring case, with the batch;
						// a match gets a fresh end time, and otherwise it is appended when the
						// last index is reached.
						for (IcIdTime pending : icIdTimeList) {
						for (int i = 0; i < icIdTimeListNew.size(); i++) {
							if (icIdTimeListNew.get(i).getIcId().trim()
									.equalsIgnoreCase(pending.getIcId())) {
								long timeStamp1 = System.currentTimeMillis();
								String endTime = simpleDateFormat.format(new Date(timeStamp1));
								icIdTimeListNew.get(i).setEndTime(endTime);
								break;
							}
							// Example: batch [A], pending B: at i=0 there is no match and i is the
							// last index, so B is appended; size becomes 2, so i=1 compares B with
							// itself, matches, refreshes B's end time and breaks.
							if (i == icIdTimeListNew.size() - 1) {
								icIdTimeListNew.add(pending);
							}
						}
						}

					} else {
						// The batch is empty, so the pending entries are copied as they are,
						// duplicates included.
						icIdTimeListNew.addAll(icIdTimeList);
					}
				}
				// Clearing inside the lock keeps setAddicIdTimeList from adding an entry between
				// the merge and the clear, where it would be lost.
				icIdTimeList.clear();
			}
			endTimeM = System.currentTimeMillis();
			if (startTimeM == 0) {
				startTimeM = endTimeM;
			}
			endTimeB = System.currentTimeMillis();
			if (startTimeB == 0) {
				startTimeB = endTimeB;
			}
			
			// getSignUploadServeTime is taken as seconds; for example, 30 means the upload happens
			// once 30000 ms have passed since startTimeM.
			if (endTimeM - startTimeM >= config.getSignUploadServeTime() * 1000) {
				try {
					if (icIdTimeListNew != null && icIdTimeListNew.size() != 0) {

						String jsonIcIdTimeList = GSONHelper.getInstance()
								.toJson(icIdTimeListNew);
						window.Signed1(jsonIcIdTimeList);
						// The window restarts only after a non-empty upload; with an empty batch
						// the clock keeps running, so the first later id is sent on the next pass.
						startTimeM = 0;
						icIdTimeListNew.clear();
					}
				} catch (Exception e) {
					// A send failure is swallowed; the batch and the timer stay, so the upload is
					// tried again on the next call.
					e.getStackTrace();
				}
			}
		}
	}


}
