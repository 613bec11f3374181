/*
 * Pager adapter for two fixed pages backed by platform fragments. instantiateItem and destroyItem
 * open one shared transaction lazily and queue add, attach or detach on it. finishUpdate commits
 * that transaction and runs it at once. Each page is tagged with the container id and its
 * position, so a detached page is found by tag and reattached instead of being recreated.
 * setPrimaryItem keeps the menu visibility and user-visible hint true only for the current page.
 */
package cn.renleno.www.player.widget.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.player.components.component.hospital.util.fragment.ProgramAudioFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.TotalAudioFragment;

/**
 * 广播对话框的两页：第0页全部音频（TotalAudioFragment），第1页节目音频（ProgramAudioFragment）。
 * 页面是 android.app.Fragment，翻走的页只 detach 不销毁，回来时按 tag 找回。
 */
public class BroadcastAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Null between update passes. It is set by the first instantiateItem or destroyItem of a pass
     * and cleared in finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public BroadcastAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Creates a new fragment on each call. It is called only when no fragment carries the page's
     * tag. Any position other than 0 gives the program page.
     */
    private Fragment getItem(int position) {
        return position == 0 ? new TotalAudioFragment() : new ProgramAudioFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // With container id 42 and position 1, the tag is "broadcast:42:1".
        String name = "broadcast:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // A page that is new or reattached starts hidden, unless it is already the primary page.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach removes the view but keeps the fragment in the manager. This is what lets
        // findFragmentByTag return it later.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed avoids an exception when the state is already
            // saved. executePendingTransactions then runs the change now, so page views exist
            // before isViewFromObject compares them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity against the fragment's root view. This is null until the fragment
        // has created its view.
        return ((Fragment) object).getView() == view;
    }
}
