package com.weltarix.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.weltarix.appdemo.NativeImageProcessor;
import com.weltarix.data.ImageStruct;
import com.weltarix.utils.FileTool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This facade forwards face calls to the RecoFaceProcessor singleton and gesture calls to the
 * GestureProcessor singleton. Brightness measurement and the combined license setup are the only
 * logic it holds itself.
 */
public class RecoProcessor {

    public static final String TAG="RecoProcessor";

    private static volatile RecoProcessor instance;

    /**
     * This holds the object that sRecoParams referred to when this instance was built. Assigning
     * sRecoParams later does not change this field.
     */
    private InfoHolder.RecoParams mRecoParams = InfoHolder.RecoParams.sRecoParams;

    private RecoProcessor() {
    };

    /**
     * The constructor is private, so this is the only way to get an instance. The whole method is
     * synchronized, so each call takes the class lock and two threads can never create two
     * instances.
     */
    public static synchronized RecoProcessor getInstance() {

        if(instance==null){
            instance=new RecoProcessor();
        }
        return instance;
    }

    /**
     * 拷贝相应的资源文件和模型文件到新的工作目录。
     * @param context      安卓活动的上下文
     * @param fileDir      要将文件拷贝到的工作目录
     */
    public void copyAssetsFiles(Context context, String fileDir){
        // The copy is done by FileTool alone. This method adds no checks before or after it.
        FileTool.copyAssetFiles(context,fileDir);
    }

    /**
     * 图像亮度测量算法,整个图像抽点求平均返回图像平均亮度
     * @param imageHolder 带有图片的数据对象
     */
    public float evalBrightness(ImageHolder imageHolder){       // 抽点求平均测图像亮度
        // Each call allocates a new gray buffer and converts the whole image into it. Several
        // brightness readings on one frame therefore repeat the conversion each time.
        byte[] grayData = imageHolder.allocateGray8(imageHolder);
        imageHolder.convertToGray8(imageHolder,grayData);

        int aw = imageHolder.getWidth16();
        int ah = imageHolder.getHeight();
        int sample_step = 3;
        float sum = 0f;
        float num = 0f;
        // The loop runs over getWidth16() columns, not over a plain width, and takes every third
        // column and row. For example, 640 by 480 gives 214 by 160, or 34240 samples.
        for(int x=0; x < aw; x += sample_step)
        {
            for(int y=0; y < ah; y += sample_step)
            {
                // The gray buffer is indexed column by column, with the row count ah as the
                // stride. The & 0xff turns Java's signed byte into a brightness from 0 to 255.
                int e = (int) grayData[x * ah + y] & 0xff;
                sum += e;
                num ++;
            }
        }
        // An empty image leaves num at 0, and the float division then returns NaN rather than
        // throwing.
        sum /= num;
        return sum;
    }

    /**
     * 图像亮度测量算法,图像中指定区域抽点求平均并返回图像平均亮度
     * @param imageHolder 带有图片的数据对象
     * @param rect 指定测光区域
     */
    public float evalBrightness(ImageHolder imageHolder , Rect rect){   // 抽点求平均测图像亮度
        // The Rect's right and bottom are passed on unchanged. The helper then samples them
        // inclusively, like left and top.
        byte[] grayData = imageHolder.allocateGray8(imageHolder);
        imageHolder.convertToGray8(imageHolder,grayData);
        return evalBrightness(grayData , imageHolder.getWidth16() , rect.left , rect.top , rect.right , rect.bottom);
    }

    /**
     * 图像亮度测量算法,图像中指定区域抽点求平均并返回图像平均亮度
     * @param imageHolder      带有图片的数据对象
     * @param faceRect 带有指定测光区域对象
     */
    public float evalBrightness(ImageHolder imageHolder, ImageStruct.ImageResult.FaceRect faceRect){    // 抽点求平均测图像亮度

        byte[] grayData = imageHolder.allocateGray8(imageHolder);
        imageHolder.convertToGray8(imageHolder,grayData);
        // The face rectangle's edges are passed on in the same way, as inclusive bounds.
        return evalBrightness(grayData , imageHolder.getWidth16() , faceRect.mRect_left , faceRect.mRect_top , faceRect.mRect_right , faceRect.mRect_bottom);
    }

