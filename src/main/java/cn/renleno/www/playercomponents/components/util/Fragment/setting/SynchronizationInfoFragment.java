/*
 * Settings page with two buttons that ask the data provider of the shared Element to synchronize
 * info or IP. onCreateView inflates the layout and binds both buttons. onActivityCreated attaches
 * this fragment as their click listener, and onClick routes each click by view id.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.global.Element;

/**
 * Class Name: SynchronizationInfoFragment
 * Description: 同步信息页面
 */
public class SynchronizationInfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Shared page instance, created only on the first getInstance call. The Element from that call
     * is kept in the static field that onClick uses.
     */
    private static SynchronizationInfoFragment synchronizationInfoFragment;
    private Button synchronizationBt,synchronizationIpBt;
    private static Element element;
    private View mRootView;

    /**
     * 获取本对象的实例
     * @return 本页面实例
     */
    public static SynchronizationInfoFragment getInstance(Element element) {
        if (SynchronizationInfoFragment.element == null) {
            SynchronizationInfoFragment.element = element;
            synchronizationInfoFragment = new SynchronizationInfoFragment();
        }
        return synchronizationInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.synchronization_layout,container,false);
        initView();
        return mRootView;
    }

    /**
     * view 控件绑定
     */
    private void initView(){
        synchronizationBt = (Button) mRootView.findViewById(R.id.id_synchronization_info_bt);
        synchronizationIpBt= (Button) mRootView.findViewById(R.id.id_synchronization_ip);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both buttons exist by now, because onCreateView, which binds them, runs before
        // onActivityCreated.
        synchronizationBt.setOnClickListener(this);
        synchronizationIpBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids other than the two buttons are ignored.
        int id = v.getId();
        if (id == R.id.id_synchronization_info_bt) {
            element.getDataProvider().synchronizationInfo();
        } else if (id == R.id.id_synchronization_ip) {
            element.getDataProvider().synchronizationIp();
        }
    }
}
