/*
 * Holds a single private bed value with no accessors in the class.
 */
package cn.renleno.www.models.avc.bed;

public class Bed {

    private String bed;
}
