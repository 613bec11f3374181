/*
 * Holds one content string with a getter only; no code here assigns it.
 */
package cn.renleno.www.models.network;

public class TransitRequestModel {
    private String content;

    public String getContent() {
        return content;
    }
}
