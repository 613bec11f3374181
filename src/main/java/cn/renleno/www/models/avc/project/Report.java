/*
 * Report fields: number, reporter and report time, confirming reporter and time, print status and
 * report URL. All are strings with setters only, so times and status are stored as given, with no
 * parsing or checks.
 */
package cn.renleno.www.models.avc.project;

public class Report {
    private String affirmReporter;
    private String affirmTime;
    private String printStatus;
    private String reportNo;
    private String reportTime;
    private String reportURL;
    private String reporter;

    public void setAffirmReporter(String affirmReporter) {
        this.affirmReporter = affirmReporter;
    }

    public void setAffirmTime(String affirmTime) {
        this.affirmTime = affirmTime;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportURL(String reportURL) {
        this.reportURL = reportURL;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }
}
