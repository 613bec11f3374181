package cn.renleno.www.models.medical;

import java.util.List;

public class TableContainerDataSource<T> {
    private Tag checkCode;
    private List<Object> datas;

    public Tag getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(Tag checkCode) {
        this.checkCode = checkCode;
    }

    public List<Object> getDatas() {
        return datas;
    }

    public void setDatas(List<Object> datas) {
        this.datas = datas;
    }

    public static class Tag {
    }
}
