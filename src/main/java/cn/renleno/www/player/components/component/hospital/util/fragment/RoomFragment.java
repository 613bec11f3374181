/*
 * Shows a list of rooms fetched from a web API for this device, with pull-to-refresh and a dialog
 * for each row. onCreateView finds the views. onActivityCreated reads the device id and ward,
 * wires up the adapter and the refresh listener, then loads the first page. The HTTP callback
 * refills roomList and posts UPDATA_ROOM, and the handler then gives the list to the adapter. The
 * same handler turns a CALL message into an RtcCallModel and starts the call activity.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.models.avc.room.InterfaceRoomMacs;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.RoomQueryDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 房间info
 */
public class RoomFragment extends Fragment{
    private  View view;
    /**
     * Static, so the value set by the first newInstance call stays for the life of the process.
     */
    private  static  Element element;
    private  static  RoomFragment roomFragment;
    private UniversalRecyclerAdapter<RoomMac> entranceAdapter;


    private String currentWard;


    /**
     * Set in onActivityCreated; used in the request URL and in the CALL lookup.
     */
    private String DeviceId;
    private RecyclerView entranceRecycleView;
    /**
     * Values for Message.what, except ROOM_CALL, which is checked in msg.arg1 of a CALL message.
     */
    private static final  int UPDATA_ROOM= 1;
    private static final  int GONE_REFSH= 2;
    private static final  int ROOM_CALL= 3;
    private static final  int CALL= 4;
    private  TextView roomCountText;

    private SwipeRefreshLayout roomRefreshLayout;



    /**
     * The same list object is given to the adapter and is cleared or appended to by the HTTP
     * callback.
     */
    private List<RoomMac> roomList = new ArrayList<>();

    private RoomQueryDialog dialog;






