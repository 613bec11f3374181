/*
 * Static helpers for the component library. Most are one-line forwards to player utilities, so
 * their behaviour, null handling and defaults come from those classes. The code written here
 * covers gb2312 encoding, dp and px conversion, two Picasso Transformations that scale or
 * round-crop a bitmap, and the SOS call flow. sosCall builds a call model, queues it over UDP to
 * the devices chosen from the database, lights up the local side and inserts a launch log.
 * sosCancelCall queues a cancel or answered message to the same query's devices, undoes the
 * light-up and updates that log.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.util.ScreenCapturer;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.helper.base.FontHelper;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.utils.CollectionUtil;
import cn.renleno.www.player.utils.ColorUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.parametermodel.ParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.SosParameterModel;
import cn.renleno.www.player.helper.hospital.LightUpHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

/**
 * 组件库的通用静态方法。
 * 与播放器中同一功能的方法交给播放器的工具类（YhdjHelper、EvaluatorHelper、TextViewUtil、NameUtil 等），
 * 一件事只有一处实现；呼叫相关的方法走播放器的 rtc（UdpChannelClient、PlayerInfoDbHelper、LightUpHelper）。
 */
public class Utils {

    /**
     * Looked up once when the class loads; Charset.forName throws if the platform lacks gb2312,
     * which would fail the class's loading.
     */
    private static final Charset GB2312 = Charset.forName("gb2312");

    /* ---------------- 文字 ---------------- */

    public static void setText(TextView tv, String msgString) {
        TextViewUtil.setText(tv, msgString);
    }

    public static void setTextLine(TextView textView, String textLine) {
        TextViewUtil.setTextLine(textView, textLine);
    }

    public static float autoSetTextSize(Paint paint, int viewRealHeight) {
        return TextViewUtil.autoSetTextSize(paint, viewRealHeight);
    }

    public static float autoSetTextSize(TextView textview, int viewRealHeight) {
        return TextViewUtil.autoSetTextSize(textview, viewRealHeight);
    }

    public static float autoSetTextSize(TextView tv, String txtContent, float radio) {
        return TextViewUtil.autoSetTextSize(tv, txtContent, radio);
    }

    public static float autoSetTextSize(TextView tv, String txtContent, int viewRealWidth, float radio) {
        return TextViewUtil.autoSetTextSize(tv, txtContent, viewRealWidth, radio);
    }

    public static float autoSetTextSize(Paint paint, String txtContent, float desWidth, float desHeight) {
        return TextViewUtil.autoSetTextSize(paint, txtContent, desWidth, desHeight);
    }

    public static double calTvHeight(TextView tv) {
        return TextViewUtil.calTvHeight(tv);
    }

    public static int getTextViewWidthByContent(TextView textView, String text) {
        return TextViewUtil.getTextViewWidthByContent(textView, text);
    }

    public static String dealHtmlString(String str) {
        return StringUtil.dealHtmlString(str);
    }

    public static String dealHtmlStr(String str) {
        return StringUtil.dealHtmlStr(str);
    }

    public static String dealHtmlColor(String str, String color) {
        return ColorUtil.dealHtmlColor(str, color);
    }

    public static String getColorHexString(int color) {
        return ColorUtil.getColorHexString(color);
    }

    public static String encodeUrl(String url) {
        return StringUtil.encodeUrl(url);
    }

    public static String getMd5(String str) {
        return StringUtil.getMd5(str);
    }

    /**
     * 评价器协议的文字按 gb2312 编码（与串口发送、收包时的解码一致）
     */
    public static byte[] pack(String info) {
        // Null gives an empty array rather than throwing, so callers can send the result as is.
        if (info == null) {
            return new byte[0];
        }
        // gb2312 takes two bytes per Chinese character, so "床位" gives 4 bytes; characters outside
        // gb2312 become the charset's replacement byte rather than causing an error.
        return info.getBytes(GB2312);
    }

    /* ---------------- 名字 ---------------- */

    public static String hidePartName(String name, int hideName, String hideNameDesc) {
        return NameUtil.hidePartName(name, hideName, hideNameDesc);
    }

    public static boolean isEnglishName(String name) {
        return NameUtil.isEnglishName(name);
    }

