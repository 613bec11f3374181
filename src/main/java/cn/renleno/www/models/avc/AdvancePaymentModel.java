/*
 * Plain data holder for one advance payment record: the amount, payment date and deposit number
 * are kept as strings exactly as set, so callers do any numeric or date parsing.
 */
package cn.renleno.www.models.avc;

public class AdvancePaymentModel {

    private String amt;
    private String payDate;
    private String depositNo;

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getDepositNo() {
        return depositNo;
    }

    public void setDepositNo(String depositNo) {
        this.depositNo = depositNo;
    }
}
