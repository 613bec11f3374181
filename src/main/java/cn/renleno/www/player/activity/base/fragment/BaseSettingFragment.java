package cn.renleno.www.player.activity.base.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.player.activity.base.interfaces.onKeyDownListener;

/**
 * Base of the tabs of the settings screen: inflates the tab's layout and hands it to initView.
 * SettingActivity passes the D-pad keys it does not use itself to onKeyDown.
 */
public abstract class BaseSettingFragment extends Fragment implements onKeyDownListener {

    /**
     * Layout of the tab.
     */
    public abstract int getLayoutId();

    /**
     * Finds the tab's views and fills them; called once the layout is inflated.
     */
    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    /**
     * A tab that does not handle keys leaves them to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
