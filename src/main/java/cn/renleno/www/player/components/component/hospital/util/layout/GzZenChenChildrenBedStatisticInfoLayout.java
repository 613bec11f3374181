/*
 * Shows six counts read by fixed keys from a map, such as inHospitalCount and deadCount, in the
 * text views of its own layout. Every constructor calls init to inflate that layout and cache the
 * views, and updateView refreshes the texts. The nurse-level colour setters keep the base class's
 * empty behaviour.
 */
package cn.renleno.www.player.components.component.hospital.util.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.renleno.www.player.R;

import java.util.Map;

public class GzZenChenChildrenBedStatisticInfoLayout extends BaseBedStatisticInfoLayout {


    TextView inHospitalCount;
    TextView enterHospitalCount;
    TextView trunInHospitalCount;
    TextView trunOutHospitalCount;
    TextView exitHospitalCount;
    TextView deadCount;


    public GzZenChenChildrenBedStatisticInfoLayout(Context context) {
        super(context);
        init();
    }

    public GzZenChenChildrenBedStatisticInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GzZenChenChildrenBedStatisticInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void updateView(Map<String, Integer> map) {
        // A null map leaves the previous texts in place instead of failing.
        if(map == null) return;
        // A missing key prints "null", since String.valueOf receives a null Integer.
        inHospitalCount.setText(String.valueOf(map.get("inHospitalCount")));
        enterHospitalCount.setText(String.valueOf(map.get("enterHospitalCount")));
        trunInHospitalCount.setText(String.valueOf(map.get("trunInHospitalCount")));
        trunOutHospitalCount.setText(String.valueOf(map.get("trunOutHospitalCount")));
        exitHospitalCount.setText(String.valueOf(map.get("exitHospitalCount")));
        deadCount.setText(String.valueOf(map.get("deadCount")));
    }

    private void init(){
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // Inflated without a parent and added with MATCH_PARENT params, so it fills this panel.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_gz_zencheng_children_bed_statistics_info, null), layoutParams);
        inHospitalCount = findViewById(R.id.inHospitalCount);
        enterHospitalCount = findViewById(R.id.enterHospitalCount);
        trunInHospitalCount = findViewById(R.id.trunInHospitalCount);
        trunOutHospitalCount = findViewById(R.id.trunOutHospitalCount);
        exitHospitalCount = findViewById(R.id.exitHospitalCount);
        deadCount = findViewById(R.id.deadCount);
    }
}