    //图像灰度数据图像中指定区域抽点求平均并返回图像平均亮度
    private float evalBrightness(byte[]grayData, int stride , int x1 , int y1 , int x2, int y2){

        float sum = 0f;
        float num = 0f;
        int sample_step = 3;

        // Both bounds count as inclusive. Every third column and row is sampled, counting from the
        // top-left corner. For example, x from 10 to 40 and y from 20 to 50 give 11 by 11, or 121
        // samples, including the right and bottom edges.
        for(int x=x1; x <= x2; x += sample_step)
        {
            for(int y=y1; y <= y2; y += sample_step)
            {
                // Pixels are read at y * stride + x, with x and y as absolute image coordinates
                // and stride the padded row width of the gray image (getWidth16()).
                int e = (int) grayData[y * stride + x] & 0xff;
                sum += e;
                num ++;
            }
        }
        // If x2 < x1 or y2 < y1, no sample is taken and num stays 0. The result is then 0f/0f,
        // which is NaN, and no exception is thrown.
        sum /= num;
        return sum;
    }

    /**
     * 配置算法许可服务器
     * @param serverAdd 服务器地址
     * @param serverPort 服务器端口
     * @return 配置结果，配置成功，则返回true，配置失败返回false。
     */
    public boolean licenseServerConfig(String serverAdd, int serverPort) {
        boolean faceRes=false;
        boolean gestRes = false;
        // These keep each module's link failure. They are only used when both modules fail, so one
        // failure alone is never reported.
        UnsatisfiedLinkError e1 = null, e2 = null;

        // Only UnsatisfiedLinkError is caught, so a missing face library does not stop the gesture
        // module from being configured. Any other error from the face call propagates and skips
        // the gesture step.
        try{
            faceRes = RecoFaceProcessor.getInstance().licenseServerConfig(serverAdd, serverPort);
            // This line is reached only when the face call returned without throwing.
            Log.i(TAG,"satisfyLink NativeFaceProcessor.LicenseServerConfig.");
        }catch (UnsatisfiedLinkError e){
            e1 = e;
        }

        try {
            gestRes = NativeGestureProcessor.LicenseServerConfig(serverAdd, serverPort);
            Log.i(TAG,"satisfyLink NativeGestureProcessor.LicenseServerConfig.");
        }catch (UnsatisfiedLinkError e)
        {
            e2 = e;
        }

        // 两个模块都无法链接时，合并两者的堆栈后抛出
        if(e1 != null && e2 != null)
        {
            // The merged error has no message of its own. Only the combined stack trace carries
            // the two original failures.
            UnsatisfiedLinkError e = new UnsatisfiedLinkError();
            StackTraceElement[] stackTraceElements1 = e1.getStackTrace();
            StackTraceElement[] stackTraceElements2 = e2.getStackTrace();
            // Face frames come first, then gesture frames. For example, 3 face frames and 4
            // gesture frames give 7 entries, with the gesture ones at indexes 3 to 6.
            StackTraceElement[] stackTraceElements = new StackTraceElement[stackTraceElements1.length + stackTraceElements2.length];
            int i;
            for (i = 0; i < stackTraceElements1.length; ++i) {
                stackTraceElements[i] = stackTraceElements1[i];
            }
            for (i = 0; i < stackTraceElements2.length; ++i) {
                stackTraceElements[stackTraceElements1.length + i] = stackTraceElements2[i];
            }
            e.setStackTrace(stackTraceElements);
            throw e;
        }

        // The result is true if either module accepted the server. A module that failed to link
        // counts as false.
        return faceRes || gestRes;

    }

    //---------------------下面为手势功能相关接口--------------------------

    /**
     * 判断手势Gesture模块是否初始化成功
     * @return 如果手势Gesture模块初始化成功，则返回true，如果初始化不成功，则返回false。
     */
    public boolean isGestureInitSuccess(){

        // Gesture state lives only in the GestureProcessor singleton, and every gesture method
        // here forwards to it.
        return GestureProcessor.getInstance().isGestureInitSuccess();
    }

    /**
     * 判断手势Gesture模块是否可用
     * @return 如果手势模块功能可用，则返回true，否则返回false。
     */
    public boolean isGestureEnable(){

        return GestureProcessor.getInstance().isGestureEnable();
    }

    /**
     * 初始化手势Gesture模块
     * @param context 传入活动的context对象
     * @param faceModelFolder 算法sdk 的模型文件路径
     * @param useFaceModel 是否使用人脸模型
     * @return 如果手势模块初始化成功，则返回true，否则返回false。
     */
    public boolean gestureInit(Context context, String faceModelFolder, boolean useFaceModel){

        return GestureProcessor.getInstance().gestureInit(context, faceModelFolder, useFaceModel);
    }

