/*
 * An empty class whose only member is a no-argument constructor that does nothing.
 */
package cn.renleno.www.models.veriableui;

public class VeriableUIComponentsmodel {

    public VeriableUIComponentsmodel(){

    }
}
