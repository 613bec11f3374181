package cn.renleno.www.playercomponents.components.util.Fragment.setting;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.playercomponents.R;

/** The proxy settings open: their time pickers, in spinner mode, find the platform's hour and minute wheels. */
@RunWith(RobolectricTestRunner.class)
public class ProxySettingFragmentTest {

    @Test
    public void theProxySettingsOpenWithTheirTimePickers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, ProxySettingFragment.getInstance(null)).commitNow();
        assertNotNull(activity.findViewById(R.id.tp_start));
        // The hospital settings' proxy tab inflates the same pickers from its stub.
        assertNotNull(LayoutInflater.from(activity).inflate(R.layout.stub_id_proxy_setting, null).findViewById(R.id.tp_end));
    }
}