    /**
     * 设置手势Gesture识别的帧率和阈值,重新配置后原有数据会被清空
     * @param param_name Gesture识别的帧率为 "frame_interval"；
     *                   Gesture识别的阈值为 "confid_threshold"。
     * @param param_value 帧率范围为1-10，阈值范围为0-1.0。
     * @return 如果配置成功，则返回true，配置失败返回false。。
     */
    public boolean gestureSetParam(String param_name, float param_value){
        return GestureProcessor.getInstance().gestureSetParam(param_name,param_value);
    }

    /**
     * 读取手势Gesture识别的帧率和阈值
     * @param param_name Gesture识别的帧率为 "frame_interval"；
     *                   Gesture识别的阈值为 "confid_threshold"。
     * @return 如果参数名称正确则返回指定参数的值，否则返回-1.0。
     */
    public float gestureGetParam(String param_name){
        return GestureProcessor.getInstance().gestureGetParam(param_name);
    }

    /**
     * 初始化手势Gesture功能模块
     * @param context 传入活动的context对象
     * @param faceModelFolder 算法sdk 的模型文件路径
     */
    public boolean gestureInit(Context context, String faceModelFolder){
        return GestureProcessor.getInstance().gestureInit(context,faceModelFolder);
    }

    /**
     * 清除Gesture过长时间无应答的追踪结果。
     * @param idle_time_second 配置时间范围为(0.5~3.0)秒
     */
    public void gestureClear(float idle_time_second){
        GestureProcessor.getInstance().gestureClear(idle_time_second);
    }

    /**
     * 反初始化手势Gesture功能模块。
     */
    public void gestureFinalize(){
        GestureProcessor.getInstance().gestureFinalize();
    }

    //---------------------------------------------------------------------
    //<<<-------下面为手势检测模块，开始----------->>>

    /**
     * 手势单次检测函数,
     * 提供手势的检测、分类和人手检测框
     * 手势信息包括1.手掌(Palm),2.点赞(Point_up),3.摇滚(Iloveu),4.拳头(OK),5.比枪(Scissors_hand),
     * 6.烟枪(cigar),7.比心(heart),8.微信比心(heart_handwx),9.单指比心(heart_hand),10.跪下(kneel_obeisance)，
     * 其中摇滚（Iloveu）不在识别列表中，如果手势类型为Iloveu，则目标为人手。
     *
     * 手势检测结果为,首先判断手势.type是否大于20(FINGER_NUM:小于该值是手势，大于该值是人手)，
     * 如果小于20则是手势,手势分类结果为gestrue_type枚举类型，否则为人手，
     * 根据person_id判断，如果person_id与warningid（枚举()：NONE=-1, STOP = 0,LEFT = 1,RIGHT = 2)相等，
     * 则为停止/左/右的人手姿态，否则为普通人手检测状态。
     *
     * @param imageHolder  带有图片的数据对象
     * @param time_interval    帧间隔时间
     * @return            存放检测结果的列表
     */
    public ArrayList<ImageStruct.ImageResult.HandRect> gestureDetect(ImageHolder imageHolder,
                                             float time_interval){

        // Single-frame detection and tracking both forward the frame interval unchanged to
        // GestureProcessor.
        return GestureProcessor.getInstance().gestureDetect(imageHolder,time_interval);

    }

    /**
     * 手势追踪检测函数,
     * 提供手势的检测、分类和人手检测框
     * 手势信息包括1.手掌(Palm),2.点赞(Point_up),3.摇滚(Iloveu),4.拳头(OK),5.比枪(Scissors_hand),
     * 6.烟枪(cigar),7.比心(heart),8.微信比心(heart_handwx),9.单指比心(heart_hand),10.跪下(kneel_obeisance)，
     * 其中摇滚（Iloveu）不在识别列表中，如果手势类型为Iloveu，则目标为人手。
     *
     * 手势检测结果为,首先判断手势.type是否大于20(FINGER_NUM:小于该值是手势，大于该值是人手)，
     * 如果小于20则是手势,手势分类结果为gestrue_type枚举类型，否则为人手，
     * 根据person_id判断，如果person_id与warningid（枚举()：NONE=-1, STOP = 0,LEFT = 1,RIGHT = 2)相等，
     * 则为停止/左/右的人手姿态，否则为普通人手检测状态。
     *
     * @param imageHolder  带有图片的数据对象
     * @param time_interval    帧间隔时间
     * @return  hand_rect_list   存放检测结果的列表
     */
    public ArrayList<ImageStruct.ImageResult.HandRect> gestureTracking(ImageHolder imageHolder,
                                               float time_interval){

        return GestureProcessor.getInstance().gestureTracking(imageHolder,time_interval);
    }
    //------------------------------------------------------------------
    //下面为扩展接口，可以不理会

