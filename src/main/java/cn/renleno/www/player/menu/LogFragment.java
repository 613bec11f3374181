/*
 * Hosts two log views, the command log and the download list, inside log_content and switches
 * between them with two buttons. The command fragment is placed first with replace. Each click
 * hides the fragment for lastId and then adds the chosen fragment the first time or shows it
 * afterwards. Fragments are cached in a SparseArray keyed by button id, and lastId tracks which
 * one is visible. The cache is cleared when the view is destroyed, so new instances are created
 * next time.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.player.R;

public class LogFragment extends Fragment implements View.OnClickListener{

    /**
     * Button id whose fragment is currently visible; it is also the key used to find the fragment
     * to hide.
     */
    int lastId=0;

    private Context mContext;
    private FragmentManager mFM;

    private SparseArray<Fragment> fragmentMap = new SparseArray<>();


    public static LogFragment newInstance(Context context) {
        LogFragment fragment = new LogFragment();
        fragment.mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set here to match the fragment that onActivityCreated shows first.
        lastId = R.id.log_cammand;
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        view.findViewById(R.id.log_cammand).setOnClickListener(this);
        view.findViewById(R.id.log_download).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fragment is cached so that the first tab switch can look it up and hide it.
        fragmentMap.put(R.id.log_cammand, LogCommandFragment.newInstance(mContext));
        mFM = getChildFragmentManager();
        mFM.beginTransaction().replace(R.id.log_content, fragmentMap.get(R.id.log_cammand)).commit();
    }

    @Override
    public void onClick(View v) {
        int currentId = v.getId();
        // Clicking the tab that is already shown changes nothing.
        if (lastId!=currentId) {
            Fragment temp = null;
            FragmentTransaction mFT = mFM.beginTransaction();
            switch (currentId) {
                case R.id.log_cammand:
                    temp = fragmentMap.get(currentId);
                    if (temp == null) {
                        temp = LogCommandFragment.newInstance(mContext);
                        fragmentMap.put(currentId, temp);
                    }
                    break;
                case R.id.log_download:
                    temp = fragmentMap.get(currentId);
                    if (temp == null) {
                        temp = LogDownloadFragment.newInstance(mContext);
                        fragmentMap.put(currentId, temp);
                    }
                    break;
                default:
                    break;
            }

            // On first use the fragment is added. Afterwards it is only shown again, which keeps a
            // hidden fragment's state, such as its text or refresh loop, alive.
            if (!temp.isAdded()) {
                mFT.hide(fragmentMap.get(lastId)).add(R.id.log_content, temp).commit();
            } else {
                mFT.hide(fragmentMap.get(lastId)).show(temp).commit();
            }
        }
        lastId=currentId;
    }

    @Override
    public void onDestroyView() {
        this.fragmentMap.clear();
        super.onDestroyView();
    }
}
