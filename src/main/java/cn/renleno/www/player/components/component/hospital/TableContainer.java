/*
 * Shows a table element on a player screen as a full-size background ImageView with a
 * TableBodyContainer layered on top, unless the element's children already include a table body.
 * Most data methods (call content, patients, queue rows, schedules, alarm messages) only forward
 * to tableBodyContainer when it is set, so updates sent before setElement, or when no body exists,
 * are dropped silently. setElement also asks the element's model provider for data and feeds any
 * QueueInfoModel in as a queue row. play, pause and stop record a State, and doDraw repaints the
 * whole view into an outer canvas unless it is stopped.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.medical.TableAttr;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.player.components.component.hospital.util.TableContainerTableView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IModelProvider;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.player.widget.view.CustomGridView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TableContainer extends BaseElementView {

    /**
     * Background layer that setTellerBackground fills with a colour and optionally an image file.
     */
    private ImageView imageView;
    /**
     * Stays NONE until play; doDraw checks only for STOPED, so NONE and PAUSED still draw.
     */
    private State state = State.NONE;
    private final Context context;
    /**
     * Stays null when the element declares its own TABLEBODYCONTAINER child, unless
     * setTableBodyContainer assigns one; every forwarding method checks for null first.
     */
    TableBodyContainer tableBodyContainer;

    public TableContainer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 通过元素数据构造元素
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The ImageView is created on every setElement call, but it is attached only in the branch
        // that also builds the body.
        imageView = new ImageView(context);
        FrameLayout.LayoutParams imagelparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // When a child of type TABLEBODYCONTAINER exists, neither the background nor a body is
        // added here, and tableBodyContainer keeps whatever value it already had.
        if (!isContainTableBodyContainer(element)) {
            tableBodyContainer = new TableBodyContainer(context);
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lparams.setMargins(0, 0, 0, 0);
            tableBodyContainer.setLayoutParams(lparams);
            // Adding the image before the body puts it underneath, because a FrameLayout draws its
            // children in the order they were added.
            addView(imageView, imagelparams);
            addView(tableBodyContainer);
            setTellerBackground();
            tableBodyContainer.setElement(element);
        }
        // Runs in both branches, so a provided QueueInfoModel is forwarded as soon as a body
        // exists.
        checkModelAndUpdateData();
    }

    /**
     * Checks every direct child's "type" field and returns true if any child matches
     * TABLEBODYCONTAINER; a null element or null child list gives false. The loop keeps going
     * after a match, which does not change the result.
     */
    public static boolean isContainTableBodyContainer(Element element) {
        boolean result = false;
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null) {
                for (Element e : children) {
                    ElementData elementData = e.getElementData();
                    if (elementData != null && ElementType.equals(elementData.get("type"), ElementType.TABLEBODYCONTAINER)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public void setTableBodyContainer(TableBodyContainer tableBodyContainer) {
        this.tableBodyContainer = tableBodyContainer;
    }

    /**
     * Returns the view of the first child that is a TableBodyContainer, or null if there is none.
     */
    private TableBodyContainer getChildTableBodyContainer(Element element) {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null) {
                for (Element e : children) {
                    View view = e.getView();
                    if (view instanceof TableBodyContainer) {
                        return (TableBodyContainer) view;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(View.VISIBLE);
        if (tableBodyContainer != null) {
            tableBodyContainer.play();
            tableBodyContainer.setVisibility(View.VISIBLE);
        }
    }

    public CustomGridView getCustomGridView() {
        if (tableBodyContainer != null) {
            return tableBodyContainer.getCustomGridView();
        }
        return null;
    }

    public TableContainerTableView getTableContainerView() {
        if (tableBodyContainer != null) {
            return tableBodyContainer.getTableContainerView();
        }
        return null;
    }


    /**
     * The colour is applied before the image is checked, so a colour still shows when the image is
     * missing. An absent or malformed "backgroundColor" makes parseColor throw; that is swallowed
     * and the transparent background stays.
     */
    private void setTellerBackground() {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            imageView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // The image path is the provider's file prefix joined directly to the relative source, for
        // example "a/" + "b.png" gives "a/b.png". Nothing is loaded if the source is empty or the
        // file does not exist.
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        // The image is scaled to the element's width and height, and the FIT_XY scale type then
        // stretches it over the view.
        Picasso.get().load(file).resize(element.width, element.height).into(imageView);
    }


    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the view but keeps its children; the STOPED state also makes doDraw skip painting.
        state = State.STOPED;
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        removeAllViews();
    }

    @Override
    public boolean doAction(ActionData action) {
        if (action == null) {
            return super.doAction(action);
        }

        // Only a "setdata" action whose type is "alarmMessage" is handled here. A payload that is
        // not an AlarmMessageBean is ignored, and in every case the result of the parent's
        // doAction is returned.
        if (TextUtils.equals(action.get("action"), "setdata") && TextUtils.equals(action.get("type"), "alarmMessage")) {
            Object bind = BundleKit.getValue(action.getData(), null);
            if (bind instanceof AlarmMessageBean) {
                AlarmMessageBean alarmMessageBean = (AlarmMessageBean) bind;
                updateAlarmMessageItem(alarmMessageBean);
            }
        }

        return super.doAction(action);
    }

    private void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
        if (tableBodyContainer != null) {
            tableBodyContainer.updateAlarmMessageItem(alarmMessageBean);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if (this.state == State.STOPED)
                return;
            //得到LayoutParams
            ViewGroup.LayoutParams params = getLayoutParams();
            // Renders this view into an off-screen bitmap the size of its layout params, then
            // copies it to the view's window position. For example, a 400×300 view at window
            // position (100, 50) gets the destination rect (100, 50)–(500, 350). A width or height
            // of zero or less, such as MATCH_PARENT, makes createBitmap throw, and the catch block
            // logs it.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            this.draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // The bitmap is recycled right after copying because it is created again on every
            // draw.
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Clears only children whose views are TableAttrItem; other children are left as they are.
     */
    private void clearItemContent() {
        if (element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element item : children) {
            View child = item.getView();
            if (!(child instanceof TableAttrItem)) {
                continue;
            }
            TableAttrItem tableAttrItem = (TableAttrItem) child;
            tableAttrItem.clearItemContent();
        }
    }

    /**
     * For each TableAttrItem child, the child's "bindcontent" value is used as a key to look up
     * its Container2Item in tableAttr. Children without that key keep their current content.
     */
    private void setItemContent(TableAttr tableAttr) {
        if (tableAttr == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        for (Element item : children) {
            View child = item.getView();
            if (!(child instanceof TableAttrItem)) {
                continue;
            }
            TableAttrItem tableAttrItem = (TableAttrItem) child;
            String type = item.getElementData().get("bindcontent");
            if (type != null) {
                Container2Item container2Item = tableAttr.getContainer2Item(type);
                tableAttrItem.setItemContent(container2Item);
            }
        }
    }

    /**
     * Only fills items. Nothing is cleared first, so items whose key is missing from this
     * tableAttr keep their old values.
     */
    public void updateTableAttrInfo(TableAttr tableAttr) {
        setItemContent(tableAttr);
    }

    public void updatePlayerInfo() {
        if (tableBodyContainer != null) {
            tableBodyContainer.updatePlayerInfo();
        }
    }

    /**
     * Returns false when there is no body; otherwise it returns the body's own result.
     */
    public boolean updateDoctorSchedule(String urlPara) {
        if (tableBodyContainer != null) {
            return tableBodyContainer.updateDoctorSchedule(urlPara);
        }
        return false;
    }

    public void update(CallContentModel callContentModel) {
        // A null model is rejected here, before the body is checked.
        if (null == callContentModel) {
            return;
        }
        if (null != tableBodyContainer) {
            tableBodyContainer.update(callContentModel);
        }
    }

    public void update(Container2Item container2Item) {
        if (tableBodyContainer != null) {
            tableBodyContainer.update(container2Item);
        }
    }

    public void update(CallWinModel callWinModel) {
        if (tableBodyContainer != null) {
            tableBodyContainer.update(callWinModel);
        }
    }

    public void updateClinicRegistrationQueueRow(QueueInfoModel queueInfoModel) {
        if (tableBodyContainer != null) {
            tableBodyContainer.updateClinicRegistrationQueueRow(queueInfoModel);
        }
    }

    public void update(int labelNum) {
        if (tableBodyContainer != null) {
            tableBodyContainer.update(labelNum);
        }
    }

    public void update() {
        if (tableBodyContainer != null) {
            tableBodyContainer.update();
        }
    }


    public void clearData() {
        if (tableBodyContainer != null) {
            tableBodyContainer.clearData();
        }
    }

    public String getUrlType() {
        if (tableBodyContainer != null) {
            return tableBodyContainer.getUrlType();
        }
        return null;
    }

    public String getUrlType1() {
        if (tableBodyContainer != null) {
            return tableBodyContainer.getUrlType1();
        }
        return null;
    }

    public void updata(List<Patient> patients) {
        // A null patient list is ignored and never reaches the body.
        if (null == patients) {
            return;
        }
        if (null != tableBodyContainer) {
            tableBodyContainer.updata(patients);
        }
    }

    public void updateOvernumQueue(String docId) {
        if (tableBodyContainer != null) {
            tableBodyContainer.updateOvernumQueue(docId);
        }
    }

    /**
     * The provider is looked up from this element. Only a QueueInfoModel triggers an update; any
     * other model type, or no provider at all, does nothing.
     */
    private void checkModelAndUpdateData() {
        IModelProvider iModelProvider = ElementHelper.findCheckIModelProviderByView(element);
        if (iModelProvider != null) {
            Object modelData = iModelProvider.getModelData();
            if (modelData instanceof QueueInfoModel) {
                updateClinicRegistrationQueueRow((QueueInfoModel) modelData);
            }
        }
    }
}
