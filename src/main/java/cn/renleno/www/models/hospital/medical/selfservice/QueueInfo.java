/*
 * Read-only pair of a card number and a name, both strings.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

public class QueueInfo {
    private String cardNo;
    private String name;

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }
}
