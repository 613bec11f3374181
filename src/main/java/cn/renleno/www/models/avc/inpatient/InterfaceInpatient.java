package cn.renleno.www.models.avc.inpatient;

public class InterfaceInpatient {
    /**
     * Package-private and without accessors, so only this package can reach it.
     */
    Inpatient inpatient;
}
