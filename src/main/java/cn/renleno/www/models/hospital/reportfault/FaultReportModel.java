/*
 * Read-only result with one success flag that is false unless filled.
 */
package cn.renleno.www.models.hospital.reportfault;

public class FaultReportModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
