/*
 * Turns a lowercase type string, read from an element's data map under the "type" key, into a
 * layout object or an Android view. createLayout picks one of four layouts and falls back to the
 * absolute one. createView handles elements placed on a page: it first uses
 * isSonOfTableContainerOrScrollContainer to reject most elements nested inside table or scroll
 * containers, then maps the type to a new view and returns it hidden. Elements inside those
 * containers are built through createTableItemView, which makes the repeating container views, and
 * createTableItemViewItem, which makes the item views inside them. All four creators return a
 * fresh instance per call, and a view creator returns null when no type matches.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.playercomponents.components.AdProgram;
import cn.renleno.www.playercomponents.components.Attention;
import cn.renleno.www.playercomponents.components.Audio;
import cn.renleno.www.playercomponents.components.AutonomousReporter;
import cn.renleno.www.playercomponents.components.AutonomousReporterItem;
import cn.renleno.www.playercomponents.components.BackgroundView;
import cn.renleno.www.playercomponents.components.BatteryState;
import cn.renleno.www.playercomponents.components.BootVideo;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.playercomponents.components.Button;
import cn.renleno.www.playercomponents.components.ButtonEvent;
import cn.renleno.www.playercomponents.components.ButtonSecondaryMenuClick;
import cn.renleno.www.playercomponents.components.CVBSView;
import cn.renleno.www.playercomponents.components.CallRoomContainer;
import cn.renleno.www.playercomponents.components.CallRoomItem;
import cn.renleno.www.playercomponents.components.CallSettings;
import cn.renleno.www.playercomponents.components.CallWinContainer;
import cn.renleno.www.playercomponents.components.CallWinItem;
import cn.renleno.www.playercomponents.components.CallingDevice;
import cn.renleno.www.playercomponents.components.CheckMachineContainer;
import cn.renleno.www.playercomponents.components.ClinicRegistrationContainer;
import cn.renleno.www.playercomponents.components.ClinicRegistrationItem;
import cn.renleno.www.playercomponents.components.ClinicRoom;
import cn.renleno.www.playercomponents.components.CollectFeesText;
import cn.renleno.www.playercomponents.components.ComprehensiveScreen;
import cn.renleno.www.playercomponents.components.DateUI;
import cn.renleno.www.playercomponents.components.DocSurface;
import cn.renleno.www.playercomponents.components.DoctorContainer;
import cn.renleno.www.playercomponents.components.DoctorItem;
import cn.renleno.www.playercomponents.components.DoctorScheduleContainer;
import cn.renleno.www.playercomponents.components.Evaluate;
import cn.renleno.www.playercomponents.components.EvaluateButton;
import cn.renleno.www.playercomponents.components.FaceReco2;
import cn.renleno.www.playercomponents.components.FaultReport;
import cn.renleno.www.playercomponents.components.Flash;
import cn.renleno.www.player.components.component.base.Gif;
import cn.renleno.www.playercomponents.components.InPatient;
import cn.renleno.www.playercomponents.components.InpatientContainers;
import cn.renleno.www.playercomponents.components.InpatientItems;
import cn.renleno.www.playercomponents.components.InpatientSecurityInfo;
import cn.renleno.www.playercomponents.components.InteractionReturntime;
import cn.renleno.www.playercomponents.components.JLGrade;
import cn.renleno.www.playercomponents.components.MedicalHost;
import cn.renleno.www.playercomponents.components.MeetingContainer;
import cn.renleno.www.playercomponents.components.MeetingItem;
import cn.renleno.www.playercomponents.components.MeetingRoomItem;
import cn.renleno.www.playercomponents.components.MeetingRoomItemContainer;
import cn.renleno.www.playercomponents.components.Network;
import cn.renleno.www.playercomponents.components.OverNumber;
import cn.renleno.www.playercomponents.components.OverNumber1;
import cn.renleno.www.playercomponents.components.PatientContainer;
import cn.renleno.www.playercomponents.components.PatientItem;
import cn.renleno.www.playercomponents.components.Pharmacy;
import cn.renleno.www.playercomponents.components.PictureSurfaceEx;
import cn.renleno.www.playercomponents.components.PlayerInfoItem;
import cn.renleno.www.playercomponents.components.PollingAccess;
import cn.renleno.www.playercomponents.components.QrCodeImage;
import cn.renleno.www.playercomponents.components.Queue;
import cn.renleno.www.playercomponents.components.QueueCallMsg;
import cn.renleno.www.playercomponents.components.QueueData;
import cn.renleno.www.playercomponents.components.QueueDataContainer;
import cn.renleno.www.playercomponents.components.QueueDataItem;
import cn.renleno.www.playercomponents.components.QueueDataNew;
import cn.renleno.www.playercomponents.components.QueuedataItemContainer;
import cn.renleno.www.playercomponents.components.QueuingContainer;
import cn.renleno.www.playercomponents.components.QueuingItem;
import cn.renleno.www.playercomponents.components.RealLabel;
import cn.renleno.www.playercomponents.components.RealTable;
import cn.renleno.www.playercomponents.components.RssText;
import cn.renleno.www.player.components.component.base.RunApk;
import cn.renleno.www.playercomponents.components.Schedule;
import cn.renleno.www.playercomponents.components.Schedule2;
import cn.renleno.www.playercomponents.components.ScreenReport;
import cn.renleno.www.playercomponents.components.ScrollContainer;
import cn.renleno.www.playercomponents.components.SoundRecording;
import cn.renleno.www.playercomponents.components.Statepanel;
import cn.renleno.www.playercomponents.components.StreamVideo;
import cn.renleno.www.playercomponents.components.Subtitles;
import cn.renleno.www.playercomponents.components.Summary;
import cn.renleno.www.playercomponents.components.Surgery;
import cn.renleno.www.playercomponents.components.SurgeryContainer;
import cn.renleno.www.playercomponents.components.SurgeryItem;
import cn.renleno.www.playercomponents.components.SurgeryListContainer;
import cn.renleno.www.playercomponents.components.SyncPicture;
import cn.renleno.www.playercomponents.components.TVCountdownInsertion;
import cn.renleno.www.playercomponents.components.TVMessageBox;
import cn.renleno.www.playercomponents.components.TVModular;
import cn.renleno.www.player.components.component.base.Table;
import cn.renleno.www.playercomponents.components.TableAttrItem;
import cn.renleno.www.playercomponents.components.TableBodyContainer;
import cn.renleno.www.playercomponents.components.TableContainer;
import cn.renleno.www.playercomponents.components.TakeNumber;
import cn.renleno.www.playercomponents.components.Teller;
import cn.renleno.www.playercomponents.components.TellerInfo;
import cn.renleno.www.playercomponents.components.TellerInfoItem;
import cn.renleno.www.playercomponents.components.Text;
import cn.renleno.www.playercomponents.components.TijianCallingDevice;
import cn.renleno.www.playercomponents.components.TimeUI;
import cn.renleno.www.playercomponents.components.TimerShaft;
import cn.renleno.www.playercomponents.components.Title;
import cn.renleno.www.playercomponents.components.VeriableUI;
import cn.renleno.www.playercomponents.components.VeriableUILv1;
import cn.renleno.www.playercomponents.components.Video;
import cn.renleno.www.playercomponents.components.Video2;
import cn.renleno.www.playercomponents.components.VideoVlc;
import cn.renleno.www.playercomponents.components.WardAreaCall;
import cn.renleno.www.playercomponents.components.WardCallWin;
import cn.renleno.www.playercomponents.components.WardInfo;
import cn.renleno.www.playercomponents.components.WardInpatientInfo;
import cn.renleno.www.playercomponents.components.WardRoom;
import cn.renleno.www.playercomponents.components.WardStatisticsContainer;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoContainer;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoitem;
import cn.renleno.www.playercomponents.components.WardStatisticsItem;
import cn.renleno.www.playercomponents.components.WaterCard;
import cn.renleno.www.playercomponents.components.Weather;
import cn.renleno.www.playercomponents.components.Web2;
import cn.renleno.www.playercomponents.components.WebTencentX5;
import cn.renleno.www.playercomponents.components.WeekDate;
import cn.renleno.www.playercomponents.components.WeiXin;
import cn.renleno.www.playercomponents.components.WorldClockUI;
import cn.renleno.www.playercomponents.components.util.QueuePrintButton;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.layout.Absolute1;
import cn.renleno.www.playercomponents.layout.Interaction;
import cn.renleno.www.playercomponents.layout.Time;
import cn.renleno.www.playercomponents.layout.TimeSequence;

/**
 * Holds only constants and static creator methods and keeps no state between calls, so the same
 * input always produces the same kind of object.
 */