    /**
     * 这是一个预留函数，暂时没有去掉。
     */
    public void sendTest(byte[] sendData){
        // This and licenseParamInit call static ChipsetConfig methods directly, with no singleton
        // in between.
        ChipsetConfig.SendTest(sendData);
    }
    /**
     * 这是一个预留函数，暂时没有去掉。
     */
    public boolean licenseParamInit(String dev_name, int baud_rate)
    {
        return ChipsetConfig.LicenseParamInit(dev_name, baud_rate);
    }


    //-----------------下面为人脸检测功能接口-----------------------

    //判断人脸识别模块是否初始化成功，如果初始化成功，则返回true，否则返回false。
    public boolean isFaceInitSuccess(){
        return RecoFaceProcessor.getInstance().isFaceInitSuccess();
    }

    //该接口一般不对外开放，该接口提供人脸检测功能是否可用的判断,成功则返回true，失败返回false
    public boolean isFaceDetecdtEnable(){
        return RecoFaceProcessor.getInstance().isFaceDetectEnable();
    }
    //人脸注册功能是否可用,成功则返回true，失败返回false
    public boolean isFaceRegisterEnable(){
        return RecoFaceProcessor.getInstance().isFaceRegisterEnable();
    }
    //人脸识别功能是否可用,成功则返回true，失败返回false
    public boolean isFaceRecognizeEnable(){
        return RecoFaceProcessor.getInstance().isFaceRecognizeEnable();
    }

    //人脸属性分析功能是否可用,成功则返回true，失败返回false
    public boolean isFaceAnalizeEnable(){
        return RecoFaceProcessor.getInstance().isFaceAnalizeEnable();
    }

    /**
     * 人脸识别的初始化配置函数，
     * @param context 传入活动的context对象
     * @param faceModelFolder 算法sdk 的模型文件路径
     * @param dev_name 串口名称，一般设置为null，不用连接串口。
     * @param baud_rate 波特率，设置为-1
     */
    public boolean faceInit(Context context, String faceModelFolder, String dev_name, int baud_rate)
    {
        return RecoFaceProcessor.getInstance().faceInit(context, faceModelFolder, dev_name, baud_rate);
    }

    /**
     * 人脸识别的初始化配置函数，
     * @param context 传入活动的context对象
     * @param faceModelFolder 算法sdk 的模型文件路径
     */
    public boolean faceInit(Context context, String faceModelFolder)
    {
        return RecoFaceProcessor.getInstance().faceInit(context, faceModelFolder);
    }

    /**
     * 反始化人脸识别接口
     */
    public void FaceFinalize(){

        RecoFaceProcessor.getInstance().FaceFinalize();
    }

    /**
     * 初始化人脸识别模块，设置能够検出的最大人脸、最小人脸。
     * @param min_face_size 能够检测到的最小人脸尺寸，即人脸框较短边的像素数，一般设置为100.
     * @param max_face_size  能够检测到的最大人脸尺寸，即人脸框较短边的像素数；最大尺寸占检测算法的计算时间非常大，所以最大尺寸的参数设置不能很大，否则会得不偿失，一般设置为200.
     * @return 设置成功，则返回true，否则返回false。
     */
    public boolean configFaceSize(int min_face_size,int max_face_size){
        return RecoFaceProcessor.getInstance().configFaceSize(min_face_size,max_face_size);
    }
    //下面为设置和获取人脸识别算法模块其他需要调整的参数配置接口

    /**
     * 该接口一般不对外开放，该接口为人脸识别算法模块需要调整的参数配置接口
     * 具体包括：人脸检测帧率 (参数名：“detect_frame_interval”)
     *         下面为人脸检测方案一：分层检测
     *         方案一的第一层人脸检测的置信度阈值 (参数名：“detect_thresh_coarse”)
     *         方案一的第二层人脸检测的置信度阈值 (参数名：“detect_thresh_fine”)
     *         方案一的第三层人脸检测的置信度阈值 (参数名：“detect_thresh_finest”)
     *         下面为人脸检测方案二：综合检测
     *         人脸检测的置信度阈值一 (参数名：“detect_thresh_confid1”)
     *         人脸检测的置信度阈值二 (参数名：“detect_thresh_confid2”)
     *         人脸检测的置信度阈值三 (参数名：“detect_thresh_confid3”)
     *         特殊参数：人脸检测方案的选择 (参数名：“detect_select_method”)
     * @param param_name
     *              人脸检测帧率        (参数名：“detect_frame_interval”)
     *              ----人脸检测方案一：分层检测
     *              第一层人脸检测的置信度阈值    (参数名：“detect_thresh_coarse”)
     *              第二层人脸检测的置信度阈值 (参数名：“detect_thresh_fine”)
     *              第三层人脸检测的置信度阈值(参数名：“detect_thresh_finest”
     *             ----人脸检测方案二：综合检测
     *              人脸检测的置信度阈值一 (参数名：“detect_thresh_confid1”)
     *              人脸检测的置信度阈值二 (参数名：“detect_thresh_confid2”)
     *              人脸检测的置信度阈值三 (参数名：“detect_thresh_confid3”)
     *            ----特殊参数：人脸检测方案的选择 (参数名：“detect_select_method”)
     * @param param_value 参数值
     * @return 配置成功，则返回true，否则返回false。
     */
    public boolean faceSetParam(String param_name, float param_value)
    {
        return RecoFaceProcessor.getInstance().faceSetParam(param_name,param_value);
    }

