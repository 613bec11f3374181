/*
 * Shows a list of monitor video streams fetched for this device and plays the chosen one with an
 * IjkMediaPlayer on a SurfaceView. onActivityCreated, onResume and un-hiding call
 * getVideoRequestData, whose reply refills listBeans and posts a message. The handler then
 * refreshes the adapter and calls initIjkPlayer, which replaces any previous player with a new
 * one. Tapping a row stores that row's address and position and posts PLAY. Pausing or hiding
 * stops the player and drops queued messages, and onDestroy also clears the singleton and the
 * handler, so late replies return early.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.avc.monitor.InterfaceMonitors;
import cn.renleno.www.models.avc.monitor.Monitor;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.CornerLinearLayout;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MonitorFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Set by newInstance and cleared in onDestroy; element is static too, so it keeps the value
     * given to the first call.
     */
    private static MonitorFragment monitorFragment;
    private UniversalRecyclerAdapter<Monitor> adapter;
    private String deviceId;
    /**
     * Message codes for handler: UPDATA applies a freshly fetched list, PLAY replays addressUrl
     * for clickPosition, and FAIT reports a player error. The values only need to differ.
     */
    private final int UPDATA =1;
    private final int PLAY =2;
    private final int FAIT =4;
    /**
     * Address of the stream last chosen. The UPDATA branch and row clicks write it and PLAY reads
     * it; it survives pauses, so an unchanged reply replays it.
     */
    private String addressUrl;
    private SurfaceView surfaceView;
    /**
     * Shared list behind the adapter; onSuccess refills it in place, and the handler passes this
     * same object to changeData.
     */
    private List<Monitor> listBeans =new ArrayList<>();
    private IjkMediaPlayer ijkMediaPlayer;
    /**
     * Built when the fragment is constructed, so it dispatches on that thread's looper; onDestroy
     * sets it to null, which onSuccess checks.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case FAIT:
                    Toast.makeText(getActivity(),"播放失败!",Toast.LENGTH_SHORT).show();

                    break;
                case UPDATA:
                    adapter.changeData(listBeans);

                    // An empty list sets addressUrl to an empty string and starts nothing;
                    // otherwise the first monitor, which onSuccess marked as selected, is played.
                    try {
                        if( listBeans.size()!=0){
                            addressUrl = listBeans.get(0).getAddress();
                        }else {
                            addressUrl = "";
                        }
                    }catch (Exception e){
                    }
                    if(listBeans.size()!=0){
                        try {
                            if(TextUtils.isEmpty(addressUrl)){
                                Toast.makeText(getActivity(),"播放地址为null!",Toast.LENGTH_SHORT).show();
                            }else {
                                initIjkPlayer(addressUrl);
                            }

                        }catch (Exception e){
                        }

                    }
                    break;
                case PLAY:
                    // The selection mark is redrawn before playing; for example, clickPosition 1
                    // in a three-item list marks only the second row.
                    changeSelectState();
                    if(addressUrl==null||addressUrl.equals("")){
                        Toast.makeText(getActivity(),"播放地址为null!",Toast.LENGTH_SHORT).show();
                    }else {
                        initIjkPlayer(addressUrl);
                    }
                    break;
            }
            return false;
        }
    });
    private TextView titleView;
    private LinearLayout background_layout;
    private static Element element;
    //标题字体大小
    private static final int titleFontSize =20;
    //标题字体颜色
    private static final String titlefontcolor ="#0000EE";
    //背景颜色
    private static final String bgfontcolor ="#FFFFE0";
    //列表字体大小
    private static final int lbfontsize =20;
    //列表字体颜色
    private static final String lbfontcolor ="#0000EE";
    /**
     * Only the first call stores the element and builds the fragment. Later calls, until that
     * instance is destroyed, ignore their argument and return the same instance, so every caller
     * shares one element, one list and one player.
     */
    public static MonitorFragment newInstance(Element fragmentElement) {
      if (monitorFragment==null){
          element = fragmentElement;
          monitorFragment = new MonitorFragment();
      }
      return  monitorFragment;
    }

    /**
     * Index of the last tapped row; only row clicks change it, so it is kept across list
     * refreshes.
     */
    private int clickPosition =0;
    /**
     * 改变选择播放的状态
     */
    public void changeSelectState(){
       // If clickPosition is past the end of the list, every row ends up unmarked.
       for (int i=0;i< listBeans.size();i++){
           if(i==clickPosition){
               listBeans.get(i).setSelect(true);
           }else {
               listBeans.get(i).setSelect(false);
           }
       }
       adapter.changeData(listBeans);

    }
    private SurfaceHolder.Callback callback=new SurfaceHolder.Callback(){
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // ijkMediaPlayer can be null here after a release; the exception is swallowed, and
                // initIjkPlayer attaches the holder itself later.
                ijkMediaPlayer.setDisplay(holder);
            }catch (Exception e){
            }

        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here means the next UPDATA or PLAY must build a new player through
            // initIjkPlayer.
            if(ijkMediaPlayer!=null){
                ijkMediaPlayer.reset();
                ijkMediaPlayer.release();
                ijkMediaPlayer=null;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container; the view lookups happen here because onActivityCreated uses them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_layout,null);
        surfaceView =view.findViewById(R.id.id_surface);
        recyclerView =view.findViewById(R.id.id_recycle);
        titleView=view.findViewById(R.id.id_titleView);
        background_layout = view.findViewById(R.id.id_background_layout);
        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElement();
        deviceId= DataProvider.getInstance().getDeviceId();
        // This first player only serves surfaceCreated; initIjkPlayer releases it before any
        // stream plays.
        ijkMediaPlayer = new IjkMediaPlayer();
        surfaceView.getHolder().addCallback(callback);
        surfaceView.setZOrderMediaOverlay(true);
        // A translucent pixel format lets the transparent fill in ClearDraw show what lies behind
        // the surface.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The adapter must exist before the request, because UPDATA calls adapter.changeData.
        initAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        try {
            getVideoRequestData();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public void initElement(){
        // Each setter sits in its own try, so a bad color string, which makes Color.parseColor
        // throw, skips only that one setting; setTextSize(float) reads its value in scaled pixels.
        try {
            titleView.setTextColor(Color.parseColor(titlefontcolor));
        }catch (Exception e){
        }
        try {
            titleView.setTextSize(titleFontSize);
        }catch (Exception e){
        }
        try {
            background_layout.setBackgroundColor(Color.parseColor(bgfontcolor));
        }catch (Exception e){
        }
    }
    public void initIjkPlayer(String address){
        // Clearing first and releasing the old player keeps a single decoder bound to the surface;
        // stop, reset and release run in that order before the field is nulled.
        ClearDraw();
        if(ijkMediaPlayer!=null){
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer=null;
        }
        ijkMediaPlayer=new IjkMediaPlayer();

        // Errors are routed through the handler as FAIT, so the toast is shown from the handler's
        // looper.
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                handler.sendEmptyMessage(FAIT);
                return false;
            }
        });
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);// 打开硬解
        //探测时间
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        //设置最大获取时长
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        // Together with the small probe size, packet flushing, frame dropping and the nobuffer
        // flag, these keep buffering short, so a live stream starts soon and lags little.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
        // RTSP is carried over TCP, and FFmpeg's RTSP input reads stimeout in microseconds, so
        // 5000000 gives five seconds.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", "5000000");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);// 无限读
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // If setDataSource fails, the trace is printed and the calls below still run inside their
        // own try.
        try {
            ijkMediaPlayer.setDataSource(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepareAsync returns without waiting, so the display, stream type and screen-on flag
            // are set while the stream is still opening.
            ijkMediaPlayer.prepareAsync();
            ijkMediaPlayer.setDisplay(surfaceView.getHolder());
            ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkMediaPlayer.setScreenOnWhilePlaying(true);
        }catch (Exception e){
        }
    }
    public void initAdapter(){
        // The adapter starts with null data; rows appear once UPDATA or changeSelectState passes
        // listBeans.
        adapter =new UniversalRecyclerAdapter<Monitor>(R.layout.video_fragment_item,getActivity(), null) {
            @Override
            public void setContent(ViewHolder viewHolder, final Monitor data,final int position) {
               TextView tv =viewHolder.getItemView().findViewById(R.id.id_tv);
               CornerLinearLayout linearLayout = viewHolder.getItemView().findViewById(R.id.id_layout);
                ImageView selectImage =viewHolder.getItemView().findViewById(R.id.id_select);
                // The check icon follows the Monitor's select flag, which onSuccess sets for the
                // first item and changeSelectState sets for the tapped one.
                if(data.isSelect()){
                    selectImage.setVisibility(View.VISIBLE);
                }else {
                    selectImage.setVisibility(View.GONE);
                }
                try {
                    linearLayout.setFillet(true);
                    linearLayout.setRadius(6);
                    linearLayout.setBackColorSelected("#212121");
                }catch (Exception e){
                }
                linearLayout.setBackColor("#C2C2C2");
                tv.setText(data.getMonitorName());
                try {
                    tv.setTextSize(lbfontsize);
                }catch (Exception e){
                }
                try {
                    tv.setTextColor(Color.parseColor(lbfontcolor));
                }catch (Exception e){
                }
                // clickPosition is written after the post. When the click and the handler share a
                // looper, the message runs after onClick returns, so changeSelectState sees the
                // new index.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressUrl = data.getAddress();
                        handler.sendEmptyMessage(PLAY);
                        clickPosition =position;
                    }
                });
            }
        };
    }
    public void getVideoRequestData(){
        // Without a web URL no request is made, and the list stays as it was.
        if(TextUtils.isEmpty(element.getDataProvider().getWebUrl())){
            return;
        }
        // The query names the responder, the action and this device's id; deviceId is read from
        // DataProvider in onActivityCreated, before the first request.
        OkHttpHelper.getInstance().get(element.getDataProvider().getWebUrl()+"?responderId=WardMediaMonitor&action=getMonitorsByDeviceId&DeviceId="+deviceId,new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
               PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String string, String string1, String string2) {
               // An empty body, or a reply after destroy, pause or hide, leaves the previous list
               // and address as they are.
               if(TextUtils.isEmpty(string) || handler==null || isHidden() || !isResumed()){
                   return;
               }

               // lastData holds the last accepted body. An identical reply skips parsing and only
               // posts PLAY, so a resume keeps the row the user picked: body A, then A again,
               // plays addressUrl at clickPosition instead of the first row.
               if(!lastData.toString().equals(string)){
                   lastData.delete(0,lastData.length());
                   lastData.append(string);
               }else {
                   handler.sendEmptyMessage(PLAY);
                   return;
               }
                // A parse failure leaves beans null and keeps the old list, but the body is
                // already stored in lastData, so a repeat of it goes straight to PLAY.
                InterfaceMonitors beans=null;
               try {
                   beans= GSONHelper.getInstance().fromJson(string,InterfaceMonitors.class);
               }catch (Exception e){

               }
               if(beans==null){
                   return;
               }
               if(listBeans.size()!=0){
                   listBeans.clear();
               }

               List<Monitor>  list = beans.getMonitors();
               // Only the first monitor is marked, matching UPDATA, which plays the address of the
               // first entry.
               if(list.size()!=0){
                   list.get(0).setSelect(true);
               }
               listBeans.addAll(list);
               handler.sendEmptyMessage(UPDATA);
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }
    /**
     * It lives with the fragment instance, so it persists across pause and hide.
     */
    private StringBuilder lastData =new StringBuilder();
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback at once. Showing again refetches, and onSuccess accepts the reply
        // only when the fragment is visible and resumed.
        if(hidden){
            hiddenView();
        }else {

            try {
                getVideoRequestData();
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

    }

    public  void  hiddenView(){
        // The surface is cleared, the player released and every queued message removed (a null
        // token matches all), so an UPDATA or PLAY posted before the pause cannot restart
        // playback.
        ClearDraw();
        if(ijkMediaPlayer!=null){
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer=null;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     *清屏方法
     */
    public void ClearDraw() {
        Canvas canvas = null;
        try {
            // lockCanvas returns null when the surface is not ready; drawColor then throws into
            // the empty catch, and unlock runs only for a canvas that was locked.
            canvas=  surfaceView.getHolder().lockCanvas(null);
            canvas.drawColor(Color.WHITE);
            // SRC mode with TRANSPARENT replaces every pixel, leaving the surface clear rather
            // than white.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } catch (Exception e) {

        }finally {
            if(canvas!=null){
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance builds a new fragment with its own handler.
        if (monitorFragment==this){
            monitorFragment = null;
        }
        // With the player released and the handler nulled, a later onSuccess returns early and no
        // queued message is dispatched.
        try {
            if(ijkMediaPlayer!=null){
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
                ijkMediaPlayer.release();
                ijkMediaPlayer=null;
            }
            if(handler!=null){
                handler.removeCallbacksAndMessages(null);
                handler=null;
            }
        }catch (Exception e){
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches. Because onPause released the player, playback resumes only
        // through UPDATA or through the PLAY sent for an unchanged body.
        try {
            getVideoRequestData();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing runs the same teardown as hiding.
        hiddenView();
    }
}
