/*
 * Shows four scene-mode tiles, and each click flips one tile between selected and unselected while
 * swapping the drawable on its paired background container. onCreateView binds the tiles and
 * backgrounds to fields and registers this fragment as the tiles' click listener. onClick toggles
 * them, and onDestroyView clears every field. The modes toggle independently, so any number of
 * them can be selected at once.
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

public class SceneModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Static holder that newInstance fills on its first call and then reuses.
     */
    private static SceneModeFragment sceneModeFragment;

    /**
     * Returns the same fragment on every call after the first, so its fields are shared by all
     * users.
     */
    public static SceneModeFragment newInstance() {
        if (sceneModeFragment == null) {
            sceneModeFragment = new SceneModeFragment();
        }
        return sceneModeFragment;
    }

    /**
     * Clickable mode tiles whose selected flag marks the mode as active.
     */
    private RelativeLayout receiveVisitorBt;
    private RelativeLayout openModeBt;
    private RelativeLayout sleepModeBt;
    private RelativeLayout filmModeBt;

    /**
     * Background containers repainted in onClick to match their tile's selected flag.
     */
    private LinearLayout receiveVisitorBg;
    private LinearLayout openModeBg;
    private LinearLayout sleepModeBg;
    private LinearLayout filmModeBg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned unattached, and the fragment framework adds it to the
        // container.
        View view = inflater.inflate(R.layout.scene_model_layout, container, false);
        receiveVisitorBt = (RelativeLayout) view.findViewById(R.id.receive_visitor);
        openModeBt = (RelativeLayout) view.findViewById(R.id.open_mode);
        sleepModeBt = (RelativeLayout) view.findViewById(R.id.sleep_mode);
        filmModeBt = (RelativeLayout) view.findViewById(R.id.film_mode);

        receiveVisitorBg = (LinearLayout) view.findViewById(R.id.receive_visitor_backg);
        openModeBg = (LinearLayout) view.findViewById(R.id.open_mode_backg);
        sleepModeBg = (LinearLayout) view.findViewById(R.id.sleep_mode_backg);
        filmModeBg = (LinearLayout) view.findViewById(R.id.film_mode_backg);


        // Listeners are set only after every lookup above, so onClick can use both the tile and
        // its background.
        receiveVisitorBt.setOnClickListener(this);
        openModeBt.setOnClickListener(this);
        sleepModeBt.setOnClickListener(this);
        filmModeBt.setOnClickListener(this);
        return view;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the instance lives in a static field, these views would otherwise outlive their
        // layout after the view is destroyed.
        receiveVisitorBt = null;
        openModeBt = null;
        sleepModeBt = null;
        filmModeBt = null;
        receiveVisitorBg = null;
        openModeBg = null;
        sleepModeBg = null;
        filmModeBg = null;
    }

    @Override
    public void onClick(View v) {
        // For example, tapping the sleep tile twice gives selected with scene_mode_back_a, then
        // unselected with scene_mode_back_b; other tiles are unaffected.
        if (v.getId() == R.id.receive_visitor) {
            if (receiveVisitorBt.isSelected()) {
                receiveVisitorBt.setSelected(false);
                receiveVisitorBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                receiveVisitorBt.setSelected(true);
                receiveVisitorBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.open_mode) {
            if (openModeBt.isSelected()) {
                openModeBt.setSelected(false);
                openModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                openModeBt.setSelected(true);
                openModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.sleep_mode) {
            if (sleepModeBt.isSelected()) {
                sleepModeBt.setSelected(false);
                sleepModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                sleepModeBt.setSelected(true);
                sleepModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        } else if (v.getId() == R.id.film_mode) {
            if (filmModeBt.isSelected()) {
                filmModeBt.setSelected(false);
                filmModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
            } else {
                filmModeBt.setSelected(true);
                filmModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
            }
        }
    }
}
