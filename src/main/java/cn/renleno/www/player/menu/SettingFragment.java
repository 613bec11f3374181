/*
 * Hosts the settings screen as a horizontal RecyclerView of tabs above a content area filled by
 * child fragments. initDatas builds the tab list, each tab keyed by its string resource id, and
 * adds the screen tab only when Utils.isA83TVersion is true. onActivityCreated shows the server
 * page by default. onItemClick creates each page's fragment once and caches it in fragmentMap. It
 * switches pages by hiding the previous fragment and adding or showing the new one, so each page
 * keeps its state across switches.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.player.R;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment implements
        UniversalRecyclerAdapter.OnItemClickLitener {

    private Context mContext;
    /**
     * Tab item view whose underline is showing; it is cleared before a new tab is marked.
     */
    View lastView;
    /**
     * String id of the tab whose fragment is showing. It is also the fragmentMap key of the
     * fragment that onItemClick hides.
     */
    private int lastTag = 0;
    private View content;
    private RecyclerView title;
    private FragmentManager mFM;
    private List<ListDataBean> datas = new ArrayList<>();
    /**
     * Fragments already created, keyed by tab string id, so that revisiting a tab reuses the same
     * instance.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();

    public static SettingFragment newInstance(Context context) {
        SettingFragment newFragment = new SettingFragment();
        newFragment.mContext = context;
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        initDatas();
    }

    /**
     * The string resource id is the tab's identity: it is stored as content_id, set as the item
     * view's tag and matched in onItemClick's switch.
     */
    private void initDatas() {
        lastTag = R.string.setting_server;
        datas.add(new ListDataBean(getString(R.string.setting_server), R.string.setting_server));
        datas.add(new ListDataBean(getString(R.string.setting_config), R.string.setting_config));
        datas.add(new ListDataBean(getString(R.string.setting_power), R.string.setting_power));
        if(Utils.isA83TVersion(mContext)){
            datas.add(new ListDataBean(getString(R.string.setting_screen), R.string.setting_screen));
        }
        datas.add(new ListDataBean(getString(R.string.setting_led), R.string.setting_led));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        /**
         * 这里把xml文件设计为了两部分，顶端的TabMenu和下端的切换区
         */
        content = inflater.inflate(R.layout.fragment_setting, container, false);
        title = (RecyclerView) content.findViewById(R.id.fragment_setting_tabs_scroll);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        title.setLayoutManager(linearLayoutManager);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UniversalRecyclerAdapter<ListDataBean> adapter = new UniversalRecyclerAdapter<ListDataBean>(
                R.layout.fragment_setting_tabs_item, mContext, datas) {
            @Override
            public void setContent(ViewHolder holder, ListDataBean data, int position) {
                // The first item is marked as selected when it is bound, matching the server page
                // shown by default.
                if(position == 0){
                    lastView = holder.getItemView();
                    lastView.findViewById(R.id.menu_setting_tabs_line).setVisibility(View.VISIBLE);
                }
                holder.getItemView().setTag(data.content_id);
                holder.setText(R.id.menu_setting_tabs_text, data.content);
            }
        };
        adapter.setOnItemClickLitener(this);
        title.setAdapter(adapter);
        //默认显示SettingServerFragment
        fragmentMap.put(R.string.setting_server, SettingServerFragment.newInstance(mContext));
        lastTag = R.string.setting_server;
        mFM = getChildFragmentManager();
        mFM.beginTransaction()
               .replace(R.id.fragment_setting_content,
                       fragmentMap.get(R.string.setting_server)).commit();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tag is the boxed string id set in setContent; the cast unboxes it.
        int currentTag = (int) view.getTag();
        // Tapping the tab already shown does nothing beyond reassigning lastTag.
        if (lastTag != currentTag) {
            if (lastView != null){
                lastView.findViewById(R.id.menu_setting_tabs_line).setVisibility(View.INVISIBLE);
                lastView = null;
            }
            Fragment temp = null;
            FragmentTransaction mFT = mFM.beginTransaction();
            switch (currentTag) {
                case R.string.setting_server:
                    temp = fragmentMap.get(currentTag);
                    if (temp == null) {
                        temp = SettingServerFragment.newInstance(mContext);
                        fragmentMap.put(currentTag, temp);
                    }
                    break;
                case R.string.setting_config:
                    temp = fragmentMap.get(currentTag);
                    if (temp == null) {
                        temp = SettingConfigFragment.newInstance(mContext);
                        fragmentMap.put(currentTag, temp);
                    }
                    break;
                case R.string.setting_power:
                    temp = fragmentMap.get(currentTag);
                    if (temp == null) {
                        temp = SettingPowerFragment.newInstance(mContext);
                        fragmentMap.put(currentTag, temp);
                    }
                    break;
                case R.string.setting_screen:
                    temp = fragmentMap.get(currentTag);
                    if (temp == null) {
                        temp = SettingScreenFragment.newInstance(mContext);
                        fragmentMap.put(currentTag, temp);
                    }
                    break;
                case R.string.setting_led:
                    temp = fragmentMap.get(currentTag);
                    if (temp == null) {
                        temp = SettingLEDFragment.newInstance(mContext);
                        fragmentMap.put(currentTag, temp);
                    }
                    break;
                default:
                    break;
            }
            // A fragment that isn't added yet is attached to the content area, and one created
            // earlier is shown again. In both cases the previous fragment is hidden in the same
            // transaction. For example, the first move from config to power adds power, and going
            // back to config shows the cached config fragment.
            if (!temp.isAdded()) {
                mFT.hide(fragmentMap.get(lastTag))
                       .add(R.id.fragment_setting_content, temp).commit();
            } else {
                mFT.hide(fragmentMap.get(lastTag)).show(temp).commit();
            }
            view.findViewById(R.id.menu_setting_tabs_line).setVisibility(View.VISIBLE);
            lastView = view;
        }
        lastTag = currentTag;
    }

    @Override
    public void onDestroyView() {
        if (lastView != null){
            lastView = null;
        }
        // Drops the cached child fragments when the view is torn down. onActivityCreated puts the
        // server entry back on the next creation.
        fragmentMap.clear();
        super.onDestroyView();
    }
}
