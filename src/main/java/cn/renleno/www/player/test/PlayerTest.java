/*
 * Instrumented tests that exercise the player's managers, helpers, services and serialization
 * against a device context. Most tests log or print their results instead of asserting, and
 * several need specific storage paths or reachable network servers. Some test methods are empty
 * placeholders. deleteFile is a recursive helper that testDel uses.
 */
package cn.renleno.www.player.test;

import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.test.AndroidTestCase;
import android.util.Log;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.models.base.dutytime.DutyTimeHelper;
import cn.renleno.www.player.activity.LogActivity;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.ProgramHelper;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.service.routines.remontmanager.AdvertisementDateManager;
import cn.renleno.www.player.services.download.HttpDownload;
import cn.renleno.www.player.services.routines.remote.AdvertisementService;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.rtc.model.TcpSessionDescription;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlayerTest extends AndroidTestCase {

	public void testLogManagerDel() {

	}

	public void testLogManagerGet() {

	}

	/**
	 * Records progress for programs "a" and "b", logs each file entry through its "filepath" and
	 * "progress" map keys, then opens LogActivity so the result can be seen.
	 */
	public void testDownloadManager() {
		DownloadManager downmanManager = (DownloadManager) ManagerProvider
				.getManager(ManagerProvider.DOWNLOADMANAGER);
		List<String> list1 = new ArrayList<String>();
		list1.add("a");
		list1.add("b");
		List<String> list2 = new ArrayList<String>();
		list2.add("c");
		list2.add("d");
		list2.add("a");
		// The F suffix forces float division, so 1/2F is 0.5 and 4/5F is 0.8. Plain 1/2 would give
		// integer 0.
		downmanManager.setDownloadProgress("a", 1 / 2F, 2000, true, true);
		downmanManager.setDownloadProgress("b", 4 / 5F, 2000, true, true);
		for (Object ob : downmanManager.getDowloadProgramlist()) {
			DownloadManager.DownloadProgram dp = (DownloadManager.DownloadProgram) ob;
			Log.v("HERE", "name:" + dp.getProgramName());
			for (Map<String, Object> map : dp.getDownloadlist()) {
				Log.v("HERE", "filename:" + map.get("filepath") + " progress:"
						+ map.get("progress"));
			}
		}
		Intent i = new Intent(this.getContext(), LogActivity.class);
		// NEW_TASK is required because the test context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getContext().startActivity(i);
	}

	/**
	 * Downloads the remote "/test" resource to a local sdcard path through HttpDownload with an
	 * observer that ignores every callback. Exceptions are logged, and the client is closed
	 * afterwards either way.
	 */
	public void testFtpDownloadManager() {
		AndroidHttpClient client = AndroidHttpClient.newInstance("1234561");
		String httpserver = "http://192.168.0.106:8088/res";
		HttpDownload download = new HttpDownload(httpserver,
				new HttpDownload.IHttpDownloadObserver() {
					@Override
					public void outputMessage(String message) {

					}

					@Override
					public void notifyStateMsg(String src, String msg) {

					}

					@Override
					public void notifyProgress(String src, long completedBytes,
							long totalBytes, boolean isWriteFile) {

					}

					@Override
					public void notifyFinished(String src, long totalBytes) {

					}

					@Override
					public void notifyError(String src, int errorCode) {

					}
				}, client, null, null);

		try {
			download.Download("/test", "/mnt/sdcard/opt/test");
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);

		}
		client.close();
	}

	public void testUpload() {

	}

	public void testHolderManager() {

	}

	/**
	 * All four programs have priority 0 and order 0 and are added in reverse name order, so the
	 * logged order after ProgramHelper.sort comes only from their begin, end and send times.
	 */
	public void testProgramHelper() throws Exception {
		ArrayList<ProgramSendModel> list = new ArrayList<ProgramSendModel>();
		ProgramSendModel m1 = new ProgramSendModel();
		m1.setName("m1");
		// Times use the 14-digit pattern yyyyMMddHHmmss, which is year, month, day, hour, minute
		// and second.
		m1.setBeginTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902000000"));
		m1.setEndTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902230000"));
		m1.setPriority(0);
		m1.setOrder(0);
		m1.setSendTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902110000"));

		ProgramSendModel m2 = new ProgramSendModel();
		m2.setName("m2");
		m2.setBeginTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902000000"));
		m2.setEndTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902230000"));
		m2.setPriority(0);
		m2.setOrder(0);
		m2.setSendTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902111500"));

		ProgramSendModel m3 = new ProgramSendModel();
		m3.setName("m3");
		m3.setBeginTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902220000"));
		m3.setEndTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902230000"));
		m3.setPriority(0);
		m3.setOrder(0);
		m3.setSendTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902110000"));

		ProgramSendModel m4 = new ProgramSendModel();
		m4.setName("m4");
		m4.setBeginTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902120000"));
		m4.setEndTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902130000"));
		m4.setPriority(0);
		m4.setOrder(0);
		m4.setSendTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902111200"));
		list.add(m4);
		list.add(m3);
		list.add(m2);
		list.add(m1);
		ProgramHelper.sort(list);
		for (ProgramSendModel model : list) {
			Log.v("sw", model.getName());
		}
	}

	/**
	 * Logs the absolute path that ProgramHelper derives for the model's serialized file under
	 * "/sdcard".
	 */
	public void testLocalManger() throws Exception {
		ProgramSendModel programSendModel = new ProgramSendModel();
		programSendModel.setType("text");
		programSendModel.setId("m4id");
		programSendModel.setName("m4");
		programSendModel.setBeginTime(DateUtil.parseDate("yyyyMMddHHmmss",
				"20130902120000"));
		programSendModel
				.setEndTime(DateUtil.parseDate("yyyyMMddHHmmss", "20130902130000"));
		Log.v("sw", new File(ProgramHelper.getSerializeFilenamebyModel(
				programSendModel, "/sdcard")).getAbsolutePath());
	}

	public void testWeatherIcon() {

	}

	/**
	 * Each entry has the form "start-end|weekdays|value", and the three slots are back to back.
	 * The chosen duty time depends on the clock when the test runs.
	 */
	public void testDutyTime() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("09:30-09:33|1,2,3,4,5,6,7|70");
		list.add("09:33-09:45|1,2,3,4,5,6,7|60");
		list.add("09:45-09:50|1,2,3,4,5,6,7|80");
		DutyTimeGroup timeGroup = new DutyTimeGroup();
		timeGroup.setList(list);
		Calendar date = Calendar.getInstance();
		DutyTimeHelper.SMDTDutyTime dutyTime = timeGroup.getSMDDutyTime(date, true);
		System.out.println("dutyTime：" + dutyTime.toString());
	}

	public void testDel() {
		File dir = new File("/mnt/usbhost1/zip.zip-unzip");
		boolean flag = deleteFile(dir);
		Log.v("HERE", "" + flag);
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. A null listFiles result is skipped. The method returns true whatever
	 * delete returns, and false only when an exception is thrown.
	 */
	public boolean deleteFile(File oldPath) {
		try {
			if (oldPath.isDirectory()) {
				File[] files = oldPath.listFiles();
				if (files != null) {
					for (File file : files) {
						deleteFile(file);
					}
				}
			}
			oldPath.delete();
			return true;
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			return false;
		}

	}

	/**
	 * Requests the advertisement list for the id and device, then asks whether it has changed
	 * relative to the current time.
	 */
	public void testAdvertisement() {
		String deviceid = "123";
		String id = "fe00224d-e298-4849-a9c8-3bd2321569d5";
		AdvertisementService service = new AdvertisementService(
				"http://192.168.0.138:7101/sw.aspx");
		service.requestAdvertisementListbyId(id, deviceid);
		boolean result = service.IsAdvertisementListChanged(id, new Date());
		Log.v("a", result + "");
	}

	/**
	 * The list is delivered asynchronously, and its id is logged only inside the onFinished
	 * callback.
	 */
	public void testRomate() {
		String id = "fe00224d-e298-4849-a9c8-3bd2321569d5";
		AdvertisementDateManager romanteService = new AdvertisementDateManager();
		romanteService
				.requestAdList(id, new IDataProvider.onFinishListener<AdvertisementListModel>() {
					@Override
					public void onFinished(AdvertisementListModel e) {
						Log.e("", e.getId() + "");
					}
				});
	}

	/**
	 * Decodes 1280x720 bitmaps 500 times, cycling through the folder's .jpg files. For example,
	 * with 3 files, i % 3 picks indices 0, 1, 2, 0, and so on.
	 */
	public void testImageCache() {

		DataProvider dp = new DataProvider();
		File file = new File("/mnt/sdcard/southwingplayer/resource/opt/resources/素材");
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".jpg");
			}

		};
		Log.e("testImageCache", "" + file.exists());
		File[] imagefiles = file.listFiles(filter);

		int width = 1280;
		int height = 720;
		for (int i = 0; i < 500; i++) {
			String url = imagefiles[i % imagefiles.length].getPath();
			Log.e("testImageCache", url);
			dp.getBitmap(url, width, height);
		}
	}

	public void testSessionDescription() {

        // Enum valueOf throws IllegalArgumentException if the name is not a constant. The
        // description is then serialized to JSON with the shared GSON helper.
        TcpSessionDescription sessionDescription = new TcpSessionDescription(SessionDescriptionType.valueOf("SW_RTC_REQUEST"),"hello");
		String a = GSONHelper.getInstance().toJson(sessionDescription);
        System.out.println(a);
	}

    public void test(){
        String[] strings = new String[]{"192.168.0.1","192.168.0.2"};
        // Arrays.asList gives a fixed-size view of the array, so it is copied into an ArrayList:
        // contains works, and removing a present element succeeds, so the println is reached.
        List list = new ArrayList<String>(Arrays.asList(strings));
        // The list holds the second address, so contains returns true, remove(Object) deletes it
        // and returns true, and the output is "truetrue".
        boolean flage =  list.contains("192.168.0.2");
        boolean flage2 = list.remove("192.168.0.2");
        System.out.println(""+flage+flage2);
    }
}
