package cn.renleno.www.player.global.interfaces;

/**
 * All four lookups are keyed by resource name strings, so a renamed resource is only found missing
 * at runtime.
 */
public interface IFindResource {
    /**
     * 在应用上下文找到指定资源ID（如layout中的linear_xxx）对应的资源值（整型居多）
     * @param resourceString
     * @return
     */
    int findResourceByID(String resourceString);
    /**
     * 在应用上下文找到指定layout名称对应的布局id值
     * @param layoutString
     * @return
     */
    int findResourceByLayout(String layoutString);
    /**
     * 在应用上下文找到指定图片名称对应的id值
     * @param drawableString
     * @return
     */
    int findResourceByDrawable(String drawableString);
    /**
     * 在应用上下文找到指定字符串资源string值对应的id值
     * @param stringString
     * @return
     */
    int findResourceByString(String stringString);
}
