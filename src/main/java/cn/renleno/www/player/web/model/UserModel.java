package cn.renleno.www.player.web.model;

/**
 * Credentials posted by the web console's login.
 */
public class UserModel {
    private String userName;

    private String password;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
