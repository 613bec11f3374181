/*
 * Shows a one-row menu of hospital TV modules inside a player element and, when a module is
 * opened, passes its module value to the element's data provider as a setdata action. The list
 * comes from a local XML file on external storage, which analyzeXmlPull turns into the server's
 * JSON shape, or from an HTTP GET whose response the shared callback parses; both paths give the
 * list to the adapter and a new grid layout manager. One Handler orders the work: play queues a
 * load, each load schedules its own refresh or retry, and other messages switch between spinner,
 * status text and menu. setElement must run before play, because it builds the views and adapter
 * those steps use.
 */
package cn.renleno.www.player.components.component.hospital;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.tvplayer.module.InterfaceModules;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.ObjectAnimatorUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Element view with three children: the menu RecyclerView, a centred progress bar and a status
 * TextView; doDraw copies whichever one is showing onto the player's canvas.
 */
public class TVModular extends BaseElementView {

    /**
     * Created in initView; initLayoutManager gives it a new layout manager on every non-empty
     * load.
     */
    private RecyclerView mainMenuRecycler;
    private UniversalRecyclerAdapter universalRecyclerAdapter;
    /**
     * Current modules in display order; null until the first successful load, and cleared in place
     * rather than nulled when the server reports none.
     */
    private List<cn.renleno.www.models.hospital.tvplayer.module.Module> menuList;
    /**
     * Index of the item whose view was last marked selected; the open action reads it, and each
     * move deselects the view at this index before selecting the next one.
     */
    private int outSelectPositionMenu = -1;
    /**
     * Index the next left/right move starts from; after each move or hover it equals
     * outSelectPositionMenu.
     */
    private int selectPositionMenu = 0;
    /**
     * Gates key navigation and the open action. Style A starts false and becomes true when item
     * binding finishes the intro zoom or restores a remembered index; style B starts true.
     */
    private boolean isMenuAnimtion = false;
    /**
     * Element data value; anything other than styleA (ignoring case) selects the full-size layout.
     */
    private String style = "styleA";
    private boolean isStyleA = true;
    /**
     * Static, so the last request address built by getTvModuleData is shared by every instance.
     */
    private static String url;
    //记录单机模块数据
    private final static String INTERFACEMODULES = "/interfaceModules.txt";
    //是否已单机版
    private boolean isSingleVersion = false;
    /**
     * Module value read from element data; when a loaded list contains it, toPlayerModule selects
     * and opens that item once, then clears this field.
     */
    private String toModule = "";
    private TextView textView;
    private ProgressBar progressBar;


    /**
     * Handler message codes: TV_SING applies a locally parsed list, TV_GOND shows the spinner and
     * hides the menu, TV_VISIBI does the reverse, TOMODULE opens the selected item and TV_GETDATA
     * starts a load.
     */
    private final static int TV_SING = 1;
    private final static int TV_GOND = 2;
    private final static int TV_VISIBI = 3;
    private final static int TOMODULE = 4;
    private final static int TV_GETDATA = 5;
    private final static int TOMODULETIME = 2000;
    /**
     * Set by play, pause and stop; doDraw skips all drawing while the state is STOPED.
     */
    State state = State.NONE;
    /**
     * Bound to the thread that constructs the view; release nulls it, so the posting code in the
     * callback checks it for null first.
     */
    private Handler handler;
    /**
     * Shared OkHttp callback for the module-list request; it updates the views and schedules the
     * next TV_GETDATA itself.
     */
    private SimpleCallBack<String> callback;
    /**
     * Has one span per module, so all modules sit in a single row.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Static index of the module last opened or moved to, kept across instances so a rebuilt menu
     * comes back on the same item; -1 means none.
     */
    public static int tVModular = -1;
    /**
     * Time of the last accepted left/right move; it starts at construction, so moves in the first
     * 500 ms are ignored.
     */
    private long menuTime = System.currentTimeMillis();
    private Context context;
    /**
     * Taken from the element in setElement; it receives the open action and is told of each HTTP
     * success through setTvHomeTime.
     */
    private IDataProvider iDataProvider;

