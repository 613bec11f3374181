/*
 * Maps a server group to its exception resolver and, on registration, sets that resolver on the
 * register.
 */
package com.yanzhenjie.andserver.register;

import cn.renleno.www.player.web.component.AppExceptionResolver;

import com.yanzhenjie.andserver.framework.ExceptionResolver;

import java.util.HashMap;
import java.util.Map;

public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap<>();

    public ResolverRegister() {
        mMap.put("default", new AppExceptionResolver());
    }

    @Override
    public void onRegister(android.content.Context context, String group, Register register) {
        ExceptionResolver resolver = mMap.get(group);
        // Only "default" has a resolver; any other group makes no setResolver call.
        if (resolver != null) {
            register.setResolver(resolver);
        }
    }
}
