/*
 * Shows a row of menu modules inside a player element and hands the chosen module to the element's
 * data provider as a "setdata" action. The module list comes from a local XML file in standalone
 * mode, or otherwise from an HTTP request to the data provider's web page. One Handler drives
 * everything. play() schedules TV_GETDATA, getTvModuleData() fetches, and results arrive through
 * TV_SING or the HTTP callback, which fill menuList, rebind the adapter and schedule the next
 * fetch. Adapter binding, hover, D-pad keys and auto-open all read and write the selection indices
 * and the static tVModular. setElement() has to run before the first fetch is handled, because the
 * handler and callback use the adapter and views it creates.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.hospital.tvplayer.module.InterfaceModules;
import cn.renleno.www.models.hospital.tvplayer.module.Module;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.ObjectAnimatorNewsDetailUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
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
 * Children are a RecyclerView, a ProgressBar and a status TextView layered in this view, and
 * doDraw paints only one of them at a time. The inherited element field supplies the element data
 * and data provider.
 */
public class TVModular extends BaseElementView {
    private Context context;
    private static final String INTERFACEMODULES = "/interfaceModules.txt";
    /**
     * 模块列表
     */
    private List<Module> menuList;
    private RecyclerView mainMenuRecycler;
    private GridLayoutManager gridLayoutManager;
    private UniversalRecyclerAdapter universalRecyclerAdapter;
    /**
     * Static, so every instance shares it and it outlives any one view. It holds the remembered
     * selected index, which setContent uses to restore the selection after a rebind; -1 means
     * nothing is remembered.
     */
    public static int tVModular = -1;
    /**
     * 外焦点位置
     */
    private int outSelectPositionMenu = -1;
    /**
     * 选择位置
     */
    private int selectPositionMenu = 0;
    /**
     * Last module-list request URL, built in getTvModuleData; being static, it is shared by all
     * instances.
     */
    private static String url;
    /**
     * 是否允许移动
     */
    private boolean isMenuAnimtion = false;
    /**
     * Overwritten in initView; this default only survives if reading the element's style throws.
     */
    private String style = "styleA";
    private boolean isStyleA = true;
    /**
     * Decided once in init; when true, getTvModuleData reads the local XML file instead of calling
     * the server.
     */
    private boolean isSingleVersion = false;
    /**
     * Module value to open automatically after the next load. toPlayerModule empties it once
     * matched, so the auto-open happens at most once per setElement.
     */
    private String toModule = "";
    /**
     * Message codes for the handler: show a locally loaded list, show the spinner, show the list,
     * open the selected module, and fetch data.
     */
    private static final int TV_SING = 1;
    private static final int TV_GOND = 2;
    private static final int TV_VISIBI = 3;
    private static final int TOMODULE = 4;
    private static final int TV_GETDATA = 5;
    private static final int TOMODULETIME = 2000;


    private ProgressBar progressBar;
    private TextView textView;

    private Handler handler;
    private IDataProvider iDataProvider;
    private SimpleCallBack<String> callback;
    /**
     * doDraw paints nothing while this is STOPED; play, pause and stop set it.
     */
    State state = State.NONE;

