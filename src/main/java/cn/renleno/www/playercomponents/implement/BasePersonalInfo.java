package cn.renleno.www.playercomponents.implement;

/**
 * Implemented by views that react to a user logging on or off.
 */
public interface BasePersonalInfo {
    /**
     * 用户登录
     *
     * @param userId 用户id
     */
    void logon(String userId);

    /**
     * 用户注销
     */
    void logout();
}