    /**
     * 该接口一般不对外开放，该接口为人脸识别算法模块需要调整的参数获取接口，所填参数名只能为上述set接口所支持的参数名
     * @param param_name 同上set接口
     */
    public float faceGetParam(String param_name)
    {
        return RecoFaceProcessor.getInstance().faceGetParam(param_name);
    }

    /**
     * 为人脸识别的检测、跟踪、识别、分析等功能，设置人脸检测的感兴趣区域
     * @param roi 人脸检测感兴趣区域
     * @return 返回配置成功或者失败
     */
    public boolean faceAddROI(android.graphics.Rect roi)
    {
        return RecoFaceProcessor.getInstance().faceAddROI(roi);
    }
    /**
     * 为人脸识别的检测、跟踪、识别、分析等功能，设置人脸检测的感兴趣区域

     * @return 返回配置成功或者失败
     */
    public boolean faceAddROI(int left, int top, int right, int bottom)
    {
        return RecoFaceProcessor.getInstance().faceAddROI(left,top,right,bottom);
    }

    //删除ROI
    public void faceClearROI()
    {
        // Unlike faceAddROI, this calls the native layer directly with an all-zero rectangle and
        // does not go through RecoFaceProcessor.
        NativeFaceProcessor.FaceAddROI(0, 0, 0, 0);
    }
    //清除数据
    public void faceClear()
    {
        RecoFaceProcessor.getInstance().faceClear();
    }

    /**
     * 人脸识别的检测、
     * @param imageHolder  带有图片的数据对象
     * @return  face_rects 存放检测结果的列表
     */
    public List<ImageStruct.ImageResult.FaceRect> faceDetect(ImageHolder imageHolder){

        return RecoFaceProcessor.getInstance().faceDetect(imageHolder);
    }

    //人脸检测和双眼对正(诸如判断是否抬头)
    public List<ImageStruct.ImageResult.FaceRect> faceDetectAlign(ImageHolder imageHolder){

        return RecoFaceProcessor.getInstance().faceDetectAlign(imageHolder);
    }



    /**
     * 人脸属性分析,该接口需要在人脸数据库注册的情况下使用,如果注册失败，则该接口无用。
     * @param imageHolder  带有图片的数据对象,bgr8
     * @param faceRects   人脸检测的结果框
     * @param time   帧间隔时间
     * @return  FaceRect     存放检测结果的列表，其中多了人脸属性的信息.
     * 如果属性分析不可用，则检测结果faceRects不会改变，只返回人脸检测结果
     *  mStranger 陌生人值，范围为0-100之间，5个级别分别为[0-25]，<25~50]，<50~75]，<75~95]，<95~100]
     *  mSmile 笑脸值，范围为0-100之间，5个级别分别为[0-25]，<25~50]，<50~75]，<75~95]，<95~100]
     *  mMask 戴口罩，YES为带口罩0.9概率，NO为无口罩0.9概率
     *  mEyeOpen 睁眼，YES为睁眼0.7概率，NO为闭眼0.7概率
     *  mGender 性别，YES为男性0.7概率，NO为女性0.7概率
     *  mAge 年龄，包括18-24岁，25-35岁，36-45岁，>=46岁四类
     */
    public List<ImageStruct.ImageResult.FaceRect> faceAnalysis(ImageHolder imageHolder, List<ImageStruct.ImageResult.FaceRect> faceRects, float time)
    {
        return RecoFaceProcessor.getInstance().faceAnalysis(imageHolder, faceRects, time);
    }

