/*
 * Serializable holder for one table cell's text value, read and written through its getter and
 * setter.
 */
package cn.renleno.www.models.queuetable;

import java.io.Serializable;

public class TableTd implements Serializable {
    private String td_value;

    public String getTd_value() {
        return td_value;
    }

    public void setTd_value(String td_value) {
        this.td_value = td_value;
    }
}