    public static String dealString(String mLanguage, String name) {
        return NameUtil.dealString(mLanguage, name);
    }

    public static List<String> getSpecificContentByMatch(String content) {
        return NameUtil.getSpecificContentByMatch(content);
    }

    public static String dealBedName(String bedName) {
        return YhdjHelper.dealBedName(bedName);
    }

    public static String dealRoomName(String roomName) {
        return YhdjHelper.dealRoomName(roomName);
    }

    public static String dealAge(String age) {
        return YhdjHelper.dealAge(age);
    }

    public static String dealInpatientName(String patientName) {
        return YhdjHelper.dealInpatientName(patientName);
    }

    public static String dealNurseLevelName(String nurseLevelId) {
        return YhdjHelper.dealNurseLevelName(nurseLevelId);
    }

    public static String dealRoundNurseLevelName(String nurseLevelId) {
        return YhdjHelper.dealRoundNurseLevelName(nurseLevelId);
    }

    /* ---------------- 时间、集合 ---------------- */

    public static long absOfTimeDiff(long time) {
        return DateUtil.absOfTimeDiff(time);
    }

    public static long getRandomMs(int leastSec, int randomSec) {
        return DateUtil.getRandomMs(leastSec, randomSec);
    }

    public static String long2StringTime(long time) {
        return DateUtil.long2StringTime(time);
    }

    public static List subList(List list, int length) {
        return CollectionUtil.subList(list, length);
    }

    public static String dealInHospitalTime(Date inHospitalTime) {
        return DateUtil.getNormalDateFormat(inHospitalTime);
    }

    /* ---------------- 设备、屏幕 ---------------- */