    /**
     * 人脸属性函数，提供人脸检测和人脸框里的性别、年龄、微笑值、陌生人值等测量值，测量值是一个概率【0-100】。
     * @param imageHolder  存放图片数据和源图片的总容器
     * @param time_interval  帧间隔时间
     */
    public ArrayList<ImageStruct.ImageResult.FaceRect> faceAnalysis(
            ImageHolder imageHolder,
            float time_interval
    ){
        return RecoFaceProcessor.getInstance().faceAnalysis(imageHolder, time_interval);
    }

    /**
     * 人脸特征提取，提取图片中最大脸的特征，
     * @param imageHolder 带有图片的数据对象
     * @param time_interval 帧间隔时间
     * @param displaying 是否在UI界面显示
     */
    public ExtractResult extractBiggestFaceFeature(ImageHolder imageHolder,
                                                   float time_interval,
                                                   boolean displaying){
        return RecoFaceProcessor.getInstance().extractBiggestFaceFeature(imageHolder, time_interval,displaying);
    }

    /**
     * 提取人脸特征，没开放
     */
    @Deprecated
    public List<ImageStruct.ImageResult.FaceRect> faceAnalyzeAndExtractFeature(
            ImageHolder imageHolder,
            float time_interval,
            boolean displaying){
        return RecoFaceProcessor.getInstance().faceAnalyzeAndExtractFeature(imageHolder, time_interval,displaying);
    }

    /**
     * 人脸特征提取，该接口需要在人脸数据库注册的情况下使用,如果注册失败，则该接口无用。
     * @param imageHolder  带有图片的数据对象
     * @param time_interval   帧间隔时间
     * @param displaying 是否在UI界面显示
     * @return  FaceRect     存放检测结果的列表
     */
    public List<ImageStruct.ImageResult.FaceRect> faceExtractFeature(ImageHolder imageHolder, float time_interval, boolean displaying)
    {
        return RecoFaceProcessor.getInstance().faceExtractFeature(imageHolder, time_interval,displaying);
    }

    /**
     * 人脸特征提取接口，该接口需要在人脸数据库注册的情况下使用,如果注册失败，则该接口无用。
     * 可以通过extractResult = getFaceExtractResult() 获取人脸特征提取结果列表。
     * extractResult的每一个元素成员extractResult[i].feature，存放着人脸的特征
     * extractResult[i].faceImage[]，如果图片尺寸为(640×480)，则faceImage[]数组尺寸为640×480×3(B,G,R)
     * @return 返回每一张脸的特征值的集合，内存引用。
     */
    public List<FaceData> getFaceExtractResult()
    {
        // The returned list is the processor's own list, as the doc above says, not a snapshot.
        return RecoFaceProcessor.getInstance().getFaceExtractResult();
    }

    /**
     * 人脸识别不带特征提取
     * @param imageHolder 带有图片的数据对象
     */
    @Deprecated
    public ArrayList<ImageStruct.ImageResult.FaceRect> getFaceExtractFaceRectAndData(ImageHolder imageHolder)
    {
        return RecoFaceProcessor.getInstance().getFaceExtractFaceRectAndData(imageHolder);
    }

    /**
     * 检测并且返回图片中最大人脸的识别信息
     * @param imageHolder 带有图片的数据对象
     * @param time_interval 帧间隔时间
     * @param displaying 是否在UI界面显示
     */
    public ImageStruct.ImageResult.FaceRect recoBiggestFace(ImageHolder imageHolder,
                                    float time_interval,
                                    boolean displaying){
        return RecoFaceProcessor.getInstance().recoBiggestFace(imageHolder, time_interval,displaying);
    }

    /**
     * 人脸识别函数，所有图片中的人脸识别并返回识别信息
     * @param imageHolder 带有图片的数据对象
     * @param time_interval 帧间隔时间
     * @param displaying 是否在UI界面显示
     */
    public ArrayList<ImageStruct.ImageResult.FaceRect> faceReco(ImageHolder imageHolder,
                                        float time_interval,
                                        boolean displaying){
        return RecoFaceProcessor.getInstance().faceReco(imageHolder, time_interval,displaying);
    }

    /**
     * 人脸1:1比较函数,
     * @param imageHolder  带有图片的数据对象
     * @param personName   数据库中要比较的人员名字
     * @param maxFace      是否只比较最大人脸
     * @param time_interval    帧间隔时间
     * @return   存放比较结果的列表
     */
    public ArrayList<ImageStruct.ImageResult.FaceRect> faceMatchOnePerson(ImageHolder imageHolder,
                                                  String personName,
                                                  boolean maxFace,float time_interval){
        return RecoFaceProcessor.getInstance().faceMatchOnePerson(imageHolder,
                personName, maxFace,time_interval);
    }

