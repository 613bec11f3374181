/*
 * Turns layout and element descriptions into Android objects: createLayout maps a layout type
 * string to an ILayout, and createView maps an element's "type" entry to a new component View
 * through a long chain of type comparisons. Elements nested anywhere under a table or scroll
 * container are mostly blanked out of createView by isSonOfTableContainerOrScrollContainer. They
 * are instead built through createTableItemView for row containers and createTableItemViewItem for
 * cells and items. Each factory returns null when no type matches, so callers must handle a
 * missing view. The class holds no state beyond the static duplicate-name check.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.player.components.component.base.AdProgram;
import cn.renleno.www.player.components.component.base.Audio;
import cn.renleno.www.player.components.component.base.BackgroundView;
import cn.renleno.www.player.components.component.base.BatteryState;
import cn.renleno.www.player.components.component.base.Button;
import cn.renleno.www.player.components.component.base.CVBSView;
import cn.renleno.www.player.components.component.base.DateUI;
import cn.renleno.www.player.components.component.base.Gif;
import cn.renleno.www.player.components.component.base.Network;
import cn.renleno.www.player.components.component.base.PictureSurfaceEx;
import cn.renleno.www.player.components.component.base.QrCodeImage;
import cn.renleno.www.player.components.component.base.RunApk;
import cn.renleno.www.player.components.component.base.Statepanel;
import cn.renleno.www.player.components.component.base.StreamVideo;
import cn.renleno.www.player.components.component.base.Table;
import cn.renleno.www.player.components.component.base.Text;
import cn.renleno.www.player.components.component.base.TimeUI;
import cn.renleno.www.player.components.component.base.TimerShaft;
import cn.renleno.www.player.components.component.base.Title;
import cn.renleno.www.player.components.component.base.VeriableUILv1;
import cn.renleno.www.player.components.component.base.Video;
import cn.renleno.www.player.components.component.base.Video2;
import cn.renleno.www.player.components.component.base.VideoVlc;
import cn.renleno.www.player.components.component.base.Weather;
import cn.renleno.www.player.components.component.base.Web;
import cn.renleno.www.player.components.component.base.WeekUI;
import cn.renleno.www.player.components.component.base.WorldClockUI;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.BusinessAndWaitCount;
import cn.renleno.www.player.components.component.government.BusinessVolume;
import cn.renleno.www.player.components.component.government.EvaluateContainer;
import cn.renleno.www.player.components.component.government.EvaluateItem;
import cn.renleno.www.player.components.component.government.EvaluateSatisfiedView;
import cn.renleno.www.player.components.component.government.OverSignQueue;
import cn.renleno.www.player.components.component.government.Queuesynthesize;
import cn.renleno.www.player.components.component.government.ShiftInfo;
import cn.renleno.www.player.components.component.government.ShiftInfoItem;
import cn.renleno.www.player.components.component.government.SignName;
import cn.renleno.www.player.components.component.government.SoftLog;
import cn.renleno.www.player.components.component.government.TakeTicketButton;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.component.government.TellerInfoItem;
import cn.renleno.www.player.components.component.government.ThroughCompositeScreen;
import cn.renleno.www.player.components.component.government.ThroughScreenItem;
import cn.renleno.www.player.components.component.government.ThroughScreenRegion;
import cn.renleno.www.player.components.component.government.ThroughScreenWindowContainer;
import cn.renleno.www.player.components.component.government.ThroughWaitNumber;
import cn.renleno.www.player.components.component.government.WaitNumber;
import cn.renleno.www.player.components.component.government.WindowCanDoBusiness;
import cn.renleno.www.player.components.component.government.WindowScreenContainer;
import cn.renleno.www.player.components.component.government.WindowScreenInfoItem;
import cn.renleno.www.player.components.component.government.WindowScreenState;
import cn.renleno.www.player.components.component.hospital.AutonomousReporter;
import cn.renleno.www.player.components.component.hospital.AutonomousReporterItem;
import cn.renleno.www.player.components.component.hospital.BootVideo;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.ButtonEvent;
import cn.renleno.www.player.components.component.hospital.ButtonSecondaryMenuClick;
import cn.renleno.www.player.components.component.hospital.CallRoomContainer;
import cn.renleno.www.player.components.component.hospital.CallRoomItem;
import cn.renleno.www.player.components.component.hospital.CallSettings;
import cn.renleno.www.player.components.component.hospital.CallWinContainer;
import cn.renleno.www.player.components.component.hospital.CallWinItem;
import cn.renleno.www.player.components.component.hospital.CheckMachineContainer;
import cn.renleno.www.player.components.component.hospital.ClinicRegistrationContainer;
import cn.renleno.www.player.components.component.hospital.ClinicRegistrationItem;
import cn.renleno.www.player.components.component.hospital.CollectFeesText;
import cn.renleno.www.player.components.component.hospital.ComprehensiveScreen;
import cn.renleno.www.player.components.component.hospital.DocSurface;
import cn.renleno.www.player.components.component.hospital.DoctorContainer;
import cn.renleno.www.player.components.component.hospital.DoctorItem;
import cn.renleno.www.player.components.component.hospital.DoctorScheduleContainer;
import cn.renleno.www.player.components.component.hospital.FaultReport;
import cn.renleno.www.player.components.component.hospital.InpatientContainers;
import cn.renleno.www.player.components.component.hospital.InpatientItems;
import cn.renleno.www.player.components.component.hospital.InpatientSecurityInfo;
import cn.renleno.www.player.components.component.hospital.InteractionReturntime;
import cn.renleno.www.player.components.component.hospital.MedicalHost;
import cn.renleno.www.player.components.component.hospital.PatientContainer;
import cn.renleno.www.player.components.component.hospital.PatientItem;
import cn.renleno.www.player.components.component.hospital.PharmacyContainer;
import cn.renleno.www.player.components.component.hospital.PharmacyItem;
import cn.renleno.www.player.components.component.hospital.PlayerInfoItem;
import cn.renleno.www.player.components.component.hospital.PollingAccess;
import cn.renleno.www.player.components.component.hospital.QueueCallMsg;
import cn.renleno.www.player.components.component.hospital.QueueDataContainer;
import cn.renleno.www.player.components.component.hospital.QueueDataItem;
import cn.renleno.www.player.components.component.hospital.QueuedataItemContainer;
import cn.renleno.www.player.components.component.hospital.QueuingContainer;
import cn.renleno.www.player.components.component.hospital.QueuingItem;
import cn.renleno.www.player.components.component.hospital.ScrollContainer;
import cn.renleno.www.player.components.component.hospital.SoundRecording;
import cn.renleno.www.player.components.component.hospital.SurgeryContainer;
import cn.renleno.www.player.components.component.hospital.SurgeryItem;
import cn.renleno.www.player.components.component.hospital.TVModular;
import cn.renleno.www.player.components.component.hospital.TableAttrItem;
import cn.renleno.www.player.components.component.hospital.TableBodyContainer;
import cn.renleno.www.player.components.component.hospital.TableContainer;
import cn.renleno.www.player.components.component.hospital.Teller;
import cn.renleno.www.player.components.component.hospital.WardAreaCall;
import cn.renleno.www.player.components.component.hospital.WardCallWin;
import cn.renleno.www.player.components.component.hospital.WardInfo;
import cn.renleno.www.player.components.component.hospital.WardInpatientInfo;
import cn.renleno.www.player.components.component.hospital.WardStatisticsContainer;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoContainer;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoitem;
import cn.renleno.www.player.components.component.hospital.WardStatisticsItem;
import cn.renleno.www.player.components.component.hospital.util.QueuePrintButton;
import cn.renleno.www.player.components.component.hospital.util.TijianCallingDevice;
import cn.renleno.www.player.components.layout.Absolute;
import cn.renleno.www.player.components.layout.Interaction;
import cn.renleno.www.player.components.layout.Time;
import cn.renleno.www.player.components.layout.TimeSequence;
import cn.renleno.www.player.global.interfaces.ILayout;
import cn.renleno.www.player.services.board.SmdtA83TBoard;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.ToastUtil;

/**
 * Static-only factory; every member is static, and the only mutable state is the checkElementType
 * flag shared by all createView calls.
 */
