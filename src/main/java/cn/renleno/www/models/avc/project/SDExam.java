/*
 * Exam record: class, item, exam time, film type, image URL, local patient id, register date,
 * requesting department and unique ID. All are strings with setters only, so dates and times are
 * kept as given, with no parsing or format check.
 */
package cn.renleno.www.models.avc.project;

public class SDExam {
    private String examClass;
    private String examItem;
    private String examTime;
    private String filmType;
    private String imageURL;
    private String patLocalId;
    private String registerDate;
    private String reqDept;
    private String uniqueID;

    public void setExamClass(String examClass) {
        this.examClass = examClass;
    }

    public void setExamItem(String examItem) {
        this.examItem = examItem;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public void setFilmType(String filmType) {
        this.filmType = filmType;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setPatLocalId(String patLocalId) {
        this.patLocalId = patLocalId;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setReqDept(String reqDept) {
        this.reqDept = reqDept;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
}
