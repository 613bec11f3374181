/*
 * Switches between five room-control panels, shown one at a time in R.id.framelayout and chosen by
 * five tab layouts. Each fragment is stored in fragmentMap under its tab's view id and added with
 * that id as its tag. The tag lets initFragment find fragments the FragmentManager restored and
 * hide them. The climate tab starts selected, and lastTag holds the id of the tab whose fragment
 * is showing, so onClick knows which fragment to hide.
 */
package cn.renleno.www.player.activity.hospital;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.hospital.fragment.ClimateControlFragment;
import cn.renleno.www.player.activity.hospital.fragment.CurtainControlFragment;
import cn.renleno.www.player.activity.hospital.fragment.LightingControlFragment;
import cn.renleno.www.player.activity.hospital.fragment.RoomServiceFragment;
import cn.renleno.www.player.activity.hospital.fragment.SceneModeFragment;

/**
 * 智能客房管理界面
 */

public class RoomControlActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout sceneModeLayout;
    private LinearLayout lightingControlLayout;
    private LinearLayout curtainControlLayout;
    private LinearLayout climateControlLayout;
    private LinearLayout roomServiceLayout;
    private FragmentManager fragmentManager;
    /**
     * Keyed by tab view id. Each tab's fragment is created at most once per activity instance and
     * reused on later clicks.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<Fragment>();
    /**
     * Id of the tab currently shown. It stays 0 until initFragment sets it to the climate tab.
     */
    private int lastTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_control_activity);
        sceneModeLayout = (LinearLayout) findViewById(R.id.scene_mode);
        lightingControlLayout = (LinearLayout) findViewById(R.id.lighting_control);
        curtainControlLayout = (LinearLayout) findViewById(R.id.curtain_control);
        climateControlLayout = (LinearLayout) findViewById(R.id.climate_control);
        roomServiceLayout = (LinearLayout) findViewById(R.id.room_service);
        sceneModeLayout.setOnClickListener(this);
        lightingControlLayout.setOnClickListener(this);
        curtainControlLayout.setOnClickListener(this);
        climateControlLayout.setOnClickListener(this);
        roomServiceLayout.setOnClickListener(this);
        // Must be assigned before initFragment, which opens its transaction on it.
        fragmentManager = getFragmentManager();
        initFragment();
    }

    public void initFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int[] tabIds = {R.id.scene_mode, R.id.lighting_control, R.id.curtain_control, R.id.climate_control, R.id.room_service};
        for (int id : tabIds) {
            // Tags match those given in add calls (String.valueOf of the tab id). This finds
            // fragments the system re-created after the activity was recreated.
            Fragment restored = fragmentManager.findFragmentByTag(String.valueOf(id));
            if (restored != null) {
                fragmentMap.put(id, restored);
                // Restored fragments are hidden so that only the climate panel is visible after
                // this transaction.
                transaction.hide(restored);
            }
        }
        Fragment fragment = fragmentMap.get(R.id.climate_control);
        if (fragment == null) {
            fragment = ClimateControlFragment.newInstance();
            fragmentMap.put(R.id.climate_control, fragment);
        }
        if (!fragment.isAdded()) {
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved; the transaction may then be lost on a later restore.
            transaction.add(R.id.framelayout, fragment, String.valueOf(R.id.climate_control)).show(fragment).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
        climateControlLayout.setSelected(true);
        // Records climate as shown, so onClick hides this fragment on the first switch to another
        // tab.
        lastTag = R.id.climate_control;
    }

    @Override
    public void onClick(View v) {
        int currentTag = v.getId();
        // A click on the tab already shown does nothing.
        if (lastTag != currentTag) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment temp = null;
            // Each branch reuses the stored fragment or creates and stores a new one, then marks
            // only its own tab as selected.
            if (currentTag == R.id.scene_mode) {
                temp = fragmentMap.get(currentTag);
                if (temp == null) {
                    temp = SceneModeFragment.newInstance();
                    fragmentMap.put(currentTag, temp);
                }
                sceneModeLayout.setSelected(true);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.lighting_control) {
                temp = fragmentMap.get(currentTag);
                if (temp == null) {
                    temp = LightingControlFragment.newInstance();
                    fragmentMap.put(currentTag, temp);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(true);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.curtain_control) {
                temp = fragmentMap.get(currentTag);
                if (temp == null) {
                    temp = CurtainControlFragment.newInstance();
                    fragmentMap.put(currentTag, temp);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(true);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.climate_control) {
                temp = fragmentMap.get(currentTag);
                if (temp == null) {
                    temp = ClimateControlFragment.newInstance();
                    fragmentMap.put(currentTag, temp);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(true);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.room_service) {
                temp = fragmentMap.get(currentTag);
                if (temp == null) {
                    temp = RoomServiceFragment.newInstance();
                    fragmentMap.put(currentTag, temp);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(true);
            }
            // A new fragment is added under its tab-id tag, and the previous one is hidden in the
            // same commit. For example, the first click on lighting while climate is shown hides
            // the climate fragment and adds LightingControlFragment tagged
            // String.valueOf(R.id.lighting_control).
            if (temp != null && !temp.isAdded()) {
                transaction.hide(fragmentMap.get(lastTag)).add(R.id.framelayout, temp, String.valueOf(currentTag)).show(temp).commit();
            } else if (temp != null) {
                // An already added fragment is only shown again, so its view and state are kept
                // instead of being re-created.
                transaction.hide(fragmentMap.get(lastTag)).show(temp).commit();
            }
            // Updated so the next switch hides this fragment.
            lastTag = currentTag;
        }
    }
}
