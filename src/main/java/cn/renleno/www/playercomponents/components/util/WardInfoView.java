/*
 * Abstract base for ward information views that subclasses render. The constructor stores the
 * style string, and setElement keeps the element and its data provider in public fields for
 * subclasses. geMedicalTable returns the medicalTable field as it stands; nothing in this class
 * assigns it.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IWardInfoObserver;

public abstract class WardInfoView extends LinearLayout implements IBaseView,
		IWardInfoObserver {

	public Element element;
	public IDataProvider iDataProvider;
	public MedicalTable medicalTable;
    public String mStyle ="";

	public WardInfoView(Context context,String mstyle) {
		super(context);
        this.mStyle =mstyle;
	}
	
   public MedicalTable geMedicalTable(){
	   return medicalTable;
   }

	@Override
	public void setElement(Element element) {
		this.element = element;
		this.iDataProvider = element.getDataProvider();
	}

}
