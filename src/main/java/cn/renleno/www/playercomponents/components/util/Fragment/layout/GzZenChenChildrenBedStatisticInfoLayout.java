/*
 * Bed-statistics panel variant with six counters: every constructor calls init to inflate its
 * layout and bind six TextViews. updateView writes the six same-named map values into them. It
 * does not override the nurse-level colour setters, so those calls stay no-ops on this panel.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;

import java.util.Map;

public class GzZenChenChildrenBedStatisticInfoLayout extends BaseBedStatisticInfoLayout {

    public GzZenChenChildrenBedStatisticInfoLayout(Context context) {
        super(context);
        init();
    }

    public GzZenChenChildrenBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GzZenChenChildrenBedStatisticInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    TextView inHospitalCount;
    TextView enterHospitalCount;
    TextView trunInHospitalCount;
    TextView trunOutHospitalCount;
    TextView exitHospitalCount;
    TextView deadCount;



    @Override
    public void updateView(Map<String, Integer> map) {
        // A null map leaves the previous text in place. A missing key shows "null", because
        // String.valueOf receives a null Integer through its Object overload. For example,
        // {deadCount=2} sets deadCount to "2".
        if (map != null){
            inHospitalCount.setText(String.valueOf(map.get("inHospitalCount")));
            enterHospitalCount.setText(String.valueOf(map.get("enterHospitalCount")));
            trunInHospitalCount.setText(String.valueOf(map.get("trunInHospitalCount")));
            trunOutHospitalCount.setText(String.valueOf(map.get("trunOutHospitalCount")));
            exitHospitalCount.setText(String.valueOf(map.get("exitHospitalCount")));
            deadCount.setText(String.valueOf(map.get("deadCount")));
        }
    }

    private void init(){
        // As in the default panel, explicit MATCH_PARENT params replace those lost by inflating
        // without a parent.
        addView(LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gz_zencheng_children_bed_statistics_info,null),new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // 在院人数
        inHospitalCount =  findViewById(R.id.inHospitalCount);
        // 入院人数
        enterHospitalCount = findViewById(R.id.enterHospitalCount);
        // 转入人数
        trunInHospitalCount = findViewById(R.id.trunInHospitalCount);


        // 转出人数
        trunOutHospitalCount = findViewById(R.id.trunOutHospitalCount);
        // 离院人数
        exitHospitalCount = findViewById(R.id.exitHospitalCount);

        // 死亡数量
        deadCount = findViewById(R.id.deadCount);
    }


}
