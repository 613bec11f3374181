/*
 * A counter operator's screen for a ticket-queue system. It shows the operator's name, avatar,
 * current ticket and state, and three child pages in a ViewPager: waiting queue, history and
 * cross-sign records. The call, recall, pause, continue, start and finish buttons go through
 * request(), which posts a command string to the virtual-call endpoint. Each parsed reply becomes
 * a Message for the main-thread handler, which switches the action layouts and state text, and
 * then all three child pages are refreshed. The child pages report counts and row actions back
 * through listener callbacks, which also post to that handler. setElement must run before
 * onActivityCreated, which dereferences the element.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.LoadingDialog;
import cn.renleno.www.models.government.softlog.BusinessTypeModel;
import cn.renleno.www.models.government.softlog.SoftMainModel;
import cn.renleno.www.models.government.softlog.SpecialCallModel;
import cn.renleno.www.models.government.softlog.WindowModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.widget.view.CircleImageView;
import cn.renleno.www.player.widget.view.EmptySupportRecyclerView;
import cn.renleno.www.serialization.GSONHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Each listener callback implemented here only builds a Message and posts it to the handler, so
 * the work triggered by a child page runs in handleMessage and not inside the child's call.
 */
public class SoftSecondMainFragment extends Fragment implements View.OnClickListener, QueueDataFragment.WaitingNumberListener,
        HistoryFragment.HandledListener, QueueDataFragment.SpecialCallListener, HistoryFragment.BusinessTransferListener, CrossSignFragment.CrossSignCountListener {

    /**
     * View对象
     */
    private View view;
    List<String> arrayList = new ArrayList<>();
    private Button queuebutton;
    private Button historybutton;
    private Button crossSignButton;

    private ViewPager viewPager;
    private WindowAdapter windowAdapter;

    /**
     * Sent as the obj of an UPDATA message. The handler uses it to pick which transfer adapter to
     * notify, WINDOW_TRANSFER for the window list and BUSINESS_TRANSFER for the business list.
     */
    private final int WINDOW_TRANSFER = 0x100;
    private final int BUSINESS_TRANSFER = 0x101;

    private BusinessAdapter businessAdapter;

    private TextView selectText;

    /**
     * Window numbers shown by WindowAdapter. The adapter holds this same list instance, so
     * requestWindows refills it in place and must then post UPDATA so the rows are redrawn.
     */
    private ArrayList<String> data = new ArrayList<>();

    /**
     * Created the first time a window transfer is chosen, then reused. Its listeners are set again
     * on each opening so they capture the current ticket number.
     */
    private TransferDialog windowDialog;

    private TransferDialog businessDialog;

    /**
     * Business types shown by BusinessAdapter. It is the same list instance the adapter reads;
     * requestBusinesses clears and refills it before posting UPDATA.
     */
    private List<BusinessTypeModel> dataBusiness = new ArrayList<>();

    private MyPagerAdapter adapter;
    /**
     * Formats the RequestTime parameter of request() as date plus 24-hour time to the second.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The 'what' codes that the handler switches on, one per UI action. Each value must be
     * distinct, or two actions would land in the same case.
     */
    private final int WAITNUMBER = 0x1;
    private final int HANDLEDNUMBER = 0x2;
    private final int PASSWORDSUCCESS = 0x3;
    private final int NETFAIL = 0x4;
    private final int PASSWORDWRONG = 0x5;
    private final int EXIT = 0x6;
    private final int CALL = 0x7;
    private final int PAUSE = 0x8;
    private final int STARTPROCESS = 0x9;
    private final int ENDPROCESS = 0xa;
    private final int RECALL = 0xb;
    private final int QUEUEWINDOW = 0xc;
    private final int HISTORYWINDOW = 0xd;
    private final int UPDATA = 0xe;
    private final int HISTORYUPDATA = 0xf;
    /**
     * 业务转移成功
     */
    private final int TRANSFERSUCCESS = 0x10;

    /**
     * BUSINESSSELECTION and QUEUESELECTION are posted by the two transfer adapters when a row is
     * tapped. FAIT carries a server failure message, PROCEED is a successful continue, and TECALL
     * is a successful special call.
     */
    private final int BUSINESSSELECTION = 0x11;
    private final int QUEUESELECTION = 0x12;
    private final int FAIT = 0x13;
    private final int PROCEED = 0x14;
    private final int TECALL = 0x15;

    private final int CROSSSIGN_COUNT = 0x16;

    private final int CHANGEWINDOW = 0x17;

    /**
     * The child pages in tab order: 0 is the queue, 1 is history, 2 is cross-sign. onPageSelected
     * and request() cast by index, so this order must stay fixed.
     */
    private ArrayList<Fragment> list = new ArrayList<>();

    /**
     * Set only by dialogShow, which creates a new loading dialog each time.
     */
    LoadingDialog dialog;
    AnimationSet set;
    /**
     * 人名
     */
    private TextView usernameText;
    private String userName;
    /**
     * Web base URL read from ConfigurationManager in onActivityCreated. initElement uses it to
     * build the background image address.
     */
    private String dlurl = "";
    /**
     * Login number read from the "softlog" preferences. It is sent as the account in the password
     * change request.
     */
    private String account = "";
    /**
     * Business code chosen in the business transfer dialog. It is cleared when that dialog opens
     * and on logout; HISTORYUPDATA refuses to send while it is empty.
     */
    private String typeCode = "";
    /**
     * session and Account are filled only by setElement from a "session:account" string. Both are
     * sent by request(), Account only for some command types.
     */
    private String session = "";
    private String Account = "";
    /**
     * Window number from the "softlog" preferences. It is sent as WinNumber and replaces {windows}
     * in the spoken text.
     */
    private String window = "";

    private String urlTitle;
    private String floor;
    private Element element;
    private ProgramPlayer programPlayer;
    /**
     * Spoken-text template read from the "yytext" argument. {ticket} and {windows} in it are
     * replaced before it is queued for speech.
     */
    private String yyText;
    /**
     * Base of the virtual-call endpoint, read from the element's "wxurl" entry in initElement.
     */
    private String url = "";

    /**
     * 图像
     */
    private CircleImageView imageView;
    /**
     * 重呼
     */
    private LinearLayout recallView;
    /**
     * 暂停
     */
    private LinearLayout pauseView;
    /**
     * 处理
     */
    private LinearLayout startView;
    /**
     * 结束
     */
    private LinearLayout finshView;

    private LinearLayout finshView1;
    private LinearLayout startCallLayout;
    private LinearLayout endCallLayout;

    /**
     * 叫号
     */
    private LinearLayout callView;

    private LinearLayout callLayout;

    /**
     * 继续
     */
    private LinearLayout continueView;

    private LinearLayout continueLayout;

    /**
     * 修改密码
     */
    private Button changePassWordButton;

    /**
     * 注销
     */
    private Button logoutButton;

    /**
     * 排队号码和状态
     */
    private TextView ticketText;
    private TextView stateText;

    /**
     * Text size used by every popup and by the transfer list rows. initElement replaces it from
     * element data and falls back to 20 if parsing fails.
     */
    private int Popupfontsize = 35;
    private CacelDialog specialCallDialog;

    /**
     * Last ticket set by a successful call or special call. Recall sends this value, and the
     * finish or pause states do not clear it.
     */
    private String ticketnumber = "";

    private CacelDialog cacelDialog;

    private ChangePassWordDlog changePassWordDlog;
    private CleanMainFragmentListener cleanMainFragmentListener;

    /**
     * Slide-in and slide-out animations for the action layouts. Both are built at the end of
     * onActivityCreated.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    /**
     * The listener is optional. Without it, logout() sends its command but skips clearing the
     * pages and telling the host.
     */
    public void setCleanMainFragmentListener(CleanMainFragmentListener cleanMainFragmentListener) {
        this.cleanMainFragmentListener = cleanMainFragmentListener;
    }

    private int voiceNumberTime = 1;
    private int voiceNumberTimeSpan = 1000;

    /**
     * Called by logout() after the pages are cleared, so the host can remove or replace this
     * screen.
     */
    public interface CleanMainFragmentListener {
        void cleanSecond();
    }

    private BusinessTransferDialog businesstransferDialog;

    /**
     * Id has the form "number:typeId:windowId", joined by setBusinessTransferListener and
     * setCrossSignDialog. split drops trailing empty parts, so "A012:3:" gives two parts and the
     * method returns. "A012:3:5" gives number A012, typeId 3 and windowId 5. The dialog that opens
     * offers three choices: call the number again, transfer it to another business, or transfer it
     * to another window.
     */
    public void CrateHistoryDialog(String Id) {

        String[] arr =  Id.split(":");

        if (arr.length != 3) {
            return;
        }

        final String number = arr[0];
        final String typeId = arr[1];
        final String windowId = arr[2];


        // A leading empty part, as in ":3:5", still splits into three parts, so this catches an
        // empty number.
        if (number == null || number.equals("")) {
            return;
        }

        // The dialog is kept across calls, but every listener below is set again each time so it
        // closes over this call's number, typeId and windowId.
        if (businesstransferDialog == null) {
            businesstransferDialog = new BusinessTransferDialog(getActivity());
            businesstransferDialog.setCanceledOnTouchOutside(false);
        }

        businesstransferDialog.setImageButtonListener(new BusinessTransferDialog.ImageButtonListener() {
            @Override
            public void click() {

                if ( businesstransferDialog != null ) {

                    businesstransferDialog.cancel();
                }
            }
        });

        businesstransferDialog.setCallButtonListener(new BusinessTransferDialog.CallButtonListener() {
            @Override
            public void click() {
                businesstransferDialog.cancel();
                // Cmd "P,number,," with type 8 is the special call. On success the handler shows
                // the number as being called and speaks it.
                request("P," + number + ",,", "8");
            }
        });

        businesstransferDialog.setBusinessButtonListener(new BusinessTransferDialog.BusinessButtonListener() {
            @Override
            public void click() {
                // Clearing typeCode and the window list first means an earlier selection cannot
                // leak into this transfer.
                typeCode = "";
                data.clear();

                if( businesstransferDialog != null ){
                    businesstransferDialog.cancel();
                }

                // A dialog left open from an earlier choice is cancelled first; it is created only
                // the first time.
                if(businessDialog != null ){
                    businessDialog.cancel();
                }

                if (businessDialog == null) {
                    businessDialog = new TransferDialog(getActivity());
                    businessDialog.setCanceledOnTouchOutside(false);
                }

                businessDialog.show();
                businessDialog.setTextSize(Popupfontsize);
                businessDialog.setTitleText("请选择转移业务");

                selectText = businessDialog.getSelectTextView();
                selectText.setText("选中业务:");
                // The hidden selectText holds the selection. Its bare prefix means nothing is
                // chosen yet, and BUSINESSSELECTION appends the chosen code to it.
                selectText.setVisibility(View.GONE);

                RecyclerView recyclerView = businessDialog.getRecyclerView();
                TextView noItemTextview = businessDialog.getEmptyTextView();
                if( noItemTextview != null ){

                    noItemTextview.setText("没有可选业务");
                }

                // The adapter and layout manager are attached only once. Later openings reuse the
                // same dialog and RecyclerView, and the adapter keeps reading dataBusiness.
                if (businessAdapter == null) {

                    businessAdapter = new BusinessAdapter(getActivity(), dataBusiness);
                    recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
                    recyclerView.setAdapter(businessAdapter);
                }

                // Clears the highlight from the last opening. selectText was also reset above, so
                // the two stay in step.
                businessAdapter.selectedPosition = -1;

                // Fetches the businesses served by the ticket's window, minus the ticket's current
                // business type. The list arrives later and is shown through UPDATA.
                requestBusinesses(windowId,typeId);

                businessDialog.setOnClickButtonListener(new TransferDialog.OnClickButtonListener() {
                    @Override
                    public void click() {

                        // The text still equal to the bare prefix means no row was tapped.
                        // Otherwise, for example "选中业务:B02", the code B02 is cut out and sent as
                        // "B,A012,,B02" with type 10.
                        if (!selectText.getText().equals("选中业务:")) {

                            if( businessDialog != null  ){

                                businessDialog.cancel();
                            }

                            // This local variable shadows the typeCode field. The command uses the
                            // code read back from the dialog text.
                            String typeCode = selectText.getText().toString().replace("选中业务:", "").trim();
                            request("B," + number + ",," + typeCode, "10");

                        } else {

                            if( businessDialog != null  ){

                                businessDialog.cancel();
                            }

                            Toast.makeText(getActivity(), "请选择转移业务!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                businessDialog.setCancelButtonListener(new TransferDialog.CancelButtonListener() {
                    @Override
                    public void cancelClick() {

                        businessDialog.cancel();
                    }
                });
            }
        });

        businesstransferDialog.setWindowButtonListener(new BusinessTransferDialog.WindowButtonListener() {
            @Override
            public void click() {

                // The window transfer path has the same shape as the business path, but uses the
                // window list and the "选中窗口:" prefix.
                data.clear();

                if( businesstransferDialog != null ){

                    businesstransferDialog.cancel();
                }

                if(  windowDialog != null ){

                    windowDialog.cancel();
                }

                if (windowDialog == null) {
                    windowDialog = new TransferDialog(getActivity());
                    windowDialog.setCanceledOnTouchOutside(false);
                }

                windowDialog.show();
                windowDialog.setTextSize(Popupfontsize);
                windowDialog.setTitleText("请选择转移窗口");

                selectText = windowDialog.getSelectTextView();
                selectText.setText("选中窗口:");
                selectText.setVisibility(View.GONE);

                // This assigns the recyclerView field, while the business path uses a local
                // variable. Both take the reused dialog's list.
                recyclerView = windowDialog.getRecyclerView();
                TextView noItemTextview = windowDialog.getEmptyTextView();
                if( noItemTextview != null ){

                    noItemTextview.setText("没有可选窗口");
                }

                if (windowAdapter == null) {

                    windowAdapter = new WindowAdapter(getActivity(), data);
                    recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
                    recyclerView.setAdapter(windowAdapter);
                }

                windowAdapter.selectedPosition = -1;

                // Loads the windows that handle the ticket's business type, minus the ticket's own
                // window.
                requestWindows(windowId,typeId);

                windowDialog.setOnClickButtonListener(new TransferDialog.OnClickButtonListener() {
                    @Override
                    public void click() {

                        // If the prefix is followed by a window, for example "选中窗口:07", the
                        // command becomes "B,A012,07," with type 9. Otherwise the dialog closes
                        // with a prompt.
                        if (!selectText.getText().equals("选中窗口:")) {

                            if( windowDialog != null  ){

                                windowDialog.cancel();
                            }

                            String windowNumber = selectText.getText().toString().replace("选中窗口:", "").trim();
                            request("B," + number + "," + windowNumber + ",", "9");

                        } else {

                            if( windowDialog != null  ){

                                windowDialog.cancel();
                            }

                            Toast.makeText(getActivity(), "请选择转移窗口!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                windowDialog.setCancelButtonListener(new TransferDialog.CancelButtonListener() {
                    @Override
                    public void cancelClick() {

                        windowDialog.cancel();
                    }
                });
            }
        });

        // Text size and number are set after show(), the order used for every dialog in this
        // class.
        businesstransferDialog.show();
        businesstransferDialog.setTextSize(Popupfontsize);
        businesstransferDialog.setcallButtonText(number);

    }

    /**
     * Confirmation popup for a special call on a queued number. The dialog is reused, and its yes
     * listener is set again so it captures this number.
     */
    public void CreateQueue(String number) {

        final String finalnumber = number;

        if (specialCallDialog == null) {
            specialCallDialog = new CacelDialog(getActivity());
            specialCallDialog.setCanceledOnTouchOutside(false);
        }

        specialCallDialog.setYesButtonListener(new CacelDialog.YesButtonListener() {
            @Override
            public void click() {
                specialCallDialog.cancel();
                // Same command as the history dialog's call button: "P,number,," with type 8.
                request("P," + finalnumber + ",,", "8");
            }
        });

        specialCallDialog.setNoButtonListener(new CacelDialog.NoButtonListener() {
            @Override
            public void click() {

                if (specialCallDialog != null) {
                    specialCallDialog.cancel();
                }
            }
        });

        specialCallDialog.show();
        specialCallDialog.setTextSize(Popupfontsize);
        specialCallDialog.setTitleText(finalnumber);
    }

    /**
     * 转移窗口列表
     */
    private EmptySupportRecyclerView recyclerView;

    /**
     * getArguments() must be non-null and supply userName, urltitle, floor and yytext. The three
     * child pages get this fragment as their listener and the element and floor from setElement.
     * An offscreen limit of 2 keeps all three pages alive, so the ones not shown can still report
     * counts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        userName = getArguments().getString("userName");
        urlTitle = getArguments().getString("urltitle");
        floor = getArguments().getString("floor");
        yyText = getArguments().getString("yytext");

        view = inflater.inflate(R.layout.soft_new_main_layout, null);
        queuebutton = (Button) view.findViewById(R.id.id_queue);
        historybutton = (Button) view.findViewById(R.id.id_history);
        crossSignButton = (Button) view.findViewById(R.id.cross_sign);

        viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
        usernameText = (TextView) view.findViewById(R.id.id_username);
        if (userName != null) {
            usernameText.setText(userName);
        }
        imageView = (CircleImageView) view.findViewById(R.id.id_image);
        recallView = (LinearLayout) view.findViewById(R.id.id_recall);
        pauseView = (LinearLayout) view.findViewById(R.id.id_pause);
        startView = (LinearLayout) view.findViewById(R.id.id_start);
        finshView = (LinearLayout) view.findViewById(R.id.id_finsh);
        finshView1 = (LinearLayout) view.findViewById(R.id.id_finsh_1);
        callView = (LinearLayout) view.findViewById(R.id.id_call);
        continueView = (LinearLayout) view.findViewById(R.id.id_continue_1);
        changePassWordButton = (Button) view.findViewById(R.id.id_changepassword);
        logoutButton = (Button) view.findViewById(R.id.id_logout);
        ticketText = (TextView) view.findViewById(R.id.id_ticket);
        stateText = (TextView) view.findViewById(R.id.id_state);
        callLayout = (LinearLayout) view.findViewById(R.id.id_call_layout);
        startCallLayout = (LinearLayout) view.findViewById(R.id.id_startCall_layout);
        endCallLayout = (LinearLayout) view.findViewById(R.id.id_endCall_layout);
        continueLayout = (LinearLayout) view.findViewById(R.id.id_continue_layout);

        // The list field outlives the view. Without this clear, a recreated view would add a
        // second set of pages.
        if (list.size() != 0) {
            list.clear();
        }

        imageTitle();

        QueueDataFragment queueDataFragment = new QueueDataFragment();
        queueDataFragment.setSpecialCallListener(this);
        queueDataFragment.setWaitingNumberListener(this);

        HistoryFragment historyFragment = new HistoryFragment();
        historyFragment.setHandledListener(this);
        historyFragment.setBusinessTransferListener(this);

        CrossSignFragment crossSignFragment = new CrossSignFragment();
        crossSignFragment.setCrossSignCountListener(this);

        queueDataFragment.setElement(element, floor);
        historyFragment.setElement(element, floor);
        crossSignFragment.setElement(element, floor);

        list.add(queueDataFragment);
        list.add(historyFragment);
        list.add(crossSignFragment);

        // The child fragment manager nests the pages inside this fragment, so they follow its
        // lifecycle.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        adapter.setData(list);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        return view;
    }

    /**
     * A urlTitle containing "http" is loaded by Glide. Any other non-empty value is decoded as an
     * encoded image by BaseUtils.stringToBitmap, and an empty value gets the default head icon.
     */
    private void imageTitle() {

        if (!TextUtils.isEmpty(urlTitle)) {
            if (urlTitle.contains("http")) {
                Glide.with(getActivity()).load(urlTitle).into(imageView);
            } else {
                imageView.setImageBitmap(BaseUtils.stringToBitmap(urlTitle));
            }
        } else {
            Glide.with(getActivity()).load(R.drawable.icon_head).into(imageView);
        }
    }

    /**
     * session has the form "session:account". For example "s1:u9" sets session to s1 and Account
     * to u9. Any other number of parts leaves both fields as they were, and an exception such as a
     * null session is swallowed.
     */
    public void setElement(Element element, String session) {

        this.element = element;

        try {
            String[] arr = session.split(":");
            if (arr.length == 2) {

                this.session = arr[0];
                this.Account = arr[1];
            }
        }catch (Exception e){

        }
    }

    public void setTranslateAnimation() {

        // Slides the view down from one full height above its place to its normal position in 400
        // ms.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        mShowAction.setDuration(400);
    }


    /**
     * 隐藏动画
     */
    public void GoneTranslateAnimation() {

        // The reverse of the show animation: slides the view from its place up by its full height
        // in 400 ms.
        mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);


        mHiddenAction.setDuration(400);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Shared debounce time for all action buttons. A click within 800 ms of the previous click on
     * any of them is ignored, and the time is updated even then. Clicks at t, t+500, t+1000 and
     * t+1900 send only at t and t+1900.
     */
    private long lastDate = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Finds the ProgramPlayer from the element's parent view. EXIT later asks it to exit,
        // which is why element must be set first.
        programPlayer = (ProgramPlayer) BaseUtils.findProgramPlayerByView(element.getParent().getView());

        dlurl = Manager.getInstance(ConfigurationManager.class).getWebUrl();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("softlog", Context.MODE_PRIVATE);

        // "number" is the login account used for the password change. "window" is the counter
        // number sent with every command.
        account = sharedPreferences.getString("number", "");
        window = sharedPreferences.getString("window", "");

        queuebutton.setOnClickListener(this);
        historybutton.setOnClickListener(this);
        crossSignButton.setOnClickListener(this);

        // Matches the initial page 0 set in onCreateView.
        queuebutton.setSelected(true);
        historybutton.setSelected(false);
        crossSignButton.setSelected(false);

        // 重呼
        recallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();
                if ((date - lastDate > 800)) {


                    // Recall needs a ticket from an earlier call or special call. This early
                    // return skips the lastDate update below.
                    if (TextUtils.isEmpty(ticketnumber)) {

                        Toast.makeText(getActivity(), "请先呼叫号码之后在进行重呼!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Type 7 is parsed as a special-call reply. On success the handler shows
                    // RECALL and the text is spoken again.
                    request("P," + ticketnumber + ",,", "7");
                }

                lastDate = date;
            }
        });

        // 完成
        finshView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();
                if ((date - lastDate > 800)) {
                    // Same command and type as finshView, so both finish buttons end the service
                    // with ENDPROCESS.
                    request("L,,,", "5");
                }

                lastDate = date;
            }
        });

        // 暂停
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();

                if ((date - lastDate > 800)) {
                    // Cmd "E,,," with type 2. On success the handler switches to the paused
                    // layout.
                    request("E,,,", "2");

                }

                lastDate = date;
            }
        });


        // 处理
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();

                if ((date - lastDate > 800)) {

                    // Reads the shown ticket, not ticketnumber. The finish, pause and continue
                    // states clear the shown text, so processing is blocked while idle. Appending
                    // "" turns the CharSequence into a String.
                    String number = ticketText.getText() + "";

                    if (TextUtils.isEmpty(number)) {

                        Toast.makeText(getActivity(), "请先呼叫号码之后在进行处理!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Cmd "S,number,," with type 4. On success the state becomes in-service.
                    request("S," + number + ",,", "4");
                }

                lastDate = date;
            }
        });


        //结束
        finshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();

                if ((date - lastDate > 800)) {

                    request("L,,,", "5");

                }

                lastDate = date;
            }
        });

        //呼叫
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();

                if (date - lastDate > 800) {

                    // Cmd "T,,," with type 1. It is one of the three types that send Account, and
                    // the reply's queue number becomes the new ticket.
                    request("T,,,", "1");
                }

                lastDate = date;
            }
        });

        //继续
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long date = System.currentTimeMillis();

                if (date - lastDate > 800) {

                    // Same Cmd as finish, "L,,,", but with type 3. request() therefore posts
                    // PROCEED and leaves the paused state instead of ending a service.
                    request("L,,,", "3");
                }

                lastDate = date;
            }
        });

        //修改密码
        changePassWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changePassWord();
            }
        });


        //注销
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation dialog is created once. Its yes and no listeners are set again
                // on each tap.
                if (cacelDialog == null) {
                    cacelDialog = new CacelDialog(getActivity());
                    cacelDialog.setCanceledOnTouchOutside(false);
                }


                cacelDialog.setYesButtonListener(new CacelDialog.YesButtonListener() {
                    @Override
                    public void click() {
                        logout();
                    }
                });

                cacelDialog.setNoButtonListener(new CacelDialog.NoButtonListener() {
                    @Override
                    public void click() {

                        if (cacelDialog != null) {
                            cacelDialog.cancel();
                        }
                    }
                });

                cacelDialog.show();
                cacelDialog.setTextSize(Popupfontsize);
            }
        });

        // Keeps the three tab buttons in step with swiping and refreshes the page that comes into
        // view. Each case swallows exceptions; for example, after logout or EXIT has emptied the
        // list, list.get fails and is ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                switch (i) {
                    case 0:

                        try {

                            queuebutton.setSelected(true);
                            historybutton.setSelected(false);
                            crossSignButton.setSelected(false);

                            QueueDataFragment queueDataFragment = (QueueDataFragment) list.get(i);
                            queueDataFragment.refresh();

                        } catch (Exception e) {

                        }
                        break;
                    case 1:

                        try {

                            queuebutton.setSelected(false);
                            historybutton.setSelected(true);
                            crossSignButton.setSelected(false);

                            HistoryFragment historyFragment = (HistoryFragment) list.get(i);
                            historyFragment.refresh();

                        } catch (Exception e) {
                        }
                        break;
                    case 2:

                        try {

                            queuebutton.setSelected(false);
                            historybutton.setSelected(false);
                            crossSignButton.setSelected(true);

                            CrossSignFragment crossSignFragment = (CrossSignFragment) list.get(i);
                            crossSignFragment.refresh();

                        } catch (Exception e) {
                        }

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // initElement sets the popup size, endpoint base and background. The animations are built
        // here so they exist before any reply posts a state change.
        initElement();

        setTranslateAnimation();

        GoneTranslateAnimation();
    }

    private void logout() {
        // "N" with type 111 is sent without waiting for the reply. A successful reply of that type
        // returns with no UI work. While another command is in flight, this request is skipped.
        request("N", "111");

        if (cleanMainFragmentListener != null) {

            if (cacelDialog != null) {

                cacelDialog.cancel();
            }

            // Clearing the list and notifying removes every page, because MyPagerAdapter reports
            // POSITION_NONE.
            typeCode = "";
            list.clear();
            adapter.notifyDataSetChanged();
            cleanMainFragmentListener.cleanSecond();
        }
    }

    private void dialogShow() {

        // Each call makes a new LoadingDialog and replaces the reference.
        dialog = new LoadingDialog(getActivity());
        dialog.show();
    }

    public void initElement() {

        try {
            // getElementData() failing or lacking the key is caught, and url keeps its current
            // value.
            url = element.getElementData().get("wxurl");

        } catch (Exception e) {

        }

        try {
            // A missing or non-numeric "Popupfontsize" makes parseInt throw. For example, "abc"
            // gives 20.
            Popupfontsize = Integer.parseInt(element.getElementData().get("Popupfontsize"));

        } catch (Exception e) {
            Popupfontsize = 20;
        }

        String src = "";
        try {
            src = element.getElementData().get("background");

        } catch (Exception e) {

        }

        // 背景
        if (TextUtils.isEmpty(src)) {

            view.setBackgroundResource(R.drawable.calling_bg_fra);

        } else {

            // With an image source set, the background changes only when dlurl contains
            // "/sw.aspx". For a dlurl of the form "base/sw.aspx" and a src of "/img/bg.png", the
            // image is loaded from "base/img/bg.png". Otherwise the current background stays.
            if (dlurl.contains("/sw.aspx")) {
                String path = dlurl.replace("/sw.aspx", "");
                Glide.with(getActivity()).load(path + src).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = bitmap2Drawable(bitmap);
                        view.setBackgroundDrawable(drawable);
                    }
                });

            }
        }

    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {

        // Wraps the bitmap loaded by Glide so it can be set as the root view's background.
        return new BitmapDrawable(bitmap);
    }

    /**
     * Only the three tab buttons use this listener. Changing the page also triggers
     * onPageSelected, which refreshes that page.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.id_queue) {
            viewPager.setCurrentItem(0);
            queuebutton.setSelected(true);
            historybutton.setSelected(false);
            crossSignButton.setSelected(false);
        } else if (v.getId() == R.id.id_history) {
            viewPager.setCurrentItem(1);
            queuebutton.setSelected(false);
            historybutton.setSelected(true);
            crossSignButton.setSelected(false);
        } else if (v.getId() == R.id.cross_sign) {

            viewPager.setCurrentItem(2);
            queuebutton.setSelected(false);
            historybutton.setSelected(false);
            crossSignButton.setSelected(true);
        }
    }

    /**
     * The dialog is reused, and its listeners are set again on each opening. The request is sent
     * only when all three fields are non-empty and the new and confirm values match after
     * trimming. For example, "abc " and "abc" count as equal.
     */
    public void changePassWord() {
        if (changePassWordDlog == null) {
            changePassWordDlog = new ChangePassWordDlog(getActivity());
            changePassWordDlog.setCanceledOnTouchOutside(false);
        }

        changePassWordDlog.setQuitButtonListener(new ChangePassWordDlog.QuitButtonListener() {
            @Override
            public void click(View v) {
                changePassWordDlog.cancel();
            }
        });

        changePassWordDlog.setChangebuttonListener(new ChangePassWordDlog.ChangebuttonListener() {
            @Override
            public void click(View v, EditText edit_original_code, EditText edit_new_code, EditText edit_confirm_code) {
                if (TextUtils.isEmpty(edit_original_code.getText()) || TextUtils.isEmpty(edit_new_code.getText()) || TextUtils.isEmpty(edit_confirm_code.getText())) {
                    Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!edit_new_code.getText().toString().trim().equals(edit_confirm_code.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "新密码与确认密码不一致!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // account comes from the "softlog" preferences, read in onActivityCreated.
                requestChangePassWord(account, edit_original_code, edit_new_code, edit_confirm_code);
            }
        });

        changePassWordDlog.setCancelButtonSListener(new ChangePassWordDlog.CancelButtonSListener() {
            @Override
            public void canceClick() {
                changePassWordDlog.cancel();
            }
        });

        changePassWordDlog.show();
        changePassWordDlog.setTextSize(Popupfontsize);
    }

    @Override
    public void waitNumber(int i) {

        // The count comes from QueueDataFragment and is boxed as an Integer in obj. The handler
        // unboxes it into the tab title.
        if (handler != null) {

            Message message = new Message();
            // Updates the queue tab count.
            message.what = WAITNUMBER;
            message.obj = i;

            handler.sendMessage(message);
        }
    }

    @Override
    public void setHandled(int i) {

        // The count comes from HistoryFragment and goes to the history tab title.
        if (handler != null) {

            Message message = new Message();
            // Updates the history tab count.
            message.what = HANDLEDNUMBER;
            message.obj = i;

            handler.sendMessage(message);
        }
    }

    @Override
    public void setCrossSignCount(int i) {

        // The count comes from CrossSignFragment. For example, 4 sets the third tab to "过号记录(4)".
        if (handler != null) {

            Message message = new Message();
            message.what = CROSSSIGN_COUNT;
            message.obj = i;

            handler.sendMessage(message);
        }
    }

    /**
     * Created by the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment. Network callbacks post here and all view changes run in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Password changed: the dialog closes, the stored password is blanked with a
                // synchronous commit, and logout() runs so the operator must sign in again.
                case PASSWORDSUCCESS:

                    if (changePassWordDlog != null) {

                        changePassWordDlog.cancel();
                    }

                    Toast.makeText(getActivity(), "修改密码成功!", Toast.LENGTH_LONG).show();

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("softlog", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("password", "").commit();
                    logout();
                    break;
                case NETFAIL:

                    Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT).show();

                    break;
                case PASSWORDWRONG:

                    // A null obj gives the generic wrong-password toast. Otherwise the server text
                    // is appended.
                    String messge = (String) msg.obj;

                    if( messge == null ){

                        Toast.makeText(getActivity(), "密码错误!", Toast.LENGTH_LONG).show();

                    }else{

                        Toast.makeText(getActivity(), "修改密码失败!提示:" + messge, Toast.LENGTH_LONG).show();
                    }

                    break;
                case EXIT:

                    // Removes all pages, as logout does, then asks the player to exit if one was
                    // found.
                    list.clear();
                    adapter.notifyDataSetChanged();

                    if (programPlayer != null) {
                        programPlayer.setExit();
                    }

                    break;
                case RECALL:

                    // Shows ticketnumber again with the flashing text animation and the recall
                    // state. The action layouts are left as they are.
                    ticketText.setText(ticketnumber);
                    ticketText.startAnimation(BaseUtils.setItemAnimation(ticketText, 3, Color.WHITE, Color.RED));

                    stateText.setText("重呼中");

                    break;
                // The four action layouts work as a state machine: callLayout is idle,
                // startCallLayout is called, endCallLayout is in service, and continueLayout is
                // paused. Each state case here leaves exactly one visible. A call moves from idle
                // to called and stores the returned queue number as the ticket.
                case CALL:

                    ticketnumber = (String) msg.obj;

                    ticketText.setText(ticketnumber);
                    ticketText.startAnimation(BaseUtils.setItemAnimation(ticketText, 3, Color.WHITE, Color.RED));
                    stateText.setText("呼叫中");

                    callLayout.startAnimation(mHiddenAction);
                    callLayout.setVisibility(View.GONE);

                    startCallLayout.startAnimation(mShowAction);
                    startCallLayout.setVisibility(View.VISIBLE);
                    endCallLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.GONE);

                    break;

                // Called to in service. The ticket text stays shown.
                case STARTPROCESS:

                    stateText.setText("办理中");

                    callLayout.setVisibility(View.GONE);

                    startCallLayout.startAnimation(mHiddenAction);
                    startCallLayout.setVisibility(View.GONE);


                    endCallLayout.startAnimation(mShowAction);
                    endCallLayout.setVisibility(View.VISIBLE);
                    continueLayout.setVisibility(View.GONE);

                    break;
                case ENDPROCESS:

                    // In service back to idle. The shown ticket is cleared, but ticketnumber keeps
                    // the last value.
                    ticketText.setText("");
                    stateText.setText("空闲中");

                    callLayout.startAnimation(mShowAction);
                    callLayout.setVisibility(View.VISIBLE);

                    startCallLayout.setVisibility(View.GONE);

                    endCallLayout.startAnimation(mHiddenAction);
                    endCallLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.GONE);

                    break;
                case PAUSE:


                    // Any layout to paused. The ticket text is cleared, so processing is blocked
                    // until continue.
                    ticketText.setText("");
                    stateText.setText("暂停服务");

                    callLayout.startAnimation(mHiddenAction);

                    callLayout.setVisibility(View.GONE);
                    startCallLayout.setVisibility(View.GONE);
                    endCallLayout.setVisibility(View.GONE);

                    continueLayout.startAnimation(mShowAction);
                    continueLayout.setVisibility(View.VISIBLE);
                    break;
                case CROSSSIGN_COUNT:

                    // The obj is the Integer boxed by the listener callbacks, so this cast unboxes
                    // it.
                    crossSignButton.setText("过号记录(" + ((int) msg.obj) + ")");

                    break;
                case WAITNUMBER:
                    queuebutton.setText("排队队列(" + ((int) msg.obj) + ")");
                    break;
                case HANDLEDNUMBER:
                    historybutton.setText("历史记录(" + ((int) msg.obj) + ")");
                    break;
                case QUEUEWINDOW:
                    // Posted by setSpecialCallNumber from the queue page.
                    CreateQueue((String) msg.obj);
                    break;
                case HISTORYWINDOW:

                    // A "number:typeId:windowId" string from the history or cross-sign page.
                    String Id = (String) msg.obj;
                    CrateHistoryDialog(Id);

                    break;
                case UPDATA:
                    // The adapter exists here because the list requests are issued only after the
                    // dialog handlers create it.
                    int type = (int) msg.obj;
                    if (WINDOW_TRANSFER == type) {

                        windowAdapter.notifyDataSetChanged();

                    } else if (BUSINESS_TRANSFER == type) {

                        businessAdapter.notifyDataSetChanged();
                    }

                    break;
                // It refuses numbers already in listcopy and
                // also refuses when no business type has been chosen. The return only ends
                // handleMessage.
                case HISTORYUPDATA:
                    // 业务转移

                    String number = (String) msg.obj;

                    if( listcopy.contains( number ) ){

                        Toast.makeText(getActivity(), "此号码之前已经业务转移过!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (TextUtils.isEmpty(typeCode)) {

                        Toast.makeText(getActivity(), "业务转移失败,请设置业务转移码!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // For example, number A012 with typeCode B02 sends "B,A012,,B02" with type 10.
                    request("B," + number + ",," + typeCode, "10");

                    break;
                case TRANSFERSUCCESS:

                    // Both transfer types send the string "true", so this toast shows after either
                    // a window or a business transfer.
                    String isBusiness = (String) msg.obj;
                    if (Boolean.parseBoolean(isBusiness)) {
                        Toast.makeText(getActivity(), "操作成功!", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Also stores the code in typeCode, which the direct business transfer in HISTORYUPDATA
                // uses.
                case BUSINESSSELECTION:

                    BusinessTypeModel secondBean = (BusinessTypeModel) msg.obj;
                    // Only the code is written into selectText; the dialog's confirm button reads
                    // it back from there.
                    if (selectText != null) {
                        selectText.setText("选中业务:" + secondBean.getTypeCode());
                        typeCode = secondBean.getTypeCode();
                    }

                    break;
                case QUEUESELECTION:

                    // The obj is the tapped window number. The window dialog's confirm button
                    // reads it back from selectText.
                    String winNumber1 = (String) msg.obj;
                    if (selectText != null) {
                        selectText.setText("选中窗口:" + winNumber1);
                    }
                    break;
                case FAIT:

                    // Server message from a failed reply. A null message shows as "null!".
                    String Msg = (String) msg.obj;
                    Toast.makeText(getActivity(), Msg + "!", Toast.LENGTH_LONG).show();
                    break;
                case PROCEED:

                    // Paused back to idle. The ticket text is cleared as well.
                    callLayout.startAnimation(mShowAction);
                    callLayout.setVisibility(View.VISIBLE);

                    startCallLayout.setVisibility(View.GONE);
                    endCallLayout.setVisibility(View.GONE);

                    continueLayout.startAnimation(mHiddenAction);
                    continueLayout.setVisibility(View.GONE);

                    ticketText.setText("");
                    stateText.setText("空闲中");

                    break;
                case TECALL:

                    // Same layout change as CALL, with the special-call state text. ticketnumber
                    // takes the returned number, so a later recall targets it.
                    ticketnumber = (String) msg.obj;

                    ticketText.setText(ticketnumber);
                    ticketText.startAnimation(BaseUtils.setItemAnimation(ticketText, 3, Color.WHITE, Color.RED));
                    stateText.setText("特呼中");

                    callLayout.startAnimation(mHiddenAction);
                    callLayout.setVisibility(View.GONE);

                    startCallLayout.startAnimation(mShowAction);
                    startCallLayout.setVisibility(View.VISIBLE);
                    endCallLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.GONE);

                    break;

                case CHANGEWINDOW:

                    // Posted only by requestChangeWindow after a reply that parses with a
                    // winNumber key.
                    Toast.makeText(getActivity(), "修改窗口成功", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    /**
     * Looks up a window by floor and number. The reply counts only if it parses as JSON with a
     * "winNumber" key; otherwise getString throws and the exception is swallowed. The value is
     * read but not stored.
     */
    private void requestChangeWindow(final String windowNumber) {

        String uriApi = Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/win/getwinbywinnum?floor="
                + encodeQueryValue(floor) + "&" + "winNum=" + encodeQueryValue(windowNumber);

        OkHttpHelper.getInstance().get(uriApi, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {

                Log.e("sssssssssssssss", e.getMessage());
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String msg, String errorCode) {

                try {

                    JSONObject jsonObject = new JSONObject(data);

                    jsonObject.getString("winNumber");

                    if( !StringUtil.isEmpty( windowNumber ) ){

                        handler.sendEmptyMessage( CHANGEWINDOW );
                    }

                }catch (Exception e){

                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {

                Log.e("sssssssssssssss", e.getMessage());
            }
        });
    }

    /**
     * Sends the account and all three password fields, trimmed and URL-encoded, as query
     * parameters of a GET. Any onSuccess callback posts PASSWORDSUCCESS without reading the body.
     */
    public void requestChangePassWord(String account, EditText edit_original_code, EditText edit_new_code, EditText edit_confirm_code) {

        String uriApi = Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/win/modifypwd?" + "account=" + encodeQueryValue(account) + "&"
                + "oldpwd=" + encodeQueryValue(edit_original_code.getText().toString().trim()) + "&" + "newpwd=" + encodeQueryValue(edit_new_code.getText().toString().trim()) + "&"
                + "newConfirm=" + encodeQueryValue(edit_confirm_code.getText().toString().trim());

        OkHttpHelper.getInstance().get(uriApi, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {

                Log.d("99999", "request1: onFailure");

                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String msg, String errorCode) {

                try {

                    handler.sendEmptyMessage(PASSWORDSUCCESS);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {

                Log.d("99999", "request1: onFailure");

                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * String.valueOf turns null into "null" before encoding. For example, "a b&c" becomes
     * "a+b%26c". The catch returns the raw text, but UTF-8 is a charset every Java platform must
     * support.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Guards against sending a second command while one is in flight. It is set in onBeforeRequest
     * and cleared on failure, error, empty body, parse failure and at the end of success. While it
     * is set, request() drops the command without notice.
     */
    boolean isBusy = false;

    /**
     * Cmd is a comma-separated string, for example "P,number,,", "B,number,window," or
     * "B,number,,code". type selects the reply handling: 1 call, 2 pause, 3 continue, 4 start, 5
     * finish, 7 recall, 8 special call, 9 window transfer, 10 business transfer, 111 logout.
     */
    public void request( final String Cmd, final String type ) {

        if (isBusy) {
            return;
        }

        String urlAPI = url + "/app-api/app/virtual-call/call";

        Map<String, String> params = new HashMap<>();

        // Only call, recall and special call send the operator Account; every other type sends an
        // empty account.
        if (type.equals("1") || type.equals("7") || type.equals("8")) {
            params.put("account", Account);
        } else {
            params.put("account", "");
        }

        params.put("Cmd", Cmd);
        params.put("Floor", floor);
        params.put("RequestTime", format.format(new Date(System.currentTimeMillis())));
        params.put("Session", session);
        params.put("WinNumber", window);

        Log.d("99999", "request: account " + Account
                + ",Cmd" + Cmd
                + ",Floor " + floor
                + ",window " + window );

        OkHttpHelper.getInstance().post(urlAPI, params, new SimpleCallBack<String>() {
            @Override
            public void onBeforeRequest(Request request) {
                super.onBeforeRequest(request);
                // Set here rather than before the post, so the guard covers the time from when the
                // request goes out.
                isBusy = true;
            }

            @Override
            public void onFailure(Request request, Exception e) {

                Log.d("99999", "request: onFailure");

                isBusy = false;

                Toast.makeText(getActivity(), "处理失败!" + "  " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String msg, String errorCode) {

                Log.d("99999", "-----" + data);
                // An empty body ends the request with no UI change.
                if (TextUtils.isEmpty(data)) {
                    isBusy = false;
                    return;
                }

                // Recall and special call replies use SpecialCallModel, whose data is the ticket
                // string itself.
                if (type.equals("8") || type.equals("7")) {

                    SpecialCallModel model = null;
                    try {

                        model = GSONHelper.getInstance().fromJson(data, SpecialCallModel.class);

                    } catch (Exception ex) {
                        model = null;
                    }

                    // A reply that cannot be parsed is reported to the element's data provider and
                    // ends the request.
                    if (model == null) {
                        if (element != null) {
                            element.getDataProvider().output("特呼解析失败");
                        }
                        isBusy = false;
                        return;
                    }


                    // A failed recall or special call shows nothing. These two types also do not
                    // refresh the child pages.
                    if (model.isSuccess()) {

                        if (type.equals("8")) {

                            Message message = new Message();
                            message.what = TECALL;
                            message.obj = model.getData();
                            handler.sendMessage(message);

                        } else if (type.equals("7")) {

                            handler.sendEmptyMessage(RECALL);
                        }

                        // For example, "Ticket {ticket} to window {windows}" with ticket A012 and
                        // window 07 becomes "Ticket A012 to window 07" and is queued for speech.
                        if (!TextUtils.isEmpty(yyText) && !TextUtils.isEmpty(model.getData())) {
                            String aduiotext = yyText.replace("{ticket}", model.getData()).replace("{windows}", window);
                            setSpeakText(aduiotext);
                        }
                    }

                } else {

                    SoftMainModel model = null;
                    try {

                        // Every other type uses SoftMainModel, whose data holds the queue number
                        // for a call.
                        model = GSONHelper.getInstance().fromJson(data, SoftMainModel.class);

                    } catch (Exception ex) {
                        model = null;
                    }

                    if (model == null) {

                        if (element != null) {
                            element.getDataProvider().output("解析失败");
                        }

                        isBusy = false;
                        return;
                    }

                    if (model.isSuccess()) {

                        // For logout, nothing more is done.
                        if (type.equals("111")) {

                            return;

                        } else if (type.equals("1")) {

                            Message message = new Message();
                            message.what = CALL;
                            // getQueue() is the number just called. The CALL case stores it in
                            // ticketnumber.
                            message.obj = model.getData().getQueue();
                            handler.sendMessage(message);

                            if (element != null) {
                                element.getDataProvider().output("叫号成功==" + model.getData().getQueue());
                            }

                            if (!TextUtils.isEmpty(yyText) && !TextUtils.isEmpty(model.getData().getQueue())) {

                                String aduiotext = yyText.replace("{ticket}", model.getData().getQueue()).replace("{windows}", window);
                                setSpeakText(aduiotext);
                            }

                        } else if (type.equals("2")) {

                            handler.sendEmptyMessage(PAUSE);

                        } else if (type.equals("3")) {

                            handler.sendEmptyMessage(PROCEED);

                        } else if (type.equals("4")) {

                            handler.sendEmptyMessage(STARTPROCESS);

                        } else if (type.equals("5")) {

                            handler.sendEmptyMessage(ENDPROCESS);

                        } else if (type.equals("9")) {

                            // Types 9 and 10 both post TRANSFERSUCCESS with "true"; the handler
                            // turns that into a toast.
                            Message message = new Message();
                            message.what = TRANSFERSUCCESS;
                            message.obj = "true";

                            handler.sendMessage(message);

                        } else if (type.equals("10")) {

                            Message message = new Message();
                            message.what = TRANSFERSUCCESS;
                            message.obj = "true";
                            handler.sendMessage(message);
                        }

                        // Runs after every successful type except 111. It needs list to still hold
                        // the three pages in tab order.
                        QueueDataFragment queueDataFragment = (QueueDataFragment) list.get(0);
                        queueDataFragment.refresh();

                        HistoryFragment historyFragment = (HistoryFragment) list.get(1);
                        historyFragment.refresh();

                        CrossSignFragment crossSignFragment = (CrossSignFragment) list.get(2);
                        crossSignFragment.refresh();
                    } else {

                        // A reply marked unsuccessful shows the server message through FAIT.
                        Message message = new Message();
                        message.what = FAIT;
                        message.obj = model.getMsg();
                        handler.sendMessage(message);
                    }
                }

                // Reached only after a successful parse of either model.
                isBusy = false;
            }

            @Override
            public void onError(Response response, int code, Exception e) {

                Log.d("99999", "request: onError");

                isBusy = false;

                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 特呼
     */

    @Override
    public void setSpecialCallNumber(String queue) {

        // Sent to the handler so the confirmation dialog opens on the handler's thread.
        Message message = new Message();
        message.what = QUEUEWINDOW;
        message.obj = queue;
        handler.sendMessage(message);
    }

    @Override
    public void setBusinessTransferListener(String Number, String typeId, String windowId) {

        // History and cross-sign rows share one path. The fields are joined with ":" for
        // CrateHistoryDialog to split, so a ":" inside any field changes the count and no dialog
        // opens.
        Message message = new Message();
        message.what = HISTORYWINDOW;
        message.obj = Number + ":" + typeId + ":" + windowId;
        handler.sendMessage(message);
    }

    @Override
    public void setCrossSignDialog(String Number, String typeId, String windowId) {

        Message message = new Message();
        message.what = HISTORYWINDOW;
        message.obj = Number + ":" + typeId + ":" + windowId;
        handler.sendMessage(message);
    }

    /**
     * 请求可转移的窗口列表
     */
    public void requestWindows(final String winId, final String typeId) {

        // Fetches the windows that serve typeId, keeping the window numbers whose id differs from
        // winId. For example, ids 5, 6 and 7 with numbers 05, 06 and 07 and a winId of "5" give
        // [06, 07]. A null list leaves data empty and posts no UPDATA.
        String url = Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/win/getwinbytypeid?" + "typeid=" + encodeQueryValue(typeId);
        OkHttpHelper.getInstance().get(url, new SimpleCallBack<List<WindowModel>>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("99999", "request:");
                Toast.makeText(getActivity(), "获取窗口失败!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Request request, Response response, List<WindowModel> allWindowModel, String msg, String errorCode) {
                data.clear();

                if (allWindowModel == null) return;

                try {

                    for (WindowModel bean : allWindowModel) {


                        // The id is turned into a string so it can be compared with the winId
                        // taken from the split "number:typeId:windowId" string.
                        if (!StringUtil.equals("" + bean.getWinId(), winId)) {

                            data.add(bean.getWinNumber());
                        }
                    }

                    Message message = new Message();
                    message.what = UPDATA;
                    message.obj = WINDOW_TRANSFER;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.d("99999", "request:");
                Toast.makeText(getActivity(), "获取窗口失败!" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 请求可转移的业务列表
     */
    public void requestBusinesses(final String winId, final String typeId) {

        // The query is by winId, and typeId is used only to drop the ticket's current business
        // from the result. A null list still posts UPDATA, so the dialog shows its empty text.
        String url = Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/server/get-by-win-id?" + "winId="
                + encodeQueryValue(winId);

        OkHttpHelper.getInstance().get(url, new SimpleCallBack<List<BusinessTypeModel>>() {

            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("99999", "request:");
                Toast.makeText(getActivity(), "获取业务失败!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Request request, Response response, List<BusinessTypeModel> data, String msg, String errorCode) {
                dataBusiness.clear();

                try {

                    if (data != null) {
                        for (BusinessTypeModel bean : data) {


                            if (!StringUtil.equals("" + bean.getTypeId(), typeId)) {

                                dataBusiness.add(bean);
                            }
                        }
                    }

                    Message message = new Message();
                    message.what = UPDATA;
                    message.obj = BUSINESS_TRANSFER;

                    handler.sendMessage(message);

                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.d("99999", "request:");
                Toast.makeText(getActivity(), "获取业务失败!" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the shared data list directly, so changes made by requestWindows show after UPDATA.
     * The selected row is drawn red and bold.
     */
    class WindowAdapter extends RecyclerView.Adapter<MyHolder> {

        private int selectedPosition = -1;
        private Context context;
        private ArrayList<String> data;

        public WindowAdapter(Context context, ArrayList<String> data) {

            this.context = context;
            this.data = data;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            MyHolder holder = new MyHolder(LayoutInflater.from(context).inflate(R.layout.window_recycle_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {

            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(data.get(position));

            if (selectedPosition == position) {

                holder.tv.setTextColor(Color.RED);
                holder.tv.setTypeface(Typeface.DEFAULT_BOLD);

            } else {

                holder.tv.setTextColor(Color.BLACK);
                holder.tv.setTypeface(Typeface.DEFAULT);
            }

            holder.tv.setTextSize(Popupfontsize);
            holder.tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Message message = new Message();
                    message.what = QUEUESELECTION;
                    // position is the one captured at bind time. Tapping posts that row's window
                    // number and redraws the old and new selected rows.
                    message.obj = data.get(position);
                    handler.sendMessage(message);

                    if (selectedPosition > -1) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }
    }

    /**
     * One holder type serves both adapters. Both inflate window_recycle_item and use its id_text
     * view.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public MyHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.id_text);
        }
    }

    /**
     * Same selection logic as WindowAdapter, but rows show the type name. A tap posts the whole
     * model so the handler can take the code.
     */
    class BusinessAdapter extends RecyclerView.Adapter<MyHolder> {

        private int selectedPosition = -1;
        private Context context;
        private List<BusinessTypeModel> arrayList;

        public BusinessAdapter(Context context, List<BusinessTypeModel> data) {

            this.context = context;
            arrayList = data;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            MyHolder holder = new MyHolder(LayoutInflater.from(context).inflate(R.layout.window_recycle_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {

            if (selectedPosition == position) {

                holder.tv.setTextColor(Color.RED);
                holder.tv.setTypeface(Typeface.DEFAULT_BOLD);

            } else {

                holder.tv.setTextColor(Color.BLACK);
                holder.tv.setTypeface(Typeface.DEFAULT);
            }

            holder.tv.setTextSize(Popupfontsize);
            holder.tv.setText(arrayList.get(position).getTypeName());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Message message = new Message();
                    message.what = BUSINESSSELECTION;
                    message.obj = arrayList.get(position);
                    handler.sendMessage(message);

                    if (selectedPosition > -1) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList != null ? arrayList.size() : 0;
        }
    }


    /**
     * FragmentStatePagerAdapter over the shared page list.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fm;
        private ArrayList<Fragment> mfragmentList;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }


        /**
         * Keeps the caller's list, not a copy. Clearing that list and notifying is how logout and
         * EXIT remove the pages.
         */
        public void setData(ArrayList<Fragment> fragmentList){
            this.mfragmentList = fragmentList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild the pages instead of
            // keeping them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mfragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mfragmentList.size();
        }

    }

    /**
     * 加入语音队列并开始播报
     */
    private void setSpeakText(final String text) {

        // Adds the text to the shared speech queue from QueueCallUtilFactory and starts speaking.
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * HISTORYUPDATA checks this list and refuses a business transfer for any number it contains.
     */
    List<String> listcopy  = new ArrayList<>();

    Set<String> sets = new HashSet<>();
}
