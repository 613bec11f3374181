/*
 * Groups MeetingRoomItem children over a shared background image and feeds them meeting-room data.
 * When the inherited data field holds a MeetingRoomModel, updateShow looks up each child's
 * bindcontent key in the model and passes the resulting item to that child. On the way it masks
 * names when call settings ask for it and sets meeting-status colouring. A handler message clears
 * every child's content. doDraw renders the whole view into an offscreen bitmap and copies it onto
 * the supplied canvas.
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
import cn.renleno.www.models.hwg.MeetingRoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MeetingRoomItemContainer extends TableItem {

    State state = State.NONE;

    private ImageView mBackground;
    /**
     * Message code that the handler maps to clearing all child items; it ignores other codes.
     */
    private static final int SETCLEARSCREEN = 1002;

    private Context mContext;
    private Handler handler;

    public MeetingRoomItemContainer(Context context) {
        super(context);
        mContext = context;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                switch (message.what) {
                    case SETCLEARSCREEN:
                        clearItemContent();

                        break;

                    default:
                        break;
                }

                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        initView();
    }

    /**
     * Does nothing without an element or children; only children whose view is a MeetingRoomItem
     * are cleared.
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

            View mView = item.getView();
            if (!(mView instanceof IElementView)) {
                continue;
            }
            if (!(mView instanceof MeetingRoomItem)) {
                continue;
            }
            MeetingRoomItem queueDataItem = (MeetingRoomItem) mView;
            queueDataItem.clearItemContent();
        }

    }

    @Override
    public void setElement(Element element) {
        // Errors from the parent's setup are logged and not rethrown, so the view may be only
        // partly configured.
        try {
            super.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView() {
        // The background is the first child added, so views added after it draw on top.
        mBackground = new ImageView(this.mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(0, 0, 0, 0);
        addView(mBackground, params1);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Always reports that no action was handled.
        return false;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // The background load and super.play run only when the state changes into PLAYING, so
        // repeated play calls do not reload the image.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }

    private void setTellerBackground(ImageView mBackground) {
        // The colour is applied first and a bad value is ignored; the image file is loaded,
        // resized to the element, only if it exists under the data provider's prefix.
        String imagePath = element.getElementData().get("background");
        try {
            int color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(imagePath)) {
            String imageUrl = element.getDataProvider().getFilePrefix()
                    + imagePath;
            File image = new File(imageUrl);
            if (image.exists()) {
                Picasso.get()
                        .load(image)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {

        try {
            removeAllViews();
        } catch (Exception e) {

        }

        // Pending messages are dropped so no clear runs on views that have already been removed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams lp = this.getLayoutParams();

                // Needs positive layout-param width and height. MATCH_PARENT (-1) makes
                // createBitmap throw, which is logged and nothing is drawn. The temporary bitmap
                // holds the whole view with its children and is recycled after copying.
                Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);//ARGB_8888
                Canvas tempC = new Canvas(bmp);
                draw(tempC);

                int[] l = new int[2];
                this.getLocationInWindow(l);

                Rect destRect = new Rect(l[0], l[1],
                        l[0] + lp.width,
                        l[1] + lp.height);
                Rect srcRect = new Rect(0, 0, lp.width,
                        lp.height);

                Paint p1 = new Paint();
                canvas.drawBitmap(bmp, srcRect, destRect, p1);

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
        // Acts only on MeetingRoomModel data; any other data type leaves the children unchanged.
        if (data != null && data instanceof MeetingRoomModel && handler != null) {
            try {
                MeetingRoomModel m = (MeetingRoomModel) data;
                setItemContent(m);
            } catch (Exception e) {

            }
        }
    }

    private void setItemContent(MeetingRoomModel queueModel) {
        if (queueModel == null || baseElementViews == null || baseElementViews.size() == 0) {
            return;
        }
        Container2Item container2Item;
        String type;
        for (BaseElementView elementView : baseElementViews) {
            if (!(elementView instanceof MeetingRoomItem)) {
                continue;
            }
            MeetingRoomItem queueDataItem = (MeetingRoomItem) elementView;
            // bindcontent names which model entry a child shows; children without one are left
            // untouched.
            type = queueDataItem.getElement().getElementData().get("bindcontent");
            if (type != null) {
                container2Item = queueModel.getContainer2Item(type);
                // When the entry is marked hide-part and call settings exist, the text is masked
                // with Utils.hidePartName using the settings' hide-name option.
                if (container2Item!=null&&callSettingModel != null && container2Item.isHidePart()) {
                    container2Item.setText(Utils.hidePartName(container2Item.getText(), 0, callSettingModel.getIsHideNameDesc()));
                }
                // Only meeting-status entries switch the child's value colour to match the model's
                // in-meeting flag.
                if(queueModel.isMeetingStatusType(type)){
                    queueDataItem.setMeetingTextColor(queueModel.isInMeeting());
                }

                // A null entry hides the child's text row.
                queueDataItem.setItemContent(container2Item);
            }
        }
    }
}
