/*
 * Builds a full-screen settings screen from a strip of tab indicators and a content area. onCreate
 * inflates one indicator per tab from four parallel arrays, skipping the hospital, government and
 * school tabs unless PlayerCode reports that kind of terminal. Each indicator takes its tab's
 * content id as its view id, which is how clicks and key presses map back to tabs. setOnClick
 * highlights the chosen indicator and replaces the content with a new fragment for that tab, and
 * mTopFragment keeps that fragment for key forwarding and log calls. The activity registers itself
 * as the application state manager's log window while it exists.
 */
package cn.renleno.www.player.activity.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.fragment.SettingDownloadFragment;
import cn.renleno.www.player.activity.base.fragment.SettingLogFragment;
import cn.renleno.www.player.activity.base.fragment.SettingMoreFragment;
import cn.renleno.www.player.activity.base.fragment.SettingServerFragment;
import cn.renleno.www.player.activity.base.fragment.SettingStateFragment;
import cn.renleno.www.player.activity.base.interfaces.onKeyDownListener;
import cn.renleno.www.player.activity.government.fragment.SettingGovernmentFragment;
import cn.renleno.www.player.activity.hospital.fragment.SettingHospitalFragment;
import cn.renleno.www.player.activity.school.fragment.SettingSchoolFragment;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.interfaces.ILogWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;

public class SettingActivity extends Activity implements ILogWindow, View.OnClickListener {

    /**
     * These four arrays are parallel: index i describes one tab in all of them, so a new tab needs
     * an entry at the same index in each, and the loop in onCreate assumes they all have the
     * length of tabs.
     */
    String[] tabs = {"返  回", "状  态", "设  置", "下  载", "日  志", "更  多", "医  疗", "政  务", "学  校"};
    int[] tabImages = {R.drawable.back, R.drawable.state, R.drawable.setup, R.drawable.download, R.drawable.log, R.drawable.more, R.drawable.hospital, R.drawable.government, R.drawable.school};
    int[] tabImagesBlue = {R.drawable.back, R.drawable.state_blue, R.drawable.setup_blue, R.drawable.download_blue, R.drawable.log_blue, R.drawable.more_blue, R.drawable.hospital_blue, R.drawable.government_blue, R.drawable.school_blue};
    int[] tabContents = {R.id.setting_tab_back, R.id.setting_tab_state, R.id.setting_tab_server,
            R.id.setting_tab_download, R.id.setting_tab_log, R.id.setting_tab_more,
            R.id.setting_tab_hospital, R.id.setting_tab_government, R.id.setting_tab_school};

    private LinearLayout tabTitle;
    /**
     * setTabUI sets this field, and the D-pad code uses it to find the current tab's position in
     * the strip.
     */
    private View selectTabView = null;
    private Fragment mTopFragment;

