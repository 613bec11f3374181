/*
 * Shows one meeting at a time by passing parts of a MeetingModel to its child MeetingItem views.
 * The "meetingType" element value selects one of three MeetingType kinds, and the public
 * setItemContent acts only when the caller's kind matches; a null model clears the children.
 * Content can also arrive through updateShow from the base class's data, or through the
 * SETCLEARSCREEN and SETITEMCONTAIN handler messages, which run the same methods on the handler's
 * thread. mCurrentMeetingModel remembers the last model applied, so an equal model is not pushed
 * twice, and clearing resets it. play loads a background colour and image into a full-size
 * ImageView.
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
import cn.renleno.www.models.meeting.MeetingModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MeetingContainer extends TableItem {
    /**
     * Last model pushed to the children; it is null before the first push and after a clear.
     */
    private MeetingModel mCurrentMeetingModel = null;
    private MeetingType mMeetingType = MeetingType.DefaultMeeting;
    public enum MeetingType {
        DefaultMeeting,
        CurrentMeeting,
        SignOutMeeting}
    private Context mContext;
    State state = State.NONE;
    private ImageView mBackground;
    private Handler handler;

    private static final int SETCLEARSCREEN = 1002;
    private static final int SETITEMCONTAIN = 1003;

   public MeetingContainer(Context context) {
        super(context);
        mContext = context;
        // Handler(Callback) binds to the constructing thread's Looper; returning false lets the
        // Handler's own handleMessage run as well, which does nothing here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                    case SETITEMCONTAIN:
                        // msg.obj must be a MeetingModel or null; this calls the private overload,
                        // so no kind filter applies.
                        setItemContent((MeetingModel) (msg.obj));
                        break;

                }

                return false;
            }
        });
        // The background ImageView is added in the constructor, so it is the first child of this
        // container.
        initView();
    }
    public void clearItemContent() {
        mCurrentMeetingModel = null;
        // Clears each child whose view is a MeetingItem and leaves other children alone.
        if (element != null) {
            List<Element> children = (List<Element>) element.getChildren();
            if (children != null && children.size() != 0) {
                for (Element child : children) {
                    View view = child.getView();
                    if (view instanceof MeetingItem) {
                        MeetingItem meetingItem = (MeetingItem) view;
                        meetingItem.clearItemContent();
                    }
                }
            }
        }
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Outside the try. A missing key or an unknown value becomes DefaultMeeting.
        String meetingType = element.getElementData().get("meetingType");
        setMeetingType(meetingType);
    }
    private void setMeetingType(String meetingType){
        // Switching on a null String would throw NullPointerException, so null is mapped to an
        // empty string first.
        switch (meetingType == null ? "" : meetingType){
            case "currentMeeting":
                mMeetingType = MeetingType.CurrentMeeting;
                break;
            case "signOutMeeting":
                mMeetingType = MeetingType.SignOutMeeting;
                break;
            default:
                mMeetingType = MeetingType.DefaultMeeting;
                break;
        }
    }
    public MeetingType getMeetingType(){
        return mMeetingType;
    }

    private void initView() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The background and the base play run only when entering PLAYING, e.g. after
        // construction, pause or stop; a repeat call while already playing only sets visibility.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }

    /** 设置叫号器背景图片
     * @param mBackground: 背景图
     */
    private void setTellerBackground(ImageView mBackground){
        String src = this.element.getElementData().get("background");
        try {
            // A missing or invalid colour throws inside parseColor and is ignored, which keeps the
            // transparent background.
            int backgroundColor = Color.parseColor(this.element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if(TextUtils.isEmpty(src))
        {
            return;
        }
        else {
            // The path is the data provider's prefix joined directly to the src value; if the file
            // is absent, only the colour is shown.
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (!file.exists()) {
                return;
            } else {
                // Picasso scales the image to the element's size, and FIT_XY makes it fill the
                // view.
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {

        }
        if (handler!= null){
            // Clearing pending messages stops a queued SETITEMCONTAIN or SETCLEARSCREEN from
            // touching removed children.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // Draws the whole container, background and child items, into the bitmap; the layout
            // params must hold positive sizes, or createBitmap throws and the error is only
            // logged.
            this.draw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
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
        // handler is assigned only after super(context) returns, so this guard skips any call made
        // before then. Errors while applying the model are swallowed.
        if(data!= null && data instanceof  MeetingModel && handler!= null){
            try{
                setItemContent((MeetingModel) (data));
            }catch (Exception e){

            }
        }
    }

    public void setItemContent(MeetingModel meetingModel, MeetingType meetingType) {
        // A call for another kind is ignored entirely, including a null clear.
        if (meetingType == mMeetingType){
            if (meetingModel == null){
                clearItemContent();
            }else{
                setItemContent(meetingModel);
            }
        }
    }

    private void setItemContent(MeetingModel meetingModel) {
        // A model equal to the last applied one, according to MeetingModel.equals, is skipped, so
        // the same content is not filled twice.
        if (meetingModel == null || meetingModel.equals(mCurrentMeetingModel)) return;
        List<Element> children = (List<Element>) this.element.getChildren();
        // With no children nothing is recorded, so a later call with the same model tries again.
        if (children == null || children.size() == 0) return;
        for (Element element : children) {
            if (element.getView() == null || !(element.getView() instanceof MeetingItem)) {
                continue;
            }
            MeetingItem queueDataItem = (MeetingItem) element.getView();
            // Each item picks its slice of the model by its own bindcontent key; items without one
            // keep their current content.
            String type = queueDataItem.getElement().getElementData().get("bindcontent");
            if (type != null) {
                Container2Item container2Item = meetingModel.getContainer2Item(type);
                queueDataItem.setItemContent(container2Item);
            }
        }
        // Recorded only after every child has been visited.
        mCurrentMeetingModel = meetingModel;
    }
}
