/*
 * Configuration flag saying whether image cache mode is on.
 */
package cn.renleno.www.playercomponents.config;

public interface IPlayerConfig {
    boolean isOpenImageCacheModel();
}
