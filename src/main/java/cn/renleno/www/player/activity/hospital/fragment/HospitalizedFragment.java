/*
 * Shows the static hospitalization introduction layout, sized to the full display. Its photo view
 * takes 40% of the display width and fills the height, as in the hospital page.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.renleno.www.player.R;

/**
 * 简介信息
 */
public class HospitalizedFragment extends Fragment {
    private ImageView iv_hos;
    public int resId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout main = (LinearLayout) inflater.inflate(R.layout.hospitalized, container, false);

        Point p = new Point();
        // Display size in pixels drives both the root size and the photo width.
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        main.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams m = new ViewGroup.LayoutParams(p.x, p.y);
        main.setLayoutParams(m);

        ImageView imageView = (ImageView) main.findViewById(R.id.imageView1);
        ViewGroup.LayoutParams image_liner = imageView.getLayoutParams();
        // Width is the display width times 0.4, truncated, e.g. 1920 px gives 768 px.
        image_liner.width = (int) (p.x * 0.4f);
        image_liner.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(image_liner);
        return main;
    }
}
