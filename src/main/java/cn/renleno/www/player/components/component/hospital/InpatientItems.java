/*
 * Shows one configurable field of a bed record (`BedMac` and its `Inpatient`) on a player screen.
 * The field can appear as a title/value text row, a photo, a QR code, a status icon or a round
 * coloured badge, drawn over a colour, image or script-chosen background. `setElement` reads the
 * element configuration through `parseElementData` and applies it. On RTC bed terminals it then
 * renders the record stored in preferences, and `setItemContent` renders any later record. Each
 * render wraps the record in a `Container2Item` so the element's `jsEditCode` script can rewrite
 * the value and the background. The last record is kept in `lastBedMac` for photo retries, icon
 * comparison and the nurse-login edit flow started by `onClick`. `doDraw` copies the view's
 * drawing cache onto an external canvas, and `play`, `pause` and `stop` only switch visibility and
 * `state`.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.playercomponents.util.QrcodeUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;
import cn.renleno.www.player.widget.dialog.InpatientInfoModifyDialog;
import cn.renleno.www.player.widget.dialog.NurseLoginDialog;
import cn.renleno.www.player.widget.view.CircleImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

// region 解析ITEM类
public class InpatientItems extends BaseElementView implements View.OnClickListener{
    /**
     * Context from the constructor; used later to build the circular badge views, load preferences
     * and show toasts.
     */
    private Context mContext;
    /**
     * Drawing-cache bitmap captured in `doDraw`; `release` recycles it.
     */
    private Bitmap bitmap=null;
    private LinearLayout inpatientLayout;
    /**
     * Set by `play`, `pause` and `stop`; `doDraw` only skips drawing when this is STOPED.
     */
    State state = State.NONE;
    private TextView inpatientNameText,inpatientValueText,circleNurseLevelText;
    /**
     * Style flags read from element data; `setTextTypeFace` turns bold and italic into a typeface
     * style and underline and strikeout into paint flags.
     */
    private boolean bold=false;
    private boolean italic=false;
    private boolean underline=false;
    private boolean strikeout=false;
    /**
     * Horizontal alignment of the title/value row: "center" or "right" (case-insensitive),
     * anything else aligns left.
     */
    private String position="left";
    /**
     * Bound field key from element data "bindcontent". It picks which record value
     * `setItemContent` shows and which label `onClick` passes to the edit dialog.
     */
    private String type;
    private String textLine="multiLine";//信息展示打限制（多行显示，单行截断，单行滚动）
    private String imageshape="default";//图片的形状，圆形、默认
    private String infoType="信息";
    /**
     * Parsed with `Color.parseColor` inside try blocks. An unparsable value leaves the TextViews
     * with their default colour instead of failing setup.
     */
    private String textColor = "#ffffff";
    /**
     * Passed to `setTextSize`, which reads it in scaled-pixel units, and doubled to size the round
     * badge. It stays 40 when "fontSize" cannot be parsed as a float.
     */
    private float fontSize = 40;
    /**
     * Script from element data that `Container2Item` runs to rewrite each displayed value and
     * optionally the background. When it is empty, the babyType and alarm fields show built-in
     * icons instead of text.
     */
    private String jsEditCode;
    private String displaystyle="visible";
    private Bitmap mImageBitmap;
    /**
     * Circle-cropped picture, used for doctor and nurse photos when `imageshape` is not "default".
     */
    private CircleImageView circularItemPicture;
    /**
     * Rectangular picture, reused for default-shape photos, the QR code and the baby and alarm
     * icons.
     */
    private ImageView mTellerItemPicture;
    /**
     * Bottom layer of the view, holding the background colour or image.
     */
    private ImageView mBackground;
    /**
     * Player code from the data provider. `PlayerCode.isRtcBedTerminal` on it decides whether
     * stored bed data is rendered at setup and whether failed photo loads are retried.
     */
    private String playCode;
    /**
     * When true, the admission time includes hours and minutes unless it falls exactly at
     * midnight; set from "displayTime".
     */
    private boolean isDisplayTime = true;
    /**
     * Handler message codes: LOAD_PHOTO re-renders `lastBedMac`, and UPDATA_ALL asks the program
     * player to refresh its device info.
     */
    private final int LOAD_PHOTO = 1;
    private final int UPDATA_ALL = 2;
    /**
     * Record passed to the most recent non-null `setItemContent` call. It feeds photo retries and
     * the edit dialog, and `setFillImage` compares against it to detect a new record.
     */
    private BedMac lastBedMac;
    /**
     * Created with no Looper argument, so it runs messages on the looper of the thread that
     * constructed the view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_PHOTO:
                    // Re-renders with the current bound field. After a failed photo load this
                    // re-enters `setImageShape`, which tries the same URL again because `photoUrl`
                    // was never updated.
                    setItemContent(lastBedMac, type);
                    break;
                case UPDATA_ALL:
                    // `programPlayer` is null when no enclosing `ProgramPlayer` was found, and
                    // then the refresh and toast are skipped.
                    if(programPlayer!=null){
                        programPlayer.refreshPlayerInfo();
                        Toast.makeText(mContext,"更新设备信息!",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * URL of the last photo that loaded successfully; `setImageShape` skips reloading when the new
     * URL equals it.
     */
    private String photoUrl = "";
    /**
     * URL computed by the latest `setImageShape` call; the Picasso success callback copies it into
     * `photoUrl` when the load finishes.
     */
    String url = "";
    private ProgramPlayer programPlayer;

    /**
     * Builds the child views at once; all element-specific configuration waits until `setElement`.
     */
    public InpatientItems(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Added first, so it sits beneath the text row and pictures in the FrameLayout's drawing
        // order.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams paramsScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsScroll.setMargins(0, 0, 0, 0);
        addView(mBackground, paramsScroll);
        //横向布局铺满ITEM
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Horizontal row holding the title text followed by the value text.
        inpatientLayout = new LinearLayout(context);
        inpatientLayout.setOrientation(LinearLayout.HORIZONTAL);
        inpatientLayout.setLayoutParams(params);

        //图片
        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        // Starts hidden with the default head image; the photo, QR code and icon paths make it
        // visible.
        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(GONE);
        mTellerItemPicture.setImageResource(R.drawable.headimage);

        // A white 1-pixel border drawn over the image edge hides jagged edges on the circle crop.
        circularItemPicture = new CircleImageView(context);
        circularItemPicture.setBorderWidth(1);
        circularItemPicture.setBorderOverlay(true);//用于去边缘锯齿
        circularItemPicture.setBorderColor(Color.WHITE);
        circularItemPicture.setImageResource(R.drawable.headimage);
        circularItemPicture.setVisibility(GONE);
        //信息标题
        inpatientNameText = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        inpatientNameText.setLayoutParams(paramsItemName);
        inpatientNameText.setGravity(Gravity.CENTER_VERTICAL);
        //信息内容
        inpatientValueText = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A 10-pixel left margin separates the value from the title.
        paramsItemValue.setMargins(10, 0, 0, 0);
        inpatientValueText.setLayoutParams(paramsItemValue);
        inpatientValueText.setGravity(Gravity.CENTER_VERTICAL);
        // Child order sets the stacking: background, text row, rectangular picture, circular
        // picture. A visible picture covers the text, and the badge added later in
        // `addCircleNurseLevelView` sits on top of all of them.
        inpatientLayout.addView(inpatientNameText);
        inpatientLayout.addView(inpatientValueText);
        addView(inpatientLayout);
        addView(mTellerItemPicture);
        addView(circularItemPicture);
    }

    @Override
    public void setElement(Element element) {
        // The element is also stored in this class's own field, because every later configuration
        // read goes through `this.element`.
        super.setElement(element);
        this.element = element;
        playCode = element.getDataProvider().getPlayerCode();
        // Must run before the block below: it sets `type` and the text styling. The `imageshape`
        // check would otherwise see a null `type`, throw, and silently skip the badge.
        parseElementData();
        try{
            // Any exception from reading or comparing here is swallowed, so the round badge is
            // only added when the shape is "circle" and the bound field is "nurseLevelName".
            imageshape = element.getElementData().get("imageshape");
            if(imageshape.equals("circle")&&type.equals("nurseLevelName")){
                addCircleNurseLevelView();
            }
        }catch (Exception e){

        }
        // Walks up from the parent element's view to the enclosing player. The cast assumes the
        // view found is a `ProgramPlayer`, and a null result is tolerated by the refresh paths.
        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());

        // A null container skips the script background, so only the static colour or image from
        // the configuration is applied.
        setTellerBackground(element,null);
        // Only RTC bed terminals render the record saved in preferences during setup; on other
        // terminals content appears only when `setItemContent` is called.
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            BedMac bedMac = PlayerInfoPreferences.loadInpatient(mContext);
            if (bedMac!=null && type!=null){
                setItemContent(bedMac,type);
                // Tapping the bed value requests a full player refresh. Removing any queued
                // refresh first means rapid taps leave only one pending message.
                if(type.equals("bed")){
                    inpatientValueText.setClickable(true);
                    inpatientValueText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(UPDATA_ALL);
                            handler.sendEmptyMessage(UPDATA_ALL);
                        }
                    });
                }
            }
        }
        // Clicks on the whole view reach `onClick`, which opens the nurse-login edit flow for a
        // fixed subset of fields.
        setOnClickListener(this);
    }

    /**
     * Applies the title text, colour, size and line mode. Relies on `parseElementData` having
     * already set `textColor` and `fontSize`.
     */
    private void setTextProp(ElementData elementData, TextView inpatientNameText, TextView inpatientValueText) {
        String displayText = elementData.get("displayText");
        inpatientNameText.setText(displayText);
        try {
            inpatientNameText.setTextColor(Color.parseColor(textColor));
            inpatientValueText.setTextColor(Color.parseColor(textColor));
        } catch (Exception e) {

        }
        inpatientNameText.setTextSize(fontSize);
        inpatientValueText.setTextSize(fontSize);

        try {
            //解析信息类型
            infoType = elementData.get("infoType");
        } catch (Exception e) {

        }
        try {
            textLine = elementData.get("textLine");
            // `TextUtils.isEmpty` is true for null too, so a missing or empty setting falls back
            // to multi-line wrapping.
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Multi-line and any unrecognised value keep the TextView's default wrapping; only the two
        // single-line modes change it.
        if(!"multiLine".equalsIgnoreCase(textLine)){
            if("singleLineTruncate".equalsIgnoreCase(textLine)){
                inpatientValueText.setSingleLine();
                inpatientValueText.setEllipsize(TextUtils.TruncateAt.END);
            }else if("singleLineMarquee".equalsIgnoreCase(textLine)){
                inpatientValueText.setSingleLine();
                inpatientValueText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee forever. `setSelected(true)` is needed because a marquee
                // only scrolls while the TextView is selected or focused.
                inpatientValueText.setMarqueeRepeatLimit(-1);
                inpatientValueText.setSelected(true);
            }
        }
    }


    /**
     * Resets the view to an empty value. It restores the title according to "displaystyle" and
     * re-applies the static background.
     */
    public void clearItemContent(){
        inpatientLayout.setVisibility(VISIBLE);
        try {
            // With "visiblewithcontent" the title is hidden while the value is empty. GONE here
            // collapses its space, whereas `setItemContent` uses INVISIBLE, which keeps it.
            if("visiblewithcontent".equals(element.getElementData().get("displaystyle")))
                inpatientNameText.setVisibility(GONE);
            else
                inpatientNameText.setVisibility(VISIBLE);
        } catch (Exception e) {

        }
        mBackground.setVisibility(VISIBLE);
        setTellerBackground(element,null);
        inpatientValueText.setText("");
    }

    /**
     * Renders one field of `bedMac` according to `type`. A null record only hides the text row and
     * leaves the background, pictures and `lastBedMac` as they were.
     */
    public void setItemContent(BedMac bedMac, String type) {
        if (bedMac == null) {
            inpatientLayout.setVisibility(GONE);
            return;
        }

        // The container carries the field key, the source record and the current text. `setText`
        // returns the container itself, so each branch chains
        // `setText(value).getTextFromJs(jsEditCode)` to get the script-rewritten value.
        Container2Item container2Item = new Container2Item();
        container2Item.setBindContent(type);
        container2Item.setJsRunHandler(bedMac);
        container2Item.setText("");

        mBackground.setVisibility(VISIBLE);
        inpatientLayout.setVisibility(VISIBLE);
        try {
            // The title is shown up front; the fallback branch below may hide it again under
            // "visiblewithcontent".
            inpatientNameText.setVisibility(VISIBLE);
            // Field for an unoccupied bed: the whole view is hidden when the record has an
            // inpatient with a non-empty inHospitalId, and shown otherwise.
            if(type.equals("noInpatient")) {
                if(bedMac.getInpatient()!=null && !TextUtils.isEmpty(bedMac.getInpatient().getInHospitalId())) {
                    setVisibility(GONE);
                }else {
                    setVisibility(VISIBLE);
                }
            }else if(type.equals("bed")) {
                //床位
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getBed()).getTextFromJs(jsEditCode));
            } else if(type.equals("patientName")&& bedMac.getInpatient()!=null) {
                TextViewUtil.setText(inpatientValueText,container2Item.setText(YhdjHelper.dealInpatientName(bedMac.getInpatient().getPatientName())).getTextFromJs(jsEditCode)); //病人姓名
            }else if(type.equals("patientId")&& bedMac.getInpatient()!=null) {
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getInpatient().getPatientId()).getTextFromJs(jsEditCode)); //住院号
            }else if(type.equals("inHospitalId")&& bedMac.getInpatient()!=null) {
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getInpatient().getInHospitalId()).getTextFromJs(jsEditCode)); //住院ID
            }else if(type.equals("inHospitalCount")&& bedMac.getInpatient()!=null) {
                // The count is turned into a string by appending an empty string.
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getInpatient().getInHospitalCount()+"").getTextFromJs(jsEditCode)); //住院次数
            }else if(type.equals("sex")&& bedMac.getInpatient()!=null){
                //性别
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getInpatient().getSex()).getTextFromJs(jsEditCode));
            }else if(type.equals("age")&& bedMac.getInpatient()!=null){
                //年龄
                TextViewUtil.setText(inpatientValueText,container2Item.setText(YhdjHelper.dealAge(bedMac.getInpatient().getAgeDesc())).getTextFromJs(jsEditCode));
            }else if(type.equals("weight")&& bedMac.getInpatient()!=null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getWeight()).getTextFromJs(jsEditCode)); //体重
            }else if(type.equals("room")&& bedMac.getInpatient()!=null) {
                // The room comes from `BedMac`, but this branch still requires an inpatient, so an
                // empty bed shows no room.
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getRoom()).getTextFromJs(jsEditCode)); //房间
            }else if(type.equals("diagnosis")&& bedMac.getInpatient()!=null) {
                TextViewUtil.setText(inpatientValueText,container2Item.setText(bedMac.getInpatient().getDiagnosis()).getTextFromJs(jsEditCode)); //诊断
            }else if(type.equals("birthday")&& bedMac.getInpatient()!=null) {//生日
                // A missing birthday clears the value rather than formatting a null date.
                if(bedMac.getInpatient().getBirthday() !=null) {
                    TextViewUtil.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat("yyyy-MM-dd",bedMac.getInpatient().getBirthday())).getTextFromJs(jsEditCode));
                } else {
                    inpatientValueText.setText(null);
                }
            }else if(type.equals("inHospitalTime")&& bedMac.getInpatient()!=null) {//入院时间
                Date inHospitalTime = bedMac.getInpatient().getInHospitalTime();
                // The pattern depends on `isDisplayTime` and `getVividDateFormat`. With display
                // time on, an 08:30 admission prints date and time and a 00:00 admission prints
                // only the date; with it off, only the date is printed.
                TextViewUtil.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat(isDisplayTime? getVividDateFormat(inHospitalTime):"yyyy-MM-dd",inHospitalTime)).getTextFromJs(jsEditCode));
            }else if(type.equals("outHospitalTime")&& bedMac.getInpatient()!=null) {//出院时间
                Date outHospitalTime = bedMac.getInpatient().getOutHospitalTime();
                if(outHospitalTime != null) {
                    // The discharge time always uses the midnight rule, whatever `isDisplayTime`
                    // says, and a null time clears the value.
                    TextViewUtil.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat(getVividDateFormat(outHospitalTime), outHospitalTime)).getTextFromJs(jsEditCode));
                } else {
                    inpatientValueText.setText(null);
                }
            }else if (type.equals("operationTime")&& bedMac.getInpatient() != null) {
                TextViewUtil.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm",bedMac.getInpatient().getOperationTime())).getTextFromJs(jsEditCode));
            }else if (type.equals("nurseLevelName")&& bedMac.getInpatient() != null) {//护理等级
                // "default" shape writes the level name into the value text. "circle" fills the
                // round badge instead, tinted by `setBackColor`, and only works if `setElement`
                // created the badge.
                if(imageshape.equals("default")) {
                    TextViewUtil.setText(inpatientValueText,container2Item.setText(YhdjHelper.dealNurseLevelName(bedMac.getInpatient().getNurseLevelId())).getTextFromJs(jsEditCode));
                }else if(imageshape.equals("circle") && circleNurseLevelText != null){
                    circleNurseLevelText.setVisibility(VISIBLE);
                    setBackColor(circleNurseLevelText, bedMac);
                    TextViewUtil.setText(circleNurseLevelText, container2Item.setText(YhdjHelper.dealRoundNurseLevelName(bedMac.getInpatient().getNurseLevelId())).getTextFromJs(jsEditCode));
                }
            }else if (type.equals("chargeType")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getChargeType()).getTextFromJs(jsEditCode));
            }else if (type.equals("drugFeedback")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDrugFeedback()).getTextFromJs(jsEditCode));
            }else if (type.equals("diet")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDiet()).getTextFromJs(jsEditCode));
            }else if (type.equals("safetyItem")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getSafetyItem()).getTextFromJs(jsEditCode));
            }else if (type.equals("illnessStatus")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getIllnessStatus()).getTextFromJs(jsEditCode));
            }else if (type.equals("isolationType")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getIsolationType()).getTextFromJs(jsEditCode));
            }else if (type.equals("pregnancytime")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm",bedMac.getInpatient().getPregnancytime())).getTextFromJs(jsEditCode));
            }else if (type.equals("pregnancyway")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getPregnancyway()).getTextFromJs(jsEditCode));
            }else if (type.equals("pregnancycount")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(String.valueOf(bedMac.getInpatient().getPregnancycount())).getTextFromJs(jsEditCode));
            }else if (type.equals("pregnancystate")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(String.valueOf(bedMac.getInpatient().getPregnancystate())).getTextFromJs(jsEditCode));
            }
            else if (type.equals("qrcode") && bedMac.getInpatient() != null){
                // The QR content comes entirely from the script, since the container text is set
                // to empty. An empty result hides the picture and drops its bitmap.
                String qrCodeContent = container2Item.setText("").getTextFromJs(jsEditCode);
                if (!TextUtils.isEmpty(qrCodeContent)) {
                    // Posted so the bitmap is generated after layout, when `getWidth` and
                    // `getHeight` return the view's real size; the picture is made visible right
                    // away.
                    post(() -> {
                        Bitmap bitmap = QrcodeUtil.generateBitmap(qrCodeContent, getWidth(), getHeight());
                        mTellerItemPicture.setImageBitmap(bitmap);
                    });
                    mTellerItemPicture.setVisibility(View.VISIBLE);
                }else {
                    mTellerItemPicture.setImageBitmap(null);
                    mTellerItemPicture.setVisibility(View.GONE);
                }
            }
            else if (type.equals("doctorName")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDoctorName()).getTextFromJs(jsEditCode));
            }
            else if (type.equals("nurseName")&& bedMac.getInpatient() != null){
                TextViewUtil.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getNurseName()).getTextFromJs(jsEditCode));
            }else if(type.equals("doctorImg")){
                // Photo fields do not require an inpatient here, because `setImageShape` shows the
                // default head image when there is none.
                if(imageshape.equals("default")){
                    setImageShape(mTellerItemPicture, type, bedMac, container2Item);
                }else{
                    setImageShape(circularItemPicture, type, bedMac, container2Item);
                }
            }else if(type.equals("nurseImg")){
                if(imageshape.equals("default")){
                    setImageShape(mTellerItemPicture, type, bedMac, container2Item);
                }else{
                    setImageShape(circularItemPicture, type, bedMac, container2Item);
                }
            }else if (TextUtils.equals(type, "babyType")) {
                // The baby type is converted to text only when an inpatient exists; otherwise the
                // container text stays empty before the script-or-icon step.
                if (bedMac.getInpatient() != null) {
                    container2Item.setText(String.valueOf(bedMac.getInpatient().getBabyType()));
                }
                setDefaultSetOrJsEditSet(bedMac, container2Item);
            }
            else if (TextUtils.equals(type, "inNurseAlarmType")) {
                // The alarm type fields come from `BedMac` and do not depend on an inpatient being
                // present.
                container2Item.setText(String.valueOf(bedMac.getInNurseAlarmType()));
                setDefaultSetOrJsEditSet(bedMac, container2Item);
            }else if (TextUtils.equals(type, "infusionAlarmType")) {
                container2Item.setText(String.valueOf(bedMac.getInfusionAlarmType()));
                setDefaultSetOrJsEditSet(bedMac, container2Item);
            }
            else{
                // Reached for unknown keys and for patient fields when the record has no
                // inpatient. The value is cleared, and under "visiblewithcontent" the title turns
                // INVISIBLE, keeping its space.
                inpatientValueText.setText("");
                if("visiblewithcontent".equals(element.getElementData().get("displaystyle")))
                    inpatientNameText.setVisibility(INVISIBLE);//无内容时不显示标题
                // Also hides the round badge when a circle-style nurse level has no inpatient to
                // show.
                if(type.equals("nurseLevelName")&&imageshape.equals("circle")){
                    circleNurseLevelText.setVisibility(INVISIBLE);
                }
            }

        } catch (Exception e) {
            // Any exception in the branches is only printed; the background and `lastBedMac` are
            // still updated below.
            e.printStackTrace();
        }
        // Runs after the content so the script can choose a background from the same container;
        // without a script background, the static configuration applies.
        setTellerBackground(element,container2Item);
        // Stored last, so during this call `setFillImage` still compares against the previous
        // record.
        lastBedMac = bedMac;
    }

    /**
     * Returns a date-only pattern when the time is exactly 00:00 in the default time zone,
     * ignoring seconds. For example, 00:00:45 gives "yyyy-MM-dd" and 00:01 gives "yyyy-MM-dd
     * HH:mm".
     */
    private String getVividDateFormat(Date inHospitalTime) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(inHospitalTime);
        String valueDateFormat;
        if (instance.get(Calendar.HOUR_OF_DAY) == 0 && instance.get(Calendar.MINUTE) == 0) {
            valueDateFormat = "yyyy-MM-dd";
        } else {
            valueDateFormat = "yyyy-MM-dd HH:mm";
        }
        return valueDateFormat;
    }

    private void setDefaultSetOrJsEditSet(BedMac bedMac, Container2Item container2Item) {
        // When a script is set, its result is shown as text and the icon picture is left alone;
        // otherwise the built-in icon for the value is used.
        if (!TextUtils.isEmpty(jsEditCode)) {
            //默认使用jsEditCode, 不使用通用数据填充图片
            TextViewUtil.setText(inpatientValueText, container2Item.getTextFromJs(jsEditCode, true));
        } else {
            setFillImage(type, bedMac, container2Item);
        }
    }



    /**
     * Chooses an icon for the baby or alarm field and hides the picture when the value has none.
     * The drawable is cleared only when the record object differs from the last one rendered (a
     * reference comparison).
     */
    private void setFillImage(String type, BedMac bedMac, Container2Item container2Item) {
        if (lastBedMac != bedMac) {
            mTellerItemPicture.setImageDrawable(null);
        }
        Inpatient inpatient = bedMac.getInpatient();
        // A record without an inpatient returns before any field is checked, including the alarm
        // fields that come from `BedMac`, so visibility is left unchanged.
        if (null == inpatient) {
            return;
        }
        int resourceId = 0;
        if (TextUtils.equals(type, "babyType")) {
            // Baby type codes 1 to 5 each map to their own drawable; any other value leaves the id
            // at 0, which hides the picture.
            switch (inpatient.getBabyType()) {
                case 1:
                    resourceId = R.drawable.player_baby_boy;
                    break;
                case 2:
                    resourceId = R.drawable.player_baby_girl;
                    break;
                case 3:
                    resourceId = R.drawable.player_baby_boy_and_girl;
                    break;
                case 4:
                    resourceId = R.drawable.player_baby_double_boy;
                    break;
                case 5:
                    resourceId = R.drawable.player_baby_double_girl;
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(type, "inNurseAlarmType")) {
            String nurseAlarmType = bedMac.getInNurseAlarmType();
            // An empty alarm value returns early, leaving the picture's visibility as it was.
            if (TextUtils.isEmpty(nurseAlarmType)) {
                return;
            }
            // Only "1" and "2" have icons; any other alarm value hides the picture.
            switch (nurseAlarmType){
                case "1":
                    resourceId = R.drawable.ic_exit;
                    break;
                case "2":
                    resourceId = R.drawable.ic_enter;
                    break;
                default:
                    resourceId = 0;
                    break;
            }
        } else if (TextUtils.equals(type, "infusionAlarmType")) {
            String infusionAlarmType = bedMac.getInfusionAlarmType();
            if (TextUtils.isEmpty(infusionAlarmType)) {
                return;
            }
            switch (infusionAlarmType){
                case "1":
                    resourceId = R.drawable.ic_infusion_block;
                    break;
                case "2":
                    resourceId = R.drawable.ic_infusion_terminal_exception;
                    break;
                default:
                    resourceId = 0;
                    break;
            }
        }
        // Resource id 0 means no icon for this value, so the picture is removed from layout
        // instead of showing a stale image.
        mTellerItemPicture.setVisibility(resourceId == 0 ? GONE : VISIBLE);
        if (resourceId != 0) {
            mTellerItemPicture.setImageResource(resourceId);
        }
    }

    /**
     * Loads a doctor or nurse photo into the given picture. The URL comes from the
     * script-rewritten record field and is skipped when empty or already loaded. Exceptions are
     * swallowed and leave the current image.
     */
    public void setImageShape(ImageView imageView,String type,BedMac bedMac,Container2Item container2Item){
        imageView.setVisibility(VISIBLE);
        try{
            // Without an inpatient the default head image is shown, and the photo URL is reset so
            // that the next patient's photo loads even when its URL is the same.
            if(bedMac == null || bedMac.getInpatient() == null){
                imageView.setImageResource(R.drawable.headimage);
                photoUrl = "";
                return;
            }
            // Any other key leaves `url` holding the value from the previous call.
            if(type.equals("doctorImg")){
                url = container2Item.setText(bedMac.getInpatient().getDoctorImg()).getTextFromJs(jsEditCode);
            }
            else  if(type.equals("nurseImg")){
                url = container2Item.setText(bedMac.getInpatient().getNurseImg()).getTextFromJs(jsEditCode);
            }
            // An empty URL keeps whatever image is already shown.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // `photoUrl` is only set on a successful load, so a URL that failed before is
            // requested again, while a loaded one is not reloaded on every refresh.
            if(photoUrl.equals(url)) {
                return;
            }
            // Every "/sw.aspx" in the web URL is removed and the relative photo path is appended.
            // The current drawable stays as placeholder while loading, and a failed load shows the
            // head image.
            String webUrl = DataProvider.getInstance().getWebUrl();
            Picasso.get().load(webUrl.replace("/sw.aspx", "") + url).placeholder(imageView.getDrawable())
                    .error(R.drawable.headimage).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    photoUrl = url;
                }

                @Override
                public void onError(Exception e) {
                    // Retries only on RTC bed terminals. Removing a queued LOAD_PHOTO first keeps
                    // at most one retry pending, and 10 seconds later the handler re-renders
                    // `lastBedMac`.
                    if (PlayerCode.isRtcBedTerminal(playCode)) {
                        if (handler != null) {
                            handler.removeMessages(LOAD_PHOTO);
                            handler.sendEmptyMessageDelayed(LOAD_PHOTO, 10000);     //10s重新获取并更新图片
                        }
                    }
                }
            });
        }catch(Exception e){

        }
    }

    /**
     * Precedence: a script background wins; otherwise "backgroundColor" is applied, then an image
     * file from "background" is drawn over it when that file exists.
     */
    private void setTellerBackground(Element element,Container2Item container2Item) {
        if(setBackgroundFromJS(container2Item)){
            return;
        }
        String background = element.getElementData().get("background");
        // White serves as the "no colour" value: if the colour cannot be parsed or is white, and
        // no image name is set, the background is cleared to transparent.
        int backgroundColor = Color.WHITE;
        try{
            backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setImageDrawable(new ColorDrawable(backgroundColor));
        } catch(Exception e){

        }
        if (TextUtils.isEmpty(background)) {
            if (backgroundColor == Color.WHITE) {
                mBackground.setImageDrawable(null);
            }
            return;
        }
        // The image name is resolved against the data provider's file prefix; a missing file
        // leaves only the colour.
        String filePath = this.element.getDataProvider().getFilePrefix() + background;
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // The image is resized to the element's configured width and height before it fills the
        // background.
        Picasso.get().load(file)
                .resize(element.width, element.height).into(mBackground);
    }

    /**
     * Reads the element settings one at a time, each in its own try block, so a bad value keeps
     * that field's default without losing the rest. It finishes by applying alignment, the bound
     * key and the text properties.
     */
    private void parseElementData() {
        Element element = this.element;
        ElementData elementData = element.getElementData();

        try {
            position = elementData.get("position");
        } catch (Exception e) {

        }

        try {
            textColor = elementData.get("textColor");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            // `Boolean.parseBoolean` returns false for null or anything other than "true"
            // (case-insensitive), so missing flags turn the style off.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
        } catch (Exception e) {

        }
        try {
            String selectedDisplayTime = elementData.get("displayTime");
            // A missing "displayTime" keeps the default of showing the time.
            if (selectedDisplayTime != null) {
                isDisplayTime = Boolean.parseBoolean(selectedDisplayTime);
            }
        } catch (Exception e) {

        }
        jsEditCode = elementData.get("jsEditCode");
        // Runs after the style flags and `position` are parsed, since `setType` applies them right
        // away; `setTextProp` then needs the parsed colour and size.
        setType(inpatientNameText,inpatientValueText,inpatientLayout);
        setTextProp(this.element.getElementData(), inpatientNameText, inpatientValueText);
    }

    /**
     * Applies the typeface and row alignment, then reads the bound field key into `type`. Each
     * part is guarded separately, so an alignment error cannot prevent the key from being read.
     */
    public void setType(TextView inpatientNameText,TextView inpatientValueText,LinearLayout inpatientLayout){
        try {
            setTextTypeFace(inpatientNameText, inpatientValueText);
            //居中对齐
            if(position.equalsIgnoreCase("center")){
                inpatientLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                //右对齐
            }else if(position.equalsIgnoreCase("right")){
                inpatientLayout.setGravity(Gravity.RIGHT);
                //自然对齐
            }else {
                inpatientLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {

        }
        try {
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {

        }
    }

    /**
     * Starts from the sans-serif style bits and ORs in BOLD and ITALIC, so both flags together
     * give bold italic. Underline and strike-through are paint flags, set on each non-null
     * TextView.
     */
    public void setTextTypeFace(TextView inpatientNameText, TextView inpatientValueText){
        //设置字体样式并刷新
        Typeface curTypeface = Typeface.SANS_SERIF;
        int style = curTypeface.getStyle();
        if(bold) {
            style |= Typeface.BOLD;
        }
        if(italic) {
            style |= Typeface.ITALIC;
        }

        if (inpatientNameText!=null) {
            inpatientNameText.setTypeface(Typeface.create(curTypeface, style));
            inpatientNameText.getPaint().setUnderlineText(underline);
            inpatientNameText.getPaint().setStrikeThruText(strikeout);
        }

        if (inpatientValueText!=null){
            inpatientValueText.setTypeface(Typeface.create(curTypeface, style));
            inpatientValueText.getPaint().setUnderlineText(underline);
            inpatientValueText.getPaint().setStrikeThruText(strikeout);
        }

    }

    /**
     * 播放素材
     */
    @Override
    public void play() {
        // `play` and `stop` toggle visibility as well as `state`; `pause` only records the state
        // and keeps the view shown.
        this.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    /**
     * 暂停播放素材
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * 停止播放素材
     */
    @Override
    public void stop() {
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Drops all pending handler messages so no delayed photo retry or refresh runs after
        // release. It then recycles owned bitmaps and detaches all children.
        try {
            if(handler != null){
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if(mImageBitmap != null){
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 是否置顶
     */
    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * 渲染图片到屏幕
     */
    @Override
    public void doDraw(Canvas canvas) {
        // Renders this view into an external canvas: caching is enabled, the cached bitmap is
        // scaled into a rectangle at the view's window position with its layout-param size, and
        // caching is switched off again. For example, a view at (100, 50) with 300x80 params is
        // drawn into (100, 50, 400, 130).
        try {
            if (state == State.STOPED) {
                return;
            }
            this.setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (inpatientLayout.getVisibility() == View.VISIBLE) {
                inpatientLayout.setDrawingCacheEnabled(true);
            }
            // `getDrawingCache` can return null, for example before the view has a size. Nothing
            // is drawn then, and the caches enabled above stay on.
            bitmap = this.getDrawingCache();
            if (bitmap != null) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                // Disabling the cache after each draw makes the next call build a fresh bitmap, so
                // content changes show up.
                this.setDrawingCacheEnabled(false);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(false);
                }
                if (inpatientLayout.getVisibility() == View.VISIBLE) {
                    inpatientLayout.setDrawingCacheEnabled(false);
                }
            }
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * 获取element
     */
    @Override
    public Element getElement() {
        return element;
    }

    /**
     * Adds a centred square TextView for the round nurse-level badge. Its side is twice the font
     * size in pixels, e.g. 40 gives 80x80. It is added after every other child, so it draws on
     * top, and it uses the already parsed style, colour and size.
     */
    public void addCircleNurseLevelView(){
        FrameLayout.LayoutParams paramsScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        int minSize = Math.min(element.width, element.height);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(Math.round(fontSize*2),Math.round(fontSize*2));
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        circleNurseLevelText = new TextView(mContext);
        circleNurseLevelText.setGravity(Gravity.CENTER);
        relativeLayout.addView(circleNurseLevelText,relativeParams);
        addView(relativeLayout,paramsScroll);
        setTextTypeFace(circleNurseLevelText, null);
        try {
            this.circleNurseLevelText.setTextColor(Color.parseColor(textColor));
        } catch (Exception e) {

        }
        this.circleNurseLevelText.setTextSize(fontSize);

    }
    /**
     * Gives the badge an oval fill in the inpatient's nurse-level colour with a 1-pixel white
     * outline. Without a colour the previous background stays, and an unparsable colour throws to
     * the caller.
     */
    public void setBackColor(TextView textView,BedMac bedMac){
        if(bedMac!=null && bedMac.getInpatient()!=null && bedMac.getInpatient().getNurseLevelColor()!=null){
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(1,Color.WHITE);
            drawable.setColor(Color.parseColor(bedMac.getInpatient().getNurseLevelColor()));
            textView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 通过js设置背景
     *
     * @param container2Item
     * @return true--设置成功，false--设置失败
     */
    private boolean setBackgroundFromJS(Container2Item container2Item) {
        // Asks the script for a background and applies it: "#" values as a colour, http URLs
        // (case-insensitive) directly, anything else resolved against the web URL. It returns true
        // as soon as a load is started, and false when there is no container, no script, an empty
        // result or an exception, so the static background is used.
        if (null == container2Item) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                //设置背景色
                String backgroundStr = container2Item.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(backgroundStr)) {
                    if (backgroundStr.startsWith("#")) {
                        mBackground.setImageDrawable(new ColorDrawable(Color.parseColor(backgroundStr)));
                    } else if (backgroundStr.toLowerCase().startsWith("http")) {
                        //设置图片背景
                        Picasso.get().load(StringUtil.encodeUrl(backgroundStr))
                                .transform(BitmapUtil.getTransformation(mBackground)).into(mBackground);
                    } else {
                        Picasso.get().load(StringUtil.encodeUrl(BitmapUtil.getImageUrl(backgroundStr, DataProvider.getInstance().getWebUrl())))
                                .transform(BitmapUtil.getTransformation(mBackground)).into(mBackground);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Editing starts only for clicks on this view itself, with a rendered record whose
        // inpatient has a non-empty inHospitalId. Only the fields listed below get a label; any
        // other field returns without a dialog.
        if (view == this   && lastBedMac!=null && lastBedMac.getInpatient()!=null){
            String inHospitalId = lastBedMac.getInpatient().getInHospitalId();
            if (TextUtils.isEmpty(inHospitalId) || TextUtils.isEmpty(type)){
                return;
            }
            String typeName;
            if (type.equals("patientName")){
                typeName = "病人姓名";
            }else if (type.equals("sex")){
                typeName = "性别";
            }else if (type.equals("age")){
                typeName = "年龄";
            }else if (type.equals("diagnosis")){
                typeName = "诊断";
            }else if (type.equals("birthday")){
                typeName = "生日";
            }else if (type.equals("inHospitalTime")){
                typeName = "入院时间";
            }else if (type.equals("outHospitalTime")){
                typeName = "预计出院时间";
            }else if (type.equals("chargeType")){
                typeName = "费用类型";
            }else if (type.equals("drugFeedback")){
                typeName = "药物反应";
            }else if (type.equals("diet")){
                typeName = "饮食";
            }else if (type.equals("safetyItem")){
                typeName = "安全项目";
            }else if (type.equals("illnessStatus")){
                typeName = "病情状态";
            }else if (type.equals("isolationType")){
                typeName = "隔离";
            }else if (type.equals("doctorName")){
                typeName = "责任医生";
            }else if (type.equals("nurseName")){
                typeName = "责任护士";
            }else {
                return;
            }
            // A nurse must log in first. On success, the edit dialog opens with the nurse id, the
            // admission id, the label, the field key and the currently displayed value, and a
            // failed login does nothing.
            NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(getContext(),new NurseLoginDialog.ILoginResultCallback(){
                @Override
                public void success(String nurseId) {
                    InpatientInfoModifyDialog inpatientInfoModifyDialog = new InpatientInfoModifyDialog(getContext(), nurseId, inHospitalId, typeName, type,inpatientValueText.getText().toString(), isSuccess -> {
                        // The player is refreshed after the dialog reports back, whatever the
                        // value of `isSuccess`.
                        Toast.makeText(DataProvider.getInstance().getAppContext(),"更新设备信息!",Toast.LENGTH_SHORT).show();
                        if (programPlayer != null) {
                            programPlayer.refreshPlayerInfo();
                        }
                    });
                    inpatientInfoModifyDialog.show();
                }

                @Override
                public void fail() {

                }
            });
            nurseLoginDialog.show();
        }
    }
}
// endregion
