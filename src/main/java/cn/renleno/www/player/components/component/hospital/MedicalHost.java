package cn.renleno.www.player.components.component.hospital;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.fragment.AddressListFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.BedFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.BroadCastFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.EventFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.MonitorFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.OperationFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.RoomFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.SettingFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.VisitingMachineFragment;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.PluginManager;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.services.db.BroadcastScheduleTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.utils.BellUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.components.util.view.BadgeView;

import java.util.Date;

import org.bradarex.apprtc.CallState;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Hospital host element with a tab bar of buttons. Each button's view id keys one cached Fragment
 * in fragmentMap, and only the tab in lastTag is meant to be showing.
 */
public class MedicalHost extends BaseElementView implements View.OnClickListener, EventFragment.EventInterface {
    private static final String TAG = MedicalHost.class.getSimpleName();

    private ProgramPlayer programPlayer;
    private FragmentManager fragmentManager;
    private BadgeView badgeView;
    private Context context;
    private View view;
    private TextView bedButton, roomButton, visitingMachineButton, eventButton, addressListButton, broadcastButton,settingButton,operationButton,monitorButton,wardText;
    private TextView lastSelectButton;
    private LinearLayout buttonLayout;
    private State state = State.NONE;
    /**
     * Keyed by button view id. An entry is created the first time its tab is opened and is only
     * dropped in release().
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();
    private int lastTag = 0;//上次选择的tab
    private boolean isShow_Broadcast = false;
    private boolean isHideBeds = false;
    private boolean isHideRooms = false;
    private boolean isShow_visitingMachine = false;
    private boolean isShow_surgeryRoom = false;
    private boolean isHideSetting = false;
    private boolean isHideAddressBook = false;
    private boolean isShow_Monitor = false;

    /**
     * Message codes for handler. The event-count and reschedule messages are removed before
     * re-posting, so repeated requests collapse into one.
     */
    private final int UPDATA_EVENT_COUNT = 1;
    private final int EXECUTE_AUDIO_BROADCAST = 2;
    private final int REFRESH_BROADCAST_SCHEDULE = 3;