    public TVModular(Context context) {
        super(context);
        this.context = context;
        // init only wires the handler, the callback and the local-version check; views are built
        // later in setElement because they depend on element data.
        init();
    }

    private void init() {
        // Every case runs on the handler's thread, so view changes and loads are serialized here
        // even when several are queued at once.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Local list ready. A null or empty list hides the spinner and shows the
                    // no-authorised-module text for the local version; the local version schedules
                    // no further loads.
                    case TV_SING:
                        InterfaceModules interfaceModules = (InterfaceModules) msg.obj;
                        if (interfaceModules != null && interfaceModules.getModuleList() != null && interfaceModules.getModuleList().size() != 0) {
                            // The layout manager is replaced before changeData so the new items
                            // are laid out with one column each.
                            initLayoutManager(interfaceModules.getModuleList().size());
                            menuList = interfaceModules.getModuleList();
                            universalRecyclerAdapter.changeData(menuList);
                            // Runs after changeData so a pending toModule target is matched
                            // against the list just shown.
                            toPlayerModule(interfaceModules);
                            if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (textView != null && (textView.getVisibility() != View.GONE)) {
                                textView.setVisibility(View.GONE);
                            }
                        } else {
                            if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The text is only set when the view was not already visible, so a
                            // message that is already on screen is left unchanged.
                            if (textView != null && (textView.getVisibility() != View.VISIBLE)) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText("单机无授权模块");
                            }
                        }
                        break;
                    case TV_GOND:
                        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != View.GONE) {
                            mainMenuRecycler.setVisibility(View.GONE);
                        }
                        break;
                    case TV_VISIBI:
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != View.VISIBLE) {
                            mainMenuRecycler.setVisibility(View.VISIBLE);
                        }
                        break;
                    case TOMODULE:
                        // Drops duplicate queued opens, so one target is opened once.
                        handler.removeMessages(TOMODULE);
                        setKeycodeDpadCenter();
                        break;
                    case TV_GETDATA:
                        // Removing pending copies keeps at most one load queued before
                        // getTvModuleData runs on this same thread.
                        handler.removeMessages(TV_GETDATA);
                        getTvModuleData();
                        break;
                }
                return false;
            }
        });
        callback = new SimpleCallBack<String>() {
            // Network failure: hide the spinner and the menu, show the not-connected text, and
            // retry one minute later (60 * 1000 ms).
            @Override
            public void onFailure(Request request, Exception e) {
                if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != View.GONE) {
                    mainMenuRecycler.setVisibility(View.GONE);
                }
                if (textView != null) {
                    if (textView.getVisibility() != View.VISIBLE) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("服务器未连接");
                    }
                }
                // The toast text comes from the main_channel_failure string resource, and the
                // exception is logged too.
                Toast.makeText(context, context.getResources().getString(R.string.main_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                if (handler != null) {
                    handler.removeMessages(TV_GETDATA);
                    handler.sendEmptyMessageDelayed(TV_GETDATA, 60 * 1000);
                }
            }

            // The home time on the data provider is touched for any success, before the check that
            // the response belongs to the GetModuleList request.
            @Override
            public void onSuccess(Request request, Response response, String s, String s1, String s2) {
                // The request URL is read back to tell which call this response answers.
                String url = request.url().toString();
                if (iDataProvider != null) {
                    iDataProvider.setTvHomeTime();
                }
                if (url.contains("GetModuleList")) {
                    InterfaceModules interfaceModules = null;
                    // A body Gson cannot map leaves interfaceModules null, which falls through to
                    // the no-module branch below.
                    try {
                        interfaceModules = GSONHelper.getInstance().fromJson(s, InterfaceModules.class);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    // Same checks as TV_SING: the list must be present and non-empty before it
                    // replaces the current one.
                    if (interfaceModules != null && interfaceModules.getModuleList() != null && interfaceModules.getModuleList().size() != 0) {
                        initLayoutManager(interfaceModules.getModuleList().size());
                        menuList = interfaceModules.getModuleList();
                        universalRecyclerAdapter.changeData(menuList);
                        toPlayerModule(interfaceModules);
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (textView != null && textView.getVisibility() != View.GONE) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        // Empty or unparsable list: the spinner and menu are hidden and the
                        // no-authorised-module text is shown.
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            if (textView.getVisibility() != View.VISIBLE) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText("无授权模块");
                            }
                        }
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != View.GONE) {
                            mainMenuRecycler.setVisibility(View.GONE);
                        }
                        // The old list is emptied in place and handed back to the adapter, so the
                        // menu holds no items.
                        if (menuList != null && menuList.size() > 0) {
                            menuList.clear();
                        }
                        universalRecyclerAdapter.changeData(menuList);
                    }
                    // After any GetModuleList response, valid or not, the next reload is an hour
                    // away (60 * 60 * 1000 ms), against one minute after a failure.
                    if (handler != null) {
                        handler.removeMessages(TV_GETDATA);
                        handler.sendEmptyMessageDelayed(TV_GETDATA, 60 * 60 * 1000);
                    }
                }

            }

            // HTTP error response: handled exactly like onFailure, including the one-minute retry.
            @Override
            public void onError(Response response, int responseCode, Exception e) {

                if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != View.GONE) {
                    mainMenuRecycler.setVisibility(View.GONE);
                }
                if (textView != null) {
                    if (textView.getVisibility() != View.VISIBLE) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("服务器未连接");
                    }
                }
                Toast.makeText(context, context.getResources().getString(R.string.main_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                if (handler != null) {
                    handler.removeMessages(TV_GETDATA);
                    handler.sendEmptyMessageDelayed(TV_GETDATA, 60 * 1000);
                }
            }
        };

        //true 检测到U盘有移动版。 false || 未检测到U盘单机版
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // Computed once: the local version is used only when configuration enables it, external
        // storage is mounted and TVSingle.xml exists there; otherwise loads go to the server.
        isSingleVersion = configurationManager.getSingleVersion() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/TVSingle.xml").exists();

    }

    /**
     * Called after each successful list load. Example: with toModule MODULE_VOD and list
     * [MODULE_LIVE, MODULE_VOD], index 1 goes into all three index fields and a TOMODULE message
     * opens it. A module with a null value throws here, which is logged and stops the search.
     */
    private void toPlayerModule(InterfaceModules interfaceModules) {
        try {
            List<cn.renleno.www.models.hospital.tvplayer.module.Module> moduleList = interfaceModules.getModuleList();
            // A null or empty target skips the search entirely.
            if (!TextUtils.isEmpty(toModule)) {
                for (int i = 0; i < moduleList.size(); i++) {
                    cn.renleno.www.models.hospital.tvplayer.module.Module module = moduleList.get(i);
                    if (module.getModuleValue().equals(toModule)) {
                        // Cleared on a match, so later reloads keep the user's own selection.
                        toModule = "";
                        outSelectPositionMenu = i;
                        selectPositionMenu = i;
                        tVModular = i;
                        if (handler != null) {
                            handler.removeMessages(TOMODULE);
                            handler.sendEmptyMessage(TOMODULE);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Order matters: initView decides isStyleA, the adapter's item layout depends on it, and the
     * click listener needs the adapter to exist.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        iDataProvider = element.getDataProvider();
        try {
            // A null value here is read by toPlayerModule as no target.
            toModule = element.getElementData().get("toModule");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        initView(element);
        setRecyclerViewAdapter();
        setRecyclerViewLitener();
    }

    private void setRecyclerViewLitener() {
        if (null != universalRecyclerAdapter) {
            universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<cn.renleno.www.models.hospital.tvplayer.module.Module>() {
                @Override
                public void onItemClick(View itemView, int position, cn.renleno.www.models.hospital.tvplayer.module.Module data) {
                    // A click opens the item currently marked selected at outSelectPositionMenu,
                    // which is not necessarily the clicked position.
                    setKeycodeDpadCenter();
                }
            });
        }
    }

    private void initView(Element element) {
        // Added as the first child, so the progress bar and the text draw above it.
        mainMenuRecycler = new RecyclerView(context);
        try {
            style = element.getElementData().get("style");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // A null or empty style becomes styleB; if reading element data throws, the previous
        // value, initially styleA, is kept.
        if (TextUtils.isEmpty(style)) {
            style = "styleB";
        }

        // Style A is a wrap-content strip at the bottom whose keys wait for the intro zoom; the
        // other style fills the element and its keys work at once.
        if ("styleA".equalsIgnoreCase(style)) {
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 0, 0);
            lparams.gravity = Gravity.BOTTOM;
            mainMenuRecycler.setLayoutParams(lparams);
            isMenuAnimtion = false;
            isStyleA = true;
        } else {
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lparams.setMargins(0, 0, 0, 0);
            mainMenuRecycler.setLayoutParams(lparams);
            isMenuAnimtion = true;
            isStyleA = false;
        }
        progressBar = new ProgressBar(context);
        // Fixed 100 x 100 pixel spinner centred in the element; it stays visible until a message
        // hides it.
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(100, 100);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        textView = new TextView(context);
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setText("服务器未连接");
        textView.setTextSize(40);
        textView.setTextColor(0xff1e90ff);
        // Set after setLayoutParams, but on the same params object, so the centring still applies
        // when the view is added.
        textViewLayoutParams.gravity = Gravity.CENTER;
        textView.setVisibility(GONE);
        addView(mainMenuRecycler);
        addView(progressBar);
        addView(textView);
        // Transparent background, so only the drawn children show.
        setBackgroundColor(0);
    }

    /**
     * Span count equals module count, e.g. 5 modules give 5 columns in one row; callers pass a
     * non-zero size, since GridLayoutManager rejects a span count below 1.
     */
    private void initLayoutManager(int size) {
        gridLayoutManager = new GridLayoutManager(context, size);
        mainMenuRecycler.setLayoutManager(gridLayoutManager);
    }

    private void setRecyclerViewAdapter() {
        int id;
        // The item layout differs per style; style B's layout also holds the rl_image2 block that
        // setContent resizes.
        if (isStyleA) {
            id = R.layout.mian_button_item;
        } else {
            id = R.layout.mian_button_item2;
        }
        // Starts with null data; items arrive through changeData once a list loads.
        universalRecyclerAdapter = new UniversalRecyclerAdapter<cn.renleno.www.models.hospital.tvplayer.module.Module>(id, context, null) {

            @Override
            public void setContent(ViewHolder helper, final cn.renleno.www.models.hospital.tvplayer.module.Module item, final int position) {

                // A remembered index from a longer earlier list is dropped; for example tVModular
                // 6 with 4 modules becomes -1.
                if (tVModular >= menuList.size()) {
                    tVModular = -1;
                }

                // Restore path: the remembered item is selected, focused and zoomed up quickly
                // (100), the others are zoomed back to normal size, and keys are enabled.
                if (-1 != tVModular) {
                    if (position == tVModular) {
                        selectPositionMenu = position;
                        outSelectPositionMenu = position;
                        helper.getItemView().setSelected(true);
                        helper.getItemView().requestFocus();
                        if (isStyleA) {
                            AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, helper.getItemView(), 1.35f, 1.35f, 1.35f);
                            ext.start();
                        }
                    } else {
                        helper.getItemView().setSelected(false);
                        if (isStyleA) {
                            AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, helper.getItemView(), 1.00f, 1.00f, 1.00f);
                            ext.start();
                        }
                    }
                    isMenuAnimtion = true;
                } else {
                    // First-show path: item 0 becomes the selection, and any view still at the old
                    // index is deselected.
                    if (position == 0) {
                        if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                            gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        selectPositionMenu = outSelectPositionMenu = 0;
                        helper.getItemView().setSelected(true);
                        helper.getItemView().requestFocus();
                        if (isStyleA) {
                            // In style A the intro zoom on item 0 (3000, scaling down and back up)
                            // disables keys while it runs and enables them when it ends; the other
                            // items shrink over 1500.
                            AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(3000, helper.getItemView(), 1.35f, 1.25f, 1.00f, 1.25f, 1.35f);
                            ext.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    isMenuAnimtion = true;
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    isMenuAnimtion = false;
                                }
                            });
                            ext.start();
                        }

                    } else {
                        helper.getItemView().setSelected(false);
                        if (isStyleA) {
                            AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(1500, helper.getItemView(), 1.35f, 1.25f, 1.00f);
                            ext.start();
                        }
                    }
                }

                TextView viewById = (TextView) helper.getItemView().findViewById(R.id.tv_main_navigation_gv);
                ImageView iv_main_logo_gv = (ImageView) helper.getItemView().findViewById(R.id.iv_main_logo_gv);
                if (!isStyleA) {
                    RelativeLayout rl_image2 = (RelativeLayout) helper.getItemView().findViewById(R.id.rl_image2);
                    // Style B items get an image area half the element's height, e.g. 360 for a
                    // 720-high element, by integer division.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (element.height) / 2);
                    rl_image2.setLayoutParams(layoutParams);
                }
                if (!TextUtils.isEmpty(item.getModuleName())) {
                    viewById.setText(item.getModuleName());
                }

                // A server icon path is appended to the download server address; the style's live
                // button image is both the placeholder and the error image.
                if (!TextUtils.isEmpty(item.getModuleIcon())) {
                    if (isStyleA) {
                        Picasso.get().load(EvaluatorHelper.getDownloadServerUri(context) + item.getModuleIcon()).placeholder(R.drawable.live_telecast_button_01)
                                .error(R.drawable.live_telecast_button_01)
                                .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                .into(iv_main_logo_gv);
                    } else {
                        Picasso.get().load(EvaluatorHelper.getDownloadServerUri(context) + item.getModuleIcon()).placeholder(R.drawable.live_telecast_button_02)
                                .error(R.drawable.live_telecast_button_02)
                                .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                .into(iv_main_logo_gv);
                    }
                } else {
                    // Without an icon, the module value picks a built-in image for live, VOD,
                    // hospital info, doctor info or questionnaire. An unknown value leaves code at
                    // -1, which matches no case, so no image is loaded for that item.
                    if (!TextUtils.isEmpty(item.getModuleValue())) {
                        int code = -1;
                        switch (item.getModuleValue()) {
                            //直播
                            case "MODULE_LIVE":
                                code = 0;
                                break;
                            //点播
                            case "MODULE_VOD":
                                code = 1;
                                break;
                            //医院资讯
                            case "MODULE_HOSPITAL_INFO":
                                code = 2;
                                break;
                            //医护风采
                            case "MODULE_DOCTOR_INFO":
                                code = 3;
                                break;
                            //调查问卷
                            case "MODULE_QUESTIONNAIRE":
                                code = 4;
                                break;
                            default:
                                break;
                        }
                        switch (code) {
                            case 0:
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.live_telecast_button_01).placeholder(R.drawable.live_telecast_button_01)
                                            .error(R.drawable.live_telecast_button_01)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                } else {
                                    Picasso.get().load(R.drawable.live_telecast_button_02).placeholder(R.drawable.live_telecast_button_02)
                                            .error(R.drawable.live_telecast_button_02)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                }
                                break;
                            case 1:
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.vod_telecast_button_01).placeholder(R.drawable.vod_telecast_button_01)
                                            .error(R.drawable.vod_telecast_button_01)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                } else {
                                    Picasso.get().load(R.drawable.vod_telecast_button_02).placeholder(R.drawable.vod_telecast_button_02)
                                            .error(R.drawable.vod_telecast_button_02)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                }
                                break;
                            case 2:
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.hospital_telecast_button_01).placeholder(R.drawable.hospital_telecast_button_01)
                                            .error(R.drawable.hospital_telecast_button_01)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                } else {
                                    Picasso.get().load(R.drawable.hospital_telecast_button_02).placeholder(R.drawable.hospital_telecast_button_02)
                                            .error(R.drawable.hospital_telecast_button_02)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                }
                                break;
                            case 3:
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.doctor_info).placeholder(R.drawable.doctor_info)
                                            .error(R.drawable.doctor_info)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                } else {
                                    Picasso.get().load(R.drawable.doctor_info_02).placeholder(R.drawable.doctor_info_02)
                                            .error(R.drawable.doctor_info_02)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                }
                                break;
                            case 4:
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.investigation).placeholder(R.drawable.investigation)
                                            .error(R.drawable.investigation)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                } else {
                                    Picasso.get().load(R.drawable.investigation_02).placeholder(R.drawable.investigation_02)
                                            .error(R.drawable.investigation_02)
                                            .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                            .into(iv_main_logo_gv);
                                }
                                break;
                        }
                    } else {
                        // A module with neither an icon nor a value shows the live button image.
                        if (isStyleA) {
                            Picasso.get().load(R.drawable.live_telecast_button_01).placeholder(R.drawable.live_telecast_button_01)
                                    .error(R.drawable.live_telecast_button_01)
                                    .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                    .into(iv_main_logo_gv);
                        } else {
                            Picasso.get().load(R.drawable.live_telecast_button_02).placeholder(R.drawable.live_telecast_button_02)
                                    .error(R.drawable.live_telecast_button_02)
                                    .transform(BitmapUtil.getTransformation(iv_main_logo_gv))
                                    .into(iv_main_logo_gv);
                        }
                    }
                }

                // Mouse hover moves the selection like a key press, but without the 500 ms
                // throttle or the isMenuAnimtion gate and without updating tVModular; returning
                // false leaves the event unconsumed.
                helper.getItemView().setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        final int what = event.getAction();
                        if (MotionEvent.ACTION_HOVER_ENTER == what) {
                            if (menuList != null) {
                                // findViewByPosition returns null for items that are not laid out,
                                // and such an item's selection state is then left untouched.
                                if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                    gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                    if (isStyleA) {
                                        AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, gridLayoutManager.findViewByPosition(outSelectPositionMenu), 1.35f, 1.25f, 1.00f);
                                        ext.start();
                                    }
                                }
                                if (gridLayoutManager.findViewByPosition(position) != null) {
                                    gridLayoutManager.findViewByPosition(position).setSelected(true);
                                    if (isStyleA) {
                                        AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, gridLayoutManager.findViewByPosition(position), 1.00f, 1.25f, 1.35f);
                                        ext.start();
                                    }
                                }

                                if (selectPositionMenu != position) {
                                    selectPositionMenu = position;
                                }
                                if (outSelectPositionMenu != selectPositionMenu) {
                                    outSelectPositionMenu = selectPositionMenu;
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        };
        // The adapter is attached here; the layout manager is only set later, when a list loads.
        mainMenuRecycler.setAdapter(universalRecyclerAdapter);
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    /**
     * Shows the view and queues a load one second later, replacing any load already pending.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
            handler.sendEmptyMessageDelayed(TV_GETDATA, 1000);
        }
    }

    /**
     * Cancels the pending load, so the one-minute or one-hour timer stops until play queues
     * another.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
        }
    }

    /**
     * Hides the view and cancels the pending load; doDraw then returns without drawing.
     */
    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
        }
    }

    /**
     * Clears every message and nulls the handler, which the callback checks before posting; any
     * exception during teardown is ignored.
     */
    @Override
    public void release() {
        super.release();
        try {
            if (null != handler) {
                handler.removeMessages(TV_GETDATA);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Renders into an off-screen bitmap sized by the layout params, which must hold positive pixel
     * sizes, or createBitmap throws and the exception is logged. Only one child is drawn: the
     * spinner if visible, else the text if visible, else the menu.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;
            ViewGroup.LayoutParams lp = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.draw(c);
            } else if (textView != null && textView.getVisibility() == View.VISIBLE) {
                textView.draw(c);
            } else {
                mainMenuRecycler.draw(c);
            }
            int[] location = new int[2];
            getLocationInWindow(location);
            // The bitmap goes to the view's window position: at (100, 50) with 800 x 200 params
            // the target is (100, 50)-(900, 250), and the source is the whole bitmap.
            Rect rc = new Rect(location[0], location[1], location[0] + lp.width, location[1] + lp.height);
            Rect rc2 = new Rect(0, 0, lp.width, lp.height);
            canvas.drawBitmap(bmp, rc2, rc, new Paint());
            // Freed right after drawing, since a new bitmap is made on every call.
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Left/right move and center/enter open, and these keys still pass on to super; menu and back
     * return true here without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumes = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setKeycodeDpadLeftAndRight(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setKeycodeDpadLeftAndRight(false);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                setKeycodeDpadCenter();
                break;
            case KeyEvent.KEYCODE_ENTER:
                setKeycodeDpadCenter();
                break;
            case KeyEvent.KEYCODE_MENU:
                consumes = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                consumes = true;
                break;

        }

        if (consumes || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    /**
     * Example with 5 modules: left from 0 wraps to 4 and right from 4 wraps to 0. A move is
     * ignored if it comes within 500 ms of the last accepted one, before a list loads, or while
     * isMenuAnimtion is false.
     */
    private void setKeycodeDpadLeftAndRight(boolean isleft) {
        long time = System.currentTimeMillis();
        if ((time - menuTime) > 500) {
            if (menuList != null && isMenuAnimtion) {
                if (isleft) {
                    selectPositionMenu = selectPositionMenu - 1;
                    if (selectPositionMenu < 0) {
                        selectPositionMenu = menuList.size() - 1;
                    }

                } else {
                    selectPositionMenu = selectPositionMenu + 1;
                    if (selectPositionMenu >= menuList.size()) {
                        selectPositionMenu = 0;
                    }
                }

                // The old view shrinks and the new one grows only when the layout manager has a
                // view for that position.
                if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                    gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                    if (isStyleA) {
                        AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, gridLayoutManager.findViewByPosition(outSelectPositionMenu), 1.35f, 1.25f, 1.00f);
                        ext.start();
                    }
                }
                if (gridLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                    gridLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                    if (isStyleA) {
                        AnimatorSet ext = ObjectAnimatorUtil.ZoomAnim(100, gridLayoutManager.findViewByPosition(selectPositionMenu), 1.00f, 1.25f, 1.35f);
                        ext.start();
                    }
                }

                // Stored statically so a rebuilt menu restores this item.
                tVModular = selectPositionMenu;
                if (outSelectPositionMenu != selectPositionMenu) {
                    outSelectPositionMenu = selectPositionMenu;
                }
                // Only accepted moves restart the throttle window.
                menuTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Opens only when keys are enabled and the view at outSelectPositionMenu exists and is
     * selected; the module value goes out as tvModularToActivity in a setdata action. Without a
     * data provider nothing is sent and tVModular is not updated.
     */
    private void setKeycodeDpadCenter() {
        if (isMenuAnimtion && menuList != null && gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null && gridLayoutManager.findViewByPosition(outSelectPositionMenu).isSelected()) {
            if (menuList.get(outSelectPositionMenu) != null && !TextUtils.isEmpty(menuList.get(outSelectPositionMenu).getModuleValue())) {
                try {
                    if (iDataProvider != null) {
                        ActionData action = new ActionData();
                        action.set("action", "setdata");
                        action.set("tvModularToActivity", menuList.get(outSelectPositionMenu).getModuleValue());
                        iDataProvider.onAction(action);
                        tVModular = outSelectPositionMenu;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Local version: parse TVSingle.xml to JSON, map it with Gson and post TV_SING; a missing file
     * posts nothing and schedules no retry. Any exception is swallowed here, so a failed local
     * parse leaves the view as it was.
     */
    private void getTvModuleData() {
        try {
            if (isSingleVersion) {
                File file = new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/TVSingle.xml");
                if (file.exists()) {
                    String s = analyzeXmlPull(file);
                    InterfaceModules interfaceModules = GSONHelper.getInstance().fromJson(s, InterfaceModules.class);
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = TV_SING;
                        msg.obj = interfaceModules;
                        handler.sendMessage(msg);
                    }
                    return;
                }
            } else {
                // This local shadows the field and is read fresh from the element on each load.
                IDataProvider iDataProvider = element.getDataProvider();
                handler.removeMessages(TV_GOND);
                // TV_GOND and TV_VISIBI are queued and run in that order after this method
                // returns, so with a web URL the menu ends up shown and the spinner hidden; with
                // no URL only TV_GOND runs.
                handler.sendEmptyMessage(TV_GOND);
                if (iDataProvider != null && !TextUtils.isEmpty(iDataProvider.getWebUrl())) {
                    // The query carries responderId=WardMediaModule, action=GetModuleList and the
                    // device id; onSuccess matches this address by its GetModuleList part.
                    url = iDataProvider.getWebUrl() + "?responderId=WardMediaModule&action=GetModuleList&DeviceId=" + iDataProvider.getDeviceId();
                    try {
                        handler.removeMessages(TV_VISIBI);
                        handler.sendEmptyMessage(TV_VISIBI);
                        OkHttpHelper.getInstance().get(url, callback);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析单机版模块配置文件，生成模块列表JSON
     */
    private String analyzeXmlPull(File file) throws IOException, XmlPullParserException {
        // Turns the XML into the same JSON the server returns, for Gson to map. Each TVModule
        // start tag starts a new builder, so only the last TVModule element is kept; a file with
        // none returns an empty string.
        InputStream slideInputStream = new FileInputStream(file);
        StringBuilder builder = null;
        // 创建一个pull解析的工厂实例
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // 获取pull解析实例
        XmlPullParser xpp = factory.newPullParser();
        // 输入流，并指定是的字符编码
        xpp.setInput(slideInputStream, "UTF-8");
        // 获取当前输入流对应节点的事件类型(开始标签，属性，事件结束，文档（整个xml））
        for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
            // 根据事件类型来相应的处理
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 获取当前标签名称
                    String tagName = xpp.getName();
                    // Opens the JSON object; each recognised value inside then adds one module
                    // entry followed by a comma.
                    if (tagName.equalsIgnoreCase("TVModule")) {
                        builder = new StringBuilder();
                        builder.append("{\"moduleList\":[");
                    }
                    if (builder != null && tagName.equalsIgnoreCase("value")) {
                        // Both questionnaire spellings map to MODULE_QUESTIONNAIRE, and text that
                        // matches no case adds nothing. Example: the values 点播 then 直播 append a
                        // VOD entry and a live entry, each ending in a comma.
                        String s = xpp.nextText();
                        switch (s) {
                            case "点播":
                                builder.append("{\"moduleName\":\"点播\",\"moduleValue\":\"MODULE_VOD\"},");
                                break;
                            case "直播":
                                builder.append("{\"moduleName\":\"直播\",\"moduleValue\":\"MODULE_LIVE\"},");
                                break;
                            case "医护风采":
                                builder.append("{\"moduleName\":\"医护风采\",\"moduleValue\":\"MODULE_DOCTOR_INFO\"},");
                                break;
                            case "医院资讯":
                                builder.append("{\"moduleName\":\"医院资讯\",\"moduleValue\":\"MODULE_HOSPITAL_INFO\"},");
                                break;
                            case "问卷调查":
                                builder.append("{\"moduleName\":\"问卷调查\",\"moduleValue\":\"MODULE_QUESTIONNAIRE\"},");
                                break;
                            case "调查问卷":
                                builder.append("{\"moduleName\":\"调查问卷\",\"moduleValue\":\"MODULE_QUESTIONNAIRE\"},");
                                break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (builder != null && xpp.getName().equalsIgnoreCase("TVModule")) {
                        // Deletes the last character, which is the comma after the final entry,
                        // then closes the array; the example above becomes {"moduleList":[VOD
                        // entry,live entry]}.
                        builder.delete(builder.length() - 1, builder.length());
                        builder.append("]}");
                    }
                    break;
                default:
                    break;
            }
        }
        slideInputStream.close();
        return builder != null ? builder.toString() : "";
    }
}