    public TVModular(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The handler uses the looper of the thread that constructs this view, so every message
        // below runs there in posting order. Returning false lets Handler's own handleMessage run
        // after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case TV_SING:
                        // Standalone result. The object may be null when the XML yielded nothing
                        // parseable, which lands in the else branch.
                        InterfaceModules interfaceModules = (InterfaceModules) msg.obj;
                        if (interfaceModules != null && interfaceModules.getModuleList() != null && interfaceModules.getModuleList().size() != 0) {
                            // The layout manager is replaced before changeData so the rebind uses
                            // a span count equal to the new module count.
                            initLayoutManager(interfaceModules.getModuleList().size());
                            menuList = interfaceModules.getModuleList();
                            universalRecyclerAdapter.changeData(menuList);
                            toPlayerModule(interfaceModules);
                            if (progressBar != null && progressBar.getVisibility() != GONE) {
                                progressBar.setVisibility(GONE);
                            }
                            if (textView != null && textView.getVisibility() != GONE) {
                                textView.setVisibility(GONE);
                            }
                        } else {
                            // Unlike the network path, this branch leaves the recycler's
                            // visibility unchanged. The status text is only replaced when the view
                            // was hidden, so a message already on screen stays as it is.
                            if (progressBar != null && progressBar.getVisibility() != GONE) {
                                progressBar.setVisibility(GONE);
                            }
                            if (textView != null && textView.getVisibility() != VISIBLE) {
                                textView.setVisibility(VISIBLE);
                                textView.setText("单机无授权模块");
                            }
                        }
                        break;
                    case TV_GOND:
                        // Loading state: spinner shown, list hidden.
                        if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != GONE) {
                            mainMenuRecycler.setVisibility(GONE);
                        }
                        break;
                    case TV_VISIBI:
                        // Spinner hidden, list shown; getTvModuleData posts this right after
                        // TV_GOND, so the list is visible again before the response arrives.
                        if (progressBar != null && progressBar.getVisibility() != GONE) {
                            progressBar.setVisibility(GONE);
                        }
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != VISIBLE) {
                            mainMenuRecycler.setVisibility(VISIBLE);
                        }
                        break;
                    case TOMODULE:
                        // Code 4 is TOMODULE, so any other queued open request is dropped before
                        // opening. The open only happens if the item view at outSelectPositionMenu
                        // exists and is selected when this runs.
                        handler.removeMessages(4);
                        setKeycodeDpadCenter();
                        break;
                    case TV_GETDATA:
                        // Drops any other pending fetch so no second request is queued behind this
                        // one.
                        handler.removeMessages(TV_GETDATA);
                        getTvModuleData();
                        break;

                }
                return false;
            }
        });
        // One callback serves every request. Failure and error both show the "not connected" state
        // and retry after 60 seconds, while a handled success reschedules after one hour.
        callback = new SimpleCallBack<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                // Failure hides the list as well as the spinner. Like the other branches, the
                // status text is only changed if it was hidden.
                if (progressBar != null && progressBar.getVisibility() != GONE) {
                    progressBar.setVisibility(GONE);
                }
                if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != GONE) {
                    mainMenuRecycler.setVisibility(GONE);
                }
                if (textView != null && textView.getVisibility() != VISIBLE) {
                    textView.setVisibility(VISIBLE);
                    textView.setText("服务器未连接");
                }
                Toast.makeText(context, context.getResources().getString(R.string.main_channel_failure), Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(e);
                // The handler is null after release(), so no retry is scheduled once the view has
                // been released.
                if (handler != null) {
                    handler.removeMessages(TV_GETDATA);
                    handler.sendEmptyMessageDelayed(TV_GETDATA, 60 * 1000);
                }
            }

            @Override
            public void onSuccess(Request request, Response response, String result, String resultMd5) {
                // This local value shadows the static url field and is only used to pick which
                // response this is.
                String url = request.url().toString();
                if (iDataProvider != null) {
                    // Called on every success, before the URL is checked, so the data provider is
                    // notified even for responses that are not parsed here.
                    iDataProvider.setTvHomeTime();
                }
                // The URL built in getTvModuleData contains "GetModuleList", so its responses take
                // this branch; other URLs only trigger the notification above.
                if (url.contains("GetModuleList")) {
                    InterfaceModules interfaceModules = null;
                    try {
                        // A JSON parse error is logged and leaves interfaceModules null, so bad
                        // data is handled the same way as an empty module list.
                        interfaceModules = GSONHelper.getInstance().fromJson(result, InterfaceModules.class);
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                    if (interfaceModules != null && interfaceModules.getModuleList() != null && interfaceModules.getModuleList().size() != 0) {
                        initLayoutManager(interfaceModules.getModuleList().size());
                        menuList = interfaceModules.getModuleList();
                        universalRecyclerAdapter.changeData(menuList);
                        toPlayerModule(interfaceModules);
                        if (progressBar != null && progressBar.getVisibility() != GONE) {
                            progressBar.setVisibility(GONE);
                        }
                        if (textView != null && textView.getVisibility() != GONE) {
                            textView.setVisibility(GONE);
                        }
                    } else {
                        if (progressBar != null && progressBar.getVisibility() != GONE) {
                            progressBar.setVisibility(GONE);
                        }
                        if (textView != null && textView.getVisibility() != VISIBLE) {
                            textView.setVisibility(VISIBLE);
                            textView.setText("无授权模块");
                        }

                        // With no modules, the list is hidden and the old entries are cleared
                        // before rebinding, so stale buttons cannot stay selectable.
                        if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != GONE) {
                            mainMenuRecycler.setVisibility(GONE);
                        }

                        if (menuList != null && menuList.size() > 0) {
                            menuList.clear();
                        }
                        universalRecyclerAdapter.changeData(menuList);
                    }
                    if (handler != null) {
                        handler.removeMessages(TV_GETDATA);
                        // 1000 * 60 * 60 = 3,600,000 ms, so a handled module-list reply triggers
                        // the next refresh one hour later, whether or not it contained modules.
                        handler.sendEmptyMessageDelayed(TV_GETDATA, 1000 * 60 * 60);
                    }
                }

            }

            @Override
            public void onError(Response response, int code, Exception ex) {
                if (progressBar != null && progressBar.getVisibility() != GONE) {
                    progressBar.setVisibility(GONE);
                }
                if (mainMenuRecycler != null && mainMenuRecycler.getVisibility() != GONE) {
                    mainMenuRecycler.setVisibility(GONE);
                }
                if (textView != null && textView.getVisibility() != VISIBLE) {
                    textView.setVisibility(VISIBLE);
                    textView.setText("服务器未连接");
                }
                Toast.makeText(context, context.getResources().getString(R.string.main_channel_failure), Toast.LENGTH_SHORT).show();
                ComponentLogWriter.getLogWriter().log(ex);
                if (handler != null) {
                    handler.removeMessages(TV_GETDATA);
                    handler.sendEmptyMessageDelayed(TV_GETDATA, 60 * 1000);
                }
            }


        };
        // All three must hold: the saved standalone preference, mounted external storage, and an
        // existing TVSingleVersion/TVSingle.xml. Otherwise the server is used. The check runs
        // once, at construction.
        isSingleVersion = SharedPreferencesHelper.getSingleVersion(context)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/TVSingle.xml").exists();
    }

    /**
     * 读取模块后直接进入对应模块
     *
     * @param interfaceModules
     */
    private void toPlayerModule(InterfaceModules interfaceModules) {
        // Finds the first module whose moduleValue equals toModule and selects it in all three
        // index fields. It then posts TOMODULE so the open runs after this message finishes. A
        // null module list or moduleValue throws and is only logged.
        try {
            List<Module> moduleArrayList = interfaceModules.getModuleList();
            if (!TextUtils.isEmpty(toModule)) {
                for (int i = 0; i < moduleArrayList.size(); i++) {
                    Module information = moduleArrayList.get(i);
                    if (information.getModuleValue().equals(toModule)) {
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
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * The order matters. initView creates the recycler and sets isStyleA, which
     * setRecyclerViewAdapter needs to pick the item layout, and the click listener needs the
     * adapter to exist. toModule is read first so the next load can open it; a failing lookup is
     * logged and leaves toModule as it was.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.iDataProvider = element.getDataProvider();
        try {
            toModule = element.getElementData().get("toModule");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        initView(element);
        setRecyclerViewAdapter();
        setRecyclerViewLitener();
    }

    /**
     * A click ignores the tapped position and goes through the same checks as the centre key. So
     * it opens the module at outSelectPositionMenu, and only while isMenuAnimtion is true and that
     * item is selected.
     */
    private void setRecyclerViewLitener() {
        if (universalRecyclerAdapter != null) {
            universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Module>() {
                @Override
                public void onItemClick(View view, int position, Module data) {
                    setKeycodeDpadCenter();
                }
            });
        }
    }

    /**
     * 初始化view
     *
     * @param element
     */
    private void initView(Element element) {
        // The children are added as recycler, spinner, then text, so the status text sits on top.
        // An empty or null style falls back to styleB. Example: "STYLEA" matches
        // case-insensitively and gives a bottom strip with keys locked until the intro zoom ends;
        // any other value fills the whole view with keys enabled at once.
        mainMenuRecycler = new RecyclerView(context);
        try {
            style = element.getElementData().get("style");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (TextUtils.isEmpty(style)) {
            style = "styleB";
        }
        FrameLayout.LayoutParams lparams;
        if ("styleA".equalsIgnoreCase(style)) {
            lparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 0, 0);
            lparams.gravity = Gravity.BOTTOM;
            mainMenuRecycler.setLayoutParams(lparams);
            isMenuAnimtion = false;
            isStyleA = true;
        } else {
            lparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lparams.setMargins(0, 0, 0, 0);
            mainMenuRecycler.setLayoutParams(lparams);
            isMenuAnimtion = true;
            isStyleA = false;
        }


        // Fixed 100 by 100 pixel spinner, centred.
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(100, 100);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);

        textView = new TextView(context);
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewLayoutParams);
        // Default message; the view stays hidden until a callback or TV_SING needs to show a
        // status.
        textView.setText("服务器未连接");
        textView.setTextSize(40F);
        textView.setTextColor(0xff1E90FF);
        // Gravity is set on the same params object already given to the view, and it is in place
        // before addView.
        textViewLayoutParams.gravity = Gravity.CENTER;
        textView.setVisibility(GONE);
        addView(mainMenuRecycler);
        addView(progressBar);
        addView(textView);
        this.setBackgroundColor(0x00000000);
    }

    /**
     * 初始化LayoutManager
     */
    private void initLayoutManager(int spanCount) {
        // One span per module puts all modules in a single row; 5 modules give 5 columns.
        gridLayoutManager = new GridLayoutManager(context, spanCount);

        mainMenuRecycler.setLayoutManager(gridLayoutManager);

    }


    /**
     * 设置适配器
     */
    private void setRecyclerViewAdapter() {
        // The item layout follows the style chosen in initView, so this must run after initView.
        int iD;
        if (isStyleA) {
            iD = R.layout.mian_button_item;
        } else {
            iD = R.layout.mian_button_item2;
        }
        // The adapter starts with no data; changeData supplies menuList after each load.
        universalRecyclerAdapter = new UniversalRecyclerAdapter<Module>(iD, context, null) {
            @Override
            public void setContent(final ViewHolder viewHolder, Module data, final int position) {
                // Runs for each bound item. A remembered index past the end of the new list is
                // reset first; for example 6 with 4 modules becomes -1, so the default branch
                // below selects item 0.
                if (tVModular >= menuList.size()) {
                    tVModular = -1;
                }
                if (-1 != tVModular) {
                    // Remembered branch: only the remembered item is selected and focused, and in
                    // styleA it zooms to 1.35 while the others return to 1.0.
                    if (position == tVModular) {
                        selectPositionMenu = position;
                        outSelectPositionMenu = position;
                        viewHolder.getItemView().setSelected(true);
                        viewHolder.getItemView().requestFocus();
                        if (isStyleA) {
                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                                    viewHolder.getItemView(), 1.35f, 1.35f, 1.35f);
                            animator.start();
                        }
                    } else {
                        viewHolder.getItemView().setSelected(false);
                        if (isStyleA) {
                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                                    viewHolder.getItemView(), 1.0f, 1.0f, 1.0f);
                            animator.start();
                        }
                    }
                    // Restoring a remembered position unlocks the keys at once, with no intro
                    // animation.
                    isMenuAnimtion = true;
                } else {
                    // Default branch: item 0 becomes selected and focused, and any view still
                    // marked selected at the old outer index is cleared first.
                    if (position == 0) {
                        if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                            gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                        }
                        selectPositionMenu = 0;
                        outSelectPositionMenu = 0;
                        viewHolder.getItemView().setSelected(true);
                        viewHolder.getItemView().requestFocus();
                        if (isStyleA) {
                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(3000,
                                    viewHolder.getItemView(), 1.35f, 1.25f, 1f, 1.25f, 1.35f);
                            // In styleA the keys stay locked while this 3000-long intro zoom runs
                            // and unlock when it ends. In styleB no listener is attached and
                            // isMenuAnimtion keeps the true set in initView.
                            animator.addListener(new AnimatorListenerAdapter() {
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
                            animator.start();
                        }

                    } else {
                        viewHolder.getItemView().setSelected(false);
                        // The other items are deselected, and in styleA they are animated down to
                        // 1.0 over 1500.
                        if (isStyleA) {
                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(1500,
                                    viewHolder.getItemView(), 1.35f, 1.25f, 1.0f);
                            animator.start();
                        }
                    }
                }
                TextView text = (TextView) viewHolder.getItemView().findViewById(R.id.tv_main_navigation_gv);
                ImageView imageView = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_main_logo_gv);
                // In styleB each item's image area is set to half the element's height, so for an
                // element 400 high it is 200.
                if (!isStyleA) {
                    RelativeLayout rl_image2 = (RelativeLayout) viewHolder.getItemView().findViewById(R.id.rl_image2);
                    rl_image2.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, element.height / 2));

                }
                if (!TextUtils.isEmpty(data.getModuleName())) {
                    text.setText(data.getModuleName());
                }
                // A server icon path is appended to the download server URI. The style-specific
                // built-in drawable serves as both placeholder and error image.
                if (!TextUtils.isEmpty(data.getModuleIcon())) {
                    if (isStyleA) {
                        Picasso.get().load(Utils.getDownloadServerUri(context) + data.getModuleIcon()).placeholder(R.drawable.live_telecast_button_01)
                                .error(R.drawable.live_telecast_button_01).transform(Utils.getTransformation(imageView)).into(imageView);
                    } else {
                        Picasso.get().load(Utils.getDownloadServerUri(context) + data.getModuleIcon()).placeholder(R.drawable.live_telecast_button_02)
                                .error(R.drawable.live_telecast_button_02).transform(Utils.getTransformation(imageView)).into(imageView);
                    }
                } else {
                    // Without an icon, a built-in drawable is chosen by moduleValue. A value that
                    // matches no case leaves the image view untouched.
                    if (!TextUtils.isEmpty(data.getModuleValue())) {
                        switch (data.getModuleValue()) {
                            case "MODULE_LIVE":
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.live_telecast_button_01).placeholder(R.drawable.live_telecast_button_01)
                                            .error(R.drawable.live_telecast_button_01).transform(Utils.getTransformation(imageView)).into(imageView);
                                } else {
                                    Picasso.get().load(R.drawable.live_telecast_button_02).placeholder(R.drawable.live_telecast_button_02)
                                            .error(R.drawable.live_telecast_button_02).transform(Utils.getTransformation(imageView)).into(imageView);
                                }
                                break;
                            case "MODULE_VOD":
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.vod_telecast_button_01).placeholder(R.drawable.vod_telecast_button_01)
                                            .error(R.drawable.vod_telecast_button_01).transform(Utils.getTransformation(imageView)).into(imageView);
                                } else {
                                    Picasso.get().load(R.drawable.vod_telecast_button_02).placeholder(R.drawable.vod_telecast_button_02)
                                            .error(R.drawable.vod_telecast_button_02).transform(Utils.getTransformation(imageView)).into(imageView);
                                }
                                break;
                            case "MODULE_HOSPITAL_INFO":
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.hospital_telecast_button_01).placeholder(R.drawable.hospital_telecast_button_01)
                                            .error(R.drawable.hospital_telecast_button_01).transform(Utils.getTransformation(imageView)).into(imageView);
                                } else {
                                    Picasso.get().load(R.drawable.hospital_telecast_button_02).placeholder(R.drawable.hospital_telecast_button_02)
                                            .error(R.drawable.hospital_telecast_button_02).transform(Utils.getTransformation(imageView)).into(imageView);
                                }
                                break;
                            case "MODULE_DOCTOR_INFO":
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.doctor_info).placeholder(R.drawable.doctor_info)
                                            .error(R.drawable.doctor_info).transform(Utils.getTransformation(imageView)).into(imageView);
                                } else {
                                    Picasso.get().load(R.drawable.doctor_info_02).placeholder(R.drawable.doctor_info_02)
                                            .error(R.drawable.doctor_info_02).transform(Utils.getTransformation(imageView)).into(imageView);
                                }
                                break;
                            case "MODULE_QUESTIONNAIRE":
                                if (isStyleA) {
                                    Picasso.get().load(R.drawable.investigation).placeholder(R.drawable.investigation)
                                            .error(R.drawable.investigation).transform(Utils.getTransformation(imageView)).into(imageView);
                                } else {
                                    Picasso.get().load(R.drawable.investigation_02).placeholder(R.drawable.investigation_02)
                                            .error(R.drawable.investigation_02).transform(Utils.getTransformation(imageView)).into(imageView);
                                }
                                break;
                        }
                    } else {
                        // A module with neither an icon nor a value gets the live drawable.
                        if (isStyleA) {
                            Picasso.get().load(R.drawable.live_telecast_button_01).placeholder(R.drawable.live_telecast_button_01)
                                    .error(R.drawable.live_telecast_button_01).transform(Utils.getTransformation(imageView)).into(imageView);
                        } else {
                            Picasso.get().load(R.drawable.live_telecast_button_02).placeholder(R.drawable.live_telecast_button_02)
                                    .error(R.drawable.live_telecast_button_02).transform(Utils.getTransformation(imageView)).into(imageView);
                        }
                    }
                }

                // Hover moves the selection the same way the arrow keys do: the old item is
                // deselected and shrunk, then the hovered one is selected and grown. Unlike the
                // keys, it does not update tVModular and has no 500 ms throttle.
                viewHolder.getItemView().setOnHoverListener(new OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        int i = event.getAction();
                        switch (i) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                if (menuList != null) {
                                    if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                        gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                                        if (isStyleA) {
                                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                                                    gridLayoutManager.findViewByPosition(outSelectPositionMenu), 1.35f, 1.25f, 1f);
                                            animator.start();
                                        }

                                    }
                                    if (gridLayoutManager.findViewByPosition(position) != null) {
                                        gridLayoutManager.findViewByPosition(position).setSelected(true);
                                        if (isStyleA) {
                                            android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                                                    gridLayoutManager.findViewByPosition(position), 1.0f, 1.25f, 1.35f);
                                            animator.start();
                                        }

                                    }
                                    // Both indices end up equal to the hovered position, so the
                                    // centre key or a click then opens this item.
                                    if (selectPositionMenu != position) {
                                        selectPositionMenu = position;
                                    }
                                    if (outSelectPositionMenu != selectPositionMenu) {
                                        outSelectPositionMenu = selectPositionMenu;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_HOVER_EXIT:

                                break;
                        }
                        // Returning false leaves the hover event unconsumed.
                        return false;
                    }
                });
            }
        };
        // mainMenuRecycler must already exist here, which setElement guarantees by calling
        // initView first.
        mainMenuRecycler.setAdapter(universalRecyclerAdapter);
    }


    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    /**
     * The first fetch is delayed by 1000 ms. Removing pending TV_GETDATA first keeps repeated
     * play() calls from queuing several fetches.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
            handler.sendEmptyMessageDelayed(TV_GETDATA, 1000);
        }
    }

    /**
     * Only pending fetches are cancelled. A request already in flight still reschedules through
     * the callback, because the handler stays set.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
        }
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
        if (handler != null) {
            handler.removeMessages(TV_GETDATA);
        }
    }

    /**
     * Clears every pending message and nulls the handler, which stops the callbacks from
     * rescheduling and stops toPlayerModule from posting. Any exception during teardown is
     * swallowed.
     */
    @Override
    public void release() {
        super.release();
        try {
            if (handler != null) {
                handler.removeMessages(TV_GETDATA);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Paints into an offscreen bitmap and copies it onto the given canvas at this view's window
     * position. Only the first visible child in the order spinner, status text, list is drawn.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                {
                    // The layout params must hold positive pixel sizes. createBitmap rejects
                    // values such as MATCH_PARENT (-1), and the exception is only logged, so
                    // nothing is drawn.
                    Bitmap bmp = Bitmap.createBitmap(params.width,
                            params.height, Bitmap.Config.ARGB_8888);
                    Canvas tempC = new Canvas(bmp);

                    if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
                        progressBar.draw(tempC);
                    } else if (textView != null && textView.getVisibility() == VISIBLE) {
                        textView.draw(tempC);
                    } else {
                        mainMenuRecycler.draw(tempC);
                    }
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    // Example: params 1920x200 at window location (0, 880) give destRect (0, 880,
                    // 1920, 1080), with srcRect the whole bitmap.
                    Rect destRect = new Rect(location[0], location[1], location[0]
                            + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, params.width, params.height);
                    canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                    // The bitmap is recycled right after the copy, so a fresh one is allocated on
                    // every call.
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    private String workDirectory() {
        return Environment.getExternalStorageDirectory()
                + "/southwingplayer/tv/main";
    }

    /**
     * Left and right move the selection, and centre or Enter opens it. Back and Menu are consumed
     * here with no action, so they never reach super; all other keys fall through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setKeycodeDpadLeftAndRight(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setKeycodeDpadLeftAndRight(false);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                setKeycodeDpadCenter();
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                b = true;
                break;
        }
        if (b) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set at construction, so arrow keys pressed within 500 ms of creating the view are ignored.
     */
    private long menuTime = System.currentTimeMillis();

    private void setKeycodeDpadLeftAndRight(boolean isleft) {
        // Moves are accepted only if more than 500 ms have passed since the last accepted move,
        // the list is loaded and the gate is open. The index wraps at both ends: with 4 modules,
        // left from 0 goes to 3 and right from 3 goes to 0.
        if ((System.currentTimeMillis() - menuTime) > 500 && menuList != null && isMenuAnimtion) {
            if (isleft) {
                selectPositionMenu--;
                if (selectPositionMenu < 0) {
                    selectPositionMenu = menuList.size() - 1;
                }

            } else {
                selectPositionMenu++;
                if (selectPositionMenu >= menuList.size()) {
                    selectPositionMenu = 0;
                }
            }
            // The old item is deselected before the new one is selected. Items that are not laid
            // out return null and are skipped.
            if (gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                gridLayoutManager.findViewByPosition(outSelectPositionMenu).setSelected(false);
                if (isStyleA) {
                    android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                            gridLayoutManager.findViewByPosition(outSelectPositionMenu), 1.35f, 1.25f, 1f);
                    animator.start();
                }
            }
            if (gridLayoutManager.findViewByPosition(selectPositionMenu) != null) {
                gridLayoutManager.findViewByPosition(selectPositionMenu).setSelected(true);
                if (isStyleA) {
                    android.animation.AnimatorSet animator = ObjectAnimatorNewsDetailUtil.ZoomAnim(100,
                            gridLayoutManager.findViewByPosition(selectPositionMenu), 1.0f, 1.25f, 1.35f);
                    animator.start();
                }
            }
            // The new index is remembered in the static field, so a later rebind restores it.
            tVModular = selectPositionMenu;
            if (outSelectPositionMenu != selectPositionMenu) {
                outSelectPositionMenu = selectPositionMenu;
            }
            // Only accepted moves restart the 500 ms throttle window.
            menuTime = System.currentTimeMillis();
        }
    }

    private void setKeycodeDpadCenter() {
        // The loop body runs at most once because of the break, so this behaves as a guarded
        // single dispatch. Every condition must hold: gate open, list loaded, the item view at
        // outSelectPositionMenu laid out and selected, and a non-empty moduleValue.
        while (isMenuAnimtion && menuList != null && gridLayoutManager.findViewByPosition(outSelectPositionMenu) != null && gridLayoutManager.findViewByPosition(outSelectPositionMenu).isSelected() && menuList.get(outSelectPositionMenu) != null && !TextUtils.isEmpty(menuList.get(outSelectPositionMenu).getModuleValue())) {
            try {
                if (iDataProvider != null) {
                    ActionData actionData = new ActionData();
                    actionData.set("action", "setdata");
                    // The module value is sent to the data provider under "tvModularToActivity"
                    // with action "setdata". Nothing is sent when iDataProvider is null.
                    actionData.set("tvModularToActivity", menuList.get(outSelectPositionMenu).getModuleValue());
                    iDataProvider.onAction(actionData);
                    // The opened index is remembered so returning to this view re-selects it.
                    tVModular = outSelectPositionMenu;
                }

            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            break;
        }
    }

    private void getTvModuleData() {
        try {
            // The standalone path reads the XML, converts it to JSON and posts TV_SING. It
            // schedules no further fetch, so the file is read again only on the next play().
            if (isSingleVersion) {
                File file = new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/TVSingle.xml");
                if (file.exists()) {
                    String json = analyzeXmlPull(file);
                    // An empty string from analyzeXmlPull is handed to the JSON parser as is; any
                    // exception here ends the fetch through the outer catch.
                    InterfaceModules interfaceModules = GSONHelper.getInstance().fromJson(json, InterfaceModules.class);
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = TV_SING;
                        message.obj = interfaceModules;
                        handler.sendMessage(message);
                    }
                }
            } else {
                IDataProvider dataProvider = element.getDataProvider();
                // TV_GOND and TV_VISIBI are queued back to back before the request. Both run after
                // this method returns, so the list ends up visible and the spinner hidden while
                // waiting. With no page URL, only TV_GOND is posted, leaving the spinner up.
                handler.removeMessages(TV_GOND);
                handler.sendEmptyMessage(TV_GOND);
                if (dataProvider != null && !TextUtils.isEmpty(dataProvider.getWebDataPageUrlNotWait())) {
                    // The request URL is the page URL plus
                    // "?responderId=WardMediaModule&action=GetModuleList&DeviceId=" and the device
                    // id. The "GetModuleList" part is what onSuccess matches.
                    url = dataProvider.getWebDataPageUrlNotWait() + "?responderId=WardMediaModule&action=GetModuleList&DeviceId=" + dataProvider.getDeviceId();
                    try {
                        handler.removeMessages(TV_VISIBI);
                        handler.sendEmptyMessage(TV_VISIBI);
                        OkHttpHelper.getInstance().get(url, callback);
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //解析XML文件，生成模块列表JSON
    private String analyzeXmlPull(File path) throws IOException, XmlPullParserException {

        // Converts the standalone XML into the same JSON shape the server returns. Each recognised
        // value text becomes one {"moduleName", "moduleValue"} entry, and unrecognised texts are
        // skipped.
        InputStream slideInputStream = new FileInputStream(path);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(slideInputStream, "UTF-8");
        int eventType = xpp.getEventType();
        StringBuilder string = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    String name = xpp.getName();
                    // A TVModule start tag starts a new builder, so if the file has several
                    // TVModule elements only the last one's entries survive.
                    if (name.equalsIgnoreCase("TVModule")) {//表示开始读取一个节点
                        string = new StringBuilder("{\"moduleList\":[");
                    }
                    if (string != null && name.equalsIgnoreCase("value")) {
                        // nextText reads the element's text and moves the parser to its end tag,
                        // so the next() call below continues after this value element.
                        String text = xpp.nextText();
                        switch (text) {
                            case "点播":
                                string.append("{\"moduleName\":\"点播\",\"moduleValue\":\"MODULE_VOD\"},");
                                break;
                            case "直播":
                                string.append("{\"moduleName\":\"直播\",\"moduleValue\":\"MODULE_LIVE\"},");
                                break;
                            case "医院资讯":
                                string.append("{\"moduleName\":\"医院资讯\",\"moduleValue\":\"MODULE_HOSPITAL_INFO\"},");

                                break;
                            case "医护风采":
                                string.append("{\"moduleName\":\"医护风采\",\"moduleValue\":\"MODULE_DOCTOR_INFO\"},");
                                break;
                            case "调查问卷":
                                string.append("{\"moduleName\":\"调查问卷\",\"moduleValue\":\"MODULE_QUESTIONNAIRE\"},");
                                break;
                            // Both questionnaire label spellings map to the same
                            // MODULE_QUESTIONNAIRE value.
                            case "问卷调查":
                                string.append("{\"moduleName\":\"问卷调查\",\"moduleValue\":\"MODULE_QUESTIONNAIRE\"},");
                                break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (string != null && xpp.getName().equalsIgnoreCase("TVModule")) {//结束读取一个节点
                        // Drops the final character, which is the comma after the last entry.
                        // Example: values 直播 and 点播 give
                        // {"moduleList":[{"moduleName":"直播","moduleValue":"MODULE_LIVE"},{"moduleName":"点播","moduleValue":"MODULE_VOD"}]}.
                        string.delete(string.length() - 1, string.length());
                        string.append("]}");

                    }
                    break;
            }
            eventType = xpp.next();
        }
        if (slideInputStream != null) {
            slideInputStream.close();
        }
        // Returns an empty string when the file had no TVModule element.
        return string != null ? string.toString() : "";
    }


}
