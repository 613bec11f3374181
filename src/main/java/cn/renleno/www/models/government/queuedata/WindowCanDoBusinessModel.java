/*
 * Read-only response code and list of business type names; the getters are named getcode and
 * getdata in lowercase, and callers must match those names.
 */
package cn.renleno.www.models.government.queuedata;

import java.util.List;

/**
 * 窗口可办业务：code "0" 表示成功，data 为业务列表
 */
public class WindowCanDoBusinessModel {
    private String code;
    private List<SecondBean> data;

    public String getcode() {
        return code;
    }

    public List<SecondBean> getdata() {
        return data;
    }

    public static class SecondBean {
        private String typeName;

        public String getTypeName() {
            return typeName;
        }
    }
}
