package cn.renleno.www.playercomponents.core;

/**
 * Looks up integer resource ids from names, with one method per resource kind.
 */
public interface IFindResource {

    int findResourceByLayout(String paramString);

    int findResourceByString(String paramString);

    int findResourceByID(String paramString);

    int findResourceByDrawable(String paramString);
}
