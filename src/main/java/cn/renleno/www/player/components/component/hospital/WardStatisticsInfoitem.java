/*
 * Shows one ward statistic as a horizontal row holding a title and then a value, drawn over a
 * background view that fills the item. setElement reads the element's settings once: the font
 * flags, the alignment, the bindcontent key kept in type, the title text, color and size, and the
 * background color or image file. After that, one of the two setItemContent overloads writes the
 * value text. It takes the figure matching type from either a single-ward inpatient summary or one
 * ward of a multi-department list. play, pause and stop set the visibility and the state field.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.wardstatistics.InterfaceMutiDeptWardStatisticsInfo;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WardStatisticsInfoitem extends BaseElementView {
    private Context context;

    private LinearLayout playerLayout;  //标题和数值的总容器
    private TextView playerNameText; //标题
    private TextView playerValueText ;  //数值
    private ImageView mBackground;

    /**
     * Changed only by play, pause and stop, and stays NONE until one of them is called.
     */
    private State state = State.NONE;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Alignment of the text row: center and right are matched case-insensitively, and any other
     * value aligns it left. setElement replaces this with the element's position setting.
     */
    private String position = "left";

    /**
     * Key read from the element's bindcontent setting that decides which figure setItemContent
     * shows. While it is null, the inpatient overload leaves the value text unchanged.
     */
    private String type;
    private ArrayList<Integer> bedList = new ArrayList<Integer>();
    private String room;

    public WardStatisticsInfoitem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Builds the children once, from the constructor. The background image goes in first so the
     * text row paints above it, and FIT_XY stretches any loaded image to the whole item.
     */
    public void initView() {

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backgroundParam.setMargins(0, 0, 0, 0);
        addView(mBackground, backgroundParam);

        FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        playerLayout = new LinearLayout(context);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);
        playerLayout.setLayoutParams(paramsLayout);

        playerNameText = new TextView(context);

        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        playerNameText.setLayoutParams(paramsItemName);
        // Both texts fill the row's height and are centered vertically, but their widths wrap the
        // content. This lets the row's horizontal gravity, taken from position, decide where the
        // title-and-value pair sits.
        playerNameText.setGravity(Gravity.CENTER_VERTICAL);

        playerValueText = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        playerValueText.setLayoutParams(paramsItemValue);
        playerValueText.setGravity(Gravity.CENTER_VERTICAL);

        playerLayout.addView(playerNameText);
        playerLayout.addView(playerValueText);

        addView(playerLayout);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        element.setView(this);
        ElementData elementData = element.getElementData();

        // Boolean.parseBoolean returns false for a missing value, so absent flags mean plain text.
        // A failure here is swallowed and the remaining fields keep their defaults.
        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception e) {}
        try {
            Typeface def = Typeface.SANS_SERIF;
            // SANS_SERIF has the normal style, so the flags are OR-ed onto zero. Bold alone gives
            // BOLD (1), italic alone gives ITALIC (2), and both give 1 | 2 = 3, which is
            // BOLD_ITALIC.
            int typefaceStyle = def.getStyle();
            if (bold) {
                typefaceStyle = typefaceStyle | Typeface.BOLD;
            }
            if (italic) {
                typefaceStyle = typefaceStyle | Typeface.ITALIC;
            }
            playerNameText.setTypeface(Typeface.create(def,
                    typefaceStyle));
            playerNameText.getPaint().setUnderlineText(underline);
            playerNameText.getPaint().setStrikeThruText(strikeout);
            playerValueText.setTypeface(Typeface.create(def,
                    typefaceStyle));
            playerValueText.getPaint().setUnderlineText(underline);
            playerValueText.getPaint().setStrikeThruText(strikeout);
            // An exception anywhere in this block is swallowed, so styles applied before the
            // failing step stay in place and later ones are skipped.
            if (position.equalsIgnoreCase("center")) {
                playerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                playerLayout.setGravity(Gravity.RIGHT);
            } else {
                playerLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {}

        try {
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {
        }

        // Neither call sets the value text, which stays empty until a setItemContent call fills
        // it.
        setTextProp(elementData);
        setItemBack();
    }

    /**
     * Sets the backgroundColor setting as the image view's background. Then, if a background file
     * name is given and the file exists, it loads that file with Picasso, resized to the element's
     * width and height, as the image drawn over that color. A color that fails to parse keeps the
     * previous color. A missing name or file leaves only the color.
     */
    public void setItemBack() {
        ElementData elementData = element.getElementData();
        String background = elementData.get("background");
        try {
            int backgroundColor = Color.parseColor(elementData
                    .get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if(TextUtils.isEmpty(background)) {
            return;
        }
        // The prefix and the name are joined with no separator in between, so the prefix must
        // already end with one.
        String pa = element.getDataProvider().getFilePrefix() + background;
        File file = new File(pa);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
    }

    /**
     * Reads the title text, color and size. A color that Color.parseColor rejects keeps white, and
     * a size that does not parse keeps 40, which TextView.setTextSize treats as scaled pixels.
     * Only the title gets displayText; the value text gets just the color and the size.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        playerNameText.setText(displayText);
        playerNameText.setTextColor(textColor);
        playerNameText.setTextSize(fontSize);
        playerValueText.setTextColor(textColor);
        playerValueText.setTextSize(fontSize);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    /**
     * Only records the state and leaves the item visible. stop uses GONE, so a stopped item also
     * takes no layout space.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    /**
     * Removes the children, but the fields still point at them, so later setItemContent calls
     * update views that are no longer attached.
     */
    @Override
    public void release() {
        removeAllViews();
    }
    /**
     * Writes one figure from the inpatient summary's ward statistics into the value text. The text
     * is left unchanged if the summary, its statistics or type is null, if type matches no branch,
     * or if the chosen figure is absent. Each branch looks up the key equal to type, except
     * bedCount, which reads totalBedCount. For example, type bedCount with totalBedCount 42 shows
     * "42".
     */
    public void setItemContent(InterfaceInpatients interfaceInpatients) {
        if(interfaceInpatients != null && type != null && interfaceInpatients.getWardStatistics() != null) {
            if(type.equals("bedCount")) {  //总床位
                if(interfaceInpatients.getWardStatistics().get("totalBedCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("totalBedCount")));
                }
            }else if(type.equals("totalInpatientCount")) {  //现收治人数
                if(interfaceInpatients.getWardStatistics().get("totalInpatientCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("totalInpatientCount")));
                }
            }else if(type.equals("nurseLevelId1Count")) { //特级护理
                if(interfaceInpatients.getWardStatistics().get("nurseLevelId1Count") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("nurseLevelId1Count")));
                }
            }else if(type.equals("nurseLevelId2Count")) { //I级护理
                if(interfaceInpatients.getWardStatistics().get("nurseLevelId2Count") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("nurseLevelId2Count")));
                }
            }else if(type.equals("nurseLevelId3Count")) { //II级护理
                if(interfaceInpatients.getWardStatistics().get("nurseLevelId3Count") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("nurseLevelId3Count")));
                }
            }else if(type.equals("nurseLevelId4Count")) { //III级护理
                if(interfaceInpatients.getWardStatistics().get("nurseLevelId4Count") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("nurseLevelId4Count")));
                }
            }
            else if(type.equals("inHospitalTodayCount")) {  //今日入院人数
                if(interfaceInpatients.getWardStatistics().get("inHospitalTodayCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("inHospitalTodayCount")));
                }
            }else if(type.equals("outHospitalTodayCount")) {  //今日出院人数
                if(interfaceInpatients.getWardStatistics().get("outHospitalTodayCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("outHospitalTodayCount")));
                }
            }else if(type.equals("inHospitalTomorrowCount")) {  //明日入院人数
                if(interfaceInpatients.getWardStatistics().get("inHospitalTomorrowCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("inHospitalTomorrowCount")));
                }
            }else if(type.equals("transferTodayCount")) {  //今天转入人数
                if(interfaceInpatients.getWardStatistics().get("transferTodayCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("transferTodayCount")));
                }
            }else if(type.equals("outHospitalWardTodayCount")) {  //今天转出人数
                if(interfaceInpatients.getWardStatistics().get("outHospitalWardTodayCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("outHospitalWardTodayCount")));
                }
            }else if(type.equals("operationTodayCount")) {  //今天手术人数
                if(interfaceInpatients.getWardStatistics().get("operationTodayCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("operationTodayCount")));
                }
            }else if(type.equals("operationTomorrowCount")) {  //明天手术人数
                if(interfaceInpatients.getWardStatistics().get("operationTomorrowCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("operationTomorrowCount")));
                }
            }else if(type.equals("criticalCount")) {  //危重人数
                if(interfaceInpatients.getWardStatistics().get("criticalCount") != null) {
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistics().get("criticalCount")));
                }
            }
        }
    }
    /**
     * Clears the value text first, so a null ward or an unmatched key leaves it blank rather than
     * showing the previous ward's figure.
     */
    public void setItemContent(InterfaceMutiDeptWardStatisticsInfo.WardInfo wardInfo) {
        playerValueText.setText("");
        if(wardInfo == null) {
            return;
        }

        // deptName shows the ward's department name. Any other type is looked up among the ward's
        // statistic entries, where the first entry whose infoKey equals type wins and the search
        // stops there.
        if(!TextUtils.equals(type, "deptName")) {
            List<InterfaceMutiDeptWardStatisticsInfo.DeptStatisticInfo> deptStatisticInfos = wardInfo.getDeptStatisticInfos();

            for(int i = 0; i < deptStatisticInfos.size(); i++) {
                InterfaceMutiDeptWardStatisticsInfo.DeptStatisticInfo deptStatisticInfo = deptStatisticInfos.get(i);
                if(TextUtils.equals(type, deptStatisticInfo.getInfoKey())) {
                    playerValueText.setText(deptStatisticInfo.getInfoValue());
                    return;
                }
            }
            return;
        }
        playerValueText.setText(wardInfo.getDeptName());
    }
    public String getType() {
        return type;
    }

    /**
     * Replaces the key taken from bindcontent. The new key takes effect on the next setItemContent
     * call, and the value already on screen is not refreshed.
     */
    public void setType(String type) {
        this.type = type;
    }
}