    /**
     * While true, up and down move between tabs; while false, D-pad keys go to the current
     * fragment. Right switches it off, and menu or tab switches it back on.
     */
    private boolean isSelectTabMenu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Android needs window features requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_setting);
        tabTitle = findViewById(R.id.tab_title);
        // On a terminal that is none of the three kinds, this yields six indicators: back, state,
        // settings, download, log and more.
        for (int i = 0; i < tabs.length; i++) {
            if (tabContents[i] == R.id.setting_tab_hospital && !PlayerCode.isHospitalTerminal())
                continue;
            if (tabContents[i] == R.id.setting_tab_government && !PlayerCode.isGovernmentTerminal())
                continue;
            if (tabContents[i] == R.id.setting_tab_school && !PlayerCode.isSchoolTerminal())
                continue;
            View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            // Using the content id as the view id lets onClick pass view.getId() straight to
            // setOnClick.
            indicatorView.setId(tabContents[i]);
            ImageView ivTabIndicator = indicatorView.findViewById(R.id.iv_tab_indicator);
            ivTabIndicator.setImageResource(tabImages[i]);
            TextView tvTabIndicator = indicatorView.findViewById(R.id.tv_tab_indicator);
            tvTabIndicator.setText(tabs[i]);
            indicatorView.setOnClickListener(this);
            // A weight of 1 on every indicator gives each one an equal share of the strip.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            tabTitle.addView(indicatorView, layoutParams);
        }
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        manager.setLogWindow(this);
        // The state tab is shown first; with isKeyDown false this call cannot finish the activity
        // because only the back tab does that.
        setOnClick(R.id.setting_tab_state,false);
    }

    private void setTabUI(int tabId) {
        for (int i = 0; i < tabTitle.getChildCount(); i++) {
            View indicatorView = tabTitle.getChildAt(i);
            ImageView ivTabIndicator = indicatorView.findViewById(R.id.iv_tab_indicator);
            TextView tvTabIndicator = indicatorView.findViewById(R.id.tv_tab_indicator);
            // Hidden tabs shift child positions, so look up the images by tab id
            int tabIndex = i;
            // For example, with the hospital tab hidden and the government tab shown, the
            // government indicator is child 6 but index 7 in the arrays.
            for (int j = 0; j < tabContents.length; j++) {
                if (tabContents[j] == indicatorView.getId()) {
                    tabIndex = j;
                    break;
                }
            }
            if (indicatorView.getId() == tabId) {
                selectTabView = indicatorView;
                ivTabIndicator.setImageResource(tabImagesBlue[tabIndex]);
                tvTabIndicator.setTextColor(Color.parseColor("#6BCDFF"));
            } else {
                ivTabIndicator.setImageResource(tabImages[tabIndex]);
                tvTabIndicator.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        OkHttpHelper.cancelCall(this);
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        // This pairs with the setLogWindow(this) call in onCreate and clears the registration
        // before the activity goes away.
        manager.setLogWindow(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        setOnClick(view.getId(), false);
    }

    /**
     * A new fragment is built on every selection, so a tab's fragment state is not kept when the
     * user leaves it and comes back. isKeyDown separates D-pad moves from clicks: a D-pad move
     * onto the back tab shows an empty Fragment, and only a click finishes the activity. An id
     * that matches no case replaces nothing but still sets mTopFragment to null, which stops key
     * forwarding and log delivery.
     */
    private void setOnClick(int tabId,boolean isKeyDown) {
        setTabUI(tabId);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment=null;
        switch (tabId) {
            case R.id.setting_tab_back:
                fragment =new Fragment();
                if (!isKeyDown)finish();
                break;
            case R.id.setting_tab_download:
                fragment = new SettingDownloadFragment();
                break;
            case R.id.setting_tab_government:
                fragment = new SettingGovernmentFragment();
                break;
            case R.id.setting_tab_hospital:
                fragment = new SettingHospitalFragment();
                break;
            case R.id.setting_tab_log:
                fragment = new SettingLogFragment();
                break;
            case R.id.setting_tab_more:
                fragment = new SettingMoreFragment();
                break;
            case R.id.setting_tab_school:
                fragment = new SettingSchoolFragment();
                break;
            case R.id.setting_tab_server:
                fragment = new SettingServerFragment();
                break;
            case R.id.setting_tab_state:
                fragment = new SettingStateFragment();
                break;
        }
        if (fragment != null) {
            ft.replace(R.id.tab_content, fragment);
            ft.commit();
        }
        mTopFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isSelectTabMenu) {
                    int index = tabTitle.indexOfChild(selectTabView);
                    // The move wraps around: with six indicators, up from child 0 goes to child 5,
                    // and down from child 5 goes to child 0.
                    index = index == 0 ? tabTitle.getChildCount() - 1 : index - 1;
                    setOnClick(tabTitle.getChildAt(index).getId(), true);
                    result = true;
                } else {
                    // Keys reach the fragment only if it implements onKeyDownListener, and that
                    // fragment's return value decides whether the key counts as handled.
                    if (mTopFragment != null && mTopFragment instanceof onKeyDownListener) {
                        result = ((onKeyDownListener) mTopFragment).onKeyDown(keyCode, event);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isSelectTabMenu) {
                    int index = tabTitle.indexOfChild(selectTabView);
                    index = index == tabTitle.getChildCount() - 1 ? 0 : index + 1;
                    setOnClick(tabTitle.getChildAt(index).getId(), true);
                    result = true;
                } else {
                    if (mTopFragment != null && mTopFragment instanceof onKeyDownListener) {
                        result = ((onKeyDownListener) mTopFragment).onKeyDown(keyCode, event);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // In tab mode, left is not handled here and falls through to the Activity's
                // default handling.
                if (!isSelectTabMenu) {
                    if (mTopFragment != null && mTopFragment instanceof onKeyDownListener) {
                        result = ((onKeyDownListener) mTopFragment).onKeyDown(keyCode, event);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right always leaves tab mode, even when the current fragment does not take keys.
                isSelectTabMenu = false;
                if (mTopFragment != null && mTopFragment instanceof onKeyDownListener) {
                    result = ((onKeyDownListener) mTopFragment).onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_TAB:
                // Menu and tab return focus to the tab strip and are consumed here.
                isSelectTabMenu = true;
                result = true;
                break;

        }
        // Keys that are not handled, such as back, still reach the Activity's own handling.
        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public void log(String level, String message) {
        // Log lines appear only while the log tab is open; on any other tab this call drops them.
        if (mTopFragment!=null&&mTopFragment instanceof SettingLogFragment){
            ((SettingLogFragment) mTopFragment).log(level,message);
        }
    }

    /**
     * This lets other code check whether D-pad keys are currently moving between tabs rather than
     * going to the fragment.
     */
    public boolean isSelectTabMenu() {
        return isSelectTabMenu;
    }

}
