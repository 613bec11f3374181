package cn.renleno.www.models.medical.jlgrade;

import java.util.List;

public class StyleAJLgradeModelA {
    private String checkCode;
    private List<Doctor> list;

    public String getCheckCode() {
        return checkCode;
    }

    public List<Doctor> getList() {
        return list;
    }

    public static class Tag {
    }
}