public final class Factory {
    /**
     * Public mode constants with the distinct values 2 and 1; nothing in this class reads them.
     */
    public static final int BLINDS_MODE = 2;
    public static final int SCROLLER_MODE = 1;
    /**
     * Computed once, when the class is first initialised, by ElementType.checkElementType(). While
     * it is false, every createView call shows a toast and returns null. It is public and not
     * final, so other code can reassign it.
     */
    public static boolean checkElementType = ElementType.checkElementType();

    /**
     * Never returns null: an unknown, empty or null type string falls back to an Absolute layout.
     */
    public static ILayout createLayout(String type) {
        // Lower-casing makes the match case-insensitive, so "TimeSequence" and "TIMESEQUENCE" both
        // reach the "timesequence" branch. A null type becomes "" and so takes the Absolute
        // fallback.
        String _type = type != null ? type.toLowerCase() : "";
        ILayout layout = null;
        if (_type.equals("absolute")) {
            layout = new Absolute();
        } else if (_type.equals("time")) {
            layout = new Time();
        } else if (_type.equals("timesequence")) {
            layout = new TimeSequence();
        } else if (_type.equals("interaction")) {
            layout = new Interaction();
        }
        // For example, "grid" matches no branch, layout stays null and a new Absolute is returned.
        return layout != null ? layout : new Absolute();
    }

