/*
 * Holds the five text fields of one ID card read. They are set once in the constructor and exposed
 * only through getters, so an instance does not change after creation.
 */
package cn.renleno.www.playercomponents.bean;

/**
 * 读卡器读到的身份证信息
 */
public class IDCardInfoBean {

    private String name;     // 姓名
    private String sex;      // 性别
    private String nation;   // 民族
    private String birthday; // 出生日期
    private String cardID;   // 证件号

    /**
     * Values are stored as given, with no checks, so any field may be null.
     */
    public IDCardInfoBean(String name, String sex, String nation, String birthday, String cardID) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birthday = birthday;
        this.cardID = cardID;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCardID() {
        return cardID;
    }
}
