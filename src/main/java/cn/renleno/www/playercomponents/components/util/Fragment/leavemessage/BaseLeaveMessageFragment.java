/*
 * Base class for the leave-message fragments; it holds the listener they call to ask the host to
 * switch to another fragment by number.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage;

import android.app.Fragment;

import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.interfaces.OnSwitchFragmentListener;

public class BaseLeaveMessageFragment extends Fragment {
    OnSwitchFragmentListener onSwitchFragmentListener = null;

    public void setOnSwitchFragmentListener(OnSwitchFragmentListener onSwitchFragmentListener) {
        this.onSwitchFragmentListener = onSwitchFragmentListener;
    }
}
