/*
 * Holds display attributes for one table cell: vertical and horizontal alignment, background
 * colour, font size and a width weight. The field initializers supply the defaults, so a cell
 * whose setters are never called keeps them.
 */
package cn.renleno.www.models.realtable;

import android.graphics.Color;
import android.view.Gravity;

public class RealTableTdAttribute {
    public int getCellvalign() {
        return cellvalign;
    }

    public void setCellvalign(int cellvalign) {
        this.cellvalign = cellvalign;
    }

    public int getCellhalign() {
        return cellhalign;
    }

    public void setCellhalign(int cellhalign) {
        this.cellhalign = cellhalign;
    }

    public int getCellbackcolor() {
        return cellbackcolor;
    }

    public void setCellbackcolor(int cellbackcolor) {
        this.cellbackcolor = cellbackcolor;
    }

    public int getCellfontsize() {
        return cellfontsize;
    }

    public void setCellfontsize(int cellfontsize) {
        this.cellfontsize = cellfontsize;
    }

    /**
     * Returns the field cellwidthweight, so the value is a width weight, not a size; it defaults
     * to 2.
     */
    public float getCellwidth() {
        return cellwidthweight;
    }

    public void setCellwidth(float cellwidthweight) {
        this.cellwidthweight = cellwidthweight;
    }

    private int cellvalign = Gravity.CENTER_VERTICAL;
    private int cellhalign = Integer.MAX_VALUE;
    /**
     * A transparent default means no background colour shows unless setCellbackcolor is called.
     */
    private int cellbackcolor = Color.TRANSPARENT;
    private int cellfontsize = 0;
    private float cellwidthweight = 2;
}
