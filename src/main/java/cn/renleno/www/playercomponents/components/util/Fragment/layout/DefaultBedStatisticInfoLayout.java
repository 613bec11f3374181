/*
 * Default bed-statistics panel: every constructor calls init, which inflates a fixed layout into
 * this view and binds ten TextViews. updateView copies total beds, total residents and four
 * per-level counts from the map into those views. The four colour overrides all delegate to
 * setNurseLevelColor, each passing a different dot view, so each call paints a fresh oval
 * background for one level.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.playercomponents.R;

import java.util.Map;

public class DefaultBedStatisticInfoLayout extends BaseBedStatisticInfoLayout {

    public DefaultBedStatisticInfoLayout(Context context) {
        super(context);
        init();
    }

    public DefaultBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Each nrsing_colorN view is the coloured dot for level N, and the matching nurseLevelN view
     * shows that level's count.
     */
    TextView bed_count;
    TextView person_count;
    TextView nrsing_color1;
    TextView nurseLevel1;
    TextView nrsing_color2;
    TextView nurseLevel2;
    TextView nrsing_color3;
    TextView nurseLevel3;
    TextView nrsing_color4;
    TextView nurseLevel4;


    private void init(){
        // Inflating with a null parent drops the root's XML layout params, so explicit
        // MATCH_PARENT params are supplied to make the content fill this panel.
        addView(LayoutInflater.from(getContext())
                .inflate(R.layout.layout_default_bed_statistics_info,null),new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // 总床位
        bed_count = (TextView) findViewById(R.id.bed_count);
        // 总住户
        person_count = (TextView) findViewById(R.id.person_count);
        // 护理级别1
        nrsing_color1 = (TextView) findViewById(R.id.nrsing_color1);
        // 护理级别数量1
        nurseLevel1 = (TextView) findViewById(R.id.nurseLevel1);

        // 护理级别2
        nrsing_color2 = (TextView) findViewById(R.id.nrsing_color2);
        // 护理级别数量2
        nurseLevel2 = (TextView) findViewById(R.id.nurseLevel2);

        // 护理级别3
        nrsing_color3 = (TextView) findViewById(R.id.nrsing_color3);
        // 护理级别数量3
        nurseLevel3 = (TextView) findViewById(R.id.nurseLevel3);

        // 护理级别4
        nrsing_color4 = (TextView) findViewById(R.id.nrsing_color4);
        // 护理级别数量4
        nurseLevel4 = (TextView) findViewById(R.id.nurseLevel4);
    }

    @Override
    public void updateView(Map<String, Integer> map) {
        // Concatenating with an empty string turns a missing key into the text "null". A null map
        // throws NullPointerException, since it is not checked. For example, {totalBedCount=30}
        // shows "30".
        bed_count.setText("" + (map.get("totalBedCount")));
        person_count.setText(""+(map.get("totalInpatientCount")));

        // Keys nurseLevelId1Count to nurseLevelId4Count fill the four count views in order.
        nurseLevel1.setText(""+(map.get("nurseLevelId1Count")));
        nurseLevel2.setText(""+(map.get("nurseLevelId2Count")));
        nurseLevel3.setText(""+(map.get("nurseLevelId3Count")));
        nurseLevel4.setText(""+(map.get("nurseLevelId4Count")));
    }

    @Override
    public void setNurseLevel1Color(BedMac data,String nurseLevel1Color) {
        setNurseLevelColor(data, nrsing_color1, nurseLevel1Color);
    }

    @Override
    public void setNurseLevel2Color(BedMac data,String nurseLevel2Color) {
        setNurseLevelColor(data, nrsing_color2, nurseLevel2Color);
    }

    @Override
    public void setNurseLevel3Color(BedMac data,String nurseLevel3Color) {
        setNurseLevelColor(data, nrsing_color3, nurseLevel3Color);
    }

    @Override
    public void setNurseLevel4Color(BedMac data,String nurseLevel4Color) {
        setNurseLevelColor(data, nrsing_color4, nurseLevel4Color);
    }

    /**
     * 设置小圆点背景色，有长者信息时取长者的护理级别颜色，否则取传入的颜色
     * @param data
     * @param slantedTextView
     * @param color
     */
    public void setNurseLevelColor(BedMac data,TextView slantedTextView,String color){
        // A new drawable is built on every call, so no earlier colour carries over. If no colour
        // is found, no fill colour is set and the dot keeps only its white outline.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, Color.WHITE);
        gradientDrawable.setFilterBitmap(true);

        // When data is present, its inpatient colour wins and the color argument is ignored, even
        // if the inpatient colour is empty; getInpatient must return non-null here.
        // Color.parseColor accepts forms such as "#FF5722" and throws IllegalArgumentException for
        // strings it cannot parse.
        if (data != null){
            if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())){
                gradientDrawable.setColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
            }
        }else {
            if (!TextUtils.isEmpty(color)){
                gradientDrawable.setColor(Color.parseColor(color));
            }
        }
        // Replacing the background swaps in the new dot outright.
        slantedTextView.setBackgroundDrawable(gradientDrawable);
    }
}
