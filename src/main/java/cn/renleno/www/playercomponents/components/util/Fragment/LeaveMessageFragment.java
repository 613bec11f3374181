/*
 * Hosts three child screens (video list, camera recording and video playback) in one container and
 * swaps between them through switchFragment, which the children also call back through the
 * listener set on each. Created children are cached in a SparseArray keyed by their id constant,
 * and lastFragmentId records which one is showing. When camera or playback is left it is removed
 * and rebuilt on the next visit, while the list is only hidden and keeps its state. Activity
 * creation asks for audio permission, drops children cached by an earlier view, then shows the
 * list; pausing or being hidden also returns to the list.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.BaseLeaveMessageFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.LeaveMessageCameraFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.LeaveMessagePlayVideoFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.LeaveMessageVideoListFragment;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.interfaces.OnSwitchFragmentListener;
import cn.renleno.www.player.global.Element;

/**
 * 视频留言
 */

public class LeaveMessageFragment extends Fragment implements OnSwitchFragmentListener {
    public static final  int    VIDEO_LIST_FRAGMENT_ID  = 0x11;                 //视频预处理
    public static final  int    CAMERA_FRAGMENT_ID      = 0x12;                 //录制
    public static final  int    PLAY_VIDEO_FRAGMENT_ID  = 0x13;                 //播放
    public static final  String VIDEO_PATH              = "/video";             //视频保存路径
    /**
     * Single shared instance handed out by newInstance, so the cached children and lastFragmentId
     * outlive its views.
     */
    private static       LeaveMessageFragment leaveMessageFragment;

    private View            mRootView;
    private FragmentManager fragmentManager;

    private SparseArray<Fragment> fragmentMap          = new SparseArray<>();
    /**
     * -1 matches no key, so fragmentMap.get(-1) is null and the first switch has nothing to hide
     * or remove.
     */
    private int                   lastFragmentId      = -1;                  //上一次的fragmentId

    public static LeaveMessageFragment newInstance(Element element) {
        if (leaveMessageFragment == null) {
            leaveMessageFragment = new LeaveMessageFragment();
        }
        return leaveMessageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.leave_message_fragment_layout, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //申请权限(录音权限)
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the case handled in onRequestPermissionsResult; the list is shown
            // whether or not permission is granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        fragmentManager = getFragmentManager();
        // A reused instance drops the child fragments cached for its previous views.
        if (fragmentMap.size() > 0) {
            FragmentTransaction clearTransaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragmentMap.size(); i++) {
                clearTransaction.remove(fragmentMap.valueAt(i));
            }
            clearTransaction.commit();
            fragmentMap.clear();
        }
        // Without this reset, a reused instance whose last id was the list would skip the switch
        // below and show nothing.
        lastFragmentId = -1;
        switchFragment(VIDEO_LIST_FRAGMENT_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "录音权限申请成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "录音权限申请失败!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void switchFragment(int fragmentId) {
        switchFragment(fragmentId, null);
    }

    @Override
    public void switchFragment(int fragmentId, Bundle bundle) {
        // Switching to the id already showing does nothing, so a new bundle for the visible
        // playback screen is not applied.
        if (lastFragmentId != fragmentId) {
            BaseLeaveMessageFragment fragment = (BaseLeaveMessageFragment) fragmentMap.get(fragmentId);
            if (fragment == null) {
                switch (fragmentId) {
                    case VIDEO_LIST_FRAGMENT_ID:
                        fragment = new LeaveMessageVideoListFragment();
                        break;

                    case CAMERA_FRAGMENT_ID:
                        fragment = new LeaveMessageCameraFragment();
                        break;

                    case PLAY_VIDEO_FRAGMENT_ID:
                        fragment = new LeaveMessagePlayVideoFragment();
                        if (bundle != null) {
                            // A new playback fragment gets the bundle as arguments; a cached one
                            // is handed the bundle through setVideo below instead.
                            fragment.setArguments(bundle);
                        }
                        break;
                }
                // An id other than the three constants leaves fragment null, and the next line
                // then fails on it.
                assert fragment != null;
                fragment.setOnSwitchFragmentListener(this);
                fragmentMap.put(fragmentId, fragment);
            } else if (fragment instanceof LeaveMessagePlayVideoFragment) {
                //重新设置required video为即将播放的Video对象
                LeaveMessagePlayVideoFragment playVideoFragment = ((LeaveMessagePlayVideoFragment) fragment);
                playVideoFragment.setVideo(bundle);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Only the first show adds a fragment; a hidden list is already added and just needs
            // show.
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.fl_fragment, fragment);
            }

            Fragment lastFragment = fragmentMap.get(lastFragmentId);
            if (lastFragment != null) {
                // Camera and playback are removed and deleted from the map, so returning to them
                // creates a fresh instance, e.g. list to camera to list leaves only the list
                // cached.
                if (lastFragment instanceof LeaveMessageCameraFragment || lastFragment instanceof LeaveMessagePlayVideoFragment) {
                    fragmentTransaction.remove(lastFragment);
                    fragmentMap.delete(lastFragmentId);
                } else {
                    fragmentTransaction.hide(lastFragment);
                }
            }
            // Set before the commit so that a later call compares against the screen just shown.
            lastFragmentId = fragmentId;
            fragmentTransaction.show(fragment).commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Going hidden sends the children back to the list, which removes an open camera or
        // playback screen.
        if (hidden) {
            switchFragment(VIDEO_LIST_FRAGMENT_ID);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing does the same, so resuming always starts on the list.
        switchFragment(VIDEO_LIST_FRAGMENT_ID);
    }
}
