/*
 * Renders one clinic room's card: doctor name, title and photo, plus the patient being seen and
 * the next waiting patient. setElement inflates a layout picked by the element's skin colour,
 * sizes the photo from the element's width and height, and fixes font sizes once after the first
 * layout pass. Queue updates arrive through speakBefore and setWaitPatient, which fill the text
 * views. speakBefore posts its work to a main-thread Handler, so view changes happen on the UI
 * thread. release clears that Handler, after which speakBefore and speakDone post nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Views are only bound inside setElement, so setElement must run before any queue update can fill
 * them.
 */
public class ClinicRoomViewStyleC extends ClinicRoomView {

    /**
     * Bound to the main looper in the constructor and set to null in release; every poster checks
     * it for null first.
     */
    private Handler mHandler;

    /**
     * Only written by play, stop and pause; nothing else here reads it.
     */
    State state = State.NONE;

    private Element element;

    private TextView doctortitle ;
    private ImageView doctorimage ;
    private TextView zhengzaijiuzhen_label ;
    private TextView zhengzaijiuzhen_name ;
    private TextView denghoujiuzhen_label ;
    private TextView denghoujiuzhen_name ;
    private LinearLayout linearlayout_left ;
    private LinearLayout linearlayout_right ;
    private LinearLayout linearlayout_1 ;

    private Context mContext ;
    /**
     * Fallback photo width and height for statuses 3 to 7. It keeps its default of 100 unless
     * setElement takes the portrait branch.
     */
    private int width_1 = 100;
    private int width_2 = 250;

    /**
     * Photo size in pixels, computed in setElement at a 5:6 width-to-height ratio.
     */
    private int img_width = 100;
    private int img_height = 120;
    /**
     * Makes the global-layout listener size fonts only once, because onGlobalLayout fires on every
     * layout pass.
     */
    private boolean isFirst = true;
    /**
     * Read from the element data key "skincolor". Null or any unmatched value falls back to the
     * green layout.
     */
    private String skinColor ;

