/*
 * Lets the user pick terminals loaded from the local device database and run a live audio
 * broadcast to them. The selection is stored as the checked flag on each BroadcastModel in
 * listDta, and the select view shows the checked entries copied into selectData. A start click
 * builds an RtcSpeechModel from the local player info and queues an SW_SPEECH_CALL message to
 * every chosen IP; eight seconds later the handler creates and starts the SpeechClient. A stop
 * click queues SW_SPEECH_DONE, frees the client and restores the start card after another eight
 * seconds. All list, counter and animation updates go through the handler, and per-terminal
 * connection results arrive through setBroadCastState.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.ExtensionOfSickbed.BroadcastModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.LoadingView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import com.renleno.mutilspeaker.SpeechClient;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.util.BeanUtils;
import cn.renleno.www.playercomponents.util.Constants;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

public class BroadcastFragment extends Fragment {

    private Element element;
    private IDataProvider iDataProvider;
    private CheckBox allHostCheckBox,allRoomCheckBox,allBedCheckBox;
    private RecyclerView recyclerView,selectRecycle;
    private Chronometer chronometer;
    private Button startButton,stopButton,allButton,selectButton;
    private CardView startCardView,closeCardView;
    /**
     * Every terminal read from the database; each entry's checked flag is the broadcast selection
     * and its connect flag shows the reported connection state.
     */
    private List<BroadcastModel> listDta = new ArrayList<>();
    private UniversalRecyclerAdapter<BroadcastModel> adapter;
    private LinearLayout allLayout,selectLayout,timeLayout;
    private UniversalRecyclerAdapter<BroadcastModel> selectAdapter;
    /**
     * Holds the same BroadcastModel objects as the checked listDta entries, so a flag changed
     * through either list is seen by both.
     */
    private List<BroadcastModel> selectData = new ArrayList<>();
    private TextView connectCountText;
    private TextView selectCountText;
    private String deviceId;
    private ImageView soundImage1,soundImage2,soundImage3;
    /**
     * Handler message codes; CONNECTED and CONNECTED_FAIT are not dispatched as message types but
     * are carried in arg1 of an UP_STATE message.
     */
    private final int UPDATA = 0x01;
    private final int UP_SINGLE_DATA = 0x02;
    private final int UP_STATE = 0x03;
    private final int CONNECTED = 0x04;
    private final int CONNECTED_FAIT = 0x05;
    private final int SOUND_ANIM1 = 0x06;
    private final int SOUND_ANIM2 = 0x07;
    private final int SOUND_ANIM3 = 0x08;
    private final int SOUND_ANIM = 0x09;
    private final int REFRESH = 0x000a;
    private final int START_BROADCAST = 0x00b;
    private final int STOP_BROADCAST = 0X000c;
    /**
     * Non-null only from START_BROADCAST handling until stopBroad or onDestroy frees it.
     */
    private SpeechClient speechClient;
    /**
     * Target IPs of the current broadcast, rebuilt on each start click; stopBroad releases
     * resources only while this list is non-empty.
     */
    private List<String> ips = new ArrayList<>();
    private String url;
    private SwipeRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private RelativeLayout imageLayout;
    /**
     * Kept from the start click so the SW_SPEECH_DONE message carries the same model and session
     * id.
     */
    private RtcSpeechModel rtcSpeechModel;
    private TextView promptTv;

    /**
     * Fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public BroadcastFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.broadcast_layout,null);
        allHostCheckBox = (CheckBox) view.findViewById(R.id.id_all_host);
        allRoomCheckBox = (CheckBox) view.findViewById(R.id.id_all_room);
        allBedCheckBox = (CheckBox) view.findViewById(R.id.id_all_bed);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycleview);
        chronometer = (Chronometer) view.findViewById(R.id.id_Chronometer);
        // With "%s" the chronometer shows only the elapsed time, with no surrounding text.
        chronometer.setFormat("%s");
        startButton = (Button) view.findViewById(R.id.id_start_broadcast);
        stopButton = (Button) view.findViewById(R.id.id_close_broadcast);
        startCardView = (CardView) view.findViewById(R.id.id_start_card);
        closeCardView = (CardView) view.findViewById(R.id.id_close_card);
        allButton = (Button) view.findViewById(R.id.id_all_button);
        selectButton = (Button) view.findViewById(R.id.id_select_button);
        allLayout = (LinearLayout) view.findViewById(R.id.id_all_layout);
        selectRecycle = (RecyclerView) view.findViewById(R.id.id_select_recycle);
        selectLayout = (LinearLayout) view.findViewById(R.id.id_select_layout);
        selectCountText = (TextView) view.findViewById(R.id.id_select_count);
        connectCountText = (TextView) view.findViewById(R.id.id_connect_count);
        soundImage1 = (ImageView) view.findViewById(R.id.id_sound_a);
        soundImage2 = (ImageView) view.findViewById(R.id.id_sound_b);
        soundImage3 = (ImageView) view.findViewById(R.id.id_sound_c);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        promptTv = (TextView) view.findViewById(R.id.prompt_tv);
        return view;
    }

    /**
     * Must be called before the first start click, because that click reads the client name
     * through iDataProvider.
     */
    public void setElement(Element element){
        this.element = element;
        this.iDataProvider = element.getDataProvider();

    }

    /**
     * Runs after onCreateView, so every view field is already bound when the listeners below are
     * attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "all" view is the default one, so its tab starts selected to match the layout.
        allButton.setSelected(true);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching views is allowed only while no broadcast is running; the visibility
                // check skips the work when that view is already showing.
                if(CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE){
                    if(allLayout.getVisibility() != View.VISIBLE){
                        allButton.setSelected(true);
                        selectButton.setSelected(false);
                        allButton.setTextColor(Color.BLUE);
                        selectButton.setTextColor(Color.WHITE);
                        allLayout.setVisibility(View.VISIBLE);
                        selectLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE){
                    if(selectLayout.getVisibility() != View.VISIBLE){
                        allButton.setSelected(false);
                        selectButton.setSelected(true);
                        allButton.setTextColor(Color.WHITE);
                        selectButton.setTextColor(Color.BLUE);
                        allLayout.setVisibility(View.GONE);
                        selectLayout.setVisibility(View.VISIBLE);
                        // The selected list is rebuilt on each switch, so it reflects checks made
                        // in the "all" view since the last switch.
                        initSelectData();
                    }
                }
            }
        });
        // Each group checkbox checks or unchecks a whole code group: bed maps to WM_8, host to
        // WM_1 (which also covers WM_2) and room to WM_7. Unchecking a group also clears rows in
        // it that were checked one by one.
        allBedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setHostIsChecked(true,"WM_8");
                }else {
                    setHostIsChecked(false,"WM_8");
                }
            }
        });
        allHostCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setHostIsChecked(true,"WM_1");
                }else {
                    setHostIsChecked(false,"WM_1");
                }
            }
        });
        allRoomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setHostIsChecked(true,"WM_7");
                }else {
                    setHostIsChecked(false,"WM_7");
                }
            }
        });

        deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        //开始广播
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused while a phone call or another speech session is active, so the two never
                // run at once.
                if (CallState.getCurrentCallState() != CallState.CALL_STATE_IDLE || CallState.getCurrentSpeechState() != CallState.SPEECH_STATE_IDLE){
                    showToast("请挂断电话再进行广播!");
                    return;
                }
                // Targets are collected again on every click from the current checked flags in
                // listDta.
                if(ips.size() != 0){
                    ips.clear();
                }
                for (BroadcastModel broadcastModel :listDta){
                    if(broadcastModel.isChecked()){
                        ips.add(broadcastModel.getIp());
                    }
                }
                if(ips.isEmpty()){
                    showToast("请选择需要进行广播的终端!");
                }else {
                    // Replaces the timer and sound icons with the loading spinner and a prompt
                    // during the eight-second setup delay.
                    timeLayout.setVisibility(View.INVISIBLE);
                    promptTv.setVisibility(View.VISIBLE);
                    promptTv.setText("正在初始化广播资源...");
                    imageLayout.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                    // Marking the speech state as speaking at once also blocks view switching and
                    // pull-to-refresh until stopBroad resets it.
                    CallState.setCurrentSpeechState(CallState.SPEECH_STATE_SPEAKING);
                    if(speechClient == null){
                        PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                        String playerInfoStr = GSONHelper.getInstance().toJson(playerInfo);
                        // Serialising the PlayerInfo and reading it back as an RtcSpeechModel
                        // copies the fields the two share; the lines after it set the caller name,
                        // the multicast address and port, and a new random session id.
                        rtcSpeechModel = GSONHelper.getInstance().fromJson(playerInfoStr,new TypeToken<RtcSpeechModel>(){}.getType());
                        rtcSpeechModel.setCallName(iDataProvider.getClientName());
                        rtcSpeechModel.setCastIp(Constants.MULTI_BROADCAST_IP);
                        rtcSpeechModel.setCastPort(Constants.MULTI_BROADCAST_PORT);
                        rtcSpeechModel.setSessionId(UUID.randomUUID().toString());
                        // The SW_SPEECH_CALL description carries the whole model as JSON and is
                        // queued once with the full IP list.
                        UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL,GSONHelper.getInstance().toJson(rtcSpeechModel));
                        RtcMsgModel rtcMsgModel = new RtcMsgModel(ips,udpSessionDescription,null);
                        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                        startCardView.setVisibility(View.GONE);
                        closeCardView.setVisibility(View.VISIBLE);
                        // Moves to the selected view so the per-terminal connection states
                        // reported through setBroadCastState are visible while connecting.
                        if(selectLayout.getVisibility() != View.VISIBLE){
                            allButton.setSelected(false);
                            selectButton.setSelected(true);
                            allButton.setTextColor(Color.WHITE);
                            selectButton.setTextColor(Color.BLUE);
                            allLayout.setVisibility(View.GONE);
                            selectLayout.setVisibility(View.VISIBLE);
                            initSelectData();
                        }
                        // START_BROADCAST brings the model in msg.obj and fires after 8000 ms; a
                        // stop within that window removes it, so no SpeechClient is created.
                        Message message = new Message();
                        message.what = START_BROADCAST;
                        message.obj = rtcSpeechModel;
                        handler.sendMessageDelayed(message,8000);
                    }
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopBroad();
                // The connected counter is reset even when stopBroad finds nothing to release.
                connectCountText.setText("连接设备:0");
            }
        });
        initRecycleView();
    }

    /**
     * Shows a short toast attached to the hosting activity.
     */
    public void showToast(String text){
        Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds selectData from the checked listDta entries and counts how many of them are
     * connected; for example 3 checked entries with 1 connected give "选中设备:3" and "连接设备:1".
     */
    public void initSelectData(){
        if(selectData.size() != 0){
            selectData.clear();
        }
        int count = 0;
        for (BroadcastModel broadcastModel :listDta){
            if(broadcastModel.isChecked()){
                selectData.add(broadcastModel);
                if(broadcastModel.isIsisSuccessfulConnect()){
                    count ++;
                }
            }
        }
        // changeData gets the same selectData list that the select adapter was built with.
        selectAdapter.changeData(selectData);
        selectCountText.setText("选中设备:"+selectData.size());
        connectCountText.setText("连接设备:"+count);
    }

    /**
     * Tears down a running broadcast and shows the release prompt; the start card comes back only
     * when STOP_BROADCAST fires 8000 ms later.
     */
    public void stopBroad(){
        // Does nothing while idle, so the call from onDestroy after a finished stop has no effect.
        if(CallState.getCurrentSpeechState() != CallState.SPEECH_STATE_IDLE){
            // Resetting the base before stopping leaves the display at zero for the next start.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
            // Cancels a start still waiting out its delay, so a client is never started after a
            // stop.
            handler.removeMessages(START_BROADCAST);
            // The release path runs only when a start click collected targets.
            if(ips.size() != 0){
                timeLayout.setVisibility(View.INVISIBLE);
                promptTv.setVisibility(View.VISIBLE);
                promptTv.setText("正在释放广播资源...");
                imageLayout.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                // Each animation step schedules the next one, so all four codes must be removed to
                // end the loop.
                handler.removeMessages(SOUND_ANIM);
                handler.removeMessages(SOUND_ANIM1);
                handler.removeMessages(SOUND_ANIM2);
                handler.removeMessages(SOUND_ANIM3);
                soundImage1.setVisibility(View.GONE);
                soundImage2.setVisibility(View.GONE);
                soundImage3.setVisibility(View.GONE);
                // The speech state goes back to idle at once, before the delayed STOP_BROADCAST
                // restores the buttons.
                CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
                // rtcSpeechModel is set only by a start click, so SW_SPEECH_DONE is sent only
                // after a call was sent.
                if(rtcSpeechModel != null){
                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE,GSONHelper.getInstance().toJson(rtcSpeechModel));
                    RtcMsgModel rtcMsgModel = new RtcMsgModel(ips,udpSessionDescription,null);
                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                }
                // Setting the client to null lets the next START_BROADCAST create a new one.
                if(speechClient != null){
                    speechClient.free();
                    speechClient = null;
                }
                if(ips.size() != 0){
                    ips.clear();
                }
                handler.sendEmptyMessageDelayed(STOP_BROADCAST,8000);
            }
        }
    }

    /**
     * Sets the checked flag on every listDta entry in the group for code, then rebinds the whole
     * list through UPDATA. The code "WM_1" matches both WM_1 and WM_2 entries; any other code
     * matches only itself. An entry whose getCode() returns null would throw here.
     */
    public void setHostIsChecked(boolean isChecked,String code){
        for (int i=0;i<listDta.size();i++){
            BroadcastModel broadcastModel = listDta.get(i);
            if(code.equals("WM_1")){
                if(broadcastModel.getCode().equals("WM_1") || broadcastModel.getCode().equals("WM_2")){
                    broadcastModel.setChecked(isChecked);
                }
            }else {
                if(broadcastModel.getCode().equals(code)){
                    broadcastModel.setChecked(isChecked);
                }
            }
        }
        handler.sendEmptyMessage(UPDATA);
    }

    /**
     * Replaces listDta with a fresh BroadcastModel for each device row, filled from its PlayerInfo
     * by BeanUtils.fatherToChild, so earlier checks and connect flags are lost.
     */
    public void getAllPlayerInfos(){
        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllDevices();
        // The list is cleared in place, so adapter.changeData in the handler later receives the
        // same list object.
        if(listDta.size() != 0){
            listDta.clear();
        }
        for (int i=0;i<playerInfos.size();i++){
            PlayerInfo playerInfo = playerInfos.get(i);
            BroadcastModel broadcastModel = new BroadcastModel();
            BeanUtils.fatherToChild(playerInfo,broadcastModel);
            listDta.add(broadcastModel);
        }
    }

    /**
     * Loads the device list and sets up both recycler views. adapter shows listDta with a checkbox
     * per row and selectAdapter shows selectData with a row number and connection state.
     */
    public void initRecycleView(){
        getAllPlayerInfos();
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is allowed only while idle, so the target list cannot change during a
                // broadcast; otherwise the spinner is dismissed at once.
                if(CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE){
                    getAllPlayerInfos();
                    // REFRESH ends the spinner and rebinds the list 2000 ms after the reload.
                    handler.sendEmptyMessageDelayed(REFRESH, 2000);
                }else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item,getActivity(),listDta) {
            @Override
            public void setContent(ViewHolder viewHolder, BroadcastModel data, int position) {
                final CheckBox checkBox = (CheckBox) viewHolder.getItemView().findViewById(R.id.id_checkbox);
                final TextView stateText = (TextView) viewHolder.getItemView().findViewById(R.id.id_state);
                stateText.setVisibility(View.GONE);
                final LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_back_layout);
                // Rows alternate in background; even positions such as 0 and 2 get the translucent
                // grey, odd ones white.
                if(position % 2 == 0){
                    linearLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                }else {
                    linearLayout.setBackgroundColor(Color.WHITE);
                }
                // The label depends on the code: WM_8 rows show a bed name, WM_7 rows a room name
                // and RTC host terminals their device name.
                if("WM_8".equals(data.getCode())){
                    checkBox.setText(Utils.dealBedName(data.getBed()));
                }else if("WM_7".equals(data.getCode())){
                    checkBox.setText(Utils.dealRoomName(data.getRoom()));
                }else if(PlayerCode.isRtcHostTerminal(data.getCode())){
                    checkBox.setText(data.getName());
                }
                if(data.isChecked()){
                    checkBox.setChecked(true);
                }else {
                    checkBox.setChecked(false);
                }
                // A tap does not change the model directly; it posts UP_SINGLE_DATA with the
                // inverted checked flag and the row position. For example, tapping an unchecked
                // row at position 2 sends obj true and arg1 2.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message message = new Message();
                        message.what = UP_SINGLE_DATA;
                        if(data.isChecked()){
                            message.obj = false;
                        }else {
                            message.obj = true;
                        }
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

        selectRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectAdapter = new UniversalRecyclerAdapter<BroadcastModel>(R.layout.broadcast_recycle_item,getActivity(),selectData) {
            @Override
            public void setContent(ViewHolder viewHolder, BroadcastModel data, int position) {
                CheckBox checkBox = (CheckBox) viewHolder.getItemView().findViewById(R.id.id_checkbox);
                TextView stateText = (TextView) viewHolder.getItemView().findViewById(R.id.id_state);
                TextView orderText = (TextView) viewHolder.getItemView().findViewById(R.id.id_order);
                LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_back_layout);
                orderText.setVisibility(View.VISIBLE);
                // The order number is 1-based, so position 0 shows "1".
                orderText.setText(""+(position+1));
                if(position % 2 == 0){
                    linearLayout.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                    orderText.setBackgroundColor(Color.parseColor("#00B2EE"));
                }else {
                    linearLayout.setBackgroundColor(Color.WHITE);
                    orderText.setBackgroundColor(Color.parseColor("#4aCCCCCC"));
                }
                if("WM_8".equals(data.getCode())){
                    checkBox.setText(Utils.dealBedName(data.getBed()));
                }else if("WM_7".equals(data.getCode())){
                    checkBox.setText(Utils.dealRoomName(data.getRoom()));
                }else if(PlayerCode.isRtcHostTerminal(data.getCode())){
                    checkBox.setText(data.getName());
                }

                // The connection label follows the connect flag set by UP_STATE and cleared by
                // STOP_BROADCAST.
                if(data.isIsisSuccessfulConnect()){
                    stateText.setText("连接");
                    stateText.setTextColor(Color.RED);
                }else {
                    stateText.setText("未连接");
                    stateText.setTextColor(Color.BLUE);
                }
                // A transparent button drawable hides the check box, so the selected list only
                // shows labels and gives no way to toggle.
                checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        };
        selectRecycle.setAdapter(selectAdapter);

    }

    /**
     * Every list, counter and animation update runs here, on the thread whose Looper was current
     * when the fragment was created.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATA:
                    adapter.changeData(listDta);
                    break;
                // Applies the flag from a row tap to listDta and rebinds only that row.
                case UP_SINGLE_DATA:
                    Boolean isSelect = (Boolean) msg.obj;
                    int postion = msg.arg1;
                    listDta.get(postion).setChecked(isSelect);
                    adapter.notifyItemChanged(postion);
                    break;
                // Marks the matching terminal as connected or failed. A terminal matches only when
                // code, IP, name and device id are all equal to those in the reported model.
                case UP_STATE:
                    RtcSpeechModel rtcSpeechModel = (RtcSpeechModel) msg.obj;
                    int type = msg.arg1;
                    int site = -1;
                    // While the "all" view is showing, only the flags in listDta change; the
                    // counter and the selected list are left alone until initSelectData runs
                    // again.
                    if(allLayout.getVisibility() == View.VISIBLE){
                        for (int i=0;i<listDta.size();i++){
                            BroadcastModel broadcastModel = listDta.get(i);
                            if(broadcastModel.getCode().equals(rtcSpeechModel.getCode())
                                    && broadcastModel.getIp().equals(rtcSpeechModel.getIp())
                                    && broadcastModel.getName().equals(rtcSpeechModel.getName())
                                    && broadcastModel.getDeviceId().equals(rtcSpeechModel.getDeviceId())){
                                if(CONNECTED == type){
                                    broadcastModel.setIsisSuccessfulConnect(true);
                                }else if(CONNECTED_FAIT == type){
                                    broadcastModel.setIsisSuccessfulConnect(false);
                                }
                            }
                        }
                        break;
                    }
                    // The connected count is taken again over the whole selected list, including
                    // the entry just changed, because each entry is tested after its update.
                    int count = 0;
                    for (int i=0;i<selectData.size();i++){
                        BroadcastModel broadcastModel = selectData.get(i);
                        if(broadcastModel.getCode().equals(rtcSpeechModel.getCode())
                                && broadcastModel.getIp().equals(rtcSpeechModel.getIp())
                                && broadcastModel.getName().equals(rtcSpeechModel.getName())
                                && broadcastModel.getDeviceId().equals(rtcSpeechModel.getDeviceId())){
                            if(CONNECTED == type){
                                site = i;
                                broadcastModel.setIsisSuccessfulConnect(true);
                            }else if(CONNECTED_FAIT == type){
                                site = i;
                                broadcastModel.setIsisSuccessfulConnect(false);
                            }
                        }
                        if(selectData.get(i).isIsisSuccessfulConnect()){
                            count ++ ;
                        }
                    }

                    // site holds the last matching index, so only that row is rebound; with no
                    // match no row is refreshed, but the counter is still updated.
                    if(site != -1){
                        selectAdapter.notifyItemChanged(site);
                    }
                    connectCountText.setText("连接设备:" + count);
                    break;
                // Four steps cycle every 500 ms: first icon, first two, all three, then none, and
                // back to the first.
                case SOUND_ANIM1:
                    soundImage1.setVisibility(View.VISIBLE);
                    soundImage2.setVisibility(View.GONE);
                    soundImage3.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM2,500);
                    break;
                case SOUND_ANIM2:
                    soundImage1.setVisibility(View.VISIBLE);
                    soundImage2.setVisibility(View.VISIBLE);
                    soundImage3.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM3,500);
                    break;
                case SOUND_ANIM3:
                    soundImage1.setVisibility(View.VISIBLE);
                    soundImage2.setVisibility(View.VISIBLE);
                    soundImage3.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM,500);
                    break;
                case SOUND_ANIM:
                    soundImage1.setVisibility(View.GONE);
                    soundImage2.setVisibility(View.GONE);
                    soundImage3.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SOUND_ANIM1,500);
                    break;
                case REFRESH:
                    refreshLayout.setRefreshing(false);
                    adapter.changeData(listDta);
                    break;
                // Runs 8000 ms after the start click: it creates the client if none exists, swaps
                // the spinner back for the timer and icons, and starts audio only while targets
                // remain.
                case START_BROADCAST:
                    if(speechClient == null){
                        speechClient = new SpeechClient((RtcSpeechModel) msg.obj, SpeechClient.WorkMode.SPEAK);
                    }
                    timeLayout.setVisibility(View.VISIBLE);
                    promptTv.setVisibility(View.INVISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingView.Stop();
                    if(ips.size() != 0){
                        speechClient.start();
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        handler.removeMessages(SOUND_ANIM);
                        handler.removeMessages(SOUND_ANIM1);
                        handler.removeMessages(SOUND_ANIM2);
                        handler.removeMessages(SOUND_ANIM3);
                        // The animation loop starts 800 ms later at the blank step, after any
                        // earlier loop has been removed.
                        handler.sendEmptyMessageDelayed(SOUND_ANIM,800);
                    }
                    break;
                // Ends the release delay by restoring the timer view, clearing every connect flag
                // in both lists and bringing the start card back.
                case STOP_BROADCAST:
                    timeLayout.setVisibility(View.VISIBLE);
                    promptTv.setVisibility(View.INVISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingView.Stop();
                    for (int i=0;i<selectData.size();i++){
                        selectData.get(i).setIsisSuccessfulConnect(false);
                    }
                    for (int i=0;i<listDta.size();i++){
                        listDta.get(i).setIsisSuccessfulConnect(false);
                    }

                    // Only the selected adapter is rebound, since rows in the "all" list keep
                    // their state label hidden.
                    selectAdapter.changeData(selectData);
                    startCardView.setVisibility(View.VISIBLE);
                    closeCardView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private long lastTime = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopBroad runs first so an active broadcast still sends SW_SPEECH_DONE before the
        // handler is cleared.
        stopBroad();
        // Removing every pending message, including the STOP_BROADCAST that stopBroad just posted
        // and the animation loop, keeps delayed work from touching views after destroy.
        handler.removeCallbacksAndMessages(null);
        if(loadingView != null){
            loadingView.Stop();
        }
        // Frees a client that stopBroad left in place because the speech state was already idle or
        // no targets were recorded.
        if(speechClient != null){
            speechClient.free();
            speechClient = null;
        }
    }

    /**
     * Turns a per-terminal connection report into an UP_STATE message, so the list update runs on
     * the handler's thread whichever thread calls this.
     */
    public void setBroadCastState(boolean isSuccessful, RtcSpeechModel rtcSpeechModel) {
        Message message = new Message();
        message.what = UP_STATE;
        message.obj = rtcSpeechModel;
        if(isSuccessful){
            message.arg1 = CONNECTED;
        }else {
            message.arg1 = CONNECTED_FAIT;
        }
        handler.sendMessage(message);
    }
}
