/*
 * Clickable text span that carries a table's HTML string; subclasses implement newInstance to
 * create new spans of their own type.
 */
package cn.renleno.www.playercomponents.html;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan
{
    protected String tableHtml;

    public abstract ClickableTableSpan newInstance();

    public void setTableHtml(String tableHtml)
    {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml()
    {
        return this.tableHtml;
    }
}
