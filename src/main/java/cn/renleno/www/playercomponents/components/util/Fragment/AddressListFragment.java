/*
 * Fragment that lists the host devices stored in a local database, with swipe-to-refresh, and
 * opens a dialog per row from which a call can be started. onActivityCreated loads the rows into
 * addressBookList, which the adapter shares, and a refresh reloads that same list in place.
 * Refresh, spinner and call requests all go through handler messages. A CALL message builds an
 * RtcCallModel from the local device's record plus the chosen row, then starts the call activity.
 * newInstance keeps one static instance, so the list and its state survive view recreation.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.dialog.AddressBookQueryDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

public class AddressListFragment extends Fragment {
    private static final int GONE_REFSH = 2;
    private static final int CALL = 3;
    private static final int ADDRESSBOOK_CALL = 4;
    private static final int UPADDRESSBOOK = 1;
    /**
     * One shared instance is kept here. Calls to newInstance after the first return it unchanged
     * and ignore the Element passed in.
     */
    private static AddressListFragment addressListFragment;
    private static Element element;
    private RecyclerView addressBookRecycle;
    private View view;
    private SwipeRefreshLayout addressRefreshLayout;
    private UniversalRecyclerAdapter<PlayerInfo> addressBookAdapter;
    private List<PlayerInfo> addressBookList = new ArrayList<>();
    private String DeviceId;
    private AddressBookQueryDialog dialog;

    public static AddressListFragment newInstance(Element newElement) {
        if (addressListFragment == null) {
            element = newElement;
            addressListFragment = new AddressListFragment();
        }
        return addressListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.address_list_fragment_layout, container, false);
        addressRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_address_refresh);
        addressBookRecycle = (RecyclerView) view.findViewById(R.id.id_address_book);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device id is kept so the CALL handler can look up this device's own record.
        DeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        List<PlayerInfo> playerInfos = PlayerInfoDbUtil.getInstance().selectAllHostDevices();
        // The list is cleared before reloading because the single fragment instance keeps it
        // across view recreations; otherwise rows would be duplicated.
        if (addressBookList.size() != 0) {
            addressBookList.clear();
        }
        if (playerInfos != null) {
            addressBookList.addAll(playerInfos);
        }
        addressRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW,
                Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        addressRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A failing query ends in the catch, so no update message is posted. A null result leaves the
                // list empty.
                try {
                    List<PlayerInfo> playerInfos = PlayerInfoDbUtil.getInstance().selectAllHostDevices();
                    if (addressBookList.size() != 0) {
                        addressBookList.clear();
                    }
                    if (playerInfos != null) {
                        addressBookList.addAll(playerInfos);
                    }
                    // The adapter is refreshed through the handler instead of directly from the
                    // refresh callback.
                    handler.sendEmptyMessage(UPADDRESSBOOK);
                } catch (Exception e) {
                }
                // The spinner is hidden two seconds later whether or not the reload succeeded.
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        addressBookRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given addressBookList itself, so reloads into that list are what it
        // displays.
        addressBookAdapter = new UniversalRecyclerAdapter<PlayerInfo>(R.layout.address_book_recycle_item, getActivity(), addressBookList) {
            @Override
            public void setContent(ViewHolder viewHolder, final PlayerInfo data, int position) {
                TextView orderText = viewHolder.itemView.findViewById(R.id.id_order_text);
                TextView nameText = viewHolder.itemView.findViewById(R.id.id_name);
                TextView ipText = viewHolder.itemView.findViewById(R.id.id_ip);
                TextView beatText = viewHolder.itemView.findViewById(R.id.id_beat);
                LinearLayout itemLayout = viewHolder.itemView.findViewById(R.id.id_item_layout);
                // Recycled holders keep earlier colours and text, so each branch sets every
                // background explicitly.
                orderText.setTextColor(Color.WHITE);
                // The number shown is one-based. Position 0 shows "1" and gets the odd-row scheme:
                // a blue number cell and grey cells with white text. Even numbers get white cells
                // with blue text.
                int orderNumber = position + 1;
                if (orderNumber % 2 == 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    nameText.setBackgroundColor(Color.parseColor("#ffffff"));
                    ipText.setBackgroundColor(Color.parseColor("#ffffff"));
                    beatText.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    nameText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    ipText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    beatText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                orderText.setText(orderNumber + "");
                nameText.setText(data.getName());
                ipText.setText(data.getIp());
                // When the ward is null, the ward text view is left as it was.
                if (data.getWard() != null)
                    beatText.setText(data.getWard());
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateAddressBookDialog(data);
                    }
                });
            }
        };
        addressBookRecycle.setAdapter(addressBookAdapter);
    }

    /**
     * Time of the last tap, used to ignore repeated taps.
     */
    private long lastCreateDialogTime = 0;

    public void CreateAddressBookDialog(final PlayerInfo playerInfo) {
        long time = System.currentTimeMillis();
        // A dialog opens only if more than 800 ms have passed since the previous tap. The time is
        // stored on every tap, even ignored ones, so taps at 0, 500 and 1000 ms open only the
        // first dialog, since 1000 − 500 is not over 800.
        if ((time - lastCreateDialogTime) > 800) {
            // Each accepted tap builds a new dialog and replaces the field. The call buttons
            // dismiss whichever dialog the field holds.
            dialog = new AddressBookQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A call is requested only when the call state is idle; otherwise a toast is
                    // shown and the dialog stays open.
                    if (CallState.getCurrentCallState() == CallState.CALL_STATE_IDLE) {
                        Message message = new Message();
                        message.what = CALL;
                        message.obj = playerInfo;
                        // arg1 marks the request as coming from the address book, which makes the
                        // handler attach the chosen row as the target. This button leaves arg2 at
                        // 0.
                        message.arg1 = ADDRESSBOOK_CALL;
                        handler.sendMessage(message);
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.setOnCall2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CallState.getCurrentCallState() == CallState.CALL_STATE_IDLE) {
                        Message message = new Message();
                        message.what = CALL;
                        message.obj = playerInfo;
                        message.arg1 = ADDRESSBOOK_CALL;
                        // The second button differs only in arg2, which the handler passes to
                        // setCallVoiceVideo.
                        message.arg2 = 2;
                        handler.sendMessage(message);
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show();
            dialog.initAddressBookData(playerInfo);
        }
        lastCreateDialogTime = time;
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates the
     * fragment, so the adapter and view changes below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPADDRESSBOOK:
                    // Passes the list that the refresh just refilled.
                    addressBookAdapter.changeData(addressBookList);
                    break;
                case GONE_REFSH:
                    addressRefreshLayout.setRefreshing(false);
                    break;
                case CALL:
                    // Without a database record for this device, no call can be built, so a toast
                    // is shown instead.
                    PlayerInfo localPlayerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DeviceId);
                    if (localPlayerInfo != null) {
                        // Each call gets a fresh random UUID as its identifier.
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(0);
                        rtcCallModel.setCallVoiceVideo(msg.arg2);
                        if (msg.arg1 == ADDRESSBOOK_CALL) {
                            PlayerInfo targetPlayerInfo = (PlayerInfo) msg.obj;
                            // This break leaves the switch, so no call activity is started for a
                            // row without a device id.
                            if (targetPlayerInfo == null || TextUtils.isEmpty(targetPlayerInfo.getDeviceId())) {
                                Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                                break;
                            }
                            rtcCallModel.setLocalObj(targetPlayerInfo);
                        }
                        // The model carries the local record, and for address-book requests also
                        // the chosen row as target.
                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
