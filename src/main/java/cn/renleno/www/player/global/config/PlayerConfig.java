/*
 * Fixed feature switches for the player; the interface method returns the static image-cache flag,
 * so callers holding an IPlayerConfig see the same value as direct static readers.
 */
package cn.renleno.www.player.global.config;

public class PlayerConfig implements IPlayerConfig {
    @Override
    public boolean isOpenImageCacheModel() {
        return isOpenImageCacheModel;
    }

    public static final boolean isNewHeart = false;
    /**
     * true 开启图片缓存模式
     */
    public static final boolean isOpenImageCacheModel = true;

    /**
     * 是否上传硬件日志
     */
    public static final boolean isUploadHardInfo = true;

    /**
     * 是否上传播放器日志
     */
    public static final boolean isUploadLogs = true;
}
