/*
 * Read-only expense statement for one Inpatient: the detail lines, their count and the total cost,
 * with the count and total kept as strings.
 */
package cn.renleno.www.models.hospital.tvplayer.expense;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

import java.util.List;

public class InterfaceExpenses {
    private String count;
    private List<ExpenseDetail> expenseDetails;
    private Inpatient inpatient;
    private String totalCost;

    public String getCount() {
        return count;
    }

    public List<ExpenseDetail> getExpenseDetails() {
        return expenseDetails;
    }

    public Inpatient getInpatient() {
        return inpatient;
    }

    public String getTotalCost() {
        return totalCost;
    }
}
