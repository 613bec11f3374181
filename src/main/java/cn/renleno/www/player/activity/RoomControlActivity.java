/*
 * Shows one of five control panels inside a single container, switched by tapping five tab
 * layouts, with climate control shown first. Each tab's view id is both its key in fragmentMap
 * and, as a string, its fragment tag. Panels are therefore created once and afterwards only hidden
 * or shown, never replaced. onCreate must find the views and set fragmentManager before
 * initFragment runs. initFragment sets lastTag, which onClick later reads to know which panel to
 * hide.
 */
package cn.renleno.www.player.activity;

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
import cn.renleno.www.player.activity.roomcontrolfragment.RoomServiceFragment;
import cn.renleno.www.player.activity.roomcontrolfragment.SceneModeFragment;

/**
 * 客房控制,场景模式总活动
 */
public class RoomControlActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout sceneModeLayout; //场景模式
    private LinearLayout lightingControlLayout; //灯光控制
    private LinearLayout curtainControlLayout; //窗帘控制
    private LinearLayout climateControlLayout; //气候控制
    private LinearLayout roomServiceLayout; //客房服务

    /**
     * Keyed by tab view id, with at most one fragment per tab, filled lazily by onClick or by tag
     * lookup in initFragment.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();

    /**
     * Null until onCreate assigns it; both initFragment and onClick depend on it.
     */
    private FragmentManager fragmentManager;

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
        // Must be set before initFragment, which begins transactions straight away.
        fragmentManager = getFragmentManager();
        initFragment();
    }

    /**
     * Makes climate control the starting panel, reusing a fragment recovered by tag when the
     * activity is recreated.
     */
    public void initFragment() {
        // Fragments restored after the activity is recreated are found by tag, tracked and hidden.
        int[] tabIds = {R.id.scene_mode, R.id.lighting_control, R.id.curtain_control, R.id.climate_control, R.id.room_service};
        FragmentTransaction restoreTransaction = fragmentManager.beginTransaction();
        for (int id : tabIds) {
            Fragment restored = fragmentManager.findFragmentByTag(String.valueOf(id));
            if (restored != null) {
                fragmentMap.put(id, restored);
                restoreTransaction.hide(restored);
            }
        }
        // commitAllowingStateLoss commits without throwing even if the activity's state has
        // already been saved.
        restoreTransaction.commitAllowingStateLoss();
        // Reusing a recovered climate fragment keeps a recreated activity from stacking a second
        // copy in the container.
        Fragment f = fragmentMap.get(R.id.climate_control);
        if (f == null) {
            f = ClimateControlFragment.newInstance();
            fragmentMap.put(R.id.climate_control, f);
        }
        // A recovered fragment is already added and only needs showing. A new one is added under
        // the tag "<climate id>" so that a later recreation can find it.
        if (!f.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.framelayout, f, String.valueOf(R.id.climate_control)).show(f).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
        }
        // The selected state and lastTag both mark climate as current, so a first tap on the
        // climate tab does nothing.
        climateControlLayout.setSelected(true);
        lastTag = R.id.climate_control;
    }

    /**
     * View id of the tab whose panel is currently visible; 0 until initFragment sets it.
     */
    private int lastTag = 0;

    @Override
    public void onClick(View v) {
        // The tapped view's id matches the fragmentMap keys and the fragment tags.
        int currentTag = v.getId();
        // Tapping the tab that is already active is ignored, so a panel is never hidden and shown
        // in the same transaction.
        if (lastTag != currentTag) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            // Each branch fetches or lazily creates its panel, then marks exactly one of the five
            // layouts as selected.
            if (currentTag == R.id.scene_mode) {
                fragment = fragmentMap.get(currentTag);
                if (fragment == null) {
                    fragment = SceneModeFragment.newInstance();
                    fragmentMap.put(currentTag, fragment);
                }
                sceneModeLayout.setSelected(true);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.lighting_control) {
                fragment = fragmentMap.get(currentTag);
                if (fragment == null) {
                    fragment = LightingControlFragment.newInstance();
                    fragmentMap.put(currentTag, fragment);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(true);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.curtain_control) {
                fragment = fragmentMap.get(currentTag);
                if (fragment == null) {
                    fragment = CurtainControlFragment.newInstance();
                    fragmentMap.put(currentTag, fragment);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(true);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.climate_control) {
                fragment = fragmentMap.get(currentTag);
                if (fragment == null) {
                    fragment = ClimateControlFragment.newInstance();
                    fragmentMap.put(currentTag, fragment);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(true);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(false);
            } else if (currentTag == R.id.room_service) {
                fragment = fragmentMap.get(currentTag);
                if (fragment == null) {
                    fragment = RoomServiceFragment.newInstance();
                    fragmentMap.put(currentTag, fragment);
                }
                sceneModeLayout.setSelected(false);
                lightingControlLayout.setSelected(false);
                climateControlLayout.setSelected(false);
                curtainControlLayout.setSelected(false);
                roomServiceLayout.setSelected(true);
            }
            // The previous panel is hidden, not removed, so its views and state survive. For
            // example, tapping lighting while climate is active hides climate, adds lighting with
            // tag "<lighting id>" and shows it. Tapping climate afterwards finds it already added,
            // so it only hides lighting and shows climate.
            if (fragment != null && !fragment.isAdded()) {
                fragmentTransaction.hide(fragmentMap.get(lastTag)).add(R.id.framelayout, fragment, String.valueOf(currentTag)).show(fragment).commit();
            } else if (fragment != null) {
                fragmentTransaction.hide(fragmentMap.get(lastTag)).show(fragment).commit();
            }
            // Updated after the commit so that the next tap hides this panel.
            lastTag = currentTag;
        }
    }

}
