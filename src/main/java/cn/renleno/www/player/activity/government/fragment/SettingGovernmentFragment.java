/*
 * Supplies the government settings tab layout to BaseSettingFragment and looks up the
 * ConfigurationManager when the fragment is created. initView passes the tab's view to getMore.
 */
package cn.renleno.www.player.activity.government.fragment;

import android.os.Bundle;
import android.view.View;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.fragment.BaseSettingFragment;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

public class SettingGovernmentFragment extends BaseSettingFragment {
    private ConfigurationManager config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once in onCreate and held for the fragment's lifetime.
        this.config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public int getLayoutId() {
        return R.layout.setting_tab_government;
    }

    @Override
    public void initView(View view) {
        getMore(view);
    }
    private void getMore(View tabView) {
    }
}
