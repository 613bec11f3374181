/*
 * Drives the call screen of an RTC terminal: incoming and local calls are queued, one is picked as
 * current, and it is rung, auto-answered, sent or hung up through the host activity's
 * OnCallEvents. Producers call addNewCallData and cancelCallData, which post messages to a Handler
 * whose callback runs dealNextCall. dealNextCall does nothing while CallState shows a call in
 * progress, prefers a pending local call, and otherwise takes a queued one. Ringing is a loop:
 * CF_BELL speaks one queued call through QueueCallUtilFactory, and this fragment's onAfter
 * callback posts CF_BELL again one second later. newAnswerCallList is shared with
 * CallQueueAdapter, so list changes are followed by adapter notifications, and patient lookups
 * fill inpatientMap and sosMap keyed by session id.
 */
package org.bradarex.apprtc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.helper.hospital.LightUpHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.VibratorManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.BellUtil;
import cn.renleno.www.playercomponents.util.DrawableUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.widget.dialog.DetailsDlog;
import cn.renleno.www.player.widget.dialog.EmergencyCallDialog;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.layout.BaseCallFrameLayout;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 监控/接听控制界面
 */
public abstract class BaseCallFragment extends Fragment implements OnQueueListener<RtcCallModel> {

    private static final String TAG = "jdoe" + BaseCallFragment.class.getSimpleName();

    /**
     * Message codes for the handler below; each case in handleMessage matches one of these values,
     * so they must stay distinct.
     */
    private final int CF_ADD_NEW_CALL_DATA = 1;                        // 添加新的呼叫队列
    private final int CF_CANCEL_CALL_DATA = 2;                         // 取消呼叫
    private final int CF_RESUME = 3;                                   // 恢复处理呼叫
    private final int CF_BELL = 4;                                     // 响铃
    /**
     * Posted ten seconds after startToCheckSendCall; when it fires and the same local call is
     * still ringing out, that call is hung up and passed to addNewCallData again.
     */
    private final int CF_LOCAL_CALL_CHECK_SEND = 5;                    // 本地呼叫超时处理
    /**
     * Posted thirty seconds after a local call is sent; hangupCall and onIceConnected remove it
     * for local calls, otherwise it shows a no-answer toast.
     */
    private final int NO_ANSWER = 6;                                   // 无接听

    public EglBase.Context eglBaseContext;
    /**
     * 呼叫列表（RecyclerView数据源）
     */
    protected Vector<RtcCallModel> newAnswerCallList = new Vector<>();
    /**
     * 当前执行的会话队列
     */
    protected RtcCallModel currentRtcCallModel = null;
    /**
     * 本地执行的会话队列
     */
    protected RtcCallModel localRtcCallModel;
    /**
     * Host activity, cast in onAttach(Activity); sendCall, answerCall, hangupCall and callFinish
     * dereference it, so those paths need the fragment attached.
     */
    public OnCallEvents callEvents;
    /**
     * Call timer; onIceConnected restarts it from zero and setStopChronometer resets and stops it.
     * Both skip it while it is null.
     */
    protected Chronometer chronometer;

    public void setEglBaseContext(EglBase.Context eglBaseContext) {
        this.eglBaseContext = eglBaseContext;
    }

    /**
     * True when nothing is queued, or when the only queued entry equals rtcCallModel; e.g. list
     * [A] with A gives true, list [A, B] with A gives false. A null argument reduces this to the
     * plain empty check.
     */
    public boolean isEmptyCallList(RtcCallModel rtcCallModel){
        return newAnswerCallList.size() == 0 || (rtcCallModel != null && newAnswerCallList.size() == 1 && newAnswerCallList.contains(rtcCallModel));
    }

    /**
     * super.onAttach(context) in the platform Fragment forwards to onAttach(Activity) when hosted
     * by an activity, so callEvents is set before the queue listener is registered; onDetach
     * removes the listener under the same tag.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initQueueCallUtilFactory();
    }

    /**
     * Call control interface for container activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement OnCallEvents.
        callEvents = (OnCallEvents) activity;
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters with this instance's own QUEUE_TAG, so listeners of other instances stay
        // registered.
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    private void initQueueCallUtilFactory() {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }

    /**
     * 开始响铃提示（护理主机，或床头的指定呼叫）
     */
    public void startMediaPlayer() {
        // Rings only on a nursing host, or on a bed terminal when the current call is a specified
        // call; && binds tighter than ||, so the specified-call check applies only to the bed
        // case, where currentRtcCallModel must be non-null.
        if (PlayerCode.isRtcHostTerminal(playerCode)
                || PlayerCode.isRtcBedTerminal(playerCode) && currentRtcCallModel.isSpecifiedCall()) {
            // Stops vibration and this tag's queued speech and restarts the rotation at the first
            // queued call, so a new ring cycle does not overlap an old one; the first CF_BELL
            // fires after one second.
            VibratorManager.cancel();
            QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
            index = 0;
            handler.removeMessages(CF_BELL);
            handler.sendEmptyMessageDelayed(CF_BELL, 1000);
        }
    }

