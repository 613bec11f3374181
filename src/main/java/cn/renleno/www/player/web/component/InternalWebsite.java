package cn.renleno.www.player.web.component;

import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

/**
 * Serves the bundled asset files found under the "/web" assets path.
 */
public class InternalWebsite extends AssetsWebsite {

    public InternalWebsite() {
        // 网站根目录。AndServer 2.0.5 serves web/index.html under its path up to the index name less
        // one character: "eb/index.html" gives "/" (with "index.html" it would be "/web").
        super(com.yanzhenjie.andserver.AndServer.getContext(), "/web", "eb/index.html");
    }
}