    /**
     * Only stores the context and creates the Handler; the view tree is built later, in
     * setElement.
     */
    public ClinicRoomViewStyleC(Context context, String style) {
        super(context, style);

        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Any exception here is logged and swallowed, so a failure can leave the card half built.
     */
    @Override
    public void setElement(Element element) {
        try{
            super.setElement(element);
            this.element = element ;

            try {
                // Failing to read the colour is logged, and inflation still goes on with the green
                // default.
                skinColor = element.getElementData().get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View doctorroomview = null ;
            // Comparing from the literal side keeps a null skinColor from throwing.
            if("pink".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_pink, null);
            } else if("blue".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_blue, null);
            } else if("blue_1".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_blue1, null);
            }else if("lightblue".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_lightblue, null);
            }else if("brown".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_brown, null);
            }
            else {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_c_green, null);
            }

            doctorname = (TextView) doctorroomview.findViewById(R.id.doctorname);
            doctortitle = (TextView) doctorroomview.findViewById(R.id.doctortitle);
            doctorimage = (ImageView) doctorroomview.findViewById(R.id.doctorimage);

            zhengzaijiuzhen_label = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
            zhengzaijiuzhen_name = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);

            denghoujiuzhen_label = (TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label);
            denghoujiuzhen_name = (TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name);


            linearlayout_left = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_left);
            linearlayout_1 = (LinearLayout) doctorroomview.findViewById(R.id.ll_1);
            linearlayout_right = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_right);

            // 自适应字体的算法 改变图片的大小
            if (element.width <= element.height) {

                // Portrait or square element: the usable width is the element width less the
                // horizontal padding of both containers.
                int width_l = element.width - linearlayout_1.getPaddingLeft()
                        - linearlayout_1.getPaddingRight() - linearlayout_left.getPaddingLeft() - linearlayout_left.getPaddingRight();
                LinearLayout.LayoutParams layoutParams_right = (LinearLayout.LayoutParams)linearlayout_right.getLayoutParams();
                // The left column gets 2/5.5 of the width that remains after the right column's
                // left margin. For example, a width of 600 with 40 of padding leaves 560; after a
                // margin of 10, 550 * 2 / 5.5 = 200. The photo then becomes 200 by 240.
                width_1 = (int)((width_l - layoutParams_right.leftMargin) * 2 / 5.5);
                img_width = width_1; img_height = img_width * 6 / 5;
            } else {
                // 图片按5:6比例来计算
                int height = element.height - linearlayout_1.getPaddingTop()
                        - linearlayout_1.getPaddingBottom() - linearlayout_left.getPaddingTop()
                        - linearlayout_left.getPaddingBottom();
                LinearLayout.LayoutParams layoutParams_doctorimage = (LinearLayout.LayoutParams)doctortitle.getLayoutParams();
                // Landscape: the photo takes three fifths of the height left after padding and the
                // title's top margin. For example, 800 - 40 - 10 = 750 gives a height of 450 and a
                // width of 450 * 5 / 6 = 375.
                img_height = (height - layoutParams_doctorimage.topMargin) * 3 / 5;
                img_width = img_height * 5 / 6;
            }

            // 重新定义大图的大小
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)doctorimage.getLayoutParams();
            layoutParams2.width = img_width;
            layoutParams2.height = img_height;
            // A weight of zero makes the LinearLayout honour the fixed size instead of sharing out
            // spare space.
            layoutParams2.weight = 0f;
            doctorimage.setLayoutParams(layoutParams2);

            denghoujiuzhen_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isFirst) {
                        isFirst = false;
                        float percent = 0.7f;
                        // In landscape the fit fraction shrinks by height over width; at 1920 by
                        // 1080, 0.7 * 1080 / 1920 = 0.39375.
                        if (ClinicRoomViewStyleC.this.element.width > ClinicRoomViewStyleC.this.element.height) {
                            percent = 0.7f * ClinicRoomViewStyleC.this.element.height / ClinicRoomViewStyleC.this.element.width;
                        }
                        // Fits the doctor name to a sample string and uses the returned size; the
                        // title is set to 75% of it.
                        float mpTextSize_1 = Utils.autoSetTextSize(doctorname, "副主任我", percent);
                        doctortitle.setTextSize(0.75f * mpTextSize_1);

                        // The called-patient text is fitted to a sample name plus number. The
                        // waiting text gets the same size, and both labels get 85% of it.
                        float mpTextSize_2 = Utils.autoSetTextSize(zhengzaijiuzhen_name, "我我我我(8888)", 0.8f);
                        denghoujiuzhen_name.setTextSize(mpTextSize_2);
                        zhengzaijiuzhen_label.setTextSize(0.85f*mpTextSize_2);
                        denghoujiuzhen_label.setTextSize(0.85f * mpTextSize_2);
                    }
                }
            });

            // The inflated card fills this view in both directions.
            ViewGroup.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            doctorroomview.setLayoutParams(lparams);
            addView(doctorroomview);

            // When the base class asks for it, the stored room info is loaded and drawn at once
            // through speakBefore.
            if(isInitRoomDocInfo()) {
                RoomQueueModel roomQueueModel = loadClinicRoomInfo(getContext());
                speakBefore(roomQueueModel);
            }
        }catch(Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Shows only the first waiting patient. The name is masked using the inherited hideName, and
     * the patient id is added in brackets unless queue numbers are hidden. A null or empty list
     * clears the text, and a null model does nothing.
     */
    @Override
    protected void setWaitPatient(ClinicViewWaitsModel cm) {
        if (cm != null) {
            try {
                List<PatientModel> waitPatients = cm.getWaitPatients();
                if (waitPatients != null && denghoujiuzhen_name != null && !waitPatients.isEmpty()) {
                    PatientModel patient = waitPatients.get(0);
                    String queueName = patient.getPatientName();
                    queueName = Utils.hidePartName(queueName, hideName,isHideNameDesc());
                    if (!isHideQueueNo()) {
                        queueName = queueName + "(" + patient.getPatientId() + ")";
                    }
                    denghoujiuzhen_name.setText(queueName);
                } else {
                    denghoujiuzhen_name.setText("");
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Records the model's status right away on the calling thread, but posts all view updates to
     * the main thread.
     */
    @Override
    public void speakBefore(final RoomQueueModel model) {
        // 叫号前
       if(model != null && mHandler != null){
           status = model.getStatus();
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   // Uses the model's own hide setting, not the inherited hideName field that
                   // setWaitPatient uses.
                   int hideName = model.getHideName();
                   if(model.getStatus() == 1) {
                       PatientModel callPatient = model.getCallPatient();
                       List<PatientModel> waitPatient = model.getWaitPatient();
                       DoctorModel doctor = model.getDoctor();
                       // The called patient is only updated when the call type is 0; for other
                       // call types its text stays as it was.
                       if(model.getCallType() == 0) {
                           if (callPatient != null) {
                               String queueName = callPatient.getPatientName() ;
                               queueName = Utils.hidePartName(queueName, hideName, isHideNameDesc());

                               if(!isHideQueueNo()) {
                                   queueName = queueName + "("+ callPatient.getPatientId() +")";
                               }
                               zhengzaijiuzhen_name.setText(queueName);
                               // The slide-in from one view-width to the right, over 2000 ms, only
                               // plays when the raw name is not empty.
                               if(!TextUtils.isEmpty(callPatient.getPatientName())) {
                                   TranslateAnimation alphaAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                                           Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                   alphaAnimation.setDuration(2000);
                                   zhengzaijiuzhen_name.startAnimation(alphaAnimation);
                               }

                           }else{
                               zhengzaijiuzhen_name.setText("");
                           }
                       }
                       if(doctor != null) {
                           doctorname.setText(doctor.getDoctorName());
                           doctortitle.setText(doctor.getDoctorTitle());
                           String imagepath = doctor.getDoctorImage();
                           // Before layout the view can report a size near zero, so Picasso gets
                           // 500 by 600 instead.
                           int image_width=doctorimage.getWidth();
                           if(image_width<=10){
                               image_width=500;
                           }
                           int image_height=doctorimage.getHeight();
                           if(image_height<=10){
                               image_height=600;
                           }

                           if (!TextUtils.isEmpty(imagepath)) {
                               Picasso.get().load(imagepath).
                                       placeholder(R.drawable.headimage).error(R.drawable.headimage).
                                       resize(image_width, image_height).into(doctorimage);
                           } else {
                               Picasso.get().load(R.drawable.headimage).
                                       resize(image_width, image_height).into(doctorimage);
                           }
                       } else {
                           doctorname.setText("");
                           doctortitle.setText("");
                       }
                       // 队列变化
                       if(isUpdateByCallMsg.equalsIgnoreCase("both") ||
                               isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {
                           if (waitPatient != null && !waitPatient.isEmpty()) {
                               PatientModel patient = waitPatient.get(0);

                               String queueName = patient.getPatientName();
                               queueName = Utils.hidePartName(queueName, hideName, isHideNameDesc());
                               if (!isHideQueueNo()) {
                                   queueName = queueName + "(" + patient.getPatientId() + ")";
                               }
                               denghoujiuzhen_name.setText(queueName);

                           } else {
                               denghoujiuzhen_name.setText("");
                           }
                       }

                   } else if(model.getStatus() == 2) {
                       if(TextUtils.isEmpty(model.getStopTips())) {
                           // With no stop tips, a fixed stop text is shown in the called-patient
                           // slot.
                           zhengzaijiuzhen_name.setText("停诊");
                       }else{
                           zhengzaijiuzhen_name.setText(""+model.getStopTips());
                       }
                       denghoujiuzhen_name.setText("");
                   } else if(model.getStatus() == 3 ||
                           model.getStatus() == 6) {
                       List<PatientModel> waitPatient = model.getWaitPatient();
                       String originDocId = null ;
                       // The doctor name's tag holds the id of the doctor last shown. It is set
                       // here, cleared whenever no doctor is shown, and read to tell whether the
                       // doctor has changed.
                       if(doctorname.getTag() != null) {
                            originDocId = doctorname.getTag().toString();
                       }
                       DoctorModel doctor = model.getDoctor();
                       if(doctor != null) {
                           doctorname.setText(doctor.getDoctorName());
                           doctorname.setTag(doctor.getDoctorId());
                           doctortitle.setText(doctor.getDoctorTitle());
                           String imagepath = doctor.getDoctorImage();
                           int image_width=doctorimage.getWidth();
                           // These branches fall back to width_1 for both sides, giving a square
                           // request, for example 100 by 100 with the default.
                           if(image_width<=3){
                               image_width=width_1;
                           }
                           int image_height=doctorimage.getHeight();
                           if(image_height<=4){
                               image_height=width_1;
                           }

                           if (!TextUtils.isEmpty(imagepath)) {
                               Picasso.get().load(imagepath).
                                       placeholder(R.drawable.headimage).error(R.drawable.headimage).
                                       resize(image_width, image_height).into(doctorimage);
                           } else {
                               Picasso.get().load(R.drawable.headimage).
                                       resize(image_width, image_height).into(doctorimage);
                           }
                       } else {
                           doctorname.setText("") ;
                           doctortitle.setText("");
                           doctorname.setTag(null);
                           zhengzaijiuzhen_name.setText("");
                           int image_width=doctorimage.getWidth();
                           if(image_width<=3){
                               image_width=width_1;
                           }
                           int image_height=doctorimage.getHeight();
                           if(image_height<=4){
                               image_height=width_1;
                           }

                           Picasso.get().load(R.drawable.headimage).
                                   resize(image_width,image_height).into(doctorimage);
                       }
                       // A case-insensitive match on doctor id keeps the current patient text; a
                       // new or missing doctor clears it.
                       if(doctor != null && doctor.getDoctorId() != null &&
                               doctor.getDoctorId().equalsIgnoreCase(originDocId)) {
                           // 如果是同一个医生 不用清空当前就诊人员
                       }else{
                           zhengzaijiuzhen_name.setText("");
                       }
                       if(isUpdateByCallMsg.equalsIgnoreCase("both") ||
                               isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {

                           // The waiting text is set from the first waiting patient and cleared
                           // when the list is empty.
                           if (waitPatient != null && !waitPatient.isEmpty()) {
                               PatientModel patient = waitPatient.get(0);

                               String queueName = patient.getPatientName();
                               queueName = Utils.hidePartName(queueName, hideName,isHideNameDesc());
                               if(!isHideQueueNo()) {
                                   queueName = queueName + "(" + patient.getPatientId() + ")";
                               }
                               denghoujiuzhen_name.setText(queueName);

                           } else {
                               if (doctor != null && doctor.getDoctorId() != null &&
                                       doctor.getDoctorId().equalsIgnoreCase(originDocId) &&
                                       model.getStatus() != 3) {
                               } else {
                                   denghoujiuzhen_name.setText("");
                               }
                               denghoujiuzhen_name.setText("");
                           }

                       }
                   } else if(model.getStatus() == 4
                           ||model.getStatus() == 5
                           || (model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)
                           ) {
                       zhengzaijiuzhen_name.setText("");
                       denghoujiuzhen_name.setText("");
                       doctorname.setText("");
                       // Clearing the tag means the next status 3 or 6 update counts as a new
                       // doctor.
                       doctorname.setTag(null);
                       doctortitle.setText("");
                       int image_width=doctorimage.getWidth();
                       if(image_width<=3){
                           image_width = width_1;
                       }
                       int image_height=doctorimage.getHeight();
                       if(image_height<=4){
                           image_height = width_1;
                       }

                       // The placeholder photo replaces whatever image Picasso loaded before.
                       Picasso.get().load(R.drawable.headimage).
                               resize(image_width,image_height).into(doctorimage);
                   }


               }
           });
       }
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Pending posts are removed before the Handler is dropped, so queued updates cannot touch
     * views after release.
     */
    @Override
    public void release() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.release();
    }

    /**
     * Draws the card's current content into the given canvas, whether or not any data has arrived
     * yet.
     */
    @Override
    public void doScreenPrt(Canvas tempC) {
        // 这里最好做个判断 看是否有数据再进行绑制
        draw(tempC);
    }

    /**
     * Resets the called-patient label to its fixed text on the main thread. The data-provider
     * notification happens immediately on the calling thread, so it may run before that reset.
     */
    @Override
    public void speakDone() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (zhengzaijiuzhen_label != null) {
                        zhengzaijiuzhen_label.setText("正在就诊");
                    }
                }
            });
        }

        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers();
        }
    }
}
