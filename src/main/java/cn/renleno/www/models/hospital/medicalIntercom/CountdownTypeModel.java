package cn.renleno.www.models.hospital.medicalIntercom;

/**
 * One countdown type from the system dictionary; isDefault marks the preselected one.
 */
public class CountdownTypeModel {
    private boolean isDefault;
    private String type;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getType() {
        return type;
    }
}
