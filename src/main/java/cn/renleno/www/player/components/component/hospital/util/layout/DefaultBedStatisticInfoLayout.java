/*
 * Shows overall bed statistics: total beds, inpatients and a count for each of four nurse levels,
 * each level with a round colour swatch. Every constructor inflates the same layout and caches its
 * text views. updateView writes the counts from a map, and the four nurse-level colour setters all
 * delegate to setNurseLevelColor with their own swatch view. A swatch takes its colour from the
 * given bed's inpatient when a bed is passed, and otherwise from the colour string.
 */
package cn.renleno.www.player.components.component.hospital.util.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.player.R;

import java.util.Map;

public class DefaultBedStatisticInfoLayout extends BaseBedStatisticInfoLayout {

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

    public DefaultBedStatisticInfoLayout(Context context) {
        super(context);
        init();
    }

    public DefaultBedStatisticInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultBedStatisticInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so the view fields are set before updateView or a colour setter
     * can run.
     */
    private void init() {
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // Inflating with a null parent drops the layout root's own layout params, so the inflated
        // tree is added with explicit MATCH_PARENT sizes to fill this panel.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_default_bed_statistics_info, null), layoutParams);
        bed_count = findViewById(R.id.bed_count);
        person_count = findViewById(R.id.person_count);
        nrsing_color1 = findViewById(R.id.nrsing_color1);
        nurseLevel1 = findViewById(R.id.nurseLevel1);
        nrsing_color2 = findViewById(R.id.nrsing_color2);
        nurseLevel2 = findViewById(R.id.nurseLevel2);
        nrsing_color3 = findViewById(R.id.nrsing_color3);
        nurseLevel3 = findViewById(R.id.nurseLevel3);
        nrsing_color4 = findViewById(R.id.nrsing_color4);
        nurseLevel4 = findViewById(R.id.nurseLevel4);
    }

    @Override
    public void updateView(Map<String, Integer> map) {
        bed_count.setText(String.valueOf(map.get("totalBedCount")));
        person_count.setText(String.valueOf(map.get("totalInpatientCount")));
        nurseLevel1.setText(String.valueOf(map.get("nurseLevelId1Count")));
        nurseLevel2.setText(String.valueOf(map.get("nurseLevelId2Count")));
        nurseLevel3.setText(String.valueOf(map.get("nurseLevelId3Count")));
        nurseLevel4.setText(String.valueOf(map.get("nurseLevelId4Count")));
    }

    @Override
    public void setNurseLevel1Color(BedMac data, String nurseLevel1Color) {
        setNurseLevelColor(data, nrsing_color1, nurseLevel1Color);
    }

    @Override
    public void setNurseLevel2Color(BedMac data, String nurseLevel2Color) {
        setNurseLevelColor(data, nrsing_color2, nurseLevel2Color);
    }

    @Override
    public void setNurseLevel3Color(BedMac data, String nurseLevel3Color) {
        setNurseLevelColor(data, nrsing_color3, nurseLevel3Color);
    }

    @Override
    public void setNurseLevel4Color(BedMac data, String nurseLevel4Color) {
        setNurseLevelColor(data, nrsing_color4, nurseLevel4Color);
    }

    /**
     * The circle gets a 1 px white outline. A non-null data takes precedence, and the color
     * argument is then ignored. If the chosen source is empty, no fill is set. A non-empty colour
     * must be one Color.parseColor accepts, such as "#4876FF", or it throws
     * IllegalArgumentException.
     */
    public void setNurseLevelColor(BedMac data, TextView slantedTextView, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, Color.WHITE);
        gradientDrawable.setFilterBitmap(true);
        if (data != null) {
            // data.getInpatient() must be non-null whenever data is passed.
            if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                gradientDrawable.setColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
            }
        } else {
            if(!TextUtils.isEmpty(color)){
                gradientDrawable.setColor(Color.parseColor(color));
            }
        }
        slantedTextView.setBackgroundDrawable(gradientDrawable);
    }
}
