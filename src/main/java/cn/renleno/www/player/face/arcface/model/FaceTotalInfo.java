/*
 * Plain holder for one face's age, gender code and 3D angle, with an extra status value. Constants
 * give the gender codes and an unknown-age marker.
 */
package cn.renleno.www.player.face.arcface.model;

import com.arcsoft.face.Face3DAngle;

/**
 * 人脸数据（年龄，性别，3D角度）
 */
public class FaceTotalInfo {
    /**
     * UNKNOWN is -1, so it never clashes with MALE or FEMALE. UNKNOWN_AGE is 0, the same as an
     * unset int.
     */
    public static final int UNKNOWN = -1;
    public static final int MALE = 0;
    public static final int FEMALE = 1;
    public static final int UNKNOWN_AGE = 0;
    /**
     * 年龄
     */
    public int age;
    /**
     * 性别
     */
    public int gender;
    /**
     * 脸部3D信息
     */
    public Face3DAngle face3D;

    public FaceTotalInfo(int age, int gender, Face3DAngle face3D) {
        this.age = age;
        this.gender = gender;
        this.face3D = face3D;
    }

    /**
     * Status has no accessor and is set only by the four-argument constructor; the three-argument
     * form leaves it 0.
     */
    private int status = 0;

    public FaceTotalInfo(int age, int gender, Face3DAngle face3D, int status) {
        this.age = age;
        this.gender = gender;
        this.face3D = face3D;
        this.status = status;
    }
}
