/*
 * Shows one hospital bed's inpatient data inside a table cell, either from a BedMac handed in by
 * the table through updateShow or, on RTC bed terminals, from a web endpoint it polls itself. A
 * Handler on the constructing thread's looper drives the polling: setElement queues REQUEST_DATE,
 * which reloads this device's PlayerInfo, calls requestInfo and queues itself again. requestInfo
 * parses the reply, keeps the first BedMac, switches a lazily built no-patient overlay and the
 * shared screen-off flag, then pushes the bed into child views through setItemContent. Optional
 * script code stored on the element can pick a background colour or image for each bed. play,
 * pause, stop and release track a State field, show or hide the views, and release stops the
 * queued messages.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.avc.inpatient.NursingItem;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.model.hospital.InpatientSecurityBean;
import cn.renleno.www.player.services.board.QuanShiTongRK3368Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

public class InpatientContainers extends TableItem {

    /**
     * Background image path read from the element's "background" value in setTellerBackground;
     * empty means only the background colour is applied.
     */
    private String src;
    /**
     * Decoded once, when the no-patient overlay is first built, from the item whose state is
     * "noPatientInfoBkg"; stays null if there is no such item or it fails to load.
     */
    private Drawable noPatientInfoBkg;
    private Handler handler;
    /**
     * Starts as NONE; play runs its setup only when this is not already PLAYING, so repeated play
     * calls do not reload the background.
     */
    private State state = State.NONE;
    private String noPatientTipText;
    private FrameLayout mNoPatientTipLayout;
    /**
     * The element passed to setElement; the overlay, item lookup and background code read their
     * settings from it, so setElement must run before play or any no-patient handling.
     */
    private Element childElement;
    /**
     * First BedMac of the latest usable reply; set to null when the reply holds an empty list and
     * left unchanged when the reply is null or cannot be parsed. play uses it to choose the
     * overlay, and release saves it to preferences.
     */
    private BedMac lastBedMac;
    private ImageView mBackground;
    private Context mContext;
    /**
     * Script source from the element's "jsEditCode" value; empty or null turns off script
     * backgrounds.
     */
    private String jsEditCode;
    /**
     * The script must define this function; only the "background" property of the object it
     * returns is read.
     */
    private static final String JS_FUNCTION_NAME = "dealContent";
    private static final String JS_RETURN_OBJ_BACKGROUND = "background";
    private static final String JS_RETURN_OBJ_CONTENT = "content";
    /**
     * Message codes handled by the callback set up in the constructor.
     */
    private static final int SETCLEARSCREEN = 1002;
    private static final int REQUEST_DATE = 1003;
    private static final int REQUEST_PLAIINFO = 1004;

    /**
     * Default is 600 seconds; initElementData replaces it with the element's value and raises
     * anything at or below 60 to 60.
     */
    private int refreshTime = 10 * 60;//定时拉取数据的时间间隔（秒）
    /**
     * Used when "noPatientTextFontSize" is missing or not a number.
     */
    private float noPatientTextFontSize = 30;
    private String noPatientTextColor = "#000000";
    private ProgramPlayer programPlayer;
    /**
     * Player code from the element's DataProvider; it selects the self-polling RTC bed terminal
     * mode or the table-driven mode in setElement and setItemContent.
     */
    private String playCode;
    /**
     * Set from local player info in initElementData, then reloaded from the database on each
     * REQUEST_DATE or REQUEST_PLAIINFO message.
     */
    private PlayerInfo playerInfos;
    private String noPatientTextLine;

    public InpatientContainers(Context context) {
        super(context);
        mContext = context;
        // The callback returns false, so the Handler's own handleMessage also runs.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                    case REQUEST_DATE:
                        // While no web URL is known the fetch is retried every 10 seconds; once it
                        // exists the next run is queued after refreshTime, for example 300 seconds
                        // gives a 300000 ms delay. Removing pending REQUEST_DATE messages first
                        // keeps at most one queued.
                        String webUrl = DataProvider.getInstance().getWebUrl();
                        if (webUrl != null) {
                            playerInfos = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                            if (playerInfos != null) {
                                requestInfo(playerInfos);
                            }
                            handler.removeMessages(REQUEST_DATE);
                            handler.sendEmptyMessageDelayed(REQUEST_DATE, refreshTime * 1000);
                        } else {
                            handler.removeMessages(REQUEST_DATE);
                            handler.sendEmptyMessageDelayed(REQUEST_DATE, 10 * 1000);
                        }
                        break;
                    // One-shot refresh queued by updatePlayerInfo; unlike REQUEST_DATE it does not
                    // queue another run.
                    case REQUEST_PLAIINFO:
                        playerInfos = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                        if (playerInfos != null) {
                            requestInfo(playerInfos);
                        }
                        break;
                }
                return false;
            }
        });
        initView();
    }

    private void initView() {
        // FIT_XY stretches the image to fill the cell. This view is added first, so the no-patient
        // overlay added later draws above it.
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground,back);
    }

    @Override
    protected void updateShow() {
        // Only BedMac data is shown; other data types are ignored, and exceptions from filling the
        // children are caught and dropped.
        if (data != null && data instanceof BedMac && handler != null) {
            try {
                setItemContent(position, (BedMac) data);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Applies the script background, then fills children in one of two ways chosen by playCode.
     * The position argument is not read here; setJsBackground uses the inherited position field.
     */
    private void setItemContent(int position, BedMac bedMac) {
        //设置背景
        setJsBackground(bedMac);
        // RTC mode publishes the current inpatient, or null, to DataProvider and continues even
        // for a null bed, so children receive the empty state too. Children come from childElement
        // rather than the inherited view list.
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            DataProvider.getInstance().setCurrentInpatient(bedMac != null ? bedMac.getInpatient() : null);
            if (childElement == null) {
                return;
            }
            List<Element> children = childElement.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof InpatientItems) {
                    InpatientItems inpatientItem = (InpatientItems) view;
                    // The "bindcontent" value tells each InpatientItems which field of the bed to
                    // show; in this mode it is passed on even when null.
                    String type = inpatientItem.getElement().getElementData().get("bindcontent");
                    inpatientItem.setItemContent(bedMac, type);
                } else if (view instanceof InpatientSecurityInfo) {
                    // Each NursingItem becomes one InpatientSecurityBean with the same id, order,
                    // colour, name and type. The list stays empty if the bed, its inpatient or its
                    // nursing list is missing, and that empty list is still passed to setContent.
                    List<InpatientSecurityBean> inpatientSecurityBeans = new ArrayList<>();
                    if (bedMac != null) {
                        Inpatient inpatient = bedMac.getInpatient();
                        if (inpatient != null) {
                            List<NursingItem> nursingItems = inpatient.getPatientprojects();
                            if (nursingItems != null) {
                                for (NursingItem nursingItem : nursingItems) {
                                    InpatientSecurityBean inpatientSecurityBean = new InpatientSecurityBean();
                                    inpatientSecurityBean.setId(nursingItem.getItemId());
                                    inpatientSecurityBean.setOrder(nursingItem.getOrderNo());
                                    inpatientSecurityBean.setBgkSrc(nursingItem.getBackgroundColor());
                                    inpatientSecurityBean.setProjectName(nursingItem.getItemName());
                                    inpatientSecurityBean.setProjectType(nursingItem.getItemType());
                                    inpatientSecurityBeans.add(inpatientSecurityBean);
                                }
                            }
                        }
                    }
                    InpatientSecurityInfo inpatientSecurityInfo = (InpatientSecurityInfo) view;
                    inpatientSecurityInfo.setContent(inpatientSecurityBeans);
                }
            }
        } else {
            // Table mode needs a bed and uses the views built by TableItem; only InpatientItems
            // with a non-null "bindcontent" are updated.
            if (bedMac == null) {
                return;
            }
            if (baseElementViews == null || baseElementViews.size() == 0) {
                return;
            }

            for (BaseElementView elementView : baseElementViews) {
                if (elementView instanceof InpatientItems) { //患者信息数据
                    InpatientItems inpatientItems = (InpatientItems) elementView;
                    String type = inpatientItems.getElement().getElementData().get("bindcontent");
                    if (type != null) {
                        inpatientItems.setItemContent(bedMac, type);
                    }
                }

            }

        }
    }

    /**
     * childElement and playCode are set before anything else because the mode check and
     * initElementData depend on them. "6-108" is passed to the program player as given.
     */
    @Override
    public void setElement(Element element) {
        this.childElement = element;
        playCode = element.getDataProvider().getPlayerCode();
        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());
        if (programPlayer != null) {
            programPlayer.setDiNeiKeMonitor(element, "6-108");
        }
        // RTC terminals read refreshTime and queue the first REQUEST_DATE; sendEmptyMessage queues
        // it rather than running it inline. Other players go through TableItem's setElement, and
        // failures there are logged.
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            initElementData(element);
            handler.sendEmptyMessage(REQUEST_DATE);
        } else {
            try {
                super.setElement(element);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        jsEditCode = element.getElementData().get("jsEditCode");
    }

    /**
     * Needs both a ward code and a bed. For ward "W1" and bed "12" the request is the web URL plus
     * "/wm-api/wm/inpatient/getBedInpatients?wardCode=W1&bed=12".
     */
    public void requestInfo(PlayerInfo playerInfos) {
        if (TextUtils.isEmpty(playerInfos.getWardCode()) || TextUtils.isEmpty(playerInfos.getBed())) {
            return;
        }
        String bedInpatientsPath = "/wm-api/wm/inpatient/getBedInpatients?wardCode=" + playerInfos.getWardCode() + "&bed=" + playerInfos.getBed();
        OkHttpHelper.getInstance().get(DataProvider.getInstance().getWebUrl() + bedInpatientsPath, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String msg, String data_md5) {
                // A null body or one that does not parse into InterfaceInpatients shows the
                // no-patient state but keeps lastBedMac and the child content as they were.
                if (data == null) {
                    handleNoPatientSchedule();
                    return;
                }
                InterfaceInpatients interfaceInpatients = null;
                try {
                    interfaceInpatients = GSONHelper.getMeetingGson().fromJson(data, InterfaceInpatients.class);
                } catch (Exception e) {
                }
                if (interfaceInpatients == null) {
                    handleNoPatientSchedule();
                    return;
                }
                // Only the first BedMac is used. If it has no inpatient, the overlay and
                // screen-off check run, but the bed is still pushed to the children. If it has
                // one, the overlay is hidden, the screen-off flag is cleared, and on the listed
                // boards YhdjHelper is called with "delay_dark_screen".
                List<BedMac> inpatientList = interfaceInpatients.getBedMacs();
                if (inpatientList != null && inpatientList.size() != 0) {
                    lastBedMac = inpatientList.get(0);
                    if (lastBedMac.getInpatient() == null) {
                        handleNoPatientSchedule();
                    } else {
                        hideNoPatientLayout();
                        GlobalVar.sIsScreenOffForBedDevice = false;
                        if (BaseBoard.isDiNeiKe() || BaseBoard.isBoardWithReceiver(QuanShiTongRK3368Board.class)) {
                            YhdjHelper.initAmplify(DataProvider.getInstance().getAppContext(), "delay_dark_screen");
                        }
                    }
                    setItemContent(0, inpatientList.get(0));
                } else {
                    // An empty list clears lastBedMac and pushes null so RTC children show no
                    // patient.
                    handleNoPatientSchedule();
                    lastBedMac = null;
                    setItemContent(0, null);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * A missing or non-numeric "refreshTime" throws inside the try and leaves the previous value,
     * 600 by default. Parsed values are raised to at least 60, so "30" becomes 60 and "120" stays
     * 120.
     */
    public void initElementData(Element element) {
        try {
            refreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));//得到访问接口的时间
            if (refreshTime <= 60) {
                refreshTime = 60;
            }
        } catch (Exception e) {
        }

        this.playerInfos = DataProvider.getInstance().getLocalPlayerInfo();
    }


    /****
     * 清屏后的操作，把屏幕中的数据都清除
     */
    private void clearItemContent() {
        // Uses the inherited element field, not childElement, and clears only InpatientItems
        // children; returns early when there is no element or no children.
        if (element == null) {
            return;
        }

        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element child : children) {
            View view = child.getView();
            if (view instanceof IElementView) {

                if (view instanceof InpatientItems) {
                    InpatientItems inpatientItems = (InpatientItems) view;
                    inpatientItems.clearItemContent();
                }
            }

        }
    }

    /**
     * Shows the overlay first, then re-evaluates the shared screen-off flag.
     */
    private void handleNoPatientSchedule() {
        showNoPatientLayout();
        checkDeviceIsNeedScreenOff();
    }

    private void showNoPatientLayout() {
        // Nothing is shown when "noPatientTipText" is empty. The overlay is built only once, so
        // text, colour, size, line mode and background are read on the first call only; later
        // calls just make it visible again.
        noPatientTipText = childElement.getElementData().get("noPatientTipText");
        if (!TextUtils.isEmpty(noPatientTipText)) {
            if (mNoPatientTipLayout == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mNoPatientTipLayout = new FrameLayout(mContext);
                ImageView imageView = new ImageView(mContext);
                TextView textView = new TextView(mContext);
                mNoPatientTipLayout.addView(imageView, layoutParams);
                mNoPatientTipLayout.addView(textView, layoutParams);
                // Added last so it draws above views added earlier such as mBackground.
                addView(mNoPatientTipLayout, layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(noPatientTipText);

                //设置背景
                ItemData item = findItemData("noPatientInfoBkg");
                // The background image is decoded at the element's width and height through the
                // DataProvider, from its file prefix plus the item's "src".
                if (item != null) {
                    String src = item.get("src");
                    String path = childElement.getDataProvider().getFilePrefix() + src;
                    if (src != null && !src.equals("")) {
                        Bitmap bmp = childElement.getDataProvider().getBitmap(path, childElement.width, childElement.height);
                        if (bmp != null) {
                            noPatientInfoBkg = new BitmapDrawable(bmp);
                        }
                    }
                }
                if (noPatientInfoBkg != null) {
                    imageView.setImageDrawable(noPatientInfoBkg);
                }
                //文字颜色
                this.noPatientTextColor = childElement.getElementData().get("noPatientTextColor");
                try {
                    textView.setTextColor(Color.parseColor(noPatientTextColor));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                //文字大小
                try {
                    // A failed parse is logged and the last size is kept, 30 by default;
                    // setTextSize treats the value as scaled pixels.
                    noPatientTextFontSize = Float.parseFloat(childElement.getElementData().get("noPatientTextFontSize"));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                textView.setTextSize(noPatientTextFontSize);

                //文字行数
                if ("singleLineTruncate".equalsIgnoreCase(noPatientTextLine = childElement.getElementData().get("noPatientTextLine"))) {
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                } else if ("singleLineMarquee".equalsIgnoreCase(noPatientTextLine)) {
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setSelected(true);
                }
            }

            // Runs on every call with non-empty tip text, including calls after
            // hideNoPatientLayout.
            mNoPatientTipLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Saves the previous flag, resets it, and sets it true only when the global player code is an
     * RTC bed terminal and the system config asks for screen-off without an inpatient. YhdjHelper
     * is notified only on a false-to-true change, so repeated empty replies do not send it again.
     */
    private void checkDeviceIsNeedScreenOff() {
        boolean lastIsScreenOff = GlobalVar.sIsScreenOffForBedDevice;
        GlobalVar.sIsScreenOffForBedDevice = false;
        String code = DataProvider.getInstance().getCode();
        if (PlayerCode.isRtcBedTerminal(code)) {
            if (SystemConfigUtil.isScreenOffWhenNoInpatient()) {
                GlobalVar.sIsScreenOffForBedDevice = true;
            }
        }
        Log.e("gggg", "checkDeviceIsNeedScreenOff " + GlobalVar.sIsScreenOffForBedDevice);
        if (GlobalVar.sIsScreenOffForBedDevice && lastIsScreenOff != GlobalVar.sIsScreenOffForBedDevice) {
            YhdjHelper.initAmplify(DataProvider.getInstance().getAppContext(), "delay_dark_screen", BundleKit.setValue(GlobalVar.sIsScreenOffForBedDevice));
        }
    }

    private void hideNoPatientLayout() {
        // INVISIBLE keeps the overlay's layout so showing it again does not re-measure the cell.
        if (mNoPatientTipLayout != null) {
            mNoPatientTipLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void play() {
        // The view is made visible on every call. Setup, which covers background, overlay choice
        // and the parent play, runs only when coming from a state other than PLAYING, such as
        // after pause or stop.
        setVisibility(View.VISIBLE);
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);

            if (lastBedMac != null && lastBedMac.getInpatient() != null) {
                hideNoPatientLayout();
            } else {
                showNoPatientLayout();
            }

            super.play();
        }
        state = State.PLAYING;
    }

    /**
     * An invalid or missing "backgroundColor" leaves the earlier colour, transparent from
     * initView. The image is loaded from local storage, resized to the element's size, and only if
     * the file exists.
     */
    private void setTellerBackground(ImageView mBackground) {
        try {
            //背景图片
            src = childElement.getElementData().get("background");
        } catch (Exception e) {
        }
        try {
            int backgroundColor = Color.parseColor(childElement.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = childElement.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).resize(childElement.width, childElement.height).into(mBackground);


    }

    @Override
    public void pause() {
        // Only the state changes; the view stays visible and the refresh messages keep running.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides this view and its background and marks it stopped; queued refresh messages still
        // run until release.
        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The last bed is saved before the views are removed. Clearing all handler messages ends
        // both the REQUEST_DATE loop and any queued one-shot refresh.
        try {
            if (lastBedMac != null)
                PlayerInfoPreferences.saveInpatientItemData(mContext, lastBedMac);
        } catch (Exception e) {
        }

        try {
            removeAllViews();
        } catch (Exception e) {
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void doDraw(Canvas canvas) {
        // Skipped while stopped. A bitmap the size of the layout params is drawn at this view's
        // window position, so explicit pixel sizes are required; a negative size such as
        // MATCH_PARENT makes createBitmap throw, and the exception is logged. For location (100,
        // 50) and size 200 by 80 the target is (100, 50, 300, 130).
        try {
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            new Canvas(bmp);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    public void updatePlayerInfo() {
        // Removing any pending copy first merges rapid calls into one fetch; the periodic
        // REQUEST_DATE timer is not affected.
        handler.removeMessages(REQUEST_PLAIINFO);
        handler.sendEmptyMessage(REQUEST_PLAIINFO);
    }

    /**
     * Returns the first item whose "state" value matches, ignoring case, or null when the element
     * has no items or none match.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = childElement.getElementData().getItems();
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.get(i);
            String state = item.get("state");
            if (state != null && state.equalsIgnoreCase(state_v)) {
                return item;
            }
        }
        return null;
    }

    private void setJsBackground(BedMac bedMac) {
        // The default passed in is empty, so the current background is kept when there is no
        // script or the script returns nothing usable. With a null bed and a script present, the
        // parameter call throws inside getBackgroundFromJs and the empty default comes back.
        String backgroundStr = getBackgroundFromJs("", jsEditCode, bedMac, position);
        if (!TextUtils.isEmpty(backgroundStr)) {
            // Clearing the image first stops the old picture from showing while a new one loads.
            mBackground.setImageDrawable(null);
            // "#336699" becomes a flat colour drawable. A value starting with "http" in any case
            // is loaded as-is, and any other value is resolved against the web URL by
            // BitmapUtil.getImageUrl.
            if (backgroundStr.startsWith("#")) {
                mBackground.setImageDrawable(new ColorDrawable(Color.parseColor(backgroundStr)));
            } else if (backgroundStr.toLowerCase().startsWith("http")) {
                Picasso.get().load(backgroundStr)
                        .transform(BitmapUtil.getTransformation(mBackground))
                        .into(mBackground);
            } else {
                Picasso.get().load(BitmapUtil.getImageUrl(backgroundStr, DataProvider.getInstance().getWebUrl()))
                        .transform(BitmapUtil.getTransformation(mBackground))
                        .into(mBackground);
            }
        }
    }

    /**
     * Builds the call argument from the handler's parameters for this position, converts it from
     * JSON to a script object and calls dealContent. The result's "background" is returned only if
     * it is a non-empty string; otherwise, or on any exception, orginalBgkSrc is returned.
     */
    public String getBackgroundFromJs(String orginalBgkSrc, String jsEditCode, IJsRunHandler jsRunHandler, int position) {
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                JSONObject function_call_params = jsRunHandler.buildJsRunFunctionParam(position);
                ScriptableObject scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode,
                        JS_FUNCTION_NAME,
                        JsRunHelper.getJsObjectByJson(function_call_params.toString()));
                if (scriptableObject != null) {
                    Object backgroundObj = scriptableObject.get(JS_RETURN_OBJ_BACKGROUND);
                    if (backgroundObj instanceof String) {
                        String backgroundStr = (String) backgroundObj;
                        if (!TextUtils.isEmpty(backgroundStr)) {
                            return backgroundStr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orginalBgkSrc;
    }
}
