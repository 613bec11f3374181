/*
 * Groups one exam, its patient and its report; the class has setters but no getters.
 */
package cn.renleno.www.models.avc.project;

public class InspectListModel {
    private SDExam exam;
    private SDPatient patient;
    private Report report;

    public void setExam(SDExam exam) {
        this.exam = exam;
    }

    public void setPatient(SDPatient patient) {
        this.patient = patient;
    }

    public void setReport(Report report) {
        this.report = report;
    }
}
