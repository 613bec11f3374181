package cn.renleno.www.player.model.government;

/**
 * The window login a teller made (JSON in the "government" preferences): account, password,
 * floor and window number.
 */
public class LoginModel {
    private String account;
    private String password;
    private String floor;
    private String winnum;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getWinnum() {
        return winnum;
    }

    public void setWinnum(String winnum) {
        this.winnum = winnum;
    }
}
