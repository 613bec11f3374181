package cn.renleno.www.player.global.config;

/**
 * PlayerConfig implements this with a compile-time constant.
 */
public interface IPlayerConfig {
    /**
     * <p>
     *     是否开启图片缓存模式
     * </p>
     * @return 开启-true；关闭-false
     */
    boolean isOpenImageCacheModel();
}
