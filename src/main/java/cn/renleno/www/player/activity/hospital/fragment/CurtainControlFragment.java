/*
 * Shows a two-toggle panel for a curtain and a window gauze. Each click flips one layout's
 * selected flag and swaps its paired background between the selected and unselected drawables. The
 * two toggles are independent of each other. State lives only in the views, so a newly created
 * view starts with both unselected.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.player.R;

public class CurtainControlFragment extends Fragment implements View.OnClickListener {
    //窗帘窗纱控制Fragment
    private static CurtainControlFragment fragment = null;
    private RelativeLayout windowGauzeBt, curtainBt;
    private LinearLayout windowGauzeBg, curtainBg;


    /**
     * @return the shared instance of fragment CurtainControlFragment.
     */
    public static CurtainControlFragment newInstance() {
        // Lazily creates one static instance; later calls return that same fragment.
        if (fragment == null) {
            fragment = new CurtainControlFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.curtain_control_layout, container, false);
        windowGauzeBt = (RelativeLayout) view.findViewById(R.id.window_gauze);
        curtainBt = (RelativeLayout) view.findViewById(R.id.curtain);
        windowGauzeBg = (LinearLayout) view.findViewById(R.id.window_gauze_backg);
        curtainBg = (LinearLayout) view.findViewById(R.id.curtain_backg);
        windowGauzeBt.setOnClickListener(this);
        curtainBt.setOnClickListener(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references once the hierarchy is gone; onClick relies on them being set by
        // onCreateView.
        windowGauzeBt = curtainBt = null;
        windowGauzeBg = curtainBg = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.curtain) {//窗帘
            // scene_mode_back_a marks the selected state and scene_mode_back_b the unselected one,
            // the same pairing the climate panel uses.
            if (curtainBt.isSelected()) {
                curtainBt.setSelected(false);
                curtainBg.setBackgroundResource(R.drawable.scene_mode_back_b);

            } else {
                curtainBt.setSelected(true);
                curtainBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.window_gauze) {//窗纱
            if (windowGauzeBt.isSelected()) {
                windowGauzeBt.setSelected(false);
                windowGauzeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                windowGauzeBt.setSelected(true);
                windowGauzeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        }
    }
}