public final class Factory {

	/**
	 * The two mode flags use separate bits (0x1 and 0x2), so they can be combined with a bitwise
	 * OR without overlapping.
	 */
	public final static int SCROLLER_MODE = 0x1;
	public final static int BLINDS_MODE = 0x2;

	/**
	 * strType must not be null, because it is lowercased before any comparison. Unknown names fall
	 * through to the last else and get the same Absolute1 layout as "absolute", so the result is
	 * never null.
	 */
	public static ILayout createLayout(String strType) {
		// Lowercasing first makes the match case-insensitive; for example "TimeSequence" matches
		// the "timesequence" branch.
		strType = strType.toLowerCase();
		ILayout ret;
		if (strType.equals("absolute"))
			ret = new Absolute1();
		else if (strType.equals("time"))
			ret = new Time();
		else if (strType.equals("timesequence"))
			ret = new TimeSequence();
		else if (strType.equals("interaction"))
			ret = new Interaction();
		else
			ret = new Absolute1();

		// Each call builds a new layout object; no instance is cached or shared.
		return ret;
	}

	/**
	 * Builds the view for one element from its "type" value. The element's data map must not be
	 * null. A missing type becomes the empty string, which matches no branch and yields null.
	 * Descendants of a table or scroll container are restricted before the lookup. A
	 * "tablecontainer" gets a TableContainer only when its grandparent, the grandparent's data, or
	 * the grandparent's type is missing or is not "tablecontainer". Any view created here is
	 * returned with visibility GONE.
	 */
	public static View createView(Element e, Context context) {
		// The raw value can be mixed case and is only lowercased further down, after the container
		// check.
		String szType = e.getElementData().get("type");
		if (szType == null)
			szType = "";
		// 容器的儿子，只能是TableItem或ScrollItem，其它视作非法
		if (isSonOfTableContainerOrScrollContainer(e)) {
			// This comparison runs before lowercasing and is case-sensitive, so only the exact
			// lowercase spellings survive. For example, a "text" element under a scrollcontainer,
			// at any depth, becomes "", matches nothing and makes createView return null. That
			// leaves such elements to the table-item creators.
			if (!szType.equals("tableattritem")
					&& !szType.equals("tablebodycontainer"))
				szType = "";
		}

		// Every branch below compares against lowercase literals, so this lowercasing is what lets
		// "Picture" match "picture".
		szType = szType.toLowerCase();
		// Stays null when no branch below matches. The caller must handle a null return for
		// unknown or rejected types.
		View ret = null;
		if (szType.equals("container"))
			ret = new BackgroundView(context);
		else if (szType.equals("picture"))
			ret = new PictureSurfaceEx(context);
		else if (szType.equals("gif"))
			ret = new Gif(context);
		else if (szType.equals("video")) {
			// May be null; "vlc".equalsIgnoreCase(null) is simply false, so a missing playerType
			// goes to the other branches.
			String playerType = e.getElementData().get("playerType");
			// The VLC view is chosen only when both conditions hold: playerType is "vlc" in any
			// case, and the shared provider from DataProviderUtil reports the VLC plugins present.
			// Otherwise the element's own provider decides between Video2 (isA83T true) and Video.
			// Note that the two checks use different provider sources.
			if ("vlc".equalsIgnoreCase(playerType) && DataProviderUtil.getInstance().getDataProvider().checkVlcPlugins())
				ret = new VideoVlc(context);
			else if (e.getDataProvider().isA83T(context))
				ret = new Video2(context);
			else
				ret = new Video(context);
		}
		else if (szType.equals("title"))
			ret = new Title(context);
		else if (szType.equals("text"))
			ret = new Text(context);
		else if (szType.equals("web"))
			ret = new Web2(context);
		else if (szType.equals("browser"))
			ret = new WebTencentX5(context);
		else if (szType.equals("date"))
			ret = new DateUI(context);
		else if (szType.equals("time"))
			ret = new TimeUI(context);
		else if (szType.equals("audio"))
			ret = new Audio(context);
		else if (szType.equals("broadcastaudio"))
			ret = new BroadcastAudio(context);
		else if (szType.equals("flash"))
			ret = new Flash(context);
		else if (szType.equals("document"))
			ret = new DocSurface(context);
		else if (szType.equals("weather"))
			ret = new Weather(context);
		else if (szType.equals("highwayinfo"))
			ret = new VeriableUI(context);
		else if (szType.equals("syncpicture"))
			ret = new SyncPicture(context);
		else if (szType.equals("streamvideo"))
			ret = new StreamVideo(context);
		else if (szType.equals("adarea"))
			ret = new AdProgram(context);
		else if (szType.equals("queuenew"))
			ret = new Queue(context);
		else if (szType.equals("worldclock"))
			ret = new WorldClockUI(context);
		else if (szType.equals("custom"))
			ret = new VeriableUILv1(context);
		else if (szType.equals("table"))
			ret = new Table(context);
		else if (szType.equals("button"))
			ret = new Button(context);
		else if (szType.equals("statepanel"))
			ret = new Statepanel(context);
		else if (szType.equals("weixin"))
			ret = new WeiXin(context);
		else if (szType.equals("watercard"))
			ret = new WaterCard(context);
		else if (szType.equals("timershaft"))
			ret = new TimerShaft(context);
		else if (szType.equals("rss"))
			ret = new RssText(context);
		else if (szType.equals("real-label"))
			ret = new RealLabel(context);
		else if (szType.equals("real-table"))
			ret = new RealTable(context);
		else if (szType.equals("summary"))
			ret = new Summary(context);
		else if (szType.equals("facereco"))
			ret = new FaceReco2(context);
		else if (szType.equals("pharmacy"))
			ret = new Pharmacy(context);
		else if (szType.equals("queuedata"))
			ret = new QueueData(context);
		else if (szType.equals("clinicroom"))
			ret = new ClinicRoom(context);
		else if (szType.equals("ward"))
			ret = new WardRoom(context);
		else if (szType.equals("schedule"))
			ret = new Schedule(context);
		else if (szType.equals("schedule2"))
			ret = new Schedule2(context);
		else if (szType.equals("inpatient"))
			ret = new InPatient(context);
		else if (szType.equals("avin"))
			ret = new CVBSView(context);
		else if (szType.equals("overnumber"))
			ret = new OverNumber(context);
		else if (szType.equals("overnumber1"))
			ret = new OverNumber1(context);
		else if (szType.equals("surgery"))
			ret = new Surgery(context);
		else if (szType.equals("queuedatanew"))
			ret = new QueueDataNew(context);
		else if (szType.equals("wardinpatientinfo"))
			ret = new WardInpatientInfo(context);
		else if (szType.equals("wardinpatientcall"))
			ret = new WardAreaCall(context);
		else if (szType.equals("wardcallwin"))
			ret = new WardCallWin(context);
		else if (szType.equals("wardinfo"))
			ret = new WardInfo(context);
		else if (szType.equals("doctorscheduling"))
			ret = new JLGrade(context);
		else if (szType.equals("runapk"))
			ret = new RunApk(context);
		else if (szType.equals("queuecallmsg"))
			ret = new QueueCallMsg(context);
		else if (szType.equals("comprehensivescreen"))
			ret = new ComprehensiveScreen(context);
		else if (szType.equals("week"))
			ret = new WeekDate(context);
		else if (szType.equals("tvmodule"))
			ret = new TVModular(context);
		else if (szType.equals("network"))
			ret = new Network(context);
		else if (szType.equals("bootvideo"))
			ret = new BootVideo(context);
		else if (szType.equals("tvcountdowninsertion"))
			ret = new TVCountdownInsertion(context);
		else if (szType.equals("tellerlogin"))
			ret = new Teller(context);
		else if (szType.equals("tellercontainer"))
			ret = new TellerInfo(context);
		else if (szType.equals("tellerinfoitem"))
			ret = new TellerInfoItem(context);
		else if (szType.equals("tipelement"))
			ret = new Attention(context);
		else if (szType.equals("evaluatecontainer"))
			ret = new Evaluate(context);
		else if (szType.equals("evaluateitem"))
			ret = new EvaluateButton(context);
		else if (szType.equals("collectfees"))
			ret = new CollectFeesText(context);
		else if (szType.equals("evaluationmenubutton"))
			ret = new ButtonSecondaryMenuClick(context);
		else if (szType.equals("soundrecording"))
			ret = new SoundRecording(context);
		else if (szType.equals("autonomousreporter"))
			ret = new AutonomousReporter(context);
		else if (szType.equals("autonomousreporteritem"))
			ret = new AutonomousReporterItem(context);
		else if (szType.equals("interactionreturntime"))
			ret = new InteractionReturntime(context);
		else if (szType.equals("screenreport"))
			ret = new ScreenReport(context);
		else if (szType.equals("yhdjys"))
			ret = new MedicalHost(context);
		else if (szType.equals("androidcaller"))   //安卓叫号器
			ret = new CallingDevice(context);
		else if (szType.equals("tijianandroidcaller")) //体检安卓叫号器
			ret = new TijianCallingDevice(context);
		else if (szType.equals("inpatientcontainer")) {
			// The parent, its data map and its type must all be non-null here, because equals is
			// called on the type directly. When the parent's type is exactly "tablecontainer",
			// this method builds no view.
			Element parent = e.getParent();
			if (!parent.getElementData().get("type").equals("tablecontainer"))
				ret = new InpatientContainers(context);
			else {
				ret = null;
			}
		} else if (szType.equals("inpatientitem")) {
			// Same rule as the inpatient container, applied to the grandparent instead. The
			// element must therefore have two ancestors, each with a non-null type, or the chained
			// calls throw.
			Element parent = e.getParent().getParent();
			if (!parent.getElementData().get("type").equals("tablecontainer"))
				ret = new InpatientItems(context);
			else {
				ret = null;
			}
		} else if (szType.equals("inpatientsecurityinfo"))
			ret = new InpatientSecurityInfo(context);
		else if (szType.equals("qrcodeimage"))
			ret = new QrCodeImage(context);
		else if (szType.equals("playerinfoitem"))
			ret = new PlayerInfoItem(context);
		else if (szType.equals("wardstatisticsinfoitem"))
			ret = new WardStatisticsInfoitem(context);
		else if (szType.equals("wardstatisticsitem"))
			ret = new WardStatisticsItem(context);
		else if (szType.equals("tablecontainer")
				&& (e.getParent() == null ||
				e.getParent().getParent() == null ||
				e.getParent().getParent().getElementData() == null ||
				!"tablecontainer".equals(e.getParent().getParent().getElementData().get("type"))
				)
				)
			ret = new TableContainer(context);
		else if (szType.equals("scrollcontainer"))
			ret = new ScrollContainer(context);
		else if (szType.equals("buttonevent"))
			ret = new ButtonEvent(context);
		else if (szType.equals("surgerycontainer"))
			ret = new SurgeryContainer(context, false);
		else if (szType.equals("surgeryitem"))
			ret = new SurgeryItem(context);
		else if (szType.equals("callsettings"))
			ret = new CallSettings(context);
		else if (szType.equals("callroomcontainer"))
			ret = new CallRoomContainer(context);
		else if (szType.equals("callroomitem"))
			ret = new CallRoomItem(context);

		else if (szType.equals("checkmachinecontainer"))
			ret = new CheckMachineContainer(context);

		else if (szType.equals("clinicregistrationcontainer")) {
			ret = new ClinicRegistrationContainer(context);
		} else if (szType.equals("clinicregistrationitem"))
			ret = new ClinicRegistrationItem(context);
		else if (szType.equals("tvmessagebox"))
			ret = new TVMessageBox(context);
		else if (szType.equals("faultreport"))
			ret = new FaultReport(context);
		else if (szType.equals("patientcontainer"))
			ret = new PatientContainer(context);
		else if (szType.equals("patientitem"))
			ret = new PatientItem(context);
		else if (szType.equals("queueprintbutton"))
			ret = new QueuePrintButton(context);
		else if (szType.equals("wardstatisticsinfocontainer"))
			ret = new WardStatisticsInfoContainer(context);
		else if (szType.equals("wardstatisticscontainer"))
			ret = new WardStatisticsContainer(context);
		else if (szType.equals("queuedatacontainer"))
			ret = new QueueDataContainer(context);
		else if (szType.equals("surgerylistcontainer"))
			ret = new SurgeryListContainer(context);
		else if (szType.equals("queuedataitemcontainer")) {
			// A null parent or a parent of type "tablecontainer" leaves ret null, so no view is
			// built. The parent's data map and type are assumed non-null once the parent exists.
			if (e.getParent() != null && !e.getParent().getElementData().get("type").equals("tablecontainer")) {
				ret = new QueuedataItemContainer(context);
			}
		} else if (szType.equals("meetingroomitemcontainer")) {
			// Same parent rule as the queue-data item container: no view when the parent is
			// missing or is exactly "tablecontainer".
			if (e.getParent() != null && !e.getParent().getElementData().get("type").equals("tablecontainer")) {
				ret = new MeetingRoomItemContainer(context);
			}
		} else if (szType.equals("callwincontainer"))
			ret = new CallWinContainer(context);
		else if (szType.equals("callwinitem"))
			ret = new CallWinItem(context);
		else if (szType.equals("pollingaccess"))
			ret = new PollingAccess(context);
		else if (szType.equals("doctorschedulecontainer"))
			ret = new DoctorScheduleContainer(context);
		else if (szType.equals("batterstate"))
			ret = new BatteryState(context);
		else if (szType.equals("tableattritem"))
			ret = new TableAttrItem(context);
		else if (szType.equals("tablebodycontainer"))
			ret = new TableBodyContainer(context);
		else if(szType.equals("queuingcontainer"))
			ret = new QueuingContainer(context);
		else if(szType.equals("queuingitem"))
			ret = new QueuingItem(context);
		else if (szType.equals("meetingcontainer"))
			ret = new MeetingContainer(context);
		else if (szType.equals("meetingitem"))
			ret = new MeetingItem(context);
		else if (szType.equals("subtitles"))
			ret = new Subtitles(context);
		else if(szType.equals("takenumber"))
			ret = new TakeNumber(context);
		// New views start hidden, so a created element takes no layout space until later code
		// makes it visible. A null result skips this step.
		if (ret != null)
			ret.setVisibility(View.GONE);

		// Null here means one of four things: the type was missing, the type was unknown, the type
		// was blanked by the container check, or a parent rule rejected the element.
		return ret;
	}

