/*
 * Hosts one parsed program inside a FrameLayout and routes outside data into it. loadData builds a
 * root Element from a string or an ElementData, sized to this view's layout params, and the
 * Element tree places the component views as children of this layout. Outside callers then push
 * queue, real-time, alarm, evaluation, call-window, RTC and nursing data in; most entry points
 * wrap the input in an ActionData with action "setdata" and hand it to the matching child Elements
 * or views, picked by name, id or view class. Page switches use a "change" action that carries a
 * contentId, and work that must follow a switch is posted to a Handler. The inner
 * ProgramViewManager keeps a focus cursor over the visible child views and flashes a highlight
 * overlay on it through the WindowManager.
 */
package cn.renleno.www.playercomponents;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ElementDataHelper;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programplaymodel.ProgramChildNode;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.Attention;
import cn.renleno.www.playercomponents.components.BackgroundView;
import cn.renleno.www.playercomponents.components.BootVideo;
import cn.renleno.www.playercomponents.components.ButtonEvent;
import cn.renleno.www.playercomponents.components.ButtonSecondaryMenuClick;
import cn.renleno.www.playercomponents.components.CallRoomContainer;
import cn.renleno.www.playercomponents.components.CallWinContainer;
import cn.renleno.www.playercomponents.components.CollectFeesText;
import cn.renleno.www.playercomponents.components.Evaluate;
import cn.renleno.www.playercomponents.components.EvaluateButton;
import cn.renleno.www.playercomponents.components.InpatientContainers;
import cn.renleno.www.playercomponents.components.MedicalHost;
import cn.renleno.www.playercomponents.components.Network;
import cn.renleno.www.playercomponents.components.PictureSurfaceEx;
import cn.renleno.www.playercomponents.components.PlayerInfoItem;
import cn.renleno.www.playercomponents.components.QueueDataContainer;
import cn.renleno.www.player.components.component.base.RunApk;
import cn.renleno.www.playercomponents.components.ScrollContainer;
import cn.renleno.www.playercomponents.components.SoundRecording;
import cn.renleno.www.playercomponents.components.Statepanel;
import cn.renleno.www.playercomponents.components.SurgeryListContainer;
import cn.renleno.www.playercomponents.components.TVModular;
import cn.renleno.www.playercomponents.components.TVVideo;
import cn.renleno.www.playercomponents.components.TableContainer;
import cn.renleno.www.playercomponents.components.Teller;
import cn.renleno.www.playercomponents.components.TellerInfo;
import cn.renleno.www.playercomponents.components.VeriableUILv1;
import cn.renleno.www.playercomponents.components.Video;
import cn.renleno.www.playercomponents.components.Video2;
import cn.renleno.www.playercomponents.components.VideoVlc;
import cn.renleno.www.playercomponents.components.WardCallWin;
import cn.renleno.www.playercomponents.components.Web2;
import cn.renleno.www.playercomponents.components.util.OriginStreamVideo;
import cn.renleno.www.playercomponents.components.util.TableContainerTableView;
import cn.renleno.www.playercomponents.components.util.TellerView;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.playercomponents.components.util.view.DoorCodDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.core.IFindResource;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.listeners.IModelDispatcher;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.UpdateCallLogManager;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements both button callbacks so that evaluation clicks and secondary-menu picks arrive here,
 * where they are turned into mHandler messages rather than handled inline.
 */
public class ProgramPlayer extends FrameLayout implements EvaluateButton.IEvaluateCallBack, ButtonSecondaryMenuClick.SecondaryMenuListener {
    private static final String tag = ProgramPlayer.class.getSimpleName();
    /**
     * Message code for a deferred page switch; msg.obj must then be the target Element. Its value
     * differs from the evaluation codes and SOS declared further down, which run from 1 to 8.
     */
    private static final int ELEMENTTOID = 0x457;
    /**
     * Static, so it is shared by every player instance, and each onKeyDown call overwrites it with
     * this player's first TVModular child, or null.
     */
    private static TVModular tvVideo;
    /**
     * Static consulting-room mode flag shared by all instances: true means the "单诊室" page is the
     * active one. switchConsultingRoom flips it when it decides to change pages.
     */
    public static boolean isOneConsultingRoom = true;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Only stored and returned by the accessors above; nothing else in this class reads it.
     */
    private FragmentManager fragmentManager;//碎片容器

    /**
     * Keyboard-style focus cursor over this layout's child views. Only visible BaseElementView
     * children that are not BackgroundView can be chosen, and a highlight image can be flashed
     * over the chosen one.
     */
    class ProgramViewManager {
        BaseElementView curView;

        WindowManager wm;

        WindowManager.LayoutParams wmParams;

        ImageView stork;

        AlphaAnimation in;

