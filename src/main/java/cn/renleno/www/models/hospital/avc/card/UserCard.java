/*
 * Mutable card record with a getter and setter for each field: card number, record id, temporary
 * flag, state, validity term, and the holder's id and name.
 */
package cn.renleno.www.models.hospital.avc.card;

public class UserCard {
    private String cardNo;
    private String id;
    /**
     * Kept as a string, not a boolean, so a test for a temporary card compares text.
     */
    private String isTemp;
    private String state;
    /**
     * Validity term held as text; callers parse it before comparing it with a date.
     */
    private String termOfValidity;
    private String userId;
    private String userName;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(String isTemp) {
        this.isTemp = isTemp;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTermOfValidity() {
        return termOfValidity;
    }

    public void setTermOfValidity(String termOfValidity) {
        this.termOfValidity = termOfValidity;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