    /**
     * 单次注册，可在人脸注册接口中通过判断，如果新人脸注册失败则使用本接口来继续注册单个人脸
     * @param name 人员名字
     * @param faceImage bgr888的图片数据
     * @param feature 该人脸的特征值
     * 注意，faceImage为算法返回的确定为人脸的bgr数据；而原bgr数据则应该是采集到的3（通道）x640x480的图片
     */
    public long registOneFace(String name, byte[] faceImage, float[] feature){
        return RecoFaceProcessor.getInstance().registOneFace(name,faceImage,feature);
    }

    /**
     *   人脸注册，人脸注册后会自动保存相应的数据。
     *   @param  person_name  新数据到人脸数据库中去的人的名字
     *   @param  faceList   要注册的人脸数据列表
     * @return 返回的为错误代号,注册成功为0;
     * 其他错误值参考 文档 PreDefine-> FaceError 文件
     */
    public int faceRegister(String person_name, List<FaceData> faceList){
        return RecoFaceProcessor.getInstance().faceRegister(person_name,faceList);
    }

    /**
     *   人脸合并，人脸合并后会自动保存相应的数据。
     *   @param  person_id  要合并到人脸数据库中去的人ID
     *   @param  faceList   要合并的人脸数据列表
     * @return 返回的为错误代号,注册成功为0;
     * 其他错误值参考 文档 PreDefine-> FaceError 文件
     */
    public int mergeFaceToPerson(long person_id, List<FaceData> faceList){
        return RecoFaceProcessor.getInstance().mergeFaceToPerson(person_id,faceList);
    }

    /**
     * 合并到已存在的一个人的特征下
     * @param person_name 人员名字
     * @param faceDataList 要合并的人脸数据列表
     */
    public int mergeFaceToPerson(String person_name,ArrayList<FaceData> faceDataList)
    {
        return RecoFaceProcessor.getInstance().mergeFaceToPerson(person_name,faceDataList);
    }

    /**
     * 删除数据库中的注册数据
     * @param person_id 人员ID
     * @param faceIdList 要删除的人脸ID列表
     */
    public boolean deleteFaces(long person_id, long[] faceIdList) {
       return RecoFaceProcessor.getInstance().deleteFaces(person_id,faceIdList);
    }

    /**
     * 删除数据库中的人员
     * @param person_name 人员名字
     * @return 删除该名人员，或者删除失败（由于没有该人员ID）时，返回0
     */

    public long deletePerson(String person_name) {
        return RecoFaceProcessor.getInstance().deletePerson(person_name);
    }

    /**
     * 删除数据库中的人员
     * @param person_id 人员ID
     * @return 删除该名人员，或者删除失败（由于没有该人员ID）时，返回0
     */

    public long deletePerson(long person_id) {
        // The delete by ID goes straight to the native layer, while deletePerson(String) goes
        // through RecoFaceProcessor.
        return NativeFaceProcessor.delPerson(person_id);
    }

    /**
     * 该接口需要在人脸数据库注册的情况下使用,如果注册失败，则该接口无用。
     * @param name 要查找的人员名字
     * @return 如果注册成功，数据库中有这个人，则返回true，否则为false。
     */
    public boolean hasPerson(String name){
        return RecoFaceProcessor.getInstance().hasPerson(name);
    }

    /**
     * 通过名字，得到其在库中注册的人脸特征图片、特征值和名字等信息
     * 如果注册成功，则结果FaceData中，人脸特征是一个bgr8格式，图像尺寸为80×100，即faceImage[]数组的尺寸为80×100×3(B,G,R)，
     * 注意，faceImage为算法返回的确定为人脸的bgr数据；而原bgr数据则应该是采集到的3（通道）x640x480的图片
     * 特征数据为float[512]。
     * 注册失败，则返回为(byte[0],float[0])。
     * 该接口需要在人脸数据库注册的情况下使用,如果注册失败，则该接口无用。
     * @param name 要查询的人员名字
     */
    public List<FaceData> getDataBasePersonFaces(String name){
        return RecoFaceProcessor.getInstance().getDataBasePersonFaces(name);
    }

    /**
     * 根据ID从数据库中获取对应特征数量
     * @param person_id 人员ID
     */
    public int getPersonFacesCount(long person_id) {
        return RecoFaceProcessor.getInstance().getPersonFacesCount(person_id);
    }

    public int getPersonFacesCount(String person_name) {
        // The count by name goes through RecoFaceProcessor, like the count by ID.
        return RecoFaceProcessor.getInstance().getPersonFacesCount(person_name);
    }