	/**
	 * 判断自己是否是另一个容器的子容器中
	 */
	public static boolean isSonOfTableContainerOrScrollContainer(Element e) {
		// Defaults to false, which is also the result for a null element.
		boolean ret = false;
		if (e != null) {
			// Only the direct parent is tested in this call; higher ancestors are reached through
			// the recursion below.
			Element parent = e.getParent();
			// The type test ignores case, unlike the exact-match checks in createView. So a parent
			// typed "ScrollContainer" still counts. A parent with null data is not a match, but
			// the search still continues above it.
			if (parent != null
					&& parent.getElementData() != null
					&& ("tablecontainer".equalsIgnoreCase(parent
					.getElementData().get("type")) || "scrollcontainer"
					.equalsIgnoreCase(parent.getElementData().get("type")))) {
				// Stops at the first matching ancestor, so the closest table or scroll container
				// wins.
				ret = true;
			} else if (parent != null) {//需要递归查找所有父容器类型
				// Climbs one level per call until a matching ancestor is found or the root (null
				// parent) returns false. For example, a text inside a tablebodycontainer inside a
				// tablecontainer returns true on the second step. The recursion depth equals the
				// element's depth in the tree.
				ret = isSonOfTableContainerOrScrollContainer(parent);
			}
		}
		return ret;
	}

