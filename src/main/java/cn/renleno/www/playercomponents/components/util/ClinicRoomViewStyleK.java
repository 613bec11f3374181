/*
 * Builds a clinic-room display panel and keeps it current with queue messages: the doctor's name,
 * titles, specialty, photo and scrolling profile, the room name, the patient now being seen, and a
 * waiting list. setElement must run first. It reads the element's settings, inflates the layout,
 * sizes every text from the element's shorter side, and wires two paging grids. speakBefore posts
 * each RoomQueueModel to the main thread and branches on its status to fill or clear the fields.
 * The private setWaitPatient puts the first three waiting patients in one grid and the rest in the
 * other. The play, stop and pause state decides whether waiting-list updates are applied.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClinicRoomViewStyleK extends ClinicRoomView {

    /**
     * Context from the constructor; setElement uses it to get the LayoutInflater and, when the
     * room name is hidden, a drawable.
     */
    private Context mContext;
    private View ll_roomname;
    private TableLayout tableRow;
    private TableRow tableRow1;
    private TableRow tableRow2;
    private TextView doctorname_label;
    private TextView clinicroomname_label;
    private TextView clinicroomname;
    private TextView zhengzaijiuzhen_label;
    private TextView denghoujiuzhen_label;
    private TextView denghoujiuzhen_label1;
    private ImageView doctorimage;
    private AutoScrollWebview doctorinfo;
    private TextView zhengzaijiuzhen_name;
    private TextView doctortitle;
    private TextView doctorinfo_label;
    private TextView profession;
    private TextView profession_label;
    private TextView doctortitle_label;

    private String skinColor;
    private Element element;
    /**
     * Name-masking mode passed to Utils.hidePartName for every displayed patient name; it is
     * refreshed from the model on status 1, 3 and 6 messages.
     */
    int hideName;
    /**
     * Layout widths and image size below are only starting values; setElement recomputes them from
     * the element's size.
     */
    private int width_1 = 100;
    private int width_2 = 250;
    private int img_width = 300;
    private int img_height = 400;
    /**
     * Base text size returned by Utils.autoSetTextSize in setElement; textsize_label and the
     * waiting-row fallback size are derived from it.
     */
    private float textsize_roomname = 50;
    /**
     * Main-looper handler used to run UI updates from speakBefore and speakDone; release sets it
     * to null, after which those methods post nothing.
     */
    private Handler mHandler;

    /**
     * Set by play, stop and pause; waiting-list updates from setWaitPatient(ClinicViewWaitsModel)
     * and from status 1 messages apply only while this is PLAYING.
     */
    State state = State.NONE;
    /**
     * Shorter side of the element; element_height holds the longer side, so the sizing is the same
     * in portrait and landscape.
     */
    private int element_width = 0;
    private int element_height = 0;
    /**
     * Page-turn interval in milliseconds for both waiting grids, taken from the "interval" setting
     * in seconds.
     */
    private long timeout = 6000;

    private float  textsize_label = 30;
    /**
     * Rows per page in each waiting grid; 0 hides the whole waiting area.
     */
    private int waitRow = 2;
    /**
     * Clamped to at least 1 and used only to compute numCell; the grids themselves are laid out
     * one column wide.
     */
    private int waitCol = 2;
    /**
     * Waiting-row font size in sp when above 10; 0 or any value up to 10 falls back to a size
     * derived from textsize_roomname.
     */
    private int waitFontSize = 0;
    /**
     * The first grid takes up to three waiting patients and the second takes the rest; see the
     * private setWaitPatient.
     */
    private GridViewEx<PatientModel> mGridViewEx;
    private GridViewEx<PatientModel> mGridViewEx1;
    /**
     * The default true is replaced by the parsed setting, and a missing setting parses to false.
     */
    private boolean isHideRoomName = true;
    private boolean stopScrollWait = false;
    private boolean hideDocInfoLabel = false;
    /**
     * waitCol × waitRow, so the defaults give 4 and waitRow 0 gives 0.
     */
    private int numCell = 4;
    /**
     * 1 switches to the alternate in-consultation label and the smaller 1.1× label size; any other
     * value keeps the standard label at 1.4×.
     */
    private int callShow = 0;
    /**
     * 1 swaps in the alternate doctor-info label and lets the layout listener in setElement match
     * its width to a neighbouring label.
     */
    private int docInfoShow = 0;

    /**
     * The handler is bound to the main looper, so speakBefore and speakDone can be called from any
     * thread and still touch views safely.
     */
    public ClinicRoomViewStyleK(Context context, String style) {
        super(context, style);
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the element's settings, inflates the layout and looks up its views, then sets up both
     * waiting grids. It sizes all text from the element's dimensions and adds the layout to this
     * view. It then shows an empty waiting list and, when isInitRoomDocInfo allows, replays the
     * stored room info through speakBefore. Every setting is parsed in its own try, so a missing
     * or malformed value keeps that field's default.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setElement(Element element) {
        // Any exception after this point is logged and aborts the rest of setup, which can leave
        // some view fields null.
        try {
            super.setElement(element);
            this.element = element;
            ElementData elementData = element.getElementData();
            try {
                // The skin name picks the waiting-row layout and the doctor-info text colour; it
                // stays null if the setting is absent.
                this.skinColor = elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Integer.parseInt throws on a missing or non-numeric value, and the empty catch
                // keeps the default 2; negative values are raised to 0.
                waitRow = Integer.parseInt(elementData.get("waitRow"));
                if(waitRow <= 0){
                    waitRow = 0;
                }
            } catch (Exception e) {
            }

            try {
                // A value of 0 or below becomes 1, so numCell is never zero because of the column
                // count.
                waitCol = Integer.parseInt(elementData.get("waitCol"));
                if(waitCol <= 1){
                    waitCol = 1;
                }
            } catch (Exception e) {
            }

            try {
                waitFontSize = Integer.parseInt(elementData.get("waitFontSize"));
            } catch (Exception e) {
            }

            try {
                // Only 1 has a special meaning further down; negative values are raised to 0.
                callShow = Integer.parseInt(elementData.get("callShow"));
                if(callShow <= 0){
                    callShow = 0;
                }
            } catch (Exception e) {
            }

            try {
                docInfoShow = Integer.parseInt(elementData.get("docInfoShow"));
                if(docInfoShow <= 0){
                    docInfoShow = 0;
                }
            } catch (Exception e) {
            }
            // For example, waitRow 3 and waitCol 2 give 6.
            numCell = waitCol * waitRow;

            try {
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
                // other value shows the room name.
                isHideRoomName = Boolean.parseBoolean(elementData.get("isHideRoomName"));
            } catch (Exception e) {
            }

            try {
                stopScrollWait = Boolean.parseBoolean(elementData.get("stopScrollWait"));
            } catch (Exception e) {
            }

            try {
                hideDocInfoLabel = Boolean.parseBoolean(elementData.get("hideDocInfoLabel"));
            } catch (Exception e) {
            }

            try {
                // For example, an interval of "8" gives 8000 ms; on failure the error is logged
                // and 6000 ms is kept.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            LayoutInflater li = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View doctorroomview;
            // The skin name is checked here for the main layout.
            if("deepblue".equalsIgnoreCase(this.skinColor)){
                doctorroomview = li.inflate(R.layout.clinicroomview_style_k_deep_blue, null);
            }else{
                doctorroomview = li.inflate(R.layout.clinicroomview_style_k_deep_blue, null);
            }

            ll_roomname = doctorroomview.findViewById(R.id.ll_roomname);
            tableRow1= (TableRow)doctorroomview.findViewById(R.id.tableRow1);
            tableRow2= (TableRow)doctorroomview.findViewById(R.id.tableRow2);
            doctorname_label = (TextView)doctorroomview.findViewById(R.id.doctorname_label);
            clinicroomname_label = (TextView)doctorroomview.findViewById(R.id.clinicroomname_label);
            // doctorname is not declared in this class; it is assigned from the layout here and
            // used by speakBefore.
            doctorname = (TextView)doctorroomview.findViewById(R.id.doctorname);
            doctortitle_label = (TextView)doctorroomview.findViewById(R.id.doctortitle_label);
            doctortitle = (TextView)doctorroomview.findViewById(R.id.doctortitle);
            doctorimage = (ImageView)doctorroomview.findViewById(R.id.doctorimage);
            clinicroomname = (TextView)doctorroomview.findViewById(R.id.clinicroomname);
            profession = (TextView)doctorroomview.findViewById(R.id.profession);
            profession_label = (TextView)doctorroomview.findViewById(R.id.profession_label);

            // With callShow 1 the plain label is hidden and its container is shown.
            // zhengzaijiuzhen_label then points at the second label, so all later sizing, text and
            // the layout listener act on the view chosen here.
            if(callShow == 1){
                doctorroomview.findViewById(R.id.zhengzaijiuzhen_label).setVisibility(View.GONE);
                doctorroomview.findViewById(R.id.rl_zhengzaijiuzhen_label).setVisibility(View.VISIBLE);
                zhengzaijiuzhen_label = (TextView)doctorroomview.findViewById(R.id.zhengzaijiuzhen_label_2);
            }else{
                zhengzaijiuzhen_label = (TextView)doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
            }

            zhengzaijiuzhen_name = (TextView)doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
            denghoujiuzhen_label = (TextView)doctorroomview.findViewById(R.id.denghoujiuzhen_label);
            denghoujiuzhen_label1 = (TextView)doctorroomview.findViewById(R.id.denghoujiuzhen_label1);

            doctorinfo_label = (TextView)doctorroomview.findViewById(R.id.doctorinfo_label);
            // The field is reassigned to the alternate label, so the hideDocInfoLabel check and
            // all later sizing and text apply to whichever label is chosen here.
            if(docInfoShow == 1){
                doctorinfo_label.setVisibility(View.GONE);
                doctorinfo_label = (TextView)doctorroomview.findViewById(R.id.doctorinfo_label1);
                doctorinfo_label.setVisibility(View.VISIBLE);
            }

            doctorinfo = (AutoScrollWebview)doctorroomview.findViewById(R.id.doctorinfo);

            // Runs after the docInfoShow swap, so it hides the label that is actually in use.
            if(this.hideDocInfoLabel)
                doctorinfo_label.setVisibility(View.GONE);

            // The format wraps the doctor profile HTML in a coloured, justified div, with %s
            // standing for the text; other skins keep the view's own format.
            if("brown".equalsIgnoreCase(this.skinColor)){
                doctorinfo.setFormat("<div style=\"text-align: justify; color:#582407;\">%s<span></span></div>");
            }else if("deepblue".equalsIgnoreCase(this.skinColor)){
                doctorinfo.setFormat("<div style=\"text-align: justify; color:#049BAA;\">%s<span></span></div>");
            }

            // With no waiting rows configured, the whole waiting container is hidden; the grids
            // are still set up and fed data.
            if(waitRow <= 0)
                doctorroomview.findViewById(R.id.ll_waits).setVisibility(View.GONE);
            // The first grid shows a running sequence number beside each waiting patient.
            mGridViewEx = (GridViewEx)doctorroomview.findViewById(R.id.gvex_patients);
            mGridViewEx.setTimeOfNextPage(timeout);
            mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
                @Override
                public void onInitGridViewExParmas(GridViewEx mGridViewEx) {
                    // The row gap comes from a dimension resource and is converted to whole
                    // pixels.
                    int dgvp_grip_gap = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);

                    mGridViewEx.setVerticalSpacing(dgvp_grip_gap);
                    // One column with waitRow rows per page, for both grids.
                    mGridViewEx.setNumColRow(1,waitRow);
                }

                @Override
                public View onCreateBindViewHolder(final GridViewEx mGridViewEx,int position, View convertView, ViewGroup parent,int realPosition) {
                    // Standard view recycling: a new row inflates the skin's item layout and
                    // stores a ViewHolder in its tag, and a recycled row reuses that holder. Text
                    // size is set only when the row is created.
                    ViewHolder mHolder = null;
                    if(convertView == null) {
                        mHolder = new ViewHolder();

                        // The skin name is matched without regard to case; a null or unknown skin
                        // gets the green item layout.
                        if("pink".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_pink, null);
                        }else if("Khaki".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_khaki, null);
                        }else if("copper".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_copper, null);
                        }else if("brown".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brown, null);
                        }else if("brickred".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brickred, null);
                        }else if("deepblue".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_deep_blue, null);
                        }else{
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_green, null);
                        }

                        mHolder.tv_xuhao = (TextView)convertView.findViewById(R.id.tv_xuhao);
                        mHolder.tv_waitpati = (TextView)convertView.findViewById(R.id.tv_waitpati);
                        // Above 10 the value is read as sp; otherwise the size is 0.55 ×
                        // textsize_roomname, so a base of 40 gives 22.
                        if(waitFontSize > 10){
                            mHolder.tv_xuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, waitFontSize);
                            mHolder.tv_waitpati.setTextSize(TypedValue.COMPLEX_UNIT_SP, waitFontSize);
                        }else{
                            mHolder.tv_xuhao.setTextSize(textsize_roomname * 0.55f);
                            mHolder.tv_waitpati.setTextSize(textsize_roomname * 0.55f);
                        }

                        convertView.setTag(mHolder);
                    }else{
                        mHolder = (ViewHolder)convertView.getTag();
                    }

                    // A null item makes the row INVISIBLE rather than GONE, so it still takes its
                    // cell space in the grid.
                    PatientModel patient = ((PatientModel)mGridViewEx.getAdapter().getItem(position));
                    if(patient != null) {
                        // waitShow picks the row format. 0 and values other than 1 and 2 give
                        // "name(id)(status)". 1 gives "name(status)" with no id. 2 gives "id -
                        // name(status)". The id is left out when isHideQueueNo is true or the id
                        // is empty.
                        if(waitShow == 0){
                            // The number shown is the adapter item id plus 1, so item id 0 shows
                            // "1".
                            mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter().getItemId(position) + 1L));
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "(" + patient.getPatientId() + ")";
                                }
                            }
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc()) + tmppatientId;
                            // The status is added in parentheses unless it is empty or equals the
                            // fixed literal, compared without regard to case.
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")":"";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else if(waitShow == 1){
                            String patientName = patient.getPatientName();

                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "" + patient.getPatientId();
                                }
                            }
                            // The number column keeps the sequence number in this format.
                            mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter().getItemId(position) + 1L));
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc())
                                    + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus())?"(" + patient.getStatus() + ")":"");
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else if(waitShow == 2){
                            // In this format the id comes first and is separated from the name by
                            // " - ", for example id 12 gives "12 - name".
                            mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter().getItemId(position) + 1L));
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId =  patient.getPatientId()+ " - ";
                                }
                            }
                            String finalPatientName = tmppatientId + Utils.hidePartName(patientName,hideName,isHideNameDesc());
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")" : "";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else{
                            mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter().getItemId(position) + 1L));
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "(" + patient.getPatientId() + ")";
                                }
                            }
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc()) + tmppatientId;
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")": "";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }
                        convertView.setVisibility(View.VISIBLE);
                    }else{
                        convertView.setVisibility(View.INVISIBLE);
                    }
                    return convertView;
                }

            });

            // The second grid uses the same layout, sizing and name formats, but its number column
            // stays blank except in waitShow 1, where it shows the patient id.
            mGridViewEx1 =  (GridViewEx)doctorroomview.findViewById(R.id.gvex_patients1);
            mGridViewEx1.setTimeOfNextPage(timeout);
            mGridViewEx1.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
                @Override
                public void onInitGridViewExParmas(GridViewEx mGridViewEx) {
                    int dgvp_grip_gap = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);
                    mGridViewEx.setVerticalSpacing(dgvp_grip_gap);
                    mGridViewEx.setNumColRow(1,waitRow);
                }

                @Override
                public View onCreateBindViewHolder(final GridViewEx mGridViewEx,int position, View convertView, ViewGroup parent,int realPosition) {
                    ViewHolder mHolder = null;
                    if(convertView == null) {
                        mHolder = new ViewHolder();

                        if("pink".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_pink, null);
                        }else if("Khaki".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_khaki, null);
                        }else if("copper".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_copper, null);
                        }else if("brown".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brown, null);
                        }else if("brickred".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brickred, null);
                        }else if("deepblue".equalsIgnoreCase(skinColor)){
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_deep_blue, null);
                        }else{
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_green, null);
                        }

                        // The text size rules match the first grid: sp above 10, otherwise 0.55 ×
                        // textsize_roomname.
                        mHolder.tv_xuhao = (TextView)convertView.findViewById(R.id.tv_xuhao);
                        mHolder.tv_waitpati = (TextView)convertView.findViewById(R.id.tv_waitpati);
                        if(waitFontSize > 10){
                            mHolder.tv_xuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, waitFontSize);
                            mHolder.tv_waitpati.setTextSize(TypedValue.COMPLEX_UNIT_SP, waitFontSize);
                        }else {
                            mHolder.tv_xuhao.setTextSize(textsize_roomname * 0.55f);
                            mHolder.tv_waitpati.setTextSize(textsize_roomname * 0.55f);
                        }

                        convertView.setTag(mHolder);
                    }else{
                        mHolder = (ViewHolder)convertView.getTag();
                    }


                    // As in the first grid, a null item hides the row but keeps its space.
                    PatientModel patient = ((PatientModel)mGridViewEx.getAdapter().getItem(position));
                    if(patient != null) {
                        if(waitShow == 0){
                            mHolder.tv_xuhao.setText("");
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "(" + patient.getPatientId() + ")";
                                }
                            }
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc()) + tmppatientId;
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")":"";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else if(waitShow == 1){
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "" + patient.getPatientId();
                                }
                            }
                            // Only this format puts something in the number column, the patient
                            // id, or an empty string when the id is hidden or absent.
                            mHolder.tv_xuhao.setText(tmppatientId);
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc())
                                    + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus())?"(" + patient.getStatus() + ")":"");
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else if(waitShow == 2){
                            mHolder.tv_xuhao.setText("");
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId =  patient.getPatientId()+ " - ";
                                }
                            }
                            String finalPatientName = tmppatientId + Utils.hidePartName(patientName,hideName,isHideNameDesc());
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")" : "";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }else{
                            mHolder.tv_xuhao.setText("");
                            String patientName = patient.getPatientName();
                            String tmppatientId = "";
                            if(!isHideQueueNo()){
                                if(!TextUtils.isEmpty(patient.getPatientId())) {
                                    tmppatientId = "(" + patient.getPatientId() + ")";
                                }
                            }
                            String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc()) + tmppatientId;
                            finalPatientName += (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()))     ?"(" + patient.getStatus() + ")": "";
                            mHolder.tv_waitpati.setText(finalPatientName);
                        }
                        convertView.setVisibility(View.VISIBLE);
                    }else{
                        convertView.setVisibility(View.INVISIBLE);
                    }
                    return convertView;
                }

            });

            // For a 1080 × 1920 element, element_width is 1080 and element_height is 1920.
            this.element_width = Math.min(element.width, element.height);
            this.element_height = Math.max(element.width,element.height);

            // With integer division, 1080 gives width_1 = 4320 / 11 = 392 and width_2 = 5400 / 11
            // = 490.
            this.width_1 = this.element_width * 4 / 11;
            this.width_2 = this.element_width * 5 / 11;

            // The photo is width_1 wide and 6/5 as tall, so 392 gives 2352 / 5 = 470.
            this.img_width = this.width_1;
            this.img_height = img_width * 6/5;

            LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(img_width,img_height);
            this.doctorimage.setLayoutParams(mparams);

            // Utils.autoSetTextSize gets a three-character sample string, the width width_2 and a
            // 0.58 factor, and its result is the base size. Every label is half of it, times a
            // per-view factor.
            this.textsize_roomname = Utils.autoSetTextSize(clinicroomname, "我我我", width_2, 0.58f);
            this.textsize_label = this.textsize_roomname * 0.5f;

            // Labels use 1.1× textsize_label, and the doctor's name and current patient name use
            // 2.0×; speakBefore may shrink the name later for long title lists.
            this.doctorname_label.setTextSize(this.textsize_label * 1.1f);
            // A non-empty label text from the parent class replaces the layout's text after
            // passing through Utils.tranNextLineText; the same pattern applies to the other
            // configurable labels below.
            if(doctorname_label != null && !TextUtils.isEmpty(this.doctorLabel))
                this.doctorname_label.setText(Utils.tranNextLineText(doctorLabel,false));
            this.doctorname.setTextSize(this.textsize_label * 2.0f);
            this.doctortitle_label.setTextSize(this.textsize_label * 1.1f);
            this.clinicroomname_label.setTextSize(textsize_label * 1.1f);
            this.clinicroomname.setTextSize(textsize_label * 1.1f);
            this.doctortitle.setTextSize(this.textsize_label * 1.1f);

            // hideDocTitle is not declared in this class; when set, the row holding the title is
            // hidden.
            if(this.hideDocTitle)
                tableRow2.setVisibility(View.GONE);

            this.doctorinfo_label.setTextSize(this.textsize_label);
            if(doctorinfo_label != null && !TextUtils.isEmpty(this.doctorInfoLabel))
                this.doctorinfo_label.setText(Utils.tranNextLineText(doctorInfoLabel, false));
            this.profession_label.setTextSize(textsize_label);
            this.profession.setTextSize(textsize_label * 1.1f);

            // The alternate label shown with callShow 1 is sized at 1.1×, and the standard one at
            // 1.4×.
            if(callShow == 1){
                this.zhengzaijiuzhen_label.setTextSize(this.textsize_label * 1.1f);
            }else{
                this.zhengzaijiuzhen_label.setTextSize(this.textsize_label * 1.4f);
            }
            this.zhengzaijiuzhen_name.setTextSize(this.textsize_label * 2.0f);
            if(zhengzaijiuzhen_label != null && !TextUtils.isEmpty(this.zhengZaiJiuZhenLabel))
                this.zhengzaijiuzhen_label.setText(Utils.tranNextLineText(zhengZaiJiuZhenLabel, false));
            this.denghoujiuzhen_label.setTextSize(this.textsize_label * 1.1f);
            if(denghoujiuzhen_label != null && !TextUtils.isEmpty(this.dengHouJiuZhenLabel))
                this.denghoujiuzhen_label.setText(Utils.tranNextLineText(dengHouJiuZhenLabel,false));
            this.denghoujiuzhen_label1.setTextSize(this.textsize_label * 1.1f);
            // Hiding the room name removes its row; the background swap runs only when tableRow is
            // non-null.
            if(isHideRoomName){
                ll_roomname.setVisibility(View.GONE);
                this.doctorname.setTextSize(this.textsize_label * 2.0f);
                if(tableRow != null){
                    tableRow.setBackground(mContext.getResources().getDrawable(R.drawable.clinicroom_stylea_docname_bg));
                    tableRow1.setBackground(null);
                    tableRow2.setBackground(null);
                }
            }

            // The profile's default font size is a truncated int, so a label size of 20 gives 17.
            this.doctorinfo.setDefaultFontSize((int)(this.textsize_label * 0.88f));

            // The inflated layout fills this view before it is added as a child.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
            doctorroomview.setLayoutParams(lparams);
            this.addView(doctorroomview);

            //设置等候病人列表信息
            setWaitPatient(new ArrayList<PatientModel>(),true);

            // Runs once after the first layout: the listener removes itself on its first call.
            // With docInfoShow 1, the info label takes the width of the in-consultation label and
            // its 1.4× size when callShow is 0. Otherwise it takes the width of the doctor-name
            // label and the 1.1× size, so the stacked labels line up.
            zhengzaijiuzhen_label.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    zhengzaijiuzhen_label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(docInfoShow == 1){
                        int tmpWidth = 0;
                        if(callShow == 0){
                            tmpWidth = zhengzaijiuzhen_label.getWidth();
                            doctorinfo_label.setTextSize(textsize_label*1.4f);
                        }else{
                            tmpWidth = doctorname_label.getWidth();
                            doctorinfo_label.setTextSize(textsize_label*1.1f);
                        }
                        ViewGroup.LayoutParams lp = doctorinfo_label.getLayoutParams();
                        lp.width = tmpWidth;
                        doctorinfo_label.setLayoutParams(lp);
                    }
                }
            });
            //加载诊室队列信息
            if(isInitRoomDocInfo()){
                // The stored room model is replayed through speakBefore so the panel shows its
                // last known state at once; speakBefore ignores a null model.
                RoomQueueModel model = loadClinicRoomInfo(getContext());
                speakBefore(model);
            }
        } catch (Exception e) {
            // Errors from any step of setup end up here and are only logged.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {
        // A null model is ignored; otherwise the waiting list is pushed only when the grids exist
        // and the state is PLAYING. The notify flag is false here, while the call-message path
        // passes true.
        if(clinicViewWaitsModel != null){
            try {
                // dealSubList returns the list it is given, so a null list from the model skips
                // the update.
                List<PatientModel> waitPatients = dealSubList(clinicViewWaitsModel.getWaitPatients());
                if(waitPatients != null) {
                    //布局是否存在
                    if(mGridViewEx != null && state == State.PLAYING){
                        setWaitPatient(waitPatients, false);
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * 播报前处理内容
     * @param model
     */
    @Override
    public void speakBefore(final RoomQueueModel model ) {
        // A null model changes nothing, not even the stored status.
        if(model == null)
            return;
        // The status field is updated at once on the caller's thread; the view changes follow
        // later on the main thread.
        status = model.getStatus();
        // Once release has nulled the handler, the model is dropped without updating any view.
        if(mHandler != null){
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    // Status 1 updates everything from an active call. Status 2 shows a stop text
                    // and empties the waiting list. Statuses 3 and 6 update the room and doctor.
                    // Statuses 4 and 5, or 7 with cleanRoomInfoByForceQuit set to 1, clear the
                    // panel. Any other status changes nothing.
                    if(model.getStatus() == 1){
                        hideName = model.getHideName();
                        RoomModel room = model.getRoom();
                        final PatientModel patient = model.getCallPatient();
                        List<PatientModel> waitPatients = dealSubList(model.getWaitPatient());
                        final DoctorModel doctor = model.getDoctor();
                        // A missing room or an empty room name clears the room name view.
                        if(room == null || TextUtils.isEmpty(room.getRoomName())){
                            clinicroomname.setText("");
                        }else{
                            String roomName = room.getRoomName();
                            if(roomName != null)
                                clinicroomname.setText( roomName);
                        }

                        // The current patient line is changed only for call type 0; other call
                        // types leave it as it was.
                        if(model.getCallType() == 0){
                            if(patient != null) {
                                String patientName = patient.getPatientName();
                                String finalPatientName = Utils.hidePartName(patientName,hideName,isHideNameDesc());

                                // waitShow 2 gives "id - name" and any other value gives
                                // "name(id)". The id part is dropped when isHideQueueNo is true or
                                // the id is null, and a null masked name becomes an empty string.
                                if(waitShow == 2){
                                    zhengzaijiuzhen_name.setText(finalPatientName == null?"":(
                                            (isHideQueueNo()||patient.getPatientId() == null?"":(patient.getPatientId() + " - "))
                                                    + finalPatientName));
                                }else{
                                    zhengzaijiuzhen_name.setText((finalPatientName == null ? "" : finalPatientName)
                                            + (isHideQueueNo()||patient.getPatientId() == null ? "" : "(" + patient.getPatientId() + ")"));
                                }
                                // A new name slides in from half its own width to its resting
                                // place over 2000 ms, but only when the raw name is non-empty.
                                if(!TextUtils.isEmpty(patientName)) {
                                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                    translate.setDuration(2000);
                                    zhengzaijiuzhen_name.startAnimation(translate);
                                }
                            }else {
                                zhengzaijiuzhen_name.setText("");
                            }
                        }

                        if(doctor != null){
                            // The doctor id stored in the tag is how status 3 and 6 messages tell
                            // whether the doctor has changed.
                            doctorname.setTag(doctor.getDoctorId());
                            doctorname.setText(doctor.getDoctorName());
                            profession.setText(doctor.getProfession());
                            String doctitle = doctor.getDoctorTitle();
                            if(!TextUtils.isEmpty(doctitle)) {
                                // Full-width semicolons become ASCII ones so both kinds split
                                // titles, so "A；B;C" gives three titles.
                                doctitle = doctitle.replace("；", ";");
                                String[] title = doctitle.split(";");
                                float tempSize = dealTextSize(title);
                                // Each title beyond four shrinks the name by 0.85 from 2.0×. Six
                                // titles give 2.0 × 0.85 × 0.85 = 1.445×, and the last value set
                                // in the loop is the one that stays.
                                if(title.length > 4){
                                    float q = 2.0f;
                                    for(int i = 4;i<title.length;i++) {
                                        q *= 0.85f;
                                        doctorname.setTextSize(textsize_label * q);
                                    }
                                }else{
                                    doctorname.setTextSize(textsize_label * 2.0f);
                                }
                                // dealTextSize shrinks the title text as the number of titles
                                // grows, and the titles are then shown one per line.
                                doctortitle.setTextSize(tempSize);
                                String m =  dealNextLineStr(title);
                                doctortitle.setText(m);
                            }else {
                                doctortitle.setTextSize(textsize_label *1.2f);
                                doctortitle.setText(doctor.getDoctorTitle());
                            }

                            String imagepath = doctor.getDoctorImage();
                            // The measured size is used once it is above 3 px wide and 4 px high;
                            // before layout both are 0, so the photo is resized to a square of
                            // width_1 on each side.
                            int image_width = doctorimage.getWidth() > 3?doctorimage.getWidth():width_1;
                            int image_height = doctorimage.getHeight() > 4?doctorimage.getHeight():width_1;
                            // A remote photo shows the default head image while loading and if
                            // loading fails; with no photo path, the default image is loaded
                            // directly.
                            if(!TextUtils.isEmpty(imagepath)) {
                                Picasso.get()
                                        .load(imagepath)
                                        .placeholder(R.drawable.headimage)
                                        .error(R.drawable.headimage)
                                        .resize(image_width, image_height)
                                        .into(doctorimage);
                            }else{
                                Picasso.get()
                                        .load(R.drawable.headimage)
                                        .resize(image_width, image_height)
                                        .into(doctorimage);
                            }
                            doctorinfo.setText(doctor.getDoctorInfo());
                        }else{
                            // With no doctor in the call, the doctor fields are cleared and the
                            // default photo is shown, while the room and current patient lines
                            // keep what was set above.
                            doctorname.setText("");
                            doctortitle.setText("");
                            doctorinfo.setText("");
                            profession.setText("");
                            int image_width = doctorimage.getWidth() > 3?doctorimage.getWidth():width_1;
                            int image_height = doctorimage.getHeight() > 4?doctorimage.getHeight():width_1;

                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .resize(image_width, image_height)
                                    .into(doctorimage);
                        }

                        // The waiting list from a call message is applied only when
                        // isUpdateByCallMsg is "both" or "callUpdate" in any letter case, and the
                        // state is PLAYING.
                        if(waitPatients != null && (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) && state == State.PLAYING) {
                            setWaitPatient(waitPatients,true);
                        }
                    }else if(model.getStatus() == 2){
                        // The current patient line shows a fixed stop text, with the model's tips
                        // added in parentheses when present.
                        if(TextUtils.isEmpty(model.getStopTips())){
                            zhengzaijiuzhen_name.setText("停诊");
                        }else{
                            zhengzaijiuzhen_name.setText("停诊("+model.getStopTips()+")");
                        }
                        setWaitPatient(new ArrayList<PatientModel>(),true);
                    }else if(model.getStatus() == 3 || model.getStatus() == 6){
                        RoomModel room = model.getRoom();
                        if(room == null || TextUtils.isEmpty(room.getRoomName())){
                            clinicroomname.setText("");
                        }else {
                            String roomName = room.getRoomName();
                            if (roomName != null)
                                clinicroomname.setText(roomName);
                        }
                        hideName = model.getHideName();
                        List<PatientModel> waitPatients = dealSubList(model.getWaitPatient());
                        // The previous doctor id must be read before the tag is overwritten below,
                        // or the change check at the end of this branch would always compare the
                        // new id with itself.
                        String originDocId = null;
                        if(doctorname.getTag() != null){
                            originDocId = doctorname.getTag().toString();
                        }

                        boolean isSameDoctor = false;
                        DoctorModel doctor = model.getDoctor();
                        if(doctor != null){
                            // The id comparison ignores letter case and needs both the new id and
                            // a stored tag; otherwise the doctor counts as changed.
                            if(doctor.getDoctorId() != null && doctorname.getTag() != null && doctor.getDoctorId().equalsIgnoreCase(doctorname.getTag().toString()))
                                isSameDoctor = true;

                            doctorname.setText(doctor.getDoctorName());
                            doctorname.setTag(doctor.getDoctorId());
                            String doctitle = doctor.getDoctorTitle();
                            if(!TextUtils.isEmpty(doctitle)) {
                                doctitle = doctitle.replace("；", ";");
                                String[] title = doctitle.split(";");
                                float tempSize = dealTextSize(title);
                                doctortitle.setTextSize(tempSize);
                                String m =  dealNextLineStr(title);
                                doctortitle.setText(m);
                            }else {
                                doctortitle.setTextSize(textsize_label *1.2f);
                                doctortitle.setText(doctor.getDoctorTitle());
                            }

                            profession.setText(doctor.getProfession());

                            String imagepath = doctor.getDoctorImage();
                            int image_width = doctorimage.getWidth() > 3?doctorimage.getWidth():width_1;
                            int image_height = doctorimage.getHeight() > 4?doctorimage.getHeight():width_1;
                            if(!TextUtils.isEmpty(imagepath)) {
                                Picasso.get()
                                        .load(imagepath)
                                        .placeholder(R.drawable.headimage)
                                        .error(R.drawable.headimage)
                                        .resize(image_width, image_height)
                                        .into(doctorimage);
                            }else{
                                Picasso.get()
                                        .load(R.drawable.headimage)
                                        .resize(image_width, image_height)
                                        .into(doctorimage);
                            }
                            doctorinfo.setText(doctor.getDoctorInfo());
                            // A different doctor clears the current patient and empties the
                            // waiting list before the list from the model is applied below.
                            if(!isSameDoctor) {
                                zhengzaijiuzhen_name.setText("");
                                setWaitPatient(new ArrayList<PatientModel>(), true);
                            }
                        }else if(model.getStatus() == 3){
                            doctorname.setText("");
                            doctortitle.setText("");
                            doctorname.setTag(null);
                            doctorinfo.setText("");
                            profession.setText("");
                            zhengzaijiuzhen_name.setText("");

                            int image_width = doctorimage.getWidth() > 3?doctorimage.getWidth():width_1;
                            int image_height = doctorimage.getHeight() > 4?doctorimage.getHeight():width_1;

                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .resize(image_width, image_height)
                                    .into(doctorimage);
                        }

                        // Runs on every status 3 or 6 message: the current patient is cleared
                        // unless the new doctor id matches the earlier one, and a missing doctor
                        // or id also clears it.
                        if(doctor == null || doctor.getDoctorId() == null || !doctor.getDoctorId().equalsIgnoreCase(originDocId)){
                            zhengzaijiuzhen_name.setText("");
                        }

                        // When the mode allows call-message updates, the model's waiting list
                        // replaces the grids, or they are emptied when the model has none. This
                        // branch does not check the playing state.
                        if(waitPatients != null && (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate"))) {
                            setWaitPatient(waitPatients,true);
                        }else if( (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate"))) {
                            setWaitPatient(new ArrayList<PatientModel>(),true);
                        }
                    }else if(model.getStatus() == 4 || model.getStatus() == 5 ||
                            (model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)){
                        // Clears every field, empties both grids, shows the default photo and
                        // drops the stored room model through setCurRoomQueueModel.
                        zhengzaijiuzhen_name.setText("");
                        doctorname.setText("");
                        doctorname.setTag(null);
                        doctortitle.setText("");
                        doctorinfo.setText("");
                        profession.setText("");
                        setWaitPatient(new ArrayList<PatientModel>(),true);
                        if(clinicroomname != null)
                            clinicroomname.setText("");
                        int image_width = doctorimage.getWidth() > 3?doctorimage.getWidth():width_1;
                        int image_height = doctorimage.getHeight() > 4?doctorimage.getHeight():width_1;

                        Picasso.get()
                                .load(R.drawable.headimage)
                                .resize(image_width, image_height)
                                .into(doctorimage);
                        setCurRoomQueueModel(null);
                    }
                }
            });
        }
    }
    /**
     * Splits one waiting list over the two grids. A null or empty list goes to both grids as it
     * is. Up to three patients go to the first grid, and the second gets an empty list. Above
     * three, the first grid gets items 0 to 2 and the second gets the rest, so 7 patients give 3
     * and 4.
     */
    private void setWaitPatient(final List<PatientModel> waitPatients,boolean isNotifyDataSetChanged) {
        if(waitPatients == null || waitPatients.size() == 0) {
            if (mGridViewEx != null)
                mGridViewEx.setData(waitPatients,isNotifyDataSetChanged);
            if (mGridViewEx1 != null)
                mGridViewEx1.setData(waitPatients,isNotifyDataSetChanged);
        }else{
            if(waitPatients.size() <= 3){
                if (mGridViewEx != null)
                    mGridViewEx.setData(waitPatients,isNotifyDataSetChanged);
                if (mGridViewEx1 != null)
                    mGridViewEx1.setData(new ArrayList<PatientModel>(),isNotifyDataSetChanged);
            }else {
                // subList returns views backed by the caller's list, so the grids see any later
                // change made to that list.
                if (mGridViewEx != null)
                    mGridViewEx.setData(waitPatients.subList(0, 3),isNotifyDataSetChanged);
                if (mGridViewEx1 != null)
                    mGridViewEx1.setData(waitPatients.subList(3, waitPatients.size()),isNotifyDataSetChanged);
            }
        }
    }

    /**
     * Starts at 1.2 × textsize_label and multiplies by 0.9 once per title. With a label size of 20
     * and three titles, 24 × 0.729 = 17.496, then × 1.2 = 20.995 when the room name is hidden. A
     * single title with the room name hidden is always set to 1.6 × textsize_label, which is 32 in
     * this example.
     */
    private float dealTextSize(String[] title) {
        float tempSize = this.textsize_label * 1.2f;
        for(int i = 0; i < title.length; i++) {
            tempSize = tempSize * 0.9f;
        }

        if(isHideRoomName)
            tempSize = tempSize * 1.2f;

        if(title.length == 1 && isHideRoomName)
            tempSize = this.textsize_label * 1.6f;

        return tempSize;
    }

    /**
     * Joins the titles one per line and drops the trailing newline, so "A", "B" gives "A\nB".
     * An empty array gives an empty string.
     */
    private String dealNextLineStr(String[] title) {
        String m = "";
        for(String s:title){
            m += s + "\n";
        }
        return m.isEmpty() ? m : m.substring(0,m.length()-1);
    }

    /**
     * Returns its argument as it is, so null and empty lists reach the callers unchanged.
     */
    private List dealSubList(List list) {
        return list;
    }


    /**
     * 开始
     */
    @Override
    public void play() {
        // Enables waiting-list updates and starts the profile scrolling; setElement must have run,
        // because it assigns doctorinfo.
        this.state = State.PLAYING;
        doctorinfo.startScroll();
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        // stop and pause both halt the profile scroll and differ only in the state they store;
        // either one blocks waiting-list updates.
        this.state = State.STOPED;
        doctorinfo.stopScroll();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        this.state = State.PAUSED;
        doctorinfo.stopScroll();
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // Pending posted updates are removed and the handler is nulled before the parent releases,
        // so no queued model can touch the views after this point.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.release();
        doctorinfo.stopScroll();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Draws this panel's current view tree into the given canvas.
        draw(tempC);
    }

    @Override
    public void speakDone() {
        //播报完毕
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (zhengzaijiuzhen_label != null) {
                        if(callShow == 1){
                        }
                    }
                }
            });
        }
        // The observers are notified directly on the caller's thread, not through the handler, and
        // even after release.
        if(iDataProvider != null){
            iDataProvider.noticeOverNumObservers();
        }
    }

    /**
     * Cached in each waiting row's tag so a recycled row skips its view lookups.
     */
    private class ViewHolder {
        TextView tv_xuhao,tv_waitpati;
    }
}
