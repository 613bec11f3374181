/*
 * Holds a string-to-string filter map, an int type and an autoDelete flag. Lacking setters, they
 * keep null, 0 and false unless filled by reflection.
 */
package cn.renleno.www.models.base.message;

import java.util.HashMap;

public class UploadFilterModel {
    private HashMap<String,String> filter;
    private int type;
    private boolean autoDelete;

    public HashMap<String,String> getFilter() {
        return filter;
    }

    public int getType() {
        return type;
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }
}
