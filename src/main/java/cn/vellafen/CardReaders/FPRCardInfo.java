/*
 * Holds the extra fields of a foreign permanent resident card beside the IDCardInfo ones it
 * inherits. Every field is a String kept exactly as its setter receives it, with no checks or
 * conversion, and any field not set stays null.
 */
package cn.vellafen.CardReaders;

/**
 * The data of a foreign permanent resident card (ID type "I"): its own fields beside the common
 * ones, which the reader fills from these.
 */
public class FPRCardInfo extends IDCardInfo {
    /**
     * These fields are separate from the inherited ones, so setting one here leaves the matching
     * IDCardInfo field unchanged; for example setFPR_IDNo doesn't change getCardNum.
     */
    private String FPR_IDType;
    /**
     * The English and Chinese names are stored separately, and nothing fills one from the other.
     */
    private String FPR_ENName;
    private String FPR_SEX;
    private String FPR_IDNo;
    /**
     * The nationality code and its text form are set separately, and nothing keeps the two in
     * step.
     */
    private String FPR_NationCode;
    private String FPR_Nation;
    private String FPR_CHNName;
    /**
     * The validity dates are plain text, so checking whether a card is expired means parsing these
     * strings first.
     */
    private String FPR_ValidStartDate;
    private String FPR_ValidEndDate;
    private String FPR_Birthday;
    private String FPR_IDVersion;
    private String FPR_IssuingAuthorityCode;

    public void setFPR_IDType(String FPR_IDType) {
        this.FPR_IDType = FPR_IDType;
    }

    public String getFPR_ENName() {
        return FPR_ENName;
    }

    public void setFPR_ENName(String FPR_ENName) {
        this.FPR_ENName = FPR_ENName;
    }

    public String getFPR_SEX() {
        return FPR_SEX;
    }

    public void setFPR_SEX(String FPR_SEX) {
        this.FPR_SEX = FPR_SEX;
    }

    public String getFPR_IDNo() {
        return FPR_IDNo;
    }

    public void setFPR_IDNo(String FPR_IDNo) {
        this.FPR_IDNo = FPR_IDNo;
    }

    public String getFPR_NationCode() {
        return FPR_NationCode;
    }

    public void setFPR_NationCode(String FPR_NationCode) {
        this.FPR_NationCode = FPR_NationCode;
    }

    public String getFPR_Nation() {
        return FPR_Nation;
    }

    public void setFPR_Nation(String FPR_Nation) {
        this.FPR_Nation = FPR_Nation;
    }

    public String getFPR_CHNName() {
        return FPR_CHNName;
    }

    public void setFPR_CHNName(String FPR_CHNName) {
        this.FPR_CHNName = FPR_CHNName;
    }

    public String getFPR_ValidStartDate() {
        return FPR_ValidStartDate;
    }

    public void setFPR_ValidStartDate(String FPR_ValidStartDate) {
        this.FPR_ValidStartDate = FPR_ValidStartDate;
    }

    public String getFPR_ValidEndDate() {
        return FPR_ValidEndDate;
    }

    public void setFPR_ValidEndDate(String FPR_ValidEndDate) {
        this.FPR_ValidEndDate = FPR_ValidEndDate;
    }

    public String getFPR_Birthday() {
        return FPR_Birthday;
    }

    public void setFPR_Birthday(String FPR_Birthday) {
        this.FPR_Birthday = FPR_Birthday;
    }

    public void setFPR_IDVersion(String FPR_IDVersion) {
        this.FPR_IDVersion = FPR_IDVersion;
    }

    public String getFPR_IssuingAuthorityCode() {
        return FPR_IssuingAuthorityCode;
    }

    public void setFPR_IssuingAuthorityCode(String FPR_IssuingAuthorityCode) {
        this.FPR_IssuingAuthorityCode = FPR_IssuingAuthorityCode;
    }
}
