/*
 * Hosts one position of a queue table as a TableItem that draws its own background under its child
 * element views. When updateShow runs with a QueueModel, each child gets that position's data:
 * QueueDataItem cells get the Container2Item named by their bindcontent, and table or scroll
 * children get a patient list or an updateOvernumQueue call with the doctor id. Cells flagged
 * rowspan are grouped by type plus text and reported to the grid callback. A handler message
 * clears every cell's text, and doDraw renders the whole item through a temporary bitmap onto an
 * external canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hwg.QueueModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.FloatSpanTableView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QueuedataItemContainer extends TableItem {
    /**
     * The message code the handler maps to clearItemContent; any other code is ignored.
     */
    private static final int SETCLEARSCREEN = 1002;
    private Context mContext;
    State state = State.NONE;
    private ImageView mBackground;
    private Handler handler;
    public QueuedataItemContainer(Context context) {
        super(context);
        mContext = context;

        // Handler(Callback) binds to the constructing thread's Looper, so clear-screen messages
        // run on that thread. updateShow only fills content once this handler exists.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                }
                return false;
            }
        });
        initView();
    }

    /**
     * Clears only the children that are QueueDataItem views; other children are left untouched.
     * Nothing happens when no element or no children are set.
     */
    private void clearItemContent()
    {
        if(element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof IElementView) {
                    if(view instanceof  QueueDataItem)
                    {
                        QueueDataItem queueDataItem = (QueueDataItem)view;
                        queueDataItem.clearItemContent();
                    }
                }
            }
        }

    }
    @Override
    public void setElement(Element element) {
        // Failures while the base class binds the element are logged and not thrown to the caller.
        try {
            super.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    private void initView() {
        // A background layer filling the whole item; its colour and image are applied each time
        // play starts from a non-playing state.
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        this.addView(mBackground, back);
    }
    @Override
    public boolean doAction(ActionData action) {
        // Actions are not handled here; returning false reports them as not consumed.
        return false;
    }
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // The background is loaded and super.play is run only when entering PLAYING, so repeated
        // play calls do not reload the image or restart the children.
        if(state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }
    /**
     * The parameter shadows the field. The colour is applied first, then an existing file
     * (provider prefix plus background value) is loaded over it at the element's size. A bad
     * colour or a missing file is silently skipped.
     */
    private void setTellerBackground(ImageView mBackground){
        String src = element.getElementData().get("background");
        //color
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
        }
        //img
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height).into(mBackground);
            }
        }
    }
    @Override
    public void pause() {
        // Only the state changes here; the base class's pause is not called.
        state = State.PAUSED;
    }

    @Override
    public void stop() {

        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {

        // Besides removing the views, release drops pending handler messages, so a queued
        // clear-screen cannot run against a released item.
        try {
            this.removeAllViews();
        } catch (Exception e) {
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if(state != State.STOPED) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                Bitmap bmp=Bitmap.createBitmap( params.width,  params.height, Bitmap.Config.ARGB_8888); //创建一个空白的bitmap
                Canvas tempC = new Canvas(bmp);
                this.draw(tempC);
                int location[] = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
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
        // data and position come from the base class; anything other than a QueueModel leaves the
        // children unchanged, and exceptions are swallowed.
        if(data != null && data instanceof QueueModel) {
            try {
                if(handler != null) {
                    setItemContent(position, (QueueModel) data);
                }
            } catch (Exception e){
            }
        }

    }
    private void setItemContent(int position, QueueModel queueModel)
    {
        if(queueModel == null || baseElementViews == null || baseElementViews.size()==0)
        {
            return;
        }

        for (BaseElementView elementView : baseElementViews)
        {
            if(elementView instanceof QueueDataItem)
            {
                QueueDataItem queueDataItem = (QueueDataItem)elementView;
                queueDataItem.setVisibility(VISIBLE);

                // bindcontent chooses which field of the model this cell shows; a cell without it
                // is made visible but not filled. A missing rowspan parses as false.
                String type = queueDataItem.getElement().getElementData().get("bindcontent");
                boolean rowspan = Boolean.parseBoolean(queueDataItem.getElement().getElementData().get("rowspan"));

                if (type != null) {
                    // 取当前行对应绑定类型的数据
                    Container2Item container2Item = queueModel.getContainer2Item(position,type);
                    // Marked items have part of their text hidden using the configured name-hiding
                    // setting, and only when a call setting model is present.
                    if(container2Item != null && callSettingModel != null && container2Item.isHidePart()){
                        container2Item.setText(Utils.hidePartName(container2Item.getText(),0,callSettingModel.getIsHideNameDesc()));
                    }
                    queueDataItem.setItemContent(container2Item);

                    // 按类型和内容的MD5分组记录，供跨行合并使用
                    if(rowSpanItems != null && rowspan && container2Item != null) {
                        // The key is the MD5 of type plus text, e.g. type "t" with text "A01"
                        // hashes "tA01". Equal cells at other positions are appended to the same
                        // list with their own index, so the grid can span them.
                        String key = Utils.getMd5(type + container2Item.getText());
                        List<FloatSpanTableView.FloatRawData> floatRawDataList = rowSpanItems.get(key);
                        if(floatRawDataList == null) {
                            floatRawDataList = new ArrayList<FloatSpanTableView.FloatRawData>();
                            rowSpanItems.put(key, floatRawDataList);
                        }
                        FloatSpanTableView.FloatRawData floatRawData = new FloatSpanTableView.FloatRawData();
                        floatRawData.baseElementView = elementView;
                        floatRawData.container2Item = container2Item;
                        floatRawData.index = position;
                        floatRawDataList.add(floatRawData);
                        CustomGridView.OnRefreshDataCallBack onRefreshDataCallBack = customGridView.getOnRefreshDataCallBack();
                        if(onRefreshDataCallBack != null) {
                            onRefreshDataCallBack.rowSpanCallback(position);
                        }
                    }
                }

            } else if(elementView instanceof TableContainer)
            {
                // With a urlType, the table gets that patient list from the model; without one it
                // is asked to update by the model's doctor id.
                TableContainer tableContainer = (TableContainer)elementView;
                String urlType = tableContainer.getUrlType();
                if(!TextUtils.isEmpty(urlType))
                {
                    List<Patient> patients = queueModel.getPatients(urlType);
                    tableContainer.updata(patients);
                } else {
                    tableContainer.updateOvernumQueue(queueModel.getDoctorId());
                }
            } else if(elementView instanceof ScrollContainer)
            {
                // Same rule as for tables: the urlType selects the patient list, otherwise the
                // doctor id is passed on.
                ScrollContainer scrollContainer = (ScrollContainer)elementView;
                String urlType = scrollContainer.getUrlType();
                if(!TextUtils.isEmpty(urlType))
                {
                    List<Patient> patients = queueModel.getPatients(urlType);
                    scrollContainer.update(patients);
                } else {
                    scrollContainer.updateOvernumQueue(queueModel.getDoctorId());
                }
            }
        }
    }
}
