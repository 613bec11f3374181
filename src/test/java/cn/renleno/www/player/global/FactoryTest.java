/*
 * Checks Factory.createView and Factory.createLayout against a table of element types. Each mapped
 * type is built under two plain containers and must give a GONE view with the expected simple
 * class name. Failures are collected rather than thrown, so a single run reports every mismatch.
 * Unknown, null and TVMESSAGEBOX types must give null, and inside a row whose parent is a table
 * container only the header item type is built. Layout names map to their classes, and unknown or
 * null names give Absolute.
 */
package cn.renleno.www.player.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ElementData;

/**
 * The live element-type switch: each type the player renders gets its component, hidden until
 * play; other types and the cells inside a table get none; layouts fall back to absolute.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

    /**
     * Each row pairs an ElementType with the simple class name of the view createView must return
     * for it. Matching by simple name keeps the test free of the components' packages.
     */
    private static final Object[][] MAPPED = {
            // structure and interaction
            {ElementType.CONTAIN, "BackgroundView"}, {ElementType.STATEPANEL, "Statepanel"},
            {ElementType.BUTTON, "Button"}, {ElementType.BUTTONEVENT, "ButtonEvent"},
            {ElementType.RUN_APK, "RunApk"}, {ElementType.TABLECONTAINER, "TableContainer"},
            {ElementType.TABLEBODYCONTAINER, "TableBodyContainer"}, {ElementType.TABLEATTRITEM, "TableAttrItem"},
            {ElementType.SCROLLCONTAINER, "ScrollContainer"},
            // text, images, documents, media, web
            {ElementType.TEXT, "Text"}, {ElementType.TITLE, "Title"},
            {ElementType.PICTURE, "PictureSurfaceEx"}, {ElementType.GIF, "Gif"}, {ElementType.DOCUMENT, "DocSurface"},
            {ElementType.VIDEO, "Video"}, {ElementType.STREAMVIDEO, "StreamVideo"}, {ElementType.AUDIO, "Audio"},
            {ElementType.BROADCASTAUDIO, "BroadcastAudio"},
            // (web builds its page view on the running PlayerActivity, so it is left out here)
            // clock, date, weather, status
            {ElementType.DATE, "DateUI"}, {ElementType.TIME, "TimeUI"}, {ElementType.WEEK, "WeekUI"},
            {ElementType.WEATHER, "Weather"}, {ElementType.BATTERYSTATE, "BatteryState"},
            // hospital queues and calls
            {ElementType.CALLSETTINGS, "CallSettings"}, {ElementType.CALLWINCONTAINER, "CallWinContainer"},
            {ElementType.CALLWINITEM, "CallWinItem"}, {ElementType.QUEUEDATACONTAINER, "QueueDataContainer"},
            {ElementType.QUEUEDATAITEMCONTAINER, "QueuedataItemContainer"},
            {ElementType.CALLROOMCONTAINER, "CallRoomContainer"}, {ElementType.CALLROOMITEM, "CallRoomItem"},
            {ElementType.PHARMACYCONTAINER, "PharmacyContainer"}, {ElementType.PHARMACYITEM, "PharmacyItem"},
            {ElementType.PATIENTCONTAINER, "PatientContainer"}, {ElementType.PATIENTITEM, "PatientItem"},
            {ElementType.AUTONOMOUSREPORTER, "AutonomousReporter"},
            {ElementType.CHECKMACHINECONTAINER, "CheckMachineContainer"},
            {ElementType.CLINICREGISTRATIONCONTAINER, "ClinicRegistrationContainer"},
            {ElementType.CLINICREGISTRATIONITEM, "ClinicRegistrationItem"},
            {ElementType.QUEUEPRINTBUTTON, "QueuePrintButton"},
            {ElementType.DOCTORSCHEDULECONTAINER, "DoctorScheduleContainer"},
            // hospital wards and beds
            {ElementType.WARDSTATISTICSINFOCONTAINER, "WardStatisticsInfoContainer"},
            {ElementType.WARDSTATISTICSCONTAINER, "WardStatisticsContainer"},
            {ElementType.WARDINPATIENTINFO, "WardInpatientInfo"}, {ElementType.WARDINPATIENTCALL, "WardAreaCall"},
            {ElementType.WARDCALLWIN, "WardCallWin"}, {ElementType.WARDINFO, "WardInfo"},
            {ElementType.YHDJYS, "MedicalHost"}, {ElementType.INPATIENTCONTAINER, "InpatientContainers"},
            {ElementType.INPATIENTITEM, "InpatientItems"}, {ElementType.INPATIENTSECURITYINFO, "InpatientSecurityInfo"},
            {ElementType.PLAYERINFOITEM, "PlayerInfoItem"},
            {ElementType.WARDSTATISTICSINFOITEM, "WardStatisticsInfoitem"},
            {ElementType.WARDSTATISTICSITEM, "WardStatisticsItem"},
            // government queues, tellers, evaluation
            {ElementType.TAKETICKETBUTTON, "TakeTicketButton"}, {ElementType.QUEUE_SYNTHESIZE, "Queuesynthesize"},
            {ElementType.WINDOWSCREENINFO, "WindowScreenContainer"}, {ElementType.QUEUE_WINDOW, "WindowScreenState"},
            {ElementType.WINDOWSCREENINFO_ITEM, "WindowScreenInfoItem"},
            {ElementType.THROUGHSCREENWINDOW, "ThroughScreenWindowContainer"},
            {ElementType.THROUGHSCREENITEM, "ThroughScreenItem"}, {ElementType.THROUGHSCREENREGION, "ThroughScreenRegion"},
            {ElementType.TELLERINFO, "TellerInfoContainer"}, {ElementType.TELLERITEM, "TellerInfoItem"},
            {ElementType.ATTENTION, "Attention_Government"}, {ElementType.EVALUATECONTAINER, "EvaluateContainer"},
            {ElementType.EVALUATEITEM, "EvaluateItem"}, {ElementType.SOFTWARECALL, "SoftLog"},
            {ElementType.SYNTHESIZEWAITNUMBER, "WaitNumber"}, {ElementType.OVERNUMBER, "OverSignQueue"},
            {ElementType.BUSINESSWAITNUMBERELEMENT, "BusinessAndWaitCount"},
            {ElementType.WINDOWCANDOBUSINESS, "WindowCanDoBusiness"},
            {ElementType.EVALUATIONDETAILS, "EvaluateSatisfiedView"},
            {ElementType.THROUGHSCREENCALLINFO, "ThroughCompositeScreen"},
            {ElementType.PASSTHROUGHWINDOWWAIT, "ThroughWaitNumber"}, {ElementType.SHIFTINFO, "ShiftInfo"},
            {ElementType.SHIFTINFOITEM, "ShiftInfoItem"}, {ElementType.INTERACTIVESIGNATURE, "SignName"},
            {ElementType.WEBTRAFFIC, "BusinessVolume"},
            // live components the other version's factory also built for the type
            {ElementType.ADVERTISEMENT, "AdProgram"}, {ElementType.WORLDCLOCK, "WorldClockUI"},
            {ElementType.CUSTOM, "VeriableUILv1"}, {ElementType.TABLE, "Table"}, {ElementType.TIMERSHAFT, "TimerShaft"},
            {ElementType.AVIN, "CVBSView"}, {ElementType.NETWORK, "Network"}, {ElementType.QRCODEIMAGE, "QrCodeImage"},
            {ElementType.BOOTVIDEO, "BootVideo"}, {ElementType.TVMODULAR, "TVModular"}, {ElementType.TELLER, "Teller"},
            {ElementType.COLLECTFEES, "CollectFeesText"}, {ElementType.EVALUATIONMENUBUTTON, "ButtonSecondaryMenuClick"},
            {ElementType.SOUNDRECORDING, "SoundRecording"}, {ElementType.AUTONOMOUSREPORTERITEM, "AutonomousReporterItem"},
            {ElementType.INTERACTIONRETURNTIME, "InteractionReturntime"}, {ElementType.QUEUECALLMSG, "QueueCallMsg"},
            {ElementType.COMPREHENSIVESCREEN, "ComprehensiveScreen"}, {ElementType.FAULT_REPORT, "FaultReport"},
            {ElementType.POLLINGACCESS, "PollingAccess"}, {ElementType.QUEUINGCONTAINER, "QueuingContainer"},
            {ElementType.QUEUINGITEM, "QueuingItem"}, {ElementType.SURGERYCONTAINER, "SurgeryContainer"},
            {ElementType.SURGERYITEM, "SurgeryItem"}, {ElementType.TIJIANANDROIDCALLER, "TijianCallingDevice"},
    };

    /**
     * The shared context given to every element the helper makes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachRenderedTypeGetsItsComponentHiddenUntilPlay() {
        List<String> wrong = new ArrayList<>();
        for (Object[] mapped : MAPPED) {
            // Upper case on the wire is matched too.
            String type = mapped[0].toString().toUpperCase();
            View view;
            try {
                // The element sits under a container, which itself sits under a container. That
                // way neither its parent nor its grandparent is a table container, which would
                // change the result, as the second test shows.
                view = Factory.createView(element(type, element("container", element("container", null))), context);
            } catch (Throwable e) {
                wrong.add(type + " threw " + e);
                continue;
            }
            // A null view and a wrong class are reported the same way, naming the class that came
            // back or null.
            if (view == null || !view.getClass().getSimpleName().equals(mapped[1])) {
                wrong.add(type + " gave " + (view == null ? null : view.getClass().getName()));
            } else if (view.getVisibility() != View.GONE) {
                wrong.add(type + " is not hidden");
            }
        }
        // The list goes into the failure message, so one failure names every wrong type at once.
        assertEquals(wrong.toString(), 0, wrong.size());
    }

    @Test
    public void unknownTypesAndCellsInsideATableGetNoView() {
        // Each call here uses a root container as the parent, so the null results come from the
        // type alone.
        Element root = element("container", null);
        // A type string that matches no ElementType gives null instead of throwing.
        assertNull(Factory.createView(element("nosuchtype", root), context));
        // TVMESSAGEBOX is an ElementType, yet it still gives no view.
        assertNull(Factory.createView(element(ElementType.TVMESSAGEBOX.toString(), root), context));
        // A null type leaves the type key out of the data entirely, because the helper skips set
        // for null.
        assertNull(Factory.createView(element(null, root), context));

        // row is a container whose parent is a table container, so its children count as cells
        // inside a table.
        Element row = element("container", element(ElementType.TABLECONTAINER.toString(), root));
        // Text, which gets a view elsewhere, gives null here.
        assertNull(Factory.createView(element("text", row), context));
        // The header item type is still built inside the row.
        View header = Factory.createView(element(ElementType.TABLEATTRITEM.toString(), row), context);
        assertNotNull(header);
        assertEquals("TableAttrItem", header.getClass().getSimpleName());
    }

    @Test
    public void layoutsByNameWithAbsoluteForAnyOther() {
        assertEquals("Absolute", Factory.createLayout("absolute").getClass().getSimpleName());
        // Time is written with a capital letter and still maps to the Time layout.
        assertEquals("Time", Factory.createLayout("Time").getClass().getSimpleName());
        assertEquals("TimeSequence", Factory.createLayout("timesequence").getClass().getSimpleName());
        assertEquals("Interaction", Factory.createLayout("interaction").getClass().getSimpleName());
        // grid matches none of the mapped names, so it falls back to Absolute just as null does.
        assertEquals("Absolute", Factory.createLayout("grid").getClass().getSimpleName());
        assertEquals("Absolute", Factory.createLayout(null).getClass().getSimpleName());
    }

    /**
     * Builds a bare Element with the shared context, the given parent and data holding only the
     * type. Passing null for type leaves the key unset, and passing null for parent leaves the
     * element without a parent.
     */
    private Element element(String type, Element parent) {
        ElementData data = new ElementData();
        if (type != null) {
            data.set("type", type);
        }
        Element element = new Element();
        element.setContext(context);
        element.setParent(parent);
        element.setElementData(data);
        return element;
    }
}
