/*
 * Shows a clinic queue table and, while a patient is being called, a popup that replaces it, and
 * keeps the screens of one sync group showing the same call over UDP. Queue data arrives through
 * doAction, is parsed into a CallContent and handed to the shared QueueCallUtilFactory speaker
 * under this instance's QUEUE_TAG, with this class registered as that factory's OnQueueListener.
 * onBefore posts TABLE_GONE to the handler, which fills and shows the popup, and onAllDone posts
 * TABLE_VISIABLE to bring the table back. A background task loads the sync group and decides
 * whether this device is master. The master forwards each call to the other members as JSON
 * datagrams on PORT, and each member runs a receiver that replays those calls through onBefore and
 * closes them with CALL_ALL_DONE.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.models.medical.clinicroom_1.Patient;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelB;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.queuedata_1.QueueCallDataModel;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.QueueDataNewView;
import cn.renleno.www.playercomponents.components.util.QueueDataNewViewStyleA;
import cn.renleno.www.playercomponents.components.util.QueueDataNewViewStyleB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer.CallData;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class QueueDataNew extends BaseElementView implements Handler.Callback, OnQueueListener<CallContent<StyleBQueueTableModelB>>{

    /**
     * Handler message codes: TABLE_GONE swaps the table for the call popup and TABLE_VISIABLE
     * swaps back; CALL_ALL_DONE and TEST_SYNC_UDP_SIGN below share the same switch, so all four
     * values must stay distinct.
     */
    private final static int TABLE_GONE = 0 ;
    private final static int TABLE_VISIABLE = 1 ;
    /**
     * Bundle keys that carry one call from onBefore to the TABLE_GONE branch of handleMessage;
     * key_clinicroom and key_nextPatient also name the {clinicroom} and {nextpatient} placeholders
     * in definedNextTips.
     */
    private static final String key_clinicroom = "clinicroom";
    private static final String key_patient = "patient";
    private static final String key_nextPatient = "nextpatient";
    private static final String key_callcontent = "callcontent";
    /**
     * Masking setting of the current call, copied from the call model in onBefore and passed to
     * Utils.hidePartName when the popup text is built.
     */
    private int hideName;
    /**
     * Item list from the element data; each item with a language and a positive times value
     * becomes a VoicerConfig in initView.
     */
    private List<ItemData> items;
    private RealTableViewAttribute QueueDataNewViewatrr;
    private QueueDataNewView queueDataNewView;
    private TextView zhengzaijiaohao_name;
    private TextView clinicroomname;
    private View callView;
    private View ll_next;
    private TextView tv_definedtip;
    /**
     * Playback state set by play, pause and stop; doDraw draws nothing once it is STOPED.
     */
    State state = State.NONE;
    private Context context;
    private Handler handler;
    private String skinColor;
    /**
     * Set once the sync-group task finishes; until then doAction ignores ordinary queue data, so
     * no call is handled before master or member is known.
     */
    private boolean isInitDone = false;
    /**
     * This device's id from the data provider, used to skip itself when sending and to decide
     * whether a call's toDevices list includes this screen.
     */
    private String deviceId = null;


    /**
     * Both times are in milliseconds; setElement replaces them with the configured seconds times
     * 1000, and sendUdpSync adds margins to them for the time a member keeps its popup.
     */
    private int ShowTime = 15*1000 ;//叫号屏展示的时间
    private int CallTime = 4*1000 ;//叫号屏语音播报的时间

    private boolean enableLanguageConfig = false ;
    private String definedNextTips = "" ;//自定义待叫病人提示内容
    private boolean isShowDefinedTips = false ;
    /**
     * Call type of the current call, taken from the model in onBefore: 0 shows the popup and lets
     * CALL_ALL_DONE close it, 1 speaks without the popup and closes any popup still shown;
     * CALL_ALL_DONE and speakDone act only for 0.
     */
    private int calltype = 0;

    /**
     * Configured popup title colours; 0 means unset, and only when both are nonzero do they
     * replace the colours from the table's first cell in the custom skin.
     */
    private int callViewTitleBgColor = 0 ;
    private int callViewTitleFontColor= 0;
    private boolean isChineseNumberCall = false ;//是否播报中文语音叫号

    /**
     * Popup placement: "FullWindowPop" or "true" puts the popup over the whole element container,
     * "hideWindowPop" keeps the table and never shows the popup, and any other value puts the
     * popup inside this view.
     */
    private String isFullScreen = "showWindowPop";

    private boolean ispharmacy = false ;//是否为药房叫号
    /**
     * Listener key with a random UUID, so several instances register separately with the shared
     * QueueCallUtilFactory singleton and release removes only its own listener.
     */
    private final String QUEUE_TAG = QueueDataNew.class.getSimpleName()+ UUID.randomUUID();
    /**
     * Set by the posted screen-print runnable in doDraw to tell the waiting loop the offscreen
     * bitmap is ready.
     */
    private boolean flag = false;
  private static final int CALL_ALL_DONE = 2;

    /**
     * True unless the sync group marks this device with another state; only the master handles
     * ordinary queue data and sends UDP sync, members listen.
     */
    public boolean isMaster = true ;

    private static final int TEST_SYNC_UDP_SIGN = 3;
    
    /**
     * UDP port used both to send to every group member and to bind the member's receiver, so all
     * devices of a group must use the same value.
     */
    private static final int PORT = 60006;

    /**
     * Idle heartbeat period: each real sync pushes the next test packet back by this much, so the
     * test datagram goes out only after 37 s without calls.
     */
    private static final long DELAY_TIME_TEST_SYNC_UDP = 37000;

    public  List<SyncGroupItem> mSyncGroup;
    /**
     * MD5 of the group list's JSON; a received SyncModel is accepted only if it carries the same
     * value, so devices with different group lists ignore each other.
     */
    private String mSyncGroup_MD5;
    
    public AsyncTaskSyncGroup mAsyncTaskSyncGroup;
    
    public UDPReceiver mUdpReceiver;
    public UDPSender mUdpSender;

    /**
     * One permit with fair ordering serialises UDPSender threads, so a new sender waits, in
     * arrival order, until the previous one has finished its packets and its pause.
     */
    private Semaphore semaphore = new Semaphore(1, true);

    public QueueDataNew(Context context) {
        super(context);
        this.context = context;
        // The handler runs on the looper of the thread that builds the view; popup and table
        // changes go through it, including those triggered from the UDP receiver thread.
        handler = new Handler(this);
    }
    
    /**
     * One-shot thread sending a single payload to every eligible member; sendUdpSync creates a new
     * one for each message and sets its data before start.
     */
    class UDPSender extends Thread{
        private String data;
        private CallContent<StyleBQueueTableModelB> obj;
        public void setData(String data, CallContent<StyleBQueueTableModelB> obj){
            this.data = data;
            this.obj = obj;
        }

        /**
         * Only interrupts: a sender blocked in acquire or sleep leaves through the catch, and the
         * finally still closes the socket and releases a held permit.
         */
        public synchronized void stopDataServer() {
            try {
                interrupt();
            } catch (Exception e) {
            }
        }
        @Override
        public void run() {

            DatagramSocket socket = null;
            DatagramPacket packet = null;
            byte[] buffer = null;

          // Records whether the permit was obtained, so an interrupt during acquire does not
          // release a permit this thread never held.
          boolean isSema = false;

          try {
                semaphore.acquire();
                isSema = true;
                socket = new DatagramSocket();
                buffer = data.getBytes("UTF-8");
                if (mSyncGroup != null) {
                  for (SyncGroupItem mSyncGroupItem : mSyncGroup) {
                    // A member is skipped if it has no IP, if this device's id is unknown, if it
                    // is this device, or, when a call object is given, if the call's toDevices
                    // list is missing or does not name it; with obj null (test or all-done
                    // messages) every other member gets the packet.
                    if (TextUtils.isEmpty(mSyncGroupItem.getIp()) || deviceId == null ||
                        deviceId.equalsIgnoreCase(mSyncGroupItem.getDeviceId())
                        || (obj!=null&&(obj.getToDevices() == null ||!obj.getToDevices().contains(mSyncGroupItem.getDeviceId())))
                        ) {

                    } else {
                      packet = new DatagramPacket(buffer, buffer.length,
                          InetAddress.getByName(mSyncGroupItem.getIp()),
                          PORT);

                      socket.send(packet);
                      System.out.println(
                          "I send: " + data + " ------>>> " + mSyncGroupItem.getIp());

                      // Short gap between datagrams to consecutive members.
                      Thread.sleep(50);
                    }
                  }
                // Pause after the whole group while still holding the permit, so the next queued
                // sender starts at least 150 ms later.
                Thread.sleep(150);
                }
            } catch (Exception e) {
            } finally {
              try {
                if (isSema) {
                  semaphore.release();
                }

                if (socket != null) {
                  socket.disconnect();
                  socket.close();
                }
              } catch (Exception e) {

              }
            }
        }
    }

    /**
     * Member-side loop bound to PORT that turns the master's datagrams back into local calls until
     * stopDataServer clears isRun.
     */
    class UDPReceiver extends Thread {

        private boolean isRun = true;
        /**
         * 65507 bytes is the largest UDP payload over IPv4 (65535 minus 8 header bytes and 20 IP
         * bytes), so any datagram fits in one buffer.
         */
        private int datasize = 65507;
        private DatagramSocket socket = null;

        /**
         * Closing the socket makes the blocked receive throw, which lets the loop see isRun false
         * and exit; join then waits for the thread, so the caller blocks until the receiver has
         * stopped.
         */
        public synchronized void stopDataServer() {
            try {
                isRun = false;
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
                interrupt();
                join();
            } catch (Exception e) {
            }
        }
        @Override
        public void run() {
            byte[] buffer = null;
            DatagramPacket packet = null;
            System.out.println("Ready to receive.....");
            try {
                // If binding fails the outer catch logs it and the thread ends without receiving
                // anything.
                socket = new DatagramSocket(PORT);
                while (isRun) {
                    try {
                        buffer = new byte[datasize];
                        packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);

                        byte[] bytes = packet.getData();
                        // The whole buffer is decoded; trim removes the trailing NUL characters
                        // left in its unused part, since they fall below the space character.
                        String json = new String(bytes, "UTF-8").trim();
                        String hostAddress = packet.getAddress().getHostAddress();
                        System.out.println("I received: " + json + " from: " + hostAddress);
                        
                        SyncModel model = null;
                        try {
                            // A payload that fails to parse leaves model null and is dropped by
                            // isContain.
                            model = GSONHelper.getInstance().fromJson(json,new TypeToken<SyncModel>() {
                            }.getType());
                        } catch (Exception e) {
                            
                        }
                        
                        // For a call, any pending close is cancelled, the call is shown through
                        // onBefore (whose sync step returns early on a member), and the popup is
                        // closed after the master's computed callTime, e.g. 11000 ms with the
                        // default 4 s CallTime.
                        if(isContain(model)){
                            CallContent<StyleBQueueTableModelB> obj = model.getObj();
                            if(obj!=null){
                              handler.removeMessages(CALL_ALL_DONE);
                              onBefore(obj,model.getIsCall());
                              handler.sendEmptyMessageDelayed(CALL_ALL_DONE,model.getCallTime());
                            }else{
                              // A null call is the master's all-done signal: the popup is closed
                              // at once, but only if it is showing or the table is hidden.
                              handler.removeMessages(CALL_ALL_DONE);

                              if((queueDataNewView !=null&&queueDataNewView.getVisibility() ==View.GONE)
                              ||(callView !=null&&callView.getVisibility() ==View.VISIBLE)){
                                handler.sendEmptyMessage(CALL_ALL_DONE);
                              }
                            }
                        }


                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (buffer != null) {
                            buffer = null;
                        }

                        if (packet != null) {
                            packet = null;
                        }

                        // Leaves as soon as stopDataServer has run, even if the last receive
                        // succeeded.
                        if (!isRun) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if (socket != null) {
                        socket.disconnect();
                        socket.close();
                        socket = null;
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Accepts a datagram only when it carries the QueueData check code and the same group MD5; a
     * device without a group has a null MD5 and accepts nothing.
     */
    public boolean isContain(SyncModel model){
        if(model==null)
            return false;
        
        String md5 = model.getSyncGroupMD5();
        String checkCode = model.getCheckCode();
        if(checkCode!=null&&checkCode.equalsIgnoreCase(SyncModel.tag)&&mSyncGroup_MD5!=null&&mSyncGroup_MD5.equalsIgnoreCase(md5)){
            return true;
        }
        return false;
    }

    /**
     * Wire format of one sync message, serialised with Gson by the master and parsed by members;
     * the master always sends the tag as checkCode so isContain can recognise it.
     */
    class SyncModel{
        public static final String tag = "QueueData";

        /**
         * Time in milliseconds the member keeps the popup before posting CALL_ALL_DONE; the
         * constructor overwrites this default.
         */
        private long mCallTime = 15*1000;

        /**
         * Passed to the member's onBefore; on the master it also chose which margin sendUdpSync
         * added to the call time.
         */
        private boolean isCall = true;
        private String checkCode = tag;
        private String SyncGroupModel_MD5;
        private CallContent<StyleBQueueTableModelB> obj;

        public SyncModel(String SyncGroupModel_MD5,CallContent<StyleBQueueTableModelB> obj,boolean isCall,long mCallTime) {
            this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
            this.mCallTime = mCallTime;
            this.obj = obj;
            this.isCall = isCall;
        }

        public String getSyncGroupMD5(){
            return SyncGroupModel_MD5;
        }

        public String getCheckCode(){
            return checkCode;
        }
        public CallContent<StyleBQueueTableModelB> getObj(){
            return obj;
        }
        public long getCallTime(){
            return mCallTime;
        }
        public void setCallTime(long mCallTime){
            this.mCallTime = mCallTime;
        }
        
        public boolean getIsCall(){
            return this.isCall;
        }
        
    }

    /**
     * 初始化同步组, 判断是否是主机：
     * 
     * @return true web数据获取完成， false 获取失败
     */
    public boolean initSyncGroup(Element element) {
        
        // This local flag shadows the field of the same name; it becomes true as soon as
        // getSycGroup returns without throwing, which is what the retry task waits for.
        boolean flag = false;
        IDataProvider provider = element.getDataProvider();
        try {
            mSyncGroup = provider.getSycGroup();
            flag = true;
            if (mSyncGroup != null && mSyncGroup.size() > 0) {
                String strJson = GSONHelper.getInstance().toJson(mSyncGroup,new TypeToken<List<SyncGroupItem>>() {
                }.getType());
                // Every device hashes the serialised list the same way, so members with an
                // identical group configuration get identical MD5 values.
                mSyncGroup_MD5 = Utils.getMd5(strJson);
                for (int i = 0; i < mSyncGroup.size(); i++) {
                    SyncGroupItem mSyncGroupItem = mSyncGroup.get(i);
                    // A device whose entry has state "m" in any case is master; if this device is
                    // not listed, isMaster keeps its current value, true by default.
                    if(provider.getDeviceId().equals(mSyncGroupItem.getDeviceId())){
                        if(mSyncGroupItem.getState().equalsIgnoreCase("m")){
                            isMaster = true;
                        }else{
                            isMaster = false;
                        }
                        break;
                    }
                }
            } else {
                // Without a group the device works alone as master; sendUdpSync still does nothing
                // because the group is null or empty.
                isMaster = true;
            }
        } catch (Exception e) {
            // A failure after the fetch still returns true, but with mSyncGroup null no sync is
            // sent and no receiver is started.
            mSyncGroup = null;
        }
        return flag;
    }

    /**
     * Loads the sync group off the UI thread, retrying every 10 s until the provider answers, then
     * starts the member receiver or the master heartbeat and marks initialisation done.
     */
    public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Element... element) {

            if (element == null || element.length < 1) {
                return false;
            }
            boolean flag = false;
            // Retries until initSyncGroup succeeds; cancel(true) from release interrupts the sleep
            // and ends the loop with false.
            while (!flag) {
                flag = initSyncGroup(element[0]);
                if (flag) {
                    break;
                }

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Only a member of a group with at least two devices listens; sendUdpSyncTest(0)
            // starts the heartbeat at once and does nothing unless this device is master of such a
            // group.
            if (result) {
                if (mSyncGroup != null && mSyncGroup.size() > 1) {
                    if (!isMaster) {
                        startUdpReceive();
                    }
                }

                sendUdpSyncTest(0);
            }
            // Set even when loading failed, so doAction then handles queue data with isMaster as
            // it stands.
            isInitDone = true;
        }
    }

    /**
     * Builds the call popup for the configured skin, applies title colours for the custom skin,
     * and attaches it hidden either to this view or to the element container.
     */
    private void initCallView(Element element,MedicalTable medicalTable) {

        LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if("custom".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_custom, null);
             if(medicalTable !=null){
                 LinearLayout ll_title = (LinearLayout)callView.findViewById(R.id.ll_title);
                 TextView roomName = (TextView)callView.findViewById(R.id.clinicroomname);
                 // Configured colours win only if both parsed to nonzero values; otherwise the
                 // custom skin takes the background of table cell (1,1), or rgb(42,135,86) when
                 // that is 0, together with the cell's text colour.
                 if(callViewTitleBgColor!=0&&callViewTitleFontColor!=0){
                     ll_title.setBackgroundColor(callViewTitleBgColor);
                     roomName.setTextColor(callViewTitleFontColor);
                 }else{
                     Td td = medicalTable.getTd(1, 1);
                     if(td !=null){
                         if(td.getBackground_color()!=0){
                             ll_title.setBackgroundColor(td.getBackground_color());
                         }else{
                             ll_title.setBackgroundColor(Color.rgb(42, 135, 86));
                         }

                         roomName.setTextColor(td.getColor());
                     }
                 }
             }

         }else if("pink".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_pink, null);
         }else if("Khaki".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_khaki, null);
         }else if("copper".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_copper, null);
         }else if("brown".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_brown, null);
         }else if("blue".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_blue, null);
         }else if("green".equalsIgnoreCase(skinColor)){
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_green, null);
         }else{
             callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_green, null);
         }
        tv_definedtip = (TextView)callView.findViewById(R.id.defined_tip);
        ll_next = callView.findViewById(R.id.ll_next);

         // The next-patient bar is looked up by id; when both views are found, the custom skin
         // colours it the same way as the title.
         if(null!=ll_next&&null!=tv_definedtip){
             if("custom".equalsIgnoreCase(skinColor)&&medicalTable !=null){
                 if(callViewTitleBgColor!=0&&callViewTitleFontColor!=0){
                     ll_next.setBackgroundColor(callViewTitleBgColor);
                     tv_definedtip.setTextColor(callViewTitleFontColor);
                 }else{
                     Td td = medicalTable.getTd(1, 1);
                     if(td !=null){
                         try{
                             if(td.getBackground_color()!=0){
                                 ll_next.setBackgroundColor(td.getBackground_color());
                             }else{
                                 ll_next.setBackgroundColor(Color.rgb(42, 135, 86));
                             }

                             tv_definedtip.setTextColor(td.getColor());
                         }catch (Exception e){
                             e.printStackTrace();
                         }

                     }
                 }
             }
         }

        clinicroomname = (TextView)callView.findViewById(R.id.clinicroomname);
        zhengzaijiaohao_name = (TextView)callView.findViewById(R.id.zhengzaijiaohao_name);
        // Starts hidden; the TABLE_GONE branch shows it.
        callView.setVisibility(View.GONE);
         // Full-window modes attach the popup to the element's container, centred and filling it,
         // so it covers the whole container rather than only this element.
         if (!isFullScreen.equalsIgnoreCase("FullWindowPop")
                 &&!isFullScreen.equalsIgnoreCase("true")
                 ) {
             callView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
             this.addView(callView);
         }else{

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            callView.setLayoutParams(layoutParams);
            element.getContainer().addView(callView);

        }

    }

    /**
     * Reads configuration, each value in its own try so a missing or malformed entry keeps the
     * default, then builds the views; for example showtime "20" gives ShowTime 20000 ms while
     * "abc" leaves 15000.
     */
    @Override
    public void setElement(Element element) {

        try {
            super.setElement(element);
            // Registers with the data provider so noticeElementObservers from onAllDone reaches
            // its observers; release removes them all.
            element.getDataProvider().addElementObserver(this);
            ElementData elementData = element.getElementData();

            try {
                ShowTime = Integer.parseInt(elementData.get("showtime"))*1000;
            } catch (Exception e) {
            }
            try {
                CallTime = Integer.parseInt(elementData.get("calltime"))*1000;
            } catch (Exception e) {
            }

            try {
                enableLanguageConfig = Boolean.parseBoolean(elementData.get("enableLanguageConfig"));
            } catch (Exception e) {
            }

            try {
                isShowDefinedTips = Boolean.parseBoolean(elementData.get("isShowDefinedTips"));
            } catch (Exception e) {
            }
            try {
               // An empty or missing value keeps "showWindowPop".
               isFullScreen = TextUtils.isEmpty(elementData.get("isFullScreen"))?isFullScreen:elementData.get("isFullScreen");
            } catch (Exception e) {
            }
            try {
                definedNextTips = elementData.get("definedNextTips");
            } catch (Exception e) {

            }
            try {
                items = element.getElementData().getItems();
            }catch(Exception e){

            }

            try{
                ispharmacy = Boolean.parseBoolean(elementData.get("ispharmacy"));
            }catch (Exception ex){
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try{
                isSysTts = Boolean.parseBoolean(elementData.get("isSysTts"));
            }catch (Exception ex){
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try{
                // A missing or invalid colour leaves 0, which initCallView treats as unset.
                callViewTitleBgColor = Color.parseColor(elementData.get("callViewTitleBgColor"));
            }catch (Exception ex){

            }
            try{
                callViewTitleFontColor = Color.parseColor(elementData.get("callViewTitleFontColor"));
            }catch (Exception ex){

            }

            try{
                isChineseNumberCall = Boolean.parseBoolean(elementData.get("isChineseNumberCall"));
            }catch (Exception ex){

            }

            initView(element);
        }  catch (Exception e) {
       ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Creates the table view for the configured style, attaches it, builds the popup from its
     * table, configures the shared speaker and then starts the sync-group task.
     */
    private void initView(Element element) {
        String style = element.getElementData().get("style");
        if("styleA".equalsIgnoreCase(style)){
            queueDataNewView = new QueueDataNewViewStyleA(this.getContext(),"styleA");
        }if("styleB".equalsIgnoreCase(style)){
            queueDataNewView = new QueueDataNewViewStyleB(this.getContext(),"styleB");
        }else{
            queueDataNewView = new QueueDataNewViewStyleA(this.getContext(),"styleA");
        }

        try{
            skinColor = element.getElementData().get("skincolor");
        }catch(Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
        FrameLayout.LayoutParams QueueDataNewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        QueueDataNewParams.setMargins(0,0,0,0);
        queueDataNewView.setLayoutParams(QueueDataNewParams);
        this.addView(queueDataNewView);
        // The table view must get its element before initCallView, which reads its MedicalTable
        // for the custom skin colours.
        queueDataNewView.setElement(element);
        initCallView(element, queueDataNewView.geMedicalTable());
        List<VoicerConfig> voicerConfigs = new ArrayList<>();
        if(items != null && !items.isEmpty()){
            for (ItemData item : items) {
                // An item with a missing or non-numeric times counts as 0 and is skipped, as is
                // one without a language.
                int times = 0;
                try {
                    times = Integer.parseInt(item.get("times"));
                }catch (Exception e){

                }
                String language = item.get("language");
                if (!TextUtils.isEmpty(language) && times>0){
                    VoicerConfig voicerConfig = new VoicerConfig(language, times);
                    voicerConfigs.add(voicerConfig);
                }
            }
        }

        // The XUNFEI speaker is used only when language configuration is on, items exist and
        // system TTS is not requested; otherwise TEXTTOSPEECH, both with the same show and call
        // times.
        if(enableLanguageConfig && items != null && !items.isEmpty() && !isSysTts){
            QueueCallUtilFactory.getInstance().setData(this.getContext(),QueueCallUtilFactory.QueueCallUtilType.XUNFEI,ShowTime,CallTime,voicerConfigs);
        }else{
            QueueCallUtilFactory.getInstance().setData(this.getContext(),QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH,ShowTime,CallTime,voicerConfigs);
        }
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG,this);
        
        // deviceId is read by the sender and by onBefore, so it is set before the sync task is
        // started.
        this.deviceId = element.getDataProvider().getDeviceId();

        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute(element);
    }

    /**
     * Accepts only setdata actions of type queuedata whose model type is 1, 2 on a pharmacy
     * screen, or -1; returns true when a type -1 call is queued or updateData accepts the content.
     */
    @Override
    public boolean doAction(ActionData action) {

        boolean b = false ;
        if("setdata".equals(action.get("action"))){
            //更新数据
            String type = action.get("type");
            if("queuedata".equals(type)){

                QueueDataModel model = action.getQueuedatamodel();

                if(model!=null&&( 1==model.getType()||(ispharmacy&&2==model.getType())||-1==model.getType())){
                    int versionCode = model.getVersionCode();
                    String content = model.getContent();
                    int subType = model.getSubType();
                    boolean iscall = (model.getIsCall()==1? true: false);
                    int callTimes = model.getCallTimes() ;//播报次数

                    // Type -1 speaks the raw content at once, on master and member alike and
                    // before initialisation, with callTimes 0 or below passed as 1.
                    if(-1==model.getType()){
                        CallContent<StyleBQueueTableModelB> tmp = new CallContent<>();
                        tmp.setContent(model.getContent());
                        CallData<CallContent<StyleBQueueTableModelB>> callData = new CallData<>(tmp, (model.getIsCall()==1?true:false), false);
                        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,callData,(callTimes<=0?1:callTimes));
                        b = true;
                    }else if(isMaster && isInitDone ){
                        b = updateData(versionCode,content,subType,iscall,callTimes);
                    }
                }
            }
        }

        return b;
    }


    /**
     * Parses content into a CallContent and queues it; versionCode 1 uses the QueueCallDataModel
     * format and copies its fields into a StyleBQueueTableModelB, any other version expects
     * CallContent JSON. Returns false for empty content, a missing view or a null version-1 model.
     */
    private boolean updateData(int versionCode, String content, int subtype, boolean iscall,int callTimes) {

        if(!TextUtils.isEmpty(content)&&queueDataNewView !=null){

            CallContent<StyleBQueueTableModelB> data = null;

            Gson gson = GSONHelper.getInstance();

            if(versionCode==1){
                QueueCallDataModel model = gson.fromJson(content,new TypeToken<QueueCallDataModel>(){}.getType());

                if(model==null){
                    return false;
                }

                data = new CallContent<StyleBQueueTableModelB>();
                data.setContent(model.getCallContent());
                data.setToDevices(model.getToDevices());
                StyleBQueueTableModelB obj = new StyleBQueueTableModelB();
                obj.setCallType(model.getCallType());
                Patient patient =  model.getCallPati();
                if(patient!=null){
                    // The patient's queue number is stored as the patient id.
                    obj.setPatientId(patient.getPatiQueueNo());
                    obj.setPatientName(patient.getPatiName());
                }
                obj.setRoomName(model.getRoomName());
                obj.setHideName(model.getHideName());
                Patient nextPatient = model.getNextPati();
                if(nextPatient!=null){
                    obj.setNextPatientName(nextPatient.getPatiName());
                }

                data.setObj(obj);


            }else{
                data = gson.fromJson(content,new TypeToken<CallContent<StyleBQueueTableModelB>>(){
                        }.getType());
            }

            addQueue(data,iscall,callTimes);


            return true;
        }

        return false;
    }

    /**
     * Wraps a non-null call and hands it to the speaker under this instance's tag; a callTimes
     * below 1, such as 0 or -2, is passed as 1, while 3 stays 3.
     */
    private void addQueue(final CallContent<StyleBQueueTableModelB> obj, final boolean isCall,final int callTimes){

        if (obj!=null){
            CallData<CallContent<StyleBQueueTableModelB>> callData = new CallData<>(obj,isCall);
            int _callTimes = callTimes ;
            if(_callTimes<1){
                _callTimes = 1;
            }
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,callData,_callTimes);
        }

    }
    @Override
    public void play() {
        state = State.PLAYING;
        queueDataNewView.play();
        queueDataNewView.setVisibility(View.VISIBLE);


        // Text sizes come from the shorter side of the element, or of the container in full-window
        // modes: a 1920x1080 element gives 1080/7 = 154 px for room and call text and 1080/9 = 120
        // px for the tip.
        int width = Math.min(element.width,element.height);
        if("FullWindowPop".equalsIgnoreCase(isFullScreen)||"true".equalsIgnoreCase(isFullScreen)) {
            width = Math.min(element.getContainer().getWidth(), element.getContainer().getHeight());
        }

        clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(width/7));
        zhengzaijiaohao_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(width/7));
        if(tv_definedtip !=null){
            tv_definedtip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(width/9));

        }
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        queueDataNewView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        this.setVisibility(View.GONE);


        queueDataNewView.stop();
        queueDataNewView.setVisibility(View.GONE);

    }

    /**
     * Stops the heartbeat, sender, receiver and sync task first, then releases and removes the
     * views and unregisters the speaker listener and data observers; stopping the receiver waits
     * for its thread.
     */
    @Override
    public void release() {

        if(handler!=null){
            handler.removeMessages(TEST_SYNC_UDP_SIGN);
        }
        
        if(mUdpSender!=null){
            mUdpSender.stopDataServer();
            mUdpSender = null;
        }

        if(mUdpReceiver!=null){
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
        
        if (mAsyncTaskSyncGroup != null) {
            mAsyncTaskSyncGroup.cancel(true);
            mAsyncTaskSyncGroup = null;
        }

        queueDataNewView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
        }

        queueDataNewView = null;
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);

        if(null != element) {
            element.getDataProvider().removeAllElementObservers();
        }
    }

    /**
     * Renders the table into an offscreen bitmap by running doScreenPrt on the handler's thread,
     * waits for it, then draws the bitmap at this view's window position on the given canvas.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if(state == State.STOPED || handler == null) {
                return;
            }

            flag = false;
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            // The layout params' width and height become the bitmap size, so they must be positive
            // pixel sizes; createBitmap throws on MATCH_PARENT or WRAP_CONTENT and the catch logs
            // it.
            int tableWidth = layoutParams.width, tableHeight = layoutParams.height;
            Bitmap bmp = Bitmap.createBitmap(tableWidth, tableHeight, Bitmap.Config.ARGB_8888);
            final Canvas tempC = new Canvas(bmp);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        queueDataNewView.doScreenPrt(tempC);
                    } finally {
                        // Set in finally so the waiting loop ends even if the print throws.
                        flag = true;
                    }

                }
            });

            // 等待主线程绘制完成，最多约 5 秒
            int times = 50;
            // If the print is not done after 50 polls of 100 ms, the bitmap is drawn as it stands.
            while (!flag && times > 0) {
                --times;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }

            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0]+tableWidth, location[1]+tableHeight);
            Rect srcRect = new Rect(0, 0, tableWidth, tableHeight);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // A new bitmap is made on every call, so each one is freed right after drawing.
            bmp.recycle();
        }catch (Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Runs on the handler's thread, so the view changes for a call happen here; returns false for
     * every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case TABLE_GONE:

                if(callView !=null&&queueDataNewView !=null){

                    try{
                        Bundle bundle = msg.getData();

                        if(bundle!=null){

                            String content = bundle.getString(key_callcontent);
                            String patientName = bundle.getString(key_patient);



                            // Names found in the content plus the patient name are each replaced
                            // by their masked form, then the {## and ##} markers are removed;
                            // empty names are skipped.
                            List<String> names = Utils.getSpecificContentByMatch(content);
                            names.add(patientName);

                            for (String name : names) {
                                if(!TextUtils.isEmpty(name)){
                                    content = content.replace(name,Utils.hidePartName(name,hideName,queueDataNewView.isHideNameDesc()));
                                }
                            }
                            content = content.replace("{##","").replace("##}","");

                            if(calltype==0){
                                Utils.setText(zhengzaijiaohao_name,content);
                                clinicroomname.setText(bundle.getString(key_clinicroom));

                                // With tips on, the next-patient bar is hidden when there is no
                                // next patient and the template mentions nextpatient; otherwise
                                // {nextpatient} and {clinicroom} are filled in, e.g. "Next
                                // {nextpatient}, {clinicroom}" with room "Room 3" gives "Next
                                // <masked name>, Room 3".
                                if(isShowDefinedTips) {
                                    String nextPatient = Utils.hidePartName(bundle.getString(key_nextPatient),hideName,queueDataNewView.isHideNameDesc());
                                    if(TextUtils.isEmpty(nextPatient) && definedNextTips.contains(key_nextPatient)) {
                                        ll_next.setVisibility(View.GONE);
                                    } else {
                                        String defined = definedNextTips;
                                        if(definedNextTips !=null&& definedNextTips.contains("{"+key_nextPatient+"}")){
                                            defined = defined.replace("{"+key_nextPatient+"}",nextPatient);
                                        }
                                        if(definedNextTips !=null&& definedNextTips.contains("{"+key_clinicroom+"}")){
                                            String clinicroom = bundle.getString(key_clinicroom);
                                            defined = defined.replace("{"+key_clinicroom+"}",clinicroom);
                                        }
                                        Utils.setText(tv_definedtip, defined);
                                        ll_next.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    ll_next.setVisibility(View.GONE);
                                }


                              	// A pending TABLE_VISIABLE from an earlier call is cancelled so it
                              	// cannot hide this new popup.
                              	handler.removeMessages(TABLE_VISIABLE);
                                // In hideWindowPop mode the popup text is set but the table stays
                                // visible; otherwise the table's page timer stops while it is
                                // hidden.
                                if(!isFullScreen.equalsIgnoreCase("hideWindowPop")){
                                 	queueDataNewView.setVisibility(View.GONE);
                                	queueDataNewView.cancelPageTimer();

                                    callView.bringToFront();
                                    callView.setVisibility(View.VISIBLE);
                                }

                                StringBuilder speekContent = new StringBuilder();
                                if(!TextUtils.isEmpty(content)) {
                                    speekContent.append(content);
                                }
                                queueDataNewView.speakBefore(speekContent.toString());
                            }else if(calltype==1){
                                // Type 1 calls close any popup of an earlier call through
                                // onAllDone and speak without showing one.
                                if(callView.getVisibility() ==View.VISIBLE){
                                    onAllDone();
                                }
                                StringBuilder speekContent = new StringBuilder();
                                if(!TextUtils.isEmpty(content)) {
                                    speekContent.append(content);
                                }
                                queueDataNewView.speakBefore(speekContent.toString());
                            }
                        }
                    }catch (Exception e){
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                }
                break;
            // Hides the popup and shows the table again; speakDone is called only for popup calls.
            case TABLE_VISIABLE:

                if(callView !=null&&queueDataNewView !=null){
                    callView.setVisibility(View.GONE);
                    queueDataNewView.setVisibility(View.VISIBLE);

                    CharSequence speekContent = zhengzaijiaohao_name.getText();
                    if(!TextUtils.isEmpty(speekContent)){
                        speekContent = speekContent.toString().replaceAll("<.+?>","  ");
                    }

                    if(calltype==0){
                        queueDataNewView.speakDone(null);
                    }
                }

                break;
            // Posted by the member's receiver after the master's call time, or at once on the
            // master's all-done signal.
            case CALL_ALL_DONE:

                if(calltype==0){
                    onAllDone();
                }

              break;
            // Heartbeat: sends a plain test text to the other members and re-arms itself every 37
            // s; each real sync or release removes the pending one.
            case TEST_SYNC_UDP_SIGN:
                    sendUdpSync(true, true, null,"I'm testing!");
                    handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, DELAY_TIME_TEST_SYNC_UDP);
                break;
        }
        return false;
    }



    /**
     * Forwards the call to members and, unless the call targets only other devices or has empty
     * content, stores its call type and masking and posts TABLE_GONE with the call text, room and
     * patient names; it only posts a message, so it can run on the receiver thread.
     */
    @Override
    public void onBefore(CallContent<StyleBQueueTableModelB> obj,boolean isCall) {
        Message msg = new Message();
        Bundle bundle = new Bundle();

        if(obj !=null){

            List<String> devices =   obj.getToDevices();
            if(devices !=null){
                for (String device : devices) {
                    System.out.println("to Devices:------------>"+device);
                }
            }
            String content = obj.getContent();
            if(TextUtils.isEmpty(content)){
                content = "";
            }

            StyleBQueueTableModelB mStyleBQueueTableModelB = obj.getObj();

            String queueRoomname = mStyleBQueueTableModelB.getRoomName();
            if(TextUtils.isEmpty(queueRoomname)){
                queueRoomname = "";
            }
          
            // Pushes the heartbeat back 37 s and sends the call to members; on a member, or
            // without a group of two or more, both steps do nothing.
            sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
            sendUdpSync(false, isCall, obj,null);

            // A non-empty toDevices list without this device means the call is shown only on other
            // screens.
            if(devices !=null&& devices.size()!=0&&!devices.contains(deviceId)){
                
            }else if(!TextUtils.isEmpty(content)) {
                
              hideName = mStyleBQueueTableModelB.getHideName();
              bundle.putString(key_callcontent, content);
              bundle.putString(key_clinicroom, queueRoomname);
              bundle.putString(key_patient, mStyleBQueueTableModelB.getPatientName());
              bundle.putString(key_nextPatient, mStyleBQueueTableModelB.getNextPatientName());
              calltype = mStyleBQueueTableModelB.getCallType();
              msg.what = TABLE_GONE;
              msg.setData(bundle);
              handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onAfter(CallData<CallContent<StyleBQueueTableModelB>> current, CallData<CallContent<StyleBQueueTableModelB>> next) {

    }

  /**
   * Refreshes the table data after a random delay, posts TABLE_VISIABLE, notifies the provider's
   * observers and sends a sync message with no call, which members read as the signal to close
   * their popup.
   */
  @Override
    public void onAllDone()
    {
        if(queueDataNewView !=null){
            queueDataNewView.sendGetDataMsg(Utils.getRandomMs(0,5));
        }

        if(handler !=null){
            handler.sendEmptyMessage(TABLE_VISIABLE);
        }

        if(null != element) {
            element.getDataProvider().noticeElementObservers(this);
        }
      
        CallContent<StyleBQueueTableModelB> obj = null;
        
        sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
        sendUdpSync(false, true, obj,null);
    }

    /**
     * Same refresh and table restore as onAllDone, without notifying observers or sending sync.
     */
    public void RefreshData(){
        if(queueDataNewView !=null){
            queueDataNewView.sendGetDataMsg(Utils.getRandomMs(0,5));
        }

        if(handler !=null){
            handler.sendEmptyMessage(TABLE_VISIABLE);
        }
    }

    /**
     * Builds the text to speak: tags become two spaces, the patient name is appended after &#
     * unless the text already has &#, and with isChineseNumberCall the result goes through
     * PatternUtil.StringToDigitalConversion. "<b>No.12</b>" with patient name N gives "  No.12
     * &#N" before that step; a null call or empty content gives an empty string.
     */
    @Override
    public String tranString(CallContent<StyleBQueueTableModelB> obj, boolean isEnglish) {

        CharSequence tmpspeekContent = "";

        if(obj!=null) {
            tmpspeekContent = obj.getContent();
            if (!TextUtils.isEmpty(tmpspeekContent)) {
                tmpspeekContent = tmpspeekContent.toString().replaceAll("<.+?>", "  ");
                if (!tmpspeekContent.toString().contains("&#") && obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientName())) {
                    tmpspeekContent = tmpspeekContent.toString()+"&#"+obj.getObj().getPatientName();
                }
                if(isChineseNumberCall){
                    tmpspeekContent = PatternUtil.StringToDigitalConversion(tmpspeekContent.toString());

                }
            }else{
                tmpspeekContent = "";
            }
        }

        return tmpspeekContent.toString() ;
    }

    /**
     * Replaces any running receiver; stopDataServer closes the old socket and waits for its thread
     * before the new one binds the port.
     */
    public void startUdpReceive(){
        if(mUdpReceiver!=null){
            mUdpReceiver.stopDataServer();
            mUdpReceiver = null;
        }
        
        mUdpReceiver = new UDPReceiver();
        mUdpReceiver.start();
        
    }
    
    /**
     * Master-only: members, missing groups and groups of one device return at once. A test sends
     * testData as given; otherwise a SyncModel carries the group MD5, the call and the popup time,
     * CallTime+7000 for calls and ShowTime+2000 otherwise, e.g. 11000 or 17000 ms with the
     * defaults.
     */
    public synchronized void sendUdpSync(boolean isTest,boolean isCall, CallContent<StyleBQueueTableModelB> obj,String testData){
        try {
            if(mSyncGroup==null||!isMaster||mSyncGroup.size()<=1){
                return;
            }
            String data = null;
            if(isTest){
                data=testData;
            }else{
                long mCallTime = isCall?(CallTime+7000):(ShowTime+2000);

                SyncModel model = new SyncModel(mSyncGroup_MD5,obj,isCall,mCallTime);

                data = GSONHelper.getInstance().toJson(model,new TypeToken<SyncModel>(){}.getType());
            }

            if(!TextUtils.isEmpty(data)){
                // The previous sender is interrupted, which stops its remaining packets, before a
                // new one is started.
                if(mUdpSender!=null){
                    mUdpSender.stopDataServer();
                    mUdpSender = null;
                }

                mUdpSender = new UDPSender();
                mUdpSender.setData(data,obj);
                mUdpSender.start();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * Replaces any pending heartbeat with one after delayMillis, only on the master of a group
     * with two or more devices; 0 sends the first test at once.
     */
    private void sendUdpSyncTest(long delayMillis){
        if(handler!=null&&mSyncGroup!=null&&mSyncGroup.size()>1&&isMaster){
            handler.removeMessages(TEST_SYNC_UDP_SIGN);
            handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, delayMillis);
        }
    }
}
