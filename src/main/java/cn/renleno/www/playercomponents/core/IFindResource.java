/*
 * Maps a resource name string to an int id, with one method per resource category.
 */
package cn.renleno.www.playercomponents.core;

public interface IFindResource {

    int findResourceByLayout(String name);

    int findResourceByString(String name);

    int findResourceByID(String name);

    int findResourceByDrawable(String name);
}
