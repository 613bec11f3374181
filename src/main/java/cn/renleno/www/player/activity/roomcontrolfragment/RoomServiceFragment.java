/*
 * Shows four room-service tiles, and each click flips one tile between selected and unselected
 * while swapping the drawable on its paired background container. onCreateView looks up the four
 * tiles and four backgrounds into fields and registers this fragment as the click listener on the
 * tiles. onClick then reads and writes those fields, so it relies on onCreateView having run and
 * onDestroyView not yet having cleared them. The selection state is kept on the tile views
 * themselves, not in fragment fields.
 */
package cn.renleno.www.player.activity.roomcontrolfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.player.R;

public class RoomServiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Single shared instance handed out by newInstance, so every caller receives the same fragment
     * object.
     */
    private static RoomServiceFragment fragment;

    /**
     * Creates the fragment on the first call only and returns that same object on every later
     * call.
     */
    public static RoomServiceFragment newInstance() {
        if (fragment == null) {
            fragment = new RoomServiceFragment();
        }
        return fragment;
    }

    /**
     * Clickable tiles whose selected flag records whether the service is chosen.
     */
    private RelativeLayout sweepLayout;
    private RelativeLayout bagnioLayout;
    private RelativeLayout wakeUpLayout;
    private RelativeLayout washClothesLayout;
    /**
     * Containers whose background drawable mirrors the selected flag of the matching tile.
     */
    private LinearLayout sweepLayoutBg;
    private LinearLayout bagnioLayoutBg;
    private LinearLayout wakeUpLayoutBg;
    private LinearLayout washClothesLayoutBg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.room_service_layout, container, false);
        sweepLayout = (RelativeLayout) view.findViewById(R.id.sweep);
        bagnioLayout = (RelativeLayout) view.findViewById(R.id.bagnio);
        wakeUpLayout = (RelativeLayout) view.findViewById(R.id.wake_up);
        washClothesLayout = (RelativeLayout) view.findViewById(R.id.wash_clothes);

        sweepLayoutBg = (LinearLayout) view.findViewById(R.id.sweep_backg);
        bagnioLayoutBg = (LinearLayout) view.findViewById(R.id.bagnio_backg);
        wakeUpLayoutBg = (LinearLayout) view.findViewById(R.id.wake_up_backg);
        washClothesLayoutBg= (LinearLayout) view.findViewById(R.id.wash_clothes_backg);

        // Only the four tiles get the listener; the background containers are changed by code and
        // never receive clicks here.
        sweepLayout.setOnClickListener(this);
        bagnioLayout.setOnClickListener(this);
        wakeUpLayout.setOnClickListener(this);
        washClothesLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is held in a static field, so clearing these references stops a destroyed
        // view tree from staying reachable through it.
        sweepLayout = null;
        bagnioLayout = null;
        wakeUpLayout = null;
        washClothesLayout = null;
        sweepLayoutBg = null;
        bagnioLayoutBg = null;
        wakeUpLayoutBg = null;
        washClothesLayoutBg = null;
    }

    @Override
    public void onClick(View v) {
        // Each branch toggles the same way: on a first click the tile is unselected, so it becomes
        // selected and shows scene_mode_back_a; a second click returns it to unselected with
        // scene_mode_back_b.
        if (v.getId() == R.id.sweep) {
            if (sweepLayout.isSelected()) {
                sweepLayout.setSelected(false);
                sweepLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                sweepLayout.setSelected(true);
                sweepLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.bagnio) {
            if (bagnioLayout.isSelected()) {
                bagnioLayout.setSelected(false);
                bagnioLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                bagnioLayout.setSelected(true);
                bagnioLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.wake_up) {
            if (wakeUpLayout.isSelected()) {
                wakeUpLayout.setSelected(false);
                wakeUpLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                wakeUpLayout.setSelected(true);
                wakeUpLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.wash_clothes) {
            if (washClothesLayout.isSelected()) {
                washClothesLayout.setSelected(false);
                washClothesLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                washClothesLayout.setSelected(true);
                washClothesLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        }
    }
}
