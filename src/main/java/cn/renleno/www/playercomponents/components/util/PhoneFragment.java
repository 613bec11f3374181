/*
 * Shows a ward panel with four switchable views: a grid of bedside machines, a list of room
 * entrance machines, a local call log and an address book of host devices. Bed and room data come
 * from the web data URL over HTTP, one page at a time; call log and address book rows are read
 * from the local PlayerInfoDbHelper database. Each loader fills the shared list behind an adapter
 * and then posts a message to the handler, which hands the list back to the adapter and updates
 * the unread badge. Tapping a row opens a throttled QueryDialog whose call button posts a CALL
 * message, and the handler turns that into an RtcCallModel and starts the call activity.
 * setElement has to run before onActivityCreated, because the first bed load reads the data
 * provider from the element.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.bed.InterfaceBedMacs;
import cn.renleno.www.models.avc.room.InterfaceRoomMacs;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.BadgeView;
import cn.renleno.www.playercomponents.components.util.view.CustomButton;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.widget.dialog.CallLogDialog;
import cn.renleno.www.playercomponents.util.BeanUtils;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.serialization.IpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.CallState;

/**
 * Fragment that owns all four panels and is also the click listener for the four navigation
 * buttons; onCreateView only finds views, and the lists and listeners are wired later in
 * onActivityCreated, once getActivity() and DeviceId are available.
 */
