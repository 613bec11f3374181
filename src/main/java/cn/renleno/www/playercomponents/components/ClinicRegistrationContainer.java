/*
 * Renders one cell of a queue table in a calling system and fills its child item views from the
 * QueueRow bound to that cell. setElement sizes the cell as a share of the enclosing table body
 * and places each child by scaling its designed size and offset. The btnState and chebox items get
 * click listeners that either send a registration report for the row or store the row's checked
 * flag. The ticket methods read patient data from the CheckMachineContainer found for this
 * element, build TakeTicketModel objects and pass them to a QueuePrintButton. play, pause and stop
 * keep a State value that play and doDraw read.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.QueuePrintButton;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.helper.ClinicRegistrationHelper;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Factory;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：叫号系统中平诊表格
 */

public class ClinicRegistrationContainer extends TableItem {

    /**
     * Created on the first requestReport call and released in release; it stays null if no report
     * has been sent.
     */
    private ClinicRegistrationHelper mClinicRegistrationHelper;

    private Context mContext;
    /**
     * 背景
     */
    private ImageView mBackground;

    /**
     * Starts as NONE. play sets PLAYING, pause sets PAUSED and stop sets STOPED, so play runs its
     * one-time work again after a pause or stop.
     */
    private State state = State.NONE;

    /**
     * A single reused buffer: getTakeTicketModelList clears and refills this same list on each
     * call, so a list returned earlier changes on the next call.
     */
    private List<TakeTicketModel> listModel = new ArrayList<>();