    public static float getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static float getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }

    public static String getDeviceId(Context context) {
        return TerminalInfoUtil.getDeviceId(context);
    }

    public static int dp2px(Context context, int dp) {
        // Truncates rather than rounds: 15dp at density 1.5 is 22.5, which becomes 22.
        return (int) DensityUtil.dip2px(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        // Rounds to nearest by adding 0.5: 45px at density 2 is 22.5, which gives 23.
        return (int) (px / ScreenUtil.getDensity(context) + 0.5f);
    }

    public static void focusNotAle(Window window) {
        BaseUtils.focusNotAle(window);
    }

    public static void clearFocusNotAle(Window window) {
        BaseUtils.clearFocusNotAle(window);
    }

    public static void hideNavigationBar(Window window) {
        BaseUtils.hideNavigationBar(window);
    }

    public static void setVolumeCall(AudioManager audioManager, int lastVolume, int volume) {
        TerminalInfoUtil.setVolumeCall(audioManager, lastVolume, volume);
    }

    public static boolean isA83TVersion(Context context) {
        return ScreenCapturer.isSmdtA83tMac(context, false);
    }

    public static boolean checkApplication(Context context, String packageName) {
        return PackageUtil.checkApplication(context, packageName);
    }

    public static Typeface getFontType(Context context, String font) {
        return FontHelper.getFontType(context, font);
    }

    public static void showToast(Context context, String data) {
        ToastUtil.showToast(context, data);
    }

    public static void initAmplify(Context context, String method) {
        YhdjHelper.initAmplify(context, method);
    }

    public static void initAmplify(Context context, String method, Bundle busData) {
        YhdjHelper.initAmplify(context, method, busData);
    }

    /* ---------------- 图片 ---------------- */

    /**
     * 图片比控件宽时按控件宽度等比缩小，否则原图
     */
    public static Transformation getTransformation(final ImageView view) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The width is read when Picasso runs the transform, so it depends on the view
                // being laid out; a width of 0 gets through this check but is caught by the zero
                // check below, which returns the source unchanged.
                int desiredWidth = view.getWidth();
                // Only shrinks: a 400px image in a 600px view is returned as is, and a zero-width
                // source is returned before the ratio divides by its width.
                if (source.getWidth() == 0 || source.getWidth() < desiredWidth) {
                    return source;
                }
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // Height keeps the aspect ratio and is truncated: 1200x800 into a 600px view gives
                // ratio 0.667 and height 400.
                int desiredHeight = (int) (desiredWidth * aspectRatio);
                if (desiredHeight == 0 || desiredWidth == 0) {
                    return source;
                }
                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                // Picasso expects the source to be recycled when a new bitmap is returned;
                // createScaledBitmap can hand back the source itself when the sizes match, and
                // that one must stay alive.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };
    }

    /**
     * 取图片中间的正方形裁成圆形
     */
    public static Transformation getCircleTransformation(final ImageView view) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The side is the shorter edge; a 300x200 image gives 200, and the lines below
                // give a crop offset of x 50, y 0.
                int size = Math.min(source.getWidth(), source.getHeight());
                if (size == 0) {
                    return source;
                }
                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;
                // The centre square is cut first so the shader maps it one-to-one onto the result.
                Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
                Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                // CLAMP only matters at the edges; the circle of radius size/2 centred at (r, r)
                // fits inside the square.
                paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                paint.setAntiAlias(true);
                float r = size / 2f;
                canvas.drawCircle(r, r, r, paint);
                // createBitmap can return the source itself when the crop covers all of it, so
                // squared is recycled only when it is a separate bitmap; the source is recycled in
                // every case because a new result is returned.
                if (squared != source) {
                    squared.recycle();
                }
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "circle";
            }
        };
    }

    /* ---------------- 评价器登录信息（SharedPreferences） ---------------- */

    public static boolean getIsLogin(SharedPreferences preferences) {
        // Which keys the login fields use, and whether an editor gets committed, is up to
        // EvaluatorHelper; these methods only pass the preferences or editor through.
        return EvaluatorHelper.getIsLogin(preferences);
    }

    public static String getName(SharedPreferences preferences) {
        return EvaluatorHelper.getName(preferences);
    }

    public static String getJob(SharedPreferences preferences) {
        return EvaluatorHelper.getJob(preferences);
    }

    public static String getCode(SharedPreferences preferences) {
        return EvaluatorHelper.getCode(preferences);
    }

    public static int getStar(SharedPreferences preferences) {
        return EvaluatorHelper.getStar(preferences);
    }

    public static String getGroupId(SharedPreferences preferences) {
        return EvaluatorHelper.getGroupId(preferences);
    }

    public static String getPhoto(SharedPreferences preferences) {
        return EvaluatorHelper.getPhoto(preferences);
    }

    public static void setLogin(SharedPreferences.Editor editor, boolean isLogin) {
        EvaluatorHelper.setLogin(editor, isLogin);
    }

    public static void setName(SharedPreferences.Editor editor, String name) {
        EvaluatorHelper.setName(editor, name);
    }

    public static void setJob(SharedPreferences.Editor editor, String job) {
        EvaluatorHelper.setJob(editor, job);
    }

    public static void setCode(SharedPreferences.Editor editor, String code) {
        EvaluatorHelper.setCode(editor, code);
    }

    public static void setPass(SharedPreferences.Editor editor, String pass) {
        EvaluatorHelper.setPass(editor, pass);
    }

    public static void setStar(SharedPreferences.Editor editor, int star) {
        EvaluatorHelper.setStar(editor, star);
    }

    public static void setGroupId(SharedPreferences.Editor editor, String groupId) {
        EvaluatorHelper.setGroupId(editor, groupId);
    }

    public static void setPhoto(SharedPreferences.Editor editor, String photo) {
        EvaluatorHelper.setPhoto(editor, photo);
    }

    public static String getDownloadServer(Context context) {
        return EvaluatorHelper.getDownloadServer(context);
    }

    public static String getDownloadServerUri(Context context) {
        return EvaluatorHelper.getDownloadServerUri(context);
    }

    public static String getDownloadServerWebUri(Context context) {
        return EvaluatorHelper.getDownloadServerWebUri(context);
    }

    /* ---------------- 卫生间（sos）呼叫 ---------------- */

    /**
     * sos呼叫：向要呼叫的设备发出呼叫消息，本机点灯（房间终端按设置打开呼叫界面），记一条发起呼叫日志
     */
    public static void sosCall(Context context, String sosId, PlayerInfo localPlayerInfo, SosButtonModel soModel) {
        // Both SOS methods build their model from the sosId and local player info and set call
        // type 3 on it.
        RtcCallModel rcm = new RtcCallModel(sosId, localPlayerInfo);
        rcm.setCallType(3);

        SosParameterModel sosParameterModel = new SosParameterModel();
        // With a button model, the call name is its content, with the processed room name in front
        // when the button belongs to the room; without one, no name is set and the parameter is
        // marked as room.
        if (soModel != null) {
            if (soModel.isBelongRoom()) {
                // 房间
                rcm.setCallName(dealRoomName(localPlayerInfo.getRoom()) + soModel.getContent());
                sosParameterModel.setBelongRoom(true);
            } else {
                // 非房间
                rcm.setCallName(soModel.getContent());
                sosParameterModel.setBelongRoom(false);
            }
        } else {
            sosParameterModel.setBelongRoom(true);
        }
        // The parameter is set before toUdpJson below, so the belongRoom flag is part of the sent
        // message.
        rcm.setParameter(sosParameterModel);

        UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL, rcm.toUdpJson());
        // The targets come from the database query with a null argument; sosCancelCall runs the
        // same query, so the cancel reaches the same devices as long as that table hasn't changed.
        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);

        // Room terminals use the SOS light-up and open the call screen with true when the
        // room-call setting is on; bed terminals use the plain light-up keyed by the model's code;
        // other terminal types only send and log.
        if (PlayerCode.isRtcRoomTerminal(localPlayerInfo.getCode())) {
            // 房间按钮呼叫
            LightUpHelper.getInstance().addSosLightUpData(context, rcm);
            if (SystemConfigUtil.isCallRoom()) {
                DataProviderUtil.getInstance().getDataProvider().startCallActivity(context, rcm, true);
            }
        } else if (PlayerCode.isRtcBedTerminal(localPlayerInfo.getCode())) {
            // 床头按钮呼叫
            LightUpHelper.getInstance().addLightUpData(context, rcm, rcm.getCode());
        }
        // Queued through UdpChannelClient; when it actually goes out is up to that client.
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        // The launch record is filled from the call model and inserted; sosCancelCall later
        // updates a record filled the same way.
        callServerLog.initByRtcCallModel(rcm);
        PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
    }

    /**
     * 挂断sos呼叫：optId 为空是未接听（取消），否则为接听的设备
     */
    public static void sosCancelCall(Context context, String sosId, PlayerInfo localPlayerInfo, SosButtonModel soModel, String optId) {
        RtcCallModel rcm = new RtcCallModel(sosId, localPlayerInfo);
        rcm.setCallType(3);

        UdpSessionDescription usd;
        // An empty or null optId sends a cancel; otherwise an answered message goes out with the
        // answering device id in its parameter, set before toUdpJson so it is included.
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL, rcm.toUdpJson());
        } else {
            // 接听
            ParameterModel parameterModel = new ParameterModel();
            parameterModel.setAnswerDeviceId(optId);
            rcm.setParameter(parameterModel);
            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, rcm.toUdpJson());
        }
        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        // Mirrors sosCall on the local side: room terminals cancel the SOS light-up and call
        // startCallActivity with false, and bed terminals cancel the light-up by the model's code.
        if (PlayerCode.isRtcRoomTerminal(localPlayerInfo.getCode())) {
            // 房间按钮
            LightUpHelper.getInstance().cancelSosLightUpData(context, rcm);
            DataProviderUtil.getInstance().getDataProvider().startCallActivity(context, rcm, false);
        } else if (PlayerCode.isRtcBedTerminal(localPlayerInfo.getCode())) {
            // 床头按钮
            LightUpHelper.getInstance().cancelLightUpData(context, rcm, rcm.getCode());
        }

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.initByRtcCallModel(rcm);
        // Deal state 3 marks an unanswered call and 1 an answered one; for an answered call the
        // answering device is looked up by optId and written in its own update before the hangup
        // update, which runs in both cases.
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            callServerLog.setDealState(3);
        } else {
            // 接听
            callServerLog.setDealState(1);
            PlayerInfo answerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(optId);
            callServerLog.initAnswerDevice(rcm.getSessionId(), answerDevice);
            PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
        }
        PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
    }
}
