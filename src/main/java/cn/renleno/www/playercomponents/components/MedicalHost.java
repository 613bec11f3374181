package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Fragment.AddressListFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.BedFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.BroadCastFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.EventFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.MonitorFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.OperationFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.RoomFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.SettingFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.VisitingMachineFragment;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.playercomponents.components.util.view.BadgeView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.util.BellUtil;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bradarex.apprtc.CallState;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MedicalHost extends BaseElementView implements View.OnClickListener, EventFragment.EventInterface {

    private static final String TAG = MedicalHost.class.getSimpleName();
    private LinearLayout buttonLayout;
    private TextView bedButton;
    private TextView roomButton;
    private TextView visitingMachineButton;
    private TextView eventButton;
    private TextView addressListButton;
    private TextView broadcastButton;
    private TextView settingButton;
    private TextView operationButton;
    private TextView monitorButton;

    private TextView wardText;
    private View view;
    private Context context;
    private FragmentManager fragmentManager;
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();

    private TextView lastSelectButton;

    private int lastTag = 0;

    private boolean isShow_Broadcast = false;
    private boolean isHideBeds = false;
    private boolean isHideRooms = false;
    private boolean isShow_visitingMachine = false;
    private boolean isShow_surgeryRoom = false;
    private boolean isHideSetting = false;
    private boolean isHideAddressBook = false;
    private boolean isShow_Monitor = false;

    private ProgramPlayer programPlayer;
    private State state = State.NONE;
    private BadgeView badgeView;
    private final int UPDATA_EVENT_COUNT = 1;
    private final int EXECUTE_AUDIO_BROADCAST = 2;
    /**
     * 重复播放中间 距离刷新播放计划
     */
    private final int REFRESH_BROADCAST_SCHEDULE = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_EVENT_COUNT:
                    int count = PlayerInfoDbUtil.getInstance().getUnReadCount();
                    if (count >= 0) {
                        badgeView.setBadgeCount(count);
                    } else {
                        badgeView.setBadgeCount(0);
                    }

                    break;
                case EXECUTE_AUDIO_BROADCAST:
                    if (msg.obj instanceof ProgramAudioBean) {
                        switchFragment(R.id.bt_broadcast, BundleKit.setValue(msg.obj));
                        handler.sendEmptyMessageDelayed(REFRESH_BROADCAST_SCHEDULE,  10 * 1000);
                    }
                    break;
                case REFRESH_BROADCAST_SCHEDULE:
                    refreshBroadcastSchedule();
                    break;
            }
        }
    };

    public MedicalHost(Context context) {
        super(context);

        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.medical_host_layout,
                null);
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