    /**
     * Returns one shared instance: once roomFragment is set, later calls return it and ignore
     * their element1 argument.
     */
    public static RoomFragment newInstance(Element element1) {
        if(roomFragment == null){
            element = element1;
            roomFragment =new RoomFragment();
        }
        return roomFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.room_fragment_layout,container,false);
        entranceRecycleView = (RecyclerView) view.findViewById(R.id.id_entrance_recycle);
        roomCountText = (TextView) view.findViewById(R.id.id_entrance_count);
        roomRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_room_refresh);
        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before any getRoomData call, because the URL reads DeviceId directly.
        DeviceId = DataProvider.getInstance().getDeviceId();
        PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
        if(playerInfo != null){
            // Stays null when no player info is stored for this device, and is then passed to the
            // dialog as null.
            currentWard = playerInfo.getWard();
        }

        entranceRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        roomRefreshLayout.setColorSchemeColors(Color.BLUE,Color.YELLOW,Color.BLACK,Color.GREEN,Color.CYAN,Color.RED);
        roomRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              try{
                  // Reloads from start 0, so the callback clears roomList and replaces the rows
                  // instead of appending; any exception is swallowed.
                  getRoomData(0,100);
              }catch (Exception e){

              }
                // The spinner is hidden after a fixed 2 seconds, whether or not the request has
                // finished.
                handler.sendEmptyMessageDelayed(GONE_REFSH,2000);
            }
        });
        entranceAdapter = new UniversalRecyclerAdapter<RoomMac>(R.layout.entrance_recycle_item,getActivity(),roomList) {
            @Override
            public void setContent(ViewHolder viewHolder, final RoomMac data, int position) {
                TextView orderText =(TextView) viewHolder.getItemView().findViewById(R.id.id_order_text);
                TextView roomText = (TextView) viewHolder.getItemView().findViewById(R.id.id_room);
                TextView bedText = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title);
                LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_item_layout);
                roomText.setText(YhdjHelper.dealRoomName(data.getRoom()));
                // position is zero-based, so the first row shows "1".
                orderText.setText(""+(position+1));
                bedText.setText(data.getBeds() != null? data.getBeds() : "");
                // Even positions get the coloured style and odd positions white: position 0 (shown
                // as "1") has a blue order cell, and position 1 is white.
                if (position %2 != 0){
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    bedText.setBackgroundColor(Color.parseColor("#ffffff"));
                    roomText.setBackgroundColor(Color.parseColor("#ffffff"));
                }else{
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    bedText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    roomText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dialog with the RoomMac bound to this row.
                        CreateRoomDialog(data);
                    }
                });
            }
        };
        entranceRecycleView.setAdapter(entranceAdapter);
        try{
            getRoomData(0,100);
        }catch (Exception e){

        }
    }

    /**
     * Created without a Looper, so it runs messages on the looper of the thread that constructs
     * this fragment.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case  UPDATA_ROOM:
                    // List changes from the HTTP callback reach the adapter only through this
                    // message.
                    entranceAdapter.changeData(roomList);
                    break;
                case GONE_REFSH:
                    roomRefreshLayout.setRefreshing(false);
                     break;
                case CALL:
                    PlayerInfo mainPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DeviceId);
                    if(mainPlayerInfo != null){
                        // Each call gets a fresh random UUID as its id.
                        RtcCallModel model = new RtcCallModel(UUID.randomUUID().toString(),mainPlayerInfo);
                        model.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                        model.setCallType(0);
                        // A room call needs the RoomMac in msg.obj and at least one bound device
                        // id. Otherwise a toast is shown and no call starts. Other CALL messages
                        // start the call with no local object.
                        if(msg.arg1 == ROOM_CALL){
                            RoomMac roomMac = (RoomMac) msg.obj;
                            if(roomMac.getDeviceIds() != null && roomMac.getDeviceIds().size()!= 0) {
                                model.setLocalObj(roomMac);
                            }else{
                                Toast.makeText(getActivity(),"此房间未绑定设备!",Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        DataProvider.getInstance().startCallActivity(getActivity(),model,true);
                    }else{
                        // Shown when the local device id has no stored player info.
                        Toast.makeText(getActivity(),"此主机未绑定设备!",Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };



    /**
     * Loads one page of rooms for DeviceId. A page with start 0 replaces the list, and any other
     * page is appended.
     */
    public void getRoomData(int start,int limit){
        OkHttpHelper.getInstance().get(DataProvider.getInstance().getWebUrl() + "/wm-api/wm/ward-room/getRoomMacs?DeviceId="+DeviceId+"&start="+start+"&limit="+limit, new SimpleCallBack<InterfaceRoomMacs>() {
            @Override
            public void onFailure(Request request, final Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceRoomMacs interfaceRoomMacs, String noParseBody, String cacheKey) {
                if(interfaceRoomMacs == null){
                    return;
                }
                // The page offset is read back from the request URL. For example, start=0 clears
                // the list first, while start=100 adds to what is there.
                String start = request.url().queryParameter("start");
                if("0".equals(start)){
                    roomList.clear();
                }
                List<RoomMac> bedMacList =interfaceRoomMacs.getRoomMacs();
                roomList.addAll(bedMacList);
                // The adapter is refreshed through the handler rather than from inside the
                // callback.
                handler.sendEmptyMessage(UPDATA_ROOM);
                try{
                    // If setting the count text throws, the exception is ignored; the list update
                    // has already been posted.
                    roomCountText.setText("房间总数:"+interfaceRoomMacs.getTotalCount());
                }catch (Exception e){

                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }
    /**
     * Time of the most recent tap, in epoch milliseconds.
     */
    private long lastDialogTime = 0;

    public void CreateRoomDialog(RoomMac roomMac){
        long c_mTime = System.currentTimeMillis();
        // ignore taps that come within 500 ms of the previous one
        if((c_mTime - lastDialogTime) > 500)
        {
            // A new dialog is built on every accepted tap, replacing the field; room data is set
            // only after show().
            dialog = new RoomQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.initRoomData(roomMac,currentWard);
        }
        // Updated on every tap, including ignored ones, so rapid taps keep extending the block.
        // Taps at 1000, 1300 and 1700 ms open the dialog once, because each later gap is under 500
        // ms.
        lastDialogTime = c_mTime;

    }

}
