/*
 * Base class for these grade views: a LinearLayout holding the element, its data provider and the
 * parsed table, which subclasses fill in and use.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;

public abstract class JLGrageView extends LinearLayout implements IBaseView {

    public  IDataProvider iDataProvider;
    public MedicalTable medicalTable;
    public Element element;


    public String mStyle="";
    public JLGrageView(Context context, String style) {
        super(context);
        this.mStyle = style;
    }

    /**
     * Returns whatever table a subclass has parsed, or null before it has.
     */
    public MedicalTable geMedicalTable(){
        return medicalTable;
    }

    @Override
    public void setElement(Element element) {
        this.element=element;
        iDataProvider = element.getDataProvider();
    }
}
