/*
 * Callback for switching to a tab by index, optionally passing a Bundle of arguments.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.interfaces;

import android.os.Bundle;

public interface OnSwitchFragmentListener {
    void switchFragment(int tabIndex);

    void switchFragment(int tabIndex, Bundle args);
}
