/*
 * Records keyed by save_path and returned as Map<String, Object> rows; update and setstatus take
 * the same name, type and progress arguments.
 */
package cn.renleno.www.playercomponents.core;

import java.util.Map;

public interface IVideoLog {

    Map<String, Object> select(String save_path);

    boolean delete(String save_path);

    boolean delete();

    boolean update(String save_path, String name, int type, int progress);

    boolean setstatus(String save_path, String name, int type, int progress);
}