	/**
	 * Builds a repeating container view for a table or scroll container. szElementType1 acts as a
	 * filter: when it is empty, any type is accepted; otherwise it must equal the element's type
	 * ignoring case. Known container types map straight to their views, and SurgeryContainer gets
	 * true here where createView passes false. Any other type falls back to parsing szElementType.
	 * Unlike createView, the result is not hidden.
	 */
	public static TableItem createTableItemView(
			String szElementType1, String szElementType, Element e,
			Context context) {

		// The element's data map must not be null; a missing type is treated like an empty one.
		String szType = e.getElementData().get("type");
		if (szType == null)
			szType = "";

		// Lowercased so it can be compared with the lowercased filter and the literals below.
		szType = szType.toLowerCase();

		TableItem ret = null;
		// For example, szElementType1 "DoctorContainer" and type "doctorcontainer" pass because
		// both sides are lowercased. A non-empty filter such as "patientcontainer" against type
		// "doctorcontainer" skips every branch and returns null.
		if (TextUtils.isEmpty(szElementType1) || szType.equals(szElementType1.toLowerCase())) {
			if (szType.equals("patientcontainer"))
				ret = new PatientContainer(context);
			else if (szType.equals("inpatientcontainer"))
				ret = new InpatientContainers(context);
			else if (szType.equals("doctorcontainer"))
				ret = new DoctorContainer(context);
			else if (szType.equals("surgerycontainer"))
				ret = new SurgeryContainer(context, true);
			else if (szType.equals("queuedataitemcontainer"))
				ret = new QueuedataItemContainer(context);
			else if (szType.equals("callwincontainer"))
				ret = new CallWinContainer(context);
			else if (szType.equals("clinicregistrationcontainer")) {
				ret = new ClinicRegistrationContainer(context);
			} else if (szType.equals("wardstatisticscontainer")) {
				ret = new WardStatisticsContainer(context);
			} else if (szType.equals("meetingroomitemcontainer")) {
				ret = new MeetingRoomItemContainer(context);
			} else if (szType.equals("meetingcontainer")) {
				ret = new MeetingContainer(context);
			} else if (!TextUtils.isEmpty(szElementType)) {
				// The fallback reads the text between the first and last colon. For example,
				// "row:callroomitem:1" yields "callroomitem" and a CallRoomItem.
				// "a:b:callroomitem:c" yields "b:callroomitem" and no view. A single colon makes
				// firstIndex equal lastIndex, so nothing is extracted.
				int firstIndex = szElementType.indexOf(":");
				int lastIndex = szElementType.lastIndexOf(":");
				if (firstIndex >= 0 && lastIndex >= 0 && firstIndex < lastIndex){
					// This substring is not lowercased, so it must be exactly "callroomitem" to
					// match.
					String subStr = szElementType.substring(firstIndex + 1, lastIndex);
					if ("callroomitem".equals(subStr)) {
						ret = new CallRoomItem(context);
					}
				}
			}
		}

		// Null means the filter rejected the element or neither its type nor szElementType named a
		// known container.
		return ret;
	}

