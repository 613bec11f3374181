/*
 * Shows one field of a bed and inpatient record as a label and value row, or as a picture (staff
 * photo, QR code, status icon), over a configurable background. setElement reads the element data
 * first, through parseElementData, setType and setTextProp, and then, on bed terminals, renders
 * the saved BedMac through setItemContent. setItemContent passes each raw value through
 * Container2Item with the element's jsEditCode, and it records the record it drew in lastBedMac.
 * The handler later reuses lastBedMac to retry a failed photo load, and it also asks the
 * ProgramPlayer to refresh. Clicking the view opens a nurse login and then an edit dialog for
 * editable fields, and doDraw copies the view's drawing cache onto an external canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.widget.view.CircleImageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.QrcodeUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.widget.InpatientInfoModifyDialog;
import cn.renleno.www.playercomponents.widget.NurseLoginDialog;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InpatientItems extends BaseElementView implements View.OnClickListener {
    /**
     * circleNurseLevelText stays null unless addCircleNurseLevelView has run, which happens only
     * for a circle-shaped nurse-level element.
     */
    private TextView inpatientNameText, inpatientValueText, circleNurseLevelText;
    private ImageView mBackground, mTellerItemPicture;
    private Bitmap mImageBitmap;
    private LinearLayout inpatientLayout;
    private String type;
    private CircleImageView circularItemPicture;
    /**
     * Holds the drawing cache taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw draws nothing once it is STOPED.
     */
    State state = State.NONE;
    private boolean bold = false, italic = false, underline = false, strikeout = false;
    /**
     * These defaults are replaced in parseElementData and setElement by whatever the element data
     * holds for each key.
     */
    private String position = "left", textLine = "multiLine", imageshape = "default", infoType = "信息", textColor = "#ffffff";
    private float fontSize = 40;
    private String displaystyle = "visible";
    /**
     * Script given to Container2Item to rewrite each displayed value and optionally the
     * background; when it is empty, the icon-type fields show drawables instead of text.
     */
    private String jsEditCode;
    /**
     * Decides whether inHospitalTime may show a time of day; it changes only when the element data
     * has a displayTime key.
     */
    private boolean isDisplayTime = true;

    /**
     * What codes for the handler: LOAD_PHOTO re-renders lastBedMac to retry an image, UPDATA_ALL
     * refreshes the player.
     */
    private final int LOAD_PHOTO = 1, UPDATA_ALL = 2;
    /**
     * release sets this to null, so every later use checks for null first.
     */
    private Handler handler;
    /**
     * Last record passed to setItemContent with a non-null value; used by the photo retry, by
     * onClick and by setFillImage's identity check.
     */
    private BedMac lastBedMac;
    private Context mContext;
    private ProgramPlayer programPlayer;
    private String playCode;

    public InpatientItems(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
        // A Handler built with no looper argument binds to the looper of the thread constructing
        // this view, so both messages are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case LOAD_PHOTO:
                        // Re-runs the whole render for the current bind type, which calls
                        // setImageShape again and repeats the photo load.
                        setItemContent(lastBedMac, type);
                        break;
                    case UPDATA_ALL:
                        // The toast appears only when a player was found for this element in
                        // setElement.
                        if (programPlayer != null) {
                            programPlayer.refreshPlayerInfo();
                            Toast.makeText(mContext, "更新设备信息!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Children are stacked in the order added: background first, then the text row, then the
     * square and circle pictures, so the pictures draw above the text.
     */
    private void initView(Context context) {
        // 背景
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //信息区
        inpatientLayout = new LinearLayout(context);
        inpatientLayout.setOrientation(LinearLayout.HORIZONTAL);
        inpatientLayout.setLayoutParams(params);

        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);

        //方形图片
        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        mTellerItemPicture.setLayoutParams(paramsImg);
        // Both pictures start hidden; setImageShape, the qrcode branch or setFillImage makes one
        // visible when needed.
        mTellerItemPicture.setVisibility(View.GONE);
        mTellerItemPicture.setImageResource(R.drawable.headimage);

        //圆形图片
        circularItemPicture = new CircleImageView(context);
        circularItemPicture.setBorderWidth(1);
        circularItemPicture.setBorderOverlay(true);
        // -1 is the ARGB value of opaque white, so the circle gets a one-pixel white ring.
        circularItemPicture.setBorderColor(-1);
        circularItemPicture.setImageResource(R.drawable.headimage);
        circularItemPicture.setVisibility(View.GONE);

        inpatientNameText = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        inpatientNameText.setLayoutParams(paramsItemName);
        inpatientNameText.setGravity(Gravity.CENTER_VERTICAL);

        inpatientValueText = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A 10-pixel left margin separates the value from the label in the horizontal row.
        paramsItemValue.setMargins(10, 0, 0, 0);
        inpatientValueText.setLayoutParams(paramsItemValue);
        inpatientValueText.setGravity(Gravity.CENTER_VERTICAL);

        inpatientLayout.addView(inpatientNameText);
        inpatientLayout.addView(inpatientValueText);
        addView(inpatientLayout);
        addView(mTellerItemPicture);
        addView(circularItemPicture);
    }

    @Override
    public void setElement(Element element) {
        // Order matters here: parseElementData must run before the circle badge check and
        // setItemContent, because those read type, fontSize, textColor and imageshape.
        super.setElement(element);
        this.element = element;

        playCode = element.getDataProvider().getPlayerCode();
        parseElementData();

        try {
            imageshape = element.getElementData().get("imageshape");
            // Only a nurse-level element drawn as a circle gets the extra round badge; any
            // exception from a missing key is swallowed and no badge is added.
            if (imageshape.equals("circle") && type.equals("nurseLevelName")) {
                addCircleNurseLevelView();
            }

        } catch (Exception e) {
        }

        // The player found here is what the UPDATA_ALL message and the edit dialog's callback
        // refresh.
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        // A null container skips the script background, so the first background comes from element
        // data only.
        setTellerBackground(element, null);

        // Only when PlayerCode.isRtcBedTerminal accepts the player code is the locally saved bed
        // record loaded and rendered right away.
        if (PlayerCode.isRtcBedTerminal(playCode)) {
            BedMac bedMax = SharedPreferencesHelper.loadInpatient(mContext);
            if(bedMax != null && type != null) {
                setItemContent(bedMax, type);
                if (type.equals("bed")) {
                    inpatientValueText.setClickable(true);
                    inpatientValueText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing any pending refresh before sending means several quick taps
                            // on the bed number queue a single refresh.
                            handler.removeMessages(UPDATA_ALL);
                            handler.sendEmptyMessage(UPDATA_ALL);
                        }
                    });
                }
            }
        }

        // Taps on the whole element go to onClick, which opens the edit flow for editable fields.
        this.setOnClickListener(this);
    }

    /**
     * Applies the label text, colour, size and line mode; if textColor does not parse, both views
     * keep their current colours.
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
            infoType = elementData.get("infoType");
        } catch (Exception e) {
        }

        try {
            textLine = elementData.get("textLine");
            // An absent or empty textLine falls back to multiLine, which leaves the value text
            // wrapping normally.
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Only the value text gets single-line modes; the label is never truncated or scrolled.
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                inpatientValueText.setSingleLine();
                inpatientValueText.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                inpatientValueText.setSingleLine();
                inpatientValueText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 makes the marquee scroll forever, and setSelected(true) is
                // needed for a TextView marquee to start at all.
                inpatientValueText.setMarqueeRepeatLimit(-1);
                inpatientValueText.setSelected(true);
            }
        }
    }

    /**
     * Puts the element back into its empty state: the row and background are shown, the value is
     * blanked, and the background is taken from element data again.
     */
    public void clearItemContent() {
        inpatientLayout.setVisibility(VISIBLE);

        try {
            // With displaystyle visiblewithcontent the label is hidden while there is no value;
            // every other style keeps the label shown.
            if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                inpatientNameText.setVisibility(GONE);
            } else {
                inpatientNameText.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
        }

        mBackground.setVisibility(VISIBLE);
        setTellerBackground(element, null);

        inpatientValueText.setText("");
    }

    /**
     * A null record hides only the text row, leaving pictures and background untouched and
     * lastBedMac unchanged.
     */
    public void setItemContent(BedMac bedMac, String type) {
        if (bedMac == null) {
            inpatientLayout.setVisibility(GONE);
        } else {
            // The container carries the bind type and the whole record so the edit script can read
            // any field, not only the one being shown.
            Container2Item container2Item = new Container2Item();
            container2Item.setBindContent(type);
            container2Item.setJsRunHandler(bedMac);

            // Starts from empty text so a branch that sets nothing gives the script an empty input
            // rather than a previous value.
            container2Item.setText("");

            mBackground.setVisibility(VISIBLE);
            inpatientLayout.setVisibility(VISIBLE);

            try {
                inpatientNameText.setVisibility(VISIBLE);
                // The noInpatient element acts as an empty-bed placeholder: the whole view hides
                // when the patient has an in-hospital id and shows otherwise.
                if (type.equals("noInpatient")) {
                    // Most branches below also require a non-null inpatient; when it is null they
                    // fall through to the final else, which blanks the value. The bed, photo and
                    // icon types do not require it.
                    if(bedMac.getInpatient() != null && !TextUtils.isEmpty(bedMac.getInpatient().getInHospitalId())){
                        setVisibility(GONE);
                    }else {
                        setVisibility(VISIBLE);
                    }
                } else if (type.equals("bed")) {
                    // Each text branch follows the same path: put the raw value into the
                    // container, let getTextFromJs apply jsEditCode, then hand the result to
                    // Utils.setText.
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getBed()).getTextFromJs(jsEditCode));
                } else if (type.equals("patientName") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(Utils.dealInpatientName(bedMac.getInpatient().getPatientName())).getTextFromJs(jsEditCode));
                } else if (type.equals("patientId") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getPatientId()).getTextFromJs(jsEditCode));
                } else if (type.equals("inHospitalId") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getInHospitalId()).getTextFromJs(jsEditCode));
                } else if (type.equals("inHospitalCount") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getInHospitalCount() + "").getTextFromJs(jsEditCode));
                } else if (type.equals("sex") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getSex()).getTextFromJs(jsEditCode));
                } else if (type.equals("age") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(Utils.dealAge(bedMac.getInpatient().getAgeDesc())).getTextFromJs(jsEditCode));
                } else if (type.equals("weight") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getWeight()).getTextFromJs(jsEditCode));
                } else if (type.equals("room") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getRoom()).getTextFromJs(jsEditCode));
                } else if (type.equals("diagnosis") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDiagnosis()).getTextFromJs(jsEditCode));
                } else if (type.equals("birthday") && bedMac.getInpatient() != null) {
                    if (bedMac.getInpatient().getBirthday() != null) {
                        Utils.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat(DateUtil.formatYmd, bedMac
                                .getInpatient().getBirthday())).getTextFromJs(jsEditCode));
                    } else {
                        inpatientValueText.setText(null);
                    }
                } else if (type.equals("inHospitalTime") && bedMac.getInpatient() != null) {
                    // With isDisplayTime true the format comes from getVividDateFormat, so 08:30
                    // on a given day shows date and time while exactly midnight shows the date
                    // only; with it false the date alone is shown.
                    Date date = bedMac.getInpatient().getInHospitalTime();
                    Utils.setText(inpatientValueText,
                            container2Item.setText(DateUtil.getDateFormat(isDisplayTime ? getVividDateFormat(date) : DateUtil.formatYmd, date)).getTextFromJs(jsEditCode));
                } else if (type.equals("outHospitalTime") && bedMac.getInpatient() != null) {
                    // The expected discharge time always uses the midnight-aware format, and a
                    // missing date clears the value instead.
                    Date date = bedMac.getInpatient().getOutHospitalTime();
                    if (date != null) {
                        Utils.setText(inpatientValueText,
                                container2Item.setText(DateUtil.getDateFormat(getVividDateFormat(date), date)).getTextFromJs(jsEditCode));
                    } else {
                        inpatientValueText.setText(null);
                    }
                } else if (type.equals("operationTime") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText
                            (DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat,
                            bedMac.getInpatient().getOperationTime())).getTextFromJs(jsEditCode));
                } else if (type.equals("nurseLevelName") && bedMac.getInpatient() != null) {
                    // The default shape shows the nurse-level name as plain value text, while the
                    // circle shape writes a short form into the round badge coloured by
                    // setBackColor.
                    if (imageshape.equals("default")) {
                        Utils.setText(inpatientValueText, container2Item.
                                setText(Utils.dealNurseLevelName(bedMac.getInpatient().getNurseLevelId())).getTextFromJs(jsEditCode));
                    } else if (imageshape.equals("circle")) {
                        if (circleNurseLevelText != null) {
                            circleNurseLevelText.setVisibility(View.VISIBLE);
                            setBackColor(circleNurseLevelText, bedMac);
                            Utils.setText(circleNurseLevelText, container2Item.
                                    setText(Utils.dealRoundNurseLevelName(bedMac.getInpatient().getNurseLevelId()))
                                    .getTextFromJs(jsEditCode));
                        }
                    }
                } else if (type.equals("chargeType") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getChargeType()).getTextFromJs(jsEditCode));
                } else if (type.equals("drugFeedback") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDrugFeedback()).getTextFromJs(jsEditCode));
                } else if (type.equals("diet") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDiet()).getTextFromJs(jsEditCode));
                } else if (type.equals("safetyItem") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getSafetyItem()).getTextFromJs(jsEditCode));
                } else if (type.equals("illnessStatus") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getIllnessStatus()).getTextFromJs(jsEditCode));
                } else if (type.equals("isolationType") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getIsolationType()).getTextFromJs(jsEditCode));
                } else if (type.equals("pregnancytime") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, bedMac
                            .getInpatient().getPregnancytime())).getTextFromJs(jsEditCode));
                } else if (type.equals("pregnancyway") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getPregnancyway()).getTextFromJs(jsEditCode));
                } else if (type.equals("pregnancycount") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(String.valueOf(bedMac.getInpatient().getPregnancycount())).getTextFromJs(jsEditCode));
                } else if (type.equals("pregnancystate") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(String.valueOf(bedMac.getInpatient().getPregnancystate()))
                            .getTextFromJs(jsEditCode));
                } else if (type.equals("qrcode") && bedMac.getInpatient() != null) {
                    // QR content comes only from the edit script run on empty input; no script
                    // output means no QR code and the picture is hidden.
                    String qrcodeContent = container2Item.setText("").getTextFromJs(jsEditCode);
                    if (!TextUtils.isEmpty(qrcodeContent)) {
                        // The bitmap is built in a posted task so getWidth and getHeight are read
                        // on a later pass of the UI thread, after layout, instead of during this
                        // call.
                        post(() -> mTellerItemPicture.setImageBitmap(QrcodeUtil.generateBitmap(qrcodeContent, getWidth(), getHeight())));
                        mTellerItemPicture.setVisibility(View.VISIBLE);
                    } else {
                        mTellerItemPicture.setImageBitmap(null);
                        mTellerItemPicture.setVisibility(View.GONE);
                    }
                } else if (type.equals("doctorName") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getDoctorName()).getTextFromJs(jsEditCode));
                } else if (type.equals("nurseName") && bedMac.getInpatient() != null) {
                    Utils.setText(inpatientValueText, container2Item.setText(bedMac.getInpatient().getNurseName()).getTextFromJs(jsEditCode));
                } else if (type.equals("doctorImg")) {
                    // The photo goes into the square picture for the default shape and into the
                    // circular picture for any other shape value.
                    if (imageshape.equals("default")) {
                        setImageShape(mTellerItemPicture, type, bedMac, container2Item);
                    } else {
                        setImageShape(circularItemPicture, type, bedMac, container2Item);
                    }
                } else if (type.equals("nurseImg")) {
                    if (imageshape.equals("default")) {
                        setImageShape(mTellerItemPicture, type, bedMac, container2Item);
                    } else {
                        setImageShape(circularItemPicture, type, bedMac, container2Item);
                    }
                } else if (TextUtils.equals(type, "babyType")) {
                    // The raw numeric or string value is stored in the container, and
                    // setDefaultSetOrJsEditSet then chooses between script text and a built-in
                    // icon.
                    if (bedMac.getInpatient() != null) {
                        container2Item.setText(String.valueOf(bedMac.getInpatient().getBabyType()));
                    }
                    setDefaultSetOrJsEditSet(bedMac, container2Item);
                } else if (TextUtils.equals(type, "inNurseAlarmType")) {
                    container2Item.setText(String.valueOf(bedMac.getInNurseAlarmType()));
                    setDefaultSetOrJsEditSet(bedMac, container2Item);
                } else if (TextUtils.equals(type, "infusionAlarmType")) {
                    container2Item.setText(String.valueOf(bedMac.getInfusionAlarmType()));
                    setDefaultSetOrJsEditSet(bedMac, container2Item);
                } else {
                    // Reached for unknown bind types and for inpatient fields when the record has
                    // no inpatient: the value is blanked and, with visiblewithcontent, the label
                    // is hidden too.
                    inpatientValueText.setText("");
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                        inpatientNameText.setVisibility(INVISIBLE);
                    }
                    if (type.equals("nurseLevelName") && imageshape.equals("circle")) {
                        circleNurseLevelText.setVisibility(INVISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The background is evaluated again with this record's container, so the script can
            // change the background per patient before the record is remembered for retries and
            // clicks.
            setTellerBackground(element, container2Item);
            lastBedMac = bedMac;
        }
    }

    /**
     * Picks the output format from the time of day: a date at exactly 00:00 is treated as
     * date-only and gets formatYmd, and any other hour or minute, for example 14:05, gets the
     * year-to-minute format.
     */
    private SimpleDateFormat getVividDateFormat(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat simpleDateFormat;
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
            simpleDateFormat = DateUtil.formatYmd;
        } else {
            simpleDateFormat = DateUtil.outputYYYYMMDDHHMMformat;
        }
        return simpleDateFormat;
    }

    /**
     * If an edit script exists, its text output, produced with the extra true flag, replaces the
     * icon entirely; otherwise the value is mapped to a drawable.
     */
    private void setDefaultSetOrJsEditSet(BedMac bedMac, Container2Item container2Item) {
        if (!TextUtils.isEmpty(jsEditCode)) {
            Utils.setText(inpatientValueText, container2Item.getTextFromJs(jsEditCode, true));
        } else {
            setFillImage(type, bedMac, container2Item);
        }
    }

    /**
     * Maps baby and alarm codes to icons in the square picture; a code with no icon (babyType
     * outside 1 to 5, or alarm code "0") gives id 0 and hides the picture.
     */
    private void setFillImage(String type, BedMac bedMac, Container2Item container2Item) {
        int iconId = 0;
        // This is a reference comparison, so the previous icon is cleared whenever a different
        // record object arrives, even one with equal content.
        if (lastBedMac != bedMac) {
            mTellerItemPicture.setImageDrawable(null);
        }
        Inpatient inpatient = bedMac.getInpatient();
        // With no inpatient nothing below runs, so the alarm icons also stay as they were for an
        // empty bed.
        if (inpatient != null) {
            if (TextUtils.equals(type, "babyType")) {
                int babyType = inpatient.getBabyType();
                switch (babyType) {
                    case 1:
                        iconId = R.drawable.player_baby_boy;
                        break;
                    case 2:
                        iconId = R.drawable.player_baby_girl;
                        break;
                    case 3:
                        iconId = R.drawable.player_baby_boy_and_girl;
                        break;
                    case 4:
                        iconId = R.drawable.player_baby_double_boy;
                        break;
                    case 5:
                        iconId = R.drawable.player_baby_double_girl;
                        break;

                }
            } else if (TextUtils.equals(type, "inNurseAlarmType")) {
                String inNurseAlarmType = bedMac.getInNurseAlarmType();
                // An empty alarm code returns before the visibility update and leaves whatever
                // picture state was already showing.
                if (TextUtils.isEmpty(inNurseAlarmType)) return;
                switch (inNurseAlarmType) {
                    case "0":
                        iconId = 0;
                        break;
                    case "1":
                        iconId = R.drawable.ic_exit;
                        break;
                    case "2":
                        iconId = R.drawable.ic_enter;
                        break;
                }
            } else if (TextUtils.equals(type, "infusionAlarmType")) {
                String infusionAlarmType = bedMac.getInfusionAlarmType();
                if (TextUtils.isEmpty(infusionAlarmType)) return;
                switch (infusionAlarmType) {
                    case "0":
                        iconId = 0;
                        break;
                    case "1":
                        iconId = R.drawable.ic_infusion_block;
                        break;
                    case "2":
                        iconId = R.drawable.ic_infusion_terminal_exception;
                        break;
                }
            }
            mTellerItemPicture.setVisibility(iconId == 0 ? View.GONE : View.VISIBLE);

            if (iconId != 0) {
                mTellerItemPicture.setImageResource(iconId);
            }
        }
    }

    /**
     * Loads a doctor or nurse photo whose path comes from the edit script; it skips the request
     * when the script result is empty or equals photoUrl, the last path that loaded successfully.
     */
    public void setImageShape(ImageView imageView, String type, BedMac bedMac, Container2Item container2Item) {
        imageView.setVisibility(VISIBLE);
        try {
            if (bedMac != null && bedMac.getInpatient() != null) {
                if (type.equals("doctorImg")) {
                    url = container2Item.setText(bedMac.getInpatient().getDoctorImg()).getTextFromJs(jsEditCode);
                } else if (type.equals("nurseImg")) {
                    url = container2Item.setText(bedMac.getInpatient().getNurseImg()).getTextFromJs(jsEditCode);
                }

                if (!TextUtils.isEmpty(url) && !photoUrl.equals(url)) {
                    // The data page URL with its /sw.aspx part removed serves as the server root,
                    // and the script's relative path is appended to it.
                    String path = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
                    // Using the current drawable as placeholder keeps the old photo visible while
                    // the new one loads; a failed load shows the default head image.
                    Picasso.get().load(path.replace("/sw.aspx", "") + url).placeholder(imageView.getDrawable()).error(R.drawable.headimage).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            photoUrl = url;
                        }

                        @Override
                        public void onError(Exception e) {
                            // 加载失败时，等10秒重试
                            if (PlayerCode.isRtcBedTerminal(playCode) && handler != null) {
                                // Only bed terminals retry: any queued retry is dropped first, so
                                // at most one LOAD_PHOTO is pending and it fires 10 seconds later.
                                handler.removeMessages(LOAD_PHOTO);
                                handler.sendEmptyMessageDelayed(LOAD_PHOTO, 10000);
                            }
                        }
                    });
                }
            } else {
                // Without an inpatient the default head image is shown and photoUrl is reset, so
                // the next patient's photo is requested even if its path matches an earlier one.
                imageView.setImageResource(R.drawable.headimage);
                photoUrl = "";
            }
        } catch (Exception e) {

        }
    }

    /**
     * Script output takes priority; only when it yields nothing are the element's background image
     * and colour applied.
     */
    private void setTellerBackground(Element element, Container2Item container2Item) {
        boolean isSuccess = setBackgroundFromJS(container2Item);
        if (!isSuccess) {
            String src = element.getElementData().get("background");
            // Starts as white so that a missing or unparsable colour behaves the same as an
            // explicit white.
            int backgroundColor = Color.WHITE;
            try {
                backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
                mBackground.setImageDrawable(new ColorDrawable(backgroundColor));
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(src)) {
                // With no image and a white colour the drawable is removed, leaving the
                // transparent ImageView; for example backgroundColor "#FFFFFF" with no background
                // gives no fill at all.
                if (backgroundColor == Color.WHITE) {
                    mBackground.setImageDrawable(null);
                }
            } else {
                // The background is a local file under the data provider's file prefix, loaded
                // only if it exists and resized to the element's width and height.
                String url = this.element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                if (file.exists()) {
                    Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
                }
            }
        }
    }

    /**
     * Each key is read in its own try block so one bad value does not stop the others; for example
     * an unparsable fontSize leaves the size at 40.
     */
    private void parseElementData() {
        element = element;
        ElementData data = element.getElementData();

        try {
            position = data.get("position");
        } catch (Exception e) {
        }

        try {
            textColor = data.get("textColor");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fontSize = Float.parseFloat(data.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            // Boolean.parseBoolean returns false for null or anything other than a
            // case-insensitive "true", so missing style keys turn the styles off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
        } catch (Exception e) {
        }
        try {
            if (data.get("displayTime") != null) {
                isDisplayTime = Boolean.parseBoolean(data.get("displayTime"));
            }
        } catch (Exception e) {
        }

        // Stored as is, possibly null; callers test it with TextUtils.isEmpty.
        jsEditCode = data.get("jsEditCode");

        // 设置资讯样式
        setType(inpatientNameText, inpatientValueText, inpatientLayout);
        setTextProp(element.getElementData(), inpatientNameText, inpatientValueText);
    }

    /**
     * Alignment accepts center and right, case-insensitively; any other value aligns the row to
     * the left.
     */
    public void setType(TextView inpatientNameText, TextView inpatientValueText, LinearLayout inpatientLayout) {
        try {
            setTextTypeFace(inpatientNameText, inpatientValueText);
            // 设置标题对齐方式
            if (position.equalsIgnoreCase("center")) {
                inpatientLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                inpatientLayout.setGravity(Gravity.RIGHT);
            } else {
                inpatientLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception ex) {
        }

        try {
            // The bindcontent value chooses which branch of setItemContent and onClick applies to
            // this element.
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {
        }
    }

    /**
     * Combines bold and italic bits onto the sans-serif family's style, and sets underline and
     * strike-through as paint flags; a null view is skipped, which lets the badge be styled alone.
     */
    public void setTextTypeFace(TextView inpatientNameText, TextView inpatientValueText) {
        Typeface font = Typeface.SANS_SERIF;
        int style = font.getStyle();
        if (bold) {
            style = style | Typeface.BOLD;
        }
        if (italic) {
            style = style | Typeface.ITALIC;
        }
        if (inpatientNameText != null) {
            inpatientNameText.setTypeface(Typeface.create(font, style));
            inpatientNameText.getPaint().setUnderlineText(underline);
            inpatientNameText.getPaint().setStrikeThruText(strikeout);
        }
        if (inpatientValueText != null) {
            inpatientValueText.setTypeface(Typeface.create(font, style));
            inpatientValueText.getPaint().setUnderlineText(underline);
            inpatientValueText.getPaint().setStrikeThruText(strikeout);
        }
    }

    @Override
    public void play() {
        // play shows the view, pause only records the state, and stop hides the view so doDraw
        // stops drawing it.
        setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // After this the view has no children and no handler, so a late photo failure schedules no
        // retry and the element cannot be rendered again.
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Renders through the drawing cache: caches are enabled on this view and its visible
        // children, copied to the canvas, then turned off again.
        try {
            if (state != State.STOPED) {
                this.setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if (inpatientLayout.getVisibility() == VISIBLE) {
                    inpatientLayout.setDrawingCacheEnabled(true);
                }
                /**View的cache写法 */
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    int[] locations = new int[2];
                    this.getLocationInWindow(locations);
                    // The target rectangle sits at the view's position in the window and uses the
                    // width and height from its layout params.
                    Rect srcRect = new Rect(locations[0], locations[1], locations[0] + layoutParams.width, locations[1]
                            + layoutParams.height);
                    // The whole cache bitmap is the source, so the image is scaled to fit the
                    // target rectangle.
                    Rect destRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, destRect, srcRect, new Paint());

                    // Caches are switched off only when a bitmap was obtained; otherwise they stay
                    // enabled until the next call.
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if (inpatientLayout.getVisibility() == VISIBLE) {
                        inpatientLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public Element getElement() {
        return element;
    }

    /**
     * Adds a full-size RelativeLayout holding a square text view, fontSize times two on each side
     * and centred; for example a font size of 40 gives an 80 by 80 badge.
     */
    public void addCircleNurseLevelView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        int length = Math.min(element.width, element.height);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(Math.round(fontSize * 2), Math.round(fontSize * 2));
        // -1 is RelativeLayout.TRUE, which turns the centre rule on.
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        circleNurseLevelText = new TextView(mContext);
        circleNurseLevelText.setGravity(Gravity.CENTER);
        relativeLayout.addView(circleNurseLevelText, layoutParams1);
        addView(relativeLayout, layoutParams);

        setTextTypeFace(circleNurseLevelText, null);
        try {
            circleNurseLevelText.setTextColor(Color.parseColor(textColor));
        } catch (Exception e) {
        }
        circleNurseLevelText.setTextSize(fontSize);
    }

    /**
     * Gives the badge an oval fill in the patient's nurse-level colour with a one-pixel white
     * outline; nothing changes when the colour is absent, and an unparsable colour throws to the
     * caller.
     */
    public void setBackColor(TextView textView, BedMac bedMac) {
        if (bedMac != null && bedMac.getInpatient() != null &&
                bedMac.getInpatient().getNurseLevelColor() != null) {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setShape(GradientDrawable.OVAL);
            gd.setStroke(1, 0xFFFFFFFF);
            gd.setColor(Color.parseColor(bedMac.getInpatient().getNurseLevelColor()));
            textView.setBackgroundDrawable(gd);
        }
    }

    /**
     * Returns true only when a container and script exist and the script yields a non-empty
     * background; an exception also yields false, so the element-data background applies.
     */
    private boolean setBackgroundFromJS(Container2Item container2Item) {
        boolean isSuccess = false;
        try {
            if (container2Item != null) {
                if (!TextUtils.isEmpty(jsEditCode)) {
                    String backgroundStr = container2Item.getBackgroundFromJs(jsEditCode);
                    if (!TextUtils.isEmpty(backgroundStr)) {
                        // A leading # is read as a colour, http or https as a full URL, and
                        // anything else as a server path built from the HTTP host.
                        if (backgroundStr.startsWith("#")) {
                            mBackground.setImageDrawable(new ColorDrawable(Color.parseColor(backgroundStr)));
                        } else if (backgroundStr.toLowerCase().startsWith("http")) {
                            Picasso.get().load(Utils.encodeUrl(backgroundStr)).transform(Utils.getTransformation(mBackground)).into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(Utils.encodeUrl(NetConstant.getPicLoadUrl(backgroundStr, DataProviderUtil.getInstance().
                                            getDataProvider().getHttpHostNotWait())))
                                    .transform(Utils.getTransformation(mBackground)).into(mBackground);
                        }
                        isSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * url is the photo path computed on the latest render; photoUrl is the last one Picasso
     * loaded, which stops the same photo being fetched again on every refresh.
     */
    String url = "", photoUrl = "";

    @Override
    public void onClick(View v) {
        // Only taps on the element itself count, and only when the last record has a patient with
        // an in-hospital id.
        if (v == this && lastBedMac != null && lastBedMac.getInpatient() != null) {
            String inHospitalId = lastBedMac.getInpatient().getInHospitalId();
            if (!TextUtils.isEmpty(inHospitalId) && !TextUtils.isEmpty(type)) {
                // Each editable bind type maps to the label shown in the dialog; any other type,
                // such as bed or qrcode, returns without opening anything.
                String typeName;
                if (type.equals("patientName")) {
                    typeName = "病人姓名";
                } else if (type.equals("sex")) {
                    typeName = "性别";
                } else if (type.equals("age")) {
                    typeName = "年龄";
                } else if (type.equals("diagnosis")) {
                    typeName = "诊断";
                } else if (type.equals("birthday")) {
                    typeName = "生日";
                } else if (type.equals("inHospitalTime")) {
                    typeName = "入院时间";
                } else if (type.equals("outHospitalTime")) {
                    typeName = "预计出院时间";
                } else if (type.equals("chargeType")) {
                    typeName = "费用类型";
                } else if (type.equals("drugFeedback")) {
                    typeName = "药物反应";
                } else if (type.equals("diet")) {
                    typeName = "饮食";
                } else if (type.equals("safetyItem")) {
                    typeName = "安全项目";
                } else if (type.equals("illnessStatus")) {
                    typeName = "病情状态";
                } else if (type.equals("isolationType")) {
                    typeName = "隔离";
                } else if (type.equals("doctorName")) {
                    typeName = "责任医生";
                } else if (type.equals("nurseName")) {
                    typeName = "责任护士";
                } else {
                    return;
                }
                // A nurse must log in first; the nurse id from that login, together with the
                // patient's id, the field label, the type key and the value currently shown, is
                // passed to the edit dialog.
                NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(getContext(), new NurseLoginDialog.ILoginResultCallback() {
                    @Override
                    public void success(String nurseId) {
                        InpatientInfoModifyDialog inpatientInfoModifyDialog = new InpatientInfoModifyDialog(getContext(), nurseId,
                                inHospitalId, typeName, type, inpatientValueText.getText().toString(), isSuccess -> {
                            // The callback does not check isSuccess, so the toast and the player
                            // refresh happen on every result.
                            Toast.makeText(DataProviderUtil.getInstance().getAppContext(), "更新设备信息!", Toast.LENGTH_SHORT).show();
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
}
