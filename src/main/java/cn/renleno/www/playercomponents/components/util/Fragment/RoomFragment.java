/*
 * Lists the rooms of this device's ward in a numbered vertical list with alternating row colours,
 * and opens a room query dialog when a row is tapped. onActivityCreated reads the device id and
 * its ward, wires the refresh gesture and the adapter, then requests up to 100 rooms. The request
 * callback fills roomList, sets the room count and posts UPDATA_ROOM, which hands the list to the
 * adapter. Taps are throttled through lastDialogTime.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.avc.room.InterfaceRoomMacs;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.player.widget.dialog.RoomQueryDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

public class RoomFragment extends Fragment {

    private View view;
    private static Element element;
    /**
     * Static, so newInstance keeps returning the first fragment, and element keeps the value given
     * on that first call; getRoomData builds its URL from it.
     */
    private static RoomFragment roomFragment;
    private String DeviceId;
    private RecyclerView entranceRecycleView;
    private TextView roomCountText;
    private SwipeRefreshLayout roomRefreshLayout;
    /**
     * Ward of this device's PlayerInfo, passed to the dialog; it stays null when the device has no
     * record.
     */
    private String currentWard;

    private static final int UPDATA_ROOM = 0X1;
    private static final int GONE_REFSH = 0X2;
    /**
     * Not a message code of its own: it goes in arg1 of a CALL message to mark a call to a room.
     */
    private static final int ROOM_CALL = 0X3;
    private static final int CALL = 0X4;

    private RoomQueryDialog dialog;

    private UniversalRecyclerAdapter<RoomMac> entranceAdapter;

    private List<RoomMac> roomList = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_ROOM:
                    entranceAdapter.changeData(roomList);
                    break;
                case GONE_REFSH:
                    roomRefreshLayout.setRefreshing(false);
                    break;
                case CALL:
                    // The caller is this device's PlayerInfo, and without it a toast is shown. For
                    // a room call, a room with no device ids shows a toast, and the break skips
                    // startCallActivity; any other arg1 starts the call without a target object.
                    PlayerInfo localPlayerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DeviceId);
                    if (localPlayerInfo != null) {
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(0);
                        if (msg.arg1 == ROOM_CALL) {//病房呼叫
                            RoomMac data = (RoomMac) msg.obj;
                            if (data.getDeviceIds() != null && data.getDeviceIds().size() != 0)
                                rtcCallModel.setLocalObj(data);
                            else {
                                Toast.makeText(getActivity(), "此房间未绑定设备!", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    public static RoomFragment newInstance(Element element1) {
        if (roomFragment == null) {
            element = element1;
            roomFragment = new RoomFragment();
        }
        return roomFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.room_fragment_layout, container, false);
        entranceRecycleView = view.findViewById(R.id.id_entrance_recycle);
        roomCountText = view.findViewById(R.id.id_entrance_count);
        roomRefreshLayout = view.findViewById(R.id.id_room_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // The current ward is taken from the local record for this device, if one exists.
        PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
        if (playerInfo != null) {
            currentWard = playerInfo.getWard();
        }
        entranceRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        roomRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        roomRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Refresh reloads from start 0, which replaces the list. The spinner stops
                    // after a fixed 2 seconds.
                    getRoomData(0, 100);
                } catch (Exception e) {
                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        entranceAdapter = new UniversalRecyclerAdapter<RoomMac>(R.layout.entrance_recycle_item, getActivity(), roomList) {
            @Override
            public void setContent(ViewHolder viewHolder, final RoomMac data, int position) {
                TextView orderText = (TextView) viewHolder.getItemView().findViewById(R.id.id_order_text);
                TextView roomText = (TextView) viewHolder.getItemView().findViewById(R.id.id_room);
                TextView textView = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title);
                LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_item_layout);
                roomText.setText(Utils.dealRoomName(data.getRoom()));
                // The row number is 1-based. Odd positions get white cells with a blue number,
                // even ones grey cells and a white number on blue. Example: position 0 → "1" on
                // blue, grey row.
                orderText.setText((position + 1) + "");
                textView.setText(null == data.getBeds() ? "" : data.getBeds());
                if (position % 2 != 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                    roomText.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    textView.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    roomText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateRoomDialog(data);
                    }
                });
            }
        };
        entranceRecycleView.setAdapter(entranceAdapter);
        try {
            // The first load of up to 100 rooms; an exception while sending is ignored.
            getRoomData(0, 100);
        } catch (Exception ex) {
        }
    }

    public void getRoomData(int start, int limit) {
        // The URL comes from the element stored by newInstance; the callback receives an
        // InterfaceRoomMacs rather than raw text.
        OkHttpHelper.getInstance().get(element.getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getRoomMacs&DeviceId=" + DeviceId + "&start=" + start + "&limit=" + limit, new SimpleCallBack<InterfaceRoomMacs>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A failure is only logged; no retry is scheduled.
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceRoomMacs data, String md5) {
                if (data != null) {
                    // The start value is read back from the request URL: "0" replaces the list,
                    // and any other start appends to it.
                    String start = request.url().queryParameter("start");
                    if ("0".equals(start)) {
                        roomList.clear();
                    }
                    List<RoomMac> bedMacList = data.getRoomMacs();
                    roomList.addAll(bedMacList);
                    // The room count label is set directly in this callback, and any exception
                    // from it is ignored.
                    handler.sendEmptyMessage(UPDATA_ROOM);
                    try {
                        roomCountText.setText("房间总数:" + data.getTotalCount());
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Opens a dialog only if more than 500 ms passed since the previous tap, and every tap resets
     * the timer. Example: taps at 1000, 1300 and 1900 with last=0 → opens at 1000, is skipped at
     * 1300 (300 ms) and opens at 1900 (600 ms).
     */
    public void CreateRoomDialog(final RoomMac data) {
        long currentDialogTime = System.currentTimeMillis();
        if (currentDialogTime - lastDialogTime > 500) {
            dialog = new RoomQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The room and ward are handed to the dialog after it is shown.
            dialog.initRoomData(data, currentWard);
        }
        lastDialogTime = currentDialogTime;
    }

    /**
     * Time of the last tap, in milliseconds; 0 lets the first tap through.
     */
    private long lastDialogTime = 0;
}
