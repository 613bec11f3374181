/*
 * Lets the user pick playback terminals from every device in the local device store, shown as a
 * two-column grid of check boxes. Three master boxes tick or clear whole groups of terminals by
 * device code. One TerminalSelectBean is built per stored device and kept in mTerminalBeans. The
 * row check boxes, the master boxes and the confirm button all read and write the checked flag on
 * those same bean objects. On confirm the checked beans are collected and passed to
 * OnTerminalSelectListener, and then the dialog closes.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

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
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.Fragment.broadcast.TerminalSelectBean;
import cn.renleno.www.playercomponents.util.BeanUtils;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TerminalSelectDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {
    RecyclerView mRecycleview;
    CheckBox mCbAllBed;
    CheckBox mCbAllRoom;
    CheckBox mCbAllHost;
    TextView mTvClose;
    TextView mTvConfirm;
    UniversalRecyclerAdapter<TerminalSelectBean> mSelectAdapter;
    List<PlayerInfo> mTotalPlayerInfos;//所有播放终端设备
    /**
     * Backs the grid. The adapter is built on this same list instance, so flags changed here are
     * what the rows show and what confirm reads.
     */
    List<TerminalSelectBean> mTerminalBeans = new ArrayList<>();
    private OnTerminalSelectListener onTerminalSelectListener;

    public TerminalSelectDialog(Context context, List<TerminalSelectBean> selectBeans) {
        super(context, R.style.dialogstyle1);
        init(selectBeans);
    }

    /**
     * selectBeans 已选中的终端设备列表
     *
     * @param selectBeans
     */
    private void init(List<TerminalSelectBean> selectBeans) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_terminal_select, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.5f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(layoutParams);

        mRecycleview = viewGroup.findViewById(R.id.id_recycleview);
        mCbAllBed = viewGroup.findViewById(R.id.id_all_bed);
        mCbAllRoom = viewGroup.findViewById(R.id.id_all_room);
        mCbAllHost = viewGroup.findViewById(R.id.id_all_host);
        mTvClose = viewGroup.findViewById(R.id.tv_close);
        mTvConfirm = viewGroup.findViewById(R.id.tv_confirm);

        mRecycleview.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        // The result can be null or empty; either way no beans are created and the grid stays
        // empty.
        mTotalPlayerInfos = PlayerInfoDbUtil.getInstance().selectAllDevices();
        if (mTotalPlayerInfos != null) {
            if (mTotalPlayerInfos.size() > 0) {
                for (int i = 0; i < mTotalPlayerInfos.size(); i++) {
                    PlayerInfo playerInfo = mTotalPlayerInfos.get(i);
                    TerminalSelectBean terminalSelectBean = new TerminalSelectBean();
                    // The bean is filled from the device record before the contains check below,
                    // because that check compares whole beans.
                    BeanUtils.fatherToChild(playerInfo, terminalSelectBean);
                    // Pre-selection relies on how TerminalSelectBean defines equality. A device
                    // starts checked only if the caller passed in a bean equal to it.
                    terminalSelectBean.setChecked(selectBeans.contains(terminalSelectBean));
                    mTerminalBeans.add(terminalSelectBean);
                }
            }
        }
        mSelectAdapter = new UniversalRecyclerAdapter<TerminalSelectBean>(R.layout.item_terminal_select, getContext(), mTerminalBeans) {
            @Override
            public void setContent(ViewHolder viewHolder, TerminalSelectBean data, int position) {
                CheckBox checkBox = viewHolder.getItemView().findViewById(R.id.id_checkbox);
                // The listener is detached first so that setChecked on a recycled row cannot fire
                // the previous row's listener and overwrite that other bean's flag.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(data.isChecked());

                // Finds the device with the same id to choose the label: "WM_8" rows show the bed,
                // "WM_7" rows show the room, and RTC host codes show the name. Other codes leave
                // the text unchanged.
                for (int i = 0; i < mTotalPlayerInfos.size(); i++) {
                    PlayerInfo playerInfo = mTotalPlayerInfos.get(i);
                    if (TextUtils.equals(playerInfo.getDeviceId(), data.getDeviceId())) {
                        if ("WM_8".equals(data.getCode())) {
                            checkBox.setText(Utils.dealBedName(data.getBed()));
                        } else if ("WM_7".equals(data.getCode())) {
                            checkBox.setText(Utils.dealRoomName(data.getRoom()));
                        } else if (PlayerCode.isRtcHostTerminal(data.getCode())) {
                            checkBox.setText(data.getName());
                        }
                        break;
                    }
                }

                // The listener is attached only after the state is set, so only user taps update
                // this row's bean.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.setChecked(isChecked);
                    }
                });
            }
        };
        mRecycleview.setAdapter(mSelectAdapter);
        mTvConfirm.setOnClickListener(v -> {
            if (onTerminalSelectListener != null) {
                List<TerminalSelectBean> finalSelectTerminals = new ArrayList<>();
                // Walks the adapter's data, which is the mTerminalBeans list built above, and
                // keeps the checked beans in grid order. An empty result is still delivered.
                List<TerminalSelectBean> totalTerminals = mSelectAdapter.getDatas();
                for (int i = 0; i < totalTerminals.size(); i++) {
                    TerminalSelectBean selectBean = totalTerminals.get(i);
                    if (selectBean.isChecked()) {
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each master box maps to one group, and its check state is passed straight through.
        // Unticking a master box therefore clears every terminal in that group, including ones
        // ticked one by one.
        if (buttonView == mCbAllBed) {
            if (isChecked) {
                setHostIsChecked(true, "WM_8");
            } else {
                setHostIsChecked(false, "WM_8");
            }
        } else if (buttonView == mCbAllRoom) {
            if (isChecked) {
                setHostIsChecked(true, "WM_7");
            } else {
                setHostIsChecked(false, "WM_7");
            }
        } else if (buttonView == mCbAllHost) {
            if (isChecked) {
                setHostIsChecked(true, "WM_1");
            } else {
                setHostIsChecked(false, "WM_1");
            }
        }
    }

    /**
     * Sets the flag on every bean whose code matches. "WM_1" is widened to also cover "WM_2", so
     * the host master box toggles both codes. For example, with beans coded WM_8, WM_1 and WM_2,
     * calling this with (true, "WM_1") ticks only the second and third.
     */
    public void setHostIsChecked(boolean isChecked, String code) {
        for (int i = 0; i < mTerminalBeans.size(); i++) {
            TerminalSelectBean terminalSelectBean = mTerminalBeans.get(i);
            if (code.equals("WM_1")) {
                if (terminalSelectBean.getCode().equals("WM_1") || terminalSelectBean.getCode().equals("WM_2")) {
                    terminalSelectBean.setChecked(isChecked);
                }
            } else {
                if (terminalSelectBean.getCode().equals(code)) {
                    terminalSelectBean.setChecked(isChecked);
                }
            }
        }
        // Hands the modified list to the adapter so the visible boxes are bound again from the new
        // flags.
        mSelectAdapter.changeData(mTerminalBeans);

    }

    /**
     * Receives only the checked beans, in the order they appear in the grid.
     */
    public interface OnTerminalSelectListener {
        void onSetResult(List<TerminalSelectBean> selectList);
    }

    public void setOnTerminalSelectListener(OnTerminalSelectListener onTerminalSelectListener) {
        this.onTerminalSelectListener = onTerminalSelectListener;
    }
}
