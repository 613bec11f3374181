/*
 * Abstract base for models that expose their fields as Container2Item entries; subclasses
 * implement the indexed lookup, and initContainer2Item builds one entry.
 */
package cn.renleno.www.models.hospital.medical;

import cn.renleno.www.models.hospital.hwg.Container2Item;

public abstract class BaseContainerItemModel {
    
    
    protected Container2Item initContainer2Item(boolean hidePart, String type, String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }
    
    public Container2Item getContainer2Item(String attr){
        // The single-argument form always asks for item index 0.
        return getContainer2Item(0, attr);
    }
    
    public abstract Container2Item getContainer2Item(int itemIndex, String attr);
}
