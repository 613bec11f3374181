package cn.renleno.www.player.face;

/**
 * Bundle keys of a recognised face: gender, age, age group and the face picture.
 */
public class FaceConstans {
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public static final String AGEGROUP = "ageGroup";
    public static final String IMAGE = "image";
}
