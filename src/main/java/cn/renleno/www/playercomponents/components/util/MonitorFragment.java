/*
 * Shows a list of monitors for this device and plays the selected monitor's stream on a
 * SurfaceView with IjkMediaPlayer. onActivityCreated sets up the views and the adapter, then
 * fetches the monitor list over HTTP by device id. The success callback fills listBeans, marks the
 * first item selected and posts UPDATA. The handler then refreshes the list and plays the first
 * address. Clicking an item stores its address and posts PLAY, which updates the selection and
 * restarts the player. Hiding the fragment stops playback and drops queued messages, and showing
 * it again fetches anew.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.models.avc.monitor.InterfaceMonitors;
import cn.renleno.www.models.avc.monitor.Monitor;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.CornerLinearLayout;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MonitorFragment extends Fragment {

    private  SurfaceView surfaceView;
    private  IjkMediaPlayer ijkMediaPlayer;
    private  RecyclerView recyclerView;
    private  UniversalRecyclerAdapter<Monitor> adapter;
    /**
     * Message codes for the handler. UPDATA refreshes the list and plays the first item, PLAY
     * plays addressUrl, and FAIT reports a player error.
     */
    private final int UPDATA = 1;
    private final int PLAY = 2;
    private final int FAIT = 4;
    /**
     * Stream currently chosen. It is set from the first list item on UPDATA, or from the clicked
     * item.
     */
    private String addressUrl;
    /**
     * Filled by the HTTP callback and read by the handler and the adapter. Its items carry the
     * selection flag.
     */
    private List<Monitor> listBeans=new ArrayList<>();
    /**
     * All adapter updates, toasts and player restarts go through this handler. The HTTP callback
     * and the player's error listener only post codes to it.
     */
    private  Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATA:
                    adapter.changeData(listBeans);
                    try{
                        // An empty list sets addressUrl to "" and starts nothing. A non-empty list
                        // with a blank first address only shows a toast.
                        if(listBeans.size()!=0){
                            addressUrl=listBeans.get(0).getAddress();
                        }else{
                            addressUrl="";
                        }
                    }catch(Exception ex){
                    }
                    if(listBeans.size()!=0){
                        try {
                            if(TextUtils.isEmpty(addressUrl)){
                                Toast.makeText(getActivity(), "播放地址为null!", Toast.LENGTH_SHORT).show();
                            }else{
                                initIjkPlayer(addressUrl);
                            }
                        }catch (Exception ex){
                        }
                    }
                    break;
                // Also posted when a reply equals the previous one, so the current address is
                // replayed without parsing again.
                case PLAY:
                    changeSelectState();
                    if(addressUrl==null||addressUrl.equals("")){
                        Toast.makeText(getActivity(), "播放地址为null!", Toast.LENGTH_SHORT).show();
                    }else{
                        initIjkPlayer(addressUrl);
                    }
                    break;
                case FAIT:
                    Toast.makeText(getActivity(), "播放失败!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * The single live instance handed out by newInstance. onDestroy clears it.
     */
    private static MonitorFragment monitorFragment;
    /**
     * Only the first call creates the fragment and stores its element. Later calls, until that
     * instance is destroyed, return it and ignore their argument; element is static and so is shared.
     */
    public static MonitorFragment newInstance(Element element1) {
        if(monitorFragment==null){
            element=element1;
            monitorFragment = new MonitorFragment();
        }
        return monitorFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onCreateView returns the view for the framework to attach.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.video_layout,null);
        surfaceView=(SurfaceView)view.findViewById(R.id.id_surface);
        recyclerView=(RecyclerView)view.findViewById(R.id.id_recycle);
        titleView=(android.widget.TextView)view.findViewById(R.id.id_titleView);
        background_layout=(LinearLayout)view.findViewById(R.id.id_background_layout);
        return view;
    }

    /**
     * Index of the item last clicked; changeSelectState marks only this index as selected.
     */
    private int clickPosition=0;
    private String deviceId;
    private  android.widget.TextView titleView;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElement();
        // The device id becomes the DeviceId query parameter of the monitor request.
        deviceId= DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // An initial player exists so surfaceCreated has one to attach the surface to.
        // initIjkPlayer replaces it when a stream is chosen.
        ijkMediaPlayer = new IjkMediaPlayer();
        surfaceView.getHolder().addCallback(callback);
        // The surface is placed as a media overlay and made translucent, so that ClearDraw's
        // transparent fill leaves nothing painted.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        try{
            getVideoRequestData();
        }catch(Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
    /**
     * Static, so it is shared by every instance. It is set only by the first newInstance call.
     */
    private static Element element;
    /**
     * Title, label and background styling is fixed here, not read from the element.
     */
    private static final String titlefontcolor="#0000EE";
    private static final int titleFontSize=20;
    private static final String lbfontcolor="#0000EE";
    private static final int lbfontsize=20;
    private static final String bgfontcolor="#FFFFE0";
    /**
     * Each setter has its own try, so one failure does not skip the rest.
     */
    public void initElement(){
        try{
            titleView.setTextColor(Color.parseColor(titlefontcolor));
        }catch(Exception ex){}
        try{
            titleView.setTextSize(titleFontSize);
        }catch(Exception ex){}
        try{
            background_layout.setBackgroundColor(Color.parseColor(bgfontcolor));
        }catch(Exception ex){}
    }
    private  LinearLayout background_layout;
    /**
     * surfaceCreated attaches whatever player exists at that moment. surfaceDestroyed releases it
     * and nulls the field, and the next initIjkPlayer builds a fresh one.
     */
    private  SurfaceHolder.Callback callback=new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                ijkMediaPlayer.setDisplay(surfaceHolder);
            }catch (Exception ex){
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.reset();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }
        }
    };

    /**
     * Clears the surface and tears down any old player completely before building a new one. Each
     * stream change therefore starts from a new IjkMediaPlayer with the options below.
     */
    public  void initIjkPlayer(String addressUrl) {
        ClearDraw();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Errors are reported through the handler as FAIT. Returning false leaves the
                // player's own error handling in place.
                handler.sendEmptyMessage(FAIT);
                return false;
            }
        });

        // Options take effect when the source is opened, so they are set before setDataSource and
        // prepareAsync. Together they cut probing and buffering, allow frame dropping and make
        // RTSP use TCP.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration",3000L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"max-fps", 30);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"stimeout", "5000000");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"infbuf", 1);  // 无限读
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-handle-resolution-change", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"fflags", "nobuffer");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,"skip_loop_filter", 48);
        try {
            // A failed setDataSource is only printed, and prepareAsync is still attempted below.
            ijkMediaPlayer.setDataSource(addressUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepareAsync returns at once and playback begins once the player is prepared. Any
            // exception from these calls is ignored.
            ijkMediaPlayer.prepareAsync();
            ijkMediaPlayer.setDisplay(surfaceView.getHolder());
            ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  //设置音量播放
            ijkMediaPlayer.setScreenOnWhilePlaying(true);//保持屏幕亮度
        }catch (Exception ex){

        }
    }

    public void initAdapter(){
        // Starts with no data; rows appear once changeData is called with listBeans.
        adapter = new UniversalRecyclerAdapter<Monitor>(R.layout.video_fragment_item, getActivity(), null) {
            @Override
            public void setContent(ViewHolder viewHolder, final Monitor data, final int position) {
                final  android.widget.TextView tv=(android.widget.TextView)viewHolder.getItemView().findViewById(R.id.id_tv);
                final  CornerLinearLayout linearLayout=(CornerLinearLayout)viewHolder.getItemView().findViewById(R.id.id_layout);
                 final android.widget.ImageView selectImage=(android.widget.ImageView)viewHolder.getItemView().findViewById(R.id.id_select);
                // The tick image follows the item's select flag, which changeSelectState and the
                // HTTP callback keep up to date.
                if(data.isSelect()){
                    selectImage.setVisibility(View.VISIBLE);
                }else{
                    selectImage.setVisibility(View.GONE);
                }
                try{
                    linearLayout.setFillet(true);
                    linearLayout.setRadius(6);
                    //填充颜色
                    linearLayout.setBackColorSelected("#212121");
                }catch(Exception ex){}
                //默认填充背景
                linearLayout.setBackColor("#C2C2C2");
                tv.setText(data.getMonitorName());
                try{
                    tv.setTextSize(lbfontsize);
                }catch (Exception ex){
                }
                try{
                    tv.setTextColor(Color.parseColor(lbfontcolor));
                }catch(Exception ex){}
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the handler runs on this same UI thread, PLAY is handled only after
                        // this listener returns. clickPosition is therefore already set when
                        // changeSelectState reads it.
                        addressUrl = data.getAddress();
                        handler.sendEmptyMessage(PLAY);
                        clickPosition=position;
                    }
                });
            }
        };
    }


    /**
     * Body of the previous successful reply, kept so an identical reply can skip parsing.
     */
    private  StringBuilder lastData=new StringBuilder();
    public void getVideoRequestData(){
        // Nothing is fetched when the element has no data page URL. The query names the responder,
        // the action and this device.
        if(!TextUtils.isEmpty(element.getDataProvider().getWebDataPageUrlNotWait())){
            OkHttpHelper.getInstance().get( element.getDataProvider().getWebDataPageUrlNotWait()+"?responderId=WardMediaMonitor&action=getMonitorsByDeviceId&DeviceId="+deviceId, new SimpleCallBack<String>() {
                @Override
                public void onFailure(Request request, Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

                @Override
                public void onSuccess(Request request, Response response, String o, String md5) {
                    // A reply that comes once the fragment is hidden is dropped; showing it again
                    // fetches anew.
                    if(handler==null || isHidden()){
                        return;
                    }
                    boolean flag=false;
                    if(!TextUtils.isEmpty(o)){
                        // An unchanged body posts PLAY and sets flag, so the parse below is
                        // skipped. A new body replaces lastData before it is parsed.
                        if(lastData.toString().equals(o)){
                            flag=true;
                            handler.sendEmptyMessage(PLAY);
                        }else{
                            lastData.delete(0,lastData.length());
                            lastData.append(o);
                        }
                        if(!flag){
                            InterfaceMonitors model=null;
                            try{
                                // A body that fails to parse leaves model null, so nothing is
                                // posted. lastData still holds that body, however, so the same
                                // reply next time goes down the PLAY path.
                                model= GSONHelper.getInstance().fromJson(o, InterfaceMonitors.class);
                            }catch(Exception ex){

                            }
                            if(model!=null){
                                if(listBeans.size()!=0){
                                    listBeans.clear();
                                }
                                List<Monitor> beanList=model.getMonitors();
                                if(beanList.size()!=0){
                                    // The first monitor is marked selected, which matches UPDATA
                                    // playing item 0.
                                    beanList.get(0).setSelect(true);
                                }
                                listBeans.addAll(beanList);
                                handler.sendEmptyMessage(UPDATA);
                            }
                        }
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback at once, while showing again starts a new fetch rather than
        // resuming.
        if(hidden){
            hiddenView();
        }else{
            try{
                getVideoRequestData();
            }catch(Exception ex){
                ComponentLogWriter.getLogWriter().log(ex);
            }

        }
    }

    public void hiddenView(){
        ClearDraw();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        if (handler != null) {
            // Dropping queued messages stops a pending UPDATA or PLAY from starting a new player
            // after this stop.
            handler.removeCallbacksAndMessages(null);
        }

    }
    /**
     * Marks only clickPosition as selected. Example: three items with clickPosition 1 give false,
     * true, false. An index outside the list leaves none selected.
     */
    public void changeSelectState(){
        for(int i=0;i<listBeans.size();i++){
            if(i==clickPosition){
                listBeans.get(i).setSelect(true);
            }else{
                listBeans.get(i).setSelect(false);
            }
        }
        adapter.changeData(listBeans);
    }
    public void ClearDraw(){
        Canvas canvas = null;
        try {
            // lockCanvas gives null when the surface is not ready. drawColor then throws, the
            // exception is caught, and nothing is posted.
            canvas=surfaceView.getHolder().lockCanvas(null);
            canvas.drawColor(Color.WHITE);
            // The SRC fill replaces the white with fully transparent pixels.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        }catch(Exception ex){

        } finally{
            // 对画布内容进行实际更新，将更新内容进行post提交
            if(canvas!=null)
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static only when it is this instance lets the next newInstance build a
        // fresh fragment.
        if(monitorFragment==this){
            monitorFragment=null;
        }
        try{
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                // A null handler makes any late HTTP reply return early in onSuccess.
                handler=null;
            }
        }catch(Exception ex){

        }
    }
}
