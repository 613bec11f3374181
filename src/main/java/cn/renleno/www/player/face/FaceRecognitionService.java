package cn.renleno.www.player.face;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.programplaymodel.ProgramChildNode;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.player.face.rwengine.RWFaceAnalysEngine;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.PlayStatusManager;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps the camera open, runs face detection on a background thread and passes each result to the
 * player window and to any bound preview client.
 */
public class FaceRecognitionService extends Service implements
		Camera.PreviewCallback,
		IFaceEngine.onResponeLisenter,Handler.Callback{


	private String tag = getClass().getSimpleName();

	private Gson gson = GSONHelper.getInstance();
	private ApplicationStateManager applicationStateManager;
	public static final int DETECT=0;
	public static final int INIT_ENGINE=1;
	public static final int CHANGE_VIEW=2;
	public static final int SAVE_DATA=3;
	private Handler changeViewHandler;
	private IFaceEngine engine;
	private CameraHelper cameraHelper;
	private Handler detectHandler;
	private HandlerThread detectThread;
	private ApplicationStateManager asm;
	private PlayStatusManager psm;
	private Messenger facePreviewMessenger;
	public FaceRecognitionService() {
		// This is built when the service is constructed, so the handler uses the main looper and
		// CHANGE_VIEW runs on the main thread.
		changeViewHandler=new Handler(this);

	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(tag, "onBind : 绑定成功");
		return messenger.getBinder();
	}
	@Override
	public void onCreate() {

		System.out.println("onCreate");
		cameraHelper=new CameraHelper();
		// The detect thread and handler exist only when the camera opened; without a camera no
		// engine is created.
		if(cameraHelper.openCamera()){
			//当摄像头数据更新时的回调
			cameraHelper.setCameraPreviewCallback(this);
			detectThread = new HandlerThread("detectThread");
			detectThread.start();
			detectHandler = new Handler(detectThread.getLooper(), this);
			// Both handlers share handleMessage, so the four message codes must stay distinct.
			// Engine setup runs on the detect thread.
			detectHandler.sendEmptyMessage(INIT_ENGINE);
		}
		super.onCreate();
	}



	/**
	 * 当摄像头数据更新时的回调
	 * @param data
	 * 			原始的byte数组（一帧的数据）
	 * @param camera
	 * 			当前回调摄像头的实例
	 */

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are dropped until the engine reports a successful init. Each accepted frame is
		// queued and detected in order.
		if(engine!=null && engine.isInitSuccessed()) {
			detectHandler.obtainMessage(DETECT, data).sendToTarget();
		}
	}

	@Override
	public void onRespone(ArrayList<Bundle> datas) {
		if(datas!=null && datas.size()!=0) {
			// Only the first face sets the displayed gender. 1 shows as 男, and any other value, 0
			// included, shows as 女.
			int genderInt=	datas.get(0).getInt(FaceConstans.GENDER);
			ActionData data=new ActionData();
			data.set("action","setdata");
			data.set("type","faceRecognition");
			if(genderInt==1){
				data.set(FaceConstans.GENDER,"男");
			}else{
				data.set(FaceConstans.GENDER,"女");
			}
         changeViewHandler.obtainMessage(CHANGE_VIEW,data).sendToTarget();

			// Every face gets its own random uid and is saved one second later on the detect
			// thread.
			for (Bundle bundle : datas) {
				bundle.putString("uid", String.valueOf(UUID.randomUUID()));
				Message msg = detectHandler.obtainMessage(SAVE_DATA, bundle);
				detectHandler.sendMessageDelayed(msg, 1 * 1000);
			}
		}
	}

	/**
	 * Sends program and item info for every child attribute whose status is PLAYING. With several,
	 * the bundle keeps the last one while the log lists all.
	 */
	private void saveDetectData(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		ProgramPlayStatusModel programPlayStatusModel = gson.fromJson(psm.getProgramPlayStatusModel(), ProgramPlayStatusModel.class);

		PlayStatusManager playStatusManager=  (PlayStatusManager) ManagerProvider.getManager(ManagerProvider.PLAYSTATUSMANAGER);

		if (programPlayStatusModel != null) {
			ArrayList<ProgramChildNode> programChildNodes; //子节点
			programChildNodes = programPlayStatusModel.getProgramChildNodes();
			if (programChildNodes != null) {
				for (ProgramChildNode childNode : programChildNodes) {
					if (childNode != null) {
						//找出正在播放的子节点属性
						for (ProgramChildNodeAttr attr : childNode.getProgramChildNodeAttrs()) {
							if (attr.getStatus().toString().equals("PLAYING")) {

								bundle.putString("programID",  playStatusManager.getProgramPlayId());
								bundle.putString("itemType", childNode.getTypename());
								bundle.putString("itemSrc", attr.getSrc());
								asm.getPlayerWindow().sentData("face",
										bundle.getString("programID"),
										bundle.getString("itemType"),
										bundle.getString("itemSrc"),
										bundle.getInt(FaceConstans.GENDER),
										bundle.getInt(FaceConstans.AGE),
										bundle.getString("uid"));
								sb.append(childNode.getTypename() + "\t");
								sb.append(attr.getSrc());
								sb.append("\r\n");
							}
						}
					}
				}
			}

		}

		sb.append("--------------------\r\n");
		bundle.putString("log", sb.toString());
		this.showOnPreview(bundle);


	}


	private void showOnPreview(Bundle bundle) {
		// Without a bound client the bundle is dropped.
		if (facePreviewMessenger != null) {
			try {
				Message msg = new Message();
				msg.setData(bundle);
				facePreviewMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {


		switch (msg.what) {
			case INIT_ENGINE:
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DETECT:
				engine.detect((byte[]) msg.obj, cameraHelper.getCamera());
				break;
			case CHANGE_VIEW:
				asm.getPlayerWindow().changeData((ActionData) msg.obj);
				break;
			case SAVE_DATA:
				saveDetectData((Bundle) msg.obj);
				break;
			default:
				break;
		}
		// Returning false also runs the handler's own handleMessage, which does nothing here.
		return false;
	}

	private void init() {
		engine=new RWFaceAnalysEngine();
		if (engine.initEngine(this, cameraHelper)) {
			//设置检测结果的回调接口
			engine.setOnResponeLisenter(this);
			asm = (ApplicationStateManager) ManagerProvider
					.getManager(ManagerProvider.APPMANAGER);

			psm= (PlayStatusManager) ManagerProvider.getManager(ManagerProvider.PLAYSTATUSMANAGER);
			try {
				if (cameraHelper.openCamera()) {
					cameraHelper.startCameraPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "摄像头开启预览失败，请检查摄像头是否正常开启", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "人脸识别引擎初始化失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroy() {
		cameraHelper.onDestory();
		if (detectThread != null) {
			// quit() discards queued frames and delayed SAVE_DATA messages.
			detectThread.quit();
			try {
				// Wait for the frame being detected to finish before the engine is released.
				detectThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if(engine!=null && engine.isInitSuccessed()) {
			engine.onDestory();
		}
		super.onDestroy();
	}
	Messenger  messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message replaces the preview client. obj carries a SurfaceHolder reference, so
			// the sender must be in this process.
			facePreviewMessenger = msg.replyTo;
			SurfaceHolder surfaceHolder = (SurfaceHolder) msg.obj;
			if (cameraHelper != null && surfaceHolder != null) {
				try {
					cameraHelper.setCameraPreviewDisplay(surfaceHolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});

}
