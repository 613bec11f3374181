/*
 * Shows one hospital bed's inpatient details inside a player layout and keeps them up to date. In
 * bed-terminal mode (PlayerCode.isRtcBedTerminal on the player code), setElement starts a polling
 * loop on a Handler. Each REQUEST_DATE message looks up the PlayerInfo for the device ID, asks the
 * data page for that ward and bed, and schedules the next poll. The first BedMac in the reply
 * fills the child InpatientItems and InpatientSecurityInfo views, while an empty reply shows a
 * configurable "no patient" tip and may ask for the screen to go dark. In other modes the
 * TableItem superclass drives updateShow, which fills InpatientItems from baseElementViews; in
 * both modes a script from "jsEditCode" may first choose the background.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.avc.inpatient.NursingItem;
import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.bean.InpatientSecurityBean;
import cn.renleno.www.playercomponents.components.util.Rk312xDeviceListener;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.global.GlobalVar;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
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
     * Message codes read by the handler built in the constructor; before REQUEST_DATE and
     * REQUEST_PLAIINFO are sent, any pending message of the same code is removed, so at most one
     * of each waits in the queue.
     */
    private static final int SETCLEARSCREEN = 1002;//清空子项内容
    private static final int REQUEST_DATE = 1003;//请求数据
    private static final int REQUEST_PLAIINFO = 1004;//更新playInfo

    /**
     * The element given to setElement; all configuration values (tip text, colours, background,
     * jsEditCode) are read from it, and in bed-terminal mode its children are the views that
     * receive bed data.
     */
    private Element childElement;
    private ImageView mBackground;//背景
    private Context mContext;
    private String src;
    private State state = State.NONE;
    private String noPatientTipText;
    private FrameLayout mNoPatientTipLayout;
    private String noPatientTextLine;
    private float noPatientTextFontSize = 30;
    private String noPatientTextColor = "#000000";
    private Drawable noPatientInfoBkg;
    /**
     * Poll interval in seconds, multiplied by 1000 for the handler delay; the default 600 gives
     * 600000 ms, and initElementData never lets a configured value go below 60.
     */
    private int refreshTime = 600;
    private PlayerInfo playerInfos;
    private Handler handler;
    private ProgramPlayer programPlayer;
    /**
     * First BedMac of the latest successful non-empty reply, or null after an empty list; play
     * uses it to decide whether the tip shows, and release saves it.
     */
    private BedMac lastBedMac;

    public InpatientContainers(Context context) {
        super(context);
        mContext = context;
        // The Handler binds to the Looper of the constructing thread, so polling, parsing
        // callbacks aside, runs there; returning false only passes the message on to the Handler's
        // own default handling.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                    case REQUEST_DATE:
                        // Without a data URL the request would have no base, so the loop retries
                        // every 10 s; with one, PlayerInfo is read again by device ID on every
                        // cycle so ward or bed changes are picked up, then the next poll comes
                        // refreshTime seconds later.
                        if (DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() != null) {//确保url有值
                            playerInfos = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                            if (playerInfos != null) {
                                requestInfo(playerInfos);
                            }
                            handler.removeMessages(REQUEST_DATE);
                            handler.sendEmptyMessageDelayed(REQUEST_DATE, refreshTime * 1000);
                        } else {    //当获取不到数据地址时，10s后重试
                            handler.removeMessages(REQUEST_DATE);
                            handler.sendEmptyMessageDelayed(REQUEST_DATE, 10 * 1000);
                        }
                        break;
                    // Same lookup and request as a poll, but run once with no rescheduling, so the
                    // periodic loop keeps its own timing; updatePlayerInfo sends this message.
                    case REQUEST_PLAIINFO: {
                        playerInfos = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                        if (playerInfos != null) {
                            requestInfo(playerInfos);
                        }
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The background view is added first so that the tip layout, added later in
        // showNoPatientLayout, draws on top of it.
        initView();
    }

    /**
     * 背景的初始化
     */
    private void initView() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }

    @Override
    protected void updateShow() {
        // Only BedMac rows are shown; any exception while filling is swallowed so one bad row does
        // not break the table update.
        if (data != null && (data instanceof BedMac) && handler != null) {
            try {
                setItemContent(position, (BedMac) data);
            } catch (Exception e) {
            }
        }
    }

    private static final String JS_FUNCTION_NAME = "dealContent";
    private static final String JS_RETURN_OBJ_BACKGROUND = "background";
    private static final String JS_RETURN_OBJ_CONTENT = "content";

    /**
     * The script background is applied before the content in both branches. In bed-terminal mode a
     * null bedMac still goes through, clearing the current inpatient on the data provider and
     * giving the security view an empty list; in other modes a null bedMac returns at once and
     * leaves the views as they were.
     */
    private void setItemContent(int position, @Nullable BedMac bedMac) {
        setJsBackground(bedMac);
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            DataProviderUtil.getInstance().getDataProvider().setCurrentInpatient(bedMac != null ? bedMac.getInpatient() : null);
            if (childElement != null) {
                List<Element> children = childElement.getChildren();
                if (children == null || children.size() == 0) {
                    return;
                }
                for (Element child : children) {
                    View view = child.getView();
                    if (view instanceof InpatientItems) {
                        InpatientItems inpatientItem = (InpatientItems) view;
                        // Here a null "bindcontent" is passed on to the item as is, unlike the
                        // other branch, which skips items without one.
                        String type = inpatientItem.getElement().getElementData().get("bindcontent");
                        inpatientItem.setItemContent(bedMac, type);
                    } else if (view instanceof InpatientSecurityInfo) {
                        // A new list is built on every call, one bean per nursing item in server
                        // order; with no bed, inpatient or items it stays empty so the view shows
                        // no items.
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
            }
        } else {
            // Only views inherited from TableItem are filled here; childElement's children are not
            // walked in this mode.
            if (bedMac == null || baseElementViews == null || baseElementViews.size() == 0) {
                return;
            }
            for (BaseElementView elementView : baseElementViews) {
                if (elementView instanceof InpatientItems) {
                    InpatientItems inpatientItems = (InpatientItems) elementView;
                    String type = inpatientItems.getElement().getElementData().get("bindcontent");
                    if (type != null) {
                        inpatientItems.setItemContent(bedMac, type);
                    }
                }
            }
        }
    }

    private String playCode;
    private String jsEditCode;

    @Override
    public void setElement(Element element) {
        // The player code read here picks the mode for this method and for setItemContent.
        // element.getParent() must not be null, and the ProgramPlayer monitor is only registered
        // when one is found from the parent view.
        childElement = element;
        playCode = element.getDataProvider().getPlayerCode();
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        if(programPlayer!=null) {
            programPlayer.setDiNeiKeMonitor(element, "WM_8");
        }
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            // refreshTime is set before the first poll is posted, so the rescheduled delay already
            // uses the configured interval; the message is queued, not handled inline.
            initElementData(element);
            handler.sendEmptyMessage(REQUEST_DATE);
        } else {
            try {
                // Errors from the table setup are logged, and jsEditCode below is still read.
                super.setElement(element);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        jsEditCode = element.getElementData().get("jsEditCode");
    }

    /**
     * Returns with nothing sent when ward code or bed is null or empty. For ward "W1" and bed "12"
     * the query becomes
     * "?responderId=WardMediaInpatient&action=getBedInpatients&wardCode=W1&bed=12", appended to
     * the data page URL. Failures and errors are only logged, so the screen keeps its last
     * content.
     */
    public void requestInfo(PlayerInfo playerInfos) {
        if (TextUtils.isEmpty(playerInfos.getWardCode()) || TextUtils.isEmpty(playerInfos.getBed())) {
            return;
        }
        String parameter = "?responderId=WardMediaInpatient&action=getBedInpatients" + "&wardCode=" + playerInfos.getWardCode() + "&bed=" + playerInfos.getBed();
        OkHttpHelper.getInstance().get(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + parameter, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String md5) {
                // A null body and a body that fails to parse, whose exception is ignored, both end
                // as "no patient".
                if (data == null) {
                    handleNoPatientSchedule();
                } else {
                    InterfaceInpatients interfaceInpatients = null;
                    try {
                        interfaceInpatients = GSONHelper.getMeetingGson().fromJson(data, InterfaceInpatients.class);
                    } catch (Exception e) {

                    }
                    if (interfaceInpatients == null) {
                        handleNoPatientSchedule();
                    } else {
                        List<BedMac> inpatientList = interfaceInpatients.getBedMacs();
                        // Only the first BedMac is used. A bed with no inpatient still shows the
                        // tip, yet its data is passed to setItemContent. When an inpatient exists,
                        // the tip is hidden and the shared screen-off flag cleared, so a later
                        // empty reply counts as a fresh change.
                        if (inpatientList != null && inpatientList.size() != 0) {
                            lastBedMac = inpatientList.get(0);
                            if (lastBedMac.getInpatient() == null) {
                                handleNoPatientSchedule();
                            } else {
                                hideNoPatientLayout();
                                GlobalVar.sIsScreenOffForBedDevice = false;
                                // On devices that isDiNeiKe or isQuanShiTongRK3368 reports true
                                // for, "delay_dark_screen" is sent here without the flag bundle
                                // that checkDeviceIsNeedScreenOff attaches.
                                if (DataProviderUtil.getInstance().getDataProvider().isDiNeiKe(getContext()) || DataProviderUtil.getInstance().getDataProvider().isQuanShiTongRK3368(getContext(), true)) {
                                    Utils.initAmplify(DataProviderUtil.getInstance().getAppContext(), "delay_dark_screen");
                                }
                            }
                            setItemContent(0, inpatientList.get(0));
                        } else {
                            // An empty list clears lastBedMac, so a later play shows the tip, and
                            // pushes null content, which clears the bed-terminal views.
                            handleNoPatientSchedule();
                            lastBedMac = null;
                            setItemContent(0, null);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    public void initElementData(Element element) {
        try {
            // A missing or non-numeric value leaves the earlier interval (600 at first); "30" and
            // "60" become 60, while "120" stays 120.
            refreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));
            if (refreshTime <= 60) {
                refreshTime = 60;
            }
        } catch (Exception e) {

        }
        // This local info is replaced by the database lookup in the handler on each poll.
        playerInfos = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
    }

    /**
     * Uses the inherited element field rather than childElement, and clears only InpatientItems
     * children; other child views keep their content.
     */
    private void clearItemContent() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView && view instanceof InpatientItems) {
                    InpatientItems inpatientItems = (InpatientItems) view;
                    inpatientItems.clearItemContent();
                }
            }
        }
    }

    /**
     * 当前是否有数据，如果无数据，则显示相应的提示。
     */
    private void handleNoPatientSchedule() {
        // The tip is shown before the screen-off check; both steps run on every empty reply.
        showNoPatientLayout();
        checkDeviceIsNeedScreenOff();
    }

    /**
     * 显示当前无数据的提示
     */
    private void showNoPatientLayout() {
        // When the configured tip text is empty, nothing is built or shown. The layout is built
        // only on the first call, so later calls just make it visible again and do not re-read
        // text, colour, size or line mode.
        noPatientTipText = childElement.getElementData().get("noPatientTipText");
        if (!TextUtils.isEmpty(noPatientTipText)) {
            if (mNoPatientTipLayout == null) {
                //两个View都填充满父空间
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mNoPatientTipLayout = new FrameLayout(mContext);
                ImageView imageView = new ImageView(mContext);
                TextView textView = new TextView(mContext);
                mNoPatientTipLayout.addView(imageView, layoutParams);
                mNoPatientTipLayout.addView(textView, layoutParams);
                // Added last so it draws above views added earlier such as mBackground.
                addView(mNoPatientTipLayout, layoutParams);

                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                textView.setText(noPatientTipText);

                //设置背景图
                ItemData item = findItemData("noPatientInfoBkg");
                if (item != null) {
                    String src = item.get("src");
                    String url = childElement.getDataProvider().getFilePrefix() + src;
                    if (src != null && !src.equals("")) {
                        Bitmap bmp = childElement.getDataProvider().getBitmap(url, childElement.width, childElement.height);
                        if (bmp != null) {
                            noPatientInfoBkg = new BitmapDrawable(bmp);
                        }
                    }
                }
                //设置背景图
                if (noPatientInfoBkg != null) {
                    imageView.setImageDrawable(noPatientInfoBkg);
                }

                //字体颜色
                noPatientTextColor = childElement.getElementData().get("noPatientTextColor");
                try {
                    textView.setTextColor(Color.parseColor(noPatientTextColor));
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

                //字体大小
                try {
                    // A missing or bad size is logged and the earlier value, 30 at first, is used;
                    // setTextSize with one argument takes scaled pixels.
                    noPatientTextFontSize = Float.parseFloat(childElement.getElementData().get("noPatientTextFontSize"));
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                textView.setTextSize(noPatientTextFontSize);

                //设置当前的文字是单行 还是多行显示。
                noPatientTextLine = childElement.getElementData().get("noPatientTextLine");
                // Any other value, null included, leaves normal multi-line wrapping. The marquee
                // scrolls only while the view is selected, and -1 repeats it without end.
                if ("singleLineTruncate".equalsIgnoreCase(noPatientTextLine)) {   //单行文字，超过自动截断。
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                } else if ("singleLineMarquee".equalsIgnoreCase(noPatientTextLine)) {
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setSelected(true);
                }
            }
            mNoPatientTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 无病人时，床屏根据系统配置决定是否灭屏
     */
    private void checkDeviceIsNeedScreenOff() {
        // The flag is a shared static, so the previous value is kept to detect a change. It is
        // reset and then set to true only on a bed terminal whose system config asks for
        // screen-off with no inpatient. The dark-screen request goes out only when the flag turns
        // from false to true, so repeated empty polls do not send it again.
        boolean lastIsScreenOff = GlobalVar.sIsScreenOffForBedDevice;
        GlobalVar.sIsScreenOffForBedDevice = false;
        if (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
            if (SystemConfigUtil.isScreenOffWhenNoInpatient()) {
                GlobalVar.sIsScreenOffForBedDevice = true;
            }
        }
        Log.e("gggg", "checkDeviceIsNeedScreenOff " + GlobalVar.sIsScreenOffForBedDevice);
        if (GlobalVar.sIsScreenOffForBedDevice) {
            if (lastIsScreenOff != GlobalVar.sIsScreenOffForBedDevice) {
                Utils.initAmplify(DataProviderUtil.getInstance().getAppContext(), "delay_dark_screen", BundleKit.setValue(Boolean.valueOf(GlobalVar.sIsScreenOffForBedDevice)));
            }
        }
    }

    /**
     * 如果当前无数据，则隐藏当前无数据提示的View
     */
    private void hideNoPatientLayout() {
        if (mNoPatientTipLayout != null) {
            mNoPatientTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // Visibility is set on every call, but the background is reloaded and the tip decided only
        // when not already PLAYING, so repeated play calls do no extra work.
        if (state != State.PLAYING) {//正在播放的话，不再重复处理。
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            if (lastBedMac == null || lastBedMac.getInpatient() == null) {
                showNoPatientLayout();
            } else {
                hideNoPatientLayout();
            }
            super.play();
        }
        state = State.PLAYING;
    }

    /**
     * 设置静地背景
     *
     * @param mBackground
     */
    private void setTellerBackground(ImageView mBackground) {
        try {
            // src is a field, so if this read throws, the value from the last call is kept.
            src = childElement.getElementData().get("background");
        } catch (Exception e) {
        }
        try {
            // A missing or invalid colour makes parseColor throw, which is ignored so the
            // transparent colour from initView stays; the image, if any, loads over the colour.
            int backgroundColor = Color.parseColor(childElement.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(src)) {
            String url = childElement.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            // Only a local file at the file prefix plus src is loaded, resized by Picasso to the
            // element's width and height; a missing file leaves just the colour.
            if (file.exists()) {
                Picasso.get().load(file).resize(childElement.width, childElement.height).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        // Only the state changes; pending handler messages stay, so polling goes on while paused.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Views are hidden but handler messages are kept, so polling continues until release.
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The last bed data is saved through SharedPreferencesHelper and the Rk312xDeviceListener
        // singleton released; any error there is ignored so views and messages are still cleaned
        // up.
        try {
            if (lastBedMac != null) {
                SharedPreferencesHelper.saveInpatientItemData(mContext, lastBedMac);
            }
            Rk312xDeviceListener.getInstance().release();
        } catch (Exception e) {
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        if (handler != null) {
            // Removing all callbacks and messages ends the polling loop, since each poll only
            // reschedules itself from inside the handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Skipped after stop. The bitmap takes its size from the layout params and is drawn at
            // this view's window position; a non-positive width or height makes createBitmap
            // throw, which is caught and logged.
            if (state != State.STOPED) {//正常显示
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width,
                        params.height, Bitmap.Config.ARGB_8888);

                @SuppressWarnings("unused")
                Canvas canvas_v = new Canvas(bmp);

                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public boolean topMost() {
        // Always true, reporting this container as topmost.
        return true;
    }

    /**
     * A pending one-shot refresh is dropped before a new one is posted, so rapid calls collapse
     * into a single lookup and request.
     */
    public void updatePlayerInfo() {
        handler.removeMessages(REQUEST_PLAIINFO);
        handler.sendEmptyMessage(REQUEST_PLAIINFO);
    }

    /**
     * Returns the first item whose "state" matches the argument ignoring case, or null when there
     * are no items or no match; the locals named data and state hide the fields of the same names.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = childElement.getElementData().getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData data = items.get(i);
                String state = data.get("state");
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * 根据js返回的背景设置容器背景，支持颜色、网络图片和服务器图片
     */
    private void setJsBackground(BedMac bedMac) {
        // With an empty fallback, a missing script or empty result leaves the current background
        // untouched. Otherwise the image is cleared, then "#FF0000" becomes a red ColorDrawable,
        // anything starting with "http" in any case loads as a URL, and any other text is turned
        // into a server image URL with the HTTP host. A bad colour string makes parseColor throw
        // out of this method.
        String original = "";
        String backgroundStr = getBackgroundFromJs(original,jsEditCode,bedMac,position);
        if (!TextUtils.isEmpty(backgroundStr)) {
            mBackground.setImageDrawable(null);
            if (backgroundStr.startsWith("#")) {
                mBackground.setImageDrawable(new ColorDrawable(Color.parseColor(backgroundStr)));
            } else if (backgroundStr.toLowerCase().startsWith("http")) {
                Picasso.get()
                        .load(backgroundStr)
                        .transform(Utils.getTransformation(mBackground))
                        .into(mBackground);
            } else {
                Picasso.get()
                        .load(NetConstant.getPicLoadUrl(backgroundStr, DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait()))
                        .transform(Utils.getTransformation(mBackground))
                        .into(mBackground);
            }
        }
    }

    /**
     * Runs only when the script is non-empty. The handler's parameters for this position are sent
     * as JSON to the script function "dealContent", and its "background" property is returned if
     * it is a non-empty string. A null result, a non-string value or any exception returns
     * orginalBgkSrc; for example, a null bedMac with a script set fails inside the try and yields
     * the fallback.
     */
    public String getBackgroundFromJs(String orginalBgkSrc,String jsEditCode, IJsRunHandler iJsRunHandler, int position) {
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                JSONObject jsRunFunctionParam = iJsRunHandler.buildJsRunFunctionParam(position);
                ScriptableObject scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(jsRunFunctionParam.toString()));
                if (scriptableObject != null) {
                    Object background = scriptableObject.get(JS_RETURN_OBJ_BACKGROUND);
                    if (background instanceof String && !TextUtils.isEmpty((String) background)) {
                        return (String) background;
                    }
                }
            }
        } catch (Exception e) {
            // 吞没所有异常
            e.printStackTrace();
        }
        return orginalBgkSrc;
    }
}
