/*
 * Holds one doctor's id, name and title as a value object; equals treats two instances as equal
 * when all three strings match, with null matching only null.
 */
package cn.renleno.www.models.medical.schedule2.styleA;

public class Doctor {
    public String doctorId;
    public String doctorName;
    public String doctorTitle;
    public Doctor(String doctorId, String doctorName, String doctorTitle){
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.doctorTitle = doctorTitle;
    }

    @Override
    public boolean equals(Object doctor) {
        if(this == doctor){
            return true;
        }
        if(!(doctor instanceof Doctor)){
            return  false;
        }
        if(!sameValue(this.doctorId, ((Doctor) doctor).doctorId)
                ||!sameValue(this.doctorName, ((Doctor) doctor).doctorName)
                ||!sameValue(this.doctorTitle, ((Doctor) doctor).doctorTitle)){
            return false;
        }
        return true;
    }

    /**
     * Compares two strings allowing null: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean sameValue(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
