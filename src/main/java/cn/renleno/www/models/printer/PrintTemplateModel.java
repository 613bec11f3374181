/*
 * Holds one print template content string with a getter only.
 */
package cn.renleno.www.models.printer;

public class PrintTemplateModel {
    private String content;

    public String getContent() {
        return content;
    }
}
