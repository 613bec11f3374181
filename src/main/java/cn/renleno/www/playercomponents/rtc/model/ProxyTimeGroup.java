/*
 * Holds a list of ProxyTime entries that starts empty and has no accessors.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.util.ArrayList;
import java.util.List;

public class ProxyTimeGroup {
    private List<ProxyTime> proxyTimeList = new ArrayList<>();
}
