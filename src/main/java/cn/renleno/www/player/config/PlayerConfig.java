/*
 * Compile-time feature flags, of which only the image-cache switch is exposed through the
 * IPlayerConfig method; the rest are read directly as static constants.
 */
package cn.renleno.www.player.config;

import cn.renleno.www.playercomponents.config.IPlayerConfig;

public class PlayerConfig implements IPlayerConfig {

    public static final boolean isUploadLogs = true;

    public static final boolean isNewHeart = false;

    public static final boolean isUploadHardInfo = true;

    /**
     * 本地图片缓存设置开关
     */

    public static final boolean isOpenImageCacheModel = true;

    /**
     * Always returns the constant, so the switch can only be changed by rebuilding.
     */
    @Override
    public boolean isOpenImageCacheModel() {
        return isOpenImageCacheModel;
    }
}
