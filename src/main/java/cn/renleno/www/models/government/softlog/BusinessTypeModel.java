/*
 * Read-only business type with code, id and name, all strings that stay null unless filled without
 * a setter.
 */
package cn.renleno.www.models.government.softlog;

public class BusinessTypeModel {
    private String typeCode;
    private String typeId;
    private String typeName;

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
