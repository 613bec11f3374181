/*
 * Hosts a table inside a player element: a background image view with a TableContainerTableView
 * stacked over it, both built in setElement. On play the container hands itself to its parent
 * element's TableContainer view through setTableBodyContainer, then starts and shows the table.
 * The update, clear and getter methods pass data straight to the table view, and most of them
 * assume setElement has already run. doDraw renders the whole container into a temporary bitmap
 * and copies it onto an outside canvas at the container's window position, unless it is stopped.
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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.player.components.component.hospital.util.TableContainerTableView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.widget.view.CustomGridView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TableBodyContainer extends BaseElementView {
    /**
     * Set by play, pause and stop; only STOPED changes behaviour, making doDraw skip the copy.
     */
    private State state = State.NONE;
    private final Context context;
    TableContainerTableView tableContainerView;
    private ImageView imageView;

    public TableBodyContainer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The views are created here, not in the constructor, so every forwarder that does not
     * null-check tableContainerView needs setElement to have run first. The image is added first
     * so that the table draws over it. The background is painted before the table receives the
     * element.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        imageView = new ImageView(context);
        FrameLayout.LayoutParams imagelparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        tableContainerView=new TableContainerTableView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(
                0, // left
                0, // top
                0, // right
                0);
        tableContainerView.setLayoutParams(lparams);

        addView(imageView,imagelparams);//先添加背景图片
        addView(tableContainerView);//再添加表格

        setTellerBackground();

        tableContainerView.setElement(element);
    }

    /**
     * Registration with the parent happens on every play, so the parent is handed this container
     * again each time.
     */
    @Override
    public void play() {
        setToFatherTableContainer(element);
        state = State.PLAYING;
        tableContainerView.play();
        tableContainerView.setVisibility(View.VISIBLE);
        this.setVisibility(VISIBLE);

    }

    //将自身设置到父TableContainer中
    private void setToFatherTableContainer(Element element) {
        // Only a parent whose view is a TableContainer is told about this container; other parent
        // views are ignored.
        if (element != null) {
            Element parent = element.getParent();
            View view = parent.getView();
            if (view instanceof TableContainer)
                ((TableContainer) view).setTableBodyContainer(this);
        }
    }

    public CustomGridView getCustomGridView(){
        if (tableContainerView != null) {
            return tableContainerView.getCustomGridView();
        }
        return null;
    }

    public TableContainerTableView getTableContainerView() {
        return tableContainerView;
    }

    //设置背景图片
    private void setTellerBackground() {
        // Follows the same rule as the cell background. backgroundColor is applied if it parses.
        // The file named by background, under the data provider's file prefix, is loaded resized
        // to the element's size only when the name is non-empty and the file exists.
        String src=element.getElementData().get("background");
        //背景颜色
        try{
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            imageView.setBackgroundColor(backgroundColor);
        }catch (Exception e){

        }
        if(TextUtils.isEmpty(src)) return;
        String url=this.element.getDataProvider().getFilePrefix()+src;
        File file=new File(url);
        if (!file.exists()) return;
        Picasso.get().load(file).resize(element.width,element.height).into(imageView);
    }

    @Override
    public void pause() {
        state=State.PAUSED;
    }

    /**
     * INVISIBLE keeps the container's layout space, unlike GONE.
     */
    @Override
    public void stop() {
        state=State.STOPED;
        this.setVisibility(INVISIBLE);
    }

    /**
     * Detaches the children but keeps the tableContainerView reference.
     */
    @Override
    public void release() {
        this.removeAllViews();
    }

    /**
     * After the base drawing, the container draws itself into a fresh ARGB_8888 bitmap the size of
     * its layout params. That bitmap is copied 1:1 to the container's window position and then
     * recycled. For example, 200 by 100 at (10, 20) lands in the rectangle from (10, 20) to (210,
     * 120). A layout size of zero or MATCH_PARENT makes createBitmap throw, and the error is
     * logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if(state==State.STOPED){
                return;
            }
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            draw(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public void updatePlayerInfo() {
        if(tableContainerView!=null) {
            tableContainerView.updatePlayerInfo();
        }
    }

    public boolean updateDoctorSchedule(String urlPara) {
        if(tableContainerView!=null) {
            return tableContainerView.updateDoctorSchedule(urlPara);
        }
        return false;
    }

    public void update(CallContentModel callContentModel) {
        // A null model is dropped here and in updata; the other forwarders pass their argument
        // through unchecked.
        if (callContentModel == null) return;
        tableContainerView.update(callContentModel);
    }

    public void update(Container2Item container2Item) {
        tableContainerView.updateParentSon(container2Item);
    }

    public void update(CallWinModel callWinModel) {
        tableContainerView.updateCallWin(callWinModel);
    }

    /**
     * A count of zero or less clears the label with an empty string: 7 is sent as "7", while 0 or
     * -2 is sent as "".
     */
    public void update(int labelNum) {
        if(labelNum<=0){
            tableContainerView.update("");
        }else {
            String labelStr=""+labelNum;
            tableContainerView.update(labelStr);
        }
    }

    public void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
        tableContainerView.updateAlarmMessageItem(alarmMessageBean);
    }

    public void update() {
        tableContainerView.update();
    }

    public void clearData(){
        tableContainerView.clearData();
    }

    public String getUrlType(){
        return tableContainerView.getUrlType();
    }

    public String getUrlType1(){
        return tableContainerView.getUrlType1();
    }

    public void updata(List<Patient> patients) {
        if(patients==null) return;
        tableContainerView.updata(patients);
    }

    public void updateOvernumQueue(String docId) {
        tableContainerView.updateOvernumQueue(docId);
    }

    public void updateClinicRegistrationQueueRow(QueueInfoModel queueInfoModel) {
        tableContainerView.updateClinicRegistrationQueueRow(queueInfoModel);
    }
}
