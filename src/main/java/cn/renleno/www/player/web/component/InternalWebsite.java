package cn.renleno.www.player.web.component;

import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

/**
 * Serves the bundled asset files found under the "/web" assets path.
 */
public class InternalWebsite extends AssetsWebsite {

    public InternalWebsite() {
        // 网站根目录。
        super(com.yanzhenjie.andserver.AndServer.getContext(), "/web", "eb/index.html");
    }
}