    /**
     * 根据名字从数据库中最近的人脸特征的信息,具体参考上述注册人员函数的描述
     * @param personName 人员名字
     * @return 返回该人员的特征信息
     */
    public FaceData getDataBasePersonFace(String personName){
        return RecoFaceProcessor.getInstance().getDataBasePersonFace(personName);
    }


    /**
     * 根据ID从数据库中获取对应特征
     * @param person_id 人员ID
     */
    public ArrayList<FaceData> getDataBasePersonFaces(long person_id) {
        return RecoFaceProcessor.getInstance().getDataBasePersonFaces(person_id);
    }

    /**
     *  获取所有控制参数，这些参数对识别结果有影响。
     */
    public InfoHolder.RecoParams getRecoParams() {
       // The shared object itself is returned, so changes made through it are seen by every holder
       // of that reference.
       return mRecoParams;

    }

    /*
     *************************************************************************
     *  人脸库相关信息
     *************************************************************************
     */

    /**
     * 获取人脸库的人员数量。
     * @return 返回的为人脸库的人员的数量。
     */
    public int getPersonNum(){
        return RecoFaceProcessor.getInstance().getPersonNum();
    }

    /**
     * 获取人脸库人员列表。
     * @param limit    配置最大输出条数
     * @param offset  偏移量
     * @param personIdList   获取的人脸库人员ID列表。
     * @param personNameList   获取的人脸库人员名字列表。
     * @return 成功返回true,失败返回false。
     */
    public boolean getPersonList(int limit,int offset,long[] personIdList,String[] personNameList){
        return RecoFaceProcessor.getInstance().getPersonList(limit,offset,personIdList,personNameList);
    }

    /*****************************************************************
     * 人脸识别可配置的参数信息。
     *****************************************************************/
    public InfoHolder.FaceDBParamHolder getFaceParamters(){
        return RecoFaceProcessor.getInstance().getFaceParamters();
    }

    //人脸特征提取结果类
    public static class ExtractResult {
       /**
        * These defaults stay unless the extraction call fills them, so a null faceRect goes with
        * extractResult false.
        */
       public ImageStruct.ImageResult.FaceRect  faceRect = null;
       public boolean extractResult = false;
    }

    //人脸特征数据类
    public static class FaceData
    {
        byte[] faceImage;
        float[] feature;
        String name;
        /**
         * The arrays are stored by reference, not copied. Changing the caller's array later also
         * changes this FaceData.
         */
        public FaceData(byte[]image,float[]feat,String n)
        {faceImage = image;
            feature = feat;
            name = n;
        }
        public String getName()
        {return name;}
        public void setName(String n)
        {name = n;}
        /**
         * The stored array itself is returned, so writes to it change this object's image.
         */
        public byte[] getFaceImage()
        {return faceImage;}
        public void setFaceImage(byte[] i)
        {faceImage = i;}
        /**
         * The stored feature array is returned the same way.
         */
        public float[] getFeature()
        {return feature;}
        public void setFeature(float[] f)
        {feature = f;}

        public Bitmap getImageDataAsBitmap()
        {
            // A new RGBA buffer of four bytes per pixel is made on every call. With the 80 by 100
            // size from the database docs, that is 32000 bytes.
            byte[] mFaceRGBA = new byte[RecoFaceProcessor.DB_WIDTH*RecoFaceProcessor.DB_HEIGHT*4];
            // faceImage is read as BGR data of DB_WIDTH by DB_HEIGHT pixels, using
            // DB_DISPLAY_WIDTHSTEP as the row step.
            NativeImageProcessor.convertBGR8882RGBA8888(faceImage, mFaceRGBA,
                    RecoFaceProcessor.DB_WIDTH, RecoFaceProcessor.DB_HEIGHT, RecoFaceProcessor.DB_DISPLAY_WIDTHSTEP);

            // wrap starts at position 0, which is where copyPixelsFromBuffer begins reading.
            ByteBuffer colorBuffer =ByteBuffer.wrap(mFaceRGBA);
            Bitmap faceBitmap = Bitmap.createBitmap(RecoFaceProcessor.DB_WIDTH, RecoFaceProcessor.DB_HEIGHT, Bitmap.Config.ARGB_8888);
            // ARGB_8888 pixels lie in memory as R, G, B, A bytes, so the RGBA buffer is copied
            // without reordering. A buffer smaller than width * height * 4 makes this call throw.
            faceBitmap.copyPixelsFromBuffer(colorBuffer);
            // Each call returns a new Bitmap, which the caller owns.
            return faceBitmap;
        }

    }



}
