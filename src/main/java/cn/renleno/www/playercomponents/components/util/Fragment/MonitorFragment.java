/*
 * Shows a list of monitor video streams for this device and plays the selected one on a
 * SurfaceView through IjkMediaPlayer. Creating the view, resuming and being shown again each
 * request the monitor list over HTTP. The reply either rebuilds the list and plays its first entry
 * (UPDATA) or, when the body equals the previous one, replays the current address (PLAY). Tapping
 * a row stores its address and index and posts PLAY. List, selection and playback changes pass
 * through one Handler, and pausing, hiding or destroying releases the player and drops queued
 * messages.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
    private SurfaceView surfaceView;
    /**
     * 更新布局
     */
    private final int UPDATA = 1;
    /**
     * PLAY replays addressUrl and marks the row at clickPosition as selected.
     */
    private final int PLAY = 2;
    /**
     * FAIT is posted from the player's error listener, so the failure toast is shown through the
     * Handler.
     */
    private final int FAIT = 4;
    private IjkMediaPlayer ijkMediaPlayer;
    private UniversalRecyclerAdapter<Monitor> adapter;
    private RecyclerView recyclerView;
    /**
     * Monitors shown by the adapter. Each changed reply clears and refills this same list rather
     * than replacing it, because the Handler reads it.
     */
    private List<Monitor> listBeans = new ArrayList<>();
    private Handler handler;
    /**
     * Last response body. A later reply with an identical body skips parsing and only replays the
     * current stream.
     */
    private StringBuilder lastData;
    private String deviceId;
    /**
     * Stream address to play. It is set from the first monitor on UPDATA or from a tapped row, and
     * read by PLAY.
     */
    private String addressUrl;
    /**
     * Index in listBeans of the row that PLAY marks as selected.
     */
    private int clickPosition = 0;
    /**
     * Fixed styling applied by initElement and by the row binding. The colour strings go through
     * Color.parseColor.
     */
    private static final int lbfontsize = 20;
    private static final int titleFontSize = 20;
    private static final String bgfontcolor = "#FFFFE0";
    private static final String lbfontcolor = "#0000EE";
    private static final String titlefontcolor = "#0000EE";

    private TextView titleView;
    private LinearLayout background_layout;
    /**
     * Set only by newInstance, and read by getVideoRequestData for the data provider's base URL.
     */
    private static Element element;
    /**
     * Single shared instance. onDestroy clears it, so the next newInstance builds a fresh fragment
     * with the new Element.
     */
    private static MonitorFragment monitorFragment;

    /**
     * Only the first call stores its Element and creates the instance; every later call, until
     * that instance is destroyed, returns that same fragment and ignores its argument.
     */
    public static MonitorFragment newInstance(Element newElement) {
        if (monitorFragment == null) {
            element = newElement;
            monitorFragment = new MonitorFragment();
        }
        return monitorFragment;
    }

    /**
     * Sets the flag on the row at clickPosition and clears every other one, then pushes the list
     * to the adapter. With 3 rows and clickPosition 1, rows 0 and 2 are cleared and row 1 is set.
     * If clickPosition is past the end, no row is selected.
     */
    public void changeSelectState() {
        for (int i = 0; i < listBeans.size(); i++) {
            if (i == clickPosition) {
                listBeans.get(i).setSelect(true);
            } else {
                listBeans.get(i).setSelect(false);
            }
        }
        adapter.changeData(listBeans);
    }

    /**
     * The Handler uses the looper of the thread that constructs the fragment, and all the list,
     * player and toast work below runs on it.
     */
    public MonitorFragment() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Plays the first monitor, matching the selection onSuccess put on item 0. An
                    // empty list sets addressUrl to an empty string and starts nothing.
                    case UPDATA:
                        adapter.changeData(listBeans);
                        try {
                            if (listBeans.size() != 0) {
                                addressUrl = listBeans.get(0).getAddress();
                            } else {
                                addressUrl = "";
                            }
                        } catch (Exception e) {

                        }
                        if (listBeans.size() != 0) {
                            try {
                                if (TextUtils.isEmpty(addressUrl)) {
                                    Toast.makeText(getActivity(), "播放地址为null!", Toast.LENGTH_SHORT).show();
                                } else {
                                    initIjkPlayer(addressUrl);
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;
                    case PLAY:
                        // Selection is refreshed before playback so the marked row matches the
                        // stream being started.
                        changeSelectState();
                        if (addressUrl != null && !addressUrl.equals("")) {
                            initIjkPlayer(addressUrl);
                        } else {
                            Toast.makeText(getActivity(), "播放地址为null!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case FAIT:
                        Toast.makeText(getActivity(), "播放失败!", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, and that
                // default does nothing.
                return false;
            }
        });
        lastData = new StringBuilder();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_layout, null);
        surfaceView = view.findViewById(R.id.id_surface);
        recyclerView = view.findViewById(R.id.id_recycle);
        titleView=view.findViewById(R.id.id_titleView);
        background_layout=view.findViewById(R.id.id_background_layout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initElement needs the views from onCreateView, deviceId must be read
        // before getVideoRequestData puts it in the query, and the adapter must exist before a
        // reply posts UPDATA.
        initElement();
        deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // A first player exists so the surface callback has one to attach. initIjkPlayer replaces
        // it before each stream.
        ijkMediaPlayer = new IjkMediaPlayer();
        surfaceView.getHolder().addCallback(callback);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);//translucent 半透明 transparent 透明
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        try {
            // A reply arriving before onResume is dropped by onSuccess. onResume requests again,
            // and if an earlier body already matched, that reply takes the PLAY branch instead.
            getVideoRequestData();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }


    /**
     * Each styling call has its own try block, so one failure does not skip the others.
     */
    public void initElement() {
        try {
            titleView.setTextColor(Color.parseColor(titlefontcolor));
        } catch (Exception e) {

        }
        try {
            titleView.setTextSize(titleFontSize);
        }catch (Exception e){

        }
        try{
            background_layout.setBackgroundColor(Color.parseColor(bgfontcolor));
        }catch (Exception e){

        }
    }

    /**
     * Clears the surface, stops and releases any previous player, then builds a new one for url.
     * This method never reuses a player between streams.
     */
    public void initIjkPlayer(String url) {
        ClearDraw();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        ijkMediaPlayer = new IjkMediaPlayer();
        // Errors are routed through the Handler so the toast is shown on its thread.
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                handler.sendEmptyMessage(FAIT);
                return false;
            }
        });
        // These options favour low latency for live streams: hardware decoding, little stream
        // probing, no input buffering, frame dropping and RTSP over TCP.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1); //是否开启硬解
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration",3000);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets",1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop",1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", "5000000");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // If setDataSource fails, the exception is only printed, and prepareAsync is still
        // attempted inside its own catch.
        try {
            ijkMediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ijkMediaPlayer.prepareAsync();
            // The holder is attached right after preparation starts. surfaceCreated attaches it
            // again to the current player if the surface is recreated.
            ijkMediaPlayer.setDisplay(surfaceView.getHolder());
            ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkMediaPlayer.setScreenOnWhilePlaying(true);
        } catch (Exception ex) {

        }
    }

    public void initAdapter() {
        // Built with no initial data. Rows come from the changeData calls in changeSelectState and
        // UPDATA.
        adapter = new UniversalRecyclerAdapter<Monitor>(R.layout.video_fragment_item, getActivity(), null) {
            @Override
            public void setContent(ViewHolder viewHolder, final Monitor data, final int position) {
                TextView tv = viewHolder.getItemView().findViewById(R.id.id_tv);
                CornerLinearLayout linearLayout = viewHolder.getItemView().findViewById(R.id.id_layout);
                ImageView selectImage=viewHolder.getItemView().findViewById(R.id.id_select);
                // Only a selected monitor shows the marker icon. Rows are recycled, so both
                // branches must set the visibility.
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
                } catch (Exception e) {

                }
                try {
                    tv.setTextColor(Color.parseColor(lbfontcolor));
                } catch (Exception e) {

                }
                // A tap only stores the row's address and index and posts PLAY. The Handler then
                // reselects the row and restarts playback.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressUrl = data.getAddress();
                        handler.sendEmptyMessage(PLAY);
                        clickPosition = position;
                    }
                });
            }
        };
    }

    public void getVideoRequestData() {
        // Does nothing when the provider gives no base URL. Otherwise it asks the server for this
        // device's monitors, appending responderId, action and DeviceId to the query.
        if (!TextUtils.isEmpty(element.getDataProvider().getWebDataPageUrlNotWait())) {
            OkHttpHelper.getInstance().get(
                    element.getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaMonitor&action=getMonitorsByDeviceId&DeviceId=" + deviceId, new SimpleCallBack<String>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, String body, String md5) {
                            // A reply that comes once the fragment is paused or hidden is dropped;
                            // resuming or showing it again fetches anew.
                            if (handler == null || isHidden() || !isResumed()) {
                                return;
                            }

                            if (!TextUtils.isEmpty(body)) {
                                // An unchanged reply keeps the list and the current selection and
                                // only replays addressUrl.
                                if (lastData.toString().equals(body)) {
//不更新
                                    handler.sendEmptyMessage(PLAY);
                                } else {
//更新
                                    lastData.delete(0, lastData.length());
                                    // lastData is replaced before parsing, so a body that fails to
                                    // parse is still remembered. If that same body comes again, it
                                    // goes to the PLAY branch.
                                    lastData.append(body);
                                    InterfaceMonitors model = null;
                                    try {
                                        model = GSONHelper.getInstance().fromJson(body, InterfaceMonitors.class);
                                    } catch (Exception e) {

                                    }
                                    if (model != null) {
                                        if (listBeans.size() != 0) {
                                            listBeans.clear();
                                        }
                                        List<Monitor> beanList = model.getMonitors();
                                        if (beanList.size() != 0) {
                                            // Item 0 is preselected to match UPDATA, which plays
                                            // the first monitor.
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
        // Hiding stops playback at once. Showing again fetches the list, and the reply decides
        // whether to rebuild the list or only replay.
        if (hidden) {
            hiddenView();
        } else {
            try {
                getVideoRequestData();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }


    /**
     * Used by both hiding and onPause. It releases the player and removes every queued message, so
     * a pending UPDATA or PLAY cannot restart playback while the fragment is not visible.
     */
    public void hiddenView() {
        ClearDraw();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * lockCanvas returns null when the surface is not ready. drawColor then throws, the catch
     * swallows it, and the finally block unlocks only a canvas that was actually locked. The SRC
     * fill with TRANSPARENT replaces the white pixels, leaving the surface empty.
     */
    public void ClearDraw() {
        Canvas canvas = null;
        try {
            canvas = surfaceView.getHolder().lockCanvas(null);
            canvas.drawColor(Color.WHITE);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } catch (Exception e) {

        } finally {
            if (canvas != null) {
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
        // The shared instance is cleared only if it is this fragment, so newInstance can create a
        // new one afterwards.
        if (monitorFragment == this) {
            monitorFragment = null;
        }
        try {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                // With the Handler null, a late HTTP reply sees this in onSuccess and returns.
                handler = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getVideoRequestData();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        hiddenView();
    }

    /**
     * Ties the player to the surface's lifetime. surfaceCreated attaches the current player, and
     * surfaceDestroyed releases it, so initIjkPlayer must build a new one before the next stream.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // If the player was already released by pause, hide or destroy, this call throws
                // and is ignored.
                ijkMediaPlayer.setDisplay(surfaceHolder);
            } catch (Exception e) {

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
}
