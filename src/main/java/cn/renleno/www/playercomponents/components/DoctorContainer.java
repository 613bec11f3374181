/*
 * Shows a table row bound to a Doctor record, with a full-size background image under the child
 * item views and each DoctorItem child filled from the doctor. updateShow reads the inherited data
 * and position fields and, for a Doctor, builds one Container2Item per DoctorItem from that
 * child's bindcontent key. play applies the background colour and image once per entry into
 * PLAYING and then calls TableItem.play, while stop and pause only change visibility and state. A
 * Handler clears PatientItem children when a SETCLEARSCREEN message arrives, and release drops any
 * pending messages.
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
import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DoctorContainer extends TableItem {
    private ImageView mBackground;
    State state = State.NONE;
    private Context mContext;
    private Handler handler;
    /**
     * Message code handled in the constructor's callback; other codes are ignored.
     */
    private static final int SETCLEARSCREEN = 1002;

    public DoctorContainer(Context context) {
        super(context);
        mContext = context;

        // Handler(Callback) binds to the looper of the thread that constructs this view, so
        // clearItemContent runs on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SETCLEARSCREEN:
                        clearItemContent();
                        break;
                    default:
                        break;

                }
                // Returning false means the Handler's own handleMessage also runs after this
                // callback.
                return false;
            }
        });
        // The background ImageView is added here first, so views added after it draw above it.
        initView();
    }

    private void clearItemContent() {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element child : children) {
                View view = child.getView();
                // Only PatientItem children are cleared. Other child types, including DoctorItem,
                // are left as they are.
                if (view instanceof IElementView) {
                    if (view instanceof PatientItem) {
                        PatientItem patientItem = (PatientItem) view;
                        patientItem.clearItemContent();
                    }
                }
            }
        }
    }


    @Override
    public void setElement(Element element) {
        try {
            // Failures in the base setup are logged instead of thrown, so construction of the
            // program continues.
            super.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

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
        setVisibility(VISIBLE);
        // Background setup and TableItem.play run only on the move into PLAYING. Repeated play
        // calls just keep the view visible.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }

    private void setTellerBackground(ImageView mBackground) {
        String src = element.getElementData().get("background");
        try {
            // A missing or malformed backgroundColor makes parseColor throw, and the empty catch
            // keeps the current colour, which is transparent at first.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            // The background path is the data provider's file prefix joined directly to src. The
            // image loads only if that file exists and is resized to the element's width and
            // height.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }


        }
    }

    @Override
    public void pause() {
        // Only the state changes; children and background keep their current content and
        // visibility.
        state = State.PAUSED;
    }

    @Override
    public void stop() {

        setVisibility(GONE);
        mBackground.setVisibility(GONE);

        // STOPED makes doDraw skip this view entirely.
        state = State.STOPED;

    }

    @Override
    public void release() {
        try {
            removeAllViews();

        } catch (Exception e) {

        }
        if (handler != null) {
            // Passing null removes every pending message and callback, so a queued SETCLEARSCREEN
            // cannot run after release.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width,
                        params.height, Bitmap.Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                // draw renders this view together with all its children, so the captured frame
                // includes the item views over the background.
                draw(tempC);
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The temporary bitmap is recycled right after drawing, so each call allocates a
                // new one.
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
        // Only Doctor data is shown, and only while the handler exists. Other data types are
        // ignored, and exceptions while filling children are swallowed.
        if(data!=null){
            if(data instanceof Doctor){
                if(handler!=null){
                    try {
                        setItemContent(position, (Doctor) data);
                    }catch (Exception e){

                    }

                }
            }
        }
    }

    private void setItemContent(int position, Doctor doctor) {
        if (doctor == null) {
            return;
        }
        // baseElementViews holds the child views from TableItem; with none there is nothing to
        // fill.
        if (baseElementViews == null || baseElementViews.size() == 0)
            return;
        for (BaseElementView elementView : baseElementViews) {
            if (elementView instanceof DoctorItem) {
                DoctorItem doctorItem = (DoctorItem) elementView;
                // Each DoctorItem's bindcontent value selects which doctor field it shows.
                // Children with no bindcontent are skipped.
                String  type = doctorItem.getElement().getElementData().get("bindcontent");
                if(type!=null){
                    // The row position and bindcontent key select the item from the doctor. The
                    // key is stored on it and the doctor is attached as its JS run handler before
                    // DoctorItem reads the text.
                    Container2Item container2Item = doctor.getContainer2Item(position,type);
                    container2Item.setBindContent(type);
                    container2Item.setJsRunHandler(doctor);

                     doctorItem.setItemContent(container2Item);

                }

            }

        }

    }
}