    public ClinicRegistrationContainer(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    /**
     * Does layout only when the parent's type is tablecontainer or tablebodycontainer. For a body
     * container, the grandparent is taken as the table container that holds the cols and rows
     * counts. Any exception, such as a missing or non-numeric cols or rows value, is logged and
     * the cell is left without child views.
     */
    @Override
    public void setElement(Element element) {
        this.element = element;
        if (element != null) {
            Element parent = element.getParent();
            if (parent != null) {
                try {
                    if ("tablecontainer".equals(parent.getElementData().get("type")) || "tablebodycontainer".equals(parent.getElementData().get("type"))) {
                        tableContainerElement = "tablecontainer".equals(parent.getElementData().get("type")) ? parent : parent.getParent();
                        tableBodyContainerElement = parent;
                        element.setView(this);
                        String cols = tableContainerElement.getElementData().get("cols");
                        String rows = tableContainerElement.getElementData().get("rows");
                        int height = 0;
                        int width = 0;
                        try {
                            // Before the first layout pass the measured size is 0, so the designed
                            // width and height of the body element are used in its place.
                            height = tableBodyContainerElement.getView().getMeasuredHeight();
                            width = tableBodyContainerElement.getView().getMeasuredWidth();
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }

                        if (height == 0 || width == 0) {
                            height = tableBodyContainerElement.height;
                            width = tableBodyContainerElement.width;
                        }
                        // The cell gets an equal share of the body, for example a body 900 wide
                        // with cols "3" gives cells 300 wide.
                        double itemWidth = (width * 1.0d) / Integer.parseInt(cols);
                        double itemHeight = (height * 1.0d) / Integer.parseInt(rows);

                        setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                        List<Element> children = element.getChildren();
                        if (children != null && children.size() != 0) {
                            baseElementViews = new ArrayList<BaseElementView>();
                            for (Element e : children) {
                                // Views that are not BaseElementView are neither added nor kept in
                                // baseElementViews, so updateItemContent never reaches them.
                                View view = Factory.createTableItemViewItem(e, context);
                                // Child size keeps its designed ratio to the cell, for example a
                                // child 50 wide in a cell designed 200 wide takes 0.25 of a 300 px
                                // cell, which is 75 px.
                                double widthPro = (e.width * 1.0d) / element.width;
                                double heightPro = (e.height * 1.0d) / element.height;
                                if (view instanceof BaseElementView) {
                                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (itemWidth * widthPro), (int) (itemHeight * heightPro));
                                    // The child's designed offset from the cell origin is scaled
                                    // by the same factor, so an offset of 40 in a 200-wide design
                                    // becomes 300 / 200 * 40 = 60 px in a 300 px cell.
                                    p.setMargins((int)(itemWidth / element.width * (e.x - element.x)), (int) (itemHeight / element.height * (e.y - element.y)), 0, 0);
                                    addView(view, p);
                                    ((BaseElementView) view).setElement(e);
                                    e.setView(view);
                                    baseElementViews.add((BaseElementView) view);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * The background fills the whole cell. It is added in the constructor before setElement adds
     * the children, so it is drawn beneath them.
     */
    private void initView() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(-1, -1);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        // Visibility is restored on every call, but the background load and super.play run only on
        // the change into PLAYING, so repeated play calls do not reload the image.
        setVisibility(VISIBLE);
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }

    /**
     * Color.parseColor throws on a null or badly formed backgroundColor; that exception is ignored
     * and the transparent color from initView stays. The image is read only if the file at file
     * prefix plus src exists, and it is scaled to the element's designed size.
     */
    private void setTellerBackground(ImageView mBackground) {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    /**
     * Only the state changes; the view stays visible and drawing continues, because doDraw skips
     * only STOPED.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides both the cell and its background. A later play makes them visible again and
        // reloads the background.
        setVisibility(GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Any failure while releasing the helper or removing views is logged, not thrown.
        // removeAllViews also removes the background from initView.
        try {
            if (mClinicRegistrationHelper != null) {
                mClinicRegistrationHelper.release();
            }

            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Draws this view into an offscreen bitmap sized by its layout params, then copies it onto
        // the given canvas at the view's position in the window. Bitmap.createBitmap throws when a
        // size is not positive, for example while the params still hold MATCH_PARENT; the
        // exception is logged and nothing is drawn.
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                draw(tempC);

                int[] location = new int[2];
                getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // A new bitmap is made on each call, so its pixel memory is freed right after the
                // copy.
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updateShow() {
        // data and position are set by TableItem; data that is not a QueueRow leaves the children
        // unchanged.
        if (data != null && data instanceof QueueRow) {
            try {
                updateItemContent(position, (QueueRow) data);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    public String getCardNo() {
        // Returns an empty string when no CheckMachineContainer is found for this element.
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
        return checkMachineContainer != null ? checkMachineContainer.getCardNo() : "";
    }

    public String getRegistrationSendUrl(String serialNumber) {
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
        String addressWithoutParam = checkMachineContainer != null ? checkMachineContainer.getUrlAddressWithoutParam() : "";
        // For serial number A12 the result is the container's base address followed by
        // ?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=A12&placeType=1. With no
        // container the result starts directly with the question mark.
        String url = addressWithoutParam + "?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=" + serialNumber + "&placeType=1";
        return url;
    }

    /**
     * False when no CheckMachineContainer is found.
     */
    private boolean getIsVoicePrompts() {
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
        return checkMachineContainer != null && checkMachineContainer.getIsVoicePrompts();
    }

    /**
     * Each ClinicRegistrationItem child picks its value from the row by its bindcontent and
     * returnvisit settings. Children without bindcontent are skipped. setItemContent is still
     * called when the row returns no Container2Item, and it then receives null.
     */
    public void updateItemContent(int position, final QueueRow queueRow) {
        if (queueRow != null && baseElementViews != null && baseElementViews.size() != 0) {
            for (BaseElementView baseElementView : baseElementViews) {
                if (baseElementView instanceof ClinicRegistrationItem) {
                    ClinicRegistrationItem clinicRegistrationItem = (ClinicRegistrationItem) baseElementView;
                    String type = clinicRegistrationItem.getElement().getElementData().get("bindcontent");
                    String returnvisitType = clinicRegistrationItem.getElement().getElementData().get("returnvisit");
                    if (type != null) {
                        Container2Item container2Item = queueRow.getContainer2Item(position, type, returnvisitType);
                        if (container2Item != null) {
                            container2Item.setBindContent(type);
                            if ("btnState".equals(type)) {
                                // The row is captured in the listener, so a click later reports
                                // the row that was bound when this method last ran.
                                clinicRegistrationItem.setOnBtnStateClickListener(new ClinicRegistrationItem.OnBtnStateClickListener() {
                                    @Override
                                    public void requestRegistrationAction() {
                                        Queue queue = queueRow.getQueue();
                                        // Printing is requested only when the row has a queue and
                                        // its state ID is 0.
                                        requestReport(queueRow, queue != null && queue.getStateID() == 0);
                                    }
                                    @Override
                                    public void checkState(boolean isCheck) {
                                    }
                                });
                            } else if (type.equals("chebox")) {
                                clinicRegistrationItem.setOnBtnStateClickListener(new ClinicRegistrationItem.OnBtnStateClickListener() {
                                    @Override
                                    public void requestRegistrationAction() {
                                    }
                                    @Override
                                    public void checkState(boolean isCheck) {
                                        // The checkbox state is stored on the row itself.
                                        queueRow.setChecked(isCheck);
                                    }
                                });
                            }
                        }
                        clinicRegistrationItem.setItemContent(container2Item);
                    }

                }
            }
        }
    }

    /**
     * Fills one item from the ReturnSelfModel of the CheckMachineContainer instead of from a table
     * row. Since getReturnSelfModel returns null inside a table, a cell placed in a table leaves
     * the item unchanged.
     */
    public void updateItemContent(final ClinicRegistrationItem clinicRegistrationItem) {
        final ReturnSelfModel returnSelfModel = getReturnSelfModel();
        if (returnSelfModel != null) {
            String type = clinicRegistrationItem.getElement().getElementData().get("bindcontent");
            String returnvisitType = clinicRegistrationItem.getElement().getElementData().get("returnvisit");
            if (type != null) {
                Container2Item container2Item = returnSelfModel.getContainer2Item(position, type, returnvisitType);
                if (container2Item != null) {
                    container2Item.setBindContent(type);
                    clinicRegistrationItem.setItemContent(container2Item);
                }
            }
        }
    }

    /**
     * In multiple mode, prints every entry that needs a ticket in one call, and prints nothing
     * when no entry needs one. In single mode it checks only the first row. With no rows, it
     * checks a new empty QueueRow. A failure dialog is shown when no model is available.
     */
    public void handlePrintTransit(final QueuePrintButton queuePrintButton) {
        if (getisMultiple()) {
            List<ReturnSelfModel> returnSelfModelList = getReturnSelfModelList();
            if (returnSelfModelList == null || returnSelfModelList.size() == 0) {
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
            } else {
                // The returned list is listModel itself. It may be empty even when models exist,
                // because entries that need no ticket are left out.
                List<TakeTicketModel> list = getTakeTicketModelList();
                if (list.size() != 0) {
                    queuePrintButton.printTicket(list.toArray(new TakeTicketModel[0]));
                }
            }
        } else {
            ReturnSelfModel returnSelfModel = getReturnSelfModel();
            if (returnSelfModel == null) {
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
            } else {
                List<QueueRow> rows = returnSelfModel.getRows();
                QueueRow queueRow = null;
                if (rows != null && rows.size() > 0) {
                    queueRow = rows.get(0);
                } else {
                    queueRow = new QueueRow();
                }
                if (queueRow.isNeedPrintTicket()) {
                    TakeTicketModel model = getTakeTicketModel();
                    if (model != null) {
                        queuePrintButton.printTicket(model);
                    } else {
                        // The 101 suffix tells this case apart from the dialog for a missing
                        // model. It occurs when getTakeTicketModel returns null, for example when
                        // the model came from the list fallback in getReturnSelfModel, which
                        // getTakeTicketModel does not use.
                        SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail)+"101", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Looks up data only when this element is not inside a table container or table body. When the
     * container has no single model, it falls back to the last entry of its model list.
     */
    private ReturnSelfModel getReturnSelfModel() {
        ReturnSelfModel returnSelfModel = null;
        Element parentElement = element.getParent();
        if (parentElement == null || !"tablecontainer".equals(parentElement.getElementData().get("type")) && !"tablebodycontainer".equals(parentElement.getElementData().get("type"))) {
            CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
            if (checkMachineContainer != null) {
                returnSelfModel = checkMachineContainer.getReturnSelfModel();
                if (returnSelfModel == null) {
                    List<ReturnSelfModel> returnSelfModelList = checkMachineContainer.getReturnSelfModelList();
                    if (returnSelfModelList != null && returnSelfModelList.size()!=0){
                        returnSelfModel = returnSelfModelList.get(returnSelfModelList.size()-1);
                    }
                }
            }
        }

        return returnSelfModel;
    }

    /**
     * Returns null inside a table or when no CheckMachineContainer is found, which
     * handlePrintTransit treats the same as an empty list.
     */
    private List<ReturnSelfModel> getReturnSelfModelList() {

        List<ReturnSelfModel> list = null;
        Element parentElement = element.getParent();
        if (parentElement == null || !"tablecontainer".equals(parentElement.getElementData().get("type")) && !"tablebodycontainer".equals(parentElement.getElementData().get("type"))) {
            CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
            if (checkMachineContainer != null) {
                list = checkMachineContainer.getReturnSelfModelList();
            }
        }

        return list;
    }

    /**
     * False inside a table or when no CheckMachineContainer is found, so handlePrintTransit then
     * takes the single-ticket path.
     */
    private boolean getisMultiple(){
        boolean flag = false;
        Element parentElement = element.getParent();
        if (parentElement == null || !"tablecontainer".equals(parentElement.getElementData().get("type")) && !"tablebodycontainer".equals(parentElement.getElementData().get("type"))) {
            CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
            if (checkMachineContainer != null) {
                flag = checkMachineContainer.isMultiple();
            }
        }

        return flag;
    }

    /**
     * Builds a ticket from the first row of the container's single ReturnSelfModel and returns
     * null when that model or its rows are missing. Text fields become empty strings when the row
     * has no queue, and the state ID is then left at the model's default. The number ahead comes
     * from the row's queue number, not from the queue.
     */
    public TakeTicketModel getTakeTicketModel() {
        TakeTicketModel takeTicketModel = null;
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
        ReturnSelfModel returnSelfModel = checkMachineContainer.getReturnSelfModel();
        if (returnSelfModel != null) {
            List<QueueRow> queueRowList = returnSelfModel.getRows();
            QueueRow row = null;
            if (queueRowList != null && queueRowList.size() > 0) {
                row = queueRowList.get(0);
            }
            if (row != null) {
                takeTicketModel = new TakeTicketModel();
                takeTicketModel.setPatientName(row.getQueue() != null ? row.getQueue().getPatiInfoName() : "");
                takeTicketModel.setCardNum(row.getQueue() != null ? row.getQueue().getPatiInfoID() : "");
                takeTicketModel.setDepartment(row.getQueue() != null ? row.getQueue().getDepartmentName() : "");
                takeTicketModel.setRoomName(row.getQueue() != null ? row.getQueue().getRoomName() : "");
                takeTicketModel.setDoctorName(row.getQueue() != null ? row.getQueue().getDoctorName() : "");
                takeTicketModel.setPrintQueueNo(row.getQueue() != null ? String.valueOf(row.getQueue().getPrintQueueNO()) : "");
                takeTicketModel.setNumAhead(row.getQueue() != null ? String.valueOf(row.getQueueNo()) : "");
                takeTicketModel.setAppointmentTime(row.getQueue() != null ? row.getQueue().getAppointmentTime() : "");
                takeTicketModel.setCardNumber(row.getQueue() != null ?row.getCardNumber() : "");
                takeTicketModel.setMedicalNumber(row.getQueue() != null ? row.getQueue().getEntryName() : "");
                takeTicketModel.setClinicAddress(row.getQueue() != null ? row.getQueue().getSlotTime() : "");
                if (row.getQueue() != null){
                    takeTicketModel.setStateID(row.getQueue().getStateID());
                }

            }
        }
        return takeTicketModel;
    }

    public List<TakeTicketModel> getTakeTicketModelList() {
        // Cleared first so entries from an earlier call are not printed again.
        listModel.clear();
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
        List<ReturnSelfModel> returnSelfModelList = checkMachineContainer.getReturnSelfModelList();
        if (returnSelfModelList != null && returnSelfModelList.size() != 0) {
            for (int i = 0; i < returnSelfModelList.size(); i++) {
                ReturnSelfModel returnSelfModel = returnSelfModelList.get(i);
                List<QueueRow> queueRowList = returnSelfModel.getRows();
                QueueRow row = null;
                if (queueRowList != null && queueRowList.size() > 0) {
                    row = queueRowList.get(0);
                }
                // Only the first row of each model is read, and it is skipped when missing or when
                // it does not need a ticket.
                if (row != null && row.isNeedPrintTicket()) {
                    TakeTicketModel takeTicketModel = new TakeTicketModel();
                    takeTicketModel.setPatientName(row.getQueue() != null ? row.getQueue().getPatiInfoName() : "");
                    takeTicketModel.setCardNum(row.getQueue() != null ? row.getQueue().getPatiInfoID() : "");
                    takeTicketModel.setDepartment(row.getQueue() != null ? row.getQueue().getDepartmentName() : "");
                    takeTicketModel.setRoomName(row.getQueue() != null ? row.getQueue().getRoomName() : "");
                    takeTicketModel.setDoctorName(row.getQueue() != null ? row.getQueue().getDoctorName() : "");
                    takeTicketModel.setPrintQueueNo(row.getQueue() != null ? String.valueOf(row.getQueue().getPrintQueueNO()) : "");
                    takeTicketModel.setNumAhead(row.getQueue() != null ? String.valueOf(row.getQueueNo()) : "");
                    takeTicketModel.setAppointmentTime(row.getQueue() != null ? row.getQueue().getAppointmentTime() : "");
                    takeTicketModel.setMedicalNumber(row.getQueue() != null ? row.getQueue().getEntryName() : "");
                    takeTicketModel.setClinicAddress(row.getQueue() != null ? row.getQueue().getSlotTime() : "");
                    if (row.getQueue() != null){
                        takeTicketModel.setStateID(row.getQueue().getStateID());
                    }
                    listModel.add(takeTicketModel);
                }

            }
            return listModel;
        } else {
            return listModel;
        }
    }

    /**
     * The helper is created lazily and reused. Nothing is sent when the row has no queue, because
     * the URL needs the queue's serial number.
     */
    private void requestReport(QueueRow queueRow, boolean isNeedPrintTicket) {
        if (mClinicRegistrationHelper == null) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        Queue queue = queueRow.getQueue();
        if (queue != null) {
            mClinicRegistrationHelper.requestReport(getContext(), element, getRegistrationSendUrl(queue.getSerialNumber()), isNeedPrintTicket, getIsVoicePrompts(), queueRow.getCardNumber());
        }
    }


}
