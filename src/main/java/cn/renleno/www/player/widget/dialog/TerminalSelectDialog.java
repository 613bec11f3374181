/*
 * Lets the user pick terminals from the devices stored in the local device table and reports the
 * ticked ones back. The constructor builds one TerminalSelectBean per stored PlayerInfo, pre-ticks
 * those equal to a bean in the passed list, and shows them in a two-column grid. Row checkboxes
 * write straight into their bean, and the three select-all boxes flip whole code groups through
 * setHostIsChecked. On confirm, the ticked beans are gathered in list order for the registered
 * listener and the dialog closes.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.model.hospital.TerminalSelectBean;
import cn.renleno.www.player.utils.BeanUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TerminalSelectDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

    RecyclerView mRecycleview;
    CheckBox mCbAllBed;
    CheckBox mCbAllRoom;
    CheckBox mCbAllHost;

    TextView mTvClose;
    TextView mTvConfirm;

    /**
     * Backing list shared with the adapter: row checkboxes, setHostIsChecked and confirm all read
     * or write the checked flag on these same bean objects.
     */
    List<TerminalSelectBean> mTerminalBeans = new ArrayList<>();

    UniversalRecyclerAdapter<TerminalSelectBean> mSelectAdapter;


    private OnTerminalSelectListener onTerminalSelectListener;

    /**
     * Raw device rows from the database, kept so row binding can find the device with a bean's
     * deviceId. If the query returns null, no beans are built, so no row is ever bound against a
     * null list.
     */
    List<PlayerInfo> mTotalPlayerInfos;

    public TerminalSelectDialog(Context context, List<TerminalSelectBean> terminalInfo) {
        super(context, R.style.dialogstyle1);
        init(terminalInfo);
    }

    private void init(List<TerminalSelectBean> selectBeanList) {

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_terminal_select,null);
        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Width is half the screen width, e.g. 540 px on a 1080 px wide screen; height follows the
        // content.
        layoutParams.width = (int)(ScreenUtil.getScreenWidth(getContext()) * 0.5f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);


        mRecycleview = (RecyclerView)contentView.findViewById(R.id.id_recycleview);
        mCbAllBed = (CheckBox) contentView.findViewById(R.id.id_all_bed);
        mCbAllRoom = contentView.findViewById(R.id.id_all_room);
        mCbAllHost = contentView.findViewById(R.id.id_all_host);
        mTvClose = (TextView) contentView.findViewById(R.id.tv_close);
        mTvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);


        mRecycleview.setLayoutManager(new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false));
        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllDevices();
        mTotalPlayerInfos = playerInfos;
        if(playerInfos != null && playerInfos.size() > 0){
            for(int i = 0 ; i < mTotalPlayerInfos.size() ; ++i){
                PlayerInfo playerInfo = mTotalPlayerInfos.get(i);
                TerminalSelectBean terminalSelectBean = new TerminalSelectBean();
                BeanUtil.fatherToChild(playerInfo,terminalSelectBean);
                // Pre-selection uses List.contains, so it relies on TerminalSelectBean's equals
                // matching a freshly filled bean against the caller's beans, not on object
                // identity.
                terminalSelectBean.setChecked(selectBeanList.contains(terminalSelectBean));
                mTerminalBeans.add(terminalSelectBean);
            }
        }

        mSelectAdapter = new UniversalRecyclerAdapter<TerminalSelectBean>(R.layout.item_terminal_select,getContext(),mTerminalBeans){

            @Override
            public void setContent(ViewHolder viewHolder, TerminalSelectBean data, int position) {
                CheckBox cb = (CheckBox)viewHolder.getItemView().findViewById(R.id.id_checkbox);
                //复用的条目先移除旧监听,避免改动上一条数据
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(data.isChecked());

                // A label is set only when a stored device has the same deviceId, and the first
                // match ends the search. The text comes from the bean: bed name for code "6-108",
                // room name for "6-107", name for codes PlayerCode.isRtcHostTerminal accepts;
                // other codes get no text here.
                for(int i = 0 ; i < mTotalPlayerInfos.size() ; ++i){
                    PlayerInfo playerInfo = mTotalPlayerInfos.get(i);
                    if(TextUtils.equals(playerInfo.getDeviceId(),data.getDeviceId())){
                        if("6-108".equals(data.getCode())){
                            cb.setText(YhdjHelper.dealBedName(data.getBed()));
                        } else if("6-107".equals(data.getCode())){
                            cb.setText(YhdjHelper.dealRoomName(data.getRoom()));
                        } else if(PlayerCode.isRtcHostTerminal(data.getCode())){
                            cb.setText(data.getName());
                        }
                        break;
                    }
                }

                // Attached only after setChecked so restoring the state does not fire it; it
                // captures this row's bean, so later taps change only that bean.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.setChecked(isChecked);
                    }
                });
            }
        };
        mRecycleview.setAdapter(mSelectAdapter);


        // With no listener registered the tap does nothing and the dialog stays open; otherwise
        // ticked beans are collected in adapter order, handed over, then the dialog closes.
        mTvConfirm.setOnClickListener(v -> {
            if(onTerminalSelectListener != null) {

                List<TerminalSelectBean> finalSelectTerminals = new ArrayList<>();

                List<TerminalSelectBean> totalTerminals = mSelectAdapter.getDatas();
                for(int i = 0 ; i < totalTerminals.size() ;++i){
                    if(totalTerminals.get(i).isChecked()){
                        finalSelectTerminals.add(totalTerminals.get(i));
                    }
                }

                onTerminalSelectListener.onSetResult(finalSelectTerminals);
                dismiss();
            }
        });
        mTvClose.setOnClickListener(v -> dismiss());


        mCbAllBed.setOnCheckedChangeListener(this);
        mCbAllRoom.setOnCheckedChangeListener(this);
        mCbAllHost.setOnCheckedChangeListener(this);
    }

    /**
     * Maps each select-all box to a code group: bed box to "6-108", room box to "6-107", host box
     * to "6-101", which setHostIsChecked widens to include "6-102". Ticking sets the group,
     * unticking clears it; the boxes are not updated from row taps.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == mCbAllBed){
            if(isChecked){
                //全选
                setHostIsChecked(true,"6-108");
            }else {
                //全不选
                setHostIsChecked(false,"6-108");
            }
        }else if(buttonView == mCbAllRoom){
            if(isChecked){
                //全选
                setHostIsChecked(true,"6-107");
            }else {
                //全不选
                setHostIsChecked(false,"6-107");
            }
        }else if(buttonView == mCbAllHost){
            if(isChecked){
                //全选
                setHostIsChecked(true, "6-101");
            }else {
                //全不选
                setHostIsChecked(false,"6-101");
            }
        }
    }

    /**
     * Sets the flag on every bean in the group and leaves the rest alone. For "6-101" both "6-101"
     * and "6-102" beans match, otherwise only an exact code. Example: beans coded 6-101, 6-102,
     * 6-108 with ("6-101", true) tick only the first two.
     */
    public void setHostIsChecked(boolean isChecked,String code){
        for(int i = 0 ; i < mTerminalBeans.size() ;++i){
            TerminalSelectBean terminalSelectBean = mTerminalBeans.get(i);
            //"6-101"同时包含"6-102"类型的终端
            if(code.equals("6-101")){
                if(terminalSelectBean.getCode().equals("6-101") || terminalSelectBean.getCode().equals("6-102")){
                    terminalSelectBean.setChecked(isChecked);
                }
            } else if(terminalSelectBean.getCode().equals(code)){

                terminalSelectBean.setChecked(isChecked);
            }

        }
        // Passes the same, now updated list back to the adapter so the grid shows the new states.
        mSelectAdapter.changeData(mTerminalBeans);
    }


    /**
     * Receives the ticked beans on confirm; the list is built fresh each time and may be empty.
     */
    public interface OnTerminalSelectListener {
        void onSetResult(List<TerminalSelectBean> selectedBeans);
    }

    public void setOnTerminalSelectListener(OnTerminalSelectListener onTerminalSelectListener) {
        this.onTerminalSelectListener = onTerminalSelectListener;
    }
}