    /**
     * Re-runs dealNextCall one second later via CF_RESUME; does nothing if the handler is null.
     */
    public void resumeCallFragment() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CF_RESUME, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the local-call retry timer is dropped here; bell, resume and no-answer messages
        // stay pending until onDestroy clears everything.
        if (handler != null) {
            handler.removeMessages(CF_LOCAL_CALL_CHECK_SEND);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the same Vector as newAnswerCallList, not a copy, so queue changes
        // appear once the adapter is notified. Until this runs callQueueAdapter is null and
        // CF_ADD_NEW_CALL_DATA skips the list refresh.
        callQueueAdapter = new CallQueueAdapter(newAnswerCallList);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message of this handler, which ends the bell loop and
        // all timers.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 呼叫列表数据适配器
     */
    protected CallQueueAdapter callQueueAdapter;
    /**
     * 呼叫列表队列的控件
     */
    protected RecyclerView callQueueRecycleView;


    /**
     * RecycleView数据适配器
     */
    public class CallQueueAdapter extends RecyclerView.Adapter<CallQueueAdapter.CallQueueViewHolder> {

        /**
         * Flags steering onBindViewHolder: isStartAnim plays the pulse animation on every bound
         * item, isChangeBackground borders the item at site instead of item 0. Each mutator below
         * sets them before notifying.
         */
        private boolean isStartAnim = false;
        private boolean isChangeBackground = false;
        private int site = 0;

        public class CallQueueViewHolder extends RecyclerView.ViewHolder {
            /**
             * 选项的呼叫名称TextView
             */
            private TextView callNameText;

            public CallQueueViewHolder(View itemView) {
                super(itemView);
                callNameText = itemView.findViewById(R.id.tv_callname);
            }
        }

        /**
         * 呼叫列表数据
         */
        private Vector<RtcCallModel> data;

        /**
         * Keeps the caller's Vector reference; onBindViewHolder and getItemCount read it directly.
         */
        public CallQueueAdapter(Vector<RtcCallModel> data) {
            this.data = data;
        }

        @Override
        public CallQueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item, parent, false);
            return new CallQueueViewHolder(item);
        }


        /**
         * Clears animation and click highlight, then reports the vanished slot and that items from
         * position onward may have moved; the entry must already be gone from data.
         */
        public void removeCallData(int position) {
            isStartAnim = false;
            isChangeBackground = false;
            notifyItemRemoved(position);//刷新被删除的地方
            notifyItemRangeChanged(position, data.size()); //刷新被删除的地方的长度
        }

        /**
         * Turns on the pulse animation and drops any click highlight before rebinding all items.
         */
        public void addCallData() {
            isStartAnim = true;
            isChangeBackground = false;
            // Every add does a full refresh, since a message may carry no new item.
            if (isFirstLoad) {
                notifyDataSetChanged();
                isFirstLoad = false;
            } else {
                notifyDataSetChanged();//刷新新增的地方
            }
        }


        /**
         * Marks item i as selected, so the rebind draws a border on it and none on the others.
         */
        public void setSelectLocationBackground(int i) {
            isChangeBackground = true;
            site = i;
            isStartAnim = false;
            notifyDataSetChanged();
        }

        /**
         * Writes the shared border fields that onBindViewHolder reads right after: 3 for the item
         * at site, 0 elsewhere. Example: site 2 gives item 2 a 3-wide dashed border and items 0, 1
         * and 3 none.
         */
        public void setSelectLocation(int position, int site) {
            if (position == site) {
                strokeWidth = 3;
                dashWidth = 3;
                dashGap = 3;
            } else {
                strokeWidth = 0;
                dashWidth = 0;
                dashGap = 0;
            }
        }