        /**
         * Must run before hightLight, because the overlay view and wmParams are created here;
         * ProgramPlayer.init calls it. It also sets the outer task field, so the removal runnable
         * exists only after init.
         */
        public void init(Drawable d) {
            wm = (WindowManager) getContext().getSystemService("window");
            wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            wmParams.format = 1;
            stork = new ImageView(getContext());
            stork.setBackgroundDrawable(d);
            // Stored in the outer class's task field and shared with hightLight, which cancels it
            // and posts it again to remove the overlay after a delay. Removal failures, such as
            // the view not being attached, are only logged.
            task = new Runnable() {
                @Override
                public void run() {
                    try {
                        wm.removeView(stork);
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            };
            stork.setFocusable(false);
        }

        /**
         * Lazily chooses a view on first access by stepping forward from the start of the child
         * list; it can still return null when no child qualifies.
         */
        public BaseElementView getCurView() {
            if (curView == null) {
                tabView();
            }
            return curView;
        }

        /**
         * Moves the cursor one qualifying child backwards with wrap-around. For example, with 4
         * children and the current view at index 2, the search starts at index 1, then 0, then
         * wraps to 3. When there is no current view, or it is no longer a child, the start index
         * equals count, so the first probe is child 0 and the rest go backwards from the last
         * child. If no child qualifies, curView keeps its old value.
         */
        public void preView() {

            int count = getChildCount();

            if (ProgramPlayer.this == null || count == 0) {
                curView = null;
                return;
            }

            int index = count;

            if (curView != null) {
                for (int i = 0; i < count; i++) {
                    if (curView == getChildAt(i)) {
                        index = i - 1;
                        break;
                    }
                }
            }

            for (int i = 0; i < count; i++) {
                int pt;
                // Negative positions are brought back into range by adding count, so pos -1 with
                // count 4 gives index 3. Non-negative positions are reduced modulo count.
                int pos = (index - i);
                if (pos >= 0) {
                    pt = pos % count;
                } else {
                    pt = (count + pos) % count;
                }

                View temp = getChildAt(pt);
                if (temp != null && temp.getVisibility() == View.VISIBLE && temp instanceof BaseElementView
                        && !(temp instanceof BackgroundView)) {
                    curView = (BaseElementView) temp;
                    return;
                }
            }
        }

        /**
         * Same forward step as tabView; kept as the counterpart of preView.
         */
        public void nextView() {
            tabView();
        }

        /**
         * Moves the cursor one qualifying child forwards with wrap-around. With 3 children and the
         * current view at index 2, the search starts at (3+0)%3 = 0. With no current view, or one
         * that is no longer a child, the search starts at child 0. If nothing qualifies, curView
         * is left unchanged, even when it is now hidden.
         */
        public void tabView() {
            int count = getChildCount();

            if (ProgramPlayer.this == null || count == 0) {
                curView = null;
                return;
            }

            int index = 0;

            if (curView != null) {
                for (int i = 0; i < count; i++) {
                    if (curView == getChildAt(i)) {
                        index = i + 1;
                        break;
                    }
                }
            }

            for (int i = 0; i < count; i++) {

                View temp = getChildAt((index + i) % count);
                if (temp != null && temp.getVisibility() == View.VISIBLE && temp instanceof BaseElementView
                        && !(temp instanceof BackgroundView)) {
                    curView = (BaseElementView) temp;
                    return;
                }

            }
        }

        /**
         * Removes any overlay still showing and cancels its pending removal, then adds a new one
         * sized by the current view's layout params at its x and y. Removal is scheduled 2000 ms
         * later, so repeated calls restart the timer and only one overlay is shown at a time. Does
         * nothing when there is no current view.
         */
        public void hightLight() {
            if (curView != null) {
                handler.removeCallbacks(task);
                try {
                    if (wm != null)
                        wm.removeView(stork);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

                ViewGroup.LayoutParams parmas = curView.getLayoutParams();

                // The overlay neither takes focus nor captures touches outside itself, so key and
                // touch input keep reaching the program underneath.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams.width = parmas.width;
                wmParams.height = parmas.height;
                wmParams.gravity = Gravity.LEFT | Gravity.TOP;
                wmParams.x = (int) curView.getX();
                wmParams.y = (int) curView.getY();

                wm.addView(stork, wmParams);

                handler.postDelayed(task, 2000);
            }
        }
    }

    /**
     * Created by init; it stays null until init has been called.
     */
    private ProgramViewManager manager;
    /**
     * Bound to the looper of the thread that constructs this player. It runs the overlay removal
     * timer and the follow-up tasks posted after page switches.
     */
    private Handler handler = new Handler();

    /**
     * Set by ProgramViewManager.init; shared between that class's init and hightLight.
     */
    private Runnable task;

    public ProgramPlayer(Context context) {
        this(context, false);
    }

    /**
     * isInsertType marks this player as hosting an insert program. The "evaluate" preferences
     * opened here are what Utils.getIsLogin reads to gate the evaluation, attention, video and
     * recording actions below.
     */
    public ProgramPlayer(Context context, boolean isInsertType) {
        super(context);
        this.isInsertType = isInsertType;
        mPreferences = getContext().getSharedPreferences("evaluate", Context.MODE_PRIVATE);
    }

    private IDataProvider dataProvider;

    /**
     * Call before loadData: the provider is stored here and later handed to the root Element, and
     * the view manager with its overlay drawable is created here.
     */
    public void init(IDataProvider dataProvider, Drawable d) {
        this.dataProvider = dataProvider;
        manager = new ProgramViewManager();
        manager.init(d);
    }

    private IFindResource findResource;

    public void setFindResource(IFindResource findResource) {
        this.findResource = findResource;
    }


    /**
     * play, pause and stop forward to the root Element; before loadData, or after reset, they do
     * nothing.
     */
    public void play() {
        if (element != null) {
            element.play();
        }
    }

    public void pause() {
        if (element != null) {
            element.pause();
        }
    }

    public void stop() {
        if (element != null) {
            element.stop();
        }
    }

    /**
     * Releases the root Element tree and drops it, so later data calls become no-ops until
     * loadData runs again. The call-log manager is cleared only when an element was loaded, and
     * any failure from clear is ignored.
     */
    public void reset() {
        if (element != null) {
            element.release();
            element = null;
            try {
                UpdateCallLogManager.getInstance().clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws each visible child that implements IElementView onto the given canvas, in child order,
     * so later children paint over earlier ones. A failing child is logged and the rest are still
     * drawn.
     */
    public void doDraw(Canvas canvas) {
        int count = getChildCount();
        Log.d("testest", "child count=" + count);
        for (int i = 0; i < count; ++i) {
            try {
                View view = getChildAt(i);
                if (view.getVisibility() == View.VISIBLE && view instanceof IElementView) {
                    ((IElementView) view).doDraw(canvas);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * The loop does not stop at a match, so when several VeriableUILv1 children exist the last one
     * in child order is returned; null when there is none.
     */
    private VeriableUILv1 getVeriableUI() {
        VeriableUILv1 result = null;
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                View temp = getChildAt(i);
                if (temp instanceof VeriableUILv1) {
                    result = (VeriableUILv1) temp;
                }
            }
        }
        return result;
    }

    /**
     * Hands a raw data string to that component as a "setdata" action; without such a child the
     * string is dropped.
     */
    public void changeData(String data) {
        VeriableUILv1 temp = getVeriableUI();

        if (temp != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.set("data", data);
            temp.doAction(acdata);
        }
    }

    /**
     * Forwards the action unchanged to the root Element, which decides what to undo.
     */
    public void cancelChangeData(ActionData data) {
        if (element != null && data != null) {
            element.doAction(data);
        }
    }

    /**
     * Holds the element found by the most recent name, id or page-type lookup in changeData.
     */
    private Element et;

    /**
     * Dispatches on the "type" key. The three lookup types find a target element, then rewrite the
     * same ActionData in place into action "change" with contentId set to the target's id, and
     * send it to the root, which switches to that element. The caller's object is therefore
     * modified. A missing or unknown type falls to the last branch, which delivers the action
     * unchanged to the element whose id is in "targetId". Unmatched lookups do nothing.
     */
    public void changeData(ActionData data) {
        if (element != null && data != null) {
            String act_type = data.get("type");
            if ("weixin".equalsIgnoreCase(act_type)) {
                chanageWeiXinData(data);
            } else
            if ("typebyname".equalsIgnoreCase(act_type)) {
                String name = data.get("targetname");
                if (!TextUtils.isEmpty(name)) {
                    et = element.findElementByName(name);
                    if (et != null) {
                        data.set("contentId", et.getElementData().get("id"));
                        data.set("action", "change");
                        element.doAction(data);
                    }
                }
            } else if ("typebyid".equalsIgnoreCase(act_type)) {
                String id = data.get("id");
                if (!TextUtils.isEmpty(id)) {
                    et = element.findElementById(id);
                    if (et != null) {
                        data.set("contentId", et.getElementData().get("id"));
                        data.set("action", "change");
                        element.doAction(data);
                    }
                }
            } else if ("pageType".equalsIgnoreCase(act_type)) {
                String pageType = data.get("pageType");
                if (!TextUtils.isEmpty(pageType)) {
                    // Page-type lookup uses the static Element search starting from the root
                    // rather than an instance method.
                    et = Element.findElementByPageType(element, pageType);
                    if (et != null) {
                        data.set("contentId", et.getElementData().get("id"));
                        data.set("action", "change");
                        element.doAction(data);
                    }
                }
            } else {
                String id = data.get("targetId");
                // This local shadows the root field; only the found element receives the action,
                // unchanged.
                Element element = this.element.findElementById(id);
                if(element != null)
                    element.doAction(data);
            }
        }
    }



    /**
     * Only direct children of the root get the action; deeper elements rely on their parent to
     * pass it on.
     */
    private void chanageWeiXinData(ActionData data) {
        if (element != null) {
            for (Element el : element.getChildren()) {
                el.doAction(data);
            }
        }
    }

    public void changeData(QueueModel[] datas) {
        if (element != null && datas != null) {
            for (int i = 0; i < datas.length; ++i) {
                QueueModel model = datas[i];


            }

            // Every model is copied into the action's queue list and the same action goes to every
            // direct child. An empty array still sends a "setdata" with an empty queue list.
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");

            for (int i = 0; i < datas.length; ++i) {
                acdata.getQueues().add(datas[i]);
            }

            for (Element el : element.getChildren()) {
                el.doAction(acdata);
            }
        }
    }

    /**
     * True only when each direct child reports idle, and also true when nothing is loaded or there
     * are no children. Once one child is busy, the && short-circuits, so later children are not
     * asked.
     */
    public boolean isServiceIdle() {
        boolean result = true;
        if (element != null) {
            for (Element el : element.getChildren()) {
                if (result && el.isServiceIdle()) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Real-time data goes to every direct child tagged with type "realdata"; each child decides
     * whether it applies.
     */
    public void changeData(RealDataModel data) {
        if (element != null && data != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.set("type", "realdata");
            acdata.setRealdatamodel(data);
            for (Element el : element.getChildren()) {
                el.doAction(acdata);
            }
        }
    }

    /**
     * Alarm messages skip the Element layer and are delivered straight to direct children whose
     * view is a TableContainer; other children never see them.
     */
    public void changeData(AlarmMessageBean data) {
        if (element != null && data != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.set("type", "alarmMessage");
            acdata.setData( BundleKit.setValue(data));
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof TableContainer) {
                    IElementView view = (IElementView) el.getView();
                    view.doAction(acdata);
                }

            }
        }
    }



    /**
     * When both consulting-room pages exist, switching logic takes over. Otherwise the target is
     * the "病房呼叫" page, but only if the JSON content parses to a model with msgType "1"; any other
     * message redirects to the "首页" page. With a target, a page switch is queued and the data goes
     * to its "wardinpatientcall" element. Without one, direct children are offered the data in
     * order until one accepts it; then the first idle child gets a retry with updateType 1; then
     * the provider's least recently used clinic room gets it.
     */
    public void changeData(QueueDataModel data) {
        if (element != null && data != null) {
            Element et1 = element.findElementByGender("单诊室");
            Element et2 = element.findElementByGender("双诊室");
            if (et1 != null && et2 != null) {
                switchConsultingRoom(data);
            } else {
                Element et = element.findElementByGender("病房呼叫");
                // When the "病房呼叫" page exists but the content is null, that page stays the target
                // without parsing.
                if (et != null && data.getContent() != null) {
                    Gson gson = GSONHelper.getInstance();
                    WardAreaCallModel model = gson.fromJson(data.getContent(),
                            new TypeToken<WardAreaCallModel>() {
                            }.getType());
                    // A null parse result or any msgType other than "1" switches the target to
                    // "首页". If that page is missing, et becomes null and the data falls through to
                    // the broadcast path.
                    if (model == null || !"1".equals(model.getMsgType())) {
                        et = element.findElementByGender("首页");
                    }
                }
                ActionData acdata = new ActionData();
                acdata.set("action", "setdata");
                acdata.set("type", "queuedata");
                acdata.setQueuedatamodel(data);
                if (et == null) {
                    List<Element> elements = element.getChildren();
                    if (elements != null) {
                        Element noLoginElement = null;
                        for (int i = 0; i < elements.size(); i++) {
                            Element el = elements.get(i);
                            if (el != null) {
                                // A child returning true has consumed the data, and the whole
                                // method ends there. Among the children that decline, only the
                                // first idle one is remembered.
                                if (el.doAction(acdata)) {
                                    return;
                                } else if (noLoginElement == null && el.isServiceIdle()) {
                                    noLoginElement = el;
                                }
                            }

                            // Runs only once, on the last child, after all children have declined.
                            // The remembered idle child is asked again with updateType 1, and its
                            // acceptance ends the method.
                            if (i == elements.size() - 1) {
                                if (noLoginElement != null) {
                                    acdata.setUpdateType(1);
                                    if (noLoginElement.doAction(acdata))
                                        return;
                                }

                            }

                            // Also only on the last child, and reached only if the idle retry did
                            // not accept or no idle child existed. The clinic room's result is not
                            // checked.
                            if ((i == elements.size() - 1) && dataProvider != null) {
                                BaseElementView clinicRoom = dataProvider.getLRUClincRoom();
                                if (clinicRoom != null) {
                                    acdata.setUpdateType(1);
                                    clinicRoom.doAction(acdata);
                                }
                            }

                        }
                    }
                } else {
                    // The page switch goes through mHandler, so it happens after this method
                    // returns. The data below is delivered now, before that switch is handled.
                    Message message = Message.obtain();
                    message.obj = et;
                    message.what = ELEMENTTOID;
                    mHandler.sendMessage(message);
                    Element queueDataNew = Utils.findElementView(et, "wardinpatientcall");
                    if (queueDataNew != null) {
                        // When the target element has no view yet, the action is stored in its
                        // ElementData under "acdata", with a "WardAreaCall" marker, instead of
                        // being delivered.
                        if (queueDataNew.getView() == null) {
                            queueDataNew.getElementData().set("WardAreaCall", "WardAreaCall");
                            queueDataNew.getElementData().setActionData("acdata", acdata);
                        } else {
                            queueDataNew.doAction(acdata);
                        }
                    }
                }
            }
        }
    }

    /**
     * queueDataModel holds the model taken from a busy CallRoomContainer just before a room
     * switch; newQueueDataModel holds the latest incoming queue data. Both are read when
     * selectPage's posted task runs.
     */
    QueueDataModel queueDataModel = null;
    QueueDataModel newQueueDataModel = null;

    /**
     * Uses the looper of the constructing thread. ELEMENTTOID carries an Element to switch to and
     * SOS a page name to select. The evaluation codes run only when a root with at least one child
     * is loaded. Returning false has no effect here, because this is the handler's own callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ELEMENTTOID) {
                if (element != null) {
                    Element et = (Element) msg.obj;
                    ActionData actionData = new ActionData();
                    actionData.set("contentId", et.getElementData().get("id"));
                    actionData.set("action", "change");
                    // Switching is done by sending the root a "change" action whose contentId is
                    // the queued element's id, the same form changeData builds for lookups.
                    element.doAction(actionData);
                }
            } else if(msg.what == SOS){
                selectPage((String) msg.obj);
            } else {
                if (element != null) {
                    List<Element> elements = element.getChildren();
                    if (elements != null && elements.size() != 0) {
                        switch (msg.what) {
                            case SHOW_VIEW:
                                setEvaluateElementAction(elements, msg, true, false, false);
                                break;
                            case GONE_VIEW:
                                setEvaluateElementAction(elements, msg, false, false, false);
                                break;
                            case CLICK_VIEW:
                                setEvaluateElementAction(elements, msg, false, true, true);
                                break;
                            case GLOSE_VIEW:
                                setEvaluateElementAction(elements, msg, false, false, true);
                                break;
                            case CLICK_VIEW_SECONDARY:
                                Element element = (Element) msg.obj;
                                setSecondaryResultText(element);
                                break;
                            case UPDATA:
                                upResultData(UPDATA);
                                break;
                            case SECONDARY_UPDATA:
                                upResultData(SECONDARY_UPDATA);
                                break;
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * Recomputed at the start of each setEvaluateElementAction pass and read by normalOrClickShow
     * in that pass. A single Evaluate with a secondary menu button sets it for all of them.
     */
    private Boolean isExistSecondaryMenu = false;//是否存在二级菜单

    private SharedPreferences mPreferences;

    /**
     * 单诊和双诊 切换
     * @param data
     */
    public synchronized void switchConsultingRoom(QueueDataModel data) {

        newQueueDataModel = data;
        ActionData acdata = new ActionData();
        acdata.set("action", "setdata");
        acdata.set("type", "queuedata");
        acdata.setQueuedatamodel(data);
        List<Element> elements = element.getChildren();
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                Element el = elements.get(i);
                List<Element> childrenList = el.getChildren();
                if ("单诊室".equals(el.getElementData().get("name"))) {
                    if (isOneConsultingRoom) {
                        for (int j = 0; j < childrenList.size(); j++) {
                            Element el1 = childrenList.get(j);
                            if (el1 != null && el1.getView() instanceof CallRoomContainer) {
                                if (el1.doAction(acdata))
                                    return;
                                else if (((CallRoomContainer) el1.getView()).isServiceIdle()) {
                                    acdata.setUpdateType(1);
                                    el1.doAction(acdata);
                                    return;
                                } else {
                                    CallRoomContainer callRoomContainer = (CallRoomContainer) el1.getView();
                                    queueDataModel = callRoomContainer.getQueueDataModel();
                                    Message message = new Message();
                                    message.what = SOS;
                                    message.obj = "双诊室";
                                    mHandler.sendMessage(message);
                                    isOneConsultingRoom = false;
                                }
                            }
                        }
                    }
                } else if ("双诊室".equals(el.getElementData().get("name"))) {
                    if (!isOneConsultingRoom) {
                        // In double mode, the data goes to the first CallRoomContainer that
                        // accepts it. Then every container is checked: busy ones have their model
                        // saved, and the last busy one wins. Any idle one queues a switch back to
                        // "单诊室". For example, A busy and B idle gives queueDataModel = A's model
                        // and a return to single mode.
                        for (int j = 0; j < childrenList.size(); j++) {
                            Element el1 = childrenList.get(j);
                            if (el1 != null && el1.getView() instanceof CallRoomContainer) {
                                if (el1.doAction(acdata))
                                    break;
                            }
                        }
                        boolean isServiceIdle = false;
                        for (int j = 0; j < childrenList.size(); j++) {
                            Element el1 = childrenList.get(j);
                            if (el1 != null && el1.getView() instanceof CallRoomContainer) {
                                if (((CallRoomContainer) el1.getView()).isServiceIdle()) {
                                    isServiceIdle = true;
                                } else {
                                    CallRoomContainer callRoomContainer = (CallRoomContainer) el1.getView();
                                    queueDataModel = callRoomContainer.getQueueDataModel();
                                }
                            }
                        }
                        if (isServiceIdle) {
                            Message message = new Message();
                            message.what = SOS;
                            message.obj = "单诊室";
                            mHandler.sendMessage(message);
                            isOneConsultingRoom = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 给容器赋值
     * @param newModel
     * @param oldModel
     * @param isOneConsultingRoom
     */
    private void setCallRoomContaiberData(QueueDataModel newModel, QueueDataModel oldModel, boolean isOneConsultingRoom) {

        // Refills the room page that has just been selected. Each model is sent at most once,
        // because the local copy is nulled after use; the fields queueDataModel and
        // newQueueDataModel are not changed. In single mode only the first CallRoomContainer gets
        // the saved model, flagged "firstentry". In double mode, with old = A and new = B, the
        // first container gets A flagged "firstentry" and the second gets B; with no old model,
        // the first gets B.
        if (element != null) {
            List<Element> elements = element.getChildren();
            if (elements != null) {
                for (int i = 0; i < elements.size(); i++) {
                    Element el = elements.get(i);
                    List<Element> childrenList = el.getChildren();
                    if ("单诊室".equals(el.getElementData().get("name"))) {
                        if (isOneConsultingRoom) {
                            for (int j = 0; j < childrenList.size(); j++) {
                                Element el1 = childrenList.get(j);
                                if (el1.getView() instanceof CallRoomContainer) {
                                    if (oldModel != null) {
                                        ActionData acdata = new ActionData();
                                        acdata.set("action", "setdata");
                                        acdata.set("type", "queuedata");
                                        acdata.set("firstentry", "true");
                                        acdata.setQueuedatamodel(oldModel);
                                        Log.d("44444", "传数据到单诊室");
                                        ((CallRoomContainer) el1.getView()).doAction(acdata);
                                        oldModel = null;
                                    }
                                }
                            }
                        }
                    } else if ("双诊室".equals(el.getElementData().get("name"))) {
                        if (!isOneConsultingRoom) {
                            for (int j = 0; j < childrenList.size(); j++) {
                                Element el1 = childrenList.get(j);
                                if (el1.getView() instanceof CallRoomContainer) {
                                    if (oldModel != null) {
                                        ActionData acdata = new ActionData();
                                        acdata.set("action", "setdata");
                                        acdata.set("type", "queuedata");
                                        acdata.set("firstentry", "true");
                                        acdata.setQueuedatamodel(oldModel);
                                        ((CallRoomContainer) el1.getView()).doAction(acdata);
                                        oldModel = null;
                                    } else if (oldModel == null && newModel != null) {
                                        ActionData acdata = new ActionData();
                                        acdata.set("action", "setdata");
                                        acdata.set("type", "queuedata");
                                        acdata.setQueuedatamodel(newModel);
                                        ((CallRoomContainer) el1.getView()).doAction(acdata);
                                        newModel = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 参数为空时不执行切换
     * @param pageName  页面名字
     */
    public void selectPage(String pageName){
        // Null or empty names are ignored. The page is switched by name first, and the container
        // refill is posted to handler so it runs after the switch. The posted task reads
        // queueDataModel and newQueueDataModel when it runs, not when it is posted. Any name other
        // than "单诊室" uses the double-mode refill.
        if(pageName != null && !"".equals(pageName)) {
            ActionData actionData = new ActionData();
            actionData.set("action", "setdata");
            actionData.set("type", "typebyname");
            actionData.set("targetname", pageName);
            changeData(actionData);
            if (pageName.equals("单诊室"))
                handler.post(() -> setCallRoomContaiberData(null, queueDataModel, true));
            else
                handler.post(() -> setCallRoomContaiberData(newQueueDataModel, queueDataModel, false));
        }
    }

    /**
     * Each item adds one attribute. setSrc is called for every key present, in the order src,
     * content, displayName, url, name, so the last one present wins. An item with both src and
     * name ends up with name. Content longer than 100 characters is cut to its first 100 before
     * use.
     */
    private void addProgramChildNodeAttrs(ArrayList<ProgramChildNodeAttr> programChildNodeAttrs,Element element){
        if(element != null){
            ElementData elementdata = element.getElementData();
            if(elementdata != null) {
                List<ItemData> items = elementdata.getItems();
                for (ItemData itemData : items) {
                    ProgramChildNodeAttr attr = new ProgramChildNodeAttr();
                    String src = itemData.get("src");
                    String text = itemData.get("content");
                    String displayName = itemData.get("displayName");
                    String url = itemData.get("url");
                    String name = itemData.get("name");
                    if(src != null)
                        attr.setSrc(src);
                    if(text != null){
                        if(text.length()>100){
                            text = text.substring(0,100);
                        }
                        attr.setSrc(text);
                    }
                    if(displayName != null)
                        attr.setSrc(displayName);
                    if(url != null)
                        attr.setSrc(url);
                    if(name != null)
                        attr.setSrc(name);

                    // The item's status is copied whatever keys it has, so items without text
                    // still report their state.
                    attr.setStatus(itemData.status);

                    programChildNodeAttrs.add(attr);
                }
            }
        }
    }

    /**
     * Depth-first walk. Containers, and any element that has children, are only descended into;
     * only leaf elements are recorded, each as a node carrying its id, type and item attributes.
     * The root itself is never recorded.
     */
    private void getProgramPlayStatus(Element element,ProgramPlayStatusModel model){
        if(element != null){
            for (Element el : element.getChildren()) {
                if(el.isContainer()||!el.getChildren().isEmpty()){
                    getProgramPlayStatus(el,model);
                }else{
                    String type = el.getElementData().get("type");
                    String id = el.getElementData().get("id");
                    ProgramChildNode programChildNode = new ProgramChildNode();
                    programChildNode.setId(id);
                    programChildNode.setTypename(type);
                    addProgramChildNodeAttrs(programChildNode.getProgramChildNodeAttrs(),el);
                    model.getProgramChildNodes().add(programChildNode);
                }
            }
        }
    }


    /**
     * Fills the caller's model from the loaded program; with nothing loaded it adds nothing.
     */
    public void getProgramPlayStatus(ProgramPlayStatusModel model){
        getProgramPlayStatus(element,model);
    }

    /**
     * The release, pause and play helpers act on the same VeriableUILv1 that getVeriableUI picks,
     * the last one, and do nothing when there is none.
     */
    public void releaseVeriableUI() {
        VeriableUILv1 temp = getVeriableUI();

        if (temp != null) {
            temp.release();
        }
    }

    public void pauseVeriableUI() {
        VeriableUILv1 temp = getVeriableUI();

        if (temp != null) {
            temp.pause();
        }
    }

    public void playVeriableUI() {
        VeriableUILv1 temp = getVeriableUI();

        if (temp != null) {
            temp.play();
        }
    }

    private Element element;

    /**
     * A String is parsed into ElementData, and an ElementData is used as is. Any other non-null
     * type still builds a root with null data, and null input builds nothing and returns null. The
     * root covers this whole view from (0,0), taking its size from this view's layout params, so
     * those must be set before the call. prepare runs before the field is replaced.
     */
    public Object loadData(Object dataObject) {
        ElementData data = null;//码流转出来data
        if (dataObject != null) {
            if (dataObject instanceof String) {
                data = ElementDataHelper.parse((String) dataObject);//转换设置各种属性
            } else if (dataObject instanceof ElementData) {
                data = (ElementData) dataObject;
            }

            ViewGroup.LayoutParams params = getLayoutParams();//本程序容器
            Element element = new Element();
            element.y = 0;//程序容器的起点
            element.x = 0;
            element.width = params.width;//宽高为容器本身
            element.height = params.height;
            element.setContext(this.getContext());
            element.setContainer(this);//进程的容器
            element.setDataProvider(dataProvider);
            element.setFindResource(findResource);
            element.setParent(null);
            element.setElementData(data);
            element.prepare();

            this.element = element;
        }
        return data;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        tvVideo = getTvModularView();
        return tvVideo == null ? false : tvVideo.onKeyDown(keyCode, event);
    }


    /**
     * These finder methods scan only this layout's direct child views, not the Element tree, and
     * return the first match in child order or null.
     */
    public TVVideo getTvVideoView(){
        TVVideo result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof TVVideo){
                result = (TVVideo) view;
                break;
            }
        }
        return result;
    }

    /**
     * Only the first MedicalHost child switches fragment; true tells the caller that one existed.
     */
    public boolean medicalHostToTab(int viewId){
        boolean result = false;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof MedicalHost){
                ((MedicalHost)view).switchFragment(viewId);
                result = true ;
                break;
            }
        }
        return result;
    }


    public TVModular getTvModularView(){
        TVModular result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof TVModular){
                result = (TVModular)view;
                break;
            }
        }
        return result;
    }

    /**
     * True when any BootVideo child exists; the view itself is not returned.
     */
    public boolean getBootVideo(){
        boolean result = false;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof BootVideo){
                result = true;
                break;
            }
        }
        return result;
    }

    public Network getNetworkView(){
        Network result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof Network){
                result = (Network)view;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the remaining insert time in milliseconds. First, when the play code is not "WM_9"
     * and the root has priority 1, the end time and the current time are both reduced to their
     * HH:mm:ss time of day and subtracted; a positive result returns at once. For example, end
     * 14:30:00 and now 14:29:10 give 50000. An end time earlier in the day gives a negative
     * result, which falls through. Any exception here, including from the provider, is ignored.
     */
    public long getInsertCountdown(){
        long tvInsertCountdown = 0;
        boolean isInsert = false;//是否为日期类型的插播
        try {
            String code = (String) dataProvider.getData("playcode");

            if(!"WM_9".equals(code) && element != null && element.getElementData() != null && element.getElementData().getPriority() == 1){
                ElementData elementData = element.getElementData();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date date = new Date();
                String endTimeString = sdf.format(elementData.getEndTime());
                String dateString = sdf.format(date);
                try {
                    Date dateEndTime = sdf.parse(endTimeString);
                    Date dateNow = sdf.parse(dateString);
                    long time = dateEndTime.getTime() - dateNow.getTime();
                    if(time > 0){
                        return time;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        // The scan uses the largest countdown among PictureSurfaceEx children. The first Video,
        // Video2 or VideoVlc with a positive countdown wins outright and ends the scan. Any other
        // child, while nothing has been found yet, recomputes the time-of-day fallback for a
        // priority-1 root.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view != null && view instanceof PictureSurfaceEx){
                // A value set by the time-of-day fallback is discarded before comparing, so a
                // later picture countdown replaces it instead of competing with it.
                if (isInsert) {
                        tvInsertCountdown = 0 ;
                        isInsert = false;
                }
                if(tvInsertCountdown <= ((PictureSurfaceEx)view).getTvInsertCountdown()){
                    tvInsertCountdown = ((PictureSurfaceEx)view).getTvInsertCountdown();
                }
            }else if(view != null && view instanceof Video){
                long time = ((Video) view).getTvInsertCountdown();
                if(time > 0){
                    tvInsertCountdown = time;
                    break;
                }
            }else if(view != null && view instanceof Video2){
                long time = ((Video2) view).getTvInsertCountdown();
                if(time > 0){
                    tvInsertCountdown = time;
                    break;
                }
            }else if(view != null && view instanceof VideoVlc){
                long time = ((VideoVlc) view).getTvInsertCountdown();
                if(time > 0){
                    tvInsertCountdown = time;
                    break;
                }
            }else if(tvInsertCountdown == 0 && element != null && element.getElementData() != null && element.getElementData().getPriority() == 1){
                ElementData elementData = element.getElementData();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date date = new Date();
                String endTimeString = sdf.format(elementData.getEndTime());
                String dateString = sdf.format(date);
                try {
                    Date dateEndTime = sdf.parse(endTimeString);
                    Date dateNow = sdf.parse(dateString);
                    long time = dateEndTime.getTime() - dateNow.getTime();
                    if(time > 0){
                        tvInsertCountdown = time;
                        isInsert = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return tvInsertCountdown;
    }

    public RunApk getRunApkView(){
        RunApk result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof RunApk){
                result = ((RunApk)view);
                break;
            }
        }
        return result;
    }

    public Web2 getWeb2View(){
        Web2 result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof Web2){
                result = ((Web2)view);
                break;
            }
        }
        return result;
    }

    /**
     * Set only by the constructor and read by isInsertProgram.
     */
    private boolean isInsertType;//判断是不是插播进程

    /**
     * TellerInfo views receive the action directly on the view, while Teller children go through
     * their Element. Both checks run for each direct child.
     */
    public void changeTeller(EvaluateModel evaluateModel){
        if (element != null && evaluateModel != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.setEvaluateModel(evaluateModel);
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof TellerInfo){
                    TellerInfo tellerInfo = (TellerInfo) el.getView();
                    tellerInfo.doAction(acdata);
                }
                if(el.getView() instanceof Teller){
                    el.doAction(acdata);
                }
            }
        }
    }

    /**
     * Every Teller among the direct children gets the same callback and endpoint; deeper Tellers
     * are not reached.
     */
    public void setTellerCallback(TellerView.ITellerLoginCallBack iTellerCallBack, InetAddress address, int port, String cmd){
        if (element != null) {
            for (Element el : element.getChildren()) {
               if(el.getView() instanceof Teller){
                    Teller teller = (Teller) el.getView();
                   teller.setTellerLoginCallback(iTellerCallBack,address,port,cmd);
               }
            }
        }
    }

    public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack iTellerInfoCallBack,InetAddress address, int port, String cmd){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof TellerInfo){
                    TellerInfo tellerInfo = (TellerInfo) el.getView();
                    tellerInfo.setTellerInfoCallback(iTellerInfoCallBack,address,port,cmd);
                }
            }
        }
    }

    /**
     * Attention children only get the data while the "evaluate" preferences report a login; the
     * check is repeated for each child.
     */
    public void changeAttention(EvaluateModel evaluateModel){
        if (element != null && evaluateModel != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.setEvaluateModel(evaluateModel);
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Attention && Utils.getIsLogin(mPreferences)){
                    el.doAction(acdata);
                }
            }
        }
    }

    /**
     * Closing is not gated on login, so it works even after logout.
     */
    public void closeAttention(){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Attention){
                    Attention attention = (Attention) el.getView();
                    attention.closeAttention();
                }
            }
        }
    }

    /**
     * For each logged-in Evaluate child a SHOW_VIEW message is posted, so the panel is shown later
     * on mHandler's thread. Each message processes every Evaluate, so two Evaluate children
     * produce two show passes. Secondary menu buttons inside it are closed right away.
     */
    public void changeEvaluate(EvaluateModel evaluateModel){
        if (element != null && evaluateModel != null) {
            ActionData acdata = new ActionData();
            acdata.set("action", "setdata");
            acdata.setEvaluateModel(evaluateModel);
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Evaluate && Utils.getIsLogin(mPreferences)){
                    Message message = mHandler.obtainMessage(SHOW_VIEW, acdata);
                    message.sendToTarget();
                    List<Element> elementButton = el.getChildren();
                    for (Element element : elementButton) {
                        if(element.getView() instanceof ButtonSecondaryMenuClick && Utils.getIsLogin(mPreferences)) {
                            ButtonSecondaryMenuClick buttonClick = (ButtonSecondaryMenuClick) element.getView();
                            buttonClick.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every direct Evaluate child gets the same result callback and endpoint.
     */
    public void setEvaluateResultSocket(Evaluate.IEvaluateResultCallBack iTellerInfoCallBack,InetAddress address, int port){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Evaluate){
                    Evaluate evaluate = (Evaluate) el.getView();
                    evaluate.setEvaluateResultCallBack(iTellerInfoCallBack,address,port);
                }
            }
        }
    }

    public void setAttentionCallBack(Attention.IAttentionCallBack iAttentionCallBack){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Attention){
                    Attention attention = (Attention) el.getView();
                    attention.setAttentionCallBack(iAttentionCallBack);
                }
            }
        }
    }

    /**
     * Posted instead of run directly, so it is ordered after any show or click messages already
     * queued.
     */
    public void closeEvaluate(){
        Message message = mHandler.obtainMessage(GLOSE_VIEW);
        message.sendToTarget();
    }

    /**
     * Pausing and resuming cover the four video view types among the direct children, and only
     * while logged in.
     */
    public void pauseVideo(){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Video || el.getView() instanceof Video2 || el.getView() instanceof VideoVlc || el.getView() instanceof OriginStreamVideo){
                    if(Utils.getIsLogin(mPreferences)){
                        el.pause();
                        Log.e("info","pauseVideo");
                    }
                }
            }
        }
    }

