/*
 * Turns camera preview frames into face detection and recognition work, and runs one of three
 * flows: card sign-in, face registration, or a face display list. Camera frames enter through
 * detect, which hands a frame to the main FaceAnalyzeProcessor only when it is idle and its
 * cool-down has passed, or when 10 s have passed since the last hand-off. Otherwise the frame goes
 * to a second processor that only draws face boxes. The flows read the shared fields shootFace,
 * mStudentId and cameraData, report through the listener, and gather sign-log state (signFaces,
 * signLogBitmap, signLogModel) that is posted over HTTP and then reset. initEngine must succeed
 * before detect is called, because it creates the processors, the image holders and cameraSize.
 */
package cn.renleno.www.player.face.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.face.DrawInfo;
import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.models.face.RecoFaceModel;
import cn.renleno.www.models.face.SignLogModel;
import cn.renleno.www.player.face.CameraHelper;
import cn.renleno.www.player.face.FaceConstans;
import cn.renleno.www.player.face.FaceHelper;
import cn.renleno.www.player.face.FacePreviewView;
import cn.renleno.www.player.face.FaceUtil;
import cn.renleno.www.player.face.IFaceEngine;
import cn.renleno.www.player.face.arcface.faceview.DrawHelper;
import cn.renleno.www.player.face.rwengine.ImageHelper;
import cn.renleno.www.player.face.rwengine.ProcessorManager;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaceclass.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.components.SetThermometer;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FaceRecoEngine implements IFaceEngine {

  public String tag = getClass().getSimpleName();
  /**
   * Set only by initEngine: true when FaceHelper.init succeeds, otherwise false.
   */
  private boolean initSuccessed = false;
  private IFaceEngine.onResponeLisenter responeLisenter;
  private Context context;
  private FaceHelper faceReco;
  private CameraHelper cameraHelper;
  /**
   * While true, a sign or register attempt is running and onProcess keeps its current mode.
   * endOnceSigned and the 5 s timeout set it back to false.
   */
  private boolean shootFace = false;
  private boolean isButtonFace = false;//拍照按键是否被按下
  /**
   * One image holder is reused for every frame given to the main processor. detect updates its
   * size and data in place.
   */
  private FaceRecoImage imageInput;//检测人脸image
  private ProcessorManager mProcessorManager;
  private FaceProcessor mCurrentProcessor;

  /**
   * This second holder, manager and processor pair only detects and draws face boxes while the
   * main processor is busy or cooling down.
   */
  private FaceRecoImage imageInputElse;
  private ProcessorManager processorManagerElse;
  private FaceProcessor currentProcessorElse;
  /**
   * Static, so every engine instance shares it. initEngine resets it to 0.
   */
  private static int model = 0;// 0-签到  1-注册
  /**
   * Holds the last frame given to the main processor. signModel copies it before use.
   */
  private byte[] cameraData;
  private static final long AFTER_RUN_TIME_DEFALUT = 100;
  /**
   * Cool-down in ms after the main processor's endTime. Frames that arrive inside it go to the
   * box-drawing processor.
   */
  private static long afterRunTime = AFTER_RUN_TIME_DEFALUT;

  /**
   * These three fields hold the sign-log data for one attempt. They are reset after each upload
   * and again in the HTTP callbacks.
   */
  private Bitmap signLogBitmap;
  private ArrayList<ArrayList<SignLogModel.FaceRectModel>> signFaces;
  private SignLogModel signLogModel;

  private String mStudentId;
  /**
   * Holds {width, height} from getFuturePreviewSize and may be null. detect uses both entries on
   * its main path, so a size is needed before frames arrive.
   */
  private int[] cameraSize;//摄像头的宽和高
  /**
   * Matches count only when their similarity is at or above this threshold in signModel, or
   * strictly above it in faceModel. The default is replaced by the configured value.
   */
  private float mSimilarity = 0.85f;//人脸匹配时只显示相似度大于此值的人脸

  /**
   * Used only for the sign-log upload. Connecting times out after 10 s.
   */
  private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
  /**
   * Keeps at most one sign-log request in flight, because uploadSignLog cancels the previous call
   * before it makes a new one.
   */
  private Call call = null;

  private DrawHelper drawHelper;
  /**
   * Display rotation of the preview. Crops are turned by (360 - rotateAngle) % 360 to undo it; for
   * example, 90 gives 270 and 0 gives 0.
   */
  private int rotateAngle;
  private IPlayerWindow playerWindow;

  @Override
  public void setShootFace(boolean isShoot) {
    // Setting this true from outside starts a sign or register attempt on the next main-processor
    // frame.
    shootFace = isShoot;
  }

  @Override
  public void setIsButtonFace(boolean isButtonFace) {
    this.isButtonFace = isButtonFace;
  }

  @Override
  public void setModel(int Model) {
    // Writes the static field, so the change is seen by every instance.
    model = Model;
  }

  @Override
  public void setStudentId(String studentId) {
    this.mStudentId = studentId;
  }

  public static int getModel() {
    return model;
  }

  /**
   * 初始化
   */
  @Override
  public boolean initEngine(Context context, CameraHelper camera) {
    // The camera helper must be stored before init, because the rotation, preview size and
    // face-box helper are all read from it.
    this.context = context;
    this.cameraHelper = camera;
    faceReco = FaceHelper.getInstance();
    // If FaceHelper fails to init, nothing else is set up. The processors stay null and detect
    // must not be called.
    if (faceReco.init(context)) {
      ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
      initSuccessed = true;
      rotateAngle = cameraHelper.getDisplayRotation(config.getPreviewInfo());
      cameraHelper.setDisplayOrientation(rotateAngle);
      cameraSize = cameraHelper.getFuturePreviewSize();
      initProcessor();
      initProcessorElse();
      int similarity = config.getFaceSimilarity();
      // The configured value is a percentage accepted only strictly between 30 and 100. For
      // example, 85 becomes 0.85, while 30 or 100 keep the default 0.85.
      if (similarity > 30 && similarity < 100) {
        this.mSimilarity = similarity / 100.0f;
      }
      signLogModel = new SignLogModel();
      model = 0;
      // The face-box helper is created only when a preview size is known. Without it, drawRect
      // does nothing.
      if (cameraSize != null) {
        drawHelper = new DrawHelper(cameraSize[0], cameraSize[1], 100, 100, 0, cameraHelper.getCurrentCameraID(), false);
      }
    } else {
      initSuccessed = false;
    }
    // The player window is fetched even when init failed. The face-display flow needs it to
    // publish its list.
    ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
    playerWindow = asm.getPlayerWindow();
    return initSuccessed;
  }

  private void initProcessor() {
    // The image holder starts empty. detect sets its width, height and data on each main frame.
    mProcessorManager = new ProcessorManager();
    imageInput = faceReco.newFaceRecoImage(null, 0, 0);
    mCurrentProcessor = new FaceAnalyzeProcessor();
  }

  private void initProcessorElse() {
    processorManagerElse = new ProcessorManager();
    imageInputElse = faceReco.newFaceRecoImage(null, 0, 0);
    // Only the box-drawing image gets its size here, because it is never resized later.
    if (cameraSize != null) {
      imageInputElse.setWidth(cameraSize[0]);
      imageInputElse.setHeight(cameraSize[1]);
    }
    // Detects at most one face, without extracting features, and draws its box. It returns no
    // result, so onPostExcute has nothing to do.
    currentProcessorElse = new FaceProcessor() {
      @Override
      public Object onProcess() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        ArrayList<FaceRecoPerson> detectFaces = faceReco.detectFacesNoFeatureMaxOne(imageInputElse);
        drawRect(detectFaces);
        return null;
      }

      @Override
      public void onPostExcute(Object result) {

      }
    };

  }

  /**
   * Time of the last hand-off to the main processor. 0 means no frame has arrived yet.
   */
  private long last = 0;
  /**
   * The flows set this to 100, 250 or 500 depending on the outcome.
   */
  private long detectInterval = 0;
  private long lastDrawTime = 0;

  /**
   * Routes each camera frame to one of the two processors, as described in the file overview.
   */
  @Override
  public void detect(final byte[] data, final Camera camera) {
    // The first frame seeds the clock, so the 10 s window starts from it.
    if (last == 0) {
      last = System.currentTimeMillis();
    }
    // Example with afterRunTime 100 and the main processor ending at t=1000: a frame at 1050 goes
    // to the box drawer, and one at 1150 goes to the main processor if it is idle. Once 10 s have
    // passed since the last hand-off, the main path is taken regardless.
    if (System.currentTimeMillis() - last < 10000
      && (mProcessorManager.isWorking() || System.currentTimeMillis() - mCurrentProcessor.endTime <= afterRunTime)) {//如果主部件还是正在工作，用另一个部件运行
      // When both processors are busy, the frame is dropped.
      if (!processorManagerElse.isWorking()) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        processorManagerElse.startProcessor(currentProcessorElse);
        imageInputElse.setImageData(data);
      }
    } else {
      detectInterval = 100;
      // Kept so signModel can copy the exact frame it recognized from.
      cameraData = data;
      imageInput.setWidth(cameraSize[0]);
      imageInput.setHeight(cameraSize[1]);
      imageInput.setImageData(data);
      mCurrentProcessor.setFaceRecoImage(imageInput);
      // Feeds the seconds between consecutive main frames into time_interval, which the recognizer
      // calls receive.
      mCurrentProcessor.setCurrentTime(System.currentTimeMillis());
      mProcessorManager.startProcessor(mCurrentProcessor);
      last = System.currentTimeMillis();
    }
  }

  @Override
  public void setOnResponeLisenter(onResponeLisenter responeLisenter) {
    this.responeLisenter = responeLisenter;
  }

  @Override
  public boolean isInitSuccessed() {
    return initSuccessed;
  }

  @Override
  public void onDestory() {
    // Releases only the FaceHelper. The processors and any pending HTTP call are left as they are.
    faceReco.unInit();
  }


  /**
   * Returns the entry with the highest similarity among those with a non-empty faceId. On a tie
   * the first one is kept, and the result is null for an empty list or when no entry has an id.
   */
  public FaceRecoPerson getsuitableFace(ArrayList<FaceRecoPerson> facerecos) {
    FaceRecoPerson facerect = null;
    for (FaceRecoPerson faceRect : facerecos) {
      if (faceRect != null && !TextUtils.isEmpty(faceRect.faceId)) {
        if (facerect == null) {
          facerect = faceRect;
          continue;
        }
        if (faceRect.similarity > facerect.similarity) {
          facerect = faceRect;
        }
      }
    }
    return facerect;
  }


  /**
   * Same pick as getsuitableFace, but across all inner lists, and it logs each candidate.
   */
  public FaceRecoPerson getsuitableFace2(ArrayList<ArrayList<FaceRecoPerson>> facerecosList) {
    FaceRecoPerson facerect = null;
    for (ArrayList<FaceRecoPerson> facerecos : facerecosList) {
      for (FaceRecoPerson faceRect : facerecos) {
        if (faceRect != null && !TextUtils.isEmpty(faceRect.faceId)) {
          Log.d("fchface", "faceId: " + faceRect.faceId + "_" + faceRect.similarity);
          if (facerect == null) {
            facerect = faceRect;
            continue;
          }
          if (faceRect.similarity > facerect.similarity) {
            facerect = faceRect;
          }
        }
      }
    }
    return facerect;
  }

  /**
   * 绘制人脸框
   *
   * @param faceInfoList
   */
  private synchronized void drawRect(ArrayList<FaceRecoPerson> faceInfoList) {
    // Synchronized because both the box-drawing processor and faceModel call it. A null list is
    // drawn as an empty list.
    if (drawHelper != null) {
      List<DrawInfo> drawInfoList = new ArrayList<>();
      if (faceInfoList != null) {
        for (int i = 0; i < faceInfoList.size(); i++) {
          drawInfoList.add(new DrawInfo(faceInfoList.get(i).getFaceRect(), 0, 0, 0, null));
        }
      }
      FacePreviewView.drawRect(rotateAngle, drawHelper, drawInfoList);
      lastDrawTime = System.currentTimeMillis();
    }
  }


  /**
   * Collects every identified face whose similarity is strictly greater than the threshold. With a
   * threshold of 0.85, a score of 0.85 is left out and 0.86 is kept.
   */
  public ArrayList<FaceRecoPerson> getsuitableFace3(ArrayList<ArrayList<FaceRecoPerson>> facerecosList, float similarity) {
    ArrayList<FaceRecoPerson> result = new ArrayList<>();
    for (ArrayList<FaceRecoPerson> facerecos : facerecosList) {
      for (FaceRecoPerson faceRect : facerecos) {
        if (faceRect != null && !TextUtils.isEmpty(faceRect.faceId)) {
          Log.d("fchface", "faceId: " + faceRect.faceId + "_" + faceRect.similarity);
          if (faceRect.similarity > similarity) {
            result.add(faceRect);
          }
        }
      }
    }
    return result;
  }


  /**
   * Base for the two processors. Subclasses set endTime when onProcess finishes, and detect reads
   * it for the cool-down.
   */
  private abstract class FaceProcessor implements ProcessorManager.IProcessor {

    protected FaceRecoImage faceRecoImage;
    protected long lastTime = -1;
    protected float time_interval = 0;
    public long endTime;

    public void reset() {
      lastTime = -1;
      time_interval = 0;
    }

    /**
     * 设置当前帧的时间，用于计算连续两帧之间的时间间隔
     *
     * @param currentTime
     */
    public void setCurrentTime(long currentTime) {
      // Gives seconds since the previous call, with 0 on the first call or after reset. For
      // example, calls at 1000 and then 1250 give 0.25.
      if (lastTime == -1) {
        time_interval = 0;
      } else {
        time_interval = (currentTime - lastTime) / 1000f;
      }
      lastTime = currentTime;
    }

    public FaceRecoImage getFaceRecoImage() {
      return faceRecoImage;
    }

    public void setFaceRecoImage(FaceRecoImage faceRecoImage) {
      this.faceRecoImage = faceRecoImage;
    }

  }


  /**
   * 模型分为：注册模型，签到模型，人脸采集模型
   *
   */
  private class FaceAnalyzeProcessor extends FaceProcessor {


    /**
     * Holds only the single face chosen for registration, and is cleared before each use.
     */
    private ArrayList<FaceRecoPerson> faceDataList = new ArrayList<>();
    /**
     * Start time of the current sign or register attempt, where 0 means none is running. An
     * attempt fails once 5000 ms have passed since it began.
     */
    private long timeInterval = 0;
    private static final long INVALID_TIME = 10000;
    private static final long STRANGE_RECO_TIME = 300;
    /**
     * The failure reason reported on timeout: 0 means no face matched the id, 1 means similarity
     * was too low, 2 means no face was found. endOnceSigned sets it to 2, so the next attempt
     * starts from that value.
     */
    private int errorCode = 0;

    /**
     * 0 means sign-in, 1 means registration, 2 means face display.
     */
    int recoModel = 0;
    private int lastReco = 0;

    /**
     * Persons identified in the current display pass, keyed by faceId in insertion order.
     */
    private LinkedHashMap<String, FaceRecoPerson> faceRecoPersonMap = new LinkedHashMap<>();
    /**
     * Caches the display models and their cropped bitmaps per faceId, so a face that returns
     * within 10 s reuses its crop.
     */
    private LinkedHashMap<String, FacePersonModel> facePersonModelMap = new LinkedHashMap<>();
    private boolean mapChange = false;
    private long faceModelTime = 0;
    /**
     * Maps each tracker id to the first time it was seen without being identified. getStrangeList
     * uses it to decide when a face counts as a stranger.
     */
    private HashMap<String, Long> trackIdTimeMap = new HashMap<>();

    private long lastSendFaceMap = 0;
    /**
     * Minimum gap in ms between sendFaceMapOnTime updates.
     */
    private long SEND_INTERVAL_TIME = 1000;


    /**
     * Runs on the main processor for each frame handed over by detect, and dispatches to one of
     * the three flows.
     */
    @Override
    public Object onProcess() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
      long startTime = System.currentTimeMillis();
      // The mode is re-read only between attempts, so a running sign or register attempt is not
      // switched mid-way.
      if (!shootFace) {
        recoModel = getRecoModel();
      }
      switch (recoModel) {
        case 0://签到模式
          signModel();
          break;
        case 1://注册模式
          registerModel();
          break;
        case 2:
          faceModel();
          break;
        default:
          signModel();
          break;
      }
      // detect compares the current time with this value to apply the afterRunTime cool-down.
      endTime = System.currentTimeMillis();
      lastReco = recoModel;
      return null;
    }

    /**
     * Maps the global face mode to this processor's mode: 2 gives register (1), 4 gives display
     * (2), and any other value gives sign-in (0).
     */
    private int getRecoModel() {
      int tmepModel;
      switch (RecoFaceModel.getFaceModel()) {
        case 2://注册模式
          tmepModel = 1;
          break;
        case 4://人脸展示模式
          tmepModel = 2;
          break;
        default://签到模式
          tmepModel = 0;
          break;
      }
      return tmepModel;
    }

    @Override
    public void onPostExcute(Object result) {
    }

    /**
     * Ends the current attempt so the next setShootFace(true) starts fresh, with timeInterval back
     * at 0.
     */
    private void endOnceSigned() {
      errorCode = 2;
      shootFace = false;
      isButtonFace = false;
      timeInterval = 0;
    }

    /**
     * 注册模式
     */
    private void registerModel() {
      // Registration: inside the 5 s window, each frame registers the first face found for
      // mStudentId and uploads it; otherwise a timeout error is logged. Nothing happens unless an
      // attempt was started with a non-empty id.
      if (shootFace) {
        if (TextUtils.isEmpty(mStudentId)) {
          Log.e(tag, "studentId为空");
        } else {
          setCameraViewShow(true);
          // The lock is shared through FaceUtil, so this recognition does not overlap other users
          // of the same lock.
          synchronized (FaceUtil.RECOFACE_SYN_LOCK) {
            //1.识别人脸
            ArrayList<FaceRecoPerson> faceRecoPerson = faceReco.faceRecoOne(imageInput, mStudentId, false, time_interval);
            responeLisenter.onRecoFaceLoad("正在识别人脸");
            //2.判断识别时间 是否有识别结果
            if (timeInterval == 0) {//获取当前识别到人脸的时间
              timeInterval = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();
            // Example: an attempt started at 10000 ends on the first frame at or after 15000. The
            // error for errorCode is reported, the log is uploaded, and the attempt is reset.
            if ((currentTime - timeInterval) >= 5000) {//超过识别时间
              switch (errorCode) {
                case 0:
                  responeLisenter.onRecoFaceError("匹配错误，未识别到对应人脸");
                  break;
                case 1:
                  responeLisenter.onRecoFaceError("匹配错误，人脸相似度太低");
                  break;
                case 2:
                  responeLisenter.onRecoFaceError("未识别到人脸，请重新刷卡");
                  break;
                case 3:
                  responeLisenter.onRecoFaceError("签到失败,IC卡未在此终端存有人脸数据");
                  break;
              }
              setSignLogAndUpload(errorCode, timeInterval, null);
              timeInterval = 0;
              shootFace = false;
              isButtonFace = false;
              detectInterval = 500;

            } else {
              //3.识别到人脸     设置显示签到日志相关用的参数
              if (signFaces == null) {
                signFaces = new ArrayList<>();
              }
              // Adds this frame's candidates to the log as one sublist. A null list adds nothing,
              // because addToSignFaces swallows the exception.
              addToSignFaces(signFaces, faceRecoPerson);
              //4.开启人脸识别
              String operationPermissions = responeLisenter.onRecoFaceRegister(mStudentId, "0");//permitsOperation:true、false、第三方错误信息
              if (operationPermissions.equals("true")) {
                //5.判断本地是否有此人脸注册资料（人脸注册动作）
                if (faceReco.getDataBasePersonFaces(mStudentId) != null) {//已有此人注册过，需要删除
                  faceReco.deleteByFaceId(mStudentId);
                  responeLisenter.dataChangeNotificationServer(mStudentId, "2");
                }
                // faceRecoImage is the same imageInput that detect filled, so this detects
                // features on the current frame.
                ArrayList<FaceRecoPerson> extractResult = faceReco.detectFaces(faceRecoImage, time_interval, true);
                //6.对人脸进行数据采集
                if (extractResult != null && extractResult.size() > 0) {
                  responeLisenter.onRecoFaceLoad("已识别到人脸");
                  faceDataList.clear();
                  faceDataList.add(extractResult.get(0));
                  //7.人脸注册
                  int registerResult = faceReco.faceRegisterAutoDelete(mStudentId, faceDataList.get(0));
                  // 0 means registered. Any other code reports a failure but leaves the attempt
                  // running until success or the 5 s timeout.
                  if (registerResult == 0) {//人脸注册成功
                    //8.通知
                    responeLisenter.dataChangeNotificationServer(mStudentId, "1");
                    responeLisenter.onRecoFaceLoad("正在上传服务器");
                    //9.上传服务器
                    String message = responeLisenter.uploadStudentSign(mStudentId,
                      FaceHelper.getInstance().toJson(mStudentId, faceDataList.get(0).feature),
                      ImageHelper.adjustPhotoRotation(cameraHelper.getBitmapByRectNotExpand(faceRecoImage.getImageData(),
                        extractResult.get(0).getFaceRect()), (360 - rotateAngle) % 360));
                    if ("true".equals(message)) {
                      responeLisenter.onRecoFaceError("人脸数据采集成功，上传成功");
                    } else {
                      if ("false".equals(message)) {
                        message = "失败：上传失败，请重新刷卡";
                      }
                      responeLisenter.onRecoFaceError("失败：" + message);
                      //10.上传失败，删除本地人脸识别库中的人脸
                      faceReco.deleteByFaceId(mStudentId);
                      //11.通知
                      responeLisenter.dataChangeNotificationServer(mStudentId, "2");
                    }
                    endOnceSigned();
                  } else if (registerResult == -2) {
                    responeLisenter.onRecoFaceError("人脸数据采集失败，正在删除不必要人脸");
                  } else {
                    responeLisenter.onRecoFaceError("人脸数据采集失败，请联系管理员");
                  }
                } else {
                  // No face was found in this frame. The attempt continues, and it reports "no
                  // face" if it times out.
                  errorCode = 2;//未识别到人脸
                }
              } else {
                responeLisenter.onRecoFaceError(operationPermissions);
                endOnceSigned();
              }

            }
          }
        }
      }
    }


    /**
     * 签到模式
     */
    private void signModel() {
      // Sign-in: inside the 5 s window, each frame checks whether the face matches mStudentId at
      // or above mSimilarity; otherwise a timeout error is logged. Nothing happens unless an
      // attempt was started with a non-empty id.
      if (shootFace) {
        if (TextUtils.isEmpty(mStudentId)) {
          Log.e(tag, "studentId为空");
        } else {
          setCameraViewShow(true);
          synchronized (FaceUtil.RECOFACE_SYN_LOCK) {
            //0.复制当前帧画面
            byte[] cameraDataCopy = new byte[cameraData.length];
            for (int i = 0; i < cameraDataCopy.length; i++) {
              cameraDataCopy[i] = cameraData[i];
            }
            //1.识别人脸
            ArrayList<FaceRecoPerson> faceRecoPerson = faceReco.faceRecoOne(imageInput, mStudentId, false, time_interval);
            responeLisenter.onRecoFaceLoad("正在识别人脸");
            //2.判断识别时间 是否有识别结果
            if (timeInterval == 0) {//获取当前识别到人脸的时间
              timeInterval = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();
            if ((currentTime - timeInterval) >= 5000) {//超过识别时间
              switch (errorCode) {
                case 0:
                  responeLisenter.onRecoFaceError("匹配错误，未识别到对应人脸");
                  break;
                case 1:
                  responeLisenter.onRecoFaceError("匹配错误，人脸相似度太低");
                  break;
                case 2:
                  responeLisenter.onRecoFaceError("未识别到人脸，请重新刷卡");
                  break;
                case 3:
                  responeLisenter.onRecoFaceError("签到失败,IC卡未在此终端存有人脸数据");
                  break;
              }
              setSignLogAndUpload(errorCode, timeInterval, null);
              timeInterval = 0;
              shootFace = false;
              isButtonFace = false;
              detectInterval = 500;

            } else {
              //3.识别到人脸     设置显示签到日志相关用的参数
              if (signFaces == null) {
                signFaces = new ArrayList<>();
              }
              addToSignFaces(signFaces, faceRecoPerson);
              //4.开启人脸签到
              String operationPermissions = responeLisenter.onRecoFaceRegister(mStudentId, "1");
              if (operationPermissions.equals("true")) {
                //5.判断本地是否有此人脸注册资料
                if (!faceReco.hasFaceId(mStudentId)) {
                  String message = responeLisenter.onRecoFaceGetRegisterDataByCardId(mStudentId);
                  if (message != null && message.equals("true")) {
                    responeLisenter.dataChangeNotificationServer(mStudentId, "1");
                    responeLisenter.onRecoFaceLoad("签到中");
                  } else {
                    responeLisenter.onRecoFaceError(message);
                    endOnceSigned();
                  }

                } else {//6.对人脸进行识别签到动作
                  if (faceRecoPerson != null) {
                    // Despite its name, getBiggestFace picks the highest-similarity entry whose
                    // faceId equals the student id, not the largest face.
                    FaceRecoPerson biggestFace = getBiggestFace(faceRecoPerson, mStudentId);
                    if (biggestFace == null) {
                      errorCode = 0;// 匹配错误，未识别到对应人脸
                      // An empty list means no face at all. After 4 s into the attempt, the frame
                      // is kept as the log image, so a timeout at 5 s carries a picture; capture
                      // errors are ignored.
                      if (faceRecoPerson.size() == 0) {
                        errorCode = 2;// 未识别到人脸
                        try {
                          if (System.currentTimeMillis() - timeInterval > 4000) {
                            signLogBitmap = cameraHelper.getBitmapByCamera(cameraDataCopy);
                          }
                        } catch (Exception e) {
                        }
                      }
                    }
                    // With mSimilarity at 0.85, a match of 0.80 sets errorCode 1 and waits for
                    // another frame, while 0.90 completes the sign-in.
                    if (biggestFace != null && biggestFace.similarity < mSimilarity) {
                      errorCode = 1;// 匹配错误，有人脸
                    }
                    if (biggestFace != null && biggestFace.similarity >= mSimilarity) {
                      responeLisenter.onRecoFaceLoad("已识别到人脸");
                      //7.完善签到动作
                      Bundle detectData = getFaceMatchAble(mStudentId, biggestFace, cameraDataCopy, cameraHelper);
                      //8.设置签到上传参数
                      setSignLogAndUpload(100, timeInterval, biggestFace);
                      //9.通知
                      responeLisenter.onRespone(detectData);
                      endOnceSigned();
                    }
                  } else {
                    errorCode = 2;//未识别到人脸
                  }
                }
              } else {
                responeLisenter.onRecoFaceError(operationPermissions);
                endOnceSigned();
              }
              detectInterval = 250;
            }
          }
        }
      }
    }

    private void setCameraViewShow(boolean b) {
      FacePreviewView.setCameraViewShow(b);
    }

    /**
     * 人脸展示模式
     */
    private void faceModel() {
      // faceModel sets shootFace so the flag reads as busy for this pass. endOnceSigned clears it
      // at the end of a pass that completes.
      shootFace = true;
      long startTime = System.currentTimeMillis();
      faceModelTime = System.currentTimeMillis();
      synchronized (FaceUtil.RECOFACE_SYN_LOCK) {

        try {
          // Clearing the person map on every pass means it holds only faces identified in this
          // frame. Cached crops in facePersonModelMap survive for up to 10 s.
          removeAllMap();
          removeInvalidBitmapMap();
          // Boxes come from a featureless detection, then a separate detection supplies the faces
          // to identify.
          drawRect(faceReco.detectFacesNoFeatureMaxOne(imageInput));
          ArrayList<FaceRecoPerson> detectFaces = faceReco.detectFaceOneMaxRect(imageInput);
          // With no faces, the display gets an empty list, because the person map was just
          // cleared.
          if (detectFaces == null) {
            endOnceSigned();
            detectInterval = 500;
            sendFaceMap(imageInput.getImageData());
          } else {
            // Tracker timing is updated before recognition, so faces that get identified are
            // removed from it below.
            putTrackIdTime(detectFaces);
            setCameraViewShow(true);
            ArrayList<ArrayList<FaceRecoPerson>> recoFacesList = new ArrayList<ArrayList<FaceRecoPerson>>();
            long recoStartTime = System.currentTimeMillis();
            for (FaceRecoPerson faceRecoPerson : detectFaces) {
              ArrayList<FaceRecoPerson> recoPersonArrayList = faceReco.faceReco(faceRecoPerson);
              recoFacesList.add(recoPersonArrayList);
            }
            ArrayList<FaceRecoPerson> suitableList = getsuitableFace3(recoFacesList, mSimilarity);
            for (FaceRecoPerson faceRecoPerson : suitableList) {
              if (faceRecoPerson.getFaceId() != null) {
                // An identified face is taken out of stranger timing. It is added back with a
                // fresh time on the next frame it appears in.
                trackIdTimeMap.remove(faceRecoPerson.getTrackId());
                if (!faceRecoPersonMap.containsKey(faceRecoPerson.getFaceId())) {
                  faceRecoPersonMap.put(faceRecoPerson.getFaceId(), faceRecoPerson);
                  mapChange = true;
                } else {
                  faceRecoPersonMap.get(faceRecoPerson.getFaceId())
                    .setRecoTime(System.currentTimeMillis());
                  if (facePersonModelMap.get(faceRecoPerson.getFaceId()) != null) {
                    facePersonModelMap.get(faceRecoPerson.getFaceId()).setRecoTime(System.currentTimeMillis());
                    facePersonModelMap.get(faceRecoPerson.getFaceId()).setRect(faceRecoPerson.faceRect);
                  }
                }
              }
            }

            ArrayList<FaceRecoPerson> strangeList = getStrangeList(detectFaces);
            saveFaceMap(strangeList);
            sendFaceMap(imageInput.getImageData());
            endOnceSigned();
            detectInterval = 250;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * A tracker id that stays unidentified longer than the thermometer's stranger time becomes a
     * stranger, given the faceId "FACEID_" plus the tracker id and similarity 0. For example, with
     * a stranger time of 3000, first seen at 10000 and now at 13500, it qualifies.
     */
    private ArrayList<FaceRecoPerson> getStrangeList(ArrayList<FaceRecoPerson> detectFaces) {
      ArrayList<FaceRecoPerson> strangeList = new ArrayList<>();
      for (String trackId : trackIdTimeMap.keySet()) {
        long firstRecoTime = trackIdTimeMap.get(trackId);
        if (System.currentTimeMillis() - firstRecoTime > SetThermometer.getInstance().getStrangeTime()) {
          FaceRecoPerson faceRecoPerson = getFaceRecoPersonByTrackId(detectFaces, trackId);
          if (faceRecoPerson != null) {
            faceRecoPerson.setFaceId("FACEID_" + trackId);
            faceRecoPerson.setSimilarity(0);
            faceRecoPerson.setRecoTime(System.currentTimeMillis());
            strangeList.add(faceRecoPerson);
            Log.d("fch999", "加入：" + faceRecoPerson.getFaceId());
          }
        }
      }
      return strangeList;
    }

    /**
     * Adds new faceIds to the person map. For ids already present, it refreshes the recognition
     * time of the person and of any cached model, and the cached model's box.
     */
    private void saveFaceMap(ArrayList<FaceRecoPerson> sendList) {
      for (FaceRecoPerson faceRecoPerson : sendList) {
        if (faceRecoPerson.getFaceId() != null) {
          if (!faceRecoPersonMap.containsKey(faceRecoPerson.getFaceId())) {
            faceRecoPersonMap.put(faceRecoPerson.getFaceId(), faceRecoPerson);
            mapChange = true;
          } else {
            faceRecoPersonMap.get(faceRecoPerson.getFaceId()).setRecoTime(System.currentTimeMillis());
            if (facePersonModelMap.get(faceRecoPerson.getFaceId()) != null) {
              facePersonModelMap.get(faceRecoPerson.getFaceId()).setRecoTime(System.currentTimeMillis());
              facePersonModelMap.get(faceRecoPerson.getFaceId()).setRect(faceRecoPerson.faceRect);
            }
          }
        }
      }
    }

    /**
     * New non-empty tracker ids get the current time. Ids missing from this frame are dropped, so
     * a face leaving view for one frame restarts its stranger timer.
     */
    private void putTrackIdTime(ArrayList<FaceRecoPerson> detectFaces) {
      for (FaceRecoPerson faceRecoPerson : detectFaces) {
        String trackId = faceRecoPerson.getTrackId();
        if (!TextUtils.isEmpty(trackId) && !trackIdTimeMap.containsKey(trackId)) {
          trackIdTimeMap.put(trackId, System.currentTimeMillis());
        }
      }
      // Ids are collected first and removed afterwards, because removing during keySet iteration
      // would throw ConcurrentModificationException.
      ArrayList<String> deleteList = new ArrayList<>();
      for (String trackId : trackIdTimeMap.keySet()) {
        if (!isContainsTrackId(detectFaces, trackId)) {
          deleteList.add(trackId);
        }
      }
      for (String deleteId : deleteList) {
        trackIdTimeMap.remove(deleteId);
      }
    }

    /**
     * Empty tracker ids never match.
     */
    private boolean isContainsTrackId(ArrayList<FaceRecoPerson> detectFaces, String trackId) {
      for (FaceRecoPerson faceRecoPerson : detectFaces) {
        String personTrackId = faceRecoPerson.getTrackId();
        if (!TextUtils.isEmpty(personTrackId) && personTrackId.equals(trackId)) {
          return true;
        }
      }
      return false;
    }

    private FaceRecoPerson getFaceRecoPersonByTrackId(ArrayList<FaceRecoPerson> detectFaces, String trackId) {
      for (FaceRecoPerson faceRecoPerson : detectFaces) {
        String personTrackId = faceRecoPerson.getTrackId();
        if (!TextUtils.isEmpty(personTrackId) && personTrackId.equals(trackId)) {
          return faceRecoPerson;
        }
      }
      return null;
    }

    /**
     * Drops persons not recognized for more than 10 s, along with their cached models, and marks
     * the map changed.
     */
    private void removeInvalidMap() {
      if (!faceRecoPersonMap.isEmpty()) {
        ArrayList<String> removeList = new ArrayList<>();
        for (String faceId : faceRecoPersonMap.keySet()) {
          FaceRecoPerson faceRecoPerson = faceRecoPersonMap.get(faceId);
          if (System.currentTimeMillis() - faceRecoPerson.getRecoTime() > 10 * 1000) {
            removeList.add(faceId);
            mapChange = true;
          }
        }
        for (String faceId : removeList) {
          faceRecoPersonMap.remove(faceId);
          facePersonModelMap.remove(faceId);
        }
      }
    }

    private void removeAllMap() {
      if (!faceRecoPersonMap.isEmpty()) {
        faceRecoPersonMap.clear();
      }
    }


    /**
     * Drops cached display models whose recognition time is more than 10 s old.
     */
    private void removeInvalidBitmapMap() {
      if (!facePersonModelMap.isEmpty()) {
        ArrayList<String> removeList = new ArrayList<>();
        for (String faceId : facePersonModelMap.keySet()) {
          FacePersonModel faceRecoPerson = facePersonModelMap.get(faceId);
          if (System.currentTimeMillis() - faceRecoPerson.getRecoTime() > 10 * 1000) {
            removeList.add(faceId);
          }
        }
        for (String faceId : removeList) {
          facePersonModelMap.remove(faceId);
        }
      }
    }

    /**
     * Builds one display model per current person, reusing a cached bitmap when there is one,
     * otherwise cropping the frame and rotating it upright. Each model is stored back in the
     * cache.
     */
    private void sendFaceMap(byte[] cameraDataCopy) {
      ArrayList<FacePersonModel> facePersonModelList = new ArrayList<>();
      if (!faceRecoPersonMap.isEmpty()) {
        for (String faceId : faceRecoPersonMap.keySet()) {
          FaceRecoPerson faceRecoPerson = faceRecoPersonMap.get(faceId);
          FacePersonModel facePersonModel = new FacePersonModel();
          facePersonModel.setStudentId(faceId);
          if (facePersonModelMap.get(faceId) != null && facePersonModelMap.get(faceId).getBitmap() != null) {
            facePersonModel.setBitmap(facePersonModelMap.get(faceId).getBitmap());
          } else {
            Bitmap cameraBitmap = cameraHelper.getBitmapByRectNotExpand(cameraDataCopy, faceRecoPerson.getFaceRect());
            Bitmap bitmap = ImageHelper.adjustPhotoRotation(cameraBitmap, (360 - rotateAngle) % 360);
            facePersonModel.setBitmap(bitmap);
          }
          facePersonModel.setName(faceId);
          facePersonModel.setSimilarity(faceRecoPerson.getSimilarity());
          facePersonModel.setRecoTime(faceRecoPerson.getRecoTime());
          facePersonModel.setRect(faceRecoPerson.getFaceRect());
          facePersonModelList.add(facePersonModel);
          facePersonModelMap.put(faceId, facePersonModel);
        }
      }
      // Reversed so the most recently inserted faceId comes first in the list shown.
      Collections.reverse(facePersonModelList);
      playerWindow.changeSignInfoData(facePersonModelList);
      // cancelChangeData is called only when there is at least one face to show.
      if (facePersonModelList.size() > 0) {
        playerWindow.cancelChangeData();
      }
      mapChange = false;
    }

    /**
     * Re-publishes the cached models at most once per SEND_INTERVAL_TIME, which is 1000 ms.
     */
    private void sendFaceMapOnTime() {
      if (System.currentTimeMillis() - lastSendFaceMap >= SEND_INTERVAL_TIME) {
        ArrayList<FacePersonModel> facePersonModelList = new ArrayList<>();
        if (!facePersonModelMap.isEmpty()) {
          for (String faceId : facePersonModelMap.keySet()) {
            FacePersonModel facePersonModel = facePersonModelMap.get(faceId);
            facePersonModelList.add(facePersonModel);
          }
        }
        Collections.reverse(facePersonModelList);
        playerWindow.changeSignInfoData(facePersonModelList);
        lastSendFaceMap = System.currentTimeMillis();
      }
    }
  }


  /**
   * Packs the id, the similarity as a string, and the rotated face crop from the copied frame for
   * the listener's onRespone.
   */
  private Bundle getFaceMatchAble(String CardId, FaceRecoPerson faceRect, byte[] cameraDataCopy, CameraHelper Camera) {
    Rect rect = faceRect.getFaceRect();
    Bundle faceMatchAble = new Bundle();
    faceMatchAble.putString("studentId", CardId);
    faceMatchAble.putString("similarity", "" + faceRect.similarity);
    Bitmap cameraBitmap = Camera.getBitmapByRectNotExpand(cameraDataCopy, rect);
    faceMatchAble.putParcelable(FaceConstans.IMAGE, ImageHelper.adjustPhotoRotation(cameraBitmap, (360 - rotateAngle) % 360));
    return faceMatchAble;
  }


  /**
   * Fills the log for one attempt and posts it. signResult is an error code 0 to 3 or 100 for
   * success, and useTime is the elapsed ms; for example, a start of 10000 and a now of 15020 give
   * "5020". Any Throwable is ignored.
   */
  private void setSignLogAndUpload(int signResult, long startTime, FaceRecoPerson userFace) {
    try {
      if (signLogModel == null) {
        signLogModel = new SignLogModel();
      }
      signLogModel.setStudentId(mStudentId);
      signLogModel.setResult("" + signResult);
      signLogModel.setUseTime("" + (System.currentTimeMillis() - startTime));
      signLogModel.setSignTime("" + System.currentTimeMillis());
      // signLogBitmap is null unless signModel captured a frame after 4 s with no face.
      signLogModel.setCameraBase64(FaceUtil.bitmapToBase64(signLogBitmap));
      signLogModel.setProcessFace(signFaces);
      if (userFace != null) {
        SignLogModel.FaceRectModel faceRectModel = new SignLogModel.FaceRectModel();
        faceRectModel.setmSimilarity(userFace.similarity + "");
        faceRectModel.setName(userFace.faceId);
        signLogModel.setResultFace(faceRectModel);
      }
      uploadSignLog(signLogModel);
      // The log state is reset right after enqueueing, so the next attempt starts empty.
      signLogModel = new SignLogModel();
      signFaces = new ArrayList<>();
      signLogBitmap = null;
    } catch (Throwable throwable) {

    }
  }

  /**
   * Sends the log as JSON in a multipart form, after cancelling any earlier unfinished call.
   */
  private void uploadSignLog(SignLogModel signLogModel) {
    try {
      Gson gson = new Gson();
      String content = gson.toJson(signLogModel);
      if (call != null) {
        call.cancel();
        call = null;
      }
      MultipartBody.Builder multiBody = new MultipartBody.Builder()
        .setType(MultipartBody.FORM);
      multiBody.addFormDataPart("responderId", "PlayerFaceRecognition");
      multiBody.addFormDataPart("action", "uploadsignlog");
      multiBody.addFormDataPart("deviceId", SystemService.getDeviceId(context));
      multiBody.addFormDataPart("content", content);
      RequestBody requestBody = multiBody.build();
      // If the server lookup is interrupted, the URL stays empty, and Request.Builder.url throws.
      // The outer catch handles it and the log is not sent.
      String url = "";
      try {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        url = serverManager.getWebDataPageUrlNoWait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      Request request = new Request.Builder().post(requestBody)
        .url(url).build(); // 根据地址创建请求实例
      call = mOkHttpClient.newCall(request);
      // Both callbacks run on OkHttp's background thread and only reset the log state. The
      // response is not inspected.
      call.enqueue(new Callback() {
        // 开启异步线程访问网络
        @Override
        public void onFailure(Call call, IOException e) {
          FaceRecoEngine.this.signLogModel = new SignLogModel();
          FaceRecoEngine.this.signFaces = new ArrayList<>();
          FaceRecoEngine.this.signLogBitmap = null;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          FaceRecoEngine.this.signLogModel = new SignLogModel();
          FaceRecoEngine.this.signFaces = new ArrayList<>();
          FaceRecoEngine.this.signLogBitmap = null;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Adds one sublist of name and similarity pairs per frame, so the log shows the candidates
   * across the attempt. A null input is ignored through the catch.
   */
  private void addToSignFaces(ArrayList<ArrayList<SignLogModel.FaceRectModel>> signFaces, ArrayList<FaceRecoPerson> faceRecoPersons) {
    try {
      ArrayList<SignLogModel.FaceRectModel> subSignFaces = new ArrayList<>();
      for (FaceRecoPerson faceRecoPerson : faceRecoPersons) {
        SignLogModel.FaceRectModel faceRectModel = new SignLogModel.FaceRectModel();
        faceRectModel.setName(faceRecoPerson.faceId);
        faceRectModel.setmSimilarity(faceRecoPerson.similarity + "");
        subSignFaces.add(faceRectModel);
      }
      signFaces.add(subSignFaces);
    } catch (Exception e) {
    }
  }

  /**
   * Returns the entry with the highest similarity among those whose faceId equals studentId,
   * keeping the first on a tie. It returns null when none match or the list is empty.
   */
  public FaceRecoPerson getBiggestFace(ArrayList<FaceRecoPerson> facerecos, String studentId) {
    FaceRecoPerson facerect = null;
    for (FaceRecoPerson faceRect : facerecos) {
      if (faceRect != null && !TextUtils.isEmpty(faceRect.faceId)) {
        if (faceRect.faceId.equals(studentId)) {
          if (facerect == null) {
            facerect = faceRect;
            continue;
          }
          if (faceRect.similarity > facerect.similarity) {
            facerect = faceRect;
          }
        }
      }
    }
    return facerect;
  }

}