//        手动配置 按钮放这里
        settingButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        monitorButton.setOnClickListener(this);
        this.addView(view);
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        initElement();
        Utils.initAmplify(context, "amplify");
        if (!isShow_Broadcast) {
            buttonLayout.removeView(broadcastButton);
        }
        if (isHideBeds) {
            buttonLayout.removeView(bedButton);
        }
        if (isHideRooms) {
            buttonLayout.removeView(roomButton);
        }
        if (!isShow_visitingMachine) {
            buttonLayout.removeView(visitingMachineButton);
        }
        if (!isShow_surgeryRoom) {
            buttonLayout.removeView(operationButton);
        }
        if (isHideSetting) {
            buttonLayout.removeView(settingButton);
        }
        if (isHideAddressBook) {
            buttonLayout.removeView(addressListButton);
        }
        if (!isShow_Monitor) {
            buttonLayout.removeView(monitorButton);
        }

        programPlayer = (ProgramPlayer) (Utils.findProgramPlayerByView(element.getParent().getView()));
        fragmentManager = programPlayer.getFragmentManager();


        // 设置默认按钮图标
        if (buttonLayout.getChildCount() != 0) {
            initFragment(buttonLayout.getChildAt(0).getId());
        }

        // 消息显示器
        badgeView = new BadgeView(context);
        // BadgeView 的位置
        badgeView.setTargetView(eventButton);
        // initfragment 之后才加载
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        // 设置偏移
        badgeView.setBadgeMargin(0, context.getResources().getDimensionPixelSize(R.dimen.px5), context.getResources().getDimensionPixelSize(R.dimen.px5), 0);
        // 标题的文本格式
        badgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        badgeView.setShadowLayer(context.getResources().getDimensionPixelSize(R.dimen.px5), -1, -1, Color.RED);
        badgeView.setHideOnNull(true);
        //使用此设置后，在控件没有显示的状态下，也启动其GONE状态。然后，在控件显示的状态下，再启动VISIBLE状态。
        int count = PlayerInfoDbUtil.getInstance().getUnReadCount();
        if (count >= 0) {
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setBadgeCount(0);
        }
        //保存铃声
        BellUtil.getInstance(context).saveBell();
        if (isShow_Monitor) {
            try {
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                IjkMediaPlayer.native_profileBegin("libijkffmpeg.so");
                IjkMediaPlayer.native_profileBegin("libijksdl.so");
            } catch (Exception e) {

            }

        }


    }

    public void initFragment(int id) {

        Fragment fragment = fragmentMap.get(id);
        if (fragment == null) {
            if (id == R.id.bt_bed) {
                bedButton.setSelected(true);
                lastSelectButton = bedButton;
                fragment = BedFragment.newInstance(element);
            } else if (id == R.id.bt_room) {
                roomButton.setSelected(true);
                lastSelectButton = roomButton;
                fragment = RoomFragment.newInstance(element);
            } else if (id == R.id.bt_visiting_machine) {
                visitingMachineButton.setSelected(true);
                lastSelectButton = visitingMachineButton;
                fragment = VisitingMachineFragment.newInstance(element);
            } else if (id == R.id.bt_event) {
                eventButton.setSelected(true);
                lastSelectButton = eventButton;
                EventFragment eventFragment = EventFragment.newInstance(element);
                eventFragment.setEventInterface(this);
                fragment = eventFragment;
            } else if (id == R.id.bt_address_list) {
                addressListButton.setSelected(true);
                lastSelectButton = addressListButton;
                fragment = AddressListFragment.newInstance(element);
            } else if (id == R.id.bt_operation) {
                operationButton.setSelected(true);
                lastSelectButton = operationButton;
                fragment = OperationFragment.newInstance(element);
            } else if (id == R.id.bt_monitor) {
                monitorButton.setSelected(true);
                lastSelectButton = monitorButton;
                fragment = MonitorFragment.newInstance(element);
            }
            fragmentMap.put(id, fragment);

        }
        if (fragment != null) {

            if (!fragment.isAdded()) {

                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).show(fragment).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().show(fragment)
                        .commitAllowingStateLoss();
            }
            lastTag = id;
        }

    }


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

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        state = State.PLAYING;
        refreshBroadcastSchedule();
    }

    /**
     * 查找最近一条启用的广播计划，并按其开始时间延时发送播放消息
     */
    public void refreshBroadcastSchedule() {
        Log.e(TAG, "refreshBroadcastSchedule");
        handler.removeMessages(EXECUTE_AUDIO_BROADCAST);
        int dayIndex = 0;
        String dayColumn = null;
        //当前时间-》当天 下一天..
        dayIndex = new Date().getDay();
        Log.e(TAG, "refreshBroadcastSchedule dayIndex " + dayIndex);
        //从当天开始逐天查找最近的广播计划
        for (int i = 0; i < 8; i++) {
            switch (dayIndex) {
                case 0:
                    dayColumn = "is_enable_sunday";
                    break;
                case 1:
                    dayColumn = "is_enable_monday";
                    break;
                case 2:
                    dayColumn = "is_enable_thuesday";
                    break;
                case 3:
                    dayColumn = "is_enable_wensday";
                    break;
                case 4:
                    dayColumn = "is_enable_thursday";
                    break;
                case 5:
                    dayColumn = "is_enable_friday";
                    break;
                case 6:
                    dayColumn = "is_enable_saturday";
                    break;
            }
            if (!TextUtils.isEmpty(dayColumn)) {
                //当天只查询开始时间晚于当前时间的计划
                String curTime = DateUtil.getDateFormat(DateUtil.formatHM, new Date());
                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                Cursor cursor;
                if (i == 0) {
                    cursor = sqLiteManager.queryData("broadcast_schedules",
                            null, dayColumn + "=? AND " +
                                    "start_time" + ">?",
                            new String[]{"1", curTime}, null, null,
                            "start_time", "0,1");
                } else {
                    cursor = sqLiteManager.queryData("broadcast_schedules",
                            null, dayColumn + "=?",
                            new String[]{"1"}, null, null,
                            "start_time", "0,1");
                }
                Log.e(TAG, "refreshBroadcastSchedule dayIndex curTime " + dayIndex + ", " + curTime);
                if (cursor != null && cursor.moveToNext()) {
                    String startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    int playCount = cursor.getInt(cursor.getColumnIndex("play_times"));
                    try {
                        String[] hms = startTime.split(":");
                        Calendar calendarStartTime = Calendar.getInstance();
                        calendarStartTime.add(Calendar.DATE, i);
                        calendarStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
                        calendarStartTime.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
                        calendarStartTime.set(Calendar.SECOND, 0);
                        Calendar calendarCur = Calendar.getInstance();
                        long delayTime = calendarStartTime.getTimeInMillis() - calendarCur.getTimeInMillis();
                        Log.e(TAG, "refreshBroadcastSchedule" + " calendarStartTime calendarCur " + DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, calendarStartTime.getTime())
                                + ", " + DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, calendarCur.getTime()));
                        //音频
                        ProgramAudioBean programAudioBean;
                        //节目播放List
                        List<ProgramAudioBean.ChildBean> programAudioBeanList;

                        String uuid = cursor.getString(cursor.getColumnIndex("program_uuid"));
                        Cursor mCursor = sqLiteManager.queryData("program_audio_list",
                                null, "program_uuid" + "=?", new String[]{uuid}, null, null, "submit_time", null);
                        if (mCursor != null && mCursor.getCount() > 0) {
                            programAudioBean = new ProgramAudioBean();//新建对象
                            programAudioBeanList = programAudioBean.getChildBeans();
                            while (mCursor.moveToNext()) {
                                String is_audio = mCursor.getString(mCursor.getColumnIndex("is_audio"));
                                String audio_uuid = mCursor.getString(mCursor.getColumnIndex("audio_uuid"));
                                String audion_name = mCursor.getString(mCursor.getColumnIndex("audio_name"));
                                String audion_path = mCursor.getString(mCursor.getColumnIndex("audio_path"));
                                if (TextUtils.equals(is_audio, "1")) {
                                    ProgramAudioBean.ChildBean childBean = new ProgramAudioBean.ChildBean(audio_uuid, audion_name, audion_path, MediaDecoder.getDuration(audion_path));//创建子类
                                    programAudioBeanList.add(childBean);//丰富列表
                                } else {
                                    programAudioBean.setUuid(mCursor.getString(mCursor.getColumnIndex("program_uuid")));
                                    programAudioBean.setProgramName(mCursor.getString(mCursor.getColumnIndex("program_name")));
                                    //给节目设置名字//给节目设置UUid
                                }
                            }
                            //总长设置
                            long total = 0;
                            for (ProgramAudioBean.ChildBean childBean : programAudioBeanList) {
                                total += childBean.getLength();
                            }
                            programAudioBean.setChildBeans(programAudioBeanList);
                            programAudioBean.setTotalLength(total);
                            programAudioBean.setPlayCount(playCount);

                            Log.e(TAG, "refreshBroadcastSchedule" + " checkCacheBroadcastSchedule mProgramAudioBean " + programAudioBean);
                            Message obtain = Message.obtain();
                            obtain.what = EXECUTE_AUDIO_BROADCAST;
                            obtain.obj = programAudioBean;
                            handler.sendMessageDelayed(obtain, delayTime);
                            break;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "refreshBroadcastSchedule" + " ParseException " + e);
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
            dayIndex += 1;
            dayIndex %= 7;//加一取模运算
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
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        super.release();
        handler.removeCallbacksAndMessages(null);
        try {
            if (fragmentManager != null && fragmentMap.size() != 0) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (int i = 0; i < fragmentMap.size(); i++) {
                    fragmentTransaction.remove(fragmentMap.valueAt(i));
                }
                fragmentTransaction.commitAllowingStateLoss();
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
    public void onClick(View view) {
        switchFragment(view.getId());
    }

    public void switchFragment(int id) {
        switchFragment(id, null);
    }

    public void switchFragment(int id, Bundle bundle) {
        Fragment newFragment = null;
        if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
            if (lastTag != id) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (id == R.id.bt_bed) {
                    selectButton(bedButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = BedFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_room) {
                    selectButton(roomButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = RoomFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_visiting_machine) {
                    selectButton(visitingMachineButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = VisitingMachineFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_event) {
                    selectButton(eventButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        EventFragment eventFragment = EventFragment.newInstance(element);
                        eventFragment.setEventInterface(this);
                        newFragment = eventFragment;
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_address_list) {
                    selectButton(addressListButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = AddressListFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_broadcast) {
                    selectButton(broadcastButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = BroadCastFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }
                    ((BroadCastFragment) newFragment).setCurrentBroadcastSchedule(BundleKit.getValue(bundle, null));

                } else if (id == R.id.btn_setting) {
                    selectButton(settingButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = SettingFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }

                } else if (id == R.id.bt_operation) {
                    selectButton(operationButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = OperationFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }
                } else if (id == R.id.bt_monitor) {
                    selectButton(monitorButton);
                    newFragment = fragmentMap.get(id);
                    if (newFragment == null) {
                        newFragment = MonitorFragment.newInstance(element);
                        fragmentMap.put(id, newFragment);
                    }
                }

                if (newFragment != null) {
                    if (!newFragment.isAdded()) {
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragmentMap.get(lastTag)).add(R.id.fragment_container, newFragment).show(newFragment).commitAllowingStateLoss();
                    } else {
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragmentMap.get(lastTag)).show(newFragment).commitAllowingStateLoss();
                    }
                }
                //设置统一背景
                findViewById(R.id.scrollview_menu).setBackground(getResources().getDrawable(R.drawable.medical_host_menu_bgk));
                lastTag = id;
            } else {
                newFragment = fragmentMap.get(id);

                if (newFragment instanceof BroadCastFragment) {
                    ((BroadCastFragment) newFragment).setCurrentBroadcastSchedule(BundleKit.getValue(bundle, null));
                }
            }
        } else {
            Toast.makeText(context, "广播中不允许切换!", Toast.LENGTH_SHORT).show();
        }


    }

    /***
     * 选中控件
     */
    private void selectButton(TextView textView) {
        if (lastSelectButton != null) {
            lastSelectButton.setSelected(false);
        }
        textView.setSelected(true);
        lastSelectButton = textView;
    }

    /***
     * 通过ID获取fragment
     */
    private <T extends Fragment> T getFragmentEntityClass(int viewId) {
        Fragment fragment = fragmentMap.get(viewId);
        if (fragment == null) {
            return null;
        } else {
            return (T) fragment;
        }
    }

    /**
     * 更新病区
     */
    public void updataWard() {
        PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
        if (playerInfo != null) {
            wardText.setText(playerInfo.getWard());
        }
    }

    public void updataCallLog() {
        EventFragment eventFragment = getFragmentEntityClass(R.id.bt_event);
        if (eventFragment != null) {
            eventFragment.updataCallLog(50,0);
        }else{
            handler.removeMessages(UPDATA_EVENT_COUNT);
            handler.sendEmptyMessage(UPDATA_EVENT_COUNT);
        }
    }

    public void updateVisiting() {
        VisitingMachineFragment bedFragment = getFragmentEntityClass(R.id.bt_visiting_machine);
        if (bedFragment != null) {
            bedFragment.upVisitingMachinePlayInfo();
        }
    }

    public void updateBedFragment() {
        BedFragment bedFragment = getFragmentEntityClass(R.id.bt_bed);
        if (bedFragment != null) {
            bedFragment.updateData();
        }
        OperationFragment operationFragment = getFragmentEntityClass(R.id.bt_operation);
        if (operationFragment != null) {
            operationFragment.updateData();
        }

    }


    public void setBroadCastState(SessionDescriptionType type, RtcSpeechModel model) {
        BroadCastFragment broadCastFragment = getFragmentEntityClass(R.id.bt_broadcast);
        if (broadCastFragment != null) {
            broadCastFragment.setBroadCastState(type, model);
        }
    }

    public void stopBroadCast() {
        BroadCastFragment broadCastFragment = getFragmentEntityClass(R.id.bt_broadcast);
        if (broadCastFragment != null) {
            broadCastFragment.stopBroad();
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = this.getDrawingCache();

                int[] loction = new int[2];
                this.getLocationInWindow(loction);
                Rect dest = new Rect(loction[0], loction[1],
                        loction[0] + layoutParams.width, loction[1] + layoutParams.height);
                Rect mSrcRect = new Rect(0, 0, layoutParams.width, layoutParams.height);
                canvas.drawBitmap(bmp, mSrcRect, dest, new Paint());
                bmp.recycle();
                this.setDrawingCacheEnabled(false);

            }
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void eventUntreatedCount() {
        handler.removeMessages(UPDATA_EVENT_COUNT);
        handler.sendEmptyMessage(UPDATA_EVENT_COUNT);
    }

    public void setSpeakerphoneOn(boolean on) {
        Fragment fragment = fragmentMap.get(lastTag);
        if (fragment instanceof BroadCastFragment) {
            ((BroadCastFragment) fragment).setSpeakerphoneOn(on);
        }
    }
}
