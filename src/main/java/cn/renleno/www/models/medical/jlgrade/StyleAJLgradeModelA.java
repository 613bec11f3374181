package cn.renleno.www.models.medical.jlgrade;

import java.util.List;

public class StyleAJLgradeModelA {
    public static String Tag = "StyleAJLgradeModelA";

    private String checkCode;
    private List<Doctor> list;

    public String getCheckCode() {
        return checkCode;
    }

    public List<Doctor> getList() {
        return list;
    }

}
