/*
 * Shows the stored host devices in a swipe-to-refresh list and lets the user start a call to one
 * of them. onActivityCreated fills addressBookList from PlayerInfoDbHelper and binds it through a
 * UniversalRecyclerAdapter. Tapping a row opens an AddressBookQueryDialog, and its two call
 * buttons post a CALL message to the handler. The handler also pushes reloaded data into the
 * adapter and stops the refresh spinner. A call starts only when CallState reports idle, this
 * device has a record in the database and the chosen host has a non-empty device id.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.AddressBookQueryDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

public class AddressListFragment extends Fragment{
    /**
     * Message codes for the handler: UPADDRESSBOOK rebinds the list, GONE_REFSH hides the spinner
     * and CALL starts a call. ADDRESSBOOK_CALL is not a message code; it travels in arg1 of a CALL
     * message to mark that msg.obj holds the target host.
     */
    private static final int UPADDRESSBOOK = 1;
    private static final int GONE_REFSH = 2;
    private static final int CALL = 3;
    private static final int ADDRESSBOOK_CALL = 4;

    /**
     * Static, so one fragment and one element are shared by every caller of newInstance.
     */
    private static AddressListFragment addressListFragment;
    private static Element element;
    private UniversalRecyclerAdapter<PlayerInfo> addressBookAdapter;
    private SwipeRefreshLayout addressRefreshLayout;
    private View view;
    private RecyclerView addressBookRecycle;
    private List<PlayerInfo> addressBookList = new ArrayList<PlayerInfo>();
    private AddressBookQueryDialog dialog;
    private String DeviceId;

    /**
     * Only the first call stores element_ and creates the fragment. Later calls ignore their
     * argument and return that same instance.
     */
    public static AddressListFragment newInstance(Element element_){
        if(addressListFragment == null){
            element = element_;
            addressListFragment = new AddressListFragment();
        }
        return addressListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.address_list_fragment_layout, container, false);
        addressRefreshLayout = view.findViewById(R.id.id_address_refresh);
        addressBookRecycle = view.findViewById(R.id.id_address_book);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The CALL case looks up this device id to build the caller side of a call.
        DeviceId = DataProvider.getInstance().getDeviceId();
        // The list is cleared and refilled in place rather than replaced, because the adapter
        // built below wraps this same list object and later refreshes mutate it too.
        List<PlayerInfo> list = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
        if(addressBookList.size() != 0){
            addressBookList.clear();
        }
        if(list != null){
            addressBookList.addAll(list);
        }
        addressRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW,
                Color.BLACK, Color.GREEN,Color.CYAN,Color.RED);
        // The database reload runs inside the refresh callback, and UPADDRESSBOOK is then posted
        // so the adapter picks up the rows. The spinner is hidden 2000 ms later whether or not the
        // reload threw.
        addressRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    List<PlayerInfo> list = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
                    if(addressBookList.size() != 0){
                        addressBookList.clear();
                    }
                    if(list != null){
                        addressBookList.addAll(list);
                    }
                    handler.sendEmptyMessage(UPADDRESSBOOK);
                }catch (Exception e){
                    // a failed reload leaves the list as it is
                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        addressBookRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binds each PlayerInfo to one row showing number, name, ip and ward, and makes the row
        // open the call dialog for that entry.
        addressBookAdapter = new UniversalRecyclerAdapter<PlayerInfo>(R.layout.address_book_recycle_item, getActivity(), addressBookList) {
            @Override
            public void setContent(ViewHolder viewHolder, final PlayerInfo data, int position) {
                TextView order_text = viewHolder.itemView.findViewById(R.id.id_order_text);
                TextView name = viewHolder.itemView.findViewById(R.id.id_name);
                TextView ip = viewHolder.itemView.findViewById(R.id.id_ip);
                TextView beat = viewHolder.itemView.findViewById(R.id.id_beat);
                LinearLayout id_item_layout = viewHolder.itemView.findViewById(R.id.id_item_layout);

                order_text.setTextColor(Color.WHITE);
                // position becomes a 1-based row number. Row 1 is odd and gets a blue number cell
                // with grey cells, row 2 gets white cells with blue number text, and the colours
                // keep alternating.
                position=position+1;
                if(position % 2 == 0){
                    order_text.setTextColor(Color.BLUE);
                    order_text.setBackgroundColor(Color.parseColor("#ffffff"));
                    name.setBackgroundColor(Color.parseColor("#ffffff"));
                    ip.setBackgroundColor(Color.parseColor("#ffffff"));
                    beat.setBackgroundColor(Color.parseColor("#ffffff"));
                }else{
                    order_text.setBackgroundColor(Color.parseColor("#4876FF"));
                    name.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    ip.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    beat.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    order_text.setTextColor(Color.WHITE);
                }
                order_text.setText(position+"");
                name.setText(data.getName());
                ip.setText(data.getIp());
                if(data.getWard() != null){
                    beat.setText(data.getWard());
                }
                // The listener captures this row's PlayerInfo, so the dialog and any call started
                // from it target that host.
                id_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreateAddressBookDialog(data);
                    }
                });
            }
        };
        addressBookRecycle.setAdapter(addressBookAdapter);
    }

    /**
     * Time of the last tap on any row, used to debounce dialog creation.
     */
    private long lastCreateDialogTime = 0;
    public void CreateAddressBookDialog(final PlayerInfo playerInfo){
        long currentTime = System.currentTimeMillis();
        // A dialog opens only when more than 800 ms have passed since the previous tap. The
        // timestamp below is updated on every tap, including suppressed ones. Taps at 0, 500 and
        // 1200 ms open a single dialog, because the gaps 500 and 700 are both at most 800.
        if (currentTime - lastCreateDialogTime > 800) {
            dialog = new AddressBookQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            // First call button. arg2 keeps its default of 0, and the handler passes it on as the
            // voice/video setting; the second button sends 2 instead.
            dialog.setOnCallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A call is requested only when no call is in progress. Otherwise a long toast
                    // says a call is ongoing and the call cannot be placed, and the dialog stays
                    // open.
                    if(CallState.getCurrentCallState()==CallState.CALL_STATE_IDLE){
                        Message message1=new Message();
                        message1.what=CALL;
                        message1.obj=playerInfo;
                        message1.arg1=ADDRESSBOOK_CALL;
                        handler.sendMessage(message1);
                        if(dialog !=null){
                            dialog.dismiss();
                        }
                    }else{
                        Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.setOnCall2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(CallState.getCurrentCallState()==CallState.CALL_STATE_IDLE){
                        Message message1=new Message();
                        message1.what=CALL;
                        message1.obj=playerInfo;
                        message1.arg1=ADDRESSBOOK_CALL;
                        message1.arg2=2;
                        handler.sendMessage(message1);
                        if(dialog !=null){
                            dialog.dismiss();
                        }
                    }else{
                        Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.show();
            dialog.initAddressBookData(playerInfo);
        }
        lastCreateDialogTime = currentTime;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPADDRESSBOOK:
                    addressBookAdapter.changeData(addressBookList);
                    break;
                case GONE_REFSH:
                    addressRefreshLayout.setRefreshing(false);
                    break;
                case CALL:
                    // The caller side is this device's own record. If it is missing, no call
                    // starts and a toast says the host has no bound device.
                    PlayerInfo mPlayerModel = PlayerInfoDbHelper.getInstance().selectByDeviceId(DeviceId);
                    //主机没有绑定设备时弹出提示
                    if (mPlayerModel != null) {
                        // call_type is always 0 here. Each call gets a fresh random UUID as its id
                        // and the WebRTC socket port from PortInfo.
                        int call_type = 0;
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(),mPlayerModel);
                        rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                        rtcCallModel.setCallType(call_type);
                        rtcCallModel.setCallVoiceVideo(msg.arg2);
                        if (msg.arg1 == ADDRESSBOOK_CALL) {
                            PlayerInfo obj = (PlayerInfo) msg.obj;
                            // This break leaves the whole switch, so no call activity starts when
                            // the chosen host has no device id.
                            if (obj == null || TextUtils.isEmpty(obj.getDeviceId())) {
                                Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                                break;
                            } else {
                                rtcCallModel.setLocalObj(obj);
                            }
                        }
                        // The model carries this device's record as the caller and the tapped host
                        // via setLocalObj.
                        DataProvider.getInstance().startCallActivity(getActivity(),rtcCallModel,true);
                    }else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
}