    public void resumeVideo(){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof Video || el.getView() instanceof Video2 || el.getView() instanceof VideoVlc || el.getView() instanceof OriginStreamVideo){
                    if(Utils.getIsLogin(mPreferences)){
                        el.play();
                        Log.e("info","resumeVideo");
                    }
                }
            }
        }
    }

    /**
     * Shows the model on every direct CollectFeesText child; closeCollectFeesText hides them all.
     */
    public void setCollectFeesText(EvaluateModel evaluateModel){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof CollectFeesText){
                    CollectFeesText collectFeesText = (CollectFeesText) el.getView();
                    collectFeesText.show(evaluateModel);
                }
            }
        }
    }

    public void closeCollectFeesText(){
        if (element != null) {
            for (Element el : element.getChildren()) {
                if(el.getView() instanceof CollectFeesText){
                    CollectFeesText collectFeesText = (CollectFeesText) el.getView();
                    collectFeesText.close();
                }
            }
        }
    }

    /**
     * What codes for mHandler's evaluation timer; SOS carries a page name instead. SOS and
     * PROGRAM_JUMP share the value 8, and the handler tests SOS.
     */
    private static final int SHOW_VIEW = 1;
    private static final int GONE_VIEW = 2;
    private static final int CLICK_VIEW = 3;
    private static final int GLOSE_VIEW = 4;
    private static final int CLICK_VIEW_SECONDARY = 5;
    private static final int SOS = 8;
    private static final int UPDATA = 6;
    private static final int SECONDARY_UPDATA = 7;
    /**
     * Seconds the evaluation panel stays visible, replaced by "defaultShowTime" whenever a show
     * parses it successfully.
     */
    private int showTime = 60;
    /**
     * Seconds a submitted result stays visible, replaced by "evaluateShowTime" after a click.
     */
    private int showResultTime = 5;
    private static final int PROGRAM_JUMP = 8;
    /**
     * The flags select the mode: (true,false,false) shows, (false,false,false) hides,
     * (false,true,true) handles a click and (false,false,true) closes. Each Evaluate among the
     * direct children is first checked for a secondary menu button. Hiding calls viewGone without
     * an element. Showing and clicking go through normalOrClickShow, and a click also calls
     * viewGone with the clicked element. Child views are then shown or hidden to match, and a
     * failure in one Evaluate is logged without stopping the others.
     */
    private void setEvaluateElementAction(List<Element> element,Message msg,boolean bool,boolean isClick,boolean isClose){
        isExistSecondaryMenu =false;
        for (Element et : element){
            View view = et.getView();
            if (view instanceof IElementView) {
                if (view instanceof Evaluate) {
                    List<Element> childList = et.getChildren();
                    for (int i = 0; i < childList.size(); i++) {
                        View view1 = childList.get(i).getView();
                        if (view1 instanceof IElementView) {
                            if (view1 instanceof ButtonSecondaryMenuClick) {
                                isExistSecondaryMenu = true;
                            }
                        }
                    }
                    try {
                        Evaluate evaluate = (Evaluate) view;
                        if(!bool && !isClick){
                            evaluate.viewGone(null,false,isClose);
                        }else{
                            normalOrClickShow(msg, bool, isClick, et, evaluate,this);
                            if(isClick){
                                evaluate.viewGone((Element)msg.obj,true,isClose);
                            }
                        }
                        List<Element> children = et.getChildren();
                        if(children!= null && children.size() != 0) {
                            evaluate.childViewShow(bool, children,this);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            }
        }
    }

    /**
     * Showing applies the data, cancels a pending hide, and schedules both a hide and a reset
     * after showTime seconds; "defaultShowTime" of "30" gives both at 30000 ms. A click cancels
     * those timers. A non-"1"/"2" satisfaction with a secondary menu then opens the menu and
     * returns; otherwise the centre result is shown and a hide is scheduled after showResultTime
     * seconds.
     */
    private void normalOrClickShow(Message msg, boolean bool, boolean isClick, Element et, Evaluate evaluate,EvaluateButton.IEvaluateCallBack callBack) {
        if(bool){
            evaluate.doAction((ActionData)msg.obj);
            mHandler.removeMessages(GONE_VIEW);
            try {
                // A value that does not parse leaves the previous showTime in place rather than
                // resetting it to 60.
                showTime = Integer.parseInt(et.getElementData().get("defaultShowTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessageDelayed(GONE_VIEW,showTime*1000);
            mHandler.sendEmptyMessageDelayed(UPDATA,showTime*1000);
        }
        if(isClick) {
            mHandler.removeMessages(UPDATA);
            mHandler.removeMessages(GONE_VIEW);
            if (isExistSecondaryMenu) {
                if (!((Element) msg.obj).getElementData().get("satisfaction").equals("1") && !((Element) msg.obj).getElementData().get("satisfaction").equals("2")) {
                    List<Element> element = et.getChildren();
                    for (int i = 0; i < element.size(); i++) {
                        View view1 = element.get(i).getView();
                        if (view1 instanceof ButtonSecondaryMenuClick) {
                            ButtonSecondaryMenuClick buttonClick = (ButtonSecondaryMenuClick) view1;
                            buttonClick.show(et);
                        }
                    }
                    // This local shadows the field, so here a value that does not parse falls back
                    // to 60 seconds instead of to the last value.
                    int showTime = 60;
                    try {
                        showTime = Integer.parseInt(et.getElementData().get("defaultShowTime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessageDelayed(GONE_VIEW, showTime * 1000);
                    mHandler.sendEmptyMessageDelayed(SECONDARY_UPDATA, showTime * 1000);
                    return;
                } else {
                    evaluate.showCenterView((Element) msg.obj, et,callBack);
                }
            } else {
                evaluate.showCenterView((Element) msg.obj, et,callBack);
            }
            try {
                showResultTime = Integer.parseInt(et.getElementData().get("evaluateShowTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessageDelayed(GONE_VIEW, showResultTime * 1000);
        }

    }

    /**
     * Any click still queued is dropped first, so a quick double tap is handled once, with the
     * latest element.
     */
    @Override
    public void click(Element el) {
        mHandler.removeMessages(CLICK_VIEW);
        Message message = mHandler.obtainMessage(CLICK_VIEW,el);
        message.sendToTarget();
    }

    @Override
    public void setSecondaryMenu(Element elements) {
        mHandler.removeMessages(SECONDARY_UPDATA);
        closeSecondaryEvaluate();
        Message message = mHandler.obtainMessage(CLICK_VIEW_SECONDARY,elements);
        message.sendToTarget();
    }

    /**
     * Closes the secondary menu buttons found directly under each Evaluate among the root's
     * children.
     */
    public void closeSecondaryEvaluate() {
        if (element != null) {
            List<Element> elementList = element.getChildren();
            for (int i = 0; i < elementList.size(); i++) {
                View view = elementList.get(i).getView();
                if (view instanceof IElementView) {
                    if (view instanceof Evaluate) {
                        List<Element> childList = elementList.get(i).getChildren();
                        for (int j = 0; j < childList.size(); j++) {
                            View view2 = childList.get(j).getView();
                            if (view2 instanceof ButtonSecondaryMenuClick) {
                                ButtonSecondaryMenuClick buttonClick = (ButtonSecondaryMenuClick) view2;
                                buttonClick.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers this player as listener on every secondary menu button. It must run after
     * loadData, since it walks the loaded tree, or setSecondaryMenu will not be called.
     */
    public void setsetSecondaryCallback() {
        if (element != null) {
            List<Element> elementList = element.getChildren();
            for (int i = 0; i < elementList.size(); i++) {
                View view = elementList.get(i).getView();
                if (view instanceof IElementView) {
                    if (view instanceof Evaluate) {
                        List<Element> childList = elementList.get(i).getChildren();
                        for (int j = 0; j < childList.size(); j++) {
                            View view2 = childList.get(j).getView();
                            if (view2 instanceof ButtonSecondaryMenuClick) {
                                ButtonSecondaryMenuClick buttonClick = (ButtonSecondaryMenuClick) view2;
                                buttonClick.setSecondaryMenuListener(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each Evaluate shows the chosen button's result. If at least one did, the hide timer restarts
     * with showResultTime.
     */
    public void setSecondaryResultText(Element elementButton) {
        if (element != null) {
            boolean isShow = false;
            List<Element> elementList = element.getChildren();
            for (int i = 0; i < elementList.size(); i++){
                View view = elementList.get(i).getView();
                if (view instanceof IElementView) {
                    if (view instanceof Evaluate) {
                        isShow = true;
                        Evaluate evaluate = (Evaluate) view;
                        evaluate.showSecondaryResult(elementButton);
                    }
                }
            }
            if(isShow){
                mHandler.removeMessages(GONE_VIEW);
                mHandler.sendEmptyMessageDelayed(GONE_VIEW, showResultTime * 1000);
            }
        }
    }

    /**
     * UPDATA restores each Evaluate's default state and stops its evaluation buttons;
     * SECONDARY_UPDATA restores only the secondary state.
     */
    public void upResultData(int type) {
        if (element != null) {
            List<Element> elementList = element.getChildren();
            for (int i = 0; i < elementList.size(); i++) {
                View view = elementList.get(i).getView();
                if (view instanceof IElementView) {
                    if (view instanceof Evaluate) {

                        Evaluate evaluate = (Evaluate) view;
                        if(type == UPDATA) {
                            evaluate.UpdataDefault();
                            closeEvaluateButton(elementList.get(i));
                        } else if (type ==SECONDARY_UPDATA) {
                            evaluate.UpdataSecondaryDefault();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops each EvaluateButton directly under the given element; deeper buttons are not reached.
     */
    public void closeEvaluateButton(Element element) {
        if (element != null) {
            List<Element> list = element.getChildren();
            if (list.size() != 0) {
                for (int j = 0; j < list.size(); j++) {
                    View view = list.get(j).getView();
                    if (view instanceof EvaluateButton) {
                        EvaluateButton evaluateButton = (EvaluateButton) view;
                        evaluateButton.stop();
                    }
                }
            }
        }
    }


    /**
     * Returns the first SoundRecording among the root's direct children, or null.
     */
    public SoundRecording seekView() {
        SoundRecording soundRecording = null;
        if (element != null) {
            List<Element> elementList = element.getChildren();
            for (int i = 0; i < elementList.size(); i++) {
                View view = elementList.get(i).getView();
                if (view instanceof IElementView) {
                    if (view instanceof SoundRecording) {
                        soundRecording = (SoundRecording) view;
                        return soundRecording;
                    }
                }
            }
        }
        return soundRecording;
    }

    /**
     * Recording starts and stops only while logged in; without a SoundRecording child the calls do
     * nothing.
     */
    public void startSoundRecording(EvaluateModel evaluateModel){
        SoundRecording soundRecording = seekView();
        if(soundRecording != null && Utils.getIsLogin(mPreferences)){
            soundRecording.StartSoundRecording(evaluateModel);
        }
    }

    public void stopSoundRecording(EvaluateModel evaluateModel){
        SoundRecording soundRecording = seekView();
        if(soundRecording != null && Utils.getIsLogin(mPreferences)){
            soundRecording.StopSoundRecording(evaluateModel);
        }
    }

    /**
     * The page is switched by name first, and the logon is posted to a new Handler on the calling
     * thread's looper, so it runs after the switch; the calling thread therefore needs a looper. A
     * null or empty page name skips both the switch and the logon.
     */
    public void logonPersonalInfo(String netDataString, String pageName) {
        String signIdF = netDataString;
        if(pageName != null&& !"".equals(pageName)){
            ActionData actionData = new ActionData();
            actionData.set("action", "setdata");
            actionData.set("type", "typebyname");
            actionData.set("targetname", pageName);
            changeData(actionData);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    logonPersonalInfo(signIdF);
                }
            });
        }
    }

    /**
     * Each direct child is searched recursively for personal-info views to receive the id.
     */
    public void logonPersonalInfo(String studentId) {
        if(element != null){
            for (Element el : element.getChildren()) {
                changeChildPersonalInfo(el,studentId);
            }
        }
    }

    /**
     * Descends only through BackgroundView and Statepanel elements; a BasePersonalInfo view
     * receives the logon, and any other view ends the search on that branch. The object is cast to
     * String.
     */
    private void changeChildPersonalInfo(Element element, Object object) {
        if (element != null) {
            if (element.getView() instanceof BasePersonalInfo) {
                BasePersonalInfo view = (BasePersonalInfo) element.getView();
                view.logon((String) object);
            } else if(element.getView() instanceof BackgroundView || element.getView() instanceof Statepanel){
                List<Element> children = element.getChildren();
                if(children != null && children.size() != 0) {
                    for (Element child : children) {
                        changeChildPersonalInfo(child,object);
                    }
                }
            }
        }
    }

    /**
     * Switches by page type, then posts the model delivery to handler so it reaches the views of
     * the newly shown page. The posted lambda reads the root field when it runs.
     */
    public void switchRegistPage(ReturnSelfModel returnSelfModel,String pageType){
        if(element != null && pageType != null && !"".equals(pageType)){
            ActionData actionData = new ActionData();
            actionData.set("action", "setdata");
            actionData.set("type",  "pageType");
            actionData.set("pageType", pageType);
            changeData(actionData);
            handler.post(() -> dispatchRegistModelData(element,returnSelfModel));
        }
    }

    /**
     * Walks the whole subtree, and a dispatcher's own children are visited too, unlike the
     * personal-info search.
     */
    private void dispatchRegistModelData(Element element, ReturnSelfModel returnSelfModel) {
        if (element != null) {
            if (element.getView() instanceof IModelDispatcher) {
                IModelDispatcher view = (IModelDispatcher) element.getView();
                view.dispatchModelData(returnSelfModel);
            }
            List<Element> children = element.getChildren();
            if(children != null && children.size() != 0) {
                for (Element child : children) {
                    dispatchRegistModelData(child,returnSelfModel);
                }
            }
        }
    }

    /**
     * List form of the same switch-then-post sequence; views receive the whole list through
     * dispatchModelDataList.
     */
    public void switchRegistPage(List<ReturnSelfModel> returnSelfModel, String pageType){
        if(element != null && pageType != null && !"".equals(pageType)){
            ActionData actionData = new ActionData();
            actionData.set("action", "setdata");
            actionData.set("type",  "pageType");
            actionData.set("pageType", pageType);
            changeData(actionData);
            handler.post(() -> dispatchRegistModelData(element,returnSelfModel));
        }
    }

    /**
     * Same full-tree walk as the single-model version, calling the list variant on each
     * dispatcher.
     */
    private void dispatchRegistModelData(Element element, List<ReturnSelfModel> returnSelfModel) {
        if (element != null) {
            if (element.getView() instanceof IModelDispatcher) {
                IModelDispatcher view = (IModelDispatcher) element.getView();
                view.dispatchModelDataList(returnSelfModel);
            }
            List<Element> children = element.getChildren();
            if(children != null && children.size() != 0) {
                for (Element child : children) {
                    dispatchRegistModelData(child,returnSelfModel);
                }
            }
        }
    }



    /**
     * When no listener is set, popupWindow does nothing.
     */
    private OnPopupWindowListener onPopupWindowListener;

    public void setOnPopupWindowListener(OnPopupWindowListener onPopupWindowListener) {
        this.onPopupWindowListener = onPopupWindowListener;
    }

    public interface OnPopupWindowListener{
        void openPopupWindow();
    }

    public void popupWindow(){
        if(onPopupWindowListener != null){
            onPopupWindowListener.openPopupWindow();
        }
    }

    /**
     * Calls to the methods below are forwarded here; with no listener set they are ignored.
     */
    public interface OnRtcListener{
        void rk312kCallPhone(Element element);
        void callPhone(boolean isNormalCall);
        void initAmplify( Element element,String playCode);
    }

    private OnRtcListener onRtcListener;

    public void rk312kCallPhone(Element element){
        if(onRtcListener != null){
            onRtcListener.rk312kCallPhone(element);
        }
    }

    public void callPhone(boolean isCallVoiceVideo){
        if(onRtcListener != null){
            onRtcListener.callPhone(isCallVoiceVideo);
        }
    }

    /**
     * Forwards to initAmplify with the same element and play code.
     */
    public void setDiNeiKeMonitor( Element element,String playCode){
        if(onRtcListener != null){
            onRtcListener.initAmplify(element,playCode);
        }
    }

    public void setOnRtcListener(OnRtcListener onRtcListener) {
        this.onRtcListener = onRtcListener;
    }

    /**
     * Each MedicalHost among the direct children refreshes its call log, then the shared call-log
     * manager updates. Failures from the manager are ignored, and nothing happens before loadData.
     */
    public void updateCallLog() {
        if(element != null){
            List<Element> list = element.getChildren();
            for(int i = 0 ; i  < list.size() ; i++){
                View view = list.get(i).getView();
                if(view instanceof MedicalHost){
                    MedicalHost medicalHost = (MedicalHost) view;
                    medicalHost.updataCallLog();
                }
            }

            try {
                UpdateCallLogManager.getInstance().updateCallLog();
            } catch (Exception e) {
            }

        }
    }

    /**
     * The broadcast and visiting helpers below act only on MedicalHost views among the root's
     * direct children.
     */
    public void updataVisiting() {
        if(element != null){
            List<Element> list = element.getChildren();
            for(int i = 0 ; i  < list.size() ; i++){
                View view = list.get(i).getView();
                if(view instanceof MedicalHost){
                    MedicalHost medicalHost = (MedicalHost) view;
                    medicalHost.updateVisiting();
                }
            }
        }
    }


    public void setBroadcastState(SessionDescriptionType state, RtcSpeechModel nowBroadcastModel) {
        if(element != null){
            List<Element> list = element.getChildren();
            for(int i = 0 ; i  < list.size() ; i++){
                View view = list.get(i).getView();
                if(view instanceof MedicalHost){
                    MedicalHost medicalHost = (MedicalHost) view;
                    medicalHost.setBroadCastState(state,nowBroadcastModel);
                }
            }
        }
    }

    public void stopBroadCast() {
        if(element != null){
            List<Element> list = element.getChildren();
            for(int i = 0 ; i  < list.size() ; i++){
                View view = list.get(i).getView();
                if(view instanceof MedicalHost){
                    MedicalHost medicalHost = (MedicalHost) view;
                    medicalHost.stopBroadCast();
                }
            }
        }
    }

    /**
     * Synchronized with the recursive walk, so two call updates do not interleave. Every
     * WardCallWin anywhere in the tree gets the call queued; the model is read for logging, so it
     * must be non-null when such a view exists.
     */
    public synchronized void setNurseBoardCallShow(RtcCallModel rtcCallModel ,boolean isShowView) {
        if(element != null) {
            setNurseBoardCallShow(element,rtcCallModel,isShowView);
        }
    }


    private synchronized void setNurseBoardCallShow(Element elementc,RtcCallModel rtcCallModel ,boolean isShowView) {
        if(elementc != null) {
            List<Element> list = elementc.getChildren();
            for(int i = 0; i < list.size ();i ++) {
                Element elementChild = list.get(i);
                View view = elementChild.getView();
                if(view instanceof WardCallWin){
                    WardCallWin wardCallWin = (WardCallWin)view;
                    ComponentLogWriter.getLogWriter().log("setNurseBoardCallShow=="+rtcCallModel.getSessionId()+"    "+rtcCallModel.getCallDesc());

                    wardCallWin.addQueue(rtcCallModel,isShowView);
                }
                if(elementChild.getChildren() != null && !elementChild.getChildren().isEmpty()) {
                    setNurseBoardCallShow(elementChild, rtcCallModel, isShowView);
                }
            }

        }
    }

    /**
     * Searches the root's direct children and then each child's own children, so items up to about
     * three levels deep are reached through the container pass in searchPlayerInfoItem.
     */
    public void updateNursingAndBackupShow(boolean isNursing, int nuringEventState, boolean isBackup, int backUpEventState, boolean isCustomCall, int customCallEventState,String callContent) {
        if(element != null) {
            List<Element> list = element.getChildren();
            searchPlayerInfoItem(list, isNursing, nuringEventState, isBackup, backUpEventState, isCustomCall, customCallEventState, callContent);
            for(int i = 0 ; i < list.size(); i++){
                List<Element> elementList = list.get(i).getChildren();
                searchPlayerInfoItem(elementList,isNursing,nuringEventState,isBackup,backUpEventState, isCustomCall, customCallEventState, callContent);
            }
        }
    }

    /**
     * For each element, PlayerInfoItem views among a container's children and the element's own
     * PlayerInfoItem view get the new state. ButtonEvent children of containers only get the
     * nursing or backup background when that flag is true; false flags leave backgrounds as they
     * are.
     */
    private void searchPlayerInfoItem(List<Element> elementList, boolean isNursing, int nuringEventState, boolean isBackup, int backUpEventState, boolean isCustomCall, int customCallEventState, String callContent) {
        for (int i = 0 ;i < elementList.size(); i++) {
            View view = elementList.get(i).getView();
            if(elementList.get(i).isContainer() ){
                List<Element> children = elementList.get(i).getChildren();
                // An empty container is skipped, and the remaining siblings in this list are still
                // scanned.
                if(children == null || children.size() == 0){
                    continue;
                }
                for (Element child : children) {
                    View childview = child.getView();
                    if (childview instanceof PlayerInfoItem) {
                        PlayerInfoItem playerInfoItem = (PlayerInfoItem) childview;
                        playerInfoItem.setNursingShowState(isNursing, nuringEventState, isBackup, backUpEventState, isCustomCall, customCallEventState, callContent);
                    }
                }

            }
            // An empty container never reaches this check or the button pass, because of the
            // continue above.
            if(view instanceof PlayerInfoItem){
                PlayerInfoItem playerInfoItem = (PlayerInfoItem) view ;
                playerInfoItem.setNursingShowState(isNursing,nuringEventState,isBackup,backUpEventState, isCustomCall, customCallEventState, callContent);
            }
            if(elementList.get(i).isContainer() ){
                List<Element> children = elementList.get(i).getChildren();
                if(children == null || children.size() == 0){
                    continue;
                }
                for (Element child : children) {
                    View childview = child.getView();
                    if(childview instanceof ButtonEvent){
                        ButtonEvent buttonEvent = (ButtonEvent) childview;
                        if(isNursing) {
                            buttonEvent.setNursingBackground();
                        }
                        if(isBackup) {
                            buttonEvent.setBuckUpBackground();
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes every info-bearing view in the whole tree; does nothing before loadData.
     */
    public void refreshPlayerInfo(){
        if(element != null) {
            List<Element> list = element.getChildren();
            searchPlayerInfoElement(list);
        }
    }

    /**
     * Full recursive walk. Each element's view is updated by type, and its children are searched
     * whatever its type, so nested tables and hosts are refreshed too.
     */
    public void searchPlayerInfoElement( List<Element> elementList) {
        for (int i = 0 ;i < elementList.size(); i++) {
            View view = elementList.get(i).getView();
            if(view instanceof PlayerInfoItem){
                PlayerInfoItem playerInfoItem = (PlayerInfoItem) view ;
                playerInfoItem.updatePlayerInfo();
            }else if(view instanceof TableContainer){
                TableContainer tableContainer = (TableContainer) view ;
                tableContainer.updatePlayerInfo();
            }else if(view instanceof InpatientContainers){
                InpatientContainers inpatientContainer = (InpatientContainers) view ;
                inpatientContainer.updatePlayerInfo();
            }else if(view instanceof MedicalHost){
                MedicalHost medicalHost = (MedicalHost) view ;
                medicalHost.updateVisiting();
                medicalHost.updateBedFragment();
            }
            if(elementList.get(i).getChildren() != null && !elementList.get(i).getChildren().isEmpty()) {
                searchPlayerInfoElement(elementList.get(i).getChildren());
            }
        }
    }



    /**
     * The context is only checked for null; the dialog is a shared instance reset to its countdown
     * type before showing.
     */
    public void showCountdownPage(Context context) {
        if(context != null) {
            CountdownDialog countdownDialog = CountdownDialog.getInstance();
            countdownDialog.initCountdownType();
            countdownDialog.show();

        }
    }

    /**
     * The provider is set on the shared door-code dialog before it is shown; a null context shows
     * nothing.
     */
    public void showDoorCodePage(Context context,IDataProvider iDataProvider){
        if(context != null ) {
            DoorCodDialog doorCodDialog = DoorCodDialog.getInstance(context);
            doorCodDialog.setIDataProvider(iDataProvider);
            doorCodDialog.show();
        }
    }
    /**
     * 显示叫号
     * @param element
     * @param callWinModel
     */
    public void showCall(Element element,CallWinModel callWinModel) {
        // A null element starts at the root, and a root must be loaded in any case.
        // CallWinContainer views always show the call. Table and scroll containers update only
        // when their URL type is queuedatacontainer_callwin. BackgroundView, QueueDataContainer
        // and SurgeryListContainer are descended into, and other elements end the search on their
        // branch.
        if (this.element != null && callWinModel != null) {
            List<Element> children = (element == null ? this.element : element).getChildren();
            if(children != null && children.size() != 0) {
                for (Element elementView : children) {
                    View view = elementView.getView();
                    if (view != null) {
                        if (view instanceof CallWinContainer) {
                            ((CallWinContainer) view).updateShow(0, callWinModel);
                        } else if (view instanceof TableContainer) {
                            if (TableContainerTableView.UrlType.queuedatacontainer_callwin.toString().equals(((TableContainer)view).getUrlType())) {
                                ((TableContainer) view).update(callWinModel);
                            }
                        } else if (view instanceof ScrollContainer) {
                            if (TableContainerTableView.UrlType.queuedatacontainer_callwin.toString().equals(((ScrollContainer)view).getUrlType())) {
                                ((ScrollContainer) view).update(callWinModel);
                            }
                        } else if (view instanceof BackgroundView || view instanceof QueueDataContainer || view instanceof SurgeryListContainer) {
                            showCall(elementView, callWinModel);
                        }
                    }
                }
            }
        }
    }


    /**
     * Mirrors showCall's descent through the same three container types but hides only
     * CallWinContainer views; tables are left as they are.
     */
    public void hideCall(Element element) {
        if (this.element != null) {
            List<Element> children = (element == null ? this.element : element).getChildren();
            if (children != null && children.size() != 0) {
                for (Element elementView : children) {
                    View view = elementView.getView();
                    if (view instanceof CallWinContainer) {
                        ((CallWinContainer) view).hideCall();
                    } else if (view instanceof BackgroundView || view instanceof QueueDataContainer || view instanceof SurgeryListContainer) {
                        hideCall(elementView);
                    }
                }
            }
        }
    }

    /**
     * Uses the id lookup with ActionData.UP_ONE_LEVEL_ID. If no element has that id, nothing
     * changes.
     */
    public void backToHome(){
        ActionData actionData = new ActionData();
        actionData.set("action", "setdata");
        actionData.set("type", "typebyid");
        actionData.set("id", ActionData.UP_ONE_LEVEL_ID);
        changeData(actionData);
    }

    public Element getElement() {
        return element;
    }

    public boolean isInsertProgram() {
        return isInsertType;
    }

    /**
     * Refreshes only TableContainer views that sit exactly two container levels below the root's
     * direct children; tables at other depths are not touched.
     */
    public void multipleBtn() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null && children.size() != 0) {
                for (Element elementView : children) {
                    if (elementView.isContainer()) {
                        List<Element> children1 = elementView.getChildren();
                        for (Element elementView1 : children1) {
                            View view = elementView1.getView();
                            if (elementView1.isContainer()) {

                                List<Element> children2 = elementView1.getChildren();

                                for (Element elementView2 : children2){
                                    View view1 = elementView2.getView();
                                    if(view1 instanceof TableContainer){
                                        TableContainer tableContainer = (TableContainer) view1;

                                        tableContainer.updataView();
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
    }
}
