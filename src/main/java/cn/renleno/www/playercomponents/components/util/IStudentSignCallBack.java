/*
 * Callback interface whose single method, sign2Face, receives a content string.
 */
package cn.renleno.www.playercomponents.components.util;

public interface IStudentSignCallBack {
    void sign2Face(String content);
}
