package cn.renleno.www.player.activity.school.fragment;

import android.app.Fragment;

/**
 * The school tab of the settings screen. This version of the player has no school settings, so
 * the tab shows nothing.
 */
public class SettingSchoolFragment extends Fragment {
}