public class PhoneFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView bedsideRecyclerView, entranceRecycleView;
    private LinearLayout hostLayout;
    private LinearLayout bedsideMachineLayout;
    private LinearLayout entranceMachineLayout;
    private final int UPDATA = 1;
    /**
     * Handler message code for a call request; the message carries the target object in obj and
     * its kind (ROOM_CALL, BED_CALL or ADDRESSBOOK_CALL) in arg1. UPDATA is only ever removed from
     * the queue, by each navigation branch.
     */
    private final int CALL = 3;
    private BadgeView badgeView;
    private TextView wardText, bedCountText, inpatientCountText, roomCountText, nurseLevel1CountText,
            nurseLevel2CountText, nurseLevel3CountText, nurseLevel4CountText,
            superfineNrsingColorText, oneLevelNrsingColorText, twoLevelNrsingColorText,
            threeLevelNrsingColorText;
    private SwipeRefreshLayout bedRefreshLayout, roomRefreshLayout, eventrecordRefreshLayout, addressRefreshLayout;
    private UniversalRecyclerAdapter<BedMac> bedsideAdapter;
    private RecyclerView callLogRecycle, addressBookRecycle;
    /**
     * The four lists are handed to their adapters at construction and again through changeData;
     * loaders clear or append to them and then post an update message, so the list contents change
     * before the adapter is told.
     */
    private List<BedMac> bedList = new ArrayList<>();
    private List<CallLocalLog> callLogList = new ArrayList<>();
    private List<PlayerInfo> addressBookList = new ArrayList<>();
    private List<RoomMac> roomList = new ArrayList<>();
    private UniversalRecyclerAdapter<RoomMac> entranceAdapter;
    private LinearLayout eventRecordLayout, addressBookLayout;
    private UniversalRecyclerAdapter<CallLocalLog> callLogAdapter;
    private UniversalRecyclerAdapter<PlayerInfo> addressBookAdapter;
    private CustomButton hostButton, bohaoButton, bedButton, messageQueueButton;
    private Drawable drawable2;
    private Drawable drawable1;
    private Drawable drawable_select2, drawable_select3, drawable_select4, drawable_select1;
    private Drawable drawable3;
    private Drawable drawable4;
    private Button allReadButton, topButton;
    /**
     * Read once in onActivityCreated from the global data provider; used as the DeviceId query
     * parameter in both HTTP loaders and as the caller identity in the CALL handler.
     */
    private String DeviceId;
    /**
     * Shared by the address book, bed and room dialogs, so it always points to the most recently
     * created one; clean() can only dismiss that one.
     */
    private QueryDialog dialog;
    private CallLogDialog callLogDialog;

    /**
     * Ward of this device from the local database, set in initMessageAdapter and passed to the
     * room dialog; it stays null when no local player record exists.
     */
    private String currentWard;
    //三种按钮的字体大小
    private int third_fontsize_btn = 23;
    //三种按钮的字体颜色
    private int third_fontcolor_btn = Color.RED;
    //三种按钮背景颜色 选中
    private int third_bgcolor_btnselection = Color.parseColor("#66CD00");
    /**
     * Set by setElement; getBedData and getRoomData build their URLs from
     * element.getDataProvider(), so a load before setElement fails on a null element.
     */
    private Element element;
    private IDataProvider iDataProvider;
    /**
     * Call log paging: limits is the page size and offsets the offset of the last page loaded by
     * scrolling. updataCallLog resets offsets to 0, so each full reload starts paging again from
     * the first 50 rows.
     */
    private int limits = 50, offsets = 0;
    /**
     * Time in milliseconds of the last tap on each dialog type; the Create*Dialog methods compare
     * against these to ignore quick repeated taps.
     */
    private long lastcalllogTime = 0l;
    private long lastCreateDialogTime = 0l;
    private long lastbedDialogTime = 0l;
    private long lastDialogTime = 0l;
    /**
     * Start offset of the last bed page that loaded; the scroll listener asks for bedStart + 30
     * next, so a failed request leaves it unchanged and the same page is asked for again.
     */
    private int bedStart = 0;

    public PhoneFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent and looks up every panel, list, counter and refresh layout
        // from the root; the returned view is the one the later lifecycle callbacks fill in.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_layout, null);
        hostLayout = (LinearLayout) rootView.findViewById(R.id.id_host_layout);
        bedsideMachineLayout = (LinearLayout) hostLayout.findViewById(R.id.id_bedside_machine);
        bedCountText = (TextView) bedsideMachineLayout.findViewById(R.id.id_bed_count);
        inpatientCountText = (TextView) hostLayout.findViewById(R.id.id_inpatient);
        nurseLevel1CountText = (TextView) hostLayout.findViewById(R.id.id_nurseLevel1);
        nurseLevel2CountText = (TextView) hostLayout.findViewById(R.id.id_nurseLevel2);
        nurseLevel3CountText = (TextView) hostLayout.findViewById(R.id.id_nurseLevel3);
        nurseLevel4CountText = (TextView) hostLayout.findViewById(R.id.id_nurseLevel4);
        entranceMachineLayout = (LinearLayout) hostLayout.findViewById(R.id.id_entrance_machine);
        roomCountText = (TextView) entranceMachineLayout.findViewById(R.id.id_entrance_count);
        bedsideRecyclerView = bedsideMachineLayout.findViewById(R.id.id_bedside_recycle);
        entranceRecycleView = entranceMachineLayout.findViewById(R.id.id_entrance_recycle);
        eventRecordLayout = (LinearLayout) hostLayout.findViewById(R.id.id_eventRecord_layout);
        addressBookLayout = (LinearLayout) hostLayout.findViewById(R.id.id_address_books);
        addressBookRecycle = addressBookLayout.findViewById(R.id.id_address_book);
        callLogRecycle = eventRecordLayout.findViewById(R.id.id_callLog_recycle);
        allReadButton = eventRecordLayout.findViewById(R.id.id_all_read);
        topButton = eventRecordLayout.findViewById(R.id.id_top);
        // The bedside panel starts visible and the other three start hidden, which matches the bed
        // button being drawn as selected in onActivityCreated.
        eventRecordLayout.setVisibility(View.GONE);
        entranceMachineLayout.setVisibility(View.GONE);
        addressBookLayout.setVisibility(View.GONE);
        bedsideMachineLayout.setVisibility(View.VISIBLE);
        superfineNrsingColorText = bedsideMachineLayout.findViewById(R.id.id_nrsing_color1);
        oneLevelNrsingColorText = bedsideMachineLayout.findViewById(R.id.id_nrsing_color2);
        twoLevelNrsingColorText = bedsideMachineLayout.findViewById(R.id.id_nrsing_color3);
        threeLevelNrsingColorText = bedsideMachineLayout.findViewById(R.id.id_nrsing_color4);
        bedRefreshLayout = bedsideMachineLayout.findViewById(R.id.id_bed_refresh);
        roomRefreshLayout = entranceMachineLayout.findViewById(R.id.id_room_refresh);
        eventrecordRefreshLayout = eventRecordLayout.findViewById(R.id.id_eventrecord_refresh);
        addressRefreshLayout = addressBookLayout.findViewById(R.id.id_address_refresh);
        wardText = hostLayout.findViewById(R.id.id_ward);
        return rootView;
    }

    /**
     * Reads optional style overrides from the element's data. Each value sits in its own try
     * block, so a value that fails to parse keeps that field's default (23, red, #66CD00) without
     * affecting the others.
     */
    public void setElement(Element element) {
        this.element = element;
        try {
            third_fontsize_btn = Integer.parseInt(element.getElementData().get("third_fontsize_btn"));
        } catch (Exception e) {

        }
        try {
            third_fontcolor_btn = Color.parseColor(element.getElementData().get("third_fontcolor_btn"));
        } catch (Exception e) {

        }
        try {
            third_bgcolor_btnselection = Color.parseColor(element.getElementData().get("third_bgcolor_btnselection"));
        } catch (Exception e) {

        }
        // Kept separately from element, but the HTTP loaders go through element.getDataProvider()
        // directly rather than through this field.
        iDataProvider = element.getDataProvider();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before any loader or call runs, because those steps put DeviceId into
        // request URLs and call models.
        DeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // Marks every stored call log entry as read, then reloads the first 50 rows; the reload
        // posts UPDATA_CALL_LOG, which also refreshes the badge count.
        allReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通话记录设置为已读
                PlayerInfoDbHelper.getInstance().updateAllCallLogIsRead();
                updataCallLog(50, 0);
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLogRecycle.scrollToPosition(0);
            }
        });
        hostButton = (CustomButton) hostLayout.findViewById(R.id.id_host_view);
        hostButton.getPaint().setFakeBoldText(true);
        // The configured size is tried first; if setTextSize throws, the button falls back to size
        // 30. The same pattern repeats for the other three buttons.
        try {
            hostButton.setTextSize(third_fontsize_btn);
        } catch (Exception e) {
            hostButton.setTextSize(30);
        }
        // Unselected buttons get the configured font colour and a transparent background; the
        // selected button gets white text on third_bgcolor_btnselection, which is why only
        // bedButton differs here.
        hostButton.setTextColori(third_fontcolor_btn);
        hostButton.setShape(1);
        hostButton.setBackColor(Color.parseColor("#00000000"));
        hostButton.setOnClickListener(this);
        bedButton = (CustomButton) hostLayout.findViewById(R.id.id_bed_view);
        bedButton.getPaint().setFakeBoldText(true);
        try {
            bedButton.setTextSize(third_fontsize_btn);
        } catch (Exception e) {
            bedButton.setTextSize(30);
        }
        bedButton.setTextColori(Color.WHITE);
        bedButton.setShape(1);
        bedButton.setBackColor(third_bgcolor_btnselection);
        bedButton.setOnClickListener(this);
        bohaoButton = (CustomButton) hostLayout.findViewById(R.id.id_bohao_view);
        bohaoButton.getPaint().setFakeBoldText(true);
        try {
            bohaoButton.setTextSize(third_fontsize_btn);
        } catch (Exception e) {
            bohaoButton.setTextSize(30);
        }
        bohaoButton.setTextColori(third_fontcolor_btn);
        bohaoButton.setShape(1);
        bohaoButton.setBackColor(Color.parseColor("#00000000"));
        bohaoButton.setOnClickListener(this);
        messageQueueButton = (CustomButton) hostLayout.findViewById(R.id.id_queue_view);
        messageQueueButton.getPaint().setFakeBoldText(true);
        try {
            messageQueueButton.setTextSize(third_fontsize_btn);
        } catch (Exception e) {
            messageQueueButton.setTextSize(30);
        }
        messageQueueButton.setTextColori(third_fontcolor_btn);
        messageQueueButton.setBackColor(Color.parseColor("#00000000"));
        messageQueueButton.setShape(1);
        messageQueueButton.setSelected(true);
        messageQueueButton.setOnClickListener(this);
        // Badge attached to the call log button to show the unread count; setHideOnNull hides it
        // when there is nothing to show.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(messageQueueButton);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBadgeMargin(0, 5, 5, 0);
        badgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        badgeView.setShadowLayer(5.0f, -1.0f, -1.0f, 0xffff0000);
        badgeView.setHideOnNull(true);
        // A negative unread count from the database is shown as 0, so the badge never displays a
        // negative number. The same guard repeats in the UPDATA_CALL_LOG and RANGECHANGE handlers.
        int count = PlayerInfoDbHelper.getInstance().getUnReadCount();
        if (count >= 0) {
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setBadgeCount(0);
        }
        // Plain and selected icons for the four buttons; each navigation branch gives its own
        // button the select drawable and the other three the plain one.
        drawable2 = getActivity().getResources().getDrawable(R.drawable.button2);
        drawable1 = getActivity().getResources().getDrawable(R.drawable.button1);
        drawable_select1 = getActivity().getResources().getDrawable(R.drawable.button_select1);
        drawable_select2 = getActivity().getResources().getDrawable(R.drawable.button_select2);
        drawable_select3 = getActivity().getResources().getDrawable(R.drawable.button_select3);
        drawable_select4 = getActivity().getResources().getDrawable(R.drawable.button_select4);
        try {
            // setCompoundDrawables draws with the bounds already set on the drawable, so every
            // icon gets bounds first, shifted 10 px right. A 40x40 icon, for example, gets bounds
            // (10, 0, 50, 40).
            drawable2.setBounds(10, 0, drawable2.getMinimumWidth() + 10, drawable2.getMinimumHeight());
            drawable1.setBounds(10, 0, drawable1.getMinimumWidth() + 10, drawable1.getMinimumHeight());
            drawable_select1.setBounds(10, 0, drawable_select1.getMinimumWidth() + 10, drawable_select1.getMinimumHeight());
            drawable_select2.setBounds(10, 0, drawable_select2.getMinimumWidth() + 10, drawable_select2.getMinimumHeight());
            drawable_select3.setBounds(10, 0, drawable_select3.getMinimumWidth() + 10, drawable_select3.getMinimumHeight());
            drawable_select4.setBounds(10, 0, drawable_select4.getMinimumWidth() + 10, drawable_select4.getMinimumHeight());
        } catch (Exception e) {

        }
        // Sets the bounds of drawable1 and drawable_select2 again, this time each with its own
        // fallback: if reading the minimum size throws, the icon gets a fixed 60x50 box at (10,
        // 10, 70, 60).
        try {
            drawable1.setBounds(10, 0, drawable1.getMinimumWidth() + 10, drawable1.getMinimumHeight());
        } catch (Exception e) {
            drawable1.setBounds(10, 10, 70, 60);
        }
        messageQueueButton.setCompoundDrawables(drawable1, null, null, null);
        try {
            drawable_select2.setBounds(10, 0, drawable_select2.getMinimumWidth() + 10, drawable_select2.getMinimumHeight());
        } catch (Exception e) {
            drawable_select2.setBounds(10, 10, 70, 60);
        }
        hostButton.setCompoundDrawables(drawable2, null, null, null);
        drawable3 = getActivity().getResources().getDrawable(R.drawable.button3);
        try {
            drawable3.setBounds(10, 0, drawable3.getMinimumWidth() + 10, drawable3.getMinimumHeight());
        } catch (Exception e) {
            drawable3.setBounds(10, 10, 70, 60);
        }
        // The bed button starts with its selected icon, matching its selected colours and the
        // bedside panel being visible.
        bedButton.setCompoundDrawables(drawable_select3, null, null, null);
        drawable4 = getActivity().getResources().getDrawable(R.drawable.button4);
        try {
            drawable4.setBounds(10, 0, drawable4.getMinimumWidth() + 10, drawable4.getMinimumHeight());
        } catch (Exception e) {
            drawable4.setBounds(10, 10, 70, 60);
        }
        bohaoButton.setCompoundDrawables(drawable4, null, null, null);
        // The adapters and listeners must exist before the first bed page arrives, because the bed
        // result is posted as UPDATA_BED, which calls bedsideAdapter.changeData.
        initMessageAdapter();
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    /**
     * Turns the nurse-level badge of a bed cell into an oval with a 1 px white ring, filled with
     * the patient's nurse colour when one is given. It reads data.getInpatient() without a null
     * check; the only caller reaches it when nurseLevelId is non-empty, which can only happen when
     * an inpatient is present.
     */
    public void setNurseLevelColor(BedMac data, TextView slantedTextView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, Color.WHITE);
        gradientDrawable.setFilterBitmap(true);
        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
            gradientDrawable.setColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
        }
        slantedTextView.setBackgroundDrawable(gradientDrawable);
    }

    //初始化adapter
    public void initMessageAdapter() {
        // Looks up this device's own record by device id; when none is found, the ward label keeps
        // its layout text and currentWard stays null.
        PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
        if (playerInfo != null) {
            currentWard = playerInfo.getWard();
            wardText.setText(playerInfo.getWard() == null ? "" : playerInfo.getWard());
        }
        //床头机下拉刷新
        bedRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        bedRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh clears the grid and reloads from offset 0, because getBedData
                // appends to bedList rather than replacing it. The spinners are stopped after a
                // fixed 2 s delay, whether or not the request has returned.
                if (bedList.size() != 0) {
                    bedList.clear();
                }
                try {
                    getBedData(0);
                } catch (Exception e) {

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        //床头机列表
        bedsideRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        // Binds one bedside cell in a five-column staggered grid. Most fields sit in their own try
        // block, so a missing or malformed inpatient field only leaves that one view untouched and
        // the rest of the cell still binds.
        bedsideAdapter = new UniversalRecyclerAdapter<BedMac>(R.layout.host_recycle_item, getActivity(), bedList) {
            @Override
            public void setContent(ViewHolder viewHolder, final BedMac data, int position) {
                LinearLayout textviewstyle = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_table);
                TextView bedText = (TextView) viewHolder.getItemView().findViewById(R.id.id_bed);
                TextView patientNameText = (TextView) viewHolder.getItemView().findViewById(R.id.id_patientname);
                TextView hospitalTime = (TextView) viewHolder.getItemView().findViewById(R.id.id_hospitalTime);
                ImageView sexImageView = (ImageView) viewHolder.getItemView().findViewById(R.id.id_sex);
                TextView slantedTextView = (TextView) viewHolder.getItemView().findViewById(R.id.id_slanted);
                TextView ageText = (TextView) viewHolder.getItemView().findViewById(R.id.id_patient_age);
                // A bed with no inpatient gets empty age, name, time and sex views, so a recycled
                // cell does not keep the previous patient's details.
                if (data.getInpatient() != null) {
                    ageText.setText(Utils.dealAge(data.getInpatient().getAgeDesc()));
                } else {
                    ageText.setText("");
                }
                bedText.setText(Utils.dealBedName(data.getBed()));

                // When an inpatient exists but has no name, the name view is not written at all.
                try {
                    if (data.getInpatient() != null) {
                        if (data.getInpatient().getPatientName() != null) {
                            patientNameText.setText(data.getInpatient().getPatientName());
                        }
                    } else {
                        patientNameText.setText("");
                    }
                } catch (Exception e) {

                }
                // Picks the sex icon by comparing against the stored Chinese words for male and
                // female; any other value, or no inpatient, clears the image.
                try {
                    if (data.getInpatient() != null) {
                        if (data.getInpatient().getSex().equals("男")) {
                            sexImageView.setImageResource(R.drawable.man);
                        } else if (data.getInpatient().getSex().equals("女")) {
                            sexImageView.setImageResource(R.drawable.woman);
                        } else {
                            sexImageView.setImageBitmap(null);
                        }
                    } else {
                        sexImageView.setImageBitmap(null);
                    }
                } catch (Exception e) {

                }


                // Binding a bed also recolours the nurse-level legend above the grid: a patient
                // with level id "2", "3", "4" or "1" sets the matching legend swatch to that
                // patient's colour, so the last bound patient of each level decides its swatch.
                try {
                    if (data.getInpatient() != null && data.getInpatient().getNurseLevelId().equals("2")) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            oneLevelNrsingColorText.setBackgroundColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    if (data.getInpatient() != null && data.getInpatient().getNurseLevelId().equals("3")) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            twoLevelNrsingColorText.setBackgroundColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    if (data.getInpatient() != null && data.getInpatient().getNurseLevelId().equals("4")) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            threeLevelNrsingColorText.setBackgroundColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    if (data.getInpatient() != null && data.getInpatient().getNurseLevelId().equals("1")) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            superfineNrsingColorText.setBackgroundColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    if (data.getInpatient() != null) {
                        hospitalTime.setText(Utils.dealInHospitalTime(data.getInpatient().getInHospitalTime()));
                    } else {
                        hospitalTime.setText("");
                    }
                } catch (Exception e) {

                }
                // Stays empty when there is no inpatient or the id cannot be read; an empty id
                // hides the slanted nurse-level badge below.
                String nurseLevelId = "";
                try {
                    if (data.getInpatient() != null) {
                        nurseLevelId = data.getInpatient().getNurseLevelId();
                    }
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(nurseLevelId)) {
                    slantedTextView.setVisibility(View.VISIBLE);
                    setNurseLevelColor(data, slantedTextView);
                    slantedTextView.setText(Utils.dealRoundNurseLevelName(nurseLevelId));
                    bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                } else {
                    slantedTextView.setVisibility(View.GONE);
                    bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                }
                // Tapping a cell opens the throttled call dialog for that bed; the dialog's call
                // button is what actually posts the CALL message.
                textviewstyle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data != null) {
                            //弹出框呼叫内线
                            CreateBedDialog(data);
                        }
                    }
                });
            }
        };
        bedsideRecyclerView.setAdapter(bedsideAdapter);
        // Loads the next bed page when scrolling stops at the last item after a downward scroll.
        // isSlidingToLast holds the direction of the most recent onScrolled callback.
        bedsideRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                    // 只有每次滚动结束时才会执行此操作
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 获取最后一个显示的ItemPosition
                        int[] lastVisiblePositions = manager.findLastVisibleItemPositions(new int[manager.getSpanCount()]);
                        // With five spans the layout manager reports one last visible position per
                        // span, so the largest is taken as the last visible item overall.
                        int lastVisiblePos = getMaxElem(lastVisiblePositions);
                        int totalItemCount = manager.getItemCount();
                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisiblePos == (totalItemCount - 1) && isSlidingToLast) {
                            if (bedList.size() != 0) {
                                // A size that is a multiple of 30 means every page so far came
                                // back full, so more beds may exist. For example, after pages at 0
                                // and 30 the list holds 60 beds and bedStart is 30, so the next
                                // request starts at 60; a short page such as 45 beds stops further
                                // loading.
                                if (bedList.size() % 30 == 0) {
                                    getBedData(bedStart + 30);
                                }
                            }
                        }
                    }
                    //判断是否停止滑动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.canScrollVertically(1);
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll with dy <= 0 clears the flag, so a final upward scroll does not
                // trigger loading even when it ends at the bottom.
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });
        //通讯录下拉刷新
        addressRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        addressRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Replaces the address book with every host device stored locally, then posts
                    // UPADDRESSBOOK to rebind it. An exception is swallowed, but the delayed
                    // spinner stop still runs.
                    List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
                    if (addressBookList.size() != 0) {
                        addressBookList.clear();
                    }
                    addressBookList.addAll(playerInfos);
                    handler.sendEmptyMessage(UPADDRESSBOOK);
                } catch (Exception e) {

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        //通讯录列表
        addressBookRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binds one address book row (position number, name, IP and ward) and opens the throttled
        // address book call dialog on tap.
        addressBookAdapter = new UniversalRecyclerAdapter<PlayerInfo>(R.layout.address_book_recycle_item, getActivity(), addressBookList) {
            @Override
            public void setContent(ViewHolder viewHolder, final PlayerInfo data, final int position) {
                TextView orderText = (TextView) viewHolder.itemView.findViewById(R.id.id_order_text);
                TextView nameText = (TextView) viewHolder.itemView.findViewById(R.id.id_name);
                TextView ipText = (TextView) viewHolder.itemView.findViewById(R.id.id_ip);
                TextView beatText = (TextView) viewHolder.itemView.findViewById(R.id.id_beat);
                LinearLayout itemLayout = (LinearLayout) viewHolder.itemView.findViewById(R.id.id_item_layout);

                orderText.setTextColor(Color.WHITE);
                int orderNumber = (position + 1);
                // Rows alternate by their 1-based number: even numbers get white cells with blue
                // text, odd numbers a blue number cell and grey data cells. Position 0 is number
                // 1, so the first row is blue and grey.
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
                orderText.setText((orderNumber) + "");
                nameText.setText(data.getName());
                ipText.setText(data.getIp());
                // A null ward leaves the ward view unwritten, so a recycled row can still show an
                // earlier row's ward.
                if (data.getWard() != null) {
                    beatText.setText(data.getWard());
                }
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateAddressBookDialog(data);
                    }
                });
            }
        };
        addressBookRecycle.setAdapter(addressBookAdapter);
        //通话记录下拉刷新
        eventrecordRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        eventrecordRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first 50 call log rows from the database; updataCallLog also resets
                // the scroll paging offset.
                updataCallLog(50, 0);
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        //通话记录列表
        callLogRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binds one call log row: number, content, start and end times and read state, using the
        // same alternating colours as the address book.
        callLogAdapter = new UniversalRecyclerAdapter<CallLocalLog>(R.layout.calllog_recycle_item, getActivity(), callLogList) {
            @Override
            public void setContent(ViewHolder viewHolder, CallLocalLog data, final int position) {
                TextView orderText = (TextView) viewHolder.itemView.findViewById(R.id.id_order_text);
                TextView contentText = (TextView) viewHolder.itemView.findViewById(R.id.id_content);
                TextView startTimeText = (TextView) viewHolder.itemView.findViewById(R.id.id_start_time);
                TextView endTimeText = (TextView) viewHolder.itemView.findViewById(R.id.id_end_time);
                TextView stateText = (TextView) viewHolder.itemView.findViewById(R.id.id_state);
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView.findViewById(R.id.id_item_layout);
                contentText.setTextColor(Color.BLUE);
                startTimeText.setTextColor(Color.BLUE);
                endTimeText.setTextColor(Color.BLUE);
                stateText.setTextColor(Color.BLUE);
                contentText.setText("");
                final CallLocalLog callLog = data;
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateCallLogDialog(callLog);
                        // The first open of an unread entry marks it read in three places: the
                        // database by session id, the badge count, and the list item. It then
                        // posts UPDATA_ONE_DATA so that only that row is redrawn in the read
                        // colours.
                        if (callLog.getIsRead() == 0) {
                            //将没读改为已读
                            PlayerInfoDbHelper.getInstance().updateCallLogIsRead(callLog.getSessionId(), 1);
                            //设置徽章上的数量
                            badgeView.setBadgeCount(PlayerInfoDbHelper.getInstance().getUnReadCount());
                            // position is the one captured when this row was bound, so the update
                            // targets the row as it was numbered at bind time.
                            callLogList.get(position).setIsRead(1);
                            Message message = new Message();
                            message.what = UPDATA_ONE_DATA;
                            message.obj = position;
                            handler.sendMessage(message);
                        }
                    }
                });
                orderText.setTextColor(Color.WHITE);
                // A time of 0 means none was recorded and shows as empty; other values are
                // formatted with DateUtil's date and time pattern.
                if (data.getStartTime() != 0) {
                    startTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(data.getStartTime()));
                } else {
                    startTimeText.setText("");
                }
                if (data.getEndTime() != 0) {
                    endTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(data.getEndTime()));
                } else {
                    endTimeText.setText("");
                }
                int orderNumber = (position + 1);
                if (orderNumber % 2 == 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    contentText.setBackgroundColor(Color.parseColor("#ffffff"));
                    startTimeText.setBackgroundColor(Color.parseColor("#ffffff"));
                    endTimeText.setBackgroundColor(Color.parseColor("#ffffff"));
                    stateText.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    contentText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    startTimeText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    endTimeText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    stateText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                contentText.setText(data.getCallContent());
                orderText.setText((orderNumber) + "");
                // An unread entry is red; its state text is "未读" only when dealState is 0.
                if (data.getIsRead() == 0) {
                    contentText.setTextColor(Color.RED);
                    startTimeText.setTextColor(Color.RED);
                    endTimeText.setTextColor(Color.RED);
                    stateText.setTextColor(Color.RED);
                    stateText.setText(data.getDealState() == 0 ? "未读" : "");
                } else {
                    contentText.setTextColor(Color.BLUE);
                    startTimeText.setTextColor(Color.BLUE);
                    endTimeText.setTextColor(Color.BLUE);
                    stateText.setTextColor(Color.BLUE);
                    stateText.setText("已读");
                }

            }
        };
        callLogRecycle.setAdapter(callLogAdapter);
        //从数据库中查询通话记录
        updataCallLog(50, 0);
        // Loads the next 50 call log rows from the database once the last item is fully visible,
        // and only while the list size is a non-zero multiple of 50, which means every earlier
        // page was full.
        callLogRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //可见的第一个Item
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                //最后一个完全可见的Item
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                //滑动到最后一条显示出来
                if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                    if (callLogList.size() != 0 && callLogList.size() % 50 == 0) {
                        // For example, with 50 rows loaded and offsets at 0, this reads 50 rows
                        // starting at row 50 and sets offsets to 50. A page of fewer than 50 rows
                        // makes the size a non-multiple of 50, and loading stops.
                        List<CallLocalLog> logList = PlayerInfoDbHelper.getInstance().getAllCallLog(limits, offsets + 50, false);
                        offsets = offsets + 50;
                        int oldSize = callLogList.size();
                        callLogList.addAll(logList);
                        // Rows are appended first, then RANGECHANGE tells the adapter where the
                        // new block starts (arg1) and how long it is (arg2), so the existing rows
                        // are not rebound.
                        handler.sendMessage(handler.obtainMessage(RANGECHANGE, oldSize, logList.size()));
                    }
                }
            }
        });
        //房间的下拉刷新
        entranceRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        roomRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        roomRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh clears the room list and reloads up to 100 rooms from offset 0,
                // because getRoomData appends.
                if (roomList.size() != 0) {
                    roomList.clear();
                }
                try {
                    getRoomData(0, 100);
                } catch (Exception e) {

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        // Binds one room row: position number, room name and the room's bed text, which shows
        // empty when null. Tapping the row opens the throttled room call dialog.
        entranceAdapter = new UniversalRecyclerAdapter<RoomMac>(R.layout.entrance_recycle_item, getActivity(), roomList) {
            @Override
            public void setContent(ViewHolder viewHolder, final RoomMac data, final int position) {
                TextView orderText = (TextView) viewHolder.getItemView().findViewById(R.id.id_order_text);
                TextView roomText = (TextView) viewHolder.getItemView().findViewById(R.id.id_room);
                TextView bedText = (TextView) viewHolder.getItemView().findViewById(R.id.id_bed);
                LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_item_layout);
                roomText.setText(Utils.dealRoomName(data.getRoom()));
                orderText.setText((position + 1) + "");
                bedText.setText(data.getBeds() == null ? "" : data.getBeds());
                // Uses the 0-based position, so an odd position here is the same row as an even
                // 1-based number in the other lists, and the shading matches them.
                if (position % 2 != 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    bedText.setBackgroundColor(Color.parseColor("#ffffff"));
                    roomText.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    bedText.setBackgroundColor(Color.parseColor("#DBDBDB"));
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
    }

    /**
     * Returns the largest value in arr; an empty array gives Integer.MIN_VALUE. For example, {12,
     * 14, 13, 11, 10} gives 14.
     */
    private int getMaxElem(int[] arr) {
        int size = arr.length;
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            if (arr[i] > maxVal) {
                maxVal = arr[i];
            }
        }
        return maxVal;
    }


    //导航栏的点击事件
    @Override
    public void onClick(View v) {
        // Each navigation branch shows one panel, hides the other three, removes pending UPDATA
        // messages, restyles all four buttons (selected one white on the selection colour, the
        // rest transparent) and reloads that panel's data. This one shows the room panel.
        if (v.getId() == R.id.id_host_view) {
            bedsideMachineLayout.setVisibility(View.GONE);
            addressBookLayout.setVisibility(View.GONE);
            eventRecordLayout.setVisibility(View.GONE);
            entranceMachineLayout.setVisibility(View.VISIBLE);
            handler.removeMessages(UPDATA);
            hostButton.setSelected(true);
            bedButton.setSelected(false);
            bohaoButton.setSelected(false);
            messageQueueButton.setSelected(false);
            bedButton.setBackColor(Color.parseColor("#00000000"));
            bohaoButton.setBackColor(Color.parseColor("#00000000"));
            messageQueueButton.setBackColor(Color.parseColor("#00000000"));
            hostButton.setBackColor(third_bgcolor_btnselection);
            bohaoButton.setTextColori(third_fontcolor_btn);
            bedButton.setTextColori(third_fontcolor_btn);
            messageQueueButton.setTextColori(third_fontcolor_btn);
            hostButton.setTextColori(Color.WHITE);
            // Cleared before loading because getRoomData appends its result; without this, every
            // tap would add a duplicate set of rooms.
            if (roomList.size() != 0) {
                roomList.clear();
            }
            try {
                getRoomData(0, 100);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                hostButton.setCompoundDrawables(drawable_select2, null, null, null);
                bohaoButton.setCompoundDrawables(drawable4, null, null, null);
                bedButton.setCompoundDrawables(drawable3, null, null, null);
                messageQueueButton.setCompoundDrawables(drawable1, null, null, null);
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.id_queue_view) {
            // The call log branch is kept in its own public method so it can also be called from
            // outside the click listener.
            EventRecordButton();
        } else if (v.getId() == R.id.id_bohao_view) {
            bedsideMachineLayout.setVisibility(View.GONE);
            addressBookLayout.setVisibility(View.VISIBLE);
            eventRecordLayout.setVisibility(View.GONE);
            entranceMachineLayout.setVisibility(View.GONE);
            handler.removeMessages(UPDATA);
            hostButton.setSelected(false);
            bedButton.setSelected(false);
            bohaoButton.setSelected(true);
            messageQueueButton.setSelected(false);
            bedButton.setBackColor(Color.parseColor("#00000000"));
            messageQueueButton.setBackColor(Color.parseColor("#00000000"));
            hostButton.setBackColor(Color.parseColor("#00000000"));
            bohaoButton.setBackColor(third_bgcolor_btnselection);
            hostButton.setTextColori(third_fontcolor_btn);
            bedButton.setTextColori(third_fontcolor_btn);
            messageQueueButton.setTextColori(third_fontcolor_btn);
            bohaoButton.setTextColori(Color.WHITE);
            try {
                hostButton.setCompoundDrawables(drawable2, null, null, null);
                bohaoButton.setCompoundDrawables(drawable_select4, null, null, null);
                bedButton.setCompoundDrawables(drawable3, null, null, null);
                messageQueueButton.setCompoundDrawables(drawable1, null, null, null);
            } catch (Exception e) {

            }
            // The address book has no paging: the whole table is read synchronously on each visit
            // and replaces the current rows.
            List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectAllHostDevices();
            if (addressBookList.size() != 0) {
                addressBookList.clear();
            }
            addressBookList.addAll(playerInfos);
            handler.sendEmptyMessage(UPADDRESSBOOK);
        } else if (v.getId() == R.id.id_bed_view) {
            bedsideMachineLayout.setVisibility(View.VISIBLE);
            addressBookLayout.setVisibility(View.GONE);
            eventRecordLayout.setVisibility(View.GONE);
            entranceMachineLayout.setVisibility(View.GONE);
            handler.removeMessages(UPDATA);
            hostButton.setSelected(false);
            bedButton.setSelected(true);
            bohaoButton.setSelected(false);
            messageQueueButton.setSelected(false);
            bohaoButton.setBackColor(Color.parseColor("#00000000"));
            messageQueueButton.setBackColor(Color.parseColor("#00000000"));
            hostButton.setBackColor(Color.parseColor("#00000000"));
            bedButton.setBackColor(third_bgcolor_btnselection);
            bohaoButton.setTextColori(third_fontcolor_btn);
            hostButton.setTextColori(third_fontcolor_btn);
            messageQueueButton.setTextColori(third_fontcolor_btn);
            bedButton.setTextColori(Color.WHITE);
            // Same reason as for rooms: the bed grid restarts at offset 0 on each visit, so the
            // old rows are dropped first.
            if (bedList.size() != 0) {
                bedList.clear();
            }
            try {
                getBedData(0);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                hostButton.setCompoundDrawables(drawable2, null, null, null);
                bohaoButton.setCompoundDrawables(drawable4, null, null, null);
                bedButton.setCompoundDrawables(drawable_select3, null, null, null);
                messageQueueButton.setCompoundDrawables(drawable1, null, null, null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Switches to the call log panel with the same restyling as the other navigation branches,
     * then reloads the first 50 log rows, which also refreshes the badge.
     */
    public void EventRecordButton() {
        bedsideMachineLayout.setVisibility(View.GONE);
        addressBookLayout.setVisibility(View.GONE);
        entranceMachineLayout.setVisibility(View.GONE);
        eventRecordLayout.setVisibility(View.VISIBLE);
        handler.removeMessages(UPDATA);
        hostButton.setSelected(false);
        bedButton.setSelected(false);
        bohaoButton.setSelected(false);
        messageQueueButton.setSelected(true);
        bedButton.setBackColor(Color.parseColor("#00000000"));
        bohaoButton.setBackColor(Color.parseColor("#00000000"));
        hostButton.setBackColor(Color.parseColor("#00000000"));
        messageQueueButton.setBackColor(third_bgcolor_btnselection);
        hostButton.setTextColori(third_fontcolor_btn);
        bedButton.setTextColori(third_fontcolor_btn);
        bohaoButton.setTextColori(third_fontcolor_btn);
        messageQueueButton.setTextColori(Color.WHITE);
        try {
            hostButton.setCompoundDrawables(drawable2, null, null, null);
            bohaoButton.setCompoundDrawables(drawable4, null, null, null);
            bedButton.setCompoundDrawables(drawable3, null, null, null);
            messageQueueButton.setCompoundDrawables(drawable_select1, null, null, null);
        } catch (Exception e) {

        }
        updataCallLog(50, 0);
    }

    /**
     * Handler message codes; they must stay distinct from UPDATA (1) and CALL (3), which share the
     * same switch. ROOM_CALL, BED_CALL and ADDRESSBOOK_CALL are used as arg1 values of CALL, not
     * as message codes.
     */
    private final int UPADDRESSBOOK = 0x71;
    private final int UPDATA_CALL_LOG = 0x72;
    private final int RANGECHANGE = 0x73;
    private final int UPDATA_ONE_DATA = 0x74;
    private final int ROOM_CALL = 0x75;
    private final int BED_CALL = 0x76;
    private final int ADDRESSBOOK_CALL = 0x77;
    private final int UPDATA_BED = 0x78;
    private final int UPDATA_ROOM = 0x79;
    private final int GONE_REFSH = 0x7a;
    private final int INIT_BED_DATE = 0x7b;
    /**
     * Built without an explicit looper, so it runs on the looper of the thread that creates the
     * fragment. Adapter refreshes and call setup are funnelled through it after the loaders change
     * the lists.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_BED_DATE:
                    String baseUrl = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
                    // Polls every 5 s until the data provider returns a non-empty web data URL,
                    // and only then requests the first bed page, so no bed request is sent to an
                    // empty base URL.
                    if (TextUtils.isEmpty(baseUrl)) {
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                    } else {
                        try {
                            getBedData(0);
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                    break;
                // Stops all four refresh spinners together, whichever one started the refresh.
                case GONE_REFSH:
                    bedRefreshLayout.setRefreshing(false);
                    roomRefreshLayout.setRefreshing(false);
                    eventrecordRefreshLayout.setRefreshing(false);
                    addressRefreshLayout.setRefreshing(false);
                    break;
                case UPDATA_BED:
                    bedsideAdapter.changeData(bedList);
                    break;
                case UPDATA_ROOM:
                    entranceAdapter.changeData(roomList);
                    break;
                case UPADDRESSBOOK:
                    addressBookAdapter.changeData(addressBookList);
                    break;
                case UPDATA_ONE_DATA:
                    // obj holds the boxed row position posted by the call log click handler.
                    callLogAdapter.notifyItemChanged((int) msg.obj);
                    break;
                case UPDATA_CALL_LOG:
                    // Rebinding the call log is also where the badge is recalculated from the
                    // database, so every full reload keeps the badge in step with the read state.
                    callLogAdapter.changeData(callLogList);
                    int count = PlayerInfoDbHelper.getInstance().getUnReadCount();
                    if (count >= 0) {
                        badgeView.setBadgeCount(count);
                    } else {
                        badgeView.setBadgeCount(0);
                    }
                    break;
                case RANGECHANGE:
                    callLogAdapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                    count = PlayerInfoDbHelper.getInstance().getUnReadCount();
                    if (count >= 0) {
                        badgeView.setBadgeCount(count);
                    } else {
                        badgeView.setBadgeCount(0);
                    }
                    break;
                // Builds a call model for this device with a new random UUID and its local IP,
                // then attaches the target. A room or bed with no device ids, or an address book
                // entry with no device id, shows a toast and starts no call. Any exception,
                // including a missing local player record, is logged and the call is not started.
                case CALL:
                    try {
                        PlayerInfo localPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DeviceId);
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString());
                        rtcCallModel.setDeviceId(DeviceId);
                        BeanUtils.fatherToChild(localPlayerInfo, rtcCallModel);
                        rtcCallModel.setCallName(localPlayerInfo.getName());
                        rtcCallModel.setIp(IpUtils.getLocalIpAddress());
                        rtcCallModel.setPort(6166);
                        rtcCallModel.setCallType(0);
                        rtcCallModel.setCode("WM_1");
                        // An arg1 that matches none of the three kinds leaves no target object
                        // set, but the call activity is still started.
                        if (msg.arg1 == ROOM_CALL) {
                            RoomMac roomMac = (RoomMac) msg.obj;
                            if (roomMac.getDeviceIds() == null || roomMac.getDeviceIds().size() == 0) {
                                Toast.makeText(getActivity(), "此房间未绑定设备!", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            rtcCallModel.setLocalObj(roomMac);
                        } else if (msg.arg1 == BED_CALL) {
                            BedMac bedMac = (BedMac) msg.obj;
                            if (bedMac.getDeviceIds() == null || bedMac.getDeviceIds().size() == 0) {
                                Toast.makeText(getActivity(), "此床未绑定设备!", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            rtcCallModel.setLocalObj(bedMac);
                        } else if (msg.arg1 == ADDRESSBOOK_CALL) {
                            PlayerInfo remotePlayerInfo = (PlayerInfo) msg.obj;
                            if (remotePlayerInfo == null || TextUtils.isEmpty(remotePlayerInfo.getDeviceId())) {
                                Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            rtcCallModel.setLocalObj(remotePlayerInfo);
                        }
                        // Passes the activity, the model and true to the data provider's
                        // startCallActivity; this is the only place in this code that starts a
                        // call.
                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 弹出通话记录详情框
     */
    public void CreateCallLogDialog(final CallLocalLog callLog) {
        // Opens a call log detail dialog only if more than 800 ms have passed since the last tap.
        // The timestamp is updated even when the tap is ignored, so steady tapping keeps it
        // suppressed: taps at 0, 500 and 1000 ms open the dialog only once.
        long time = System.currentTimeMillis();
        if (time - lastcalllogTime > 800) {
            callLogDialog = new CallLogDialog(getActivity());
            callLogDialog.setCanceledOnTouchOutside(false);
            callLogDialog.setCancelButton(new CallLogDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if (callLogDialog != null) {
                        callLogDialog.dismiss();
                    }
                }
            });
            // Data is set after show(), on the dialog instance that was just created.
            callLogDialog.show();
            callLogDialog.setData(callLog);
        }
        lastcalllogTime = time;
    }

    /**
     * 弹出框  内线呼叫
     */
    public void CreateAddressBookDialog(final PlayerInfo playerInfo) {
        // Opens the call dialog for an address book host, using the same 800 ms throttle as the
        // call log dialog. The new dialog replaces the shared dialog field.
        long time = System.currentTimeMillis();
        if (time - lastCreateDialogTime > 800) {
            dialog = new QueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelButton(new QueryDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCallButton(new QueryDialog.CallButton() {
                @Override
                public void clickCallButton() {
                    // Unlike the bed and room dialogs, this one only posts the call when the RTC
                    // call state is idle; otherwise the tap does nothing and the dialog stays
                    // open.
                    if (CallState.getCurrentCallState() == CallState.CALL_STATE_IDLE) {
                        Message message = new Message();
                        message.what = CALL;
                        message.obj = playerInfo;
                        message.arg1 = ADDRESSBOOK_CALL;
                        handler.sendMessage(message);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                }
            });
            dialog.show();
            dialog.setAddressBookText(playerInfo);
        }
        lastCreateDialogTime = time;
    }

    /**
     *   弹出框呼叫床
     */
    public void CreateBedDialog(final BedMac bedMac) {
        // Opens the call dialog for a bed with a shorter 500 ms throttle; as with the other
        // dialogs, an ignored tap still moves the timestamp.
        long time = System.currentTimeMillis();
        if (time - lastbedDialogTime > 500) {
            dialog = new QueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelButton(new QueryDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCallButton(new QueryDialog.CallButton() {
                @Override
                public void clickCallButton() {
                    Message message = new Message();
                    message.what = CALL;
                    message.obj = bedMac;
                    message.arg1 = BED_CALL;
                    handler.sendMessage(message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.setBedText(bedMac);
        }
        lastbedDialogTime = time;
    }

    /**
     * 弹出框呼叫房间门口机
     */

    public void CreateRoomDialog(final RoomMac roomMac) {
        // Opens the call dialog for a room entrance machine with the same 500 ms throttle; its
        // text also uses currentWard, which is null when no local player record was found.
        long time = System.currentTimeMillis();
        if (time - lastDialogTime > 500) {
            dialog = new QueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelButton(new QueryDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCallButton(new QueryDialog.CallButton() {
                @Override
                public void clickCallButton() {
                    Message message = new Message();
                    message.what = CALL;
                    message.arg1 = ROOM_CALL;
                    message.obj = roomMac;
                    handler.sendMessage(message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.setRoomText(roomMac, currentWard);
        }
        lastDialogTime = time;
    }

    public void getBedData(final int start) {
        // Requests 30 beds starting at start. For example, start 30 gives base +
        // "?responderId=WardMediaInpatient&action=getBedMacs&DeviceId=<id>&start=30&limit=30".
        OkHttpHelper.getInstance().get(
                element.getDataProvider().getWebDataPageUrlNotWait()
                        + "?responderId=WardMediaInpatient&action=getBedMacs&DeviceId=" + DeviceId + "&start=" + start + "&limit=30",
                new SimpleCallBack<String>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                    @Override
                    public void onSuccess(Request request, Response response,
                                          String data, String md5) {
                        // Parses the raw body with the shared Gson. A parse error is logged, and a
                        // null result returns without touching the list or the counters.
                        if (data != null) {
                            InterfaceBedMacs interfaceBedMacs = null;
                            try {
                                interfaceBedMacs = GSONHelper.getMeetingGson().fromJson(data, InterfaceBedMacs.class);
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                            if (interfaceBedMacs == null) {
                                return;
                            }
                            List<BedMac> bedMacList = interfaceBedMacs.getBedMacs();
                            bedCountText.setVisibility(View.VISIBLE);
                            // Every successful page rewrites the ward counters (beds, inpatients
                            // and the four nurse levels) from the wardStatistic map.
                            bedCountText.setText("总床数(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("totalBedCount")) + ")");
                            inpatientCountText.setVisibility(View.VISIBLE);
                            inpatientCountText.setText("总人数(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("totalInpatientCount")) + ")");
                            nurseLevel1CountText.setVisibility(View.VISIBLE);
                            nurseLevel1CountText.setText("特级护理(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("nurseLevelId1Count")) + ")");
                            nurseLevel2CountText.setVisibility(View.VISIBLE);
                            nurseLevel2CountText.setText("一级护理(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("nurseLevelId2Count")) + ")");
                            nurseLevel3CountText.setVisibility(View.VISIBLE);
                            nurseLevel3CountText.setText("二级护理(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("nurseLevelId3Count")) + ")");
                            nurseLevel4CountText.setVisibility(View.VISIBLE);
                            nurseLevel4CountText.setText("三级护理(" + String.valueOf(interfaceBedMacs.getWardStatistic().get("nurseLevelId4Count")) + ")");
                            // Appends the page rather than replacing the list, so callers clear
                            // bedList first when they want a fresh grid. UPDATA_BED then rebinds
                            // the adapter.
                            bedList.addAll(bedMacList);
                            handler.sendEmptyMessage(UPDATA_BED);
                            // Recorded only on success, so the scroll listener's next request of
                            // bedStart + 30 follows the last page that actually arrived.
                            bedStart = start;
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                });
    }

    /**
     * Requests up to limit rooms starting at start; every current caller passes (0, 100), so at
     * most one page of 100 rooms is shown.
     */
    public void getRoomData(int start, int limit) {
        OkHttpHelper.getInstance().get(element.getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getRoomMacs&DeviceId=" + DeviceId + "&start=" + start + "&limit=" + limit, new SimpleCallBack<InterfaceRoomMacs>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceRoomMacs interfaceRoomMacs, String md5) {
                if (interfaceRoomMacs != null) {
                    List<RoomMac> bedMacList = interfaceRoomMacs.getRoomMacs();
                    // Appends and posts UPDATA_ROOM; the total-count label is set last and inside
                    // its own try block, so a failure there does not undo the list update.
                    roomList.addAll(bedMacList);
                    handler.sendEmptyMessage(UPDATA_ROOM);
                    try {
                        roomCountText.setText("房间总数(" + interfaceRoomMacs.getTotalCount() + ")");
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Dismisses only the most recent address book, bed or room dialog, since they share one field;
     * the call log dialog is not touched here.
     */
    public void clean() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 从数据库中查询通话记录
     */
    public void updataCallLog(int limit, int offset) {
        // Resets the scroll paging so the next load-more after a reload starts at row 50. The list
        // is then replaced with the requested page, and UPDATA_CALL_LOG rebinds it and refreshes
        // the badge.
        offsets = 0;
        List<CallLocalLog> logList = PlayerInfoDbHelper.getInstance().getAllCallLog(limit, offset, false);
        if (callLogList.size() != 0) {
            callLogList.clear();
        }
        if (logList != null) {
            callLogList.addAll(logList);
        }
        handler.sendEmptyMessage(UPDATA_CALL_LOG);
    }

}
