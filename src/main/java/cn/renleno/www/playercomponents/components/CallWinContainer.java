/*
 * Shows a call window: a full-size background image plus child CallWinItem views that are filled
 * from a CallWinModel whenever the TableItem base hands this view new data. setElement reads the
 * show mode and optional font sizes; play applies the background and, only in "always" mode, keeps
 * the window visible, while in "normal" mode it stays hidden until updateShow and is hidden again
 * by hideCall. hideCall posts SETCLEARSCREEN to the handler, which hides the view and empties each
 * child item once the handler runs. The state field, moved by play, pause and stop, decides
 * whether play reloads the background and whether doDraw renders anything.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Factory;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CallWinContainer extends TableItem {
    /**
     * Message code that hides this window and clears its child items.
     */
    private static final int SETCLEARSCREEN = 1002;
    private ImageView mBackground;
    private String showType;
    /**
     * Lifecycle marker: play skips the background setup once PLAYING, and doDraw draws nothing
     * while STOPED.
     */
    State state = State.NONE;
    private Handler handler;

    //字体大小
    private int mPatientFontSize = 0;
    /**
     * Zero means no change; setItemContent resizes the patient name or room name only when its
     * size is above zero.
     */
    private int mRoomFontSize = 0;
    private Context mContext;

    public CallWinContainer(Context context) {
        super(context);
        mContext = context;
        // A Handler built with only a callback uses the constructing thread's looper, so the clear
        // runs on that thread after hideCall has returned.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETCLEARSCREEN:
                        setVisibility(GONE);
                        clearItemContent();
                        break;
                }
                return false;
            }
        });

        initView();
    }

    /**
     * 清除组件容器里的子项内容
     */
    private void clearItemContent() {
        // Only direct children whose views are CallWinItem are cleared; other children are
        // skipped.
        if (element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size()==0) {
            return;
        }
        for (Element child : children) {
            View view = child.getView();
            if (view instanceof IElementView && view instanceof CallWinItem) {
                CallWinItem callWinItem = (CallWinItem)view;
                callWinItem.clearItemContent();
            }
        }
    }

    @Override
    public void setElement(Element element) {
        // A failure in the base setup is logged so that showType and the font sizes are still
        // read.
        try {
            super.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }


        try {
            showType = element.getElementData().get("showType");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // 可选的字体大小设置
        try {
            // A missing or unparsable value keeps the previous size, which starts at 0.
            mPatientFontSize = Integer.parseInt(element.getElementData().get("patientFontSize"));
        } catch (Exception e) {
        }
        try {
            mRoomFontSize = Integer.parseInt(element.getElementData().get("roomFontSize"));
        } catch (Exception e) {
        }
        // An empty or missing showType falls back to normal, so the window stays hidden between
        // calls.
        if (TextUtils.isEmpty(showType)) {
            showType = ShowType.normal.toString();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 添加背景
        mBackground = new ImageView(mContext);
        // FIT_XY stretches the image over the whole view regardless of its aspect ratio.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        // Added in the constructor before any child items, so it is drawn beneath them.
        addView(mBackground, back);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Actions are ignored here; it always reports them as not handled.
        return false;
    }

    @Override
    public void play() {
        super.play();
        // Hidden first so a normal-mode window only appears when a call arrives through
        // updateShow.
        setVisibility(GONE);
        // The background is only set up when entering PLAYING, so repeated play calls do not
        // reload the image.
        if (state != State.PLAYING) {
            // 设置叫号屏背景
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            super.play();
        }
        // 允许常驻的，默认为展示
        if (ShowType.always.toString().equals(showType)) {
            bringToFront();
            setVisibility(VISIBLE);
        }
        // 一定放后面
        state = State.PLAYING;

    }

    private void setTellerBackground(ImageView background) {
        // 设置背景
        String src = element.getElementData().get("background");
        // 可选的背景颜色设置
        try {
            // Accepts strings such as "#FF0000"; a missing or invalid value is swallowed and the
            // transparent color from initView stays.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            background.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(src)) {
            // The file path is the data provider's prefix plus the configured name; if that file
            // does not exist, no image is loaded.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                // The image is resized to the element's width and height before it is set on the
                // view.
                Picasso.get().load(file).resize(element.width, element.height).into(background);
            }
        }

    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        // Hiding both the view and the background, together with STOPED, makes doDraw skip
        // rendering.
        setVisibility(GONE);
        // 隐藏背景
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        if (handler != null) {
            // Removes a pending SETCLEARSCREEN so it does not run on a released view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // Renders this view into an off-screen bitmap sized from its layout params and
                // copies it to the given canvas at its window position; at location (100, 50) with
                // 400x200 params the target rect is (100, 50, 500, 250). createBitmap throws for
                // sizes of zero or below, such as the negative MATCH_PARENT or WRAP_CONTENT
                // constants, and the exception is logged with nothing drawn.
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                draw(tempC);
                int[] location = new int[2];
                getLocationInWindow(location);
                android.graphics.Rect destRect = new android.graphics.Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                android.graphics.Rect srcRect = new android.graphics.Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The bitmap only serves this one frame, so its memory is released right after
                // drawing.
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
        // Only CallWinModel data is shown; position and data come from the TableItem base.
        if (data != null && (data instanceof CallWinModel) && handler != null) {
            try {
                updateShow(position, (CallWinModel) data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateShow(int position, CallWinModel item) {
        try {
            // Brought to the front before being shown so it lies over sibling views.
            bringToFront();
            setVisibility(VISIBLE);
            setItemContent(position, item);
            mBackground.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    public void hideCall() {
        // Only normal mode hides; always-mode windows ignore hideCall. Visibility changes at once,
        // while the child content is cleared later by the handler.
        if (ShowType.normal.toString().equals(showType)) {
            if (handler != null) {
                handler.sendEmptyMessage(SETCLEARSCREEN);
            }
            mBackground.setVisibility(View.INVISIBLE);
            setVisibility(View.GONE);
        }
    }

    private enum ShowType {
        normal, always
    }


    /**
     * Optionally resizes the patient name and room name inside the call text, then hands each
     * CallWinItem the Container2Item that its "bindcontent" key selects from the model.
     */
    private void setItemContent(int position, CallWinModel callWinModel) {
        if (callWinModel == null || element == null) {
            return;
        }
        // 字体大小处理

        String callContent = callWinModel.getCallContent();
        if (!TextUtils.isEmpty(callContent)) {
            String p1 = null, p2 = null;
            // The name is masked the same way it is displayed, so the masked form is what
            // Utils.htmlTextAddFontSize looks for in callContent.
            if (mPatientFontSize > 0 && callWinModel.getCall() != null && !TextUtils.isEmpty(callWinModel.getCall().getPatiInfoName())) {
                // 隐藏部分病人姓名
                p1 = Utils.hidePartName(callWinModel.getCall().getPatiInfoName(), 0, callSettingModel.getIsHideNameDesc());
            }
            // 无房间号时不处理房间号内容
            if (mRoomFontSize > 0 && !TextUtils.isEmpty(callWinModel.getRoomName())) {
                p2 = callWinModel.getRoomName();
            }
            // 进行数据修改后拼接字符串
            if (p1 != null) {
                callContent = Utils.htmlTextAddFontSize(callContent, p1, mPatientFontSize);
            }
            if (p2 != null) {
                callContent = Utils.htmlTextAddFontSize(callContent, p2, mRoomFontSize);
            }
        }

        // Inside a table or scroll container the item views come from baseElementViews and each
        // item gets the list position; otherwise the element's children are used and no position
        // is set.
        if (Factory.isSonOfTableContainerOrScrollContainer(element)) {// 表格容器
            if (baseElementViews == null || baseElementViews.size()==0) {
                return;
            }
            for (BaseElementView view : baseElementViews) {
                if (view instanceof CallWinItem) {
                    CallWinItem callWinItem = (CallWinItem) view;
                    // Items without "bindcontent" are skipped and keep their current content.
                    String type = callWinItem.getElement().getElementData().get("bindcontent");
                    if (type != null) {
                        Container2Item container2Item = callWinModel.getContainer2Item(type, showType, callContent);
                        if (container2Item != null) {
                            container2Item.setPosition(position);
                            // Items flagged isHidePart get their text masked with the shared
                            // hide-name setting.
                            if (CallSettingModel.getInstance() != null && container2Item.isHidePart()) {
                                container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, CallSettingModel.getInstance().getIsHideNameDesc()));
                            }
                            container2Item.setBindContent(type);
                            container2Item.setJsRunHandler(callWinModel);
                        }
                        // An animation value of -1 uses the plain overload; any other value passes
                        // whether it equals 1.
                        if (callWinModel.getAnimation() == -1) {
                            callWinItem.setItemContent(container2Item);
                        } else {
                            callWinItem.setItemContent(container2Item, callWinModel.getAnimation() == 1);
                        }
                    }
                } else {
                    // The first view that is not a CallWinItem ends the whole method, so views
                    // after it are not updated.
                    return;
                }
            }
        } else {
            List<Element> children = element.getChildren();
            if (children == null || children.size()==0) {
                return;
            }
            for (Element elementView : children) {
                View view = elementView.getView();
                if (view instanceof CallWinItem) {
                    Log.e("callwin","setItemContent:"+getTag()+"====="+callWinModel.getCallContent());
                    CallWinItem callWinItem = (CallWinItem) view;
                    String type = callWinItem.getElement().getElementData().get("bindcontent");
                    if (type != null) {
                        Container2Item container2Item = callWinModel.getContainer2Item(type, showType, callContent);
                        if (container2Item != null) {
                            if (CallSettingModel.getInstance() != null && container2Item.isHidePart()) {
                                container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, CallSettingModel.getInstance().getIsHideNameDesc()));
                            }
                            container2Item.setBindContent(type);
                            container2Item.setJsRunHandler(callWinModel);
                        }
                        if (callWinModel.getAnimation() == -1) {
                            callWinItem.setItemContent(container2Item);
                        } else {
                            callWinItem.setItemContent(container2Item, callWinModel.getAnimation() == 1);
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

}
