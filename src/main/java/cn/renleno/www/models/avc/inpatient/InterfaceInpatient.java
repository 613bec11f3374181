/*
 * Wraps a single Inpatient in a package-private field with no accessors.
 */
package cn.renleno.www.models.avc.inpatient;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

public class InterfaceInpatient {
    Inpatient inpatient;
}
