package cn.renleno.www.models.medical;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for a table container; checkCode must equal Tag for the rows to be taken.
 */
public class TableContainerDataSource<T> {
    public static String Tag = "TableContainerDataSource";

    private String checkCode;
    private List<Object> datas;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<Object> getDatas() {
        return datas;
    }

    /**
     * Keeps the given list itself, whatever its element type.
     */
    @SuppressWarnings("unchecked")
    public void setDatas(List<?> datas) {
        this.datas = (List<Object>) datas;
    }

    public void addData(T data) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(data);
    }
}
