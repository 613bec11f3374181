/*
 * Shows one labelled ward statistic as a horizontal row holding a name TextView and a value
 * TextView, laid over a full-size background ImageView. The constructor builds the views.
 * setElement then reads fonts, alignment, colours, title text and background from the element's
 * data, and stores its bindcontent value as the statistic key. One of the two setItemContent
 * overloads later fills only the value text, picking the entry that matches that stored key, so
 * setElement or setType has to run first. play, pause and stop record a State, and play and stop
 * also show or hide the whole view.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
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

import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.hospital.wardstatistics.InterfaceMutiDeptWardStatisticsInfo;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WardStatisticsInfoitem extends BaseElementView {

    private ImageView mBackground;
    private TextView playerNameText;
    private TextView playerValueText;
    private LinearLayout playerLayout;
    private State state = State.NONE;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";
    private ArrayList<Integer> bedList = new ArrayList<>();
    private Context context;
    public WardStatisticsInfoitem(Context context) {
        super(context);
        // Assigned before initView because every child view there is built from this field rather
        // than from the constructor argument.
        this.context = context;

        initView();
    }
    private String room;
    private String type;

    public void initView(){
        //背景
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        // The row fills the whole element, so where the texts sit inside it is decided by the
        // gravity set in setElement.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        //容器
        playerLayout = new LinearLayout(context);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);
        playerLayout.setLayoutParams(params);
        //名称项
        playerNameText = new TextView(context);
        // Both texts wrap their content horizontally and fill the height, and CENTER_VERTICAL then
        // centres each line inside that height; the name is added before the value, so it shows on
        // the left of it.
        FrameLayout.LayoutParams  paramsItemName = new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        playerNameText.setLayoutParams(paramsItemName);
        playerNameText.setGravity(Gravity.CENTER_VERTICAL);
        //值项
        playerValueText = new TextView(context);
        FrameLayout.LayoutParams  paramsItemValue = new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
        // Links the element back to this view after the base class has taken the element.
        element.setView(this);
        ElementData elementData = element.getElementData();
        try {
            // Boolean.parseBoolean gives true only for the text true in any letter case, so a
            // missing or other value leaves that style off.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            // If position comes back null, the equalsIgnoreCase calls below throw; the second
            // catch swallows it after the typefaces are set, and the row gravity stays unchanged.
            position = elementData.get("position");
        } catch (Exception e) {

        }
        try {
            Typeface font = Typeface.SANS_SERIF;
            // Style flags are ORed onto the base style, so with bold and italic both set a normal
            // base of 0 becomes BOLD (1) | ITALIC (2) = 3, the bold-italic style.
            int tf = font.getStyle();
            if (bold) {
                tf = tf | Typeface.BOLD;
            }
            if (italic) {
                tf = tf | Typeface.ITALIC;
            }
            playerNameText.setTypeface(Typeface.create(font, tf));
            // Underline and strike-through are set on the paint rather than through spans, so they
            // cover the whole of each text.
            playerNameText.getPaint().setUnderlineText(underline);
            playerNameText.getPaint().setStrikeThruText(strikeout);

            playerValueText.setTypeface(Typeface.create(font, tf));
            playerValueText.getPaint().setUnderlineText(underline);
            playerValueText.getPaint().setStrikeThruText(strikeout);
            // Any value other than center or right, compared without case, falls back to left
            // alignment.
            if (position.equalsIgnoreCase("center")){
                playerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            } else if( position.equalsIgnoreCase("right")){
                playerLayout.setGravity(Gravity.RIGHT);
            } else {
                playerLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {

        }
        try {
            // Key that both setItemContent overloads match against; it keeps its earlier value if
            // the lookup throws.
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {

        }
        // Text settings and background run after the style blocks, so they are applied even when
        // parsing there failed.
        setTextProp(element.getElementData());
        setItemBack();

    }

    /**
     * Colours the background view and then gives it an image: the colour goes on the view
     * background and the file becomes its image, so a loaded picture covers the colour.
     */
    public void setItemBack() {
        String backSrc = element.getElementData().get("background");
        //背景颜色
        try {
            // Color.parseColor throws on a missing or unrecognised string, and the empty catch
            // then keeps the current colour, which is transparent at first.
            @SuppressLint("ResourceAsColor")
            int backColor = Color.parseColor(element.getElementData()
                    .get("backgroundColor"));
            mBackground.setBackgroundColor(backColor);
        } catch (Exception exp) {
        }
        //背景图片
        if (!TextUtils.isEmpty(backSrc)) {
            // The background value is a path relative to the data provider's file prefix; a file
            // that does not exist is skipped and the colour alone shows.
            String filepath = element.getDataProvider().getFilePrefix() + backSrc;
            File headFile = new File(filepath);
            if (headFile.exists()) {
                // Picasso loads the file asynchronously and scales it to the element's width and
                // height before setting it on the background view.
                Picasso.get().load(headFile).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    /**
     * Only the name text receives displayText; the value text gets the same colour and size, but
     * its content comes from setItemContent.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        // Defaults are white text at size 40; a bad textColor or fontSize keeps the default and
        // the exception is printed or logged.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(elementData.get("textColor"));
        } catch (Exception exp) {
            ThrowableExtension.printStackTrace(exp);
        }
        float size = 40;
        try {
            size = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception exp) {
            ComponentLogWriter.getLogWriter().log(exp);
        }

        playerNameText.setText(displayText);
        playerNameText.setTextColor(color);
        // TextView.setTextSize(float) treats the number as scaled pixels, so 40 means 40sp.
        playerNameText.setTextSize(size);

        playerValueText.setTextColor(color);
        playerValueText.setTextSize(size);

    }

    @Override
    public void play() {
        // Playing shows the view; pause only records the state and leaves the view and its texts
        // as they are.
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // GONE hides the view and also gives up its layout space until play is called again.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public void release() {
        // Detaches the background and the row; later setItemContent calls still update the text
        // fields, but those views are no longer shown.
        removeAllViews();
    }
    /**
     * Looks up the stored key in the ward statistic data and shows that entry as text. The key
     * bedCount reads the totalBedCount entry; every other supported key reads the entry of the
     * same name. A null argument, null key or null statistic data, an unknown key or a missing
     * entry leaves the current value text as it was. Example: key criticalCount with an entry of 5
     * shows 5.
     */
    public void setItemContent(InterfaceInpatients interfaceInpatients){
        if (interfaceInpatients!=null&&type!=null&&interfaceInpatients.getWardStatistic()!=null){
            if (type.equals("bedCount")){
                if (interfaceInpatients.getWardStatistic().get("totalBedCount")!=null){
                    // String.valueOf turns whatever object the entry holds into its text, so a
                    // number 12 shows as 12.
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("totalBedCount")));
                }
            }else if (type.equals("totalInpatientCount")){
                if (interfaceInpatients.getWardStatistic().get("totalInpatientCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("totalInpatientCount")));
                }
            }else if (type.equals("nurseLevelId1Count")){
                if (interfaceInpatients.getWardStatistic().get("nurseLevelId1Count")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("nurseLevelId1Count")));
                }
            }else if (type.equals("nurseLevelId2Count")){
                if (interfaceInpatients.getWardStatistic().get("nurseLevelId2Count")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("nurseLevelId2Count")));
                }
            }else if (type.equals("nurseLevelId3Count")){
                if (interfaceInpatients.getWardStatistic().get("nurseLevelId3Count")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("nurseLevelId3Count")));
                }
            }else if (type.equals("nurseLevelId4Count")){
                if (interfaceInpatients.getWardStatistic().get("nurseLevelId4Count")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("nurseLevelId4Count")));
                }
            }else if (type.equals("inHospitalTodayCount")){
                if (interfaceInpatients.getWardStatistic().get("inHospitalTodayCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("inHospitalTodayCount")));
                }
            }else if (type.equals("outHospitalTodayCount")){
                if (interfaceInpatients.getWardStatistic().get("outHospitalTodayCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("outHospitalTodayCount")));
                }
            }else if (type.equals("inHospitalTomorrowCount")){
                if (interfaceInpatients.getWardStatistic().get("inHospitalTomorrowCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("inHospitalTomorrowCount")));
                }
            }else if (type.equals("transferTodayCount")){
                if (interfaceInpatients.getWardStatistic().get("transferTodayCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("transferTodayCount")));
                }
            }else if (type.equals("outHospitalWardTodayCount")){
                if (interfaceInpatients.getWardStatistic().get("outHospitalWardTodayCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("outHospitalWardTodayCount")));
                }
            }else if (type.equals("operationTodayCount")){
                if (interfaceInpatients.getWardStatistic().get("operationTodayCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("operationTodayCount")));
                }
            }else if (type.equals("operationTomorrowCount")){
                if (interfaceInpatients.getWardStatistic().get("operationTomorrowCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("operationTomorrowCount")));
                }
            }else if (type.equals("criticalCount")){
                if (interfaceInpatients.getWardStatistic().get("criticalCount")!=null){
                    playerValueText.setText(String.valueOf(interfaceInpatients.getWardStatistic().get("criticalCount")));
                }
            }
        }


    }
    /**
     * Shows one entry of a department's ward info. The value is cleared first, so a null argument
     * or a key with no match leaves the text empty instead of showing an earlier value.
     */
    public void setItemContent(InterfaceMutiDeptWardStatisticsInfo.WardInfo wardInfo) {
        playerValueText.setText("");
        if (wardInfo==null){
            return;
        }
        // TextUtils.equals accepts null, so a null key does not throw here and goes on to the list
        // search.
        if (TextUtils.equals(type, "deptName")){
            playerValueText.setText(wardInfo.getDeptName());
        }else {
            List<InterfaceMutiDeptWardStatisticsInfo.DeptStatisticInfo> deptStatisticInfos = wardInfo.getDeptStatisticInfos();
            // Linear search in list order: the first item whose infoKey equals the key wins and
            // later duplicates are ignored. Example: key totalCount with items keyed bedCount then
            // totalCount shows the second item's value.
            for (int i = 0; i < deptStatisticInfos.size(); i++) {
                InterfaceMutiDeptWardStatisticsInfo.DeptStatisticInfo deptStatisticInfo = deptStatisticInfos.get(i);
                String infoKey = deptStatisticInfo.getInfoKey();
                if (TextUtils.equals(type, infoKey)) {
                    playerValueText.setText(deptStatisticInfo.getInfoValue());
                    return;
                }
            }
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Overrides the key taken from bindcontent; a later setElement call replaces it again.
     */
    public void setType(String type) {
        this.type = type;
    }

}
