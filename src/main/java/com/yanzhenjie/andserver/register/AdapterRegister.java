/*
 * Supplies the handler adapters for a server group: the map is filled once per instance, and
 * onRegister hands the matching group's adapters to the register.
 */
package com.yanzhenjie.andserver.register;

import cn.renleno.www.player.web.component.InternalWebsite;
import cn.renleno.www.player.web.controller.PlayerControllerAdapter;

import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    /**
     * Only the "default" group is known; its two adapters are added to the register in this list
     * order.
     */
    public AdapterRegister() {
        List<HandlerAdapter> defaultAdapterList = new ArrayList<>();
        defaultAdapterList.add(new PlayerControllerAdapter());
        defaultAdapterList.add(new InternalWebsite());
        mMap.put("default", defaultAdapterList);
    }

    @Override
    public void onRegister(android.content.Context context, String group, Register register) {
        List<HandlerAdapter> adapterList = mMap.get(group);
        // An unknown group, such as "admin", finds null and registers nothing.
        if (adapterList != null && !adapterList.isEmpty()) {
            for (HandlerAdapter handlerAdapter : adapterList)
                register.addAdapter(handlerAdapter);
        }
    }
}
