/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cn.renleno.www.models.face;

public class FacePersonListModel {
}