    public MedicalHost(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the root's layout_ attributes are dropped once addView
        // places it.
        view = LayoutInflater.from(context).inflate(R.layout.medical_host_layout, null);
        bedButton = (TextView) view.findViewById(R.id.bt_bed);
        roomButton = (TextView) view.findViewById(R.id.bt_room);
        visitingMachineButton = (TextView) view.findViewById(R.id.bt_visiting_machine);
        eventButton = (TextView) view.findViewById(R.id.bt_event);
        monitorButton = (TextView) view.findViewById(R.id.bt_monitor);
        addressListButton = (TextView) view.findViewById(R.id.bt_address_list);
        broadcastButton = (TextView) view.findViewById(R.id.bt_broadcast);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_bt_layout);
        settingButton = (TextView) view.findViewById(R.id.btn_setting);
        operationButton = (TextView) view.findViewById(R.id.bt_operation);
        wardText = (TextView) view.findViewById(R.id.ward);
        bedButton.setOnClickListener(this);
        roomButton.setOnClickListener(this);
        visitingMachineButton.setOnClickListener(this);
        eventButton.setOnClickListener(this);
        addressListButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        monitorButton.setOnClickListener(this);
        addView(view);
    }


    /**
     * 设置对应的element数据
     *
     * @param element
     */
    @Override
    public void setElement(Element element) {
        // initElement reads element data, so it must run after super.setElement has stored the
        // element.
        super.setElement(element);
        initElement();
        YhdjHelper.initAmplify(context, "amplify");
        // Buttons are removed before the first remaining child is picked below, so the starting
        // tab is always the first visible one.
        if (!isShow_Broadcast) {//广播的显示/隐藏
            buttonLayout.removeView(broadcastButton);
        }
        if (isHideBeds) {//床位的显示/隐藏
            buttonLayout.removeView(bedButton);
        }
        if (isHideRooms) {//房间的显示/隐藏
            buttonLayout.removeView(roomButton);
        }
        if (!isShow_visitingMachine) {//来访机的显示/隐藏
            buttonLayout.removeView(visitingMachineButton);
        }
        if (!isShow_surgeryRoom) {//手术排班显示/隐藏
            buttonLayout.removeView(operationButton);
        }
        if (isHideSetting) {//系统设置显示/隐藏
            buttonLayout.removeView(settingButton);
        }
        if (isHideAddressBook) {//通讯录显示/隐藏
            buttonLayout.removeView(addressListButton);
        }
        if (!isShow_Monitor) {//监控显示/隐藏
            buttonLayout.removeView(monitorButton);
        }
        // fragmentManager comes from the enclosing ProgramPlayer and must be set before
        // initFragment or switchFragment runs.
        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());
        fragmentManager = programPlayer.getFragmentManager();
        // If every button was hidden, no fragment is shown and lastTag stays 0.
        if (buttonLayout.getChildCount() != 0) {
            initFragment(buttonLayout.getChildAt(0).getId());
        }
        badgeView = new BadgeView(context);
        badgeView.setTargetView(eventButton);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);// 角标显示在按钮的右上角位置。
        badgeView.setBadgeMargin(0, context.getResources().getDimensionPixelSize(R.dimen.px5), context.getResources().getDimensionPixelSize(R.dimen.px5), 0);
        badgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        badgeView.setShadowLayer(context.getResources().getDimensionPixelSize(R.dimen.px5), -1, -1, Color.RED);
        badgeView.setHideOnNull(true);//设置为空是是否隐藏

        // A negative unread count is shown as 0.
        int count = PlayerInfoDbHelper.getInstance().getUnReadCount();
        if (count >= 0) {
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setBadgeCount(0);
        }
        BellUtil.getInstance(context).saveBell();

        if (isShow_Monitor) {
            // Native player libraries are loaded only when the plugin check passes. Load failures
            // are swallowed so the host still starts without monitor playback.
            if (PluginManager.getInstance().checkPluginLibraries(context, 3)) {
                try {
                    IjkMediaPlayer.loadLibrariesOnce(null);
                    IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                    IjkMediaPlayer.native_profileBegin("libijkffmpeg.so");
                    IjkMediaPlayer.native_profileBegin("libijksdl.so");
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Shows the first tab. It does not hide a previous fragment or clear a previous selection, so
     * it suits only the initial tab. Tags with no branch here (broadcast, setting) leave f null
     * and show nothing. The monitor tab without its plugin returns early, leaving lastTag
     * unchanged.
     */
    public void initFragment(int tag) {
        Fragment f = fragmentMap.get(tag);
        if (f == null) {
            if (tag == R.id.bt_bed) {
                bedButton.setSelected(true);
                lastSelectButton = bedButton;
                f = BedFragment.newInstance(element);
            } else if (tag == R.id.bt_room) {
                roomButton.setSelected(true);
                lastSelectButton = roomButton;
                f = RoomFragment.newInstance(element);
            } else if (tag == R.id.bt_visiting_machine) {
                visitingMachineButton.setSelected(true);
                lastSelectButton = visitingMachineButton;
                f = VisitingMachineFragment.newInstance(element);
            } else if (tag == R.id.bt_event) {
                eventButton.setSelected(true);
                lastSelectButton = eventButton;
                EventFragment eventFragment = EventFragment.newInstance(element);
                f = eventFragment;
                eventFragment.setEventInterface(this);
            } else if (tag == R.id.bt_address_list) {
                addressListButton.setSelected(true);
                lastSelectButton = addressListButton;
                f = AddressListFragment.newInstance(element);
            } else if (tag == R.id.bt_operation) {
                operationButton.setSelected(true);
                lastSelectButton = operationButton;
                f = OperationFragment.newInstance(element);
            } else if (tag == R.id.bt_monitor) {
                if (!PluginManager.getInstance().checkPluginLibraries(context, 3)) {
                    ToastUtil.showToast(context, "请安装jkplayer播放插件，才能使用监控功能");
                    return;
                }
                monitorButton.setSelected(true);
                lastSelectButton = monitorButton;
                f = MonitorFragment.newInstance(element);
            }
            fragmentMap.put(tag, f);
        }
        if (f == null)
            return;
        // commitAllowingStateLoss does not throw if the host already saved its state, but such a
        // transaction can be lost on restore.
        if (!f.isAdded())
            fragmentManager.beginTransaction().add(R.id.fragment_container, f).show(f).commitAllowingStateLoss();
        else
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
        lastTag = tag;
    }

    /**
     * Boolean.parseBoolean gives false for a missing or non-"true" value. So "isShow" flags
     * default to hidden and "isHide" flags default to shown. The catch also covers getElementData
     * failing.
     */
    public void initElement() {
        try {
            isShow_Broadcast = Boolean.parseBoolean(element.getElementData().get("isShow_broadcast"));
        } catch (Exception e) {
            isShow_Broadcast = false;
        }
        try {
            isHideBeds = Boolean.parseBoolean(element.getElementData().get("isHide_bed"));
        } catch (Exception e) {
            isHideBeds = false;
        }
        try {
            isHideRooms = Boolean.parseBoolean(element.getElementData().get("isHide_room"));
        } catch (Exception e) {
            isHideRooms = false;
        }
        try {
            isShow_visitingMachine = Boolean.parseBoolean(element.getElementData().get("isShow_visit"));
        } catch (Exception e) {
            isShow_visitingMachine = false;
        }
        try {
            isShow_surgeryRoom = Boolean.parseBoolean(element.getElementData().get("isShow_surgeryRoom"));
        } catch (Exception e) {
            isShow_surgeryRoom = false;
        }
        try {
            isHideSetting = Boolean.parseBoolean(element.getElementData().get("isHide_setting"));
        } catch (Exception e) {
            isHideSetting = false;
        }
        try {
            isHideAddressBook = Boolean.parseBoolean(element.getElementData().get("isHide_addressBook"));
        } catch (Exception e) {
            isHideAddressBook = false;
        }
        try {
            isShow_Monitor = Boolean.parseBoolean(element.getElementData().get("isShow_monitor"));
        } catch (Exception e) {
            isShow_Monitor = false;
        }
    }

    /**
     * Every play() rebuilds the pending broadcast timer from the schedule table.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
        refreshBroadcastSchedule();
    }

    /**
     * 刷新未读事件数，执行并刷新预约广播的计时器
     */
    private Handler handler = new Handler() {
        // All three messages run on the looper this Handler was created on. Badge and fragment
        // changes therefore happen on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_EVENT_COUNT:
                    int count = PlayerInfoDbHelper.getInstance().getUnReadCount();
                    if (count >= 0) {
                        badgeView.setBadgeCount(count);
                    } else {
                        badgeView.setBadgeCount(0);
                    }
                    break;
                case EXECUTE_AUDIO_BROADCAST:
                    // Only a ProgramAudioBean payload opens the broadcast tab. It is passed
                    // through a Bundle so BroadCastFragment can read it back with
                    // BundleKit.getValue.
                    if (msg.obj instanceof ProgramAudioBean) {
                        switchFragment(R.id.bt_broadcast,BundleKit.setValue(msg.obj));
                        // The next schedule lookup runs 10 s (1000 * 10 ms) after a broadcast
                        // fires, not immediately.
                        handler.sendEmptyMessageDelayed(REFRESH_BROADCAST_SCHEDULE, 1000 * 10);
                    }
                    break;
                case REFRESH_BROADCAST_SCHEDULE:
                    refreshBroadcastSchedule();
                    break;
            }
        }
    };

    /**
     * At most one EXECUTE_AUDIO_BROADCAST is pending, because any earlier one is removed first.
     * Date.getDay() gives the local weekday, 0 = Sunday to 6 = Saturday.
     */
    public void refreshBroadcastSchedule() {
        Log.e(TAG, "refreshBroadcastSchedule");
        handler.removeMessages(EXECUTE_AUDIO_BROADCAST);
        Date date = new Date();
        int dayIndex = date.getDay();
        Log.e(TAG, "refreshBroadcastSchedule dayIndex " + dayIndex);

        //查找后续广播计划
        for (int i = 0; i < 8; i++) {
            BroadcastScheduleTable table0 = (BroadcastScheduleTable) BaseTable.getInstance(BroadcastScheduleTable.class.getName());
            ProgramAudioBean bean = table0.queryDataByCurTime(dayIndex, i);
            if (bean == null) {
                // Wraps the weekday, e.g. 6 -> 7 -> 0. The same modulo would hold for any larger
                // value.
                if (++dayIndex >= 7) dayIndex = dayIndex % 7;
                continue;
            }
            Message msg = Message.obtain();
            msg.what = EXECUTE_AUDIO_BROADCAST;
            msg.obj = bean;
            // getDelayTime() is used directly as the delay in milliseconds.
            handler.sendMessageDelayed(msg, bean.getDelayTime());
            break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        setVisibility(INVISIBLE);
    }

    /**
     * All cached fragments go in one transaction. executePendingTransactions runs it at once,
     * before the map is cleared and the views are removed. Errors are printed and release
     * continues.
     */
    @Override
    public void release() {
        super.release();
        handler.removeCallbacksAndMessages(null);
        try {
            if (fragmentManager != null && fragmentMap.size() != 0) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (int i = 0; i < fragmentMap.size(); i++) {//删除缓存的fragment
                    transaction.remove(fragmentMap.valueAt(i));
                }
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                fragmentMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        switchFragment(v.getId());
    }

    public void switchFragment(int tag) {
        switchFragment(tag, null);
    }

    /**
     * Tab changes are refused while CallState reports a non-zero speech state. In that case only a
     * toast is shown.
     */
    public void switchFragment(int tag, Bundle args) {
        if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
            // Re-selecting the current tab changes nothing, except that the broadcast tab receives
            // the new schedule args.
            if (lastTag != tag) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment f = null;
                if (tag == R.id.bt_bed) {//床位管理
                    selectButton(bedButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = BedFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }

                } else if (tag == R.id.bt_room) {//房间管理
                    selectButton(roomButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = RoomFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                } else if (tag == R.id.bt_visiting_machine) {//来访机
                    selectButton(visitingMachineButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = VisitingMachineFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                } else if (tag == R.id.bt_event) {//事件查询
                    selectButton(eventButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        EventFragment eventFragment = EventFragment.newInstance(element);
                        f = eventFragment;
                        eventFragment.setEventInterface(this);
                        fragmentMap.put(tag, f);
                    }

                } else if (tag == R.id.bt_address_list) {//通讯录
                    selectButton(addressListButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = AddressListFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                } else if (tag == R.id.bt_broadcast) {//广播管理
                    selectButton(broadcastButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = BroadCastFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                    ((BroadCastFragment) f).setCurrentBroadcastSchedule(BundleKit.getValue(args, null));
                } else if (tag == R.id.btn_setting) {//系统设置
                    selectButton(settingButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = SettingFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                } else if (tag == R.id.bt_operation) {//手术排班
                    selectButton(operationButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = OperationFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                } else if (tag == R.id.bt_monitor) {//监控
                    selectButton(monitorButton);
                    f = fragmentMap.get(tag);
                    if (f == null) {
                        f = MonitorFragment.newInstance(element);
                        fragmentMap.put(tag, f);
                    }
                }


                // The fragment under lastTag is hidden before the new one is shown, so one tab is
                // visible at a time. commitAllowingStateLoss does not throw when a timer switches
                // after the host saved its state.
                if (f != null && !f.isAdded())
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragmentMap.get(lastTag)).add(R.id.fragment_container, f).show(f).commitAllowingStateLoss();
                else if (f != null)
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragmentMap.get(lastTag)).show(f).commitAllowingStateLoss();
                // The menu background is reset on every successful switch.
                findViewById(R.id.scrollview_menu).setBackground(getResources().getDrawable(R.drawable.medical_host_menu_bgk));
                // lastTag is updated only after a switch, so blocked or same-tab calls keep the
                // current tab.
                lastTag = tag;
            } else {
                Fragment f = fragmentMap.get(tag);
                if (f instanceof BroadCastFragment) {
                    ((BroadCastFragment) f).setCurrentBroadcastSchedule(BundleKit.getValue(args, null));
                }
            }
        } else {
            Toast.makeText(context, "广播中不允许切换!", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectButton(TextView button) {
        if (lastSelectButton != null)
            lastSelectButton.setSelected(false);
        button.setSelected(true);
        lastSelectButton = button;
    }


    /**
     * Unchecked cast. The caller's target type must match the fragment created for that id, or
     * assignment throws ClassCastException. Returns null for a tab never opened.
     */
    private <T extends Fragment> T getFragmentEntityClass(int defValue) {
        Fragment fragment = fragmentMap.get(defValue);
        if (fragment == null)
            return null;
        return (T) fragment;
    }

    public void updataWard() {
        PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
        if (playerInfo != null) {
            wardText.setText(playerInfo.getWard());
        }
    }

    /**
     * If the event tab exists, it reloads its log with arguments 50 and 0. Otherwise only the
     * badge count is refreshed.
     */
    public void updataCallLog() {
        EventFragment eventFragment = getFragmentEntityClass(R.id.bt_event);
        if (eventFragment != null) {
            eventFragment.updataCallLog(50, 0);
        } else {
            handler.removeMessages(UPDATA_EVENT_COUNT);
            handler.sendEmptyMessage(UPDATA_EVENT_COUNT);
        }
    }

    public void updateVisiting() {
        VisitingMachineFragment fragment = getFragmentEntityClass(R.id.bt_visiting_machine);
        if (fragment != null) {
            fragment.upVisitingMachinePlayInfo();
        }
    }

    public void updateBedFragment() {
        BedFragment fragment = getFragmentEntityClass(R.id.bt_bed);
        if (fragment != null) {
            fragment.updateData();
        }
        // A failure in the operation tab's refresh is ignored so it cannot affect the bed refresh
        // above.
        try {//手术排班
            OperationFragment fragment1 = getFragmentEntityClass(R.id.bt_operation);
            if(fragment1 != null){
                fragment1.updateData();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Broadcast state changes are dropped if the broadcast tab was never opened.
     */
    public void setBroadCastState(SessionDescriptionType type, RtcSpeechModel speechModel) {
        BroadCastFragment fragment = getFragmentEntityClass(R.id.bt_broadcast);
        if (fragment != null) {
            fragment.setBroadCastState(type, speechModel);
        }
    }

    public void stopBroadCast() {
        BroadCastFragment fragment = getFragmentEntityClass(R.id.bt_broadcast);
        if (fragment != null) {
            fragment.stopBroad();
        }
    }

    /**
     * Copies this view's drawing cache into the given canvas at its window position. Nothing is
     * drawn once stopped. The size comes from layout params width and height, so those must be
     * exact pixel values.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if (state == State.STOPED)
                return;
            ViewGroup.LayoutParams params = getLayoutParams();
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();
            int[] location = new int[2];
            getLocationInWindow(location);

            // For example, at window location (100, 50) with 800x600 params, the destination is
            // Rect(100, 50, 900, 650).
            Rect rect = new android.graphics.Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect bRect = new android.graphics.Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, bRect, rect, new Paint());
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Called back by EventFragment. It coalesces into a single badge refresh.
     */
    @Override
    public void eventUntreatedCount() {
        handler.removeMessages(UPDATA_EVENT_COUNT);
        handler.sendEmptyMessage(UPDATA_EVENT_COUNT);
    }

    /**
     * Reaches the broadcast fragment only while it is the tab currently in lastTag.
     */
    public void setSpeakerphoneOn(boolean isSpeakerphoneOn) {
        Fragment fragment = fragmentMap.get(lastTag);
        if (fragment instanceof BroadCastFragment) {
            ((BroadCastFragment) fragment).setSpeakerphoneOn(isSpeakerphoneOn);
        }
    }
}
