/*
 * Maps a server group to its message converter and, on registration, sets that converter on the
 * register.
 */
package com.yanzhenjie.andserver.register;

import cn.renleno.www.player.web.component.AppMessageConverter;

import com.yanzhenjie.andserver.framework.MessageConverter;

import java.util.HashMap;
import java.util.Map;

public final class ConverterRegister implements OnRegister {

    private Map<String, MessageConverter> mMap = new HashMap<>();

    public ConverterRegister() {
        mMap.put("default", new AppMessageConverter());
    }

    @Override
    public void onRegister(android.content.Context context, String group, Register register) {
        MessageConverter converter = mMap.get(group);
        // Only "default" has a converter; any other group makes no setConverter call.
        if (converter != null) {
            register.setConverter(converter);
        }
    }
}
