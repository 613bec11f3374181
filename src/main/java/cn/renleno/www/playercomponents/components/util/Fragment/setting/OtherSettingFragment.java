/*
 * Settings page with one spinner that chooses between a default and an inverted (倒置) handset
 * signal. onCreateView inflates the layout and binds the spinner. onActivityCreated then fills the
 * spinner, attaches a listener that saves each choice through the data provider, and selects the
 * option that matches the stored config. The saved flag is true only for the second option.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Class Name: OtherSettingFragment
 * Description: 其他设置页面
 */
public class OtherSettingFragment extends Fragment {
    /**
     * Single shared page instance. getInstance creates it only on the first call, while element is
     * still null. Later calls return that same instance whatever Element they pass.
     */
    private static OtherSettingFragment otherSettingFragment;
    private static Element element;
    private View mRootView;
    private Spinner handsetSpinner;
    /**
     * Order matters: position 1 maps to the inverted setting (true) and position 0 to the default
     * (false).
     */
    private final String[] handsetOptions = new String[]{"默认", "倒置"};


    /**
     * 获取本对象的实例
     *
     * @return 本页面实例
     */
    public static OtherSettingFragment getInstance(Element e) {
        if (OtherSettingFragment.element == null) {
            OtherSettingFragment.element = e;
            otherSettingFragment = new OtherSettingFragment();
        }
        return otherSettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.other_setting_layout, container, false);
        initView();
        return mRootView;
    }

    /**
     * view 控件绑定
     */
    private void initView() {
        handsetSpinner = (Spinner) mRootView.findViewById(R.id.handset_spinner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> handsetOptionList = Arrays.asList(handsetOptions);
        ArrayAdapter<String> patternAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_simple_text, handsetOptionList);
        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The stored flag picks the starting position below: true selects index 1 and false
        // selects index 0.
        boolean reverse = DataProviderUtil.getInstance().getDataProvider().getHandsetSignalConfig();
        handsetSpinner.setAdapter(patternAdapter);
        handsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares by option text, so any position other than 1 saves false.
                if (handsetOptions[1].equals(handsetOptions[position])) {
                    DataProviderUtil.getInstance().getDataProvider().saveHandsetSignalConfig(true);
                } else {
                    DataProviderUtil.getInstance().getDataProvider().saveHandsetSignalConfig(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the listener is attached, so if the spinner reports this selection, the same
        // stored value is written back.
        if (reverse) {
            handsetSpinner.setSelection(1);
        } else {
            handsetSpinner.setSelection(0);
        }
    }
}
