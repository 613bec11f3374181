/*
 * Hosts one program as a tree of Element objects built by loadData and routes outside events into
 * it. Playback calls go to the root Element, while queue, ward-call, evaluation, alarm,
 * call-window and personal-info data are wrapped in ActionData or passed as models to the children
 * whose view type matches. Most routing looks only at the root's direct children; some methods
 * walk the whole tree, and every method that guards on the root does nothing before loadData or
 * after reset. The ward-call page switch and the evaluation close go through mHandler, so they run
 * later on the thread that built the view. ProgramViewManager steps a current view through the
 * visible children and flashes a highlight image in its own window for two seconds, and the
 * listener interfaces pass popup, intercom and app-level requests to the host.
 */
package cn.renleno.www.player.components.player;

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
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.programplaymodel.ProgramChildNode;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.government.print.IdCardModel;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.models.hospital.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.components.component.base.BackgroundView;
import cn.renleno.www.player.components.component.base.Network;
import cn.renleno.www.player.components.component.base.PictureSurfaceEx;
import cn.renleno.www.player.components.component.base.RunApk;
import cn.renleno.www.player.components.component.base.Statepanel;
import cn.renleno.www.player.components.component.base.VeriableUILv1;
import cn.renleno.www.player.components.component.base.Video;
import cn.renleno.www.player.components.component.base.Video2;
import cn.renleno.www.player.components.component.base.VideoVlc;
import cn.renleno.www.player.components.component.base.Web2;
import cn.renleno.www.player.components.component.base.util.OriginStreamVideo;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.EvaluateContainer;
import cn.renleno.www.player.components.component.government.EvaluateSatisfiedView;
import cn.renleno.www.player.components.component.government.OverSignQueue;
import cn.renleno.www.player.components.component.government.SignName;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.component.government.WindowCanDoBusiness;
import cn.renleno.www.player.components.component.hospital.Attention;
import cn.renleno.www.player.components.component.hospital.BootVideo;
import cn.renleno.www.player.components.component.hospital.ButtonEvent;
import cn.renleno.www.player.components.component.hospital.CallRoomContainer;
import cn.renleno.www.player.components.component.hospital.CallWinContainer;
import cn.renleno.www.player.components.component.hospital.CollectFeesText;
import cn.renleno.www.player.components.component.hospital.InpatientContainers;
import cn.renleno.www.player.components.component.hospital.MedicalHost;
import cn.renleno.www.player.components.component.hospital.PharmacyContainer;
import cn.renleno.www.player.components.component.hospital.PlayerInfoItem;
import cn.renleno.www.player.components.component.hospital.QueueDataContainer;
import cn.renleno.www.player.components.component.hospital.ScrollContainer;
import cn.renleno.www.player.components.component.hospital.SoundRecording;
import cn.renleno.www.player.components.component.hospital.TVModular;
import cn.renleno.www.player.components.component.hospital.TableContainer;
import cn.renleno.www.player.components.component.hospital.Teller;
import cn.renleno.www.player.components.component.hospital.TellerInfo;
import cn.renleno.www.player.components.component.hospital.WardCallWin;
import cn.renleno.www.player.components.component.hospital.util.TableContainerTableView;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.BasePersonalInfo;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.global.interfaces.IFindResource;
import cn.renleno.www.player.global.interfaces.IModelDispatcher;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.manager.hospital.UpdateCallLogManager;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.player.widget.dialog.DoorCodDialog;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramPlayer extends FrameLayout{
	/**
	 * Bound to the looper of the thread that constructs the view; it carries the highlight removal
	 * task and the deferred registration dispatch of switchRegistPage.
	 */
	private Handler handler = new Handler();
	/**
	 * Handed to the root Element in loadData, read for "playcode" in getInsertCountdown, and asked
	 * for the least recently used clinic room when no element accepts queue data.
	 */
	private IDataProvider dataProvider;
	private IFindResource findResource;
	/**
	 * Created in init; until init runs there is no highlight manager and task stays null.
	 */
	private ProgramViewManager manager;
	/**
	 * Root of the loaded program; null until loadData succeeds and again after reset, which is why
	 * most methods return early on null.
	 */
	private Element element;

	private static final String tag = ProgramPlayer.class.getSimpleName();

	/**
	 * Message codes for mHandler; GLOSE_VIEW and GLOSE_VIEW_Government share one branch there, and
	 * SHOWDIALOG and CLOSEDIALOG open and close the government suspension dialog through
	 * exitListener.
	 */
	private static final int GLOSE_VIEW = 4;
	private static final int SOS = 8;
	private static final int SHOWDIALOG = 9;
	private static final int CLOSEDIALOG = 16;
	private static final int SHOW_VIEW_Government = 17;
	private static final int GLOSE_VIEW_Government = 20;

	/**
	 * Fixed at construction and only reported back by isInsertProgram.
	 */
	private boolean isInsertType;

	/**
	 * Static, so every player instance shares it; onKeyDown overwrites it with this player's TV
	 * module on each key press.
	 */
	private static TVModular tvVideo;
	/**
	 * mHandler code whose msg.obj is the Element to show; handling it sends a change action for
	 * that element's id to the root.
	 */
	private static final int ELEMENTTOID = 1111;

	/**
	 * Private preferences file read by the login checks of EvaluatorHelper and BaseUtils, which
	 * gate video pause and resume, sound recording and evaluation display.
	 */
	private SharedPreferences mPreferences;

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	/**
	 * Support-library manager kept only for its getter; nothing else here reads it.
	 */
	private android.support.v4.app.FragmentManager newfragmentManager;

	public void setFragmentManager_Government(
			android.support.v4.app.FragmentManager fragmentManager) {
		this.newfragmentManager = fragmentManager;
	}

	public android.support.v4.app.FragmentManager getFragmentManager_Government() {
		return newfragmentManager;
	}

	private FragmentManager fragmentManager;

	public ProgramPlayer(Context context) {
		this(context, false);
	}

	/**
	 * The insert flag cannot change later; the preferences are opened once here so the login
	 * checks do not reopen them.
	 */
	public ProgramPlayer(Context context, boolean isInsertType) {
		super(context);

		this.isInsertType = isInsertType;
		mPreferences = getContext().getSharedPreferences("evaluate",
				Context.MODE_PRIVATE);
	}

	/**
	 * Must run before highlighting, since it builds the manager and its removal task; the drawable
	 * becomes the highlight image.
	 */
	public void init(IDataProvider dataProvider, Drawable d) {
		this.dataProvider = dataProvider;
		manager = new ProgramViewManager();
		manager.init(d);
	}

	public void setFindResource(IFindResource findResource) {
		this.findResource = findResource;
	}

	/**
	 * play, pause and stop only forward to the root Element and are silent no-ops when no program
	 * is loaded.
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
	 * Releases the tree and drops the root so later calls see an empty player; a failure while
	 * clearing the call log manager is swallowed so the root is still dropped.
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
	 * Draws, in child order, every visible child that implements IElementView onto the given
	 * canvas, so later children paint over earlier ones; an exception from one child is logged and
	 * the loop goes on to the next.
	 */
	public void doDraw(Canvas canvas) {
		int count = getChildCount();
		Log.d("testest", "child count=" + count);
		for (int i = 0; i < count; i++) {
			try {
				View view = getChildAt(i);

				if (view.getVisibility() == View.VISIBLE) {
					if (view instanceof IElementView) {
						((IElementView) view).doDraw(canvas);;
					}				
			}
        	}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * Scans all direct children without stopping at a match, so with several VeriableUILv1
	 * children the last one wins; returns null when there is none.
	 */
	private VeriableUILv1 getVeriableUI() {
		VeriableUILv1 result = null;
		int count = getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof VeriableUILv1) {
					result = (VeriableUILv1) child;
				}
			}
		}
		return result;
	}

	/**
	 * Wraps the raw string as a setdata action for the variable UI child only; nothing happens
	 * when no such child exists.
	 */
	public void changeData(String data) {
		VeriableUILv1 veriableUI = getVeriableUI();
		if (veriableUI != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.set("data", data);
			veriableUI.doAction(acdata);
		}
	}

	/**
	 * Passes the action unchanged to the root, with no type dispatch as changeData(ActionData)
	 * does.
	 */
	public void cancelChangeData(ActionData data) {
		if (element == null) {
			return;
		}
		if (data == null) {
			return;
		}
		element.doAction(data);
	}

	/**
	 * Dispatches on the action's "type". "weixin" goes to every top-level child. "typebyname",
	 * "typebyid" and "pageType" each look up a target, then rewrite the same action into
	 * action=change with contentId set to the target's data id and send it to the root, which
	 * switches the shown page. Any other type, including null, is sent straight to the element
	 * whose id is in "targetId". Example: type typebyid with id X becomes {action: change,
	 * contentId: id of the element the lookup returned} on the root.
	 */
	public void changeData(ActionData data) {
		if (element == null) {
			return;
		}

		if (data == null) {
			return;
		}

		String act_type = data.get("type");
		if ("weixin".equalsIgnoreCase(act_type)) { //微信叫号
			chanageWeiXinData(data);
			return;
		} else if ("typebyname".equalsIgnoreCase(act_type)) {
			String name = data.get("targetname");
			if (TextUtils.isEmpty(name)) {
				return;
			}
			// The lookup result is kept in the field et, overwritten on each call; a missing
			// element ends the call silently.
			et = element.findElementByName(name);
			if (et == null) {
				return;
			}
			data.set("contentId", et.getElementData().get("id"));
			data.set("action", "change");
			element.doAction(data);
			return;
		} else if ("typebyid".equalsIgnoreCase(act_type)) {
			String id = data.get("id");
			if (TextUtils.isEmpty(id)) {
				return;
			}
			et = element.findElementById(id);
			if (et == null) {
				return;
			}
			data.set("contentId", et.getElementData().get("id"));
			data.set("action", "change");
			element.doAction(data);
			return;
		} else if ("pageType".equalsIgnoreCase(act_type)) {
			String pageType = data.get("pageType");
			if (TextUtils.isEmpty(pageType)) {
				return;
			}
			// The static page-type lookup searches from the root, so a page anywhere in the tree
			// can be matched.
			et = Element.findElementByPageType(element, pageType);
			if (et == null) {
				return;
			}
			data.set("contentId", et.getElementData().get("id"));
			data.set("action", "change");
			element.doAction(data);
			return;
		}
		// Fallback path: the data is delivered to the target element itself, not rewritten as a
		// page change.
		String id = data.get("targetId");
		// This local shadows the root field for the rest of the method.
		Element element = this.element.findElementById(id);
		if (element == null) {
			return;
		}
		element.doAction(data);
	}

	/**
	 * Broadcasts one action to each direct child of the root; doAction results are ignored, so
	 * every child sees it even after one has handled it.
	 */
	private void chanageWeiXinData(ActionData data) {
		if (element == null) {
			return;
		}
		List<Element> children = element.getChildren();
		for (Element el : children) {
			el.doAction(data);
		}
	}

	/**
	 * True only if every direct child reports idle, and true when nothing is loaded or the root
	 * has no children; once one child reports busy, the && skips asking the rest.
	 */
	public boolean isServiceIdle() {
		if (element == null) {
			return true;
		}
		List<Element> children = element.getChildren();
		boolean result = true;
		for (Element el : children) {
			result = result && el.isServiceIdle();
		}
		return result;
	}

	/**
	 * Only direct children whose view is a TableContainer get the alarm, and it is handed to the
	 * view itself rather than through its Element.
	 */
	public void changeData(AlarmMessageBean data) {
		if (element == null) {
			return;
		}
		if (data != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.set("type", "alarmMessage");
			acdata.setData(BundleKit.setValue(data));
			List<Element> els = element.getChildren();
			for (Element el : els) {
				if (el.getView() instanceof TableContainer) {
					TableContainer action = (TableContainer) el.getView();
					action.doAction(acdata);
				}
			}
		}
	}

	/**
	 * Queue data goes out in one setdata action (type queue) to every top-level child, as the
	 * weixin data does.
	 */
	public void changeData(QueueModel[] datas) {
		if (datas == null) {
			return;
		}
		ActionData acdata = new ActionData();
		acdata.set("action", "setdata");
		acdata.set("type", "queue");
		acdata.setData(BundleKit.setValue(datas));
		chanageWeiXinData(acdata);
	}

	/**
	 * Real data: a setdata action (type realdata) to every top-level child.
	 */
	public void changeData(RealDataModel data) {
		if (data == null) {
			return;
		}
		ActionData acdata = new ActionData();
		acdata.set("action", "setdata");
		acdata.set("type", "realdata");
		acdata.setData(BundleKit.setValue(data));
		chanageWeiXinData(acdata);
	}

	/**
	 * Picks one target for ward-area queue data. If an element matches "病房呼叫" and the payload has
	 * content, the content is parsed as a WardAreaCallModel; unless its msgType is "1", the target
	 * becomes the element matching "首页". With a target, the page switch is posted and the data
	 * goes to its ward inpatient-call element. Without one, the data is offered to the top-level
	 * children in turn.
	 */
	public void changeData(QueueDataModel data) {
		if (element == null) {
			return;
		}
		if (data != null) {
			Element et = element.findElementByGender("病房呼叫");
			// With null content the "病房呼叫" element stays the target without parsing.
			if (et != null && data.getContent() != null) {
				Gson gson = GSONHelper.getInstance();
				WardAreaCallModel _ward = gson.fromJson(data.getContent(),
						new TypeToken<WardAreaCallModel>() {
						}.getType());
				if (_ward == null || !"1".equals(_ward.getMsgType())) {
					et = element.findElementByGender("首页");
				}
			}
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.set("type", "queuedata");
			acdata.setQueuedatamodel(data);
			// Offer order: each child's doAction in turn, stopping at the first that returns true.
			// Example: three children that all refuse, the second idle: after the third refuses,
			// the second gets the action again with updateType 1; if it still refuses, the
			// provider's clinic room gets it with updateType 1.
			if (et == null) {
				List<Element> elements = element.getChildren();
				if (elements != null) {
					Element noLoginElement = null;
					for (int i = 0; i < elements.size(); i++) {
						Element el = elements.get(i);
						if (el != null) {
							if (el.doAction(acdata)) {
								return;
							}

							// Remembers only the first idle child seen, and only among those that
							// refused the action.
							if (noLoginElement == null
									&& el.isServiceIdle() == true) {
								noLoginElement = el;
							}
						}

						// These fallbacks sit on the last iteration so they run after every child
						// has been tried; with an empty list neither runs.
						if (i == elements.size() - 1 && noLoginElement != null) {
							acdata.setUpdateType(1);
							if (noLoginElement.doAction(acdata)) {
								return;
							}
						}

						if (i == elements.size() - 1 && dataProvider != null) {
							BaseElementView clinicRoom = dataProvider
									.getLRUClincRoom();
							if (clinicRoom != null) {
								// The clinic room is the last resort and its result is not
								// checked.
								acdata.setUpdateType(1);
								clinicRoom.doAction(acdata);
							}
						}
					}
				}
			} else {
				// The switch is posted rather than done inline, so it runs on mHandler's thread
				// after this call returns, while the data below is delivered right away.
				Message message = Message.obtain();
				message.obj = et;
				message.what = ELEMENTTOID;
				mHandler.sendMessage(message);

				Element queueDataNew = ElementHelper.findElementView(et,
						ElementType.WARDINPATIENTCALL.toString());
				// When the ward inpatient-call element has no view yet, the action is stored on
				// its element data under the keys shown instead of being delivered.
				if (queueDataNew != null) {
					if (queueDataNew.getView() == null) {
						queueDataNew.getElementData().set("WardAreaCall",
								"WardAreaCall");
						queueDataNew.getElementData().setActionData("acdata",
								acdata);
					} else {
						queueDataNew.doAction(acdata);
					}
				}
			}
		}
	}

	/**
	 * Adds one attribute per item. Each non-null field overwrites src in the fixed order src,
	 * content, displayName, url, name, so the last present one wins; example: an item with src
	 * "a.jpg" and name "A" ends with src "A".
	 */
	private void addProgramChildNodeAttrs(
			ArrayList<ProgramChildNodeAttr> programChildNodeAttrs,
			Element element) {
		if (element == null) {
			return;
		}
		ElementData elementdata = element.getElementData();
		if (elementdata == null) {
			return;
		}
		List<ItemData> items = elementdata.getItems();
		for (ItemData itemData : items) {
			ProgramChildNodeAttr attr = new ProgramChildNodeAttr();
			String src = itemData.get("src");
			String content = itemData.get("content");
			String displayName = itemData.get("displayName");
			String url = itemData.get("url");
			String name = itemData.get("name");

			if (src != null) {
				attr.setSrc(src);
			}
			if (content != null) {
				// Content is cut to its first 100 characters before it can become src.
				if (content.length() > 100) {
					content = content.substring(0, 100);
				}
				attr.setSrc(content);
			}
			if (displayName != null) {
				attr.setSrc(displayName);
			}
			if (url != null) {
				attr.setSrc(url);
			}
			if (name != null) {
				attr.setSrc(name);
			}
			attr.setStatus(itemData.status);
			programChildNodeAttrs.add(attr);
		}
	}

	/**
	 * Depth-first walk: containers and elements with children are descended into, and only leaves
	 * become ProgramChildNode entries, appended to the model in tree order with their id, type and
	 * item attributes.
	 */
	private void getProgramPlayStatus(Element element,
			ProgramPlayStatusModel model) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.isContainer() || !el.getChildren().isEmpty()) {
				getProgramPlayStatus(el, model);
			} else {
				String type = el.getElementData().get("type");
				String id = el.getElementData().get("id");
				ProgramChildNode programChildNode = new ProgramChildNode();
				programChildNode.setId(id);
				programChildNode.setTypename(type);
				addProgramChildNodeAttrs(
						programChildNode.getProgramChildNodeAttrs(), el);
				model.getProgramChildNodes().add(programChildNode);
			}
		}
	}

	/**
	 * Fills the caller's model from the current tree; an unloaded player leaves it unchanged.
	 */
	public void getProgramPlayStatus(ProgramPlayStatusModel model) {
		getProgramPlayStatus(element, model);
	}

	/**
	 * releaseVeriableUI, pauseVeriableUI and playVeriableUI act on the child chosen by
	 * getVeriableUI and do nothing without one.
	 */
	public void releaseVeriableUI() {
		VeriableUILv1 veriableUI = getVeriableUI();
		if (veriableUI != null) {
			veriableUI.release();
		}
	}

	public void pauseVeriableUI() {
		VeriableUILv1 veriableUI = getVeriableUI();
		if (veriableUI != null) {
			veriableUI.pause();
		}
	}

	public void playVeriableUI() {
		VeriableUILv1 veriableUI = getVeriableUI();
		if (veriableUI != null) {
			veriableUI.play();
		}
	}

	/**
	 * Accepts a JSON string or an ElementData; any other type leaves data null, yet a root is
	 * still built and installed. The root fills this view at 0,0 using its layout params, so they
	 * must already be set. The old root is not released here; call reset first to free it.
	 */
	public Object loadData(Object dataObject) {
		if (dataObject == null) {
			return null;
		}
		ElementData data = null;
		if (dataObject instanceof String) {
			data = ElementDataHelper.parse((String) dataObject);
		} else if (dataObject instanceof ElementData) {
			data = (ElementData) dataObject;
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		Element element = new Element();
		element.y = 0;
		element.x = 0;
		element.width = params.width;
		element.height = params.height;
		element.setContext(getContext());
		element.setContainer(this);
		element.setDataProvider(dataProvider);
		element.setFindResource(findResource);
		element.setParent(null);
		element.setElementData(data);
		// The root becomes current only after prepare returns, so an exception in prepare leaves
		// the earlier root in place.
		element.prepare();
		this.element = element;
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		tvVideo = getTvModularView();
		if (tvVideo == null) {
			return false;
		}
		return tvVideo.onKeyDown(keyCode, event);
	}

	/**
	 * Switches the first MedicalHost child to the given tab and returns true; false when there is
	 * none.
	 */
	public boolean medicalHostToTab(int viewId) {
		boolean result = false;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view == null) {
				continue;
			}
			if (view instanceof MedicalHost) {
				((MedicalHost) view).switchFragment(viewId);
				return true;
			}
		}
		return result;
	}

	// 获取电视功能模块
	public TVModular getTvModularView() {
		TVModular tvModular = null;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view == null) {
				continue;
			}
			if (view instanceof TVModular) {
				tvModular = (TVModular) view;
				return tvModular;
			}
		}
		return null;
	}

	// 获取开机视频
	public boolean getBootVideo() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view == null) {
				continue;
			}
			if (view instanceof BootVideo) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first direct Network child, or null; getRunApkView and getWeb2View below follow
	 * the same first-match rule.
	 */
	public Network getNetworkView() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view == null) {
				continue;
			}
			if (view instanceof Network) {
				return (Network) view;
			}
		}
		return null;
	}

	/**
	 * Returns a countdown from two sources. First, for a priority-1 program, the time left until
	 * its end time, compared by time of day only. Otherwise the direct children are scanned: a
	 * video child with a positive countdown wins at once, PictureSurfaceEx children give their
	 * largest value, and another view falls back to the program's remaining time while nothing has
	 * been found yet. Zero means no countdown.
	 */
	public long getInsertCountdown() {
		long tvInsertCountdown = 0;
		boolean isInsert = false;
		try {
			String playcode = (String) dataProvider.getData("playcode");
			// Skipped when playcode equals "6-109"; any exception here, such as a missing provider
			// or end time, is swallowed and the child scan follows.
			if (!"6-109".equals(playcode) && element != null && element.getElementData() != null)
			{
				if (element.getElementData().getPriority() == 1) {
					ElementData elementData = element.getElementData();
					// Formatting and reparsing with HH:mm:ss drops the date, so both times land on
					// one day. Example: end 18:30:00, now 18:00:00 gives 1,800,000 ms; an end time
					// already passed today gives a non-positive value and falls through.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					Date date = new Date();
					String endTimeString = sdf.format(elementData.getEndTime());
					String dateString = sdf.format(date);
					try {
						Date dateEndTime = sdf.parse(endTimeString);
						Date dateNow = sdf.parse(dateString);

						long time = dateEndTime.getTime() - dateNow.getTime();
						if (time > 0) {
							return time;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e)
		{
		}

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof PictureSurfaceEx) {
				// A program time stored by an earlier non-video child is dropped once a
				// PictureSurfaceEx follows. Example: children [Web2, PictureSurfaceEx(5000)] with
				// 30000 ms of program left: Web2 sets 30000, the picture resets it to 0 and then
				// takes 5000.
				if (isInsert) {
					tvInsertCountdown = 0;
					isInsert = false;
				}
				if (tvInsertCountdown <= ((PictureSurfaceEx) view)
						.getTvInsertCountdown()) {
					tvInsertCountdown = ((PictureSurfaceEx) view)
							.getTvInsertCountdown();
				}
			} else if (view instanceof Video) {
				long insertCountdown = ((Video) view).getTvInsertCountdown();
				if (insertCountdown > 0) {
					return insertCountdown;
				}
			} else if (view instanceof Video2) {
				long insertCountdown = ((Video2) view).getTvInsertCountdown();
				if (insertCountdown > 0) {
					return insertCountdown;
				}
			} else if (view instanceof VideoVlc) {
				long insertCountdown = ((VideoVlc) view).getTvInsertCountdown();
				if (insertCountdown > 0) {
					return insertCountdown;
				}
			} else if (tvInsertCountdown == 0) {
				if (element != null && element.getElementData() != null) {
					if (element.getElementData().getPriority() == 1) {
						ElementData elementData = element.getElementData();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
						Date date = new Date();
						String endTimeString = sdf.format(elementData
								.getEndTime());
						String dateString = sdf.format(date);
						try {
							Date dateEndTime = sdf.parse(endTimeString);
							Date dateNow = sdf.parse(dateString);

							long time = dateEndTime.getTime()
									- dateNow.getTime();
							if (time > 0) {
								isInsert = true;
								tvInsertCountdown = time;
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return tvInsertCountdown;
	}

	public RunApk getRunApkView() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof RunApk) {
				return (RunApk) view;
			}
		}
		return null;
	}

	public Web2 getWeb2View() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof Web2) {
				return (Web2) view;
			}
		}
		return null;
	}

	/**
	 * Direct TellerInfo children get the action on the view itself, Teller children through their
	 * Element.
	 */
	public void changeTeller(EvaluateModel evaluateModel) {
		if (element == null) {
			return;
		}
		if (evaluateModel != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.setEvaluateModel(evaluateModel);
			List<Element> els = element.getChildren();
			for (Element el : els) {
				if (el.getView() instanceof TellerInfo) {
					TellerInfo tellerInfo = (TellerInfo) el.getView();
					tellerInfo.doAction(acdata);
				}
				if (el.getView() instanceof Teller) {
					el.doAction(acdata);
				}
			}
		}
	}

	/**
	 * There is no guard for an unloaded program here, so call only after loadData.
	 */
	public void changeTeller_Government(
			EvaluateModel_Government governmentEvaluateModel) {
		if (governmentEvaluateModel != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.setEvaluateModel_Government(governmentEvaluateModel);
			List<Element> els = element.getChildren();
			for (Element el : els) {
				if (el.getView() instanceof TellerInfoContainer) {
					TellerInfoContainer _tellerInfoGovernment = (TellerInfoContainer) el
							.getView();
					_tellerInfoGovernment.doAction(acdata);
				}
				if (el.getView() instanceof Teller) {
					el.doAction(acdata);
				}
			}
		}
	}

	/**
	 * Callbacks are set only on Teller children that exist now; a program loaded later needs this
	 * call again.
	 */
	public void setTellerCallback(TellerView.ITellerLoginCallBack callback,
			InetAddress ipAddr, int port, String peercode) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof Teller) {
				Teller teller = (Teller) el.getView();
				teller.setTellerLoginCallback(callback, ipAddr, port, peercode);
			}
		}
	}

	/**
	 * Same rule for TellerInfo children: only the current tree receives the callback.
	 */
	public void setTellerInfoCallback(TellerInfo.ITellerInfoCallBack callback,
			InetAddress ipAddr, int port, String peercode) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof TellerInfo) {
				TellerInfo tellerInfo = (TellerInfo) el.getView();
				tellerInfo.setTellerInfoCallback(callback, ipAddr, port,
						peercode);
			}
		}
	}

	/**
	 * Same for TellerInfoContainer children; there is no guard for an unloaded program.
	 */
	public void setTellerInfoCallback_Government(
			TellerInfoContainer.ITellerInfoCallBack iclickCallBack, InetAddress serverAddr,
			int serverPort, String myCode) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof TellerInfoContainer) {
				TellerInfoContainer tellerInfo = (TellerInfoContainer) el
						.getView();
				tellerInfo.setTellerInfoCallback(iclickCallBack, serverAddr,
						serverPort, myCode);
			}
		}
	}

	/**
	 * Attention children get the data only while the preferences report a login.
	 */
	public void changeAttention(EvaluateModel evaluateModel) {
		if (element == null) {
			return;
		}
		if (evaluateModel != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.setEvaluateModel(evaluateModel);
			List<Element> els = element.getChildren();
			for (Element el : els) {
				if (el.getView() instanceof Attention
						&& EvaluatorHelper.getIsLogin(mPreferences)) {
					el.doAction(acdata);
				}
			}
		}
	}

	/**
	 * Last Attention_Government or EvaluateContainer child seen by the government methods; passed
	 * to exitListener when the suspension dialogs open, and null until one is found.
	 */
	Element attentionElement = null;
	/**
	 * Records the last direct Attention_Government child into attentionElement for
	 * setShowServicesSuspended_Government; there is no guard for an unloaded program.
	 */
	public void changeAttention_Government(
			EvaluateModel_Government evaluateModel_government) {
		if (evaluateModel_government != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.setEvaluateModel_Government(evaluateModel_government);
			List<Element> els = element.getChildren();
			for (Element el : els) {
				if (el.getView() instanceof Attention_Government) {
					attentionElement = el;
					BaseUtils.getIsLogin(mPreferences);
				}
			}
		}
	}

	/**
	 * Closes every direct Attention child; the government variant below does the same for
	 * Attention_Government.
	 */
	public void closeAttention() {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof Attention) {
				Attention attention = (Attention) el.getView();
				attention.closeAttention();
			}
		}
	}

	public void closeAttention_Government() {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof Attention_Government) {
				Attention_Government attention_government = (Attention_Government) el
						.getView();
				attention_government.closeAttention();
			}
		}
	}

	/**
	 * Clears evaluateButtonElement, then for each direct EvaluateContainer records it in
	 * attentionElement and, while logged in, posts SHOW_VIEW_Government with the action to
	 * mHandler, so the work runs on its thread after this call.
	 */
	public void changeEvaluate_Government(
			EvaluateModel_Government evaluateModel_government) {
		if (evaluateModel_government != null) {
			ActionData acdata = new ActionData();
			acdata.set("action", "setdata");
			acdata.setEvaluateModel_Government(evaluateModel_government);
			List<Element> els = element.getChildren();
			evaluateButtonElement = null;
			for (Element el : els) {
				if (el.getView() instanceof EvaluateContainer) {
					attentionElement = el;
					boolean isLogin = BaseUtils.getIsLogin(mPreferences);
					if (isLogin) {
						Message message = mHandler.obtainMessage(SHOW_VIEW_Government,
								acdata);
						message.sendToTarget();
					}
				}
			}
		}
	}
	
	/**
	 * 唤醒评价，不带评价参数
	 */
	public void changeEvaluate_Government_new() {
		List<Element> els;
		ActionData acdata = new ActionData();
		acdata.set("action", "setdata");
		evaluateButtonElement = null;
		els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof EvaluateContainer) {
				attentionElement = el;
				boolean isLogin = BaseUtils.getIsLogin(mPreferences);
				if (isLogin) {
					Message message = mHandler.obtainMessage(SHOW_VIEW_Government,
							acdata);
					message.sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Sets the result callback and server address on each direct EvaluateContainer; needs a loaded
	 * program.
	 */
	public void setEvaluateResultSocket_Government(EvaluateContainer.IEvaluateResultCallBack evaluateResultCallBack,  InetAddress serverAddr, int serverPort) {	
		for (Element el : element.getChildren()) {
			if (el.getView() instanceof EvaluateContainer) {
				EvaluateContainer  evaluate_container = (EvaluateContainer ) el
						.getView();
				evaluate_container.setEvaluateResultCallBack(evaluateResultCallBack,serverAddr, serverPort);
			}
			
		}
	}


	/**
	 * Registers the click callback on each current Attention child.
	 */
	public void setAttentionCallBack(Attention.IAttentionCallBack iClickCallBack) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof Attention) {
				Attention attention = (Attention) el.getView();
				attention.setAttentionCallBack(iClickCallBack);
			}
		}
	}

	/**
	 * Government counterpart; there is no guard for an unloaded program.
	 */
	public void setAttentionCallBack_Government(
			cn.renleno.www.player.components.component.government.Attention_Government.IAttentionCallBack iclickAttentionCallBack) {
		for (Element el : element.getChildren()) {
			if (el.getView() instanceof Attention_Government) {
				Attention_Government attention_government = (Attention_Government) el
						.getView();
				attention_government
						.setAttentionCallBack(iclickAttentionCallBack);
			}
			
		}
	}

	/**
	 * Goes through mHandler, so the close runs on its thread after messages already queued; both
	 * close codes end each direct EvaluateContainer's evaluation.
	 */
	public void closeEvaluate() {
		Message message = mHandler.obtainMessage(GLOSE_VIEW);
		message.sendToTarget();
	}

	public void closeEvaluate_Government() {
		Message message = mHandler.obtainMessage(GLOSE_VIEW_Government);
		message.sendToTarget();
	}

	/**
	 * Pauses direct video children of all four kinds, but only while the preferences report a
	 * login; resumeVideo mirrors this.
	 */
	public void pauseVideo() {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if ((el.getView() instanceof Video)
					|| (el.getView() instanceof Video2)
					|| (el.getView() instanceof VideoVlc)
					|| (el.getView() instanceof OriginStreamVideo)) {
				if (EvaluatorHelper.getIsLogin(mPreferences)) {
					el.pause();
					Log.e("info", "pauseVideo");
				}
			}
		}
	}

	public void resumeVideo() {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if ((el.getView() instanceof Video)
					|| (el.getView() instanceof Video2)
					|| (el.getView() instanceof VideoVlc)
					|| (el.getView() instanceof OriginStreamVideo)) {
				if (EvaluatorHelper.getIsLogin(mPreferences)) {
					el.play();
					Log.e("info", "resumeVideo");
				}
			}
		}
	}

	/**
	 * Shows the model on each direct CollectFeesText child; closeCollectFeesText hides them.
	 */
	public void setCollectFeesText(EvaluateModel evaluateModel) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof CollectFeesText) {
				CollectFeesText collectFeesText = (CollectFeesText) el.getView();
				collectFeesText.show(evaluateModel);
			}
		}
	}

	public void closeCollectFeesText() {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			if (el.getView() instanceof CollectFeesText) {
				CollectFeesText collectFeesText = (CollectFeesText) el.getView();
				collectFeesText.close();
			}
		}
	}

	/**
	 * Returns the first direct child whose view is both an IElementView and a SoundRecording, or
	 * null.
	 */
	public SoundRecording seekView() {
		if (element == null) {
			return null;
		}
		List<Element> elementList = element.getChildren();
		for (int i = 0; i < elementList.size(); i++) {
			View view = elementList.get(i).getView();
			if ((view instanceof IElementView)) {
				if (view instanceof SoundRecording) {
					return (SoundRecording) view;
				}

			}
		}
		return null;
	}

	/**
	 * Recording starts only with a SoundRecording child and a login in the preferences;
	 * stopSoundRecording has the same gates.
	 */
	public void startSoundRecording(EvaluateModel evaluateModel) {
		SoundRecording soundRecording = seekView();
		if (soundRecording != null) {
			if (EvaluatorHelper.getIsLogin(mPreferences)) {
				soundRecording.StartSoundRecording(evaluateModel);
			}
		}
	}

	public void stopSoundRecording(EvaluateModel evaluateModel) {
		SoundRecording soundRecording = seekView();
		if (soundRecording != null) {
			if (EvaluatorHelper.getIsLogin(mPreferences)) {
				soundRecording.StopSoundRecording(evaluateModel);
			}

		}
	}

	/** change logon personal info **/
	public void logonPersonalInfo(final String netDataString, String pageName) {
		final String signIdF = netDataString;
		if (pageName == null || "".equals(pageName)) {
			return;
		}
		ActionData actionData = new ActionData();
		actionData.set("action", "setdata");
		actionData.set("type", "typebyname");
		actionData.set("targetname", pageName);
		changeData(actionData);
		new Handler().post(new Runnable() {
			public void run() {
				logonPersonalInfo(signIdF);
			}
		});
	}

	/** change logon personal info **/
	public void logonPersonalInfo(String netDataString) {
		if (element == null) {
			return;
		}
		List<Element> els = element.getChildren();
		for (Element el : els) {
			changeChildPersonalInfo(el, netDataString);
		}
	}

	/**
	 * A BasePersonalInfo view receives the data, cast to String; only BackgroundView and
	 * Statepanel elements are descended into, so personal-info views under other containers are
	 * not reached.
	 */
	private void changeChildPersonalInfo(Element element, Object netData) {
		if (element == null) {
			return;
		}
		if (element.getView() instanceof BasePersonalInfo) {
			BasePersonalInfo view = (BasePersonalInfo) element.getView();
			view.logon((String) netData);
		} else if ((element.getView() instanceof BackgroundView)
				|| (element.getView() instanceof Statepanel)) {
			List<Element> els = element.getChildren();
			if (els == null || els.size() == 0) {
				return;
			}
			for (Element el : els) {
				changeChildPersonalInfo(el, netData);
			}
		}
	}

	/** switch paient regist page **/
	public void switchRegistPage(QueueInfoModel queueInfoModel,
			String pageName) {
		if (element == null) {
			return;
		}
		if (pageName == null || "".equals(pageName)) {
			return;
		}
		ActionData actionData = new ActionData();
		actionData.set("action", "setdata");
		actionData.set("type", "pageType");
		actionData.set("pageType", pageName);
		changeData(actionData);
		handler.post(() -> dispatchRegistModelData(element, queueInfoModel));
	}

	/**
	 * Depth-first over the whole tree, root included; every IModelDispatcher view receives the
	 * model.
	 */
	private void dispatchRegistModelData(Element element,
			QueueInfoModel queueInfoModel) {
		if (element == null) {
			return;
		}
		if (element.getView() instanceof IModelDispatcher) {
			IModelDispatcher view = (IModelDispatcher) element.getView();
			view.dispatchModelData(queueInfoModel);
		}
		List<Element> els = element.getChildren();
		if (els == null || els.size() == 0) {
			return;
		}
		for (Element el : els) {
			dispatchRegistModelData(el, queueInfoModel);
		}
	}

	/************************************* START 接口回调 *****************************************/
	/*** 接口回调，打开弹窗 **/
	public interface OnPopupWindowListener {
		public void openPopupWindow();
	}

	private OnPopupWindowListener onPopupWindowListener;

	public void setOnPopupWindowListener(
			OnPopupWindowListener onPopupWindowListener) {
		this.onPopupWindowListener = onPopupWindowListener;
	}

	public void popupWindow() {
		if (onPopupWindowListener != null) {
			onPopupWindowListener.openPopupWindow();
		}
	}

	/*********************************** END 接口回调 ***************************************/

	/****************************************** START 接口回调 *****************************************/
	/** 接口回调，对讲 **/
	public interface OnRtcListener {
		public void rk312kCallPhone(Element el);

		public void callPhone(boolean isCallVideo);

		public void initAmplify(Element element, String confCode);
	}

	private OnRtcListener onRtcListener;

	public void rk312kCallPhone(Element el) {
		if (onRtcListener != null) {
			onRtcListener.rk312kCallPhone(el);
		}
	}

	public void callPhone(boolean isCallVideo) {
		if (onRtcListener != null) {
			onRtcListener.callPhone(isCallVideo);
		}
	}

	public void setDiNeiKeMonitor(Element el, String confCode) {
		if (onRtcListener != null) {
			onRtcListener.initAmplify(el, confCode);
		}
	}

	public void setOnRtcListener(OnRtcListener onRtcListener) {
		this.onRtcListener = onRtcListener;
	}

	/****************************************** END 接口回调 *****************************************/

	public void updateCallLog() {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();

		for (int i = 0; i < list.size(); i++) {
			View view = list.get(i).getView();
			if (view instanceof MedicalHost) {
				MedicalHost medicalHost = (MedicalHost) view;
				medicalHost.updataCallLog();
			}
		}
		try {
			UpdateCallLogManager.getInstance().updateCallLog();
		} catch (Exception e) {

		}

	}

	/**
	 * Asks each direct MedicalHost to refresh its visiting data.
	 */
	public void updataVisiting() {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		for (int i = 0; i < list.size(); i++) {
			View view = list.get(i).getView();
			if (view instanceof MedicalHost) {
				MedicalHost medicalHost = (MedicalHost) view;
				medicalHost.updateVisiting();
			}
		}
	}

	/**
	 * Passes the broadcast state to every direct MedicalHost; stopBroadCast below stops them.
	 */
	public void setBroadcastState(SessionDescriptionType type,
			RtcSpeechModel rtcSpeechModel) {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		for (int i = 0; i < list.size(); i++) {
			View view = list.get(i).getView();
			if (view instanceof MedicalHost) {
				MedicalHost medicalHost = (MedicalHost) view;
				medicalHost.setBroadCastState(type, rtcSpeechModel);
			}
		}
	}

	public void stopBroadCast() {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		for (int i = 0; i < list.size(); i++) {
			View view = list.get(i).getView();
			if (view instanceof MedicalHost) {
				MedicalHost medicalHost = (MedicalHost) view;
				medicalHost.stopBroadCast();
			}
		}
	}

	/**
	 * Synchronized on the player, so concurrent calls add to the queues one at a time.
	 */
	public synchronized void setNurseBoardCallShow(RtcCallModel rtcCallModel,
			boolean isShowView) {
		if (element == null) {
			return;
		}
		setNurseBoardCallShow(element, rtcCallModel, isShowView);
	}

	/**
	 * Walks the whole tree and queues the call on every WardCallWin; rtcCallModel must be non-null
	 * once a WardCallWin is found, since the log line reads it.
	 */
	private synchronized void setNurseBoardCallShow(Element element,
			RtcCallModel rtcCallModel, boolean isShowView) {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		for (int i = 0; i < list.size(); i++) {
			Element elementChild = list.get(i);
			View view = elementChild.getView();
			if (view instanceof WardCallWin) {
				WardCallWin wardCallWin = (WardCallWin) view;

				PlayerLogWriter.getLogWriter().log(
						"setNurseBoardCallShow==" + rtcCallModel.getSessionId()
								+ "    " + rtcCallModel.getCallDesc());

				wardCallWin.addQueue(rtcCallModel, isShowView);
			}

			if (elementChild.getChildren() != null
					&& !elementChild.getChildren().isEmpty()) {
				setNurseBoardCallShow(elementChild, rtcCallModel,
						isShowView);
			}
		}
	}

	/**
	 * Runs the search on the top-level list and again on each child's list, reaching three levels;
	 * items sitting directly under a top-level container are visited by both passes.
	 */
	public void updateNursingAndBackupShow(boolean isNursing,
			int nuringEventState, boolean isBackup, int backUpEventState,
			boolean isCustomCall, int customCallEventState, String callContent) {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		searchPlayerInfoItem(list, isNursing, nuringEventState, isBackup,
				backUpEventState, isCustomCall, customCallEventState,
				callContent);
		for (int i = 0; i < list.size(); i++) {
			List<Element> elementList = list.get(i).getChildren();
			searchPlayerInfoItem(elementList, isNursing, nuringEventState,
					isBackup, backUpEventState, isCustomCall,
					customCallEventState, callContent);
		}
	}

	/**
	 * For each element: PlayerInfoItem children of a container get the state, the element itself
	 * does if it is one, and ButtonEvent children of a container switch background only for flags
	 * that are true, never back.
	 */
	private void searchPlayerInfoItem(List<Element> elementList,
			boolean isNursing, int nuringEventState, boolean isBackup,
			int backUpEventState, boolean isCustomCall,
			int customCallEventState, String callContent) {
		for (int i = 0; i < elementList.size(); i++) {
			View view = elementList.get(i).getView();
			if (elementList.get(i).isContainer()) {
				List<Element> children = elementList.get(i).getChildren();
				if (children == null || children.size() == 0) {
					continue;
				}
				for (Element child : children) {
					View childview = child.getView();
					if (childview instanceof PlayerInfoItem) {
						PlayerInfoItem playerInfoItem = (PlayerInfoItem) childview;
						playerInfoItem
								.setNursingShowState(isNursing,
										nuringEventState, isBackup,
										backUpEventState, isCustomCall,
										customCallEventState, callContent);
					}
				}
			}

			if (view instanceof PlayerInfoItem) {
				PlayerInfoItem playerInfoItem = (PlayerInfoItem) view;
				playerInfoItem.setNursingShowState(isNursing, nuringEventState,
						isBackup, backUpEventState, isCustomCall,
						customCallEventState, callContent);
			}

			if (elementList.get(i).isContainer()) {
				List<Element> children = elementList.get(i).getChildren();
				if (children == null || children.size() == 0) {
					continue;
				}
				for (Element child : children) {
					View childview = child.getView();
					if (childview instanceof ButtonEvent) {
						ButtonEvent buttonEvent = (ButtonEvent) childview;
						if (isNursing) {
							buttonEvent.setNursingBackground();
						}
						if (isBackup) {
							buttonEvent.setBuckUpBackground();
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes player info across the whole tree.
	 */
	public void refreshPlayerInfo() {
		if (element == null) {
			return;
		}
		List<Element> list = element.getChildren();
		searchPlayerInfoElement(list);
	}

	/**
	 * Recursive: each PlayerInfoItem, TableContainer, InpatientContainers or MedicalHost is
	 * refreshed, and every element's children are searched whether or not it matched.
	 */
	public void searchPlayerInfoElement(List<Element> elementList) {
		for (int i = 0; i < elementList.size(); i++) {
			View view = elementList.get(i).getView();
			if (view instanceof PlayerInfoItem) {
				PlayerInfoItem playerInfoItem = (PlayerInfoItem) view;
				playerInfoItem.updatePlayerInfo();
			} else if (view instanceof TableContainer) {
				TableContainer tableContainer = (TableContainer) view;
				tableContainer.updatePlayerInfo();
			} else if (view instanceof InpatientContainers) {
				InpatientContainers inpatientContainer = (InpatientContainers) view;
				inpatientContainer.updatePlayerInfo();
			} else if (view instanceof MedicalHost) {
				MedicalHost medicalHost = (MedicalHost) view;
				medicalHost.updateVisiting();
				medicalHost.updateBedFragment();
			}

			if (elementList.get(i).getChildren() != null
					&& !elementList.get(i).getChildren().isEmpty()) {
				searchPlayerInfoElement(elementList.get(i).getChildren());
			}
		}
	}

	/**
	 * The context is only checked for null; the dialog is a shared instance reset to countdown
	 * mode before showing.
	 */
	public void showCountdownPage(Context context) {
		if (context == null) {
			return;
		}
		CountdownDialog countdownDialog = CountdownDialog.getInstance();
		countdownDialog.initCountdownType();
		countdownDialog.show();
	}

	/**
	 * Gives the shared door-code dialog the provider before showing it.
	 */
	public void showDoorCodePage(Context context,
			IDataProvider iDataProvider) {
		if (context == null) {
			return;
		}
		DoorCodDialog doorCodDialog = DoorCodDialog.getInstance(context);
		doorCodDialog.setIDataProvider(iDataProvider);
		doorCodDialog.show();
	}

	/**
	 * Recursive; a null start element means the root. CallWinContainer views show the call at
	 * position 0, TableContainer and ScrollContainer views only when their url type is the
	 * call-window type, and only BackgroundView, QueueDataContainer, CallRoomContainer and
	 * PharmacyContainer are descended into.
	 */
	public void showCall(Element _element,CallWinModel callWinModel) {

		if (element == null) {
			return;
		}
		if (callWinModel == null) {
			return;
		}

		if (_element == null) {
			_element = element;
		}
		List<Element> list = _element.getChildren();
		if (list == null || list.size() == 0) {
			return;
		}
		for (Element elementView : list) {

			View view = elementView.getView();
			if (view == null) {
				continue;
			}

			if (view instanceof CallWinContainer) {
				CallWinContainer callWinContainer = (CallWinContainer) view;
				callWinContainer.updateShow(0, callWinModel);
			} else if (view instanceof TableContainer) {
				if (TableContainerTableView.UrlType.queuedatacontainer_callwin.toString()
						.equals(((TableContainer) view).getUrlType())) {
					TableContainer container = (TableContainer) view;
					container.update(callWinModel);
				}
			} else if (view instanceof ScrollContainer) {
				if (TableContainerTableView.UrlType.queuedatacontainer_callwin.toString()
						.equals(((ScrollContainer) view).getUrlType())) {
					ScrollContainer container = (ScrollContainer) view;
					container.update(callWinModel);
				}
			} else if (view instanceof BackgroundView
					|| view instanceof QueueDataContainer
					|| view instanceof CallRoomContainer
					|| view instanceof PharmacyContainer) {
				showCall(elementView, callWinModel);
			}
		}
	}

	/**
	 * Recursive like showCall, but descends only into BackgroundView and QueueDataContainer; each
	 * CallWinContainer found hides its call.
	 */
	public void hideCall(Element element) {
		if (this.element == null) {
			return;
		}
		if (element == null) {
			element = this.element;
		}
		List<Element> list = element.getChildren();
		if (list == null || list.size() == 0) {
			return;
		}
		for (Element elementView : list) {
			View view = elementView.getView();
			if (view instanceof CallWinContainer) {
				CallWinContainer callWinContainer = (CallWinContainer) view;
				callWinContainer.hideCall();
			} else if (view instanceof BackgroundView
					|| view instanceof QueueDataContainer) {
				hideCall(elementView);
			}
		}
	}

	/**
	 * Sends a typebyid change with UP_ONE_LEVEL_ID through changeData, so the root receives a
	 * change for whatever element that id lookup returns.
	 */
	public void backToHome() {

		ActionData actionData = new ActionData();
		actionData.set("action", "setdata");
		actionData.set("type", "typebyid");
		actionData.set("id", ActionData.UP_ONE_LEVEL_ID);
		changeData(actionData);

	}

	/**
	 * Tracks a current view among the player's direct children and shows a highlight image over it
	 * in a separate window.
	 */
	class ProgramViewManager {
		WindowManager wm;
		WindowManager.LayoutParams wmParams;
		AlphaAnimation in;
		ImageView stork;
		BaseElementView curView;

		public void init(Drawable d) {
			wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
			wmParams.type = 2003;
			wmParams.format = 1;

			stork = new ImageView(getContext());
			stork.setBackgroundDrawable(d);
			// Removes the highlight; a removal when the image is not attached is logged, not
			// thrown.
			task = new Runnable() {

				@Override
				public void run() {
					try {
						wm.removeView(stork);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			};

			stork.setFocusable(false);
		}

		/**
		 * Picks the first eligible child on first use; still null when no child is eligible.
		 */
		public BaseElementView getCurView() {
			if (null == curView) {
				tabView();
			}
			return curView;
		}

		/**
		 * Steps backward to the previous visible BaseElementView that is not a BackgroundView,
		 * wrapping around. Example: 4 children with curView at index 2 gives index 1, so
		 * candidates run 1, 0, 3, 2. If none is eligible curView stays as it was.
		 */
		public void preView() {
			int count = getChildCount();
			if (ProgramPlayer.this == null || count == 0) {
				curView = null;
				return;
			}
			int index = count;// 如果curView为null，则是往前翻。跳到最后一个
			if (curView != null) {
				for (int i = 0; i < count; i++) {
					if (curView == getChildAt(i)) {
						index = i - 1;
						break;
					}
				}

			}
			for (int i = 0; i < count; i++) {
				int pos = index - i;
				int pt;
				if (pos >= 0) {
					pt = (pos) % count;
				} else {
					// Negative positions wrap: count 4 and pos -1 give index 3.
					pt = (count + (pos)) % count;
				}

				View child = getChildAt(pt);
				if (child == null) {
					continue;
				}
				if (child.getVisibility() == View.VISIBLE) {
					if (child instanceof BaseElementView
							&& !(child instanceof BackgroundView)) {
						curView = (BaseElementView) child;
						break;
					}
				}
			}
		}

		public void nextView() {
			tabView();
		}

		/**
		 * Steps forward from the child after curView, or from 0 without one, with the same
		 * eligibility rule. Example: 4 children with curView at index 3 give candidates 0, 1, 2,
		 * 3; a single eligible child is picked again.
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
				View child = getChildAt((index + i) % count);
				if (child == null) {
					continue;
				}
				if (child.getVisibility() == View.VISIBLE) {
					if (child instanceof BaseElementView
							&& !(child instanceof BackgroundView)) {
						curView = (BaseElementView) child;
						break;
					}
				}
			}
		}

		/**
		 * Cancels any pending removal and takes down a shown image before adding it again, so
		 * repeated calls keep one image and the two-second timer restarts each time.
		 */
		public void hightLight() {
			if (curView != null) {
				handler.removeCallbacks(task);

				try {
					if (wm != null) {
						wm.removeView(stork);
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

				// The window takes the view's layout-param size and its X and Y, which getX and
				// getY give relative to this player.
				ViewGroup.LayoutParams parmas = curView.getLayoutParams();
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				wmParams.width = parmas.width;
				wmParams.height = parmas.height;
				wmParams.gravity = Gravity.TOP | Gravity.LEFT;
				wmParams.x = (int) curView.getX();
				wmParams.y = (int) curView.getY();

				wm.addView(stork, wmParams);
				handler.postDelayed(task, 2000);
			}
		}
	}

	public Element getElement() {
		return element;
	}

	public boolean isInsertProgram() {
		return isInsertType;
	}

	/**
	 * There is no guard for an unloaded program; each direct WindowCanDoBusiness gets the number.
	 */
	public void setWindowNumber(String windowNumber) {
		for (Element el : element.getChildren()) {
			if (el.getView() instanceof WindowCanDoBusiness) {
				WindowCanDoBusiness windowCanDoBusiness = (WindowCanDoBusiness) el
						.getView();
				windowCanDoBusiness.setWindowNumber(windowNumber);
			}
		}
	}

	/**
	 * Each direct OverSignQueue gets the waiting data; an unloaded player ignores it.
	 */
	public void setNoticeOverSignQueue(String data) {
		if (element != null) {
			for (Element el : element.getChildren()) {
				if (el.getView() instanceof OverSignQueue) {
					OverSignQueue overSignQueue = (OverSignQueue) el.getView();
					overSignQueue.setWaitNumberQueue(data);
				}
			}
		}
	}

	private ExitListener exitListener;

	public void setExitListener(ExitListener exitListener) {
		this.exitListener = exitListener;
	}

	/**
	 * Host-side hooks for app exit, permissions, keyboard and the service-suspended dialogs; each
	 * wrapper below does nothing until a listener is set.
	 */
	public interface ExitListener {
		public void exitApp();

		public void checklibrary();

		public void requestPermissionsCamera();

		public void closeKeyboard();

		void setCurrentFocus(LinearLayout linearLayout);

		void setKeyboard(IdCardModel netData, boolean isPhone, boolean isAuto);

		void showServicesSuspended(
				Element element, EvaluateModel evaluateModel);

		void closeServicesSuspended();

		void showServicesSuspended_Government(
				Element element,
				EvaluateModel_Government evaluateModel_government);

		void closeServicesSuspended_Government();

	}

	public void requestPermissionsCamera() {
		if (exitListener != null) {
			exitListener.requestPermissionsCamera();
		}
	}

	/**
	 * Passes attentionElement, the last element recorded by the government methods, which may
	 * still be null.
	 */
	public void setShowServicesSuspended(EvaluateModel evaluateModel) {
		if (exitListener != null) {
			exitListener.showServicesSuspended(attentionElement, evaluateModel);
		}
	}

	public void setShowServicesSuspended_Government(
			EvaluateModel_Government evaluateModel_government) {
		if (exitListener != null) {
			exitListener.showServicesSuspended_Government(attentionElement,
					evaluateModel_government);
		}
	}

	public void setCloseServicesSuspended() {
		if (exitListener != null) {
			exitListener.closeServicesSuspended();
		}
	}

	public void setCloseServicesSuspended_Government() {
		if (exitListener != null) {
			exitListener.closeServicesSuspended_Government();
		}
	}

	public void setExit() {
		if (exitListener != null) {
			exitListener.exitApp();
		}
	}

	public void checklibrary() {
		if (exitListener != null) {
			exitListener.checklibrary();
		}
	}

	/**
	 * Built by ProgramViewManager.init and shared with hightLight, which posts and cancels it on
	 * handler.
	 */
	private Runnable task;

	public void setCurrentFocus(LinearLayout linearLayout) {
		if (exitListener != null) {
			exitListener.setCurrentFocus(linearLayout);
		}
	}

	public void setKeyboard(IdCardModel netData, boolean isPhone, boolean isAuto) {
		if (exitListener != null) {
			exitListener.setKeyboard(netData, isPhone, isAuto);
		}
	}

	public void closeKeyboard() {
		if (exitListener != null) {
			exitListener.closeKeyboard();
		}
	}

	/**
	 * Its looper is the one of the thread that constructs the player. ELEMENTTOID switches the
	 * root to the element in msg.obj; the other codes need a loaded root with at least one child.
	 * Returning false lets Handler continue to its own handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == ELEMENTTOID) {
				if (element != null) {
					Element et = (Element) msg.obj;
					ActionData actionData = new ActionData();
					// Same change action that changeData builds for typebyname, typebyid and
					// pageType.
					actionData.set("contentId", et.getElementData().get("id"));
					actionData.set("action", "change");
					element.doAction(actionData);
				}
			} else {
				if (element == null) {
					return false;
				}
				List<Element> list = element.getChildren();
				if (list == null || list.size() == 0) {
					return false;
				}
				switch (msg.what) {
				case SHOWDIALOG:
					// msg.obj must be an EvaluateModel_Government for this code, or the cast
					// throws.
					setShowServicesSuspended_Government((EvaluateModel_Government) msg.obj);
					break;
				case CLOSEDIALOG:
					setCloseServicesSuspended_Government();
					break;
				case GLOSE_VIEW:
				case GLOSE_VIEW_Government:
					// Ends the evaluation in each direct EvaluateContainer as its own timer does.
					MessageEvent messageEvent = new MessageEvent();
					// Government queue event with the appraise-end action, delivered to each
					// direct EvaluateContainer below.
					messageEvent.setEventId(MessageEvent.EVENT_GOVERNMENT_QUEUE);
					messageEvent.set("action", MessageEvent.GOVERNMENTQUEUE_APPRAISE_END);
					for (Element el : list) {
						if (el.getView() instanceof EvaluateContainer) {
							((EvaluateContainer) el.getView()).onMessageEvent(messageEvent);
						}
					}
					break;
				}
			}
			return false;
		}
	});
	/**
	 * Set by initElement and cleared by changeEvaluate_Government and its variant.
	 */
	private Element evaluateButtonElement;
	/**
	 * Scratch result of the last changeData lookup.
	 */
	private Element et;

	/**
	 * Reads the comment text and the satisfaction value from the element's data; "satisfaction"
	 * must hold a decimal integer, or parseInt throws NumberFormatException.
	 */
	public void initElement(Element element) {
		evaluateButtonElement = element;
		String string = evaluateButtonElement.getElementData().get(
				"DetailsofGoodBadComments");
		setDataToEvaluateSatisfiedView(string,
				Integer.parseInt(evaluateButtonElement.getElementData().get(
						"satisfaction")));
	}

	/**
	 * Looks one level inside each direct EvaluateContainer and gives every EvaluateSatisfiedView
	 * the text and id; needs a loaded program.
	 */
	public void setDataToEvaluateSatisfiedView(String string, int funcId) {
		for (Element el : element.getChildren()) {
			if (el.getView() instanceof EvaluateContainer) {
				List<Element> elementList = el.getChildren();
				for (Element element : elementList) {
					if (element.getView() instanceof EvaluateSatisfiedView) {
						EvaluateSatisfiedView evaluateSatisfiedView = (EvaluateSatisfiedView) element
								.getView();
						evaluateSatisfiedView.changeData(string, funcId);
					}
				}
			}
		}
	}

	/**签名组件**/
	public SignName setSignNameShow() {
		SignName signName = null;
		if (element != null) {
			for (Element el : element.getChildren()) {
				if (el.getView() instanceof SignName) {
					signName = (SignName) el.getView();
					signName.show();
				}
			}
		}
		return signName;
	}



}