    /**
     * Builds the component View for one element from its "type" entry. A few types also look at
     * the element's ancestors or its "playerType" entry. Returns null when the duplicate-name
     * check failed or no branch matches. Any view that is built starts out GONE, so the caller is
     * responsible for showing it later. Assumes element and its element data are non-null, since
     * both are dereferenced before any check.
     */
    public static View createView(Element element, Context context) {
        View componentView = null;
        // Guards the whole chain; when the static check failed, no component of any type is built,
        // and the user sees a toast reporting duplicate names in ElementType.
        if (!checkElementType) {
            ToastUtil.showToast(context, "元素类型ElementType出现重名！");
            return null;
        }
        // The raw type may be null or mixed-case; both are normalised below before any comparison.
        String type = element.getElementData().get("type");
        // Java precedence groups this as "type is null" OR "nested under a table/scroll container
        // AND neither TABLEATTRITEM nor TABLEBODYCONTAINER". A nested Text element therefore has
        // its type replaced by "" and is not built here. A nested TABLEATTRITEM keeps its type and
        // is built normally. The ancestor walk covers every level, not just the direct parent.
        if (type == null || isSonOfTableContainerOrScrollContainer(element)
                && !ElementType.equals(type, ElementType.TABLEATTRITEM) && !ElementType.equals(type, ElementType.TABLEBODYCONTAINER)) {
            type = "";
        }
        // Every comparison below uses this lower-cased value. ElementType constants are matched
        // against the lower-case form, not the raw case from the element data.
        String lowerCaseType = type.toLowerCase();
        // Debug trace of the normalised type, logged for every element that passes the duplicate
        // check, including blanked ones.
        Log.d("44444", "类型== " + lowerCaseType);
        // Branches are tested top to bottom and the first match wins. A type listed twice only
        // ever reaches its first branch.
        if (ElementType.equals(lowerCaseType, ElementType.CONTAIN)) {
            componentView = new BackgroundView(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PICTURE)) {
            componentView = new PictureSurfaceEx(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.GIF)) {
            componentView = new Gif(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.VIDEO)) {
            // Video elements pick one of three implementations. Either way, createView returns a
            // single view.
            String playerType = element.getElementData().get("playerType");
            // The VLC-based player is used only when playerType is "vlc" in any letter case and
            // the data provider's checkPlugin(2) also returns true. Otherwise the board check
            // below decides.
            if ("vlc".equalsIgnoreCase(playerType) && DataProvider.getInstance().checkPlugin(2)) {
                componentView = new VideoVlc(context);
            } else if (BaseBoard.isBoardWithReceiver(SmdtA83TBoard.class)) {
                componentView = new Video2(context);
            } else {
                componentView = new Video(context);
            }
        } else if (ElementType.equals(lowerCaseType, ElementType.TITLE)) {
            componentView = new Title(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TEXT)) {
            componentView = new Text(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WEB)) {
            componentView = new Web(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.DATE)) {
            componentView = new DateUI(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TIME)) {
            componentView = new TimeUI(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WEEK)) {
            componentView = new WeekUI(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.AUDIO)) {
            componentView = new Audio(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.DOCUMENT)) {
            componentView = new DocSurface(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WEATHER)) {
            componentView = new Weather(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BUTTON)) {
            componentView = new Button(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.STATEPANEL)) {
            componentView = new Statepanel(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.RUN_APK)) {
            componentView = new RunApk(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.STREAMVIDEO)) {
            componentView = new StreamVideo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CALLSETTINGS)) {
            componentView = new CallSettings(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CALLWINCONTAINER)) {
            componentView = new CallWinContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CALLWINITEM)) {
            componentView = new CallWinItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TABLECONTAINER) && (element.getParent() == null
                || element.getParent().getParent() == null || element.getParent().getParent().getElementData() == null
                || !ElementType.equals(element.getParent().getParent().getElementData().get("type"), ElementType.TABLECONTAINER))) {
            // The TABLECONTAINER branch only matches when the element has no grandparent, or the
            // grandparent has no data, or the grandparent's type is not TABLECONTAINER. Otherwise
            // evaluation continues down the chain.
            componentView = new TableContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SCROLLCONTAINER)) {
            componentView = new ScrollContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TABLEBODYCONTAINER)) {
            componentView = new TableBodyContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TABLEATTRITEM)) {
            componentView = new TableAttrItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUEDATACONTAINER)) {
            componentView = new QueueDataContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUEDATAITEMCONTAINER) && element.getParent() != null
                && !ElementType.equals(element.getParent().getElementData().get("type"), ElementType.TABLECONTAINER)) {
            // This branch requires a parent whose type is not TABLECONTAINER. A top-level
            // QUEUEDATAITEMCONTAINER with no parent matches no branch here and yields null.
            componentView = new QueuedataItemContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CALLROOMCONTAINER)) {
            componentView = new CallRoomContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CALLROOMITEM)) {
            componentView = new CallRoomItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PHARMACYCONTAINER)) {
            componentView = new PharmacyContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PHARMACYITEM)) {
            componentView = new PharmacyItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PATIENTCONTAINER)) {
            componentView = new PatientContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PATIENTITEM)) {
            componentView = new PatientItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.AUTONOMOUSREPORTER)) {
            componentView = new AutonomousReporter(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CHECKMACHINECONTAINER)) {
            componentView = new CheckMachineContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CLINICREGISTRATIONCONTAINER)) {
            componentView = new ClinicRegistrationContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CLINICREGISTRATIONITEM)) {
            componentView = new ClinicRegistrationItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUEPRINTBUTTON)) {
            componentView = new QueuePrintButton(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.DOCTORSCHEDULECONTAINER)) {
            componentView = new DoctorScheduleContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BUTTONEVENT)) {
            componentView = new ButtonEvent(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDSTATISTICSINFOCONTAINER)) {
            componentView = new WardStatisticsInfoContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDSTATISTICSCONTAINER)) {
            componentView = new WardStatisticsContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDINPATIENTINFO)) {
            componentView = new WardInpatientInfo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDINPATIENTCALL)) {
            componentView = new WardAreaCall(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDCALLWIN)) {
            componentView = new WardCallWin(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDINFO)) {
            componentView = new WardInfo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.YHDJYS)) {
            componentView = new MedicalHost(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.INPATIENTCONTAINER)
                && !ElementType.equals(element.getParent().getElementData().get("type"), ElementType.TABLECONTAINER)) {
            // The condition reads the parent's element data without a null check, so this branch
            // expects the element to have a parent with data.
            componentView = new InpatientContainers(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.INPATIENTITEM)
                && !ElementType.equals(element.getParent().getParent().getElementData().get("type"), ElementType.TABLECONTAINER)) {
            // Like the branch above, this reads the grandparent's data directly, so an
            // INPATIENTITEM here is expected to sit at least two levels deep.
            componentView = new InpatientItems(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.INPATIENTSECURITYINFO)) {
            componentView = new InpatientSecurityInfo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PLAYERINFOITEM)) {
            componentView = new PlayerInfoItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDSTATISTICSINFOITEM)) {
            componentView = new WardStatisticsInfoitem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WARDSTATISTICSITEM)) {
            componentView = new WardStatisticsItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BATTERYSTATE)) {
            componentView = new BatteryState(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BUTTONEVENT)) {
            componentView = new ButtonEvent(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BROADCASTAUDIO)) {
            componentView = new BroadcastAudio(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TAKETICKETBUTTON)) {
            componentView = new TakeTicketButton(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUE_SYNTHESIZE)) {
            componentView = new Queuesynthesize(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WINDOWSCREENINFO)) {
            componentView = new WindowScreenContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUE_WINDOW)) {
            componentView = new WindowScreenState(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WINDOWSCREENINFO_ITEM)) {
            componentView = new WindowScreenInfoItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.THROUGHSCREENWINDOW)) {
            componentView = new ThroughScreenWindowContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.THROUGHSCREENITEM)) {
            componentView = new ThroughScreenItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.THROUGHSCREENREGION)) {
            componentView = new ThroughScreenRegion(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TELLERINFO)) {
            componentView = new TellerInfoContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TELLERITEM)) {
            componentView = new TellerInfoItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.ATTENTION)) {
            componentView = new Attention_Government(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.EVALUATECONTAINER)) {
            componentView = new EvaluateContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.EVALUATEITEM)) {
            componentView = new EvaluateItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SOFTWARECALL)) {
            componentView = new SoftLog(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SYNTHESIZEWAITNUMBER)) {
            componentView = new WaitNumber(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.OVERNUMBER)) {
            componentView = new OverSignQueue(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BUSINESSWAITNUMBERELEMENT)) {
            componentView = new BusinessAndWaitCount(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WINDOWCANDOBUSINESS)) {
            componentView = new WindowCanDoBusiness(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.EVALUATIONDETAILS)) {
            componentView = new EvaluateSatisfiedView(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.THROUGHSCREENCALLINFO)) {
            componentView = new ThroughCompositeScreen(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.PASSTHROUGHWINDOWWAIT)) {
            componentView = new ThroughWaitNumber(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SHIFTINFO)) {
            componentView = new ShiftInfo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SHIFTINFOITEM)) {
            componentView = new ShiftInfoItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.INTERACTIVESIGNATURE)) {
            componentView = new SignName(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WEBTRAFFIC)) {
            componentView = new BusinessVolume(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.ADVERTISEMENT)) {
            componentView = new AdProgram(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.WORLDCLOCK)) {
            componentView = new WorldClockUI(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.CUSTOM)) {
            componentView = new VeriableUILv1(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TABLE)) {
            componentView = new Table(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TIMERSHAFT)) {
            componentView = new TimerShaft(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.AVIN)) {
            componentView = new CVBSView(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.NETWORK)) {
            componentView = new Network(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QRCODEIMAGE)) {
            componentView = new QrCodeImage(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.BOOTVIDEO)) {
            componentView = new BootVideo(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TVMODULAR)) {
            componentView = new TVModular(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TELLER)) {
            componentView = new Teller(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.COLLECTFEES)) {
            componentView = new CollectFeesText(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.EVALUATIONMENUBUTTON)) {
            componentView = new ButtonSecondaryMenuClick(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SOUNDRECORDING)) {
            componentView = new SoundRecording(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.AUTONOMOUSREPORTERITEM)) {
            componentView = new AutonomousReporterItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.INTERACTIONRETURNTIME)) {
            componentView = new InteractionReturntime(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUECALLMSG)) {
            componentView = new QueueCallMsg(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.COMPREHENSIVESCREEN)) {
            componentView = new ComprehensiveScreen(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.FAULT_REPORT)) {
            componentView = new FaultReport(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.POLLINGACCESS)) {
            componentView = new PollingAccess(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUINGCONTAINER)) {
            componentView = new QueuingContainer(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.QUEUINGITEM)) {
            componentView = new QueuingItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.SURGERYCONTAINER)) {
            // The false flag is the stand-alone form; createTableItemView builds the same class
            // with true when it is used as a table row container.
            componentView = new SurgeryContainer(context, false);
        } else if (ElementType.equals(lowerCaseType, ElementType.SURGERYITEM)) {
            componentView = new SurgeryItem(context);
        } else if (ElementType.equals(lowerCaseType, ElementType.TIJIANANDROIDCALLER)) {
            componentView = new TijianCallingDevice(context);
        }
        // Hidden by default so a newly built component does not appear before the caller positions
        // and shows it.
        if (componentView != null) {
            componentView.setVisibility(View.GONE);
        }
        // Null here means either a blanked nested element or a type with no branch, and the caller
        // cannot tell which from the return value.
        return componentView;
    }

    /**
     * Reports whether any ancestor, not only the direct parent, is typed TABLECONTAINER or
     * SCROLLCONTAINER. The walk goes upward one parent per recursive call, so the recursion depth
     * equals the element's depth in the tree.
     */
    public static boolean isSonOfTableContainerOrScrollContainer(Element element) {
        // A null element, including the parent of the root, ends the walk with false.
        if (element == null) {
            return false;
        }
        // Only the parent chain is examined; the element's own type never counts. A
        // SCROLLCONTAINER at the root is therefore not its own son.
        Element parentEl = element.getParent();
        // The parent counts only when it has element data whose type equals either container type.
        // As an example, in the chain Text -> Row -> TableContainer, the first call sees Row and
        // fails, and the recursive call sees TableContainer and returns true.
        if (parentEl != null && parentEl.getElementData() != null && (ElementType.equals(parentEl.getElementData().get("type"), ElementType.TABLECONTAINER) || ElementType.equals(parentEl.getElementData().get("type"), ElementType.SCROLLCONTAINER))) {
            return true;
        }
        // A parent with null element data, or with some other type, does not stop the walk; the
        // search continues with that parent's own parent.
        if (parentEl != null) {
            return isSonOfTableContainerOrScrollContainer(parentEl);
        }
        // Reached only when the parent is null, that is, the element is a root.
        return false;
    }

    /**
     * Builds the row-level container for a table, typed as TableItem. The element's own type is
     * tried first and urlType1 is the fallback. sonElementType acts as a filter: when it is
     * non-empty, only elements whose type equals it (ignoring case on both sides) are built, and
     * anything else returns null. itemEl and its element data must be non-null.
     */
    public static TableItem createTableItemView(String sonElementType, String urlType1, Element itemEl, Context context) {
        // A missing type becomes "" and is lower-cased, so it can still pass the filter when
        // sonElementType is empty.
        String elType = itemEl.getElementData().get("type");
        String elType2 = elType != null ? elType : "";
        TableItem componentView = null;
        String elType3 = elType2.toLowerCase();
        // An empty or null sonElementType disables the filter entirely. Otherwise, for example,
        // sonElementType "PatientContainer" accepts an element typed "patientcontainer" and
        // rejects one typed "doctorcontainer".
        if (TextUtils.isEmpty(sonElementType) || StringUtil.equals(elType3, sonElementType.toLowerCase())) {
            // Unlike createView, these views are not set to GONE here, and no ancestor checks are
            // applied.
            if (ElementType.equals(elType3, ElementType.PATIENTCONTAINER)) {
                componentView = new PatientContainer(context);
            } else if (ElementType.equals(elType3, ElementType.INPATIENTCONTAINER)) {
                componentView = new InpatientContainers(context);
            } else if (ElementType.equals(elType3, ElementType.DOCTORCONTAINER)) {
                componentView = new DoctorContainer(context);
            } else if (ElementType.equals(elType3, ElementType.SURGERYCONTAINER)) {
                // The true flag marks this SurgeryContainer as built for a table row, in contrast
                // to the false flag used by createView.
                componentView = new SurgeryContainer(context, true);
            } else if (ElementType.equals(elType3, ElementType.QUEUEDATAITEMCONTAINER)) {
                componentView = new QueuedataItemContainer(context);
            } else if (ElementType.equals(elType3, ElementType.CALLWINCONTAINER)) {
                componentView = new CallWinContainer(context);
            } else if (ElementType.equals(elType3, ElementType.CLINICREGISTRATIONCONTAINER)) {
                componentView = new ClinicRegistrationContainer(context);
            } else if (ElementType.equals(elType3, ElementType.WARDSTATISTICSCONTAINER)) {
                componentView = new WardStatisticsContainer(context);
            } else if (!TextUtils.isEmpty(urlType1)) {
                // When no container type matches, urlType1 is parsed for a type name between its
                // first and last colon. For example, "x:abc:y" gives start 1 and end 5, so the
                // substring is "abc". "a:b:c:d" gives "b:c", because the inner colons stay in the
                // slice.
                int startIndex = urlType1.indexOf(":");
                int endIndex = urlType1.lastIndexOf(":");
                // At least two colons are required. With a single colon, startIndex equals
                // endIndex and nothing is built; with none, both are -1.
                if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
                    // The extracted name is compared as-is, not lower-cased, and only CALLROOMITEM
                    // is recognised from it.
                    String str = urlType1.substring(startIndex + 1, endIndex);
                    if (ElementType.equals(str, ElementType.CALLROOMITEM)) {
                        componentView = new CallRoomItem(context);
                    }
                }
            }
            // May still be null even though the filter passed, when neither the type nor urlType1
            // yields a known container.
            return componentView;
        }
        // Returned only when the sonElementType filter rejected the element.
        return null;
    }

    /**
     * Builds the cell or item views that go inside table row containers, including nested
     * TABLECONTAINER and SCROLLCONTAINER views. There is no filter, no visibility change and no
     * ancestor check here. itemEl and its element data must be non-null.
     */
    public static View createTableItemViewItem(Element itemEl, Context context) {
        // A null type is normalised to "" and then lower-cased, matching the handling in
        // createTableItemView.
        String elType = itemEl.getElementData().get("type");
        String elType2 = elType != null ? elType : "";
        String elType3 = elType2.toLowerCase();
        View componentView = null;
        // Plain TEXT is accepted here. That type is blanked by createView when nested in a table
        // or scroll container, so a nested Text is built only through this method.
        if (ElementType.equals(elType3, ElementType.PATIENTITEM)) {
            componentView = new PatientItem(context);
        } else if (ElementType.equals(elType3, ElementType.INPATIENTITEM)) {
            componentView = new InpatientItems(context);
        } else if (ElementType.equals(elType3, ElementType.DOCTORITEM)) {
            componentView = new DoctorItem(context);
        } else if (ElementType.equals(elType3, ElementType.SURGERYITEM)) {
            componentView = new SurgeryItem(context);
        } else if (ElementType.equals(elType3, ElementType.QUEUEDATAITEM)) {
            componentView = new QueueDataItem(context);
        } else if (ElementType.equals(elType3, ElementType.TABLECONTAINER)) {
            componentView = new TableContainer(context);
        } else if (ElementType.equals(elType3, ElementType.SCROLLCONTAINER)) {
            componentView = new ScrollContainer(context);
        } else if (ElementType.equals(elType3, ElementType.CALLWINITEM)) {
            componentView = new CallWinItem(context);
        } else if (ElementType.equals(elType3, ElementType.CLINICREGISTRATIONITEM)) {
            componentView = new ClinicRegistrationItem(context);
        } else if (ElementType.equals(elType3, ElementType.WARDSTATISTICSITEM)) {
            componentView = new WardStatisticsItem(context);
        } else if (ElementType.equals(elType3, ElementType.TEXT)) {
            componentView = new Text(context);
        }
        // Null when the item type is not one of the listed table item kinds.
        return componentView;
    }
}