        @Override
        public void onBindViewHolder(CallQueueViewHolder holder, int position) {
            try {
                // Binding failures, such as a position no longer present in data, are logged
                // rather than thrown.
                final RtcCallModel rtcCallModel = data.get(position);
                holder.callNameText.setText(rtcCallModel.getCallName());
                if (isChangeBackground) {
                    //点击
                    setSelectLocation(position, site);
                } else {
                    // Without a click, item 0 gets the border, marking the first queued call.
                    setSelectLocation(position, 0);
                }
                // Cleared first so a recycled view whose call type matches no case below shows no
                // stale shape.
                holder.callNameText.setBackground(null);
                // Maps the call type to a configured color key; each branch builds a shape with
                // white as second color, the current border values and radius 8. Types not listed,
                // such as 7, keep no background.
                switch (rtcCallModel.getCallType()) {
                    case 0:
                        Drawable d = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d);
                        break;
                    case 1:
                        Drawable d1 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_nursing")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d1);
                        break;
                    case 5:
                        Drawable d5 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_open_door")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d5);
                        break;
                    case 2:
                        Drawable d2 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_backup")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d2);
                        break;
                    case 6:
                        Drawable d6 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_visit")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d6);
                        break;
                    case 3:
                        Drawable d3 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d3);
                        break;
                    case 4:
                        Drawable d4 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_countdown")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d4);
                        break;
                    case 8:
                        Drawable d7 = DrawableUtil.getShapeDrawable(SystemConfigUtil.getCallTypeColor("wm_call_type_color_custom")
                                , Color.WHITE, strokeWidth, dashWidth, dashGap, 8.0f);
                        holder.callNameText.setBackground(d7);
                        break;
                }
                holder.callNameText.setTextColor(Color.WHITE);
                if (isStartAnim) {
                    // Pulse: grows to 110% wide and 120% high around the centre, 500 ms per run;
                    // setRepeatCount(5) means 6 runs, about 3 s.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.2f, Animation.RELATIVE_TO_PARENT, 0.5f,
                            Animation.RELATIVE_TO_PARENT, 0.5f);
                    scaleAnimation.setRepeatCount(5);
                    scaleAnimation.setDuration(500);
                    holder.callNameText.startAnimation(scaleAnimation);
                }

                // position is the value bound here; the full rebinds in addCallData and
                // setSelectLocationBackground refresh it for every row.
                holder.callNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rtcCallModel != null) {
                            // Highlights the tapped row first, then lets the subclass act on the
                            // call.
                            callQueueAdapter.setSelectLocationBackground(position);
                            callItemClickListener(rtcCallModel);
                        }
                    }
                });
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return null != data ? data.size() : 0;
        }
    }

    /**
     * 返回栏
     */
    protected LinearLayout ll_back;
    /**
     * 返回按钮
     */
    protected Button backButton;

    /**
     * 包含预览呼叫和接听呼叫的控件
     */
    protected BaseCallFrameLayout baseCallFrameLayout;
    protected FrameLayout flContainer;

    /**
     * 会话对应的患者信息
     */
    protected Map<String, InterfaceInpatients> inpatientMap = new ConcurrentHashMap<>();
    /**
     * SOS calls (type 3) also get their patient list here, keyed by session id; removeRtcCall
     * drops the entry together with the inpatientMap one.
     */
    protected Map<String, List<Inpatient>> sosMap = new ConcurrentHashMap<>();

    /**
     * The random UUID suffix keeps each instance's speech queue entries and listener registration
     * apart.
     */
    private final String QUEUE_TAG = BaseCallFragment.class.getSimpleName() + UUID.randomUUID();

    /**
     * Created with the constructing thread's looper, so every message case below runs one after
     * another on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CF_ADD_NEW_CALL_DATA: {
                    // The list refresh and back bar need the adapter, but the next call is picked
                    // regardless.
                    if (callQueueAdapter != null) {
                        callQueueAdapter.addCallData();
                        setBackBarVisible();
                    }
                    dealNextCall();
                    break;
                }
                case CF_CANCEL_CALL_DATA: {
                    // Removes the call, lets the subclass update its views, then picks the next
                    // call; with none left, dealNextCall may close the screen.
                    removeRtcCall((RtcCallModel) msg.obj);
                    notifyCancelCallData((RtcCallModel) msg.obj);
                    dealNextCall();
                    break;
                }
                case CF_RESUME: {
                    dealNextCall();
                    break;
                }
                case CF_BELL: {
                    try {
                        // One ring step: an empty list ends the loop, since nothing reschedules
                        // CF_BELL from here. index wraps past the end, e.g. size 3 and index 3
                        // gives index 0.
                        if (newAnswerCallList.size() == 0) {
                            break;
                        }
                        if (index >= newAnswerCallList.size()) {
                            index = 0;
                        }
                        RtcCallModel rtcCallModel = newAnswerCallList.get(index);
                        CallData<RtcCallModel> callData = new CallData<>(rtcCallModel, true);
                        setSpeakerphoneOn(true);
                        // Queued under this fragment's tag; onAfter later posts the next CF_BELL
                        // one second away, which keeps the rotation going until onStop,
                        // startMediaPlayer or onIceConnected clears it.
                        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
                        index++;
                        VibratorManager.vibrate();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        e.printStackTrace();
                    }
                    break;
                }
                case CF_LOCAL_CALL_CHECK_SEND: {
                    // checkSendCall itself verifies the call is still the current local one, so a
                    // stale message does nothing.
                    if (msg != null && msg.obj != null) {
                        RtcCallModel rtcCallModel = (RtcCallModel) msg.obj;
                        if (rtcCallModel != null) {
                            checkSendCall(rtcCallModel);
                        }
                    }
                    break;
                }
                case NO_ANSWER: {
                    try {
                        // Appears only if the local call was neither connected nor hung up within
                        // thirty seconds, since onIceConnected and hangupCall remove this message.
                        Toast.makeText(getActivity(), "对方可能不在线或未及时接听", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    break;
                }
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    /**
     * Position of the next call to announce in the bell rotation; reset by startMediaPlayer and
     * onStop. The local variable of the same name in removeRtcCall does not touch it.
     */
    int index = 0;

    @Override
    public void onBefore(RtcCallModel call, boolean isCall) {
        // For SOS calls (type 3) a bell starts before the item is spoken; onAfter stops it.
        if (call.getCallType() == 3) {
            // 如果SOS则开铃
            BellUtil.getInstance(getActivity()).playBell();
        }
    }

    @Override
    public void onAfter(CallData<RtcCallModel> current, CallData<RtcCallModel> next) {
        // 播放完毕
        VibratorManager.cancel();
        BellUtil.getInstance(getActivity()).stopBell();
        // Clears this tag's speech and replaces any pending CF_BELL with one a second away, so one
        // ring step is waiting at a time.
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        handler.removeMessages(CF_BELL);
        handler.sendEmptyMessageDelayed(CF_BELL, 1 * 1000);
    }

    /**
     * Nothing to do: the bell loop is driven by onAfter and CF_BELL, not by queue completion.
     */
    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(RtcCallModel rtcCallModel) {
        // Supplies the text the speech queue reads for a call: its call description.
        return rtcCallModel.getCallDesc();
    }

    /**
     * 呼叫条目列表点击监听
     */
    public abstract void callItemClickListener(RtcCallModel rtcCallModel);

    /**
     * Cleared by the first addCallData; both branches there refresh the whole list.
     */
    private boolean isFirstLoad = true;
    /**
     * 纯色虚线的线宽
     */
    private int strokeWidth = 0;
    /**
     * Dash length and gap of the border, set together with strokeWidth by setSelectLocation.
     */
    private int dashWidth = 0;
    private int dashGap = 0;

    /**
     * 抽象方法, 实现处理呼叫条目布局的显隐
     */
    public abstract void dealNextCallLayout();

    /**
     * 抽象方法, 获取患者信息后的更新
     */
    public abstract void upInpatientInfo();

    /**
     * 抽象方法,呼叫取消处理
     */
    public abstract void notifyCancelCallData(RtcCallModel rtcCallModel);

    /**
     * Does nothing if the frame layout or its record label view is absent; hideRecordLabel mirrors
     * this with GONE.
     */
    public void showRecordLabel() {
        if (baseCallFrameLayout == null) {
            return;
        }
        View view = baseCallFrameLayout.getRecordLabelView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hideRecordLabel() {
        if (baseCallFrameLayout == null) {
            return;
        }
        View view = baseCallFrameLayout.getRecordLabelView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Detects calling a device that is already calling this terminal: true only when the host
     * resolves exactly one target and an AVC call from that device id is queued. No host, zero
     * targets or several targets give false.
     */
    private boolean isCallMeNowWhenCallIt(RtcCallModel rtcCallModel){
        List<PlayerInfo> playerInfoList = null;
        if (callEvents != null) {
            playerInfoList = callEvents.getDevicesToCall(rtcCallModel);
        }

        if (playerInfoList == null || playerInfoList.size() != 1) {
            return false;
        }

        PlayerInfo playerInfo = playerInfoList.get(0);
        for(int i = 0; i < newAnswerCallList.size(); i ++){
            if(newAnswerCallList.get(i).getDeviceId().equals(playerInfo.getDeviceId())
                    && newAnswerCallList.get(i).isAvcCall()){
                return true;
            }
        }

        return false;
    }

    /**
     * 呼叫数据添加
     */
    protected synchronized boolean addNewCallData(RtcCallModel rtcCallModel) {
        // Local AVC calls are held in localRtcCallModel rather than the list; everything else is
        // queued in newAnswerCallList.
        boolean result = true;
        if (rtcCallModel.isLocalCall() && rtcCallModel.isAvcCall()) {
            // A pending local call, or a connecting or calling state, rejects the new local call;
            // result becomes false but the check below still runs.
            if (localRtcCallModel != null
                    || CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING
                    || CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING) {
                Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                result = false;
            }
            // When the target is already calling in, the user is told to answer instead and the
            // method returns before any message is posted.
            if(isCallMeNowWhenCallIt(rtcCallModel)){
                Toast.makeText(getActivity(), "对方正在呼叫，请进行接听!", Toast.LENGTH_LONG).show();
                result = false;
                return result;
            }
            // Only an accepted local call becomes pending; dealNextCall sends it the next time it
            // runs.
            if (result) {
                this.localRtcCallModel = rtcCallModel;
            }
        } else {
            // A duplicate by equals counts as success, is not queued again and posts no add
            // message.
            for (int i = 0; i < newAnswerCallList.size(); i++) {
                if (newAnswerCallList.get(i).equals(rtcCallModel)) {
                    result = true;
                    return result;//会话存在
                }
            }
            newAnswerCallList.add(rtcCallModel);
            Log.i("CallFragment", "==onUdp=addNewCallData=" + System.currentTimeMillis() + "==" + YhdjHelper.dealBedName(rtcCallModel.getBed()) + "===" + rtcCallModel.getSessionId());

            // The patient lookup starts here; its result reaches the subclass later through
            // upInpatientInfo.
            getInpatientInfoByUrl(rtcCallModel);

            // Collision handling when both sides call each other: applies while this terminal's
            // local AVC call is ringing out and the incoming call comes from one of its targets.
            if (currentRtcCallModel != null
                    && currentRtcCallModel.isLocalCall()
                    && currentRtcCallModel.isAvcCall()
                    && CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING) {
                // 如果正在本地视频呼叫中，而且呼叫的对象就是正在连通会话的设备
                List<String> toCallDevices = currentRtcCallModel.getLocalToCallDevices();
                if (toCallDevices != null && toCallDevices.contains(rtcCallModel.getDeviceId())) {
                    // Looks up the caller's device record for its terminal code; an empty result
                    // leaves playerInfo null and falls through to the id comparison.
                    List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(Arrays.asList(rtcCallModel.getDeviceId()));
                    PlayerInfo playerInfo = null;
                    if (playerInfos != null && !playerInfos.isEmpty()) {
                        playerInfo = playerInfos.get(0);
                    }
                    // Both terminal kinds apply the same rule: a call to a bed terminal is dropped
                    // for the incoming one; otherwise the side with the larger device id drops its
                    // own call. Example: calling id "B7" while "A3" calls in gives
                    // "B7".compareTo("A3") > 0, so this side hangs up; with the ids swapped it
                    // keeps calling.
                    if (PlayerCode.isRtcHostTerminal(playerCode)) {
                        // 如果当前设备是护理主机
                        if (playerInfo != null && PlayerCode.isRtcBedTerminal(playerInfo.getCode())) {
                            // 呼叫的是床头，则取消呼叫床头
                            hangupCall(false);
                        } else {
                            if (currentRtcCallModel.getDeviceId().compareTo(rtcCallModel.getDeviceId()) > 0) {
                                // 如果当正在呼叫的是当前都设备ID大于新来的设备ID，则取消掉自己发送呼叫的包
                                hangupCall(false);
                                Toast.makeText(getActivity(), "对方正在通话中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // 当前设备不是护理主机
                        if (playerInfo != null && PlayerCode.isRtcBedTerminal(playerInfo.getCode())) {
                            // 呼叫的是床头，则取消呼叫床头
                            hangupCall(false);
                        } else {
                            if (currentRtcCallModel.getDeviceId().compareTo(rtcCallModel.getDeviceId()) > 0) {
                                // 如果当正在呼叫的是当前都设备ID大于新来的设备ID，则取消掉自己发送呼叫的包
                                hangupCall(false);
                                Toast.makeText(getActivity(), "对方正在通话中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
        // Posted on every path that gets here, including a rejected local call, so the handler
        // refreshes the list and re-runs dealNextCall.
        Message message = new Message();
        message.what = CF_ADD_NEW_CALL_DATA;
        message.obj = rtcCallModel;
        handler.sendMessage(message);
        return result;
    }

    /**
     * 呼叫数据取消
     */
    protected synchronized void cancelCallData(RtcCallModel rtcCallModel) {
        // Cancellation goes through the handler so removal and the next-call choice run in order
        // with queued adds.
        Message message = new Message();
        message.what = CF_CANCEL_CALL_DATA;
        message.obj = rtcCallModel;
        handler.sendMessage(message);
    }

    /**
     * 获取呼叫对应的患者床位信息
     */
    public void getInpatientInfoByUrl(final RtcCallModel rtcCallModel) {
        try {
            // Calls without a terminal code are skipped; a call matching none of the three cases
            // below leaves parameter empty and no request is made.
            if (rtcCallModel == null
                    || rtcCallModel.getCode() == null) {
                return;
            }
            String parameter = "";
            // SOS calls are looked up by room, bed terminals by bed and room terminals by room,
            // each scoped to this device and the call's ward.
            if (rtcCallModel.getCallType() == 3) {
                parameter = "/wm-api/wm/inpatient/getInpatientsBy?DeviceId=" + DataProvider.getInstance().getDeviceId() + "&wardCode=" + rtcCallModel.getWardCode() + "&room=" + rtcCallModel.getRoom();
            } else if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode())) {
                parameter = "/wm-api/wm/inpatient/getInpatientsBy?DeviceId=" + DataProvider.getInstance().getDeviceId() + "&wardCode=" + rtcCallModel.getWardCode() + "&bed=" + rtcCallModel.getBed();
            } else if (PlayerCode.isRtcRoomTerminal(rtcCallModel.getCode())) {
                parameter = "/wm-api/wm/inpatient/getInpatientsBy?DeviceId=" + DataProvider.getInstance().getDeviceId() + "&wardCode=" + rtcCallModel.getWardCode() + "&room=" + rtcCallModel.getRoom();
            }
            if (TextUtils.isEmpty(parameter)) {
                return;
            }
            // Request and parse failures are only logged, leaving no map entry for that session.
            OkHttpHelper.getInstance().get(DataProvider.getInstance().getWebUrl() + parameter, new SimpleCallBack<String>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, String data, String msg, String md5) {
                    try {
                        List<Inpatient> inpatients = GSONHelper.getInstance().fromJson(data, new TypeToken<List<Inpatient>>() {
                        }.getType());
                        InterfaceInpatients interfaceInpatients = new InterfaceInpatients();
                        interfaceInpatients.setInpatients(inpatients);
                        // Keyed by session id so removeRtcCall and hangupCall can drop the entry
                        // when the call ends.
                        inpatientMap.put(rtcCallModel.getSessionId(), interfaceInpatients);
                        if (rtcCallModel.getCallType() == 3) {
                            sosMap.put(rtcCallModel.getSessionId(), interfaceInpatients.getInpatients());
                        }
                        upInpatientInfo();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            });
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 处理呼叫队列的数据，每次都从data头进行取出
     */
    private synchronized void dealNextCall() {
        // While a call is connecting, answering or calling nothing new is picked; CF_RESUME or a
        // later add retries.
        if (CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING
                || CallState.getCurrentCallState() == CallState.CALL_STATE_ANSWERING
                || CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING) {
            return;
        }
        // A pending local call goes first: it becomes current, is sent to the host, and the 30 s
        // no-answer timer starts.
        if (localRtcCallModel != null) {
            currentRtcCallModel = localRtcCallModel;
            Log.i("CallFragment", "开始呼叫CallFragment===" + GSONHelper.getInstance().toJson(currentRtcCallModel));
            sendCall(currentRtcCallModel);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(NO_ANSWER, 30 * 1000);
            }
        } else {
            if (localRtcCallModel == null && newAnswerCallList.size() != 0) {
                // On a bed terminal an AVC call (type 0) from a nursing host takes priority; the
                // loop keeps overwriting, so the last such entry wins. Example: [room call, host
                // A, host B] picks host B; with no host call the list head is used.
                if (PlayerCode.isRtcBedTerminal(playerCode)) {
                    // 当前为床头呼叫
                    RtcCallModel lastAvcCall = null;
                    try {
                        for (int i = 0; i < newAnswerCallList.size(); i++) {
                            RtcCallModel queuedCall = newAnswerCallList.get(i);
                            if (queuedCall != null
                                    && queuedCall.getCallType() == 0
                                    && PlayerCode.isRtcHostTerminal(queuedCall.getCode())) {
                                lastAvcCall = queuedCall;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (lastAvcCall == null) {
                        currentRtcCallModel = newAnswerCallList.get(0);
                    } else {
                        currentRtcCallModel = lastAvcCall;
                    }
                } else {
                    currentRtcCallModel = newAnswerCallList.get(0);
                }
            } else {
                // Nothing left to handle: the host is asked to close the call screen, guarded on
                // callEvents being set and on the answering state.
                if (CallState.getCurrentCallState() != CallState.CALL_STATE_ANSWERING && callEvents != null) {
                    callEvents.callFinish();
                }
                return;
            }
        }
        // Stops when the chosen list entry is null.
        if (currentRtcCallModel == null) {
            return;
        }

        //处理数据前，处理呼叫列表队列的显隐
        dealNextCallLayout();
        // Auto-answers without ringing when a nursing host calls a bed terminal, or a visit
        // terminal calls a bed or move-car terminal; every other pairing rings through
        // startMediaPlayer.
        if ((PlayerCode.isRtcHostTerminal(currentRtcCallModel.getCode()) && PlayerCode.isRtcBedTerminal(playerCode))
                || (PlayerCode.isRtcVisitTerminal(currentRtcCallModel.getCode()) && (PlayerCode.isRtcBedTerminal(playerCode) || PlayerCode.isRtcMoveCarTerminal(playerCode)))) {
            answerCall();
        } else {
            startMediaPlayer();
        }
    }

    /**
     * 移除完成或取消的呼叫会话
     * 从呼叫列表中移除会话对象
     */
    private void removeRtcCall(RtcCallModel rtcCallModel) {
        if (rtcCallModel == null) {
            return;
        }
        Log.i("CallFragment", "==onUdp=onUdpCallCancel=removeRtcCall=" + System.currentTimeMillis() + "=" + YhdjHelper.dealBedName(rtcCallModel.getBed()) + "===" + rtcCallModel.getSessionId());
        int index = -1;
        // Walks backward so a removal does not shift indices still to be visited; every equal
        // entry is removed. Each removed index is reported to the adapter: the previous one when
        // the next match turns up, the last one after the loop.
        for (int i = newAnswerCallList.size() - 1; i >= 0; i--) {
            RtcCallModel rtcCallModel1 = newAnswerCallList.get(i);
            if (rtcCallModel1.equals(rtcCallModel)) {
                newAnswerCallList.remove(i);
                if (index != -1) {
                    callQueueAdapter.removeCallData(index);
                }
                index = i;
                Log.i("CallFragment", "==onUdp=onUdpCallCancel=removeRtcCall=" + i + "=" + YhdjHelper.dealBedName(rtcCallModel.getBed()) + "===" + rtcCallModel.getSessionId());
            }
        }

        if (index != -1) {
            callQueueAdapter.removeCallData(index);
        }

        // 并remove掉患者信息Map
        inpatientMap.remove(rtcCallModel.getSessionId());
        // The SOS entry exists only for type 3 calls whose lookup succeeded; the LED call
        // information is withdrawn afterwards.
        if (rtcCallModel.getCallType() == 3 && sosMap.containsKey(rtcCallModel.getSessionId())) {
            sosMap.remove(rtcCallModel.getSessionId());
        }

        // 取消LED呼叫信息
        DataProvider.getInstance().cancelLedCallInformation(rtcCallModel);
    }

    /**
     * 发送呼叫
     */
    public void sendCall(RtcCallModel rtcCallModel) {
        // callEvents must be set; the speaker is then forced on through setSpeakerphoneOn2, which
        // also updates the button and shows a toast.
        if (rtcCallModel != null) {
            callEvents.sendCall(rtcCallModel);

            // 开启扬声器
            setSpeakerphoneOn2(true);
        }
    }

    /**
     * 挂断
     */
    public void hangupCall() {
        // The no-argument hang-up passes isBye true to the host.
        hangupCall(true);
    }

    // 上一个挂断的会话sessionId
    private String lastRtcCallModelSessionId = "";

    /**
     * 挂断
     */
    public void hangupCall(boolean isBye) {
        // Ignores a second hang-up for the session just hung up, so the host receives one
        // hangupCall per session; checkSendCall clears the remembered id before re-adding its
        // call.
        if (currentRtcCallModel != null && !currentRtcCallModel.getSessionId().equals(lastRtcCallModelSessionId)) {
            // currentRtcCallModel不为空，且当前的sessionId和上一个挂断的sessionId不等
            if (currentRtcCallModel.isLocalCall()) {
                // Only local calls arm the no-answer timer, so only they need it cleared.
                handler.removeMessages(NO_ANSWER);
            }
            lastRtcCallModelSessionId = currentRtcCallModel.getSessionId();
            callEvents.hangupCall(currentRtcCallModel, isBye);

            // Clearing the pending local call lets dealNextCall fall back to the queue and lets a
            // new local call be accepted.
            if (currentRtcCallModel.equals(localRtcCallModel)) {
                localRtcCallModel = null;
            }

            inpatientMap.remove(currentRtcCallModel.getSessionId());

            // removeRtcCall repeats the inpatientMap removal and also updates the adapter and LED
            // display.
            removeRtcCall(currentRtcCallModel);

            // 重置按钮按下状态
            if (baseCallFrameLayout != null) {
                baseCallFrameLayout.setStateByHangup();
            }
            // 将呼叫设为空，开始处理下一个呼叫
            currentRtcCallModel = null;

            // With calls still waiting, CF_ADD_NEW_CALL_DATA makes the handler refresh the list
            // and pick the next one.
            if (newAnswerCallList.size() != 0) {
                handler.sendEmptyMessage(CF_ADD_NEW_CALL_DATA);
            }
        }
    }

    /**
     * Arms the 10 s retry timer for a local call, replacing any earlier one so only the latest
     * call is checked.
     */
    public void startToCheckSendCall(RtcCallModel rtcCallModel) {
        if (rtcCallModel != null) {
            handler.removeMessages(CF_LOCAL_CALL_CHECK_SEND);
            Message message = new Message();
            message.what = CF_LOCAL_CALL_CHECK_SEND;
            message.obj = rtcCallModel;
            handler.sendMessageDelayed(message, 10 * 1000);
        }
    }

    /**
     * Cancels the retry only while that same local call is current and still calling; otherwise
     * the timer keeps running.
     */
    public void stopToCheckSendCall(RtcCallModel rtcCallModel) {
        if (CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING
                && currentRtcCallModel != null
                && currentRtcCallModel.isLocalCall()
                && currentRtcCallModel.equals(rtcCallModel)) {
            handler.removeMessages(CF_LOCAL_CALL_CHECK_SEND);
        }
    }

    /**
     * Retry: if the local call is still ringing out after 10 s, it is hung up with isBye false,
     * the session guard is cleared so a later hang-up of it is not ignored, and the same model
     * goes back through addNewCallData.
     */
    private void checkSendCall(RtcCallModel rtcCallModel) {
        if (CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING
                && currentRtcCallModel != null
                && currentRtcCallModel.isLocalCall()
                && currentRtcCallModel.equals(rtcCallModel)) {
            hangupCall(false);
            lastRtcCallModelSessionId = "";
            addNewCallData(rtcCallModel);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ring rotation when the fragment leaves the screen; startMediaPlayer restarts
        // it from index 0.
        index = 0;
        if (handler != null) {
            handler.removeMessages(CF_BELL);
        }
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        VibratorManager.cancel();
    }

    /**
     * Interface for callbacks events.
     */
    public interface OnCallEvents {
        /**
         * 控制界面的tab是否显示
         *
         * @param isVisibility 是否显示,(true:显示,false:隐藏)
         */
        void controlViewShow(boolean isVisibility);

        /**
         * 挂断
         */
        void hangupCall(RtcCallModel rtcCallModel, boolean isBye);

        /**
         * 发送呼叫
         */
        void sendCall(RtcCallModel rtcCallModel);

        /**
         * 设置SurfaceViewRenderer
         */
        void setProxyRenderer(SurfaceViewRenderer surfaceViewRenderer, List<SurfaceViewRenderer> surfaceViewRenderers);

        /**
         * 返回
         */
        void onBackButton();

        /**
         * 获取要呼叫的设备
         */
        List<PlayerInfo> getDevicesToCall(RtcCallModel rtcCallModel);

        /**
         * 接听
         */
        void answerCall(RtcCallModel rtcCallModel);

        /**
         * 探视呼叫
         */
        void sendVisitCall(VisitParameterModel visitParameterModel);

        /**
         * 发送探视数据
         */
        void sendVisitParameter(VisitParameterModel visitParameterModel);

        /**
         * 转发呼叫
         */
        void sendForwardCall(ForwardCallParameterModel forwardCallParameterModel);

        /**
         * 关闭
         */
        void callFinish();

        boolean onToggleMic(boolean isToggle);

        boolean onToggleLocalVideo(boolean isToggle);

        boolean onToggleRemoteVideo(String addressID, boolean isToggle);

        void onCaptureFormatChange(int width, int height, int framerate);

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void closeLocalVideo();
    }

    /**
     * Terminal code of this device; it decides ringing, auto-answer, call selection and light
     * cancelling, so those checks read whatever was set here before calls arrive.
     */
    public void setPlayerCode(String playerCode) {
        this.playerCode = playerCode;
    }

    protected String playerCode;

    // 接听
    public boolean answerCall() {
        // Only audio/video calls are answered; others return false and stay queued. An answered
        // call leaves the list, and on room terminals its light is cancelled.
        if (currentRtcCallModel != null && currentRtcCallModel.isAudioVideoCall()) {
            // 重置按钮按下状态
            if (baseCallFrameLayout != null) {
                baseCallFrameLayout.setStateByAnswer();
            }
            callEvents.answerCall(currentRtcCallModel);
            if (PlayerCode.isRtcRoomTerminal(playerCode)) {
                LightUpHelper.getInstance().cancelLightUpData(getActivity(), currentRtcCallModel, playerCode);
            }
            removeRtcCall(currentRtcCallModel);
            return true;
        }
        return false;
    }

    /**
     * Runs when media connects: restarts the timer from zero, records the answer with the peer's
     * info, clears a bed call's light, stops ringing and, for local calls, cancels the no-answer
     * timer.
     */
    public void onIceConnected(PlayerInfo playerInfo) {
        if (chronometer != null) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }

        // Chronometer启动后，写接听记录
        if (currentRtcCallModel != null) {
            PlayerInfoDbHelper.getInstance().updateAnswerCallLocalLog(currentRtcCallModel, playerInfo);

            if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())) {
                LightUpHelper.getInstance().cancelLightUpData(getActivity(), currentRtcCallModel, currentRtcCallModel.getCode());
            }
        }
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        VibratorManager.cancel();
        if (currentRtcCallModel != null && currentRtcCallModel.isLocalCall()) {
            handler.removeMessages(NO_ANSWER);
        }
    }

    public void setStopChronometer() {
        // Cancels the call light on bed and room terminals before stopping the timer; the base is
        // reset so a later start counts from zero.
        if (currentRtcCallModel != null && (PlayerCode.isRtcBedTerminal(playerCode) || PlayerCode.isRtcRoomTerminal(playerCode))) {
            LightUpHelper.getInstance().cancelLightUpData(getActivity(), currentRtcCallModel, currentRtcCallModel.getCode());
        }
        if (chronometer != null) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
        }
    }

    /**
     * Returns true when the tap was consumed: a current local call is hung up, a connecting call
     * is hung up, and any other busy state or pending local call shows a toast. Only an idle
     * terminal with nothing pending returns false.
     */
    public synchronized boolean toggleCall() {
        boolean handled = false;
        if (currentRtcCallModel != null && currentRtcCallModel.isLocalCall()) {
            // 如果当前正在进行视频呼叫，则取消此次呼叫
            if (!TextUtils.isEmpty(currentRtcCallModel.getCode()) && PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())) {
                LightUpHelper.getInstance().cancelLightUpData(getActivity(), currentRtcCallModel, currentRtcCallModel.getCode());
            }
            hangupCall();
            handled = true;
        } else if (localRtcCallModel != null || CallState.getCurrentCallState() != CallState.CALL_STATE_IDLE) {
            // 如果当前已经有一个等待呼叫任务正在队列中
            if (CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING) {
                // 如果当前正在语音通话，则取消此次通话
                if (!TextUtils.isEmpty(currentRtcCallModel.getCode()) && PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())) {
                    LightUpHelper.getInstance().cancelLightUpData(getActivity(), currentRtcCallModel, currentRtcCallModel.getCode());
                }
                hangupCall();
            } else {
                Toast.makeText(getActivity(), "当前处于通话状态，如需呼叫，请重试", Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }
        return handled;
    }

    private DetailsDlog detailsDialog;
    private EmergencyCallDialog emergencyCallDialog; // 呼叫SOS

    /**
     * Reuses one dialog until its close button dismisses it and nulls the field; show runs before
     * the title and values are set, and rtcCallModel must be non-null.
     */
    public void createDetailsDialog(int startCallType, RtcCallModel rtcCallModel, InterfaceInpatients interfaceInpatients, boolean isBedRoomCall) {
        if (detailsDialog == null) {
            detailsDialog = new DetailsDlog(getActivity());
            detailsDialog.setClickButtonInterface(new DetailsDlog.ClickButtonInterface() {
                @Override
                public void closeButton() {
                    if (detailsDialog != null) {
                        detailsDialog.dismiss();
                        detailsDialog = null;
                    }
                }
            });
        }
        detailsDialog.setCanceledOnTouchOutside(false);
        detailsDialog.show();
        detailsDialog.setTitleColor(startCallType, rtcCallModel.getCallDesc(), isBedRoomCall);
        detailsDialog.setValue(interfaceInpatients, rtcCallModel);
    }

    /**
     * Same reuse pattern as createDetailsDialog; interfaceInpatients fills the dialog's list.
     */
    public void createEmergencyCallDialog(RtcCallModel rtcCallModel, InterfaceInpatients interfaceInpatients, boolean isBedRoomCall) {
        if (emergencyCallDialog == null) {
            emergencyCallDialog = new EmergencyCallDialog(getActivity());
            emergencyCallDialog.setClickButtonInterface(new EmergencyCallDialog.ClickButtonInterface() {
                @Override
                public void closeButton() {
                    if (emergencyCallDialog != null) {
                        emergencyCallDialog.dismiss();
                        emergencyCallDialog = null;
                    }
                }
            });
        }
        emergencyCallDialog.show();
        emergencyCallDialog.setCanceledOnTouchOutside(false);
        emergencyCallDialog.setTitleColor(rtcCallModel.getCallDesc(), isBedRoomCall);
        emergencyCallDialog.setRecycleView(interfaceInpatients);
    }

    public RtcCallModel getCurrentRtcCallModel() {
        return currentRtcCallModel;
    }

    public void setBackBarGone() {
        if (ll_back != null) {
            ll_back.setVisibility(View.GONE);
        }
    }

    public void setBackBarVisible() {
        if (ll_back != null) {
            ll_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False when the back bar was never assigned.
     */
    public boolean isBackBarVisible() {
        return ll_back != null && ll_back.getVisibility() == View.VISIBLE;
    }

    public void toggleSpeaker() {
        // Every speaker method calls getActivity().getSystemService, so each needs the fragment
        // attached.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        boolean speakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(!speakerOn);
        speakerOn = !speakerOn;
        Log.i(TAG, "audioManager.toggleSpeaker ");
        // The raw state is flipped above, but the value mapped through
        // isPartTerminalSpeakerphoneRevert picks the icon, toast and amplifier mode.
        if (isPartTerminalSpeakerphoneRevert(speakerOn)) {
            if (btnToggleSpeaker != null) {
                btnToggleSpeaker.setBackgroundResource(R.drawable.speaker_y);
            }
            ToastUtil.showToast(getActivity(), "扬声模式");
            YhdjHelper.initAmplify(getActivity(), "wm_loudspeaker_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 扬声模式");
        } else {
            if (btnToggleSpeaker != null) {
                btnToggleSpeaker.setBackgroundResource(R.drawable.speaker_n);
            }
            ToastUtil.showToast(getActivity(), "话筒模式");
            YhdjHelper.initAmplify(getActivity(), "wm_headset_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 话筒模式");
        }
    }

    private AudioManager audioManager;
    protected TextView btnToggleSpeaker;

    /**
     * Maps the request for this terminal, then toggles only when the device state differs, so
     * repeating the same value does nothing; toggleSpeaker maps again when choosing the UI.
     */
    public void setSpeakerphoneOn(boolean on) {
        Log.i(TAG, "audioManager.setSpeakerphoneOn(on) = " + on);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        on = isPartTerminalSpeakerphoneRevert(on);
        boolean speakerOn = audioManager.isSpeakerphoneOn();
        if (speakerOn == on) {
            return;
        }

        toggleSpeaker();
    }

    /**
     * Unlike setSpeakerphoneOn, writes the mapped value unconditionally and always refreshes icon,
     * toast and amplifier mode.
     */
    public void setSpeakerphoneOn2(boolean on) {
        Log.i(TAG, "audioManager.setSpeakerphoneOn2(on) = " + on);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        on = isPartTerminalSpeakerphoneRevert(on);
        audioManager.setSpeakerphoneOn(on);
        if (on) {
            // 扬声模式
            if (btnToggleSpeaker != null) {
                btnToggleSpeaker.setBackgroundResource(R.drawable.speaker_y);
            }
            ToastUtil.showToast(getActivity(), "扬声模式");

            YhdjHelper.initAmplify(getActivity(), "wm_loudspeaker_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 扬声模式");
        } else {
            // 话筒模式
            if (btnToggleSpeaker != null) {
                btnToggleSpeaker.setBackgroundResource(R.drawable.speaker_n);
            }
            ToastUtil.showToast(getActivity(), "话筒模式");

            YhdjHelper.initAmplify(getActivity(), "wm_headset_mode");
            Log.i(TAG, "audioManager.toggleSpeaker 话筒模式");
        }
    }

    public void toggleSpeakerphoneOn() {
        toggleSpeaker();
    }

    /**
     * 检查是否为需要反转扬声器模式的终端
     */
    private boolean isPartTerminalSpeakerphoneRevert(boolean on) {
        // Delegates to AppRTCAudioManager with the current activity and the requested state.
        return AppRTCAudioManager.isPartTerminalSpeakerphoneRevert(getActivity(), on);
    }
}
