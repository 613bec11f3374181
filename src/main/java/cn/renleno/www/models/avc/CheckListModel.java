/*
 * Plain data holder for one examination record: exam id, item, operation date and doctor, patient
 * name, sex and bar code, report date, department, a description, and a PDF as a Base64 string.
 * Every field is a string read and written through plain accessors except the PDF. Once
 * setPdfbase64 has run, getPdfbase64 serves the PDF from a StringBuilder copy; before that it
 * serves the raw field.
 */
package cn.renleno.www.models.avc;

public class CheckListModel {

    /**
     * Null until setPdfbase64 is first called; after that it holds a copy of the last value passed
     * in, and getPdfbase64 returns it in preference to the field.
     */
    private StringBuilder stringBuilder;
    private String desc;
    private String examid;
    private String operdate;
    private String operdocname;
    private String eaxmitem;
    private String name;
    private String sex;
    private String pat_bar_code;
    private String reportdate;
    private String depname;
    private String pdfbase64;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExamid() {
        return examid;
    }

    public void setExamid(String examid) {
        this.examid = examid;
    }

    public String getOperdate() {
        return operdate;
    }

    public void setOperdate(String operdate) {
        this.operdate = operdate;
    }

    public String getOperdocname() {
        return operdocname;
    }

    public void setOperdocname(String operdocname) {
        this.operdocname = operdocname;
    }

    public String getEaxmitem() {
        return eaxmitem;
    }

    public void setEaxmitem(String eaxmitem) {
        this.eaxmitem = eaxmitem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPat_bar_code() {
        return pat_bar_code;
    }

    public void setPat_bar_code(String pat_bar_code) {
        this.pat_bar_code = pat_bar_code;
    }

    public String getReportdate() {
        return reportdate;
    }

    public void setReportdate(String reportdate) {
        this.reportdate = reportdate;
    }

    public String getDepname() {
        return depname;
    }

    public void setDepname(String depname) {
        this.depname = depname;
    }

    public String getPdfbase64() {
        // the builder is only set through the setter
        return stringBuilder == null ? pdfbase64 : stringBuilder.toString();
    }

    public void setPdfbase64(String pdfbase64) {
        // A new builder is made on each call, so earlier content is replaced rather than appended
        // to. A null argument is appended as the text null, so getPdfbase64 then returns the
        // string "null" while the field itself holds null.
        stringBuilder = new StringBuilder();
        stringBuilder.append(pdfbase64);
        this.pdfbase64 = pdfbase64;
    }
}
