/*
 * Abstract LinearLayout base for ward information views. It keeps the constructor's key as mStyle,
 * and setElement stores the element and that element's data provider in public fields.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IBaseView;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IWardInfoObserver;

public abstract class WardInfoView extends LinearLayout implements IBaseView, IWardInfoObserver {

    public Element element;
    public IDataProvider iDataProvider;
    public String mStyle = "";

    public WardInfoView(Context context, String key) {
        super(context);
        this.mStyle = key;
    }

    @Override
    public void setElement(Element model) {
        this.element = model;
        this.iDataProvider = model.getDataProvider();
    }
}
