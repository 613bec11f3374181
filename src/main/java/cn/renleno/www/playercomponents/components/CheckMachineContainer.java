/*
 * Acts as a container element that receives self-service results, forwards their parts to child
 * element views and draws a configurable background. setElement reads the registration URL and the
 * voice-prompt flag. dispatchModelData and dispatchModelDataList hand one or many ReturnSelfModel
 * objects to updateItemContent, which routes patient data, the first queue row or the whole model
 * to children by their view class. A state field set by play, pause and stop gates doDraw, which
 * renders the view into a temporary bitmap and copies it to an outer canvas.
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

import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.listeners.IModelDispatcher;
import cn.renleno.www.playercomponents.listeners.IModelProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckMachineContainer extends BaseElementView implements IModelDispatcher, IModelProvider {

    private ImageView mBackground;

    State state = State.NONE;

    /**
     * Read from element data and returned unchanged by getUrlAddressWithoutParam.
     */
    private String registrationUrl;

    /**
     * Holds the last model from dispatchModelData. The list variant does not change it, so
     * getModelData and getCardNo keep the earlier model.
     */
    private ReturnSelfModel returnSelfModel;

    /**
     * Cleared and refilled by each dispatchModelDataList call.
     */
    private List<ReturnSelfModel> returnSelfModelList = new ArrayList<>();

    //是否播放语音
    private boolean isVoicePrompts = false;
    //是否需要播放多个列表
    private boolean isMultiple = false;

    private Context mContext;

    public CheckMachineContainer(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Both reads are guarded; a missing or unparseable voice flag stays false.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            registrationUrl = element.getElementData().get("registrationUrl");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            isVoicePrompts = Boolean.parseBoolean(element.getElementData().get("isVoicePrompts"));
        } catch (Exception e) {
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

    /**
     * Always returns false, so no action is handled here.
     */
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    /**
     * Hides the container. Only on entering PLAYING from another state does it apply the
     * background and show it, so repeated play calls skip the reload.
     */
    @Override
    public void play() {
        super.play();
        setVisibility(View.GONE);
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * Applies the configured color, then loads the background file at the data provider's prefix
     * plus the name if it exists, resized to the element's size. Parse errors and missing files
     * are ignored.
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
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }


    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    /**
     * Hides the container and its background; the STOPED state makes doDraw return at once.
     */
    @Override
    public void stop() {
        super.stop();
        setVisibility(View.GONE);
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
    }

    /**
     * Each call renders a fresh ARGB_8888 bitmap of the layout size, draws it one to one at the
     * window position and recycles it. A layout width or height of zero or less makes createBitmap
     * throw, and the exception is logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;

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
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }


    /**
     * Needs element to be set. Patient views get the patient, and registration views get only row
     * 0, when the list is non-empty. Tables get the whole model, and other child views are
     * skipped.
     */
    public void updateItemContent(ReturnSelfModel returnSelfModel) {
        for (Element child : element.getChildren()) {
            final View view = child.getView();
            if (view instanceof PatientContainer) {
                PatientContainer patientContainer = (PatientContainer) view;
                Patient patient = returnSelfModel.getPatient();
                patientContainer.updateItemContent(patient);
            } else if (view instanceof ClinicRegistrationContainer) {
                List<QueueRow> queueRowList = returnSelfModel.getRows();
                if (queueRowList != null && queueRowList.size() > 0) {
                    ClinicRegistrationContainer clinicRegistrationContainer = (ClinicRegistrationContainer) view;
                    clinicRegistrationContainer.updateItemContent(0, queueRowList.get(0));
                }
            } else if (view instanceof TableContainer) {
                TableContainer tableContainer = (TableContainer) view;
                tableContainer.updateClinicRegistrationQueueRow(returnSelfModel);
            }
        }
    }


    public String getUrlAddressWithoutParam() {
        return registrationUrl;
    }

    public boolean getIsVoicePrompts() {
        return isVoicePrompts;
    }

    /**
     * Returns an empty string until a single model has been dispatched.
     */
    public String getCardNo() {
        return getReturnSelfModel() != null ? getReturnSelfModel().getCardNo() : "";
    }

    @Override
    public void dispatchModelData(Object obj) {
        // Objects that are not a ReturnSelfModel are ignored and leave isMultiple unchanged.
        if (obj instanceof ReturnSelfModel) {
            isMultiple = false;
            setReturnSelfModel((ReturnSelfModel) obj);
            updateItemContent((ReturnSelfModel) obj);
        }
    }

    @Override
    public void dispatchModelDataList(List<ReturnSelfModel> obj) {
        // isMultiple is set even when the list is empty, and the empty case then returns without
        // touching the children.
        isMultiple = true;
        returnSelfModelList.clear();
        returnSelfModelList.addAll(obj);
        if (returnSelfModelList.size() == 0) {
            return;
        }

        // Only the last entry reaches the children; with three models, index 2 is used.
        ReturnSelfModel returnSelfModel = returnSelfModelList.get(returnSelfModelList.size() - 1);
        if (returnSelfModel != null) {
            updateItemContent(returnSelfModel);
        }
    }

    @Override
    public ReturnSelfModel getModelData() {
        return getReturnSelfModel();
    }

    public void setReturnSelfModel(ReturnSelfModel returnSelfModel) {
        this.returnSelfModel = returnSelfModel;
    }

    public ReturnSelfModel getReturnSelfModel() {
        return returnSelfModel;
    }


    public List<ReturnSelfModel> getReturnSelfModelList() {
        return returnSelfModelList;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

}