	/**
	 * Builds the item views that go inside the containers made by createTableItemView. It also
	 * accepts nested tablecontainer and scrollcontainer elements and plain text, none of which are
	 * subject to the ancestor check in createView. The element's data map must not be null. Views
	 * are returned without changing their visibility.
	 */
	public static View createTableItemViewItem(Element e,
			Context context) {

		// A missing type becomes empty and yields null, as in the other creators.
		String szType = e.getElementData().get("type");
		if (szType == null)
			szType = "";

		// Lowercased so mixed-case types such as "PatientItem" still match the literals below.
		szType = szType.toLowerCase();

		View ret = null;
		if (szType.equals("patientitem"))
			ret = new PatientItem(context);
		else if (szType.equals("inpatientitem"))
			ret = new InpatientItems(context);
		else if (szType.equals("doctoritem"))
			ret = new DoctorItem(context);
		else if (szType.equals("surgeryitem"))
			ret = new SurgeryItem(context);
		else if (szType.equals("queuedataitem"))
			ret = new QueueDataItem(context);
		else if (szType.equals("tablecontainer"))
			ret = new TableContainer(context);
		else if (szType.equals("scrollcontainer"))
			ret = new ScrollContainer(context);
		else if (szType.equals("callwinitem"))
			ret = new CallWinItem(context);
		else if (szType.equals("clinicregistrationitem"))
			ret = new ClinicRegistrationItem(context);
		else if (szType.equals("wardstatisticsitem"))
			ret = new WardStatisticsItem(context);
		else if (szType.equals("text"))
			ret = new Text(context);
		else if (szType.equals("meetingroomitem")) {
			ret = new MeetingRoomItem(context);
		} else if (szType.equals("meetingitem")) {
			ret = new MeetingItem(context);
		}

		// Null for any type not listed above, including every container type except the two nested
		// container types.
		return ret;
	}
}
